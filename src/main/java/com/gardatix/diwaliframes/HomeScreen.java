/*
 * Lets the user pick a photo from the camera or the gallery, shrinks it to 400 pixels wide, stores
 * it in Global as the shared bitmap and shows it, then opens FramesActivity through
 * Global.launchWithAd once an image is set. Tapping the photo opens a dialog; each choice first
 * asks for permissions through PermissionHelper, whose system result onRequestPermissionsResult
 * forwards, and then starts the camera with request code 111 or the picker with 222.
 * onActivityResult handles both codes: gallery images go through Glide with a 400 by 400 target,
 * while camera images are read from the file whose path survives recreation, scaled, and turned by
 * their EXIF orientation. An adaptive banner ad loads in onCreate.
 */
package com.gardatix.diwaliframes;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.permission.helper.PermissionHelper;

import java.io.File;
import java.io.IOException;

public class HomeScreen extends Activity {

    ImageView photoView;
    TextView gotoFramesText;
    Animation zoomAnimation;
    Global app;
    String imagePath;
    private AdView bannerAd;
    FrameLayout adContainer;

    /**
     * Becomes true only when a bitmap has reached photoView; while it is false the frames link
     * shows a toast instead of moving on.
     */
    boolean imageSelected = false;

    /**
     * The file the camera writes into; it is set by createImageFile or rebuilt from the saved
     * imagePath in onCreate, and read when result 111 arrives.
     */
    File captureFile = null;
    File selectedFile;
    Bitmap selectedBitmap;
    PermissionHelper permissionHelper;

    /**
     * createTempFile adds a unique part between "temp" and ".png", so each capture gets a new
     * empty file in the app's own pictures folder; its path goes to imagePath so
     * onSaveInstanceState can keep it.
     */
    private File createImageFile() throws IOException {
        File image = File.createTempFile("temp", ".png", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        imagePath = image.getAbsolutePath();
        return image;
    }
    
    private void openCamera() {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A null resolveActivity means no app can take the capture intent, and the tap does
        // nothing.
        if (intent.resolveActivity(getPackageManager()) != null) {
            try {
                captureFile = createImageFile();
            } catch (IOException ignored) {
            }
            // Continue only if the File was successfully created
            if (captureFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this,
                        getResources().getString(R.string.provider_name),
                        captureFile);
                // Passing EXTRA_OUTPUT makes the camera write the full photo into captureFile
                // instead of returning a small thumbnail in the result intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(intent, 111);
            }
        }
    }

    /**
     * Sizes the banner to the screen and loads it; on failure the listener reloads the layout's
     * adView view with a G-rated request.
     */
    private void loadBannerAd() {

        AdRequest adRequest = new AdRequest.Builder().build();

        AdSize adSize = buildAdSize();
        bannerAd.setAdSize(adSize);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdView  admAdview = findViewById(R.id.adView);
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
     * Width in dp is pixels divided by density, truncated to an int, for example 720 px at density
     * 2.0 gives 360.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored. rotate stays 0 unless EXIF says otherwise, and
        // limit is both the target width in pixels and Glide's requested size.
        if (resultCode == Activity.RESULT_OK) {
            int rotate = 0;
            int limit = 400;
            switch (requestCode) {
                case 222:
                    Uri imageUri = data.getData();
                    try {
                        selectedFile = FileUtils.getFile(this, imageUri);
                        // Glide loads asynchronously: the shared bitmap, the view and
                        // imageSelected change only later in onResourceReady, after this case has
                        // already reached break.
                        Glide.with(this)
                                .load(imageUri)
                                .asBitmap()
                                .into(new SimpleTarget<Bitmap>(limit, limit) {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> transition) {
                                        app.setSharedBitmap(bitmap);
                                        photoView.setImageBitmap(bitmap);
                                        imageSelected = true;
                                    }
                                });

                    } catch (Exception e) {
                       e.printStackTrace();
                    }
                    break;

                case 111:
                    // On an unreadable capture only a toast is shown; selectedFile keeps any
                    // earlier value, and when it is null the calls below throw into the outer
                    // catch.
                    if (captureFile != null && captureFile.canRead()){
                        selectedFile = captureFile;
                    } else {
                        Toast.makeText(getApplicationContext(), "Picture is not clear, Try Again", Toast.LENGTH_LONG).show();
                    }

                    try {
                        try {
                            ExifInterface exif = new ExifInterface(selectedFile.getAbsolutePath());
                            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

                            // Only the three rotation tags change rotate; any other value, the
                            // mirrored ones included, leaves it at 0.
                            switch (orientation) {
                                case ExifInterface.ORIENTATION_ROTATE_90:
                                    rotate = 90;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_180:
                                    rotate = 180;
                                    break;
                                case ExifInterface.ORIENTATION_ROTATE_270:
                                    rotate = 270;
                                    break;
                            }

                        } catch (IOException e) {
                           e.printStackTrace();
                        }


                        // A null decode shows a toast, and break leaves the switch without
                        // changing the shared bitmap or imageSelected.
                        selectedBitmap = BitmapFactory.decodeFile(selectedFile.getAbsolutePath());
                        if (selectedBitmap == null) {
                            Toast.makeText(getApplicationContext(), "Picture is not clear, Try Again", Toast.LENGTH_LONG).show();
                            break;
                        }
                        // Scales to exactly 400 px wide, keeping the aspect ratio and also
                        // enlarging smaller photos: 3000 by 4000 gives ratio 400/3000 ≈ 0.1333 and
                        // height 533.3, truncated to 533.
                        double height = selectedBitmap.getHeight();
                        double width = selectedBitmap.getWidth();
                        double ratio = limit / width;
                        double newheight = ratio * height;
                        selectedBitmap = Bitmap.createScaledBitmap(selectedBitmap, limit, (int) newheight, true);


                        // The rotation is applied after scaling, so a 90-degree turn of a 400 by
                        // 533 bitmap yields 533 by 400, and the final image is no longer 400
                        // pixels wide.
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotate);

                        // The rotated bitmap is built twice, once for Global and once for the
                        // view, so the two are separate objects.
                        app.setSharedBitmap(Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight(), matrix, true));

                        photoView.setImageBitmap(Bitmap.createBitmap(selectedBitmap, 0, 0, selectedBitmap.getWidth(), selectedBitmap.getHeight(), matrix, true));
                                imageSelected = true;

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_homescreen);



