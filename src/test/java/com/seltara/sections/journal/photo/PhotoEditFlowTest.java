package com.seltara.sections.journal.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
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
import com.elrevik.core.Global;
import com.elrevik.core.data.DCAccountManager;
import com.seltara.sections.journal.manage.JournalManageActivity;
import com.seltara.sections.journal.manage.JournalPhotoPicker;
import com.seltara.view.sections.BottomMenuView;

import apistandin.ApiServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

/**
 * Job 18: Home's Photo button opens the camera for a guest too; the shot is saved, edited with a sticker of the
 * user's stencil list (GetUserStencilList) and saved to the gallery folder.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class PhotoEditFlowTest {

    private static ApiServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ApiServer.start(0);
        System.setProperty("tb.api.domain", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("tb.api.domain");
    }

    @After
    public void forgetLogin() {
        DCAccountManager.instance = null;
        Global.DCDialog.hideLoadingDialog(); // a static dialog must not outlive its test's looper
    }

    private static void idleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 1000 && !done.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent started(Class<?> screen) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && !next.getComponent().getClassName().equals(screen.getName())) { }
        return next;
    }

    @Test
    public void photoTakenIsEditedWithAStencilStickerAndSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final CoreActivity core = Robolectric.buildActivity(CoreActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        BottomMenuView menu = (BottomMenuView) core.findViewById(R.id.home_bottom_menu);
        int[] slots = { R.string.bottom_menu_one, R.string.bottom_menu_two, R.string.bottom_menu_three, R.string.bottom_menu_four, R.string.bottom_menu_five, R.string.bottom_menu_six };
        int photo = 0;
        while (!core.getString(R.string.General_Button_Photo).equals(menu.getBottomString(photo))) photo++;
        menu.findViewWithTag(core.getString(slots[photo])).performClick();
        final Intent[] manage = new Intent[1];
        idleUntil(() -> (manage[0] = started(JournalManageActivity.class)) != null);
        Robolectric.buildActivity(JournalManageActivity.class, manage[0]).setup();
        Robolectric.buildActivity(JournalPhotoPicker.class, started(JournalPhotoPicker.class)).setup();
        Intent cameraIntent = started(CameraActivity.class);
        assertEquals(5, cameraIntent.getStringArrayListExtra("STICKER_PARAM").size());

        // the shot, then Save
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, cameraIntent).setup().get();
        Bitmap shot = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.YELLOW);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        shot.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        camera.onPictureTaken(jpeg.toByteArray(), null);
        Intent saveIntent = started(SavePhotoActivity.class);
        SavePhotoActivity save = Robolectric.buildActivity(SavePhotoActivity.class, saveIntent).setup().get();
        save.findViewById(R.id.btn_save).performClick();
        shadowOf(camera).receiveResult(saveIntent, Activity.RESULT_OK, shadowOf(save).getResultIntent());

        // the editor: crop, then a sticker of the stencil list
        Intent editIntent = started(EditPhotoActivity.class);
        EditPhotoActivity editor = Robolectric.buildActivity(EditPhotoActivity.class, editIntent).setup().get();
        editor.findViewById(R.id.editPhoto_btn_save).performClick();
        final ViewGroup stickers = (ViewGroup) editor.findViewById(R.id.stencil_list);
        // three stencils of the app, five stickers of the server's stencil list
        idleUntil(() -> stickers.getChildCount() == 3 + 5);
        assertEquals(3 + 5, stickers.getChildCount());
        ((ViewGroup) stickers.getChildAt(stickers.getChildCount() - 1)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.editPhoto_btn_save).performClick();
        assertTrue(editor.isFinishing());
        String savedPath = shadowOf(editor).getResultIntent().getStringArrayListExtra("NEW_PHOTO").get(0);
        assertNotNull(BitmapFactory.decodeFile(savedPath));
        File gallery = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "My Hong Kong Guide");
        assertEquals(gallery.getAbsolutePath(), new File(savedPath).getParent());
    }
}
