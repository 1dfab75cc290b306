/*
 * Test steps shared across suites that drive HomeScreen through Robolectric shadows. They start
 * the screen with FileProvider's cache cleared, tap into the chooser dialog, answer the permission
 * request, register a fake camera app, and fake a shot. The shot is a JPEG with an EXIF
 * orientation written into HomeScreen's captureFile, followed by RESULT_OK. Order matters:
 * openCamera is what sets captureFile, and shoot then writes it. The class also fills the
 * saved-images folder that FilesScreen and FullImageView read.
 */
package com.gardatix.diwaliframes;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

/** Drives the app as a person would: the steps that several tests share. */
class AppFlow {

    /**
     * These are always reported back as the answered set. HomeScreen may have asked for fewer; the
     * camera test sees only CAMERA requested.
     */
    static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    static HomeScreen startHome() throws ReflectiveOperationException {
        forgetProviderRoots();
        // setup runs the screen through create, start, resume and visible, so it is ready for
        // clicks.
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    /**
     * FileProvider keeps the roots it first resolved in a static map, while Robolectric gives each
     * test its own external storage folder: each test starts with the map empty, as a new app does.
     */
    static void forgetProviderRoots() throws ReflectiveOperationException {
        // sCache is a private field of FileProvider, hence the reflection. If the library renames
        // it, this lookup throws NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Taps the photo, then the dialog's camera or gallery entry. */
    static void choose(HomeScreen home, int entry) {
        home.photoView.performClick();
        // The latest dialog is the chooser that the photo tap just opened. entry is a view id
        // inside it, such as R.id.camera_text.
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
    }

    /** Answers HomeScreen's permission request (code 100) with the given result for each. */
    static void answerPermissions(HomeScreen home, int result) {
        int[] results = new int[PERMISSIONS.length];
        Arrays.fill(results, result);
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Only a grant is also recorded in the shadow application, so later permission checks
            // see it; a denial just delivers the results.
            shadowOf(home.getApplication()).grantPermissions(PERMISSIONS);
        }
        // Replies with the request code HomeScreen actually sent, which is 100.
        home.onRequestPermissionsResult(shadowOf(home).getLastRequestedPermission().requestCode, PERMISSIONS, results);
    }

    /** Opens the camera through the dialog, with permissions granted: returns the capture request. */
    static ShadowActivity.IntentForResult openCamera(HomeScreen home) {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        // Registers a fake activity for ACTION_IMAGE_CAPTURE so the capture intent resolves under
        // Robolectric.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        choose(home, R.id.camera_text);
        answerPermissions(home, PackageManager.PERMISSION_GRANTED);
        // This is the capture request HomeScreen started, code 111, carrying its EXTRA_OUTPUT URI.
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /** The camera writes a width by height JPEG with this EXIF orientation, and returns OK. */
    static void takePhoto(HomeScreen home, int width, int height, int orientation) throws IOException {
        shoot(home, openCamera(home).intent, width, height, orientation);
    }

    static void shoot(HomeScreen home, Intent capture, int width, int height, int orientation) throws IOException {
        // captureFile is null until openCamera has run, so this must follow it.
        writeImage(home.captureFile, width, height, Color.DKGRAY, Bitmap.CompressFormat.JPEG);
        ExifInterface exif = new ExifInterface(home.captureFile.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        // Data is null, as it is from a camera given EXTRA_OUTPUT. HomeScreen must then read the
        // shot from captureFile.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
    }

    static void writeImage(File file, int width, int height, int color, Bitmap.CompressFormat format) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // The image is one flat colour, so a test can check any pixel, for example GREEN at (10,
        // 10).
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // try-with-resources closes the stream even if compress throws.
            bitmap.compress(format, 100, out);
        }
    }

    /** The folder where FramesActivity saves and FilesScreen and FullImageView look. */
    static File savedFolder() {
        // This is the same folder FramesActivity builds. Its trailing slash makes no difference to
        // File.
        return new File(Environment.getExternalStorageDirectory(), "Diwali Photo Frames");
    }

    /** Puts count PNG images into the saved folder. */
    static void saveImages(int count) throws IOException {
        savedFolder().mkdirs();
        for (int i = 0; i < count; i++) {
            // Writes saved0.png, saved1.png and so on, each a 40 by 30 grey PNG. The wallpaper
            // test expects that width of 40.
            writeImage(new File(savedFolder(), "saved" + i + ".png"), 40, 30, Color.GRAY, Bitmap.CompressFormat.PNG);
        }
    }
}
