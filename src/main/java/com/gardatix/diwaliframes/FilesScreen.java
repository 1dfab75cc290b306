/*
 * Shows every file in the "Diwali Photo Frames" folder of external storage as a grid of decoded
 * thumbnails, with an adaptive banner ad below and a menu entry that shares a store link as text.
 * onCreate starts FileLoadTask, which builds a ThumbnailAdapter off the main thread and posts it
 * to the grid only when the folder held files. onPostExecute then reads the static imagePaths that
 * the adapter's constructor set, and if it is empty shows a dialog that closes the screen.
 * onResume builds a fresh adapter each time the screen returns, and tapping a cell opens
 * FullImageView with that cell's position.
 */
package com.gardatix.diwaliframes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ShareActionProvider;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class FilesScreen extends Activity {

    private ShareActionProvider shareProvider;
    GridView gridView;
    ThumbnailAdapter adapter;
    /**
     * This list is static and points at the list of the most recently built ThumbnailAdapter once
     * that list is full. Each adapter reads the list it filled.
     */
    public static ArrayList<String> imagePaths;
    private AdView bannerAd;
    FrameLayout adContainer;

    /**
     * Sizes the banner to the screen width and loads it with a plain request; if that fails, the
     * listener loads the adView view from the layout again with a request limited to G-rated
     * content.
     */
    private void loadBannerAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = buildAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdView admAdview = findViewById(R.id.adView);
                admAdview.setVisibility(View.VISIBLE);
                Bundle extras = new Bundle();
                extras.putString("max_ad_content_rating", "G");

                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                if (admAdview != null) {
                    admAdview.loadAd(adRequest);
                }
            }
        });

        bannerAd.loadAd(adRequest);
    }

    /**
     * Converts the display width from pixels to density-independent units, truncating: 1080 px at
     * density 2.75 gives 392.7, so 392, which is passed to AdSize.a.
     */
    private AdSize buildAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int adWidth = (int) (widthPixels / density);

        return AdSize.a(this, adWidth);
    }

    /**
     * The store address is built from getPackageName(), so the shared text follows whatever
     * package the app is installed under.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/*");
        shareIntent.putExtra(Intent.EXTRA_TITLE, "Diwali Photo Frames");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Diwali Photo Frames\n" + "https://play.google.com/store/apps/details?id="
                + getPackageName());
        return shareIntent;
    }

    /**
     * Lists the folder once, in its constructor, and decodes one bitmap per cell as cells are
     * bound; a new adapter is needed to see files added or removed later.
     */
    class ThumbnailAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private ArrayList<String> paths = new ArrayList<>();

        ThumbnailAdapter() {
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The same folder path is listed again by FullImageView, which turns the tapped
            // position back into a file.
            File direct = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Diwali Photo Frames/");
            if (direct.isDirectory()) {
                File[] list = direct.listFiles();
                // listFiles returns null when the folder can't be read, so the length falls back
                // to 0 and the adapter stays empty.
                for (int length = list == null ? 0 : list.length, i = 0; i < length; i++) {
                    paths.add(list[i].getAbsolutePath());
                }
            }
            // Every new adapter replaces the shared list, including the one built in onResume, so
            // imagePaths reflects whichever adapter was constructed last.
            imagePaths = paths;
        }

        public int getCount() {
            return paths.size();
        }

        /**
         * Returns the position itself rather than the path at that position.
         */
        public Object getItem(int position) {
            return position;

        }

        public long getItemId(int position) {
            return position;
        }

        class ThumbnailHolder {
            ImageView thumbnail;
        }

        /**
         * A recycled cell keeps its holder in the view tag, so the view lookup happens only when a
         * new cell is inflated; the image is decoded at full size on every bind.
         */
        public View getView(final int position, View view, ViewGroup parent) {
            View rowView;
            ThumbnailHolder holder;
            if (view == null) {
                holder = new ThumbnailHolder();
                rowView = inflater.inflate(R.layout.item, null);
                holder.thumbnail = rowView.findViewById(R.id.thumbImage);
                rowView.setTag(holder);

            } else {
                rowView = view;
                holder = (ThumbnailHolder) rowView.getTag();
            }
            
            // decodeFile returns null for a file that isn't a readable image, which leaves the
            // cell blank.
            Bitmap bm = BitmapFactory.decodeFile(paths.get(position));
            holder.thumbnail.setImageBitmap(bm);
            // The listener is set again on each bind so a recycled cell opens the position it now
            // shows, not the one it was created for.
            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent myIntent = new Intent(getApplicationContext(), FullImageView.class);
                    myIntent.putExtra("pos", position);
                    startActivity(myIntent);
                }
            });
            return rowView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.files);
        gridView = findViewById(R.id.grid);
        // The empty array only fills the varargs; doInBackground never reads its params.
        new FileLoadTask().execute(new String[0]);
        adContainer = findViewById(R.id.ad_view_container);
        bannerAd = new AdView(this);
        bannerAd.setAdUnitId(getString(R.string.adaptive_banner_ad_unit_id));
        adContainer.addView(bannerAd);
        loadBannerAd();
    }

    /**
     * The folder scan runs in doInBackground, but setAdapter touches the view and must run on the
     * UI thread, hence runOnUiThread.
     */
    public class FileLoadTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            adapter = new ThumbnailAdapter();
            if (adapter.getCount() > 0) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        gridView.setAdapter(adapter);
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            // By now the adapter built in doInBackground has assigned imagePaths, so it is not
            // null; an empty list means no saved files, and pressing OK closes the screen.
            if (imagePaths.size() == 0) {
                new AlertDialog.Builder(FilesScreen.this).setMessage("You have no Saved Files.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                }).create().show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.items, menu);
        MenuItem item = menu.findItem(R.id.share);
        // The share intent is fixed once here when the menu is created; it does not depend on any
        // selected image.
        shareProvider = (ShareActionProvider) item.getActionProvider();
        shareProvider.setShareIntent(createShareIntent());
        return super.onCreateOptionsMenu(menu);
    }

    
    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the grid first gets an adapter built on the
        // main thread, and a non-empty one from FileLoadTask later replaces it; on return from
        // FullImageView the rescan drops deleted files.
        gridView.setAdapter(new ThumbnailAdapter());
    }
}
