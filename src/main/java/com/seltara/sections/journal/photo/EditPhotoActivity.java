/*
 * Lets the user frame a photo loaded from the path in the launching intent, then decorate it with
 * stickers and save it as a new JPEG. In crop mode the photo sits in an ImageView that the user
 * drags and pinch-zooms, and isViewInBounce limits each move against the crop frame. Pressing save
 * snapshots the framed layout into the sticker surface and switches to edit mode, which can also
 * be chosen directly through the initWithAction extra. In edit mode a thumbnail strip is filled
 * from bundled drawables and from sticker URLs in the intent, and each tap adds a sticker to the
 * surface. Saving writes the surface's drawing cache to the gallery and returns its path to the
 * caller.
 */
package com.seltara.sections.journal.photo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.DiscoverHongKong.MyHKGuide.R;
import com.android.volley.Response;
import com.elrevik.core.DCGlobal;
import com.elrevik.core.data.APIExecutor;
import com.seltara.sections.journal.photo.util.DeviceUtil;
import com.seltara.sections.journal.photo.util.ImageCacheManager;
import com.seltara.sections.journal.photo.util.Log;
import com.seltara.sections.journal.photo.util.MediaUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class EditPhotoActivity extends Activity {

    private static final String TAG = EditPhotoActivity.class.getName();
    private static final String CAMERA_FLOW = "CameraFlow";
    /**
     * Thumbnail edge in pixels for every entry in the sticker strip: 80 scaled by the device
     * factor, so a factor of 2 gives 160 by 160 thumbnails.
     */
    private static final int STICKER_THUMB_SIZE = (int) (80 * DeviceUtil.scaleFactor);
    protected int rLayout = R.layout.activity_edit_photo;
    private static final int rStickerSurfaceview = R.id.sticker_surfaceview;
    private static final int rStencilList = R.id.stencil_list;
    private static final int rStencilScrollView = R.id.stencil_scrollview;
    private static final int rBtnSave = R.id.editPhoto_btn_save;
    private static final int rBtnCancel = R.id.editPhoto_btn_cancel;
    private static final int rCropLayout = R.id.editPhoto_9clicpLayout;
    private static final int rEditingPhotoImageView = R.id.editPhoto_editingPhoto;
    private static final int rEditPhotoLayout = R.id.edit_photo_content;
    private static final int rGreyLayer = R.id.grey_layer;

    private StickerSurfaceView stickerSurfaceView;
    private HorizontalScrollView mStickerScrollView;
    private LinearLayout stencilContainerLinearLayout;
    private ImageView editingPhotoImageView;
    private LinearLayout cropLayout;
    private FrameLayout editPhotoLayout;
    private FrameLayout greyLayer;
    private ImageView btnSave;
    private ImageView btnCancel;
    private Bitmap bgBitmap;

    private ArrayList<String> specialStickerPaths;
    private ArrayList<String> specialStickerIsNew;
    ProgressDialog loadingDialog;
    private ArrayList<String> photoTakenPaths;
    /**
     * Passed through unchanged: read from SELECTED_COUNTER, defaulting to -1 when absent, and put
     * back into the result intent on save.
     */
    private int selectedCounter = 0;
    public String urlString;
    /**
     * Distance from the touch point to the photo view's top-left corner, taken at ACTION_DOWN so
     * that a drag keeps the finger over the same spot of the photo.
     */
    private float bgOffsetX = 0;
    private float bgOffsetY = 0;

    /**
     * Bundled stencils shown after any special stickers; each resource id is also stored as its
     * thumbnail's tag, which the click handler decodes at full size.
     */
    private Integer[] stencilsIntegers = {
            R.drawable.stencil_v1, R.drawable.stencil_v2,
            R.drawable.stencil_v5
    };
    /**
     * Decides what the save button does; it starts as CROP_PHOTO and moves to EDIT_PHOTO once the
     * crop is applied, and nothing moves it back.
     */
    private PHOTO_ACTION action = PHOTO_ACTION.CROP_PHOTO;

    enum PHOTO_ACTION {
        CROP_PHOTO, EDIT_PHOTO
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(rLayout);
        Intent intent = getIntent();
        // The sticker lists are read here and read again from the same intent in
        // getSpecialStickers.
        specialStickerPaths = intent.getStringArrayListExtra("STICKER_PARAM");
        specialStickerIsNew = intent.getStringArrayListExtra("IS_NEW_STICKER");
        selectedCounter = intent.getIntExtra("SELECTED_COUNTER", -1);
        // The caller must supply ImagePath in the extras; the file at that path becomes the
        // background bitmap.
        urlString = intent.getExtras().getString("ImagePath");

        // Only the value 1 opens straight in sticker-editing mode; 0, which is the default when
        // the extra is missing, or any other value starts with cropping.
        int state = intent.getIntExtra("initWithAction", 0);
        Log.d(CAMERA_FLOW, "State:" + state);
        switch (state) {
            case 1:
                action = PHOTO_ACTION.EDIT_PHOTO;
                break;
            default:
                action = PHOTO_ACTION.CROP_PHOTO;
                break;
        }

        File imgFile = new File(urlString);
        // When the file does not exist bgBitmap stays null, and setEditingPhoto then skips sizing
        // and filling the image view.
        if(imgFile.exists()) {
            bgBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
        }
        btnSave = (ImageView) findViewById(rBtnSave);
        btnCancel = (ImageView) findViewById(rBtnCancel);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button first applies the crop and, on a later press, saves the finished
                // image, because setCropedBackground switches action to EDIT_PHOTO.
                if (action == PHOTO_ACTION.CROP_PHOTO) {
                    setCropedBackground();
                } else if (action == PHOTO_ACTION.EDIT_PHOTO) {
                    saveImageAsNewImage();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A square with the screen's width on each side, shared by the sticker surface and the
        // crop frame so the cropped snapshot and the editing surface have the same size.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                DeviceUtil.getScreenWidth(), DeviceUtil.getScreenWidth());
        stickerSurfaceView = (StickerSurfaceView) findViewById(rStickerSurfaceview);
        stickerSurfaceView.setLayoutParams(lp);
        // Places the surface above other regular surface views in the window, though still behind
        // the window itself.
        stickerSurfaceView.setZOrderMediaOverlay(true);
        mStickerScrollView = (HorizontalScrollView) findViewById(rStencilScrollView);
        stencilContainerLinearLayout = (LinearLayout) findViewById(rStencilList);
        editingPhotoImageView = (ImageView) findViewById(rEditingPhotoImageView);
        cropLayout = (LinearLayout) findViewById(rCropLayout);
        editPhotoLayout = (FrameLayout) findViewById(rEditPhotoLayout);

        greyLayer = (FrameLayout) findViewById(rGreyLayer);
        // Moves the grey layer down by one screen width so it starts just below the square crop
        // area.
        greyLayer.setY(DeviceUtil.getScreenWidth());
        switch (action) {
            case CROP_PHOTO:
                cropLayout.setLayoutParams(lp);
                setEditingPhoto(urlString);
                break;

            case EDIT_PHOTO:
                cropLayout.setVisibility(View.GONE);
                setStickerView();
                break;

            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Shows the background photo for cropping at a size fitted to the screen, then wires
     * pinch-zoom and drag gestures onto the image view.
     */
    private void setEditingPhoto(String url) {
        // Picture is portait

        if (bgBitmap != null) {
            Float ratio = 1.0F;

            // Portrait or square photos wider than the screen shrink to screen width: a 2160 by
            // 3840 bitmap on a 1080-wide screen gets ratio 2.0 and a 1080 by 1920 view.
            if (bgBitmap.getWidth() <= bgBitmap.getHeight()) {
                if (bgBitmap.getWidth() > DeviceUtil.getScreenWidth()) {
                    ratio = bgBitmap.getWidth() * 1.0F / DeviceUtil.getScreenWidth() * 1.0F;
                }

            } else {
                // Landscape photos shrink only when taller than the screen minus the action bar,
                // and then to a height equal to the screen width: a 4000 by 3000 bitmap on a
                // 1080-wide screen gets ratio about 2.78 and a view about 1440 by 1080.
                if (bgBitmap.getHeight() > DeviceUtil.getScreenHeight() - getResources().getDimension(R.dimen.actionbar_height)) {
                    ratio = bgBitmap.getHeight() * 1.0F / DeviceUtil.getScreenWidth() * 1.0F;
                }
            }

            Log.d(CAMERA_FLOW, "Ratio:" + ratio + " Width:" + (int) (bgBitmap.getWidth() / ratio) + " Height:" + (int) (bgBitmap.getHeight() / ratio));
            editingPhotoImageView.setLayoutParams(new FrameLayout.LayoutParams((int) (bgBitmap.getWidth() / ratio), (int) (bgBitmap.getHeight() / ratio)));
            editingPhotoImageView.setImageBitmap(bgBitmap);
            editingPhotoImageView.invalidate();
        }
        editingPhotoImageView.setVisibility(View.VISIBLE);
        stickerSurfaceView.setVisibility(View.GONE);

        // Pinch zoom scales the image view about its centre; lastScale holds the view's current
        // scale, and each event multiplies it by the detector's factor.
        mScaleDetector = new ScaleGestureDetector(this, new ScaleGestureDetector.OnScaleGestureListener() {
            private float lastScale;

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                isScale = false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // While isScale is true the touch listener ignores drag moves, so a pinch does not
                // also pan the photo.
                isScale = true;
                lastScale = editingPhotoImageView.getScaleX();
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float startScale = lastScale;
                // A result below 1.0 snaps the scale back to 1, so the photo is never shown
                // smaller than its fitted size.
                if (lastScale * detector.getScaleFactor() >= 1.0f) {
                    float chX = editingPhotoImageView.getScaleX() - (lastScale * detector.getScaleFactor());
                    // The square root of a square is the absolute change; changes of 0.01 or less
                    // are not applied, to skip redraws for tiny movements.
                    float scaleChange = (float) Math.sqrt(chX * chX);
                    if (scaleChange > 0.01) {
                        editingPhotoImageView.setScaleX(lastScale * detector.getScaleFactor());
                        editingPhotoImageView.setScaleY(lastScale * detector.getScaleFactor());
                    }

                } else {
                    editingPhotoImageView.setScaleX(1);
                    editingPhotoImageView.setScaleY(1);
                }
                lastScale = editingPhotoImageView.getScaleX();
                // With forceAlign true this snaps the view back inside the allowed area after the
                // scale changes; the returned flag is not needed here.
                boolean trash = isViewInBounce(editingPhotoImageView.getX(), editingPhotoImageView.getY(), true);

                // Marks the event as handled only when the scale changed; otherwise the detector
                // keeps accumulating movement into the next factor.
                return lastScale != startScale;
            }
        });

        editingPhotoImageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        bgOffsetX = event.getX() - editingPhotoImageView.getX();
                        bgOffsetY = event.getY() - editingPhotoImageView.getY();
                        break;

                    case MotionEvent.ACTION_MOVE:

                        // Moves under 5 pixels from the current position are dropped: a target 3
                        // px right and 4 px down is exactly 5 away and is applied.
                        float dX = editingPhotoImageView.getX() - (event.getX() - bgOffsetX);
                        float dY = editingPhotoImageView.getY() - (event.getY() - bgOffsetY);
                        if ((float) Math.sqrt(dX * dX + dY * dY) < 5.0F) {
                            break;
                        }
                        if (isScale) {
                            break;
                        }

                        // Tries the full move first, then x alone, then y alone, with 0 standing
                        // in for the other coordinate, so the photo can slide along one axis when
                        // the other is blocked.
                        if (isViewInBounce(event.getX() - bgOffsetX, event.getY() - bgOffsetY, false)) {
                            editingPhotoImageView.setX(event.getX() - bgOffsetX);
                            editingPhotoImageView.setY(event.getY() - bgOffsetY);

                        } else if (isViewInBounce(event.getX() - bgOffsetX, 0, false)) {
                            editingPhotoImageView.setX(event.getX() - bgOffsetX);

                        } else if (isViewInBounce(0, event.getY() - bgOffsetY, false)) {
                            editingPhotoImageView.setY(event.getY() - bgOffsetY);
                        } else {
                            // When neither axis may move, the offset is taken again from the
                            // current position so the photo does not jump once the finger heads
                            // back.
                            bgOffsetX = event.getX() - editingPhotoImageView.getX();
                            bgOffsetY = event.getY() - editingPhotoImageView.getY();
                        }
                        break;

                    default:
                        break;
                }
                // Every event, including those that left the switch early, is also fed to the
                // scale detector.
                mScaleDetector.onTouchEvent(event);

                // Consumes all touches so the image view keeps receiving the rest of the gesture.
                return true;
            }
        });
    }

    /**
     * Shared between the gesture callbacks set up in setEditingPhoto.
     */
    private ScaleGestureDetector mScaleDetector;
    private boolean isScale = false;

    /**
     * Switches to sticker mode: hides the grey layer and the photo view, fills the strip with
     * special stickers and then bundled stencils, and shows the sticker surface.
     */
    private void setStickerView() {
        greyLayer.setVisibility(View.GONE);
        getSpecialStickers();
        getInAppSticker();
        editingPhotoImageView.setVisibility(View.GONE);
        stickerSurfaceView.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the crop by snapshotting editPhotoLayout's drawing cache and handing it to the
     * sticker surface as its background, with a rect the size of the crop frame. The rect can be
     * read after setVisibility(GONE) because width and height keep their last layout values until
     * the next layout pass.
     */
    private void setCropedBackground() {
        cropLayout.setVisibility(View.GONE);
        Rect tmpRect = new Rect(0, 0, cropLayout.getWidth(), cropLayout.getHeight());
        editPhotoLayout.buildDrawingCache();
        stickerSurfaceView.setBackgroundImageRect(tmpRect, editPhotoLayout.getDrawingCache());

        setStickerView();
        // From here on the save button saves instead of cropping.
        action = PHOTO_ACTION.EDIT_PHOTO;
    }

    /**
     * Tests whether placing the image view's top-left corner at (x, y) stays within limits derived
     * from the crop frame, allowing for scaling about the view's centre; with forceAlign it also
     * moves the view back on each failing axis. dX and dY are how far the scaled image sticks out
     * on each side: a 1000-wide view at scale 1.5 gives dX = 250.
     */
    private boolean isViewInBounce(float x, float y, boolean forceAlign) {
        float dX = (editingPhotoImageView.getWidth() * editingPhotoImageView.getScaleX() -
                editingPhotoImageView.getWidth()) / 2;
        float dY = (editingPhotoImageView.getHeight() * editingPhotoImageView.getScaleY() -
                editingPhotoImageView.getHeight()) / 2;
        // How much larger the unscaled view is than the crop frame; a 1440-wide view over a 1080
        // frame gives 360, so left allows x down to -(dX + 360).
        float extendWidth = editingPhotoImageView.getWidth() - cropLayout.getWidth();
        float extendHeight = editingPhotoImageView.getHeight() - cropLayout.getHeight();
        Log.d(CAMERA_FLOW, "ExtendW:" + extendWidth + " ExtendH:" + extendHeight);
        boolean left = x + dX + extendWidth >= 0;
        // This reduces to x <= dX, and bottom likewise to y <= dY, so the corner may move right or
        // down at most by the scaled overhang.
        boolean right = x + dX + editingPhotoImageView.getWidth()
                <= editingPhotoImageView.getWidth() + dX + dX;
        boolean top = y + dY + extendHeight >= 0;
        boolean bottom = y + dY + editingPhotoImageView.getHeight()
                <= editingPhotoImageView.getHeight() + dY + dY;

        if (left && right && top && bottom) {
            Log.d(CAMERA_FLOW, "All pass");
            return true;
        } else {
            Log.d(CAMERA_FLOW, "================Checking===============" +
                    "\nLeft:" + left + "\nRight:" + right + "\nTop:" + top
                    + "\nBottom:" + bottom);
        }
        if (forceAlign) {
            if (!left) {
                // Places the view one pixel to the right of the left limit.
                editingPhotoImageView.setX(1 - dX - extendWidth);
            }
            if (!right) {
                // The expression reduces to dX, the right-hand limit.
                editingPhotoImageView.setX(editingPhotoImageView.getWidth() + dX + dX - dX - editingPhotoImageView.getWidth());
            }

            if (!top) {
                editingPhotoImageView.setY(0 - dY - extendHeight);
            }
            if (!bottom) {
                // The expression reduces to dY, the lower limit.
                editingPhotoImageView.setY(editingPhotoImageView.getHeight() + dY + dY - dY - editingPhotoImageView.getHeight());
            }
        }
        return false;
    }

    /**
     * Appends one thumbnail per bundled stencil, decoded down-sampled to thumbnail size; a tap
     * decodes the full-size drawable named by the tag and adds it to the sticker surface.
     * Exceptions from the tracking call are swallowed so they cannot stop the sticker from being
     * added.
     */
    private void getInAppSticker() {

        for (int i = 0; i < stencilsIntegers.length; i++) {
            Log.d("UnlockStencil", "Stencil:" + i);
            RelativeLayout imageContainer = new RelativeLayout(this);
            Bitmap stencilBitmap = MediaUtil.decodeSampledBitmapFromResource(getResources(), stencilsIntegers[i], STICKER_THUMB_SIZE, STICKER_THUMB_SIZE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    STICKER_THUMB_SIZE, STICKER_THUMB_SIZE);
            imageContainer.setLayoutParams(params);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                    STICKER_THUMB_SIZE, STICKER_THUMB_SIZE);
            ImageView stencilImageView = new ImageView(this);
            stencilImageView.setLayoutParams(imageParams);
            stencilImageView.setTag(stencilsIntegers[i]);
            stencilImageView.setImageBitmap(stencilBitmap);
            stencilImageView
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                DCGlobal.DCLog.setWTEventTracking("/TB/MyJournal/Stencils", "Stencil Used", "camera_event_stencilused_" + v.getTag().toString());
                            } catch (Exception e) {


                            }
                            Bitmap stencilBitmap = BitmapFactory.decodeResource(getResources(), (Integer) v.getTag());
                            stickerSurfaceView.addStickerItem(stencilBitmap);
                        }
                    });

            stencilContainerLinearLayout.addView(imageContainer);
            imageContainer.addView(stencilImageView);
        }
    }

    /**
     * Adds a strip entry for each sticker URL in the intent, taking the bitmap from the shared
     * image cache when present and otherwise downloading it at 450 by 450 and caching it first.
     */
    private void getSpecialStickers() {
        specialStickerPaths = getIntent().getStringArrayListExtra("STICKER_PARAM");
        specialStickerIsNew = getIntent().getStringArrayListExtra("IS_NEW_STICKER");
        if (specialStickerPaths != null && specialStickerPaths.size() > 0) {
            Log.d(TAG, "Sticker not null");
            APIExecutor apiExecutor = new APIExecutor(getApplication());
            final ImageCacheManager imageCacher = ImageCacheManager.getInstance(this);
            for (int i = 0; i < specialStickerPaths.size(); i++) {
                final String sticker = specialStickerPaths.get(i);
                final String isNewString;

                // The new-flag list may be missing or shorter than the path list; stickers without
                // a matching flag count as not new.
                if (specialStickerIsNew != null && i < specialStickerIsNew.size()) {
                    isNewString = specialStickerIsNew.get(i);

                } else {
                    isNewString = "N";
                }
                if (!imageCacher.contains(sticker)) {
                    Log.d(TAG, "Sticker:" + sticker);
                    // Cached stickers are added during the loop, each at the front of the strip,
                    // so they end up in reverse list order; downloaded ones are placed in front of
                    // them as their responses arrive.
                    apiExecutor.downloadImage(sticker,
                            new Response.Listener<Bitmap>() {

                                @Override
                                public void onResponse(Bitmap response) {
                                    Log.d(TAG, "Sticker response");

                                    imageCacher.putBitmapToCache(sticker, response);
                                    setSpecialSticker(response, isNewString);
                                }
                            }, 450, 450);
                } else {

                    setSpecialSticker(
                            imageCacher.getBitmapFromCache(sticker),
                            isNewString);
                }
            }
        }
    }

    /**
     * Builds one strip entry at the front of the strip: a thumbnail scaled to STICKER_THUMB_SIZE
     * plus a star badge when flagged new. A null, empty or "N" flag means not new; any other
     * value, such as "Y", means new.
     */
    private void setSpecialSticker(final Bitmap stickerBitmap, String isNewString) {

        Boolean isNew_calss = false;
        if (isNewString != null) {
            if (isNewString.isEmpty() || isNewString.equals("N")) {
                isNew_calss = false;
            } else {
                isNew_calss = true;
            }
        }

        final Boolean isNew = isNew_calss;

        RelativeLayout imageContainer = new RelativeLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                STICKER_THUMB_SIZE, STICKER_THUMB_SIZE);
        imageContainer.setLayoutParams(params);

        Bitmap stencilBitmap = Bitmap.createScaledBitmap(stickerBitmap, STICKER_THUMB_SIZE,
                STICKER_THUMB_SIZE, true);

        ImageView stencilImageView = new ImageView(this);
        stencilImageView.setImageBitmap(stencilBitmap);
        stencilImageView
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            DCGlobal.DCLog.setWTEventTracking("/TB/MyJournal/Stencils", "Stencil Used", v.getTag().toString());
                        } catch (Exception e) {


                        }
                        // Adds the full bitmap to the surface, not the scaled thumbnail.
                        stickerSurfaceView.addStickerItem(stickerBitmap);
                    }
                });

        if (isNew) {
            ImageView stencilNewImageView = new ImageView(this);
            stencilNewImageView.setLayoutParams(new ViewGroup.LayoutParams((int) (28 * DeviceUtil.scaleFactor), (int) (32 * DeviceUtil.scaleFactor)));
            stencilNewImageView.setImageDrawable(getResources().getDrawable(R.drawable.star));
            imageContainer.addView(stencilNewImageView);
        }
        // The thumbnail goes in at index 0 so the star badge, added earlier, draws on top of it.
        imageContainer.addView(stencilImageView, 0);
        stencilContainerLinearLayout.addView(imageContainer, 0);
        stencilContainerLinearLayout.postInvalidate();
        mStickerScrollView.postInvalidate();

    }

    /**
     * Renders the sticker surface into a bitmap, writes it as a JPEG, returns the path under
     * NEW_PHOTO together with SELECTED_COUNTER with result code RESULT_FIRST_USER, and closes the
     * screen.
     */
    private void saveImageAsNewImage() {
        // Call for loading interface
        loadingDialog = ProgressDialog.show(this, null, getString(R.string.General_Label_Loading), true, false);
        stickerSurfaceView.lostFocus();
        stickerSurfaceView.setWillNotDraw(false);

        Bitmap sImage = Bitmap.createBitmap(stickerSurfaceView.getDrawingCache());
        // The path is null when writing fails, and that null is still put into the returned list.
        String url = saveImageToPath(sImage);

        photoTakenPaths = new ArrayList<String>();
        photoTakenPaths.add(url);

        if (photoTakenPaths != null) {
            Intent data = new Intent();
            data.putStringArrayListExtra("NEW_PHOTO", photoTakenPaths);
            data.putExtra("SELECTED_COUNTER", selectedCounter);
            setResult(RESULT_FIRST_USER, data);


        } else {
            setResult(RESULT_FIRST_USER);
        }

        loadingDialog.dismiss();
        finish();

    }

    /**
     * Writes the bitmap as a JPEG at quality 80 to a new media file from MediaUtil, registers it
     * with the gallery and returns its absolute path. It returns null if compress reports failure,
     * after deleting the file, or if any exception occurs.
     */
    private String saveImageToPath(Bitmap image) {
        File outputDirFile = MediaUtil.getOutputMediaFile("My Hong Kong Guide", 1);
        try {
            FileOutputStream out = new FileOutputStream(outputDirFile);
            boolean saved;
            try {
                saved = image.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.flush();
            } finally {
                // Closed in finally so the stream is released even when compress or flush throws.
                out.close();
            }
            if (!saved) {
                outputDirFile.delete();
                return null;
            }
            MediaUtil.galleryAddPic(outputDirFile, this);
        } catch (Exception e) {
            Log.d(CAMERA_FLOW, "SaveFile fail");
            e.printStackTrace();

            return null;
        }
        return outputDirFile.getAbsolutePath();
    }
}
