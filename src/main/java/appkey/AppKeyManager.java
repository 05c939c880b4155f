package appkey;

/**
 * Keeps the game's app key for the process.
 */
public class AppKeyManager {

    private static final AppKeyManager instance = new AppKeyManager();

    private String appKey = "";

    public static AppKeyManager getInstance() {
        return instance;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
