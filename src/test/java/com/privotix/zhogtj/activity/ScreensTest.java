/*
 * Drives the app's screens under Robolectric and checks what each one starts or shows. It covers
 * the guide button, a push message carried from the splash through MainActivity to the news page,
 * the ad screen's picture, countdown and tap, and the web page's title, URL and file picker. It
 * also covers the scanner fed with generated camera frames and the Alipay H5 page. Timers are
 * advanced by idling the main looper, while work done off the main thread, such as the picture
 * download, is awaited with Loopback.waitFor. Started activities are read from each activity's
 * shadow, and each read removes the intent it returns.
 */
package com.privotix.zhogtj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.lorrefen.utils.SharedPreferenceUtil;
import com.privotix.zhogtj.Loopback;
import com.privotix.zhogtj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Returns the short class name of the activity this activity started next, such as
     * ".activity.MainActivity"; reading it takes the intent off the shadow's queue, and if nothing
     * was started the call ends in a NullPointerException.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    @Test
    public void guideEntersMain() {
        GuideActivity guide = Robolectric.setupActivity(GuideActivity.class);
        guide.findViewById(R.id.btn_guide_enter).performClick();
        // The guide button must open MainActivity and also finish the guide.
        assertEquals(".activity.MainActivity", next(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void pushLaunchOpensTheNewsPage() throws Exception {
        // With "1" stored, the splash skips the guide (a stored "0" sends it there in
        // SplashActivityTest); the GuideActivity built here only supplies a Context.
        SharedPreferenceUtil spf = new SharedPreferenceUtil(Robolectric.setupActivity(GuideActivity.class), "key_save_user");
        spf.setAppVersion("1");
        // The push arrives as msg_type plus a JSON msg_data, whose webview_title and webvew_url
        // must reach the news page unchanged.
        Intent push = new Intent().putExtra("msg_type", "umeng_push_action_show_news")
                .putExtra("msg_data", "{\"webview_title\":\"体检新闻\",\"webvew_url\":\"https://news.example/1\"}");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, push).setup().get();
        Intent[] main = new Intent[1];
        // Each round idles 500 ms of main-looper time and ends once the splash has started
        // something; Loopback.waitFor repeats the round while the splash's background work is
        // still running.
        Loopback.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return (main[0] = shadowOf(splash).getNextStartedActivity()) != null;
        });
        // MainActivity, started from the splash's intent, must turn the push extras into a
        // WebViewActivity start.
        MainActivity activity = MainActivityTest.start(main[0]);
        Intent news = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("体检新闻", news.getStringExtra("webview_title"));
        assertEquals("https://news.example/1", news.getStringExtra("webvew_url"));
    }

    @Test
    public void adsShowThePictureCountDownOrOpenTheAdPage() throws Exception {
        // try-with-resources closes the Loopback server even when an assertion fails.
        try (Loopback server = new Loopback()) {
            // The server answers the path /ad.png, the path of the ad's ads_img URL, with these
            // decoded bytes.
            server.answers.put("/ad.png", java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg=="));
            String ad = "{\"ads_img\":\"https://img.example/ad.png\",\"ads_title\":\"活动\",\"ads_data\":\"https://ad.example/p\"}";
            AdsActivity ads = Robolectric.buildActivity(AdsActivity.class, new Intent().putExtra("extraDatas", ad)).setup().get();
            ImageView picture = ads.findViewById(R.id.iv_content);
            // Waits in real time for the download thread: the drawable stops coming from a
            // resource (-1) only when the stub BitmapUtils sets the downloaded bitmap, since it
            // sets its loading and failed pictures by resource id.
            Loopback.waitFor(() -> shadowOf(picture.getDrawable()).getCreatedFromResId() == -1);
            // After 3 s of looper time the counter shows 2, and after 2 s more the screen has
            // moved on to MainActivity by itself.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals("2", ((TextView) ads.findViewById(R.id.ads_time)).getText().toString());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            assertEquals(".activity.MainActivity", next(ads));

            // A second ad screen, kept as a controller so its lifecycle can be run through to
            // destroy after the tap.
            ActivityController<AdsActivity> tapped = Robolectric.buildActivity(AdsActivity.class, new Intent().putExtra("extraDatas", ad)).setup();
            ads = tapped.get();
            // Tapping the picture starts a page with the ad's ads_data as webvew_url and its
            // ads_title as webview_title.
            ads.findViewById(R.id.iv_content).performClick();
            Intent main = shadowOf(ads).getNextStartedActivity();
            assertEquals("https://ad.example/p", main.getStringExtra("webvew_url"));
            assertEquals("活动", main.getStringExtra("webview_title"));
            // After destroy, 6 s of looper time must neither start MainActivity nor change the
            // counter, so the countdown has to stop with the activity.
            tapped.pause().stop().destroy();
            TextView time = ads.findViewById(R.id.ads_time);
            CharSequence shown = time.getText();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
            assertNull(shadowOf(ads).getNextStartedActivity());
            assertEquals(shown, time.getText());

            // Without the extraDatas extra, the screen toasts and goes straight to MainActivity.
            ads = Robolectric.buildActivity(AdsActivity.class).setup().get();
            assertEquals("传入参数为空", ShadowToast.getTextOfLatestToast());
            assertEquals(".activity.MainActivity", next(ads));
        }
    }

    @Test
    public void webViewActivityShowsTitleLoadsUrlAndReturnsPickedFile() throws Exception {
        // The title and URL extras must become the activity title and the URL loaded into the
        // WebView.
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent()
                .putExtra("webview_title", "微社区").putExtra("webvew_url", "https://wsq.example/t/1")).setup().get();
        WebView webView = page.findViewById(R.id.webView);
        assertEquals("微社区", page.getTitle().toString());
        assertEquals("https://wsq.example/t/1", shadowOf(webView).getLastLoadedUrl());

        // An empty file in the app's files directory is the picked picture; only its Uri is
        // checked.
        File picked = new File(page.getFilesDir(), "id.png");
        new FileOutputStream(picked).close();
        // A one-element holder, so the lambda can hand back the array the page delivers.
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> input = value -> got[0] = value;
        // Plays the WebView asking for a file with MainActivityTest's image-input parameters;
        // after idling, the page must have started a picker for result.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, input, MainActivityTest.IMAGE_INPUT);
        shadowOf(Looper.getMainLooper()).idle();
        Intent picker = shadowOf(page).getNextStartedActivityForResult().intent;
        // Answering the picker with RESULT_OK and the file's Uri as data must reach the WebView's
        // callback as a one-element array.
        shadowOf(page).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(Uri.fromFile(picked), got[0][0]);
    }

    /**
     * Builds a camera preview frame in YUV 4:2:0 layout, with a full-size luma plane followed by
     * half as many chroma bytes. The code is drawn in a square as tall as the frame, centred
     * across its width.
     */
    private static byte[] frame(Camera camera, String text, BarcodeFormat format) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new QRCodeWriter().encode(text, format, size.height, size.height);
        // Only the luma plane is written: dark modules become 0, everything else 255, and the
        // chroma bytes stay 0.
        byte[] yuv = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // cx shifts the code to the middle: for a 640x480 preview the offset is
                // (640-480)/2 = 80, so columns 80 to 559 carry the code and the side strips stay
                // white.
                int cx = x - (size.width - size.height) / 2;
                yuv[y * size.width + x] = (byte) (cx >= 0 && cx < size.height && code.get(cx, y) ? 0 : 255);
            }
        }
        return yuv;
    }

    @Test
    public void scanReadsTheModesCodesIntoTabOne() throws Exception {
        // With ScanMode 0x100, a decoded QR code starts nothing.
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("ScanMode", 0x100)).setup().get();
        // The scanner's private camera field is read by reflection, so the frame can be sized to
        // its preview and fed to its preview callback.
        Camera camera = ReflectionHelpers.getField(scan, "camera");
        shadowOf(camera).invokePreviewCallback(frame(camera, "https://shop.example/qr", BarcodeFormat.QR_CODE));
        assertNull(shadowOf(scan).getNextStartedActivity());

        // With ScanMode 512, the same code is handed to MainActivity as sacn_url and the scanner
        // finishes.
        scan = Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("ScanMode", 512)).setup().get();
        camera = ReflectionHelpers.getField(scan, "camera");
        shadowOf(camera).invokePreviewCallback(frame(camera, "https://shop.example/qr", BarcodeFormat.QR_CODE));
        Intent main = shadowOf(scan).getNextStartedActivity();
        assertEquals("https://shop.example/qr", main.getStringExtra("sacn_url"));
        assertTrue(scan.isFinishing());
        // MainActivity must load the scanned URL in its first tab.
        MainActivity activity = MainActivityTest.start(main);
        assertEquals("https://shop.example/qr", shadowOf(MainActivityTest.tab(activity, 0)).getLastLoadedUrl());
    }

    @Test
    public void alipayH5LoadsTheUrlExtra() {
        // The url extra must be the URL loaded into the page's WebView.
        AlipayH5Activity h5 = Robolectric.buildActivity(AlipayH5Activity.class,
                new Intent().putExtra("url", "https://pay.example/h5")).setup().get();
        assertEquals("https://pay.example/h5", shadowOf((WebView) h5.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
