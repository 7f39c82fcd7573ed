/*
 * Shows a full-screen transparent tutorial overlay that moves one tip image over a target spot or
 * to the screen centre. initSmartTips first checks the global setting and the stored tutorial
 * preferences. If the tip must not appear, it flags the dialog so that the next show() dismisses
 * it at once. Otherwise it wires the cancel area and animates the image into place, converting the
 * target rectangle from a 1080x1920 layout to the real display.
 */
package com.elrevik.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.DiscoverHongKong.MyHKGuide.R;
import com.seltara.mobileapp.setting.AppSetting;
import com.seltara.mobileapp.setting.DCSharedPreferences;
import com.seltara.mobileapp.setting.TutorialSettings;

public class SmartTipsDialog extends Dialog {
	protected final String TAG = "SmartTipsDialog";
	private Context mContext;
	private boolean isDismiss = false;
	/**
	 * The same factor enlarges the image and sizes the offsets that pull it back from the right
	 * and bottom edges.
	 */
	private static float scaleValue = 1.5f;

	public static final int EVERYTHING = TutorialSettings.EVERYTHING;
	public static final int LATER = TutorialSettings.LATER;
	public static final int OFF = TutorialSettings.OFF;
	public static final int COUNT = TutorialSettings.COUNT;
	public static final int DEFAULT = TutorialSettings.DEFAULT;
	private TutorialSettings tutorialSetting;

	public SmartTipsDialog(Context context) {
		// The no-title feature must be requested before setContentView, and a zero colour gives a
		// transparent window background.
		super(context, android.R.style.Theme_Light);
		this.mContext = context;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(0));
		setContentView(R.layout.smarttips_layout);
	}

	public void initSmartTips(Boolean isCenter, Rect location,
			int smartIconResId, final View.OnClickListener listener,
			Boolean isAnimate) {

		// Because of short-circuit evaluation, the stored preferences are neither read nor written
		// when the global status is 1.
		if (AppSetting.guideSmartTipsStatus == 1
				|| isNotShowSmartTips(smartIconResId)) {

			dismiss();
			isDismiss = true;
		} else {
			int animationTime = 500;
			int noAnimationTime = 10;
			View cancelView = this.findViewById(R.id.cancel_view);
			cancelView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A supplied listener replaces the default dismiss, so that listener has to
					// close the dialog itself.
					if (listener != null) {
						listener.onClick(v);
					} else {
						dismiss();
					}
				}
			});

			ImageView smartTips = (ImageView) this.findViewById(R.id.smart_icon);
			smartTips.setScaleX(scaleValue);
			smartTips.setScaleY(scaleValue);

			Display display = ((WindowManager) mContext
					.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();

			Point size = new Point();
			display.getSize(size);
			int width = size.x;
			int height = size.y;

			Bitmap bitmap = BitmapFactory.decodeResource(
					mContext.getResources(), smartIconResId);

			if (!isCenter) {
				// On a 720x1280 display with a 100x100 bitmap, a target centred at 540,960 scales
				// to 360,640; neither value is below half the screen, so x becomes 360-125=235 and
				// y becomes 640-150=490.
				int x = (location.left + location.right) / 2;
				int y = (location.top + location.bottom) / 2;

				// scale from a 1080x1920 reference screen
				x = x * width / 1080;
				y = y * height / 1920;

				// A zero coordinate centres the image on that axis, a point in the left or top
				// half is used unchanged, and a point past the edge is placed from the screen
				// edge.
				if (x == 0) {
					x = (width - bitmap.getWidth()) / 2;
				} else if (x < width / 2) {

				} else if (x < width) {
					x = (int) (x - bitmap.getWidth() * scaleValue / 1.2);
				} else {
					x = (int) (width - bitmap.getWidth() * scaleValue / 1.2);
				}

				if (y == 0) {
					y = (height - bitmap.getHeight()) / 2;
				} else if (y < height / 2) {

				} else if (y < height) {
					y = (int) (y - bitmap.getHeight() * scaleValue);
				} else {
					y = (int) (height - bitmap.getHeight() * scaleValue);
				}
				smartTips.setImageBitmap(bitmap);
				// Without animation, the same animator still moves the image, taking 10 ms instead
				// of 500.
				smartTips
						.animate()
						.translationX(x)
						.translationY(y)
						.setDuration(
								isAnimate ? (long) animationTime
										: (long) noAnimationTime).start();

				Log.d(TAG,
						"Absolute location (int left, int top, int right, int bottom): "
								+ location + " Size: " + size + " X: " + x
								+ " Y: " + y + " width: " + width);

			} else {
				smartTips.setImageBitmap(bitmap);
				smartTips
						.animate()
						.translationX((width - bitmap.getWidth()) / 2)
						.translationY((height - bitmap.getHeight()) / 2)
						.setDuration(
								isAnimate ? (long) animationTime
										: (long) noAnimationTime).start();

			}
		}
	}

	@Override
	public void show() {
		super.show();
		// Pairs with the flag set in initSmartTips: the dialog is shown and then dismissed, and
		// clearing the flag lets a later show stay open.
		if (isDismiss) {
			this.dismiss();
			isDismiss = false;
		}
	}

	public Boolean getIsDismissing() {
		return isDismiss;
	}
	
	/**
	 * <p> 
	 * 	Reads the stored tutorial setting for the image; a LATER value
	 *  is changed to TutorialSettings.OFF.
	 * </p>
	 * @param  imageName the tutorial image resource.
	 * @return true if the smart tips should not be shown.
	 */
	private boolean isNotShowSmartTips(int imageName) {

		SharedPreferences preference = DCSharedPreferences
				.getSharedPreferences();
		SharedPreferences.Editor editor = DCSharedPreferences
				.getSharedPreferences().edit();

		tutorialSetting = AppSetting.getInstance().getTutorialSettings();
		String checkSettingKey = tutorialSetting.getKeyFormImageName(imageName);
		Log.d("isNotShowSmartTips", String.valueOf(checkSettingKey));
		// A null key means the image has no tutorial setting, and the tip is shown. A key for
		// which isResetFormKey is true is stored as OFF at every check, so the first check shows
		// the tip and later checks return true.
		if (checkSettingKey != null) {
			if (preference.getInt(checkSettingKey, DEFAULT) == OFF
					|| preference.getInt("" + imageName, DEFAULT) == OFF) {

				if (tutorialSetting.isResetFormKey(checkSettingKey)) {
					editor.putInt(checkSettingKey, OFF);
					editor.commit();
				}
				return true;
			} else if (preference.getInt("" + imageName, DEFAULT) == LATER) {
				editor.putInt("" + imageName, OFF);
				editor.commit();
			}

			if (tutorialSetting.isResetFormKey(checkSettingKey)) {
				editor.putInt(checkSettingKey, OFF);
				editor.commit();
			}
		}

		return false;
	}

}