        adContainer = findViewById(R.id.ad_view_container);

        bannerAd = new AdView(this);

        bannerAd.setAdUnitId(getString(R.string.adaptive_banner_ad_unit_id));

        adContainer.addView(bannerAd);
        loadBannerAd();


        // app has to be set here because both result paths call app.setSharedBitmap.
        app = (Global) getApplication();
        // The camera may outlive this activity; the path of the photo it is writing is kept.
        if (savedInstanceState != null) imagePath = savedInstanceState.getString("imagePath");
        // captureFile is rebuilt from the restored path, which is what case 111 checks and reads.
        if (imagePath != null) captureFile = new File(imagePath);
        gotoFramesText = findViewById(R.id.tv_goto_frames);
        photoView = findViewById(R.id.choose_photo);
        gotoFramesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isUserTriggered is true and show is false, so Global may show an interstitial
                // first, and FramesActivity then opens from that ad's listener rather than here.
                if (imageSelected)
                    ((Global) getApplication()).launchWithAd(HomeScreen.this, new Intent(getApplicationContext(), FramesActivity.class), true, false);
                else Toast.makeText(getApplicationContext(), "Please Select An Image !", Toast.LENGTH_SHORT).show();
            }
        });

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is built on every tap of the photo.
                final Dialog dialog = new Dialog(HomeScreen.this);
                dialog.setTitle("Select Image ");
                dialog.setContentView(R.layout.dialog_layout);

                LinearLayout cameraText = dialog.findViewById(R.id.camera_text);
                cameraText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Take a photo with a camera
                        // From Android 13 on the old storage permissions are never granted, and the
                        // photo goes to this app's own folder, which needs none.
                        permissionHelper = new PermissionHelper(HomeScreen.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[]{Manifest.permission.CAMERA} : new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                        // Only onPermissionGranted goes on to the camera; the other callbacks show
                        // a toast or just write to the log.
                        permissionHelper.request(new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                openCamera();
                            }

                            @Override
                            public void onPermissionDenied() {
                                Toast.makeText(getApplicationContext(), "Storage Access Permission is Required", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPermissionDeniedBySystem() {
                                Log.d("", "onPermissionDeniedBySystem() called");
                            }


                            @Override
                            public void onIndividualPermissionGranted(String[] permissions) {
                                Log.d("", "onIndividualPermissionGranted() called with: grantedPermission = [" + TextUtils.join(",",permissions )+ "]");
                            }
                        });
                    }
                });

                LinearLayout galleryText = dialog.findViewById(R.id.gallery_text);
                galleryText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Pick photo from gallery. The picker needs no permission; storage is still
                        // asked where it can be granted, as saving the framed photo needs it there.
                        permissionHelper = new PermissionHelper(HomeScreen.this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[0] : new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                        // As with the camera, only the granted callback starts the picker, with
                        // request code 222 so onActivityResult routes it to the Glide branch.
                        permissionHelper.request(new PermissionHelper.PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, 222);
                            }

                            @Override
                            public void onPermissionDenied() {
                                Toast.makeText(getApplicationContext(), "Storage Access Permission is Required", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onPermissionDeniedBySystem() {
                                Log.d("", "onPermissionDeniedBySystem() called");
                            }


                            @Override
                            public void onIndividualPermissionGranted(String[] permissions) {
                                Log.d("", "onIndividualPermissionGranted() called with: grantedPermission = [" + TextUtils.join(",",permissions )+ "]");
                            }
                        });
                    }
                });
                dialog.show();
            }
        });
        zoomAnimation = AnimationUtils.loadAnimation(this, R.anim.zoomin);
        // setAnimation only attaches the zoom animation to the view; it isn't started explicitly
        // here.
        photoView.setAnimation(zoomAnimation);

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the capture path so a recreated activity can still find the file the camera wrote
        // to.
        outState.putString("imagePath", imagePath);
    }

    @Override
    protected void onDestroy() {
        // Only selectedBitmap, from the camera path, is recycled here; the gallery bitmap came
        // from Glide and is left untouched.
        try {
            if (selectedBitmap != null) {
                selectedBitmap.recycle();
            }
            selectedBitmap = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system's answer to the helper from the latest dialog choice; the field
        // stays null until a choice has been tapped, hence the check.
        if (permissionHelper != null) {
            permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
