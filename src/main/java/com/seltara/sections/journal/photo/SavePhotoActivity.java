/*
 * Shows a captured photo, passed as JPEG bytes in the "data" extra and scaled to the screen width.
 * Save writes it to a new media file and returns the file's absolute path under NEW_PHOTO; retake
 * cancels.
 */
package com.seltara.sections.journal.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.seltara.sections.journal.photo.util.DeviceUtil;
import com.seltara.sections.journal.photo.util.Log;
import com.seltara.sections.journal.photo.util.MediaUtil;

import java.io.File;
import java.io.FileOutputStream;

public class SavePhotoActivity extends Activity implements View.OnClickListener {

	public static final String NEW_PHOTO = "new photo";
	private static final String TAG = SavePhotoActivity.class.getName();

	private Bitmap imageBitmap;
	private static final int rLayout = R.layout.save_photo;
	private static final int rCaptureImage = R.id.captured_image;
	private static final int rBtnSave = R.id.btn_save;
	private static final int rBtnRetake = R.id.btn_retake;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate");

		float size = 1.0f * DeviceUtil.getScreenWidth();
		byte[] byteArray = getIntent().getByteArrayExtra("data");
		imageBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);

		// Keeps the aspect ratio: on a 1080-pixel-wide screen, a 2000x1500 capture becomes
		// 1080x810.
		imageBitmap = Bitmap.createScaledBitmap(imageBitmap, (int) size, (int) (size * imageBitmap.getHeight() / imageBitmap.getWidth()), true);

		setContentView(rLayout);
		findViewById(rBtnSave).setOnClickListener(this);
		findViewById(rBtnRetake).setOnClickListener(this);

		ImageView capturedPhotoImageView = (ImageView) findViewById(rCaptureImage);
		capturedPhotoImageView.setImageBitmap(imageBitmap);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == rBtnSave) {
			Log.d(TAG, "onSave");
			File pictureFile = MediaUtil.getOutputMediaFile(getString(com.prisavex.socialmedialibrary.R.string.app_name), 1);

			if (pictureFile != null) {
				try {
					Log.d(TAG, "filePath: " + pictureFile.getAbsolutePath());
					FileOutputStream fos = new FileOutputStream(pictureFile);
					boolean saved;
					try {
						// The stream is closed even if compress throws. If compress reports
						// failure, the file is deleted and the activity stays open with no result.
						saved = imageBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					} finally {
						fos.close();
					}
					if (!saved) {
						pictureFile.delete();
						return;
					}

					new SingleMediaScanner(this, pictureFile);

					Intent i = new Intent();
					i.putExtra(NEW_PHOTO, pictureFile.getAbsolutePath());

					setResult(RESULT_OK, i);

					finish();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (v.getId() == rBtnRetake) {
			Log.d(TAG, "onRetake");
			setResult(RESULT_CANCELED);
			finish();
		}
	}
}
