/*
 * onCreate turns the mode bits into a list of allowed formats, opens the camera and waits for the
 * preview surface. surfaceCreated starts the preview, and onPreviewFrame tries to decode each
 * frame until one succeeds. A hit sends the text on in a bundle and finishes; a camera failure
 * toasts and finishes. onDestroy stops and releases whatever camera is still held.
 */
package com.privotix.zhogtj.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.lorrefen.utils.aUtils;
import com.lorrefen.utils.scan.view.ScanView;
import com.lorrefen.utils.zxing.ScanListener;
import com.privotix.zhogtj.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Reads the codes of the "ScanMode" extra from the back camera's preview and hands the text to the main
 * screen as sacn_url.
 */
public class ScanActivity extends Activity implements ScanListener, Camera.PreviewCallback, SurfaceHolder.Callback {
	private final MultiFormatReader reader = new MultiFormatReader();
	private Camera camera;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scan);
		// A missing extra falls back to ScanView's all-modes value. Each bit tested below adds its
		// own formats, so a value with both bits set gets the nine one-dimensional formats plus
		// QR_CODE.
		int mode = getIntent().getIntExtra(ScanView.REQUEST_SCAN_MODE, ScanView.REQUEST_SCAN_MODE_ALL_MODE);
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		if ((mode & ScanView.REQUEST_SCAN_MODE_BARCODE_MODE) != 0) {
			formats.addAll(EnumSet.of(BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.UPC_A,
					BarcodeFormat.UPC_E, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
					BarcodeFormat.ITF, BarcodeFormat.CODABAR));
		}
		if ((mode & ScanView.REQUEST_SCAN_MODE_QRCODE_MODE) != 0) {
			formats.add(BarcodeFormat.QR_CODE);
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		reader.setHints(hints);
		try {
			// Camera.open throws a RuntimeException when no camera can be reached. The surface
			// callback is added only after it succeeds, so surfaceCreated never runs with a null
			// camera.
			camera = Camera.open();
			camera.setPreviewCallback(this);
			((SurfaceView) findViewById(R.id.sv_preview)).getHolder().addCallback(this);
		} catch (RuntimeException e) {
			scanError(e);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// The preview needs a surface that is ready, which is why it starts here and not in
			// onCreate.
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			scanError(e);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// Each frame is read as YUV luminance over the full preview size, with no cropping and no
		// mirroring.
		Camera.Size size = camera.getParameters().getPreviewSize();
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// Clearing the callback stops further frames from being decoded again while the main
			// screen starts.
			camera.setPreviewCallback(null);
			Bundle bundle = new Bundle();
			bundle.putString("sacn_url", result.getText());
			scanResult(result, bundle);
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// Reset runs after every frame, hit or miss, so the readers carry no state from one
			// frame into the next.
			reader.reset();
		}
	}

	@Override
	public void scanResult(Result result, Bundle bundle) {
		// Only the bundle's text reaches MainActivity; the Result object itself is not passed on.
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	@Override
	public void scanError(Exception e) {
		aUtils.toastMsg("无法打开相机");
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// camera stays null when Camera.open failed, and then there is nothing to stop or release.
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
