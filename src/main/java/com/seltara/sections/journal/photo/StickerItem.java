/*
 * Keeps one sticker bitmap with a center (x, y), a scale and a rotation in degrees, and derives
 * from them an unrotated hit rectangle and four rotated corner points. A touch sequence runs
 * isHitTest (which sets isTouching), then onTouchDown, onTouchMove and onTouchUp. Down restores
 * the committed lastScale and lastDegree, moves translate the center, and up commits the current
 * scale and degree. drawCanvas keeps the bitmap at its stored size and lets the canvas rotate and
 * scale around the center, so geometry and drawing must use the same x, y, scale and degree.
 */
package com.seltara.sections.journal.photo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;

import com.seltara.sections.journal.photo.util.DeviceUtil;
import com.seltara.sections.journal.photo.util.Log;
import com.seltara.sections.journal.photo.util.MathUtil;

public class StickerItem implements Runnable {
	private static final String TAG = StickerItem.class.getName();

	public int id;
	/**
	 * Center of the sticker in view coordinates, not its top-left corner.
	 */
	public float x, y;

	private boolean isSelected = false;
	private float width, height;
	private float halfWidth, halfHeight;
	private float offsetDegree;

	/**
	 * Committed scale and degree; onTouchDown resets scale and degree to these, so any change not
	 * copied here is lost on the next touch.
	 */
	private float lastX, lastY, lastDegree = 0, lastScale = 1;
	/**
	 * Corners of the axis-aligned, scaled rectangle around (cx, cy), ordered top-left, top-right,
	 * bottom-right, bottom-left.
	 */
	private float rectX1, rectY1, rectX2, rectY2;
	private float rectX3, rectY3, rectX4, rectY4;
	private float cx, cy;

	/**
	 * Same corner order as rectX1..rectY4, but rotated by degreeInRadian around the center.
	 */
	private float cornerX1, cornerY1;
	private float cornerX2, cornerY2;
	private float cornerX3, cornerY3;
	private float cornerX4, cornerY4;
	private float cornerAngle1, cornerAngle2, cornerAngle3, cornerAngle4;
	private float identityDistance;
	private float degreeInRadian = 0;
	private float radius;
	private Paint mOutlinePaint, bmpPaint;

	private Rect rect = new Rect();

	private Bitmap bmp = null;

	public boolean isTouching = false;

	public float degree = 0.0f;
	public float scale = 1.0f;

	public StickerItem(int id, Bitmap bmp, float x, float y, int bmpWidth, int bmpHeight) {
		this.id = id;
		if (bmpWidth == 0 && bmpHeight == 0) {
			// Both sizes zero selects fit-within-half-screen with aspect kept: on a 1080x1920
			// screen a 540x540 bitmap gives tsx 1.0 and tsy about 1.78, so min keeps it at
			// 540x540.
			float tsx = (float) (DeviceUtil.getScreenWidth() * 0.5 / bmp.getWidth());
			float tsy = (float) (DeviceUtil.getScreenHeight() * 0.5 / bmp.getHeight());

			float targetScale = Math.min(tsx, tsy);
			Log.d(TAG, "targetScale:" + targetScale);
			Matrix matrix = new Matrix();
			matrix.setScale(targetScale, targetScale);

			this.bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		} else {
			this.bmp = Bitmap.createScaledBitmap(bmp, bmpWidth, bmpHeight, true);
		}
		this.width = this.bmp.getWidth();
		this.height = this.bmp.getHeight();

		this.halfWidth = width / 2;
		this.halfHeight = height / 2;

		// Nonzero x and y are taken as the top-left corner and shifted to the center: a 300x200
		// bitmap at (100, 50) gets center (250, 150); if either is zero the center stays at (0,
		// 0).
		if (x != 0 && y != 0) {
			this.x = this.halfWidth + x;
			this.y = this.halfHeight + y;
		}

		initial();

		new Thread(this).start();
	}

