/*
 * Keeps one device id string in a single eagerly created instance; it stays null until setDeviceId
 * stores a value.
 */
package app.device;

public class DeviceIdHolder {

    private String deviceId;

    private static DeviceIdHolder instance = new DeviceIdHolder();

    private DeviceIdHolder() {

    }

    public static DeviceIdHolder getInstance() {

        return instance;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
