/*
 * Checks the CD cover picker on the song-mix share screen. A gallery pick leads to the crop
 * screen, and the cropped picture is saved as a 400 by 400 file and uploaded with PUT. The
 * returned URL is stored under key_share_cd_file_url. A share report with action 6354 is checked
 * at each step: its fourth value is 2 after the button click, 3 after a finished crop and 4 after
 * a cancelled one. Without the storage permission the crop waits until the permission is granted.
 */
package com.ixvotec.util;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.ixvotec.AppTestCase;
import com.ixvotec.lptms1.R;
import com.ixvotec.tile2.ui.SongMixShareActivity;
import com.ixvotec.util.crop.CropImageActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static com.ixvotec.GameTestCase.reported;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CdCoverTest extends AppTestCase {

    @After
    public void stopTrack() {
        // Stops the TrackPlayer singleton after each test, so the next test doesn't find it still
        // recording.
        TrackPlayer.getInstance().stopRecord();
    }

    private static void grant(Activity a, String permission) {
        // Expects that a permission request was started, checks that the first permission asked
        // for is the expected one, and answers it as granted.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertEquals(permission, asked.requestedPermissions[0]);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** File streams for the content resolver, which cannot open file descriptors on this JVM. */
    private static <T> T stream(Callable<T> open) {
        try {
            // The stream suppliers can't throw checked exceptions, so a failed open is wrapped in
            // a RuntimeException.
            return open.call();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void pickedPictureIsCroppedScaledCopiedAndUploaded() throws Exception {
        // Granted up front, so the pick result goes straight to the crop screen without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        SongMixShareActivity mix = Robolectric.buildActivity(SongMixShareActivity.class).setup().get();
        final File photo = new File(mix.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 1000 by 800 source, so the 400 by 400 result checked below must come from cropping
            // and scaling.
            Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        try (ShareServer server = new ShareServer().answer("/image", "{\"image_url\":\"http://h5/cover.jpg\"}")) {
            mix.findViewById(R.id.btn_gallery).performClick();
            Intent pick = shadowOf(mix).getNextStartedActivity();
            Uri picked = Uri.parse("content://media/external/images/1");
            shadowOf(mix).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

            Intent crop = shadowOf(mix).getNextStartedActivity();
            assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
            final Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            ShadowContentResolver files = shadowOf(mix.getContentResolver());
            // The suppliers hand back plain file streams for the picked picture and the crop
            // output, which the cropper reads and writes through the content resolver.
            files.registerInputStreamSupplier(picked, () -> stream(() -> new FileInputStream(photo)));
            files.registerOutputStreamSupplier(cropped, () -> stream(() -> new FileOutputStream(cropped.getPath())));
            CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup content = cropper.findViewById(android.R.id.content);
            ((ViewGroup) ((ViewGroup) content.getChildAt(0)).getChildAt(1)).getChildAt(1).performClick();
            // Feeds the cropper's own result code and intent back to the mix screen, as the system
            // would.
            shadowOf(mix).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

            BitmapFactory.Options size = new BitmapFactory.Options();
            size.inJustDecodeBounds = true;
            // inJustDecodeBounds reads only the size of the saved file without decoding its
            // pixels.
            BitmapFactory.decodeFile(mix.getFileStreamPath(ImagePicker.SHARE_CD_BG_NAME).getPath(), size);
            assertEquals(400, size.outWidth);
            assertEquals(400, size.outHeight);
            assertEquals("http://h5/cover.jpg", ShareServer.awaitPref("key_share_cd_file_url"));
            assertTrue(server.request("/image").startsWith("PUT "));
            assertEquals("[930, 6354, 0, 3, 0]", reported(6354));
            assertTrue(SongMixShareActivity.sSelectCustomImage);
        }
    }

    @Test
    public void galleryPickWaitsForStoragePermissionAndCancelledCropFails() {
        SongMixShareActivity mix = Robolectric.buildActivity(SongMixShareActivity.class).setup().get();
        mix.findViewById(R.id.btn_gallery).performClick();
        Intent pick = shadowOf(mix).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("[930, 6354, 0, 2, 0]", reported(6354));

        Uri picked = Uri.parse("content://media/external/images/1");
        shadowOf(mix).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        // Without the permission granted up front, the pick result triggers a permission request,
        // and the crop intent is started only once it is granted.
        grant(mix, Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent crop = shadowOf(mix).getNextStartedActivity();
        assertEquals(picked, crop.getData());

        // A cancelled crop must be reported and leave no cover file behind.
        shadowOf(mix).receiveResult(crop, Activity.RESULT_CANCELED, null);
        assertEquals("[930, 6354, 0, 4, 0]", reported(6354));
        assertFalse(mix.getFileStreamPath(ImagePicker.SHARE_CD_BG_NAME).exists());
    }
}
