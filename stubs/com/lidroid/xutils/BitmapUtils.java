// Stand-in for xUtils' BitmapUtils: shows the loading picture, then the downloaded and decoded one, or the
// failed picture when the download or decoding fails.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class BitmapUtils {
    private final Context context;
    private int loadingImage;
    private int loadFailedImage;
    private final BitmapFactory.Options options = new BitmapFactory.Options();

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public void configDefaultLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void configDefaultLoadFailedImage(int resId) {
        loadFailedImage = resId;
    }

    public void configDefaultBitmapConfig(Bitmap.Config config) {
        options.inPreferredConfig = config;
    }

    public void display(final ImageView view, String url) {
        view.setImageResource(loadingImage);
        final File file = new File(context.getCacheDir(), "bitmap_" + Integer.toHexString(String.valueOf(url).hashCode()));
        // This stub downloads again on every call and keeps no memory cache, while xUtils'
        // BitmapUtils first looks in its memory and disk caches.
        new HttpUtils(10000).download(url, file.getPath(), false, false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
                if (bitmap == null) {
                    view.setImageResource(loadFailedImage);
                } else {
                    view.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                view.setImageResource(loadFailedImage);
            }
        });
    }
}
