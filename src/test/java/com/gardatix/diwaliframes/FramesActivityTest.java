/*
 * Runs the whole framing path. It takes a 400 by 300 camera shot, picks frame 1 and colour 3, then
 * saves. It checks the choice stored in Global, the tint on the preview, and the pixels of the PNG
 * that was written.
 */
package com.gardatix.diwaliframes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.ExifInterface;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The photo chosen on HomeScreen is framed in a colour and saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FramesActivityTest {

    @Test
    public void framesThePhotoInTheChosenColourAndSavesIt() throws Exception {
        HomeScreen home = AppFlow.startHome();
        AppFlow.takePhoto(home, 400, 300, ExifInterface.ORIENTATION_NORMAL);
        home.gotoFramesText.performClick();
        // Built from the intent HomeScreen started, so this screen sees the same Global and
        // bitmap.
        FramesActivity frames = Robolectric.buildActivity(FramesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Kept from before the save so its centre pixel can be compared with the output.
        Bitmap photo = home.app.getSharedBitmap();

        ((ViewGroup) frames.findViewById(R.id.frame_row)).getChildAt(1).performClick();
        ((ViewGroup) frames.findViewById(R.id.color_row)).getChildAt(3).performClick();
        int blue = frames.getResources().getIntArray(R.array.frame_colors)[3];
        assertEquals(1, home.app.getFrameIndex());
        assertEquals(blue, home.app.getFrameColor());
        // PorterDuffColorFilter compares by colour and mode, so a new filter with the same values
        // counts as equal.
        assertEquals(new PorterDuffColorFilter(blue, PorterDuff.Mode.SRC_IN), frames.frameView.getDrawable().getColorFilter());

        frames.findViewById(R.id.save).performClick();
        File[] saved = AppFlow.savedFolder().listFiles();
        // Each test gets its own external storage, so exactly one file means exactly one save.
        assertEquals(1, saved.length);
        assertEquals(true, saved[0].getName().endsWith(".png"));
        Bitmap framed = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(400, framed.getWidth());
        // (4, 150) near the left edge and (200, 20) near the top lie on the frame and take the
        // tint. The centre (200, 150) shows the photo through the frame.
        assertEquals(blue, framed.getPixel(4, 150));
        assertEquals(blue, framed.getPixel(200, 20));
        assertEquals(photo.getPixel(200, 150), framed.getPixel(200, 150));
        assertEquals(FilesScreen.class.getName(), shadowOf(frames).getNextStartedActivity().getComponent().getClassName());
    }
}