	private void initial() {
		lastX = x;
		lastY = y;
		cx = x;
		cy = y;
		lastScale = scale;
		lastDegree = degree;

		updateHitTestRect();
		// Corners start equal to the unrotated rect because degree is 0 here; they must be copied
		// before offsetDegree is computed, since getRightValue and getTopValue read cornerX2 and
		// cornerY2.
		cornerX1 = rectX1;
		cornerY1 = rectY1;
		cornerX2 = rectX2;
		cornerY2 = rectY2;
		cornerX3 = rectX3;
		cornerY3 = rectY3;
		cornerX4 = rectX4;
		cornerY4 = rectY4;

		// Distance from center to the top-right corner at scale 1, the reference length that
		// updateByControlPoint compares a drag distance against.
		identityDistance = MathUtil.getTwoPointsDistance(cx, cy, rectX2, rectY2);
		offsetDegree = MathUtil.getOffsetDegree(x, y, getRightValue(), getTopValue());

		// radius is half the diagonal, and each corner sits at radius along a fixed angle from the
		// center, with y growing downward. For 300x200, radius is about 180.3 and asin(100/180.3)
		// about 0.588 rad, so corner 2 (top-right) is at -0.588 and corner 4 (bottom-left) at pi -
		// 0.588.
		radius = (float) Math.sqrt(Math.pow(halfWidth, 2) + Math.pow(halfHeight, 2));
		cornerAngle1 = (float) (Math.PI + Math.asin(halfHeight / radius));
		cornerAngle2 = (float) (-1 * Math.asin(halfHeight / radius));
		cornerAngle3 = (float) (Math.asin(halfHeight / radius));
		cornerAngle4 = (float) (Math.PI - Math.asin(halfHeight / radius));

		mOutlinePaint = new Paint();
		mOutlinePaint.setColor(Color.WHITE);
		mOutlinePaint.setStrokeWidth(3f);
		mOutlinePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		bmpPaint = new Paint();
		bmpPaint.setAntiAlias(true);
		bmpPaint.setFilterBitmap(true);
		bmpPaint.setDither(true);

		Log.d(TAG, "rect:" + rect.flattenToString());
		Log.d(TAG, "identityDistance:" + identityDistance);
		Log.d(TAG, "offsetDegree:" + offsetDegree);
		System.gc();
	}

	protected void setValue(float x, float y, float scale, float degree) {
		this.x = x;
		this.y = y;
		this.cx = x;
		this.cy = y;
		this.scale = scale;
		this.degree = degree;
		this.lastScale = scale;
		this.lastDegree = degree;
		degreeInRadian = (float) Math.toRadians(this.degree);

		updateHitTestRect();
		updateCornerPosition();
	}

	private void updateHitTestRect() {
		rectX1 = cx - halfWidth * scale;
		rectY1 = cy - halfHeight * scale;
		rectX2 = cx + halfWidth * scale;
		rectY2 = cy - halfHeight * scale;
		rectX3 = cx + halfWidth * scale;
		rectY3 = cy + halfHeight * scale;
		rectX4 = cx - halfWidth * scale;
		rectY4 = cy + halfHeight * scale;

		// Truncated to ints; isHitTest tests against this rect, so it must be refreshed whenever
		// cx, cy or scale change.
		rect.set((int) rectX1, (int) rectY1, (int) rectX3, (int) rectY3);
	}

	protected void updateCornerPosition() {
		cornerX1 = (float) (cx + radius * scale * Math.cos(degreeInRadian + cornerAngle1));
		cornerY1 = (float) (cy + radius * scale * Math.sin(degreeInRadian + cornerAngle1));
		cornerX2 = (float) (cx + radius * scale * Math.cos(degreeInRadian + cornerAngle2));
		cornerY2 = (float) (cy + radius * scale * Math.sin(degreeInRadian + cornerAngle2));
		cornerX3 = (float) (cx + radius * scale * Math.cos(degreeInRadian + cornerAngle3));
		cornerY3 = (float) (cy + radius * scale * Math.sin(degreeInRadian + cornerAngle3));
		cornerX4 = (float) (cx + radius * scale * Math.cos(degreeInRadian + cornerAngle4));
		cornerY4 = (float) (cy + radius * scale * Math.sin(degreeInRadian + cornerAngle4));
	}

	protected void onTouchDown(int touchX, int touchY) {
		lastX = touchX;
		lastY = touchY;
		cx = x;
		cy = y;
		// Drops any scale or degree set since the last commit and makes the touch point the
		// reference for move deltas.
		scale = lastScale;
		degree = lastDegree;
		degreeInRadian = (float) Math.toRadians(degree);

		updateHitTestRect();
		updateCornerPosition();
	}

