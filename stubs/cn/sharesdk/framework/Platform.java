// Stand-in for a ShareSDK sign-in platform: its client is never installed and no user is ever signed in,
// so showUser reports an error to the listener.
package cn.sharesdk.framework;

public class Platform {
    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;

    Platform(String name) {
        this.name = name;
        this.db = new PlatformDb();
    }

    public boolean isClientValid() {
        return false;
    }

    public void SSOSetting(boolean disable) {
    }

    public boolean isAuthValid() {
        return false;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** The listener that the app set: the service (or a test playing it) reports the sign-in to it. */
    public PlatformActionListener getPlatformActionListener() {
        return listener;
    }

    public void showUser(String account) {
        if (listener != null) {
            listener.onError(this, 8, new IllegalStateException(name + " client not installed"));
        }
    }
}
