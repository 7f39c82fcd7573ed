package com.seltara.sections.journal.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.DiscoverHongKong.MyHKGuide.R;
import com.seltara.sections.journal.photo.util.DeviceUtil;
import com.seltara.sections.journal.photo.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * The camera of the photo picker. A shot goes to SavePhotoActivity (save or retake), a saved photo
 * to EditPhotoActivity (crop and stickers), and the photo comes back to the caller as RESULT_OK
 * with its path in the "NEW_PHOTO" list. Cancel returns RESULT_CANCELED.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener, Camera.PictureCallback {

	private static final String TAG = CameraActivity.class.getName();

	private static final int REQUEST_SAVE_PHOTO = 1;
	private static final int REQUEST_EDIT_PHOTO = 2;
	private static final int JPEG_QUALITY = 90;

	private static final int rLayout = R.layout.camera_activity;
	private static final int rPreview = R.id.camera_preview;
	private static final int rBtnShutter = R.id.camera_btn_shutter;
	private static final int rBtnCancel = R.id.camera_btn_cancel;

	private Camera mCamera;
	private SurfaceHolder mHolder;
	private String savedPhotoPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(rLayout);

		mHolder = ((SurfaceView) findViewById(rPreview)).getHolder();
		mHolder.addCallback(this);
		findViewById(rBtnShutter).setOnClickListener(this);
		findViewById(rBtnCancel).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			mCamera = Camera.open();
		} catch (RuntimeException e) {
			Log.e(TAG, "Camera.open", e);
		}
		findViewById(rBtnShutter).setEnabled(mCamera != null);
		startPreview();
	}

	@Override
	protected void onPause() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		super.onPause();
	}

	private void startPreview() {
		if (mCamera != null && mHolder.getSurface() != null && mHolder.getSurface().isValid()) {
			try {
				mCamera.setPreviewDisplay(mHolder);
				mCamera.startPreview();
			} catch (Exception e) {
				Log.e(TAG, "startPreview", e);
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) {
			mCamera.stopPreview();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == rBtnShutter && mCamera != null) {
			v.setEnabled(false);
			mCamera.takePicture(null, null, this);
		} else if (v.getId() == rBtnCancel) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		Log.d("CameraFlow", "Picture taken: " + (data == null ? 0 : data.length) + " bytes");
		// A full-size shot is too large for an Intent, so it is handed on at the screen's width,
		// the size that SavePhotoActivity shows and saves.
		Bitmap shot = BitmapFactory.decodeByteArray(data, 0, data.length);
		float size = DeviceUtil.getScreenWidth();
		shot = Bitmap.createScaledBitmap(shot, (int) size, (int) (size * shot.getHeight() / shot.getWidth()), true);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		shot.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, jpeg);
		Intent intent = new Intent(this, SavePhotoActivity.class);
		intent.putExtra("data", jpeg.toByteArray());
		startActivityForResult(intent, REQUEST_SAVE_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("CameraFlow", "requestCode:" + requestCode + " resultCode:" + resultCode);

		if (requestCode == REQUEST_SAVE_PHOTO && resultCode == RESULT_OK && data != null) {
			// Saved: the editor crops it and adds stickers.
			savedPhotoPath = data.getStringExtra(SavePhotoActivity.NEW_PHOTO);
			Intent intent = new Intent(this, EditPhotoActivity.class);
			intent.putExtra("ImagePath", savedPhotoPath);
			intent.putExtra("SELECTED_COUNTER", getIntent().getIntExtra("SELECTED_COUNTER", 0));
			intent.putStringArrayListExtra("STICKER_PARAM", getIntent().getStringArrayListExtra("STICKER_PARAM"));
			intent.putStringArrayListExtra("IS_NEW_STICKER", getIntent().getStringArrayListExtra("IS_NEW_STICKER"));
			startActivityForResult(intent, REQUEST_EDIT_PHOTO);

		} else if (requestCode == REQUEST_EDIT_PHOTO) {
			// The editor returns the edited photo; leaving it returns the saved photo as taken.
			if (data == null) {
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(savedPhotoPath);
				data = new Intent();
				data.putStringArrayListExtra("NEW_PHOTO", paths);
			}
			setResult(RESULT_OK, data);
			finish();
		}
		// A retake comes back here, and onResume restarts the preview.
	}
}
