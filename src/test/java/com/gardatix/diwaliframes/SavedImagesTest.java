/*
 * Tests the saved-images screens on files AppFlow writes into the shared folder. For FilesScreen
 * it covers the grid, the empty-folder dialog and the share action. For FullImageView it covers
 * the pager and its share, delete and wallpaper buttons. Each test starts with FileProvider's
 * cache cleared and AsyncTasks running inline. filesScreen idles the main looper once so the
 * screen's load has finished before any check.
 */
package com.gardatix.diwaliframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ActivityChooserModel;
import android.widget.GridView;
import android.widget.ShareActionProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The saved images in FilesScreen and FullImageView. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowPackageMonitor.class)
public class SavedImagesTest {

    @Before
    public void setUp() throws ReflectiveOperationException {
        AppFlow.forgetProviderRoots();
        // doInBackground now runs on the calling thread. Results are still posted to the main
        // looper, which is why filesScreen idles it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private FilesScreen filesScreen() {
        FilesScreen files = Robolectric.buildActivity(FilesScreen.class).setup().get();
        // Delivers the posted load result, so the grid or the empty-folder dialog exists before
        // the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return files;
    }

    private FullImageView fullImageView(int pos) {
        // pos is the index FilesScreen puts in its intent, as the grid test shows.
        return Robolectric.buildActivity(FullImageView.class, new Intent(RuntimeEnvironment.getApplication(), FullImageView.class).putExtra("pos", pos)).setup().get();
    }

    @Test
    public void gridShowsEachSavedFileAndOpensItsPosition() throws Exception {
        AppFlow.saveImages(2);
        FilesScreen files = filesScreen();
        GridView grid = files.findViewById(R.id.grid);
        assertEquals(2, grid.getAdapter().getCount());
        // getView builds the cell for position 1, and clicking that cell is what opens the image.
        grid.getAdapter().getView(1, null, grid).performClick();
        Intent open = shadowOf(files).getNextStartedActivity();
        assertEquals(FullImageView.class.getName(), open.getComponent().getClassName());
        assertEquals(1, open.getIntExtra("pos", -1));

        // Another adapter, built as the load task builds one beside onResume's, leaves the grid's list whole.
        new File(AppFlow.savedFolder(), "saved0.png").delete();
        // files.new is needed because ThumbnailAdapter is an inner class of FilesScreen. Building
        // one after a delete must not change the grid, so its count stays at 2.
        files.new ThumbnailAdapter();
        assertEquals(2, grid.getAdapter().getCount());
    }

    @Test
    public void emptyFolderSaysSoAndClosesOnOk() {
        FilesScreen files = filesScreen();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("You have no Saved Files.", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog's button handling is posted, so the looper must run before finishing can be
        // seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(files.isFinishing());
    }

    @Test
    public void actionBarSharesTheAppLink() throws Exception {
        AppFlow.saveImages(1);
        FilesScreen files = filesScreen();
        ShareActionProvider provider = (ShareActionProvider) shadowOf(files).getOptionsMenu().findItem(R.id.share).getActionProvider();
        assertNotNull(provider);
        // ShareActionProvider hands its intent to the model for this history file, so the intent
        // can be read back from there.
        Intent share = ActivityChooserModel.get(files, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Diwali Photo Frames\nhttps://play.google.com/store/apps/details?id=com.gardatix.diwaliframes", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pagerOpensAtPos() throws Exception {
        AppFlow.saveImages(3);
        FullImageView full = fullImageView(2);
        assertEquals(3, full.viewPager.getAdapter().getCount());
        assertEquals(2, full.viewPager.getCurrentItem());
    }

    @Test
    public void shareSendsTheImageThroughTheProvider() throws Exception {
        AppFlow.saveImages(1);
        FullImageView full = fullImageView(0);
        full.shareButton.performClick();
        // Sharing opens a chooser that wraps an ACTION_SEND intent.
        Intent chooser = shadowOf(full).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share image using", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is a content URI from the app's FileProvider, not a file URI, and it ends in
        // the saved file's name.
        assertEquals(full.getString(R.string.provider_name), stream.getAuthority());
        assertEquals("saved0.png", stream.getLastPathSegment());
    }

    @Test
    public void deleteRemovesTheFileAndTheLastClosesTheScreen() throws Exception {
        AppFlow.saveImages(2);
        FullImageView full = fullImageView(1);
        // imagePaths holds full paths in pager order, and index 1 is the page shown.
        File shown = new File(full.imagePaths.get(1));
        full.deleteButton.performClick();
        assertFalse(shown.exists());
        // The first broadcast is the media scan for the deleted file.
        Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.MEDIA_SCANNER_SCAN_FILE", scan.getAction());
        assertEquals(Uri.fromFile(shown), scan.getData());
        assertEquals("Image Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(1, full.viewPager.getAdapter().getCount());
        assertFalse(full.isFinishing());

        full.deleteButton.performClick();
        // Deleting the last image also removes the folder and finishes the screen.
        assertFalse(AppFlow.savedFolder().exists());
        assertTrue(full.isFinishing());
    }

    @Test
    public void wallpaperIsSetFromTheShownImage() throws Exception {
        AppFlow.saveImages(1);
        FullImageView full = fullImageView(0);
        full.wallpaperButton.performClick();
        assertEquals("Wallpaper Set Successfully!!", ShadowToast.getTextOfLatestToast());
        // The wallpaper comes from the saved 40 by 30 image, read back here by its width.
        assertEquals(40, shadowOf(WallpaperManager.getInstance(full)).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
    }

    @Test
    public void withNothingThereDeleteAndWallpaperSayNoImage() {
        // With no images saved, both buttons show the same dialog.
        FullImageView full = fullImageView(0);
        full.deleteButton.performClick();
        assertEquals("No Image Available!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The reset ensures the next check sees the wallpaper button's dialog and not the delete
        // button's.
        ShadowAlertDialog.reset();
        full.wallpaperButton.performClick();
        assertEquals("No Image Available!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
