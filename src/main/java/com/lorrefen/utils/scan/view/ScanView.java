/*
 * Draws a green scan frame: an ImageView that always measures as a 248dp square and paints an
 * L-shaped bracket at each corner over its image. Both constructors store the context that dp2px
 * relies on. It also defines key names and bit-flag values for scan type and mode.
 */
package com.lorrefen.utils.scan.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

public class ScanView extends ImageView {
    private Paint paint;
    private Context context;

    public ScanView(Context context) {
        super(context);
        paint = new Paint();
        this.context = context;
    }

    public static final String REQUEST_SCAN_TYPE = "type";
    public static final String REQUEST_SCAN_MODE = "ScanMode";
    public static final int REQUEST_SCAN_TYPE_COMMON = 0x0;// 00000000b
    public static final int REQUEST_SCAN_MODE_BARCODE_MODE = 0x100;// 00000001 00000000b
    public static final int REQUEST_SCAN_MODE_QRCODE_MODE = 0x200;// 00000010 00000000b
    /**
     * Modes use the second byte, so ALL_MODE is the barcode and QR code bits together: 0x100 |
     * 0x200 = 0x300.
     */
    public static final int REQUEST_SCAN_MODE_ALL_MODE = 0x300;// 0000 0011 0000 0000b

    public ScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        this.context = context;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int font = 18;
        int width = getWidth();
        int height = getHeight();
        paint.setColor(Color.rgb(9, 187, 7));//设置画笔颜色和透明度
        paint.setAntiAlias(true);// 抗锯齿
        // Stroke width and arm length are converted from dp, so at density 2.0 each bracket arm is
        // 36px long and 10px thick.
        paint.setStrokeWidth(dp2px(5));//设置画笔粗细
        canvas.drawLine(0, 0, 0, dp2px(font), paint);
        canvas.drawLine(0, 0, dp2px(font), 0, paint);
        canvas.drawLine(0, height - dp2px(font), 0, height, paint);
        canvas.drawLine(0, height, dp2px(font), height, paint);

        canvas.drawLine(width - dp2px(font), 0, width, 0, paint);
        canvas.drawLine(width, 0, width, dp2px(font), paint);
        canvas.drawLine(width, height - dp2px(font), width, height, paint);
        canvas.drawLine(width - dp2px(font), height, width, height, paint);
    }

    public int dp2px(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored, so layout sizes given in XML do not change the
        // frame; change 248 here to resize it.
        setMeasuredDimension(dp2px(248), dp2px(248)); //修改此处实现四角线内缩
    }
}
