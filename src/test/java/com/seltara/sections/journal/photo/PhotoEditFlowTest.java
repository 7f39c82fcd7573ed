/*
 * A flow with no login: Home's Photo button leads through the journal editor and picker to
 * CameraActivity. There, the sticker parameter list is checked, JPEG bytes are passed to
 * onPictureTaken, the shot is saved in SavePhotoActivity and then edited in EditPhotoActivity.
 * Each started activity is built from its recorded intent, and results are passed back with
 * receiveResult. The test ends by decoding the edited file and checking that it lies in the app's
 * folder under the public pictures directory.
 */
package com.seltara.sections.journal.photo;

import static com.elrevik.core.TestFlows.pressPhoto;
import static com.elrevik.core.TestFlows.launchCore;
import static com.elrevik.core.TestFlows.started;
import static com.elrevik.core.TestFlows.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.DiscoverHongKong.MyHKGuide.R;
import com.elrevik.core.CoreActivity;
import com.seltara.sections.journal.manage.JournalManageActivity;
import com.seltara.sections.journal.manage.JournalPhotoPicker;

import com.elrevik.core.TestFlows;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Home's Photo button opens the camera for a guest too; the shot is saved, edited with a sticker of the
 * user's stencil list (GetUserStencilList) and saved to the gallery folder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhotoEditFlowTest extends TestFlows.WithServer {

    @Test
    public void photoTakenIsEditedWithAStencilStickerAndSaved() throws Exception {
        final CoreActivity core = launchCore();
        // Home's bottom menu: the Photo button
        final Intent manage = pressPhoto(core);
        Robolectric.buildActivity(JournalManageActivity.class, manage).setup();
        Robolectric.buildActivity(JournalPhotoPicker.class, started(JournalPhotoPicker.class)).setup();
        Intent cameraIntent = started(CameraActivity.class);
        // The camera gets five entries under "STICKER_PARAM", matching the five server stickers
        // counted in the editor later.
        assertEquals(5, cameraIntent.getStringArrayListExtra("STICKER_PARAM").size());

        // the shot, then Save
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        // A yellow bitmap is compressed into real JPEG bytes, the form onPictureTaken receives.
        Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.YELLOW);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        camera.onPictureTaken(jpeg.toByteArray(), null);
        Intent saveIntent = started(SavePhotoActivity.class);
        SavePhotoActivity save = Robolectric.buildActivity(SavePhotoActivity.class, saveIntent).setup().get();
        save.findViewById(R.id.btn_save).performClick();
        // The save screen's result goes back to the camera, which then starts the editor.
        shadowOf(camera).receiveResult(saveIntent, Activity.RESULT_OK, shadowOf(save).getResultIntent());

        // the editor: crop, then a sticker of the stencil list
        Intent editIntent = started(EditPhotoActivity.class);
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, editIntent).setup().get();
        // The first press of the editor's save button leaves the crop step and brings up the
        // stencil list.
        editor.findViewById(R.id.editPhoto_btn_save).performClick();
        final ViewGroup stickers = (ViewGroup) editor.findViewById(R.id.stencil_list);
        // three stencils of the app, five stickers of the server's stencil list
        waitFor(() -> stickers.getChildCount() == 3 + 5);
        // The count must be the app's three stencils plus the server's five.
        assertEquals(3 + 5, stickers.getChildCount());
        ((ViewGroup) stickers.getChildAt(stickers.getChildCount() - 1)).getChildAt(0).performClick();
        // Lets the sticker's posted work run under the paused looper before saving.
        shadowOf(Looper.getMainLooper()).idle();
        // The second press finishes the editor with the edited photo's path in its result.
        editor.findViewById(R.id.editPhoto_btn_save).performClick();
        assertTrue(editor.isFinishing());
        // The edited file's path is the first element under "NEW_PHOTO".
        String savedPath = shadowOf(editor).getResultIntent().getStringArrayListExtra("NEW_PHOTO").get(0);
        // decodeFile returns null when the file is not a readable image, so this proves a real
        // picture was written.
        assertNotNull(BitmapFactory.decodeFile(savedPath));
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "My Hong Kong Guide");
        assertEquals(gallery.getAbsolutePath(), new File(savedPath).getParent());
    }
}
