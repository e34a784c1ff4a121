/*
 * Runs the utility classes under Robolectric and checks them: DialogConfirm's fallbacks and
 * buttons, PayResult parsing, signing with a freshly generated RSA key, the ad-host filter, the
 * map navigation URIs, file names and paths, navigation type names and the saved user preferences.
 * Each test builds its own inputs and reads the results back through the same Android APIs the
 * code uses.
 */
package com.lorrefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alipay.sdk.pay.PayResult;
import com.alipay.sdk.pay.SignUtils;
import com.privotix.zhogtj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void dialogConfirmFallsBackOnBlankTextsAndReportsBothButtons() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        List<Integer> clicked = new ArrayList<>();
        // A title of one space and a null content should fall back to defaults. The true flag is
        // checked further down, where back leaves the dialog open.
        DialogConfirm dialog = new DialogConfirm(activity, " ", null, true, v -> clicked.add(v.getId()));
        dialog.show();
        TextView title = dialog.findViewById(R.id.tv_dialog_layout_title);
        // A blank title is replaced by the sending_request string.
        assertEquals(activity.getString(R.string.sending_request), title.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_dialog_layout_content).getVisibility());
        // With no button text given, the OK button keeps its default text.
        assertEquals("确定", ((Button) dialog.findViewById(R.id.btn_dialog_ok)).getText().toString());
        // With the flag true, back does not dismiss the dialog; the second dialog, built with
        // false, closes on back.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_dialog_ok).performClick();
        dialog.findViewById(R.id.btn_dialog_cancel).performClick();
        // Both buttons report to the one listener, in click order, by view id.
        assertEquals(2, clicked.size());
        assertEquals(R.id.btn_dialog_ok, (int) clicked.get(0));
        assertEquals(R.id.btn_dialog_cancel, (int) clicked.get(1));

        // A non-empty OK text replaces the default, while an empty cancel text falls back to it.
        dialog = new DialogConfirm(activity, "标题", "内容", false, "返回首页", "", v -> { });
        dialog.show();
        TextView content = dialog.findViewById(R.id.tv_dialog_layout_content);
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals("内容", content.getText().toString());
        assertEquals("返回首页", ((Button) dialog.findViewById(R.id.btn_dialog_ok)).getText().toString());
        assertEquals("取消", ((Button) dialog.findViewById(R.id.btn_dialog_cancel)).getText().toString());
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void payResultReadsStatusAndMemo() {
        // Here memo is the last field and has no "};" after it, so its value ends at the final
        // brace.
        PayResult paid = new PayResult("resultStatus={9000};result={partner=\"2088\"&success=\"true\"};memo={处理成功}");
        assertEquals("9000", paid.getResultStatus());
        assertEquals("处理成功", paid.getMemo());
        // With no memo key at all, memo is null; the result={} field does not disturb
        // resultStatus.
        PayResult bare = new PayResult("resultStatus={6001};result={}");
        assertEquals("6001", bare.getResultStatus());
        assertNull(bare.getMemo());
        assertNull(new PayResult(null).getResultStatus());
    }

    @Test
    public void signUtilsSignsWithAReadableKeyAndGivesEmptyForThePlaceholder() throws Exception {
        // A freshly generated key pair lets the test check the signature against the public half,
        // with no stored key needed.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String order = "partner=\"xx\"&subject=\"体检\"";
        // The private key goes in as Base64 of its PKCS#8 encoding, which is the form SignUtils
        // decodes.
        String sign = SignUtils.sign(order, Base64.encodeToString(pair.getPrivate().getEncoded(), Base64.DEFAULT));
        Signature verify = Signature.getInstance("SHA1withRSA");
        verify.initVerify(pair.getPublic());
        verify.update(order.getBytes("UTF-8"));
        assertTrue(verify.verify(Base64.decode(sign, Base64.DEFAULT)));
        // A string that can't be read as a key gives the empty signature.
        assertEquals("", SignUtils.sign(order, "xx"));
    }

    @Test
    public void adFilterMatchesListedHostsAndTheirSubdomainsOnly() {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Hosts are compared in lower case and match either exactly or as a dotted subdomain.
        assertTrue(ADFilterTool.hasAd(context, "https://pos.baidu.com/x.js"));
        assertTrue(ADFilterTool.hasAd(context, "https://A.Pos.Baidu.com/x.js"));
        // notpos.baidu.com ends with "pos.baidu.com" but not with ".pos.baidu.com", so it is not
        // taken as a subdomain. In the next case the listed name appears only in the query, which
        // is not checked.
        assertFalse(ADFilterTool.hasAd(context, "https://notpos.baidu.com/x.js"));
        assertFalse(ADFilterTool.hasAd(context, "https://www.health-center.example/?ad=pos.baidu.com"));
        // A file: URL has no host, and the filter treats that as no ad.
        assertFalse(ADFilterTool.hasAd(context, "file:///android_asset/error_network.html"));
    }

    @Test
    public void mapUrisCarryDestinationAndSource() {
        // The destination name contains a space, which must survive Uri.encode and come back
        // decoded from the query.
        Uri gaode = Uri.parse(OpenLocalMapUtil.getGdMapUri("healthapp", "39.9", "116.4", "北京 站"));
        assertEquals("androidamap://navi", gaode.getScheme() + "://" + gaode.getHost());
        assertEquals("healthapp|北京 站|39.9|116.4", gaode.getQueryParameter("sourceApplication") + "|"
                + gaode.getQueryParameter("poiname") + "|" + gaode.getQueryParameter("lat") + "|" + gaode.getQueryParameter("lon"));
        Uri baidu = Uri.parse(OpenLocalMapUtil.getBaiduMapUri("39.9", "116.4", "北京站", "", "healthapp"));
        assertEquals("baidumap://map/direction", baidu.getScheme() + "://" + baidu.getHost() + baidu.getPath());
        assertEquals("latlng:39.9,116.4|name:北京站", baidu.getQueryParameter("destination"));
        // An empty origin leaves the origin parameter out entirely.
        assertNull(baidu.getQueryParameter("origin"));
        assertEquals("healthapp", baidu.getQueryParameter("src"));
        assertEquals("天安门", Uri.parse(OpenLocalMapUtil.getBaiduMapUri("1", "2", "x", "天安门", "a")).getQueryParameter("origin"));
    }

    @Test
    public void fileUtilsFindsNamesAndPaths() {
        // The query and fragment are cut off at the first ? or #, and everything after the last
        // slash is kept.
        assertEquals("b.png", FileUtils.getFileName("https://img.example/a/b.png?v=1#top"));
        // With no slash, lastIndexOf gives -1, so the whole string is the name.
        assertEquals("c.jpg", FileUtils.getFileName("c.jpg"));
        android.content.Context context = RuntimeEnvironment.getApplication();
        assertEquals("/sdcard/d.png", FileUtils.getPath(context, Uri.parse("file:///sdcard/d.png")));
        // A content: URI that no provider answers gives null.
        assertNull(FileUtils.getPath(context, Uri.parse("content://media.example/images/1")));
    }

    @Test
    public void naviTypeNamesAndPreferencesKeepTheValuesJobsRestOn() {
        // Keys.NaviType maps 0 and 1 to the two map app names and anything else to null.
        assertEquals("高德地图", Keys.NaviType.getName(0));
        assertEquals("百度地图", Keys.NaviType.getName(1));
        assertNull(Keys.NaviType.getName(2));
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Each value is written through one instance and read back through a new one, so it must
        // come from the stored file and not from an in-memory field.
        new SharedPreferenceUtil(context, "key_save_user").setUser_id("7");
        new SharedPreferenceUtil(context, "key_save_user").setDeviceToken("t");
        assertEquals("7", new SharedPreferenceUtil(context, "key_save_user").getUser_id());
        assertEquals("t", new SharedPreferenceUtil(context, "key_save_user").getDeviceToken());
        // A different file name sees none of key_save_user's values, and keys that were never set
        // read as the empty string.
        assertEquals("", new SharedPreferenceUtil(context, "other").getUser_id());
        assertEquals("", new SharedPreferenceUtil(context, "key_save_user").getPasswd());
    }
}
