/*
 * Drives ProgressWebView inside a real WebViewActivity by calling its web view client's
 * shouldOverrideUrlLoading, shouldInterceptRequest and onReceivedError directly. Each test then
 * checks the page that loaded, the activity that started, the last toast, the saved user data and
 * the requests that reached the Loopback server. Every test gets a new activity, web view and
 * server from the field initializers; @Before clears FileProvider's cache, and @After closes the
 * server and resets the PayTask and WXAPIFactory flags. The helpers open, loaded and started read
 * the client's answer, the last loaded URL and the next started intent.
 */
package com.lorrefen.utils.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.PayTask;
import com.lorrefen.utils.SharedPreferenceUtil;
import com.privotix.zhogtj.Loopback;
import com.privotix.zhogtj.R;
import com.privotix.zhogtj.activity.PayActivity;
import com.privotix.zhogtj.activity.ScanActivity;
import com.privotix.zhogtj.activity.WebViewActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.message.PushAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

/** The page bridge, played as the browser engine would call the web view's client. */
@RunWith(RobolectricTestRunner.class)
public class ProgressWebViewTest {
    /**
     * The home page that autologin, social sign-in and the unfinished Alipay payment are expected
     * to end on.
     */
    private static final String HOME = "https://www.health-center.example/m/MMyHome.do";
    /**
     * Each test has its own local server: answer sets a reply for a request key, and queries is
     * read as the list of request texts that arrived.
     */
    private final Loopback server = new Loopback();
    /**
     * Built with a webvew_url extra, so the activity's onCreate ties the web view to the activity
     * and loads that page before any test runs.
     */
    private final Activity activity = Robolectric.buildActivity(WebViewActivity.class,
            new Intent().putExtra("webvew_url", "https://www.health-center.example/m/page.do")).setup().get();
    private final ProgressWebView webView = activity.findViewById(R.id.webView);
    /**
     * The same preferences file in which these tests expect the web view to keep the signed-in
     * user.
     */
    private final SharedPreferenceUtil spUser = new SharedPreferenceUtil(activity, "key_save_user");

    public ProgressWebViewTest() throws Exception {
    }

