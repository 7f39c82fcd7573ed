/*
 * Shows a background photo, either decoded from the hosting Activity's "ImagePath" intent extra or
 * a cropped copy, and draws a stack of StickerItem objects over it. Touch input drives selection,
 * drag, pinch scaling, two-finger rotation and double-tap deletion. Index 0 of the sticker list is
 * the top of the stack: new stickers are inserted there, onDraw paints from the end down to index
 * 0, and ACTION_DOWN hit-tests from index 0 and swaps the hit sticker to the front. Drawing is
 * gated by isReady, which the surface callbacks and pause/resume keep in step with the
 * StickerThread they start and stop. The per-action handling in onTouchEvent runs inside a lock on
 * the SurfaceHolder, after the scale and gesture detectors have seen the event.
 */
package com.seltara.sections.journal.photo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.seltara.sections.journal.photo.util.DeviceUtil;
import com.seltara.sections.journal.photo.util.Log;

import java.util.ArrayList;
import java.util.Collections;

public class StickerSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	private static final String TAG = StickerSurfaceView.class.getName();
	/**
	 * Delay in milliseconds between fade-out frames, and the alpha removed per frame.
	 */
	private static final int FADE_STEP = 100;
	private static final int ALPHA_STEP = 25;
	private static final int FADE_MILLISECONDS = 1000;
	private static final int INVALID_POINTER_ID = -1;

	private StickerThread mStickerThread;
	private SurfaceHolder mSurfaceHolder;
	private ArrayList<StickerItem> mStickerItemArrayList;

	private StickerItem selectedStickerItem;
	/**
	 * Next sticker id; it is only incremented, so ids given out by addStickerItem are never
	 * reused.
	 */
	private int stickerIndex = 0;

	private Bitmap image;

	private boolean isReady = false;
	private boolean onScaleLock = false;
	private boolean deleteFlag = false;
	/**
	 * Set after the first resize in onDraw so the photo is scaled only once.
	 */
	private boolean isImageResized = false;
	private final boolean doubleTapToDelete = true;
	private final boolean deleteByFadeout = false;

	private GestureDetector gestureDetector;
	private ScaleGestureDetector mScaleDetector;

	/**
	 * Pointer ids of the first and second finger, or INVALID_POINTER_ID when not tracked; the
	 * first/second X and Y fields hold their positions from when the second finger went down.
	 */
	private int ptrID1, ptrID2;
	private float firstX;
	private float firstY;
	private float secondX;
	private float secondY;
	private int currentAlpha = 255;
	/**
	 * Sticker degree captured when the second finger goes down; rotation during ACTION_MOVE is
	 * added to it.
	 */
	private float mAngle, lastDegree = 0;

	private Bitmap croppedImage;

	public StickerSurfaceView(Context context) {
		super(context);
		init();
	}

	public StickerSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StickerSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mSurfaceHolder = getHolder();
		// Transparent pixel format, so the CLEAR fills in onDraw produce transparent pixels rather
		// than black.
		mSurfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		mSurfaceHolder.addCallback(this);
		mStickerThread = new StickerThread(this);

		mStickerItemArrayList = new ArrayList<StickerItem>();

		setFocusable(true);

		setDrawingCacheEnabled(true);

		gestureDetector = new GestureDetector(getContext(), new GestureListener());
		mScaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.OnScaleGestureListener() {

			private float lastScale;

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				Log.d(TAG, "zoom ongoing, scale: " + detector.getScaleFactor());

				if (selectedStickerItem != null) {
					// Returning false keeps the detector from resetting its reference, so
					// getScaleFactor grows from the span at onScaleBegin and multiplying the start
					// scale gives the total: start 1.2 with the fingers twice as far apart gives
					// 2.4.
					selectedStickerItem.updateScale(lastScale * detector.getScaleFactor());
				}

				return false;
			}

			@Override
			public boolean onScaleBegin(ScaleGestureDetector detector) {
				if (selectedStickerItem != null) {
					lastScale = selectedStickerItem.scale;
				}
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
			}

		});

		ptrID1 = INVALID_POINTER_ID;
		ptrID2 = INVALID_POINTER_ID;

		// Outside the layout editor the context must be an Activity whose intent carries the image
		// path; an unreadable path leaves image null, and onDraw then falls back to croppedImage
		// or a clear surface.
		if (!isInEditMode()) {
			Context context = this.getContext();
			String imagePath = ((Activity) context).getIntent().getStringExtra("ImagePath");
			image = BitmapFactory.decodeFile(imagePath);
		}

	}

	@Override
	public void onDraw(Canvas canvas) {
		if (canvas == null || !isReady) {
			return;
		}

		if (isInEditMode()) {

		} else {
			if (image != null) {
				if (isImageResized == false) {
					// Scales the longer side to the screen width and keeps the aspect: a 4000x3000
					// photo on a 1080-wide screen becomes 1080x810, and a 3000x4000 one becomes
					// 810x1080.
					int length = DeviceUtil.getScreenWidth();
					float W, H;
					if (image.getWidth() > image.getHeight()) {
						W = length * 1f;
						H = (float) length / image.getWidth() * image.getHeight();
					} else {
						H = length;
						W = (float) length / image.getHeight() * image.getWidth();
					}
					Log.d("TakePhotoRevision", String.format("L:%d W:%f H:%f", length, W, H));
					image = Bitmap.createScaledBitmap(image, (int) W, (int) H, true);
					isImageResized = true;
				}

				canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
				
				// Centered horizontally and anchored to the top edge.
				canvas.drawBitmap(image, (DeviceUtil.getScreenWidth() - image.getWidth()) / 2, 0, null);
			} else if (croppedImage != null) {
				canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
				canvas.drawBitmap(croppedImage, (DeviceUtil.getScreenWidth() - croppedImage.getWidth())/2, 0, null);
			} else {
				canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			}

			for (int i = mStickerItemArrayList.size() - 1; i >= 0; i--) {
				// Skips indices past the end if the list shrank while this loop runs.
				if (!(i < mStickerItemArrayList.size())) {
					continue;
				}

				if (deleteFlag && mStickerItemArrayList.get(i) == selectedStickerItem) {
					int x = (int) mStickerItemArrayList.get(i).getLeft();
					int y = (int) mStickerItemArrayList.get(i).getTopValue();
					int size = (int) mStickerItemArrayList.get(i).getWidth();
					
					// Each frame draws at currentAlpha and lowers it by 25, so from 255 there are
					// 11 faded frames down to 5; the next pass finds it below zero, removes the
					// sticker and resets alpha.
					if (currentAlpha > 0) {
						mStickerItemArrayList.get(i).drawCanvas(canvas, currentAlpha);
						currentAlpha -= ALPHA_STEP;
						// Redraws only the area from the left and top corner values out to one
						// sticker width in each direction, FADE_STEP ms later.
						postInvalidateDelayed(FADE_STEP, x, y, x + size, y + size);
					} else {
						deleteFlag = false;
						currentAlpha = 255;
						mStickerItemArrayList.remove(selectedStickerItem);
					}
				} else {
					mStickerItemArrayList.get(i).drawCanvas(canvas, -1);
				}

			}
		}
	}

	public void addStickerItem(Bitmap bitmap, float x, float y, int w, int h) {
		StickerItem si = new StickerItem(stickerIndex, bitmap, x, y, w, h);
		stickerIndex++;
		// Inserted at index 0 so the new sticker is drawn on top and hit first.
		mStickerItemArrayList.add(0, si);
	}

	public void addStickerItem(Bitmap bitmap) {
		// Default is a square two thirds of the view width, centered: in a 1080x1920 view it is
		// 720x720 with top-left (180, 600), which StickerItem turns into center (540, 960).
		float defaultSize = getWidth() * 2.0f / 3.0f;
		addStickerItem(bitmap, (getWidth() - defaultSize) / 2, (getHeight() - defaultSize) / 2, (int) defaultSize, (int) defaultSize);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are ignored while a fade-out deletion runs.
		if (deleteFlag) {
			return isReady;
		}

		mScaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);

		synchronized (mSurfaceHolder) {
			int touchX = (int) event.getX();
			int touchY = (int) event.getY();
			boolean isFoundItem = false;

			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				Log.d(TAG, "Action_Down");
				int foundIndex = -1;
				int index = 0;
				// Every sticker is deselected; only the first hit, the topmost, is selected, and
				// stickers after it are not hit-tested.
				for (StickerItem si : mStickerItemArrayList) {
					si.setSelected(false);
					if (!isFoundItem && si.isHitTest(touchX, touchY)) {
						selectedStickerItem = si;
						selectedStickerItem.setSelected(true);
						selectedStickerItem.onTouchDown(touchX, touchY);
						isFoundItem = true;
						foundIndex = index;
					}
					index++;
				}

				if (isFoundItem) {
					Log.d(TAG, "isFoundItem");
					// A swap, not a move: hitting C in [A, B, C] gives [C, B, A].
					Collections.swap(mStickerItemArrayList, foundIndex, 0);
					ptrID1 = event.getPointerId(event.getActionIndex());
				} else if (selectedStickerItem != null) {
					selectedStickerItem.setSelected(false);
					selectedStickerItem = null;
				}

			} else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
				if (selectedStickerItem != null) {
					// Snapshot of the start positions and degree for the rotation computed during
					// ACTION_MOVE.
					lastDegree = selectedStickerItem.degree;

					ptrID2 = event.getPointerId(event.getActionIndex());
					firstX = event.getX(event.findPointerIndex(ptrID1));
					firstY = event.getY(event.findPointerIndex(ptrID1));
					secondX = event.getX(event.findPointerIndex(ptrID2));
					secondY = event.getY(event.findPointerIndex(ptrID2));
				}
			} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
				if (selectedStickerItem != null) {
					if (event.getPointerCount() > 1) {
						// Once two fingers have moved, single-finger drag stays off until
						// ACTION_UP clears the lock.
						onScaleLock = true;
						Log.d(TAG, "rotate");
						if (ptrID1 != INVALID_POINTER_ID && ptrID2 != INVALID_POINTER_ID) {
							float nfX, nfY, nsX, nsY;
							nfX = event.getX(event.findPointerIndex(ptrID1));
							nfY = event.getY(event.findPointerIndex(ptrID1));
							nsX = event.getX(event.findPointerIndex(ptrID2));
							nsY = event.getY(event.findPointerIndex(ptrID2));
							// Rotation is the change in direction of the line from the first
							// finger to the second: a line that turns from pointing right to
							// pointing down adds 90 degrees, which canvas.rotate shows clockwise.
							mAngle = angleBetweenLines(secondX, secondY, firstX, firstY, nsX, nsY, nfX, nfY);
							selectedStickerItem.updateDegree(lastDegree + mAngle);
						}
					} else {
						if (selectedStickerItem.isTouching && !onScaleLock) {
							try {
								selectedStickerItem.onTouchMove(touchX, touchY);
							} catch (Exception e) {

							}
						}
					}
				}
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				// onTouchUp commits the current scale and degree as the sticker's baseline and
				// clears isTouching; because doubleTapToDelete is true, the else path is the one
				// taken.
				if (selectedStickerItem != null && selectedStickerItem.isTouching) {
					if (selectedStickerItem.isTouching && doubleTapToDelete == false) {
						selectedStickerItem.setSelected(true);
						selectedStickerItem.onTouchUp(touchX, touchY);
					} else {
						if (selectedStickerItem.isTouching && doubleTapToDelete == true) {
							selectedStickerItem.onTouchUp(touchX, touchY);
						}
					}
				}
				// Ends the gesture: both pointer ids are cleared and the scale lock is released.
				removePointer(event);
				onScaleLock = false;
			} else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
				removePointer(event);
			}
		}
		// Returning isReady means events are not consumed while the surface is not ready.
		return isReady;
	}

	private void removePointer(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_UP) {
			ptrID1 = INVALID_POINTER_ID;
			ptrID2 = INVALID_POINTER_ID;
			return;
		}
		int liftedId = event.getPointerId(event.getActionIndex());
		// If the first finger lifts, the second takes its slot so a remaining finger stays
		// tracked, and the second slot becomes empty.
		if (liftedId == ptrID1) {
			ptrID1 = ptrID2;
			ptrID2 = INVALID_POINTER_ID;
		} else if (liftedId == ptrID2) {
			ptrID2 = INVALID_POINTER_ID;
		}
	}

	private float angleBetweenLines(float fX, float fY, float sX, float sY, float nfX, float nfY, float nsX, float nsY) {
		// Angles are measured in screen coordinates where y grows downward; the difference is not
		// normalized, so it may lie outside -180..180.
		float angle1 = (float) Math.atan2((fY - sY), (fX - sX));
		float angle2 = (float) Math.atan2((nfY - nsY), (nfX - nsX));

		float angle = ((float) Math.toDegrees(angle2 - angle1));
		return angle;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "surfaceChanged");
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "surfaceCreated");

		// A new thread is made only when the current one is unstarted or finished; isReady is set
		// before start so that drawing is allowed once it runs.
		if (mStickerThread.getState() == Thread.State.TERMINATED || mStickerThread.getState() == Thread.State.NEW) {

			Log.d("PerformanceTesting", "Create New thread");
			mStickerThread = new StickerThread(this);
			isReady = true;
			mStickerThread.start();
			Log.d("PerformanceTesting", "Create New thread success");

		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "surfaceDestroyed");

		if (mStickerThread == null) {
			Log.d("PerformanceTesting", "[surfaceDestroyed]No thread destroyed");
		} else {
			Log.d("PerformanceTesting", "Destroy a thread");
			mStickerThread.onPause();
			mStickerThread.onStop();
			// Retries join until it returns normally; isReady is cleared only after the thread has
			// ended, so an interrupt just loops again.
			while (isReady) {
				try {
					mStickerThread.join();
					isReady = false;
				} catch (InterruptedException e) {
					Log.d(TAG, "surfaceDestroyed error");
				}
				Log.d("PerformanceTesting", "[surfaceDestroyed]IsReady:" + isReady);
			}
			Log.d("PerformanceTesting", "Destroy a thread success");
			Log.d(TAG, "Thread terminated...");
		}
	}

	public void pause() {
		Log.d(TAG, "pause");
		isReady = false;
		// Only a live thread is told to pause; isReady is cleared either way, which stops onDraw.
		if (mStickerThread.isAlive()) {
			mStickerThread.onPause();
		}
	}

	public void resume() {
		Log.d(TAG, "resume:" + mStickerThread.getState());
		isReady = true;
		if (mStickerThread.isAlive()) {
			Log.d(TAG, "isAlive");
			mStickerThread.onResume();
		} else if (mStickerThread.getState() == Thread.State.TERMINATED) {
			mStickerThread = new StickerThread(this);
			isReady = true;
			mStickerThread.start();
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDoubleTap(MotionEvent motionEvent) {
			float x = motionEvent.getX();
			float y = motionEvent.getY();

			// Deletes only when the double tap lands on the selected sticker; with deleteByFadeout
			// false it is removed at once.
			if (selectedStickerItem != null && selectedStickerItem.isHitTest((int) x, (int) y)) {
				if (deleteByFadeout) {
					deleteFlag = true;
				} else {
					mStickerItemArrayList.remove(selectedStickerItem);
				}
			}
			Log.d("Double Tap", "Tapped at: (" + x + "," + y + ")");

			return true;
		}
	}

	private void deleteStickerById(int id) {
		for (int i = 0; i < mStickerItemArrayList.size(); i++) {
			if (id == mStickerItemArrayList.get(i).id) {
				// Removes the first sticker with that id and recycles its bitmap, clearing the
				// selection if it was that sticker.
				StickerItem si = mStickerItemArrayList.remove(i);
				si.dispose();

				if (selectedStickerItem != null && selectedStickerItem.id == id) {
					selectedStickerItem = null;
				}
				break;
			}
		}
	}

	public void lostFocus() {
		if (selectedStickerItem != null) {
			selectedStickerItem.setSelected(false);
			selectedStickerItem = null;
		}
	}

	public void dispose() {
		Log.d(TAG, "dispose");
		Log.d("PerformanceTesting", "Dispose start");
		// Recycles each sticker's bitmap before removing it from the front of the list.
		while (mStickerItemArrayList.size() > 0) {
			mStickerItemArrayList.get(0).dispose();
			mStickerItemArrayList.remove(0);
		}
		mStickerItemArrayList.clear();
		Log.d("PerformanceTesting", "[Dispose]Clear Array");

	}

	public void removeStickers() {
		// Removes every sticker without recycling their bitmaps and clears the selection.
		mStickerItemArrayList.removeAll(mStickerItemArrayList);
		selectedStickerItem = null;
	}

	/**
	 * After the first draw this is the resized photo; after setBackgroundImageRect it is null.
	 */
	public Bitmap getImage() {
		return image;
	}
	
	public void setBackgroundImageRect(Rect centerRect, Bitmap bitmap) {
		// Works on a mutable copy of the source, cleared first, then draws the centerRect region
		// of the original into a destination shifted by -left and -top.
		croppedImage = bitmap.copy(bitmap.getConfig(), true);
		Canvas canvas = new Canvas(croppedImage);
		
		canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
		canvas.drawBitmap(bitmap, centerRect , new Rect(centerRect.left * -1, centerRect.top * -1, croppedImage.getWidth() + centerRect.left, croppedImage.getHeight()), null);
		// Clearing image makes onDraw use croppedImage; the result is scaled to a square one
		// screen width on each side.
		image = null;
		croppedImage = Bitmap.createScaledBitmap(croppedImage, DeviceUtil.getScreenWidth(), DeviceUtil.getScreenWidth(), true);
		
		invalidate();
	}

}
