/*
 * Holds one pd_acc row as a plain mutable bean. The DAO fills it from cursors and reads it to bind
 * statement parameters. No field is checked, so nulls reach the bind calls unchanged.
 */
package account;

public class AccountInfo
{
    private String acc;
    private String token;
    private String userId;
    private String type;
    private int state;
    /**
     * saveLogin sets this in seconds, but the DAO never reads it and binds its own millisecond
     * time when writing.
     */
    private long timeStamp;
    private String accountType;

    public String getAccountType()
    {
        return accountType;
    }

    public void setState(int s)
    {
        state = s;
    }

    public void setTimeStamp(long time)
    {
        timeStamp = time;
    }

    public void setAccountType(String a)
    {
        accountType = a;
    }

    public String getAcc()
    {
        return acc;
    }

    public void setAcc(String a)
    {
        acc = a;
    }

    public int getState()
    {
        return state;
    }

    public void setToken(String t)
    {
        token = t;
    }

    public long getTimeStamp()
    {
        return timeStamp;
    }

    public void setType(String t)
    {
        type = t;
    }

    public String getToken()
    {
        return token;
    }

    public void setUserId(String u)
    {
        userId = u;
    }

    public String getType()
    {
        return type;
    }

    public String getUserId()
    {
        return userId;
    }
}