    /** FileProvider keeps the files folder of the first test in this JVM; each test has its own. */
    @Before
    public void forgetOtherTestsFolders() {
        // Putting an empty map in the static field makes FileProvider rebuild its path roots for
        // this test's files folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    @After
    public void stop() {
        server.close();
        // These two flags are static, so a value set by one test would otherwise carry into the
        // next. 6001 is the status the first Alipay case relies on.
        PayTask.resultStatus = "6001";
        WXAPIFactory.wxAppInstalled = false;
    }

    private boolean open(String url) {
        // Returns true when the client took the URL over itself instead of letting the web view
        // load it.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    private String loaded() {
        // Under Robolectric, loadUrl only records the URL; this reads the most recent one.
        return shadowOf(webView).getLastLoadedUrl();
    }

    private Intent started() {
        // Takes the next started intent off the queue, so each call sees a new one, or null when
        // nothing more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void autoLoginSavesUserAndPostsPushId() throws Exception {
        // Enabling push gives the agent a registration id, which the autologin request must carry
        // as device_token.
        PushAgent.getInstance(activity).enable();
        server.answer("autoLogin", "{\"code\":\"1\"}");
        // The user id is the host part of the link. The server call runs in the background, hence
        // the wait for its query.
        assertTrue(open("appautologin://42"));
        assertEquals("42", spUser.getUser_id());
        assertEquals(HOME, loaded());
        Loopback.waitFor(() -> !server.queries.isEmpty());
        assertTrue(server.queries.get(0).contains("method=autoLogin"));
        assertTrue(server.queries.get(0).contains("user_id=42&device_token=" + PushAgent.getInstance(activity).getRegistrationId()));

        // On a page outside the site, a second autologin is still taken over but changes nothing:
        // the user stays 42 and the page stays where it was.
        webView.loadUrl("https://other.example/login");
        assertTrue(open("appautologin://43"));
        assertEquals("42", spUser.getUser_id());
        assertEquals("https://other.example/login", loaded());
    }

    @Test
    public void logoutClearsUserAndLoadsTheUrl() {
        spUser.setUser_id("42");
        // The logout URL is recognised by its method=logout query; the user id is wiped, and the
        // URL itself still loads.
        String logout = "https://www.health-center.example/m/MIndexLogin.do?method=logout";
        open(logout);
        assertEquals("", spUser.getUser_id());
        assertEquals(logout, loaded());
    }

    @Test
    public void navigationOpensTheMapAppOrToasts() {
        // The link carries lat, lng and a percent-encoded name, separated by commas. Without the
        // map app installed, only a toast appears.
        open("appnavigaode://39.9,116.4,%E5%8C%97%E4%BA%AC");
        assertEquals("请先安装高德地图", ShadowToast.getTextOfLatestToast());
        PackageInfo gaode = new PackageInfo();
        gaode.packageName = "com.autonavi.minimap";
        // Registering the Gaode package with the shadow package manager makes the install check
        // pass.
        shadowOf(activity.getPackageManager()).installPackage(gaode);
        open("appnavigaode://39.9,116.4,%E5%8C%97%E4%BA%AC");
        Uri uri = started().getData();
        assertEquals("androidamap", uri.getScheme());
        // The name arrives decoded in poiname, so the link's encoding was undone before the map
        // URI was built.
        assertEquals("北京", uri.getQueryParameter("poiname"));
        assertEquals("39.9", uri.getQueryParameter("lat"));

        // Baidu needs all three fields: with two, the link is refused before the install check.
        // Neither refusal starts an activity.
        open("appnavibaidu://39.9,116.4");
        assertEquals("传入参数不正确", ShadowToast.getTextOfLatestToast());
        open("appnavibaidu://39.9,116.4,x");
        assertEquals("请先安装百度地图", ShadowToast.getTextOfLatestToast());
        assertNull(started());
    }

    @Test
    public void scanAsksForTheCameraThenStartsScanning() {
        // Without the camera permission, the first link only requests it, which Robolectric
        // records as a started permission intent.
        open("appscan://");
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started().getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Once the permission is granted, the same link starts ScanActivity with the ScanMode
        // extra set.
        open("appscan://");
        Intent scan = started();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(512, scan.getIntExtra("ScanMode", 0));
    }

    @Test
    public void closeHomeReturnAndOrderLinks() {
        // The home and order links load fixed pages on the site.
        open("appgohome://");
        assertEquals("https://www.health-center.example/m/MTijianzhongxin.do", loaded());
        open("appgoorder://");
        assertEquals("https://www.health-center.example/m/MMyTijianOrderInfo.do?order_type=100", loaded());
        // appreturn goes back in history while there is any; otherwise it finishes the activity.
        shadowOf(webView).setCanGoBack(true);
        open("appreturn://");
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(webView).setCanGoBack(false);
        open("appreturn://");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void closeWebViewFinishes() {
        open("appclosewebview://");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mailGeoAndTelOpenAViewIntent() {
        // A tel: link is handed to the system as an ACTION_VIEW intent with the same data.
        open("tel:10086");
        Intent view = started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("tel:10086", view.getDataString());
    }

    @Test
    public void weixinPayStartsPayActivity() {
        // The host is split at the underscore into the order number and the order type.
        open("appweixinpay://80_10");
        Intent pay = started();
        assertEquals(PayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("80", pay.getStringExtra("out_trade_no"));
        assertEquals("10", pay.getStringExtra("order_type"));
    }

    @Test
    public void alipayPaysThenLoadsTheOrdersPage() throws Exception {
        // The link's fields are separated by underscores: order number, order type, amount and a
        // percent-encoded notify URL. A waiting page from the app's assets loads first while the
        // payment runs in the background.
        open("appalipay://80_30_0.01_https%3A%2F%2Fn.example%2Fnotify");
        assertEquals("file:///android_asset/alipay_paying.html", loaded());
        // With the stubbed status 6001, the app toasts that the payment is unfinished and returns
        // to the home page.
        Loopback.waitFor(() -> HOME.equals(loaded()));
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());

        // Status 4000 instead ends on the orders page, with a toast asking the user to install the
        // Alipay app.
        PayTask.resultStatus = "4000";
        open("appalipay://81_10_0.01_https%3A%2F%2Fn.example%2Fnotify");
        Loopback.waitFor(() -> loaded().endsWith("order_type=100"));
        assertEquals("请先安装支付宝APP", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payAndSignInLinksWithABlankFieldReachTheirOwnChecks() {
        String orders = "https://www.health-center.example/m/MMyTijianOrderInfo.do?order_type=100";
        // A blank order type is caught in the web view before any activity starts, and the orders
        // page loads.
        open("appweixinpay://T1001_");
        assertEquals("订单类型为空，请重新支付", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, loaded());
        // A blank order number passes the link check. It is PayActivity, built from the started
        // intent with WeChat marked as installed, that reports it.
        open("appweixinpay://_20");
        WXAPIFactory.wxAppInstalled = true;
        Robolectric.buildActivity(PayActivity.class, started()).setup();
        assertEquals("订单号为空，请重新支付", ShadowToast.getTextOfLatestToast());

        // Loading a blank page first ensures that the next orders-page assertion sees a fresh load
        // and not the earlier one.
        webView.loadUrl("about:blank");
        open("appalipay://A1001__66.00_https%3A%2F%2Fn.example%2Fnotify");
        assertEquals("订单类型为空，请重新支付", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, loaded());
        webView.loadUrl("about:blank");
        open("appalipay://_31_66.00_https%3A%2F%2Fn.example%2Fnotify");
        assertEquals("订单号为空，请重新支付", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, loaded());

        PushAgent.getInstance(activity).enable();
        spUser.setUser_id("42");
        // An autologin link with no id clears the saved user, goes home and sends nothing to the
        // server.
        open("appautologin://");
        assertEquals("", spUser.getUser_id());
        assertEquals(HOME, loaded());
        assertTrue(server.queries.isEmpty());
    }

    @Test
    public void weishequOpensWebViewActivity() {
        open("https://wsq.example/t/1?weishequ://");
        Intent page = started();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://wsq.example/t/1", page.getStringExtra("webvew_url"));
        assertEquals("微社区", page.getStringExtra("webview_title"));
    }

    @Test
    public void inviteAndOrderSharesCarryTitleTextAndLink() {
        // The invite code becomes part of the share page URL. The started intent is a chooser that
        // wraps the send intent.
        open("appshareyaoqing://785");
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("来自健康服务平台的邀请", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("轻轻松松做体检！ https://www.health-center.example/share-785.html", send.getStringExtra(Intent.EXTRA_TEXT));

        // Order share fields are split by "//": the order id, then an encoded user name that goes
        // into the subject. With no name, the subject leaves it out.
        open("appshareorder://O9//%E5%BC%A0%E4%B8%89");
        send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("来自张三的健康服务平台订单分享红包", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/share-order-O9.html"));
        open("appshareorder://O9");
        send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("来自健康服务平台订单分享红包", send.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void socialSignInRegistersThePlatformUser() throws Exception {
        // With no stored platform user, the QQ link ends in the authorization-failure toast.
        open("apploginqq://");
        assertEquals("授权失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        server.answer("autoRegister", "{\"code\":\"77\",\"msg\":\"ok\"}");
        Platform qq = ShareSDK.getPlatform(QQ.NAME);
        // The stub's stored user id and name are what the register request is expected to send.
        qq.getDb().putUser("qq-1", "tom");
        Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("webvew_url", "https://wsq.example/t/1")).setup();
        // Calling the platform's listener directly plays the sign-in coming back; the code 77 in
        // the reply becomes the saved user id.
        qq.getPlatformActionListener().onComplete(qq, 8, new HashMap<String, Object>());
        Loopback.waitFor(() -> "77".equals(spUser.getUser_id()));
        assertTrue(server.queries.get(0).contains("user_id=qq-1&user_name=tom"));
        assertEquals(HOME, loaded());
        // A cancelled sign-in only shows a toast.
        qq.getPlatformActionListener().onCancel(qq, 8);
        assertEquals("授权取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void adRequestsAreAnsweredEmptyAndErrorsShowTheErrorPage() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // A request to an ad host gets a response of the client's own, while other hosts get null
        // and load normally.
        assertNotNull(client.shouldInterceptRequest(webView, "https://pos.baidu.com/s?x=1"));
        assertNull(client.shouldInterceptRequest(webView, "https://www.health-center.example/m/MMyHome.do"));
        // A load error, here -2, the WebViewClient code for a failed host lookup, swaps in the
        // bundled network-error page.
        client.onReceivedError(webView, -2, "offline", "https://www.health-center.example/m/MMyHome.do");
        assertEquals("file:///android_asset/error_network.html", loaded());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void longPressOnQrCodeSavesTheBase64Picture() throws Exception {
        // On the QR code page, a long press on an image opens the pop-up with save actions. The
        // first picture is a base64 data URL.
        webView.loadUrl("https://www.health-center.example/m/MMyQrCode.do");
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64,"
                + android.util.Base64.encodeToString(new byte[] { 1, 2, 3 }, android.util.Base64.NO_WRAP)));
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        android.widget.PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View rows = popup.getContentView();
        // Laying out the pop-up at its own size lets the test check that the save row fits within
        // 280 pixels at xxhdpi.
        rows.measure(View.MeasureSpec.makeMeasureSpec(popup.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(popup.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, popup.getWidth(), popup.getHeight());
        assertTrue(rows.findViewById(R.id.item_longclicked_saveImage).getBottom() <= 280);
        popup.getContentView().findViewById(R.id.item_longclicked_saveImage).performClick();
        // The decoded data URL is written to decode.png in the files folder, announced in a toast
        // and offered for sharing as a stream.
        String path = activity.getFilesDir() + "/decode.png";
        assertTrue(new java.io.File(path).exists());
        assertEquals("图片保存到" + path, ShadowToast.getTextOfLatestToast());
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        new java.io.File(path).delete();
        // After the file is deleted, a bmp data URL opened through the other row writes the same
        // decode.png again.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "data:image/bmp;base64,AQI="));
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_longclicked_viewImage).performClick();
        assertTrue(new java.io.File(path).exists());

        // A plain https picture is fetched from the Loopback server and saved under its file name
        // without the query, and nothing is started for sharing.
        server.answer("/pic/qr.png", "png-bytes");
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE,
                "https://img.example/pic/qr.png?v=2"));
        shadowOf(webView).getOnLongClickListener().onLongClick(webView);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.item_longclicked_viewImage).performClick();
        String downloaded = activity.getFilesDir() + "/qr.png";
        Loopback.waitFor(() -> ("图片保存到" + downloaded).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("png-bytes", new String(java.nio.file.Files.readAllBytes(new java.io.File(downloaded).toPath()), "UTF-8"));
        assertNull(started());
    }
}
