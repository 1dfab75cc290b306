/*
 * Pages through the images of the "Diwali Photo Frames" folder full screen, opening at the "pos"
 * extra sent by FilesScreen, and offers share, delete and set-as-wallpaper for the page in view.
 * The path list is built from a folder listing in onCreate and again after each delete, and each
 * time a new ImagePagerAdapter wraps it. Every button reads the current page index from the
 * ViewPager and looks up the path at that index in imagePaths. Share hands out a FileProvider
 * content URI rather than a file path.
 */
package com.gardatix.diwaliframes;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class FullImageView extends Activity {

    ImageView shareButton, deleteButton, wallpaperButton;
    ViewPager viewPager;
    ArrayList<String> imagePaths;
    /**
     * Used by the delete and wallpaper actions when they throw, for example when the list is empty
     * and the current index has no path; pressing OK closes the screen.
     */
    public void showNoImageDialog() {
        new AlertDialog.Builder(this).setMessage("No Image Available!").setPositiveButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        }).create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full);
        viewPager =  findViewById(R.id.viewpager);
        imagePaths = new ArrayList<>();
        File direct = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Diwali Photo Frames/");
        if (direct.isDirectory()) {
            File[] list = direct.listFiles();
            // listFiles returns null for an unreadable folder; the null check ends the loop at
            // once and leaves the list empty.
            for (int i = 0; list != null && i < list.length; i++) {
                imagePaths.add(list[i].getAbsolutePath());
            }
        }
        viewPager.setAdapter(new ImagePagerAdapter(this,
                imagePaths));
        // A missing extra gives 0, so the pager opens on the first image.
        int pos = getIntent().getIntExtra("pos", 0);
        viewPager.setCurrentItem(pos);
        shareButton =  findViewById(R.id.share);
        deleteButton =  findViewById(R.id.delete);
        wallpaperButton =  findViewById(R.id.set);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                // The authority string comes from a resource and has to name the app's declared
                // FileProvider for getUriForFile to produce the content URI.
                Uri photoURI = FileProvider.getUriForFile(getApplicationContext(), getString(R.string.provider_name),new File(imagePaths.get(viewPager.getCurrentItem())));
                shareIntent.setType("image/*");
                shareIntent.putExtra(android.content.Intent.EXTRA_STREAM,photoURI );
                startActivity(Intent.createChooser(shareIntent, "Share image using"));
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    File file = new File(imagePaths.get(viewPager.getCurrentItem()));
                    file.delete();
                    // The scan broadcast for the deleted file's URI lets the media index drop the
                    // removed image.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    Toast.makeText(getApplicationContext(), "Image Deleted", Toast.LENGTH_SHORT).show();
                    // The list is rebuilt from disk rather than by removing one entry, so it
                    // matches the folder as it is after the delete.
                    imagePaths = new ArrayList<>();
                    File direct = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Diwali Photo Frames/");
                    if (direct.isDirectory()) {
                        File[] list = direct.listFiles();
                        for (int i = 0; i < list.length; i++) {
                            imagePaths.add(list[i].getAbsolutePath());
                        }

                        // When the last image is gone, the empty folder is removed and the screen
                        // is closed; execution still continues, and the adapter below is set on
                        // the empty list before the activity finishes.
                        if (list.length == 0){
                            direct.delete();
                            finish();
                        }
                    }
                    viewPager.setAdapter(new ImagePagerAdapter(FullImageView.this,imagePaths));
                } catch (Exception e) {
                    showNoImageDialog();
                }
            }
        });

        wallpaperButton.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                try {
                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
                    try {
                        // The file is decoded at full size and handed to the wallpaper. An
                        // IOException from setBitmap only shows a failure toast, while any other
                        // exception, such as an out-of-range index on an empty list, reaches the
                        // outer catch and the dialog.
                        myWallpaperManager.setBitmap(BitmapFactory.decodeFile(imagePaths.get(viewPager.getCurrentItem())));
                        Toast.makeText(FullImageView.this, "Wallpaper Set Successfully!!", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        Toast.makeText(FullImageView.this, "Setting WallPaper Failed!!", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    showNoImageDialog();
                }
            }
        });
    }

    /**
     * Inflates one page per position and uses the inflated page view itself as the key object,
     * which is why isViewFromObject compares the view with the object and destroyItem removes the
     * object as a view.
     */
    public class ImagePagerAdapter extends PagerAdapter {
        private Context context;

        private ArrayList<String> paths;

        private LayoutInflater inflater;

        public ImagePagerAdapter(Context context, ArrayList<String> paths) {
            this.context = context;
            this.paths = paths;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            // Inflated without attaching, so the page is added to the container explicitly below
            // and can then be returned as its key.
            View imageLayout = inflater.inflate(R.layout.custom, view, false);
            assert imageLayout != null;
            ImageView imageView = imageLayout.findViewById(R.id.image);
            imageView.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
            view.addView(imageLayout, 0);
            return imageLayout;
        }

        /**
         * Pager state is not kept: saveState returns null and restoreState ignores whatever it
         * receives.
         */
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

    }

}
