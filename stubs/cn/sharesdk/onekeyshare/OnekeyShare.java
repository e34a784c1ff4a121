// Stand-in for ShareSDK's OnekeyShare: hands the share to Android's own share sheet (title as subject,
// text and link as text, the image file when set).
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.FileProvider;

import java.io.File;

public class OnekeyShare {
    private String title;
    private String text;
    private String url;
    private String imagePath;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setSilent(boolean silent) {
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void disableSSOWhenAuthorize() {
    }

    /**
     * This stub opens Android's share chooser, unlike ShareSDK's OnekeyShare, which shows its own
     * panel of share platforms.
     */
    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text) + (url == null ? "" : " " + url));
        if (imagePath == null) {
            send.setType("text/plain");
        } else {
            send.setType("image/*");
            send.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,
                    context.getPackageName() + ".fileprovider", new File(imagePath)));
            send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        context.startActivity(Intent.createChooser(send, title));
    }
}
