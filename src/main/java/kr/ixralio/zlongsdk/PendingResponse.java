/*
 * Holds one event name and its JSON payload, queued for later delivery.
 */
package kr.ixralio.zlongsdk;

class PendingResponse
{
    public String eventName;
    public String payload;

    public PendingResponse(String name, String msg)
    {
        eventName = name;
        payload = msg;
    }
}
