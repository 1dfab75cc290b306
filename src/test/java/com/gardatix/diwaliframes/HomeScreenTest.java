/*
 * Covers the ways HomeScreen gets a photo into Global. These are the camera, with permission
 * request 100, capture request 111, EXIF rotation and scaling; a capture that arrives after
 * recreation; and denial, cancel and a missing file. They also include a gallery pick through
 * request 222, served by the local Gallery provider and loaded asynchronously; FileUtils; and the
 * guard on going to frames.
 */
package com.gardatix.diwaliframes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;

/** Camera, gallery and go to frames, through HomeScreen as the app starts it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeScreenTest {

    /** A gallery: a picked image's content URI names its file, as MediaStore's data column does. */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Serves the file's bytes to loaders that open the URI as a stream instead of using
            // the path.
            return ParcelFileDescriptor.open(new File(uri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            // Always reports PNG whatever the URI; the test only writes PNGs.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void cameraPhotoIsRotatedScaledAndHeld() throws Exception {
        HomeScreen home = AppFlow.startHome();
        ShadowActivity.IntentForResult capture = AppFlow.openCamera(home);
        assertEquals(100, shadowOf(home).getLastRequestedPermission().requestCode);
        // From Android 13 on the old storage permissions are never granted, and the camera writes to the app's own folder.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowOf(home).getLastRequestedPermission().requestedPermissions);
        assertEquals(111, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI carries the app's FileProvider authority rather than being a file URI.
        assertEquals(home.getString(R.string.provider_name), output.getAuthority());
        // The shot goes into the app's own pictures folder, which needs no storage permission.
        assertEquals(home.getExternalFilesDir(Environment.DIRECTORY_PICTURES), home.captureFile.getParentFile());

        // The test expects an 800 by 600 shot with ROTATE_90 to be held at 300 by 400. Turned, it
        // is 600 by 800, and it is then scaled so the longer side is 400.
        AppFlow.shoot(home, capture.intent, 800, 600, ExifInterface.ORIENTATION_ROTATE_90);
        Bitmap held = home.app.getSharedBitmap();
        assertEquals(300, held.getWidth());
        assertEquals(400, held.getHeight());
        assertEquals(300, ((BitmapDrawable) home.photoView.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void cameraPhotoArrivesAfterTheScreenIsRecreated() throws Exception {
        AppFlow.forgetProviderRoots();
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        AppFlow.openCamera(controller.get());
        // The path is taken before recreate. The image is written only afterwards, so the new
        // instance must have restored captureFile itself.
        File shot = controller.get().captureFile;
        controller.recreate();
        AppFlow.writeImage(shot, 80, 60, Color.BLUE, Bitmap.CompressFormat.JPEG);
        // Delivered straight to the new instance, as Android does after recreation; 111 is the
        // capture request code.
        controller.get().onActivityResult(111, Activity.RESULT_OK, null);
        // An 80 by 60 shot is held 400 wide, matching the longer-side-400 scaling above.
        assertEquals(400, controller.get().app.getSharedBitmap().getWidth());
    }

    @Test
    public void cameraDeniedCancelledOrUnreadableSelectsNothing() throws Exception {
        HomeScreen home = AppFlow.startHome();
        AppFlow.choose(home, R.id.camera_text);
        for (String permission : AppFlow.PERMISSIONS) {
            // With the rationale flag set for each permission, the denial below ends in the toast
            // that is asserted.
            shadowOf(home.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        AppFlow.answerPermissions(home, PackageManager.PERMISSION_DENIED);
        assertEquals("Storage Access Permission is Required", ShadowToast.getTextOfLatestToast());
        // When permission is refused, no capture file is created.
        assertNull(home.captureFile);

        // openCamera grants the permissions this time, so a capture file now exists.
        Intent capture = AppFlow.openCamera(home).intent;
        AppFlow.writeImage(home.captureFile, 80, 60, Color.BLUE, Bitmap.CompressFormat.JPEG);
        // A cancel discards the result even though the file holds a valid image.
        shadowOf(home).receiveResult(capture, Activity.RESULT_CANCELED, null);
        assertNull(home.app.getSharedBitmap());

        capture = AppFlow.openCamera(home).intent;
        // With the file gone, an OK result has nothing to decode, which is the third failing case.
        home.captureFile.delete();
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("Picture is not clear, Try Again", ShadowToast.getTextOfLatestToast());
        assertNull(home.app.getSharedBitmap());
    }

    @Test
    public void galleryPickIsLoadedByGlideAndHeld() throws Exception {
        HomeScreen home = AppFlow.startHome();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        File picked = new File(home.getCacheDir(), "picked.png");
        AppFlow.writeImage(picked, 200, 100, Color.GREEN, Bitmap.CompressFormat.PNG);

        // The picker opens with camera and storage not granted: picking needs neither.
        AppFlow.choose(home, R.id.gallery_text);
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(222, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());

        // Joins the scheme and authority with the absolute file path, so Gallery's data column
        // returns picked itself.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery" + picked.getPath())));
        assertEquals(picked, home.selectedFile);
        // Glide decodes off the main thread and posts the result back. Each round idles the main
        // looper and sleeps 10 ms, for at most 500 rounds, about 5 seconds.
        for (int i = 0; i < 500 && home.app.getSharedBitmap() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        Bitmap held = home.app.getSharedBitmap();
        assertEquals(200, held.getWidth());
        assertEquals(100, held.getHeight());
        assertEquals(Color.GREEN, held.getPixel(10, 10));
        assertEquals(held, ((BitmapDrawable) home.photoView.getDrawable()).getBitmap());
    }

    @Test
    public void fileUtilsGivesTheFileOfAFileUriAndNullWithoutOne() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(new File("/sdcard/a.png"), FileUtils.getFile(context, Uri.parse("file:///sdcard/a.png")));
        // No provider has the authority nobody, so the query returns null and getFile returns
        // null.
        assertNull(FileUtils.getFile(context, Uri.parse("content://nobody/images/1")));
    }

    @Test
    public void goToFramesNeedsAPhoto() throws Exception {
        HomeScreen home = AppFlow.startHome();
        home.gotoFramesText.performClick();
        assertEquals("Please Select An Image !", ShadowToast.getTextOfLatestToast());
        // Without a photo, no screen is started.
        assertNull(shadowOf(home).getNextStartedActivity());

        // Once a photo is held, the same tap opens FramesActivity.
        AppFlow.takePhoto(home, 80, 60, ExifInterface.ORIENTATION_NORMAL);
        home.gotoFramesText.performClick();
        assertEquals(FramesActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
