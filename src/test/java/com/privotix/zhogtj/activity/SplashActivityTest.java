/*
 * Checks, under Robolectric, how the splash routes after its app-info request, with a Loopback
 * server answering that request. The key_save_user preferences hold what the splash reads and
 * writes. The tests cover no network, leaving before the splash moves on, and an update dialog for
 * a newer version. They also cover the choice between AdsActivity, MainActivity and GuideActivity,
 * made from the stored version and the cached ad settings. JUnit builds a new instance for each
 * test, so each test gets its own server, closed afterwards, and answers and recorded queries do
 * not carry over.
 */
package com.privotix.zhogtj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.lorrefen.utils.SharedPreferenceUtil;
import com.privotix.zhogtj.Loopback;
import com.privotix.zhogtj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private final Loopback server = new Loopback();
    /**
     * The same preferences the splash uses, read and written here to set up and check its stored
     * version and cached ad settings.
     */
    private final SharedPreferenceUtil spf = new SharedPreferenceUtil(RuntimeEnvironment.getApplication(), "key_save_user");

    /**
     * Declares Exception because the server field's initializer runs as part of this constructor,
     * so any checked exception it throws must be declared here.
     */
    public SplashActivityTest() throws Exception {
    }

    @After
    public void stop() {
        server.close();
    }

    /**
     * Builds the server's answer: code 1, an adsinfo block of type url and an appinfo block;
     * appInfo(2, "true") announces version 2 with ads enabled.
     */
    private static String appInfo(int versionCode, String adsEnabled) {
        return "{\"code\":1,\"datas\":{\"adsinfo\":{\"ads_enabled\":\"" + adsEnabled + "\",\"ads_type\":\"url\","
                + "\"ads_img\":\"https://img.example/a.png\"},\"appinfo\":{\"versionCode\":" + versionCode
                + ",\"downloadUrl\":\"https://dl.example/app.apk\",\"updateLog\":\"修复问题\"}}}";
    }

    /** Starts the splash and names the screen it opens once its request is answered and 3 s have passed. */
    private String route(Intent[] started) throws Exception {
        // Counting queries first makes the wait below end on this splash's own request, since
        // route runs several times against one server.
        int asked = server.queries.size();
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Loopback.waitFor(() -> server.queries.size() > asked);
        // Idles 100 ms of looper time per round until the splash starts something, and hands that
        // intent back through started[0] so callers can check its extras.
        Loopback.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return (started[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        return started[0].getComponent().getShortClassName();
    }

    @Test
    public void noNetworkToastsAndStays() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash toast and stay, without ever sending its request
        // to the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(splash.getString(R.string.network_not_connected), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(server.queries.isEmpty());
    }

    @Test
    public void leavingBeforeTheSplashTimeOpensNothing() throws Exception {
        server.answer("getAppInfoAndAdsInfo", appInfo(1, "false"));
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // Waits for the request, then leaves with Back and runs the lifecycle to destroy; 5 s more
        // of looper time must start nothing, so the pending route has to be dropped on leaving.
        Loopback.waitFor(() -> !server.queries.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void newerVersionShowsUpdateDialogThenFirstStartGoesToGuide() throws Exception {
        // Version 2 is newer, so the answer brings up the update dialog; no version is stored yet.
        server.answer("getAppInfoAndAdsInfo", appInfo(2, "true"));
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        Loopback.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(server.queries.get(0).contains("platform=android"));
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_layout_title);
        TextView log = ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_layout_content);
        assertEquals("更新提醒", title.getText().toString());
        assertEquals("修复问题", log.getText().toString());
        // OK sends the user to downloadUrl through an ACTION_VIEW intent, and the splash still
        // routes afterwards: with no stored version, to GuideActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
        Intent browser = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://dl.example/app.apk", browser.getDataString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(GuideActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The answer's adsinfo and its ads_enabled value are cached for the next start.
        assertTrue(spf.getAdsInfo().contains("ads_img"));
        assertEquals("true", spf.getIs_enabled_ads());
    }

    @Test
    public void routesOnCachedAdInfoAfterThreeSeconds() throws Exception {
        // Stored version 1 skips the guide, and the cached, enabled ad of type url picks
        // AdsActivity, which gets the cached JSON as extraDatas.
        spf.setAppVersion("1");
        spf.setIs_enabled_ads("true");
        spf.setAdsInfo("{\"ads_type\":\"url\",\"ads_img\":\"https://img.example/a.png\"}");
        Intent[] started = new Intent[1];
        // failed request: goes on with the cache
        assertEquals(".activity.AdsActivity", route(started));
        assertEquals(spf.getAdsInfo(), started[0].getStringExtra("extraDatas"));

        // An ad of type img leads to MainActivity instead, even though ads stay enabled.
        spf.setAdsInfo("{\"ads_type\":\"img\"}");
        assertEquals(".activity.MainActivity", route(started));

        // an equal version goes on; the fresh "false" is cached, the decision used the old "true"
        server.answer("getAppInfoAndAdsInfo", appInfo(1, "false"));
        spf.setAdsInfo("{\"ads_type\":\"url\"}");
        assertEquals(".activity.AdsActivity", route(started));
        assertEquals("false", spf.getIs_enabled_ads());
        // Now the "false" cached from the last answer turns ads off, so the route is MainActivity.
        assertEquals(".activity.MainActivity", route(started));

        // A stored "0" leads to GuideActivity, and afterwards the stored version reads "1".
        spf.setAppVersion("0");
        assertEquals(".activity.GuideActivity", route(started));
        assertEquals("1", spf.getAppVersion());
    }
}
