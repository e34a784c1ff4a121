// Stand-in for ShareSDK's PlatformDb: the signed-in user of one platform.
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;
    private String userName;

    /** Set by the sign-in service when a user signs in (here: only by a test playing the service). */
    public void putUser(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }
}
