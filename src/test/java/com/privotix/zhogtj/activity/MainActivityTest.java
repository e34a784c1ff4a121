/*
 * Drives MainActivity in Robolectric through its five ViewPager tabs, each holding a WebView. The
 * tests check loading dialogs, tab icons, footer visibility, back-key handling, geolocation
 * prompts, sharing and file-input results. start builds the activity and, when tab 0's fragment
 * exists, waits through Loopback.waitFor until that tab has loaded a URL. tab finds a WebView by
 * the android:switcher:<pager id>:<index> fragment tag. Tests act through the shadow WebView's
 * clients and read the last loaded URL rather than rendering pages.
 */
package com.privotix.zhogtj.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.lorrefen.utils.aUtils;
import com.privotix.zhogtj.Loopback;
import com.privotix.zhogtj.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.HashMap;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the main screen; when tab one is made, waits for the page it loads a second later. */
    public static MainActivity start(Intent intent) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // A null fragment means tab 0 was not created, and then nothing is awaited.
        if (main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0") != null) {
            Loopback.waitFor(() -> loaded(tab(main, 0)) != null);
        }
        return main;
    }

    public static WebView tab(MainActivity main, int index) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
        // Throws NullPointerException when that tab's fragment has not been created yet, so tests
        // click a tab's button before reading a tab that may not exist.
        return fragment.getView().findViewById(R.id.webView);
    }

    /** FileProvider keeps the files folder of the first test in this JVM; each test has its own. */
    @Before
    public void forgetOtherTestsFolders() {
        // sCache maps authorities to path strategies; without a fresh map, URIs would resolve
        // against the first test's folder.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    /** What a page's image file input hands the chrome client. */
    static final WebChromeClient.FileChooserParams IMAGE_INPUT = new WebChromeClient.FileChooserParams() {
        public int getMode() { return MODE_OPEN; }
        public String[] getAcceptTypes() { return new String[] { "image/*" }; }
        public boolean isCaptureEnabled() { return false; }
        public CharSequence getTitle() { return null; }
        public String getFilenameHint() { return null; }
        public Intent createIntent() { return null; }
    };

    static String loaded(WebView webView) {
        // The last URL passed to loadUrl, or null before any load; start polls for a non-null
        // value.
        return shadowOf(webView).getLastLoadedUrl();
    }

    @Test
    public void tabsSwitchMarkThePressedIconAndReloadWithLoadingDialog() throws Exception {
        MainActivity main = start(new Intent());
        assertEquals("https://www.health-center.example/m/MTijianzhongxin.do", loaded(tab(main, 0)));
        // At this point the latest dialog is the loading dialog for tab 0, which progress 100
        // dismisses.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        shadowOf(tab(main, 0)).getWebChromeClient().onProgressChanged(tab(main, 0), 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(loading.isShowing());

        // btn_jxzx selects page 2, swaps its icon to the pressed drawable and resets the home
        // icon.
        main.findViewById(R.id.btn_jxzx).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals(R.drawable.tab_hongbao_pressed,
                shadowOf(((ImageView) main.findViewById(R.id.img_jxzx)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.tab_home,
                shadowOf(((ImageView) main.findViewById(R.id.img_shouye)).getDrawable()).getCreatedFromResId());
        WebView three = tab(main, 2);
        // Tab 2's page loads after a delay with its own dialog, so the wait is for a newer dialog
        // that is showing.
        Loopback.waitFor(() -> ShadowDialog.getLatestDialog() != loading && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("https://www.health-center.example/m/MOrderInfo.do?select_order_type=jiaoyi", loaded(three));
        shadowOf(three).getWebChromeClient().onProgressChanged(three, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void newsTabReloadsItsPageOnlyWhenItHasLeftIt() throws Exception {
        MainActivity main = start(new Intent());
        main.findViewById(R.id.btn_geshuo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        WebView four = tab(main, 3);
        // While a detail page is showing, a click on the news button reloads the method=list URL.
        four.loadUrl("https://www.health-center.example/m/MNewsInfo.do?method=detail&id=1");
        main.findViewById(R.id.btn_geshuo).performClick();
        assertEquals("https://www.health-center.example/m/MNewsInfo.do?method=list", loaded(four));
        four.loadUrl("https://other.example/");
        // With the list URL pushed into the history, the next click loads nothing, so
        // other.example stays the last loaded URL.
        shadowOf(four).pushEntryToHistory("https://www.health-center.example/m/MNewsInfo.do?method=list");
        main.findViewById(R.id.btn_geshuo).performClick();
        assertEquals("https://other.example/", loaded(four));
    }

    @Test
    public void scannedOrOfflinePayUrlOpensInTheGivenTab() throws Exception {
        MainActivity main = start(new Intent().putExtra("sacn_url", "https://shop.example/scanned"));
        assertEquals("https://shop.example/scanned", loaded(tab(main, 0)));

        // FragmentIndex is passed as a string; "4" selects page 4, where mPayOfflineUrl is loaded.
        main = start(new Intent().putExtra("FragmentIndex", "4").putExtra("mPayOfflineUrl", "https://pay.example/offline"));
        assertEquals(4, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        assertEquals("https://pay.example/offline", loaded(tab(main, 4)));
    }

    @Test
    public void backKeyGoesBackInHistoryElseExitsOnSecondPress() throws Exception {
        MainActivity main = start(new Intent());
        start(new Intent().putExtra("sacn_url", "https://shop.example/scanned"));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        View footer = main.findViewById(R.id.rl_footer);
        // The footer is hidden first, so the check below shows that a back press restores it.
        footer.setVisibility(View.GONE);
        shadowOf(tab(main, 0)).setCanGoBack(true);
        // Returns true when the press was used to go back in tab 0's history.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(tab(main, 0)).getGoBackInvocations());
        assertEquals(View.VISIBLE, footer.getVisibility());

        shadowOf(tab(main, 0)).setCanGoBack(false);
        // With no history, the first press only shows the exit_system_info toast; the second
        // finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.exit_system_info), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backKeyActsOnTheTabOnScreen() throws Exception {
        // FragmentIndex "3" opens on page 3, so back presses act on tab 3's WebView.
        MainActivity main = start(new Intent().putExtra("FragmentIndex", "3"));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(tab(main, 3)).setCanGoBack(true);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(tab(main, 3)).getGoBackInvocations());
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(4);
        // Changing the page through setCurrentItem, not a button click, still updates the icons.
        assertEquals(R.drawable.tab_my_pressed, shadowOf(((ImageView) main.findViewById(R.id.img_wode)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.tab_orders, shadowOf(((ImageView) main.findViewById(R.id.img_geshuo)).getDrawable()).getCreatedFromResId());
        // Page 4 is now on screen, so tab 3's history is left untouched and the exit toast appears
        // even though tab 3 could go back.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(1, shadowOf(tab(main, 3)).getGoBackInvocations());
        assertEquals(main.getString(R.string.exit_system_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void footerHidesDeeperAndShowsAgainOnEachTabsOwnPage() throws Exception {
        MainActivity main = start(new Intent());
        View footer = main.findViewById(R.id.rl_footer);
        int[] buttons = { R.id.btn_shouye, R.id.btn_xuqiu, R.id.btn_jxzx, R.id.btn_geshuo, R.id.btn_wode };
        // Button i selects page i; each tab's own URL is whatever that click loaded.
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            WebView tab = tab(main, i);
            String own = loaded(tab);
            WebViewClient client = shadowOf(tab).getWebViewClient();
            client.onPageFinished(tab, own);
            String deeper = "https://www.health-center.example/m/item.do?id=" + i;
            // Returns true after loading the URL into the same WebView, which the next assertion
            // confirms.
            assertTrue(client.shouldOverrideUrlLoading(tab, deeper));
            assertEquals(deeper, loaded(tab));
            client.onPageFinished(tab, deeper);
            // own is the assertion message, which names the tab that fails.
            assertEquals(own, View.GONE, footer.getVisibility());
            client.onPageFinished(tab, own);
            assertEquals(own, View.VISIBLE, footer.getVisibility());
        }
    }

    @Test
    public void locationIsGrantedToTheSitesOwnPagesAlone() throws Exception {
        MainActivity main = start(new Intent());
        // Tab 1's client is read while page 0 shows; tab 3's is read only after its button is
        // clicked.
        WebChromeClient two = shadowOf(tab(main, 1)).getWebChromeClient();
        main.findViewById(R.id.btn_geshuo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (WebChromeClient client : new WebChromeClient[] { two, shadowOf(tab(main, 3)).getWebChromeClient() }) {
            boolean[] allowed = new boolean[2];
            // The callback lambdas store allow; other.example must be denied and the site's own
            // origin granted.
            client.onGeolocationPermissionsShowPrompt("https://other.example/", (origin, allow, retain) -> allowed[0] = allow);
            client.onGeolocationPermissionsShowPrompt("https://www.health-center.example/", (origin, allow, retain) -> allowed[1] = allow);
            assertFalse(allowed[0]);
            assertTrue(allowed[1]);
        }
    }

    @Test
    public void sharePictureWrittenAtStartIsAttachedToShares() throws Exception {
        MainActivity main = start(new Intent());
        // The picture is written during start, before any share is requested.
        assertTrue(new File(aUtils.getShareAppDir() + "healthapp.png").exists());
        shadowOf(tab(main, 0)).getWebViewClient().shouldOverrideUrlLoading(tab(main, 0),
                "appshare://" + Uri.encode("{\"share_title\":\"体检\",\"share_content\":\"快来\",\"share_url\":\"https://s.example/1\"}"));
        // The send intent comes wrapped in a chooser, under EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("体检", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the content and the URL joined by one space.
        assertEquals("快来 https://s.example/1", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void fileInputOfATabReturnsThePickedFileToThePage() throws Exception {
        MainActivity main = start(new Intent());
        File picked = new File(main.getFilesDir(), "photo.png");
        // An empty file is enough, because only its URI is passed back.
        new FileOutputStream(picked).close();
        Uri[][] got = new Uri[1][];
        ValueCallback<Uri[]> page = value -> got[0] = value;
        WebView one = tab(main, 0);
        shadowOf(one).getWebChromeClient().onShowFileChooser(one, page, IMAGE_INPUT);
        // The picker is started for a result and wrapped in ACTION_CHOOSER.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A file: URI comes back to the page as a one-element array.
        assertEquals(Uri.fromFile(picked), got[0][0]);

        shadowOf(one).getWebChromeClient().onShowFileChooser(one, page, IMAGE_INPUT);
        picker = shadowOf(main).getNextStartedActivityForResult().intent;
        // The same file, this time as a content URI from the app's FileProvider authority.
        Uri noDataColumn = FileProvider.getUriForFile(main, "com.privotix.zhogtj.fileprovider", picked);
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(noDataColumn));
        // For this URI the callback receives null instead of an array.
        assertNull(got[0]);
    }
}
