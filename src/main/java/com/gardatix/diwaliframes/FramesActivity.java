/*
 * Puts a tinted frame over the photo held in Global. onCreate shows the photo and the current
 * frame, then builds one row of frame thumbnails and one row of colour swatches from resource
 * arrays. Each tap stores the choice in Global and re-renders the preview through coloredFrame.
 * Save draws the same tinted frame at the photo's full size into a new bitmap, writes it as a PNG
 * into the shared folder and moves on to FilesScreen. The frame index and colour live in Global,
 * so they outlive this screen.
 */
package com.gardatix.diwaliframes;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the photo held by Global with the chosen frame drawn over it in the chosen colour, and
 * saves the framed photo into the "Diwali Photo Frames" folder that FilesScreen lists.
 */
public class FramesActivity extends Activity {

    Global app;
    ImageView frameView;
    /**
     * Holds the frame drawables from R.array.frames. It stays open while the activity lives
     * because every re-render and the save read from it.
     */
    TypedArray frames;

    /**
     * A fresh copy of the frame at Global's index, tinted with Global's colour, so that the
     * frames in the row keep their own look.
     */
    private Drawable coloredFrame() {
        // mutate gives this drawable its own state, so the colour filter does not leak to other
        // drawables loaded from the same resource, such as the untinted thumbnails.
        Drawable frame = frames.getDrawable(app.getFrameIndex()).mutate();
        // SRC_IN keeps the frame's alpha and replaces its colour. An opaque frame pixel takes the
        // chosen colour, and a transparent one stays clear over the photo.
        frame.setColorFilter(app.getFrameColor(), PorterDuff.Mode.SRC_IN);
        return frame;
    }

    /**
     * Draws the photo and the coloured frame into one bitmap of the photo's size, writes it as a
     * PNG under a new name, then opens FilesScreen as HomeScreen opens this screen.
     */
    private void saveImage() {
        Bitmap photo = app.getSharedBitmap();
        // The bitmap is ARGB_8888 at the photo's own size, for example 400 by 300, so the saved
        // file keeps the photo's resolution rather than the size shown on screen.
        Bitmap framed = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(framed);
        // The photo is drawn first and the frame second, so the frame lands on top.
        canvas.drawBitmap(photo, 0, 0, null);
        Drawable frame = coloredFrame();
        // These bounds stretch the frame over the whole bitmap, whatever the frame's own size.
        frame.setBounds(0, 0, photo.getWidth(), photo.getHeight());
        frame.draw(canvas);

        File direct = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Diwali Photo Frames/");
        direct.mkdirs();
        try {
            // createTempFile makes a new file with a unique name, frame followed by digits and
            // .png, so an earlier save is not overwritten.
            File image = File.createTempFile("frame", ".png", direct);
            FileOutputStream out = new FileOutputStream(image);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            framed.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            // After a failed write the screen stays open and does not move to FilesScreen.
            return;
        }
        app.launchWithAd(this, new Intent(getApplicationContext(), FilesScreen.class), true, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frames);
        app = (Global) getApplication();
        frames = getResources().obtainTypedArray(R.array.frames);
        ((ImageView) findViewById(R.id.photo)).setImageBitmap(app.getSharedBitmap());
        frameView = findViewById(R.id.frame);
        frameView.setImageDrawable(coloredFrame());

        LinearLayout frameRow = findViewById(R.id.frame_row);
        // Adds one thumbnail per frame. Each has zero width and weight 1, so all the thumbnails
        // share the row evenly.
        for (int i = 0; i < frames.length(); i++) {
            // A final copy of i is kept because the anonymous listener can only capture
            // effectively final locals.
            final int index = i;
            ImageView thumb = new ImageView(this);
            // Thumbnails show each frame untinted; only frameView gets the coloured copy.
            thumb.setImageDrawable(frames.getDrawable(i));
            thumb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.setFrameIndex(index);
                    frameView.setImageDrawable(coloredFrame());
                }
            });
            frameRow.addView(thumb, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

        LinearLayout colorRow = findViewById(R.id.color_row);
        // Each swatch captures its own colour. The test taps swatch 3 and reads its value from
        // this same array.
        for (final int color : getResources().getIntArray(R.array.frame_colors)) {
            View swatch = new View(this);
            swatch.setBackgroundColor(color);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    app.setFrameColor(color);
                    frameView.setImageDrawable(coloredFrame());
                }
            });
            colorRow.addView(swatch, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveImage();
            }
        });
    }
}