	protected void onTouchMove(int touchX, int touchY) {
		float offsetX, offsetY;
		if (isTouching) {
			// Moves by the delta since the previous event: last (100, 100) and touch (110, 95)
			// shift the center by (10, -5).
			offsetX = touchX - lastX;
			offsetY = touchY - lastY;

			x += offsetX;
			y += offsetY;
			cx = x;
			cy = y;

			lastX = touchX;
			lastY = touchY;

			updateHitTestRect();
			updateCornerPosition();
		}
	}

	protected void onTouchUp(int touchX, int touchY) {
		isTouching = false;
		lastScale = scale;
		lastDegree = degree;

		updateHitTestRect();
		updateCornerPosition();
	}

	protected void updateByControlPoint(float touchX, float touchY) {
		float dist = MathUtil.getTwoPointsDistance(cx, cy, touchX, touchY);
		// Scale follows the ratio of the drag distance to identityDistance, and the angle is taken
		// relative to offsetDegree, so a touch on the unrotated top-right corner yields degree 0.
		scale = MathUtil.getScaleByDistance(identityDistance, dist);
		degree = MathUtil.getOffsetDegree(cx, cy, touchX, touchY) - offsetDegree;
		degreeInRadian = (float) Math.toRadians(degree);

		updateHitTestRect();
		updateCornerPosition();

		lastScale = scale;
		lastDegree = degree;
	}

	/**
	 * Neither setter refreshes rect or corners; the hit rectangle keeps its old size until
	 * onTouchDown, onTouchMove, onTouchUp or setValue recomputes it.
	 */
	protected void updateScale(float newScale) {
		this.scale = newScale;
		this.lastScale = scale;
	}

	protected void updateDegree(float newDegree) {
		degree = newDegree;
		degreeInRadian = (float) Math.toRadians(degree);

		lastDegree = degree;
	}

	protected boolean isHitTest(int tx, int ty) {
		int hitX, hitY;
		float touchDegree, d;

		// Rotate the touch point back into the sticker's unrotated frame before testing the rect.
		touchDegree = (float) (Math.atan2(ty - cy, tx - cx));
		d = (float) Math.sqrt((Math.pow(tx - cx, 2) + Math.pow(ty - cy, 2)));
		// For a sticker rotated 90 degrees, a touch d pixels below the center has touchDegree pi/2
		// and maps to (cx + d, cy), which is then tested against the unrotated rect.
		hitX = (int) (cx + d * Math.cos(touchDegree - degreeInRadian));
		hitY = (int) (cy + d * Math.sin(touchDegree - degreeInRadian));

		// The result is also stored in isTouching, which onTouchMove and the view's ACTION_UP
		// handling check.
		if (rect.contains(hitX, hitY)) {
			isTouching = true;
		} else {
			isTouching = false;
		}
		return isTouching;
	}

	protected void drawCanvas(Canvas canvas, int currentAlpha) {
		canvas.save();
		canvas.rotate(degree, x, y);
		canvas.scale(scale, scale, x, y);
		
		// A negative alpha means fully opaque.
		int alpha = (currentAlpha < 0 ? 255 : currentAlpha);
		bmpPaint.setAlpha(alpha);
		// Drawn at base size centered on (x, y); the scale comes only from the canvas transform
		// above.
		canvas.drawBitmap(bmp, x - bmp.getWidth() / 2, y - bmp.getHeight() / 2, bmpPaint);

		canvas.restore();
	}

	protected void flip() {
		Matrix matrix = new Matrix();
		// Mirrors horizontally; width and height stay the same, so the hit rect and corners remain
		// valid.
		matrix.setScale(-1.0f, 1.0f);
		bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	/**
	 * Returns the x of the rotated bottom-left corner (corner 4), and getBottom returns its y.
	 */
	protected float getLeft() {
		return cornerX4;
	}

	protected float getBottom() {
		return cornerY4;
	}

	protected float getRightValue() {
		return cornerX2;
	}

	protected float getTopValue() {
		return cornerY2;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	@Override
	public void run() {
		// Polls every 150 ms while isTouching is true and ends as soon as it is false.
		while (isTouching) {
			try {
				Thread.sleep(150);
			} catch (InterruptedException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public void dispose() {
		// The isRecycled check lets a repeated call pass without recycling again.
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
		}
		bmp = null;
	}

}
