/*
 * The activity places one of a set of frame overlays over a live camera preview or a picked image,
 * builds a combined image from them, then saves and shares it. onCreate fixes the frame list,
 * opens the camera when there is at least one camera and no image URI, sizes the preview surface
 * and fills a pager with one fragment per frame. The done button, the change-frame result and the
 * JPEG capture callback each build a CustomImageView1 in the frame container, and saveImage writes
 * that view's drawing cache to external storage. The share listener calls saveImage silently and
 * hands the resulting file to ShareHelper. The "Fashion" preferences carry the "CHOICE" mode,
 * screen and surface sizes and click flags between these steps, and the static camera is released
 * in onPause and onDestroy and reopened in onResume.
 */
package com.cybelia.womecasuallook;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class MyFragmentActivity extends LibWrapper {
    /**
     * Request code sent with the ChangeFrameActivity intent and matched again in onActivityResult.
     */
    static final int CHANGE_FASHION = 201;
    /**
     * Set true in onCreate and whenever a frame is placed on the image, and false when the final
     * share screen is shown.
     */
    static boolean frameApplied;
    public static Boolean appReady;
    /**
     * Static, so it is shared by every instance of the activity. It is opened in onCreate and
     * onResume and released in onPause, onDestroy and at the start of onResume.
     */
    static Camera camera = null;
    /**
     * Set true when the final share screen is shown and reset to false on each onStart.
     */
    static boolean cameraMode = false;
    private static final int NUM_PAGES = 26;
    protected static final int PICK_Camera_IMAGE = 100;
    File tempFile;
    SharedPreferences prefs;
    /**
     * Set once the camera toggle has been pressed.
     */
    boolean frontCamSelected;
    /**
     * True only when the single camera on the device faces the front. rotateBitmap reads it,
     * together with cameraId 1, to decide whether to flip the capture.
     */
    boolean mirrored;
    boolean enabled = true;
    Context context;
    /**
     * The share listener sets this around its own saveImage call, so the "Saved" toast appears
     * only for an explicit save.
     */
    private boolean skipSavedToast;
    private ViewPager viewPager;
    FramePagerAdapter pagerAdapter;
    ViewPager pagerView;
    RelativeLayout frameContainer;
    RelativeLayout captureLayout;
    RelativeLayout header;
    RelativeLayout footer;
    RelativeLayout finalFooter;
    RelativeLayout finalHeader;
    ImageButton doneButton;
    LinearLayout backIcon;
    LinearLayout backIcon1;
    ImageView facebookButton, slideButton;
    ImageView googleButton;
    ImageView whatsappButton;
    ImageView instagramButton;
    ImageView shareButton;
    ImageView saveButton;
    ImageView changeFrameButton;
    ImageView frontCamButton;
    ShareHelper shareHelper;
    private File shareFile;
    String appUrl;
    ImageView captureButton;
    SurfaceView surfaceView;
    FrameLayout sideMenu;
    Animation slideOutAnimation;
    ListView listView;
    TextView noInternetText;
    ImageView selCategoryIcon;
    ImageView categoryIcon;
    GridImageAdapter listAdapter;
    /**
     * Drawable ids shown by the pager. They come from the "frame_array" extra, or else from
     * frameResources or emptyFrames according to the stored "selected" preference.
     */
    int[] frameIds;
    /**
     * Holds the last position the pager asked the adapter for. Because the pager also creates
     * neighbouring pages, this can differ from viewPager.getCurrentItem().
     */
    int currentPage = -1;
    /**
     * Stays -1 until the first done press in gallery or social mode picks a frame. That -1 is what
     * makes the done button run its frame-placing step instead of its share-screen step.
     */
    int selectedFrame = -1;
    /**
     * Frame index sent to ChangeFrameActivity as "frame" and read back from its "currentFrame"
     * result.
     */
    int frameChoice = -1;
    Preview preview;
    /**
     * Compared with the stored "selected" preference: when they match (both 0), the built-in
     * frames are used.
     */
    int selectedIndex = 0;
    int defaultIndex = 1;
    /**
     * Starts at 0, so the first camera is opened. The front camera button switches it between 0
     * and 1.
     */
    int cameraId;
    /**
     * The 26 built-in frame drawables. onActivityResult indexes this array directly with the
     * chosen frame, whichever list the pager shows.
     */
    int[] frameResources = { R.drawable.frame_a, R.drawable.frame_b,
            R.drawable.frame_c,

    R.drawable.frame_d, R.drawable.frame_e, R.drawable.frame_f,
            R.drawable.frame_g,

    R.drawable.frame_h, R.drawable.frame_i, R.drawable.frame_j,

    R.drawable.frame_k, R.drawable.frame_l, R.drawable.frame_m,

    R.drawable.frame_n, R.drawable.frame_o, R.drawable.frame_p,

    R.drawable.frame_q, R.drawable.frame_r, R.drawable.frame_s,

    R.drawable.frame_t, R.drawable.frame_u, R.drawable.frame_v,

    R.drawable.frame_w, R.drawable.frame_x, R.drawable.frame_y,

    R.drawable.frame_z };
    /**
     * A zero-length list, which gives the pager no pages.
     */
    int[] emptyFrames = new int[]
    {};
    int cameraCount;
    String packageName;
    Uri captureUri;
    Bitmap capturedBitmap, scaledBitmap, galleryBitmap;
    FileOutputStream outputStream;
    /**
     * Set to "<current millis>.jpg" each time the final screen is shown. saveImage uses it as the
     * output name, so each visit to the final screen gets its own file.
     */
    String fileName, pendingFileName;
    /**
     * savedFile keeps the last file saveImage resolved, and saveDir the directory it wrote to.
     */
    File savedFile, saveDir;
    /**
     * A non-null value means image mode: onCreate skips the camera setup, and the camera code in
     * the lifecycle methods does nothing.
     */
    Uri imageUri;
    /**
     * The combined frame-and-photo view that saveImage renders and the change-frame result
     * updates.
     */
    CustomImageView1 customImageView;

    /**
     * Neither argument is stored. All state is built in onCreate.
     */
    public MyFragmentActivity(Context context, int[] imageIds) {
    }

    public MyFragmentActivity() {
    }

    @Override
    public void onBackPressed() {
        if (sideMenu.getVisibility() == View.VISIBLE) {

            // slideOutAnimation is assigned in the slide button handler, which is also where the
            // menu is made visible.
            sideMenu.startAnimation(slideOutAnimation);
            sideMenu.setVisibility(View.INVISIBLE);
        } else {
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
                finish();
            } else {
                MobileCore.showInterstitial(this,
                        MobileCore.AD_UNIT_SHOW_TRIGGER.APP_EXIT,
                        new CallbackResponse() {

                            @Override
                            public void onConfirmation(CallbackResponse.TYPE type) {
                                finish();

                            }
                        });
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The fullscreen flag and the no-title feature are set before setContentView, because a
        // window feature has to be requested before content is added.
        super.onCreate(savedInstanceState);
        Log.d("tag", "onCreate: ");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        prefs = this.getSharedPreferences("Fashion",
                Context.MODE_PRIVATE);
        // Both click flags are cleared on every creation. "clickValue" becomes true on capture,
        // and recreateClickListener only acts once "Clicked" is true.
        prefs.edit().putBoolean("clickValue", false).commit();
        prefs.edit().putBoolean("Clicked", false).commit();
        setContentView(R.layout.setting_frames);
        context = this;
        selCategoryIcon = (ImageView) findViewById(R.id.sel_category);
        categoryIcon = (ImageView) findViewById(R.id.category);
        appReady = true;
        // Example: with no "frame_array" extra and a stored "selected" of 0, the pager gets the 26
        // built-in frames. Any other stored value gives an empty list and so a pager with no
        // pages.
        frameIds = getIntent().getIntArrayExtra("frame_array");
        if (frameIds == null) {
            if (prefs.getInt("selected", 0) == selectedIndex) {
                frameIds = frameResources;

                Log.d("selected", "Men");
            } else {

                Log.d("selected", "Women");

                frameIds = emptyFrames;
            }

        }
        // Two interstitial sources are prepared here; the exit paths try interstitialAd first and
        // fall back to MobileCore.
        loadInterstitialAd();
        initMobileCore(MobileCore.AD_UNITS.INTERSTITIAL);
        frameApplied = true;
        // The comparison ignores case. Even in camera mode, a "URI" extra read further down can
        // still set imageUri.
        if (prefs.getString("CHOICE", "Camera").equalsIgnoreCase("Camera")) {
            imageUri = null;
        }
        shareHelper = new ShareHelper(context);
        cameraCount = Camera.getNumberOfCameras();

        // The raw display size is stored as "Width" and "Height" and passed to the preview-size
        // selection below.
        int width = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();
        Log.d("tag", "width: " + width);
        int height = ((WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getHeight();
        Log.d("tag", "height: " + height);
        prefs.edit().putInt("Width", width).commit();
        prefs.edit().putInt("Height", height).commit();

        // Store page of this package. It is passed as the text to every share target.
        appUrl = "https://play.google.com/store/apps/details?id="
                + getPackageName();

        surfaceView = (SurfaceView) findViewById(R.id.layout_content);
        captureButton = (ImageView) findViewById(R.id.click);
        sideMenu = (FrameLayout) findViewById(R.id.frame2);
        // The side menu lists the categories from FirstActivity. Tapping a row opens that
        // category's package in the store.
        listView = (ListView) sideMenu.findViewById(R.id.listview1);
        listView.setOnItemClickListener(itemClickListener);
        noInternetText = (TextView) sideMenu.findViewById(R.id.no_internet);
        listAdapter = new GridImageAdapter(FirstActivity.imageCache, context,
                FirstActivity.categories);
        listView.setAdapter(listAdapter);
        footer = (RelativeLayout) findViewById(R.id.footer);
        header = (RelativeLayout) findViewById(R.id.header);
        doneButton = (ImageButton) findViewById(R.id.done);
        finalFooter = (RelativeLayout) findViewById(R.id.final_footer);
        finalHeader = (RelativeLayout) findViewById(R.id.final_header);
        frontCamButton = (ImageView) findViewById(R.id.frontCam);

        backIcon = (LinearLayout) findViewById(R.id.back_icon);
        backIcon1 = (LinearLayout) findViewById(R.id.back_icon1);

        backIcon.setOnClickListener(editClickListener);
        backIcon1.setOnClickListener(editClickListener);
        changeFrameButton = (ImageView) findViewById(R.id.change_frame);
        Log.i("change", "changeframe " + changeFrameButton);
        changeFrameButton.setOnClickListener(editClickListener);

        facebookButton = (ImageView) findViewById(R.id.fb);
        googleButton = (ImageView) findViewById(R.id.google);
        whatsappButton = (ImageView) findViewById(R.id.whatsapp);
        instagramButton = (ImageView) findViewById(R.id.instagram);
        shareButton = (ImageView) findViewById(R.id.share);
        slideButton = (ImageView) findViewById(R.id.slideButton);
        slideButton.setOnClickListener(editClickListener);
        facebookButton.setOnClickListener(shareClickListener);
        whatsappButton.setOnClickListener(shareClickListener);
        instagramButton.setOnClickListener(shareClickListener);
        googleButton.setOnClickListener(shareClickListener);
        shareButton.setOnClickListener(shareClickListener);
        // The front camera button shares saveClickListener, which tells the two buttons apart by
        // view id.
        frontCamButton.setOnClickListener(saveClickListener);
        doneButton.setOnClickListener(editClickListener);
        saveButton = (ImageView) findViewById(R.id.save);
        captureButton.setOnClickListener(captureClickListener);
        // The final header and footer stay hidden until the second done press or the camera done
        // press.
        finalFooter.setVisibility(View.GONE);
        finalHeader.setVisibility(View.GONE);
        saveButton.setOnClickListener(saveClickListener);
        tempFile = new File(Environment.getExternalStorageDirectory(),
                "Img1.jpg");

        frameContainer = (RelativeLayout) findViewById(R.id.fragment);
        viewPager = (ViewPager) findViewById(R.id.pager);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // In image mode the image behind the "URI" extra replaces child 0 of the frame
            // container. If decoding throws, galleryBitmap stays null and the view is built with
            // null.
            if (extras.containsKey("URI")) {
                Log.d("intent ", "myintent");

                imageUri = Uri.parse(getIntent().getStringExtra("URI"));

                Log.d("tag", "frgament uri : " + imageUri);
                // The view is removed at index 0 and the new one added back at index 0, so the
                // order of the other children is unchanged.
                frameContainer.removeViewAt(0);

                try {
                    galleryBitmap = MediaStore.Images.Media.getBitmap(
                            getContentResolver(), imageUri);
                    Log.d("test", "galbitmap: " + galleryBitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                customImageView = new CustomImageView1(this, galleryBitmap);
                Log.d("error", "add view");
                frameContainer.addView(customImageView, 0);

            }

        } else {
            Log.d("intent: ", "intent");
        }

        Log.d("mCamera", "CameraScreen numCams" + cameraCount);
        // The camera path runs only with at least one camera and no picked image. Otherwise the
        // capture and toggle buttons are hidden and the done button, showing the selection image,
        // starts the flow.
        if (cameraCount > 0 && imageUri == null) {
            if (cameraCount > 1) {
                frontCamButton.setVisibility(View.VISIBLE);
            } else {
                frontCamButton.setVisibility(View.GONE);

                // With a single camera the toggle is hidden. The capture is mirrored if that
                // camera faces the front.
                Camera.CameraInfo info = new Camera.CameraInfo();
                // cameraId is still 0 here, so this checks the first camera.
                Camera.getCameraInfo(cameraId, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    mirrored = true;
                }

            }

            try {
                Log.d("check", "numCams " + cameraCount);
                // Any RuntimeException from opening or configuring the camera is caught. It skips
                // the preview setup and surface sizing, so the "Wsurface" and "Hsurface"
                // preferences are not written.
                camera = Camera.open(cameraId);
                Camera.Parameters parameters = camera.getParameters();
                List<Camera.Size> previewSizes = parameters
                        .getSupportedPreviewSizes();
                // The preview is rotated 90 degrees so that it shows in portrait.
                camera.setDisplayOrientation(90);

                Log.d("mCamera", "CameraScreen camera " + camera);

                preview = new Preview(context,
                        (SurfaceView) findViewById(R.id.layout_content), camera);

                preview.getOptimalPreviewSize(previewSizes, width, height);
                // The surface is sized from this ordered choice of preview size.
                Camera.Size finalSize = preview.findOrderedPreviewSize(previewSizes,
                        width, height);
                Log.d("params", "screen width:" + width + "  height:" + height);
                Log.d("params", "preview size width:" + finalSize.width
                        + "  height:" + finalSize.height);
                // The preview is shown rotated by 90 degrees, so width and height swap
                surfaceView.getLayoutParams().width = finalSize.height;
                surfaceView.getLayoutParams().height = finalSize.width;
                // The swapped size is stored for the capture callback. Example: a 1280x720 preview
                // gives a 720x1280 surface, so "Wsurface" is 720 and "Hsurface" is 1280.
                prefs.edit().putInt("Wsurface", finalSize.height).commit();
                prefs.edit().putInt("Hsurface", finalSize.width).commit();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            }

        } else {
            captureButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            doneButton.setImageResource(R.drawable.selectfashion);

            frontCamButton.setVisibility(View.GONE);

        }

        // The adapter is built only after frameIds is final, because it sizes its fragment array
        // from frameIds when it is constructed.
        pagerAdapter = new FramePagerAdapter(getSupportFragmentManager());
        viewPager.setVisibility(View.VISIBLE);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        cameraMode = false;
    }

    /**
     * Hides the change-frame button and sets "clickValue" before taking the picture. Any exception
     * from takePicture is printed and swallowed, including the NullPointerException when no camera
     * is open, so the screen then stays on the preview.
     */
    View.OnClickListener captureClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            changeFrameButton.setVisibility(View.GONE);
            prefs.edit().putBoolean("clickValue", true).commit();
            try {
                camera.takePicture(shutterCallback, rawPictureCallback,
                        jpegPictureCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };
    /**
     * Handles the done, change-frame, both back, and slide-menu buttons by view id.
     */
    View.OnClickListener editClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("change", "edit listener");
            switch (v.getId()) {
            case R.id.done:
                // With no stored choice this branch counts as "Gallery", while other lookups of
                // "CHOICE" use other defaults.
                String choice = prefs.getString("CHOICE", "Gallery");

                if (choice.equals("Gallery") || choice.equals("Social")) {

                    // Done works in two steps in gallery or social mode. The first press, while
                    // selectedFrame is -1, fixes the frame and builds the combined view; the next
                    // press moves to the share screen.
                    if (getSelectedFrame() == -1) {

                        // Example: with the pager on page 3, selectedFrame and frameChoice both
                        // become 3, and frameIds[3] is the overlay.
                        selectedFrame = viewPager.getCurrentItem();
                        frameChoice = selectedFrame;

                        // This runs only while the pager is still showing.
                        if (viewPager.getVisibility() == View.VISIBLE) {
                            viewPager.setVisibility(View.INVISIBLE);
                            frameContainer.removeView(pagerView);
                            pagerAdapter.notifyDataSetChanged();
                            // With a picked image, the frame bitmap is decoded from the resources
                            // of the package stored under "PACKAGE" (by default this app) and
                            // combined with galleryBitmap. If that throws, customImageView keeps
                            // its earlier view, which is then re-added after the container is
                            // cleared.
                            if (galleryBitmap != null) {
                                packageName = prefs.getString("PACKAGE",
                                        context.getPackageName());

                                try {

                                    customImageView = new CustomImageView1(
                                            context,
                                            BitmapFactory.decodeResource(
                                                    ResourceLoader
                                                            .loadResources(
                                                                    context,
                                                                    packageName),
                                                    frameIds[selectedFrame]),
                                            galleryBitmap, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                frameContainer.removeAllViews();
                            }
                            else {
                                // Without a picked image the view is built from the frame id
                                // alone, and the container's child at index 1 is dropped before
                                // the view is added.
                                customImageView = new CustomImageView1(context,
                                        frameIds[selectedFrame]);

                                frameContainer.removeViewAt(1);
                            }
                            frameContainer.addView(customImageView);

                        }

                        Log.d("tag", "selected frame: " + selectedFrame);
                        doneButton.setImageResource(R.drawable.done);
                        footer.invalidate();
                        frameApplied = true;
                        break;

                    } else {

                        // Second press: the share screen replaces the editing bars, a banner ad is
                        // loaded, and a new timestamp file name is prepared for saveImage.
                        header.setVisibility(View.GONE);
                        footer.setVisibility(View.GONE);
                        finalHeader.setVisibility(View.VISIBLE);
                        finalFooter.setVisibility(View.VISIBLE);
                        loadBannerAd();
                        frameApplied = false;
                        cameraMode = true;
                        customImageView.invalidate();

                        pendingFileName = String.format("%d.jpg",
                                System.currentTimeMillis());
                        break;
                    }
                } else if (choice.equals("Camera")) {
                    // In camera mode the combined view already comes from the capture callback, so
                    // done goes straight to the share screen.
                    header.setVisibility(View.GONE);
                    footer.setVisibility(View.GONE);
                    finalHeader.setVisibility(View.VISIBLE);
                    finalFooter.setVisibility(View.VISIBLE);
                    frameApplied = false;
                    cameraMode = true;
                    pendingFileName = String.format("%d.jpg",
                            System.currentTimeMillis());
                }
                break;

            case R.id.change_frame:
                // In camera mode, or before any frame was chosen, the picker opens on the pager's
                // current page. Otherwise it opens on the last chosen frame.
                Intent intent = new Intent(context,
                        ChangeFrameActivity.class);
                if (prefs.getString("CHOICE", "Social").equals("Camera")
                        || frameChoice == -1) {
                    pagerAdapter.notifyDataSetChanged();
                    frameChoice = viewPager.getCurrentItem();
                }
                intent.putExtra("frame", frameChoice);
                startActivityForResult(intent, CHANGE_FASHION);

                break;
            // Same exit path as onBackPressed once the side menu is closed.
            case R.id.back_icon:
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    finish();
                } else {
                    MobileCore.showInterstitial(MyFragmentActivity.this,
                            MobileCore.AD_UNIT_SHOW_TRIGGER.APP_EXIT,
                            new CallbackResponse() {

                                @Override
                                public void onConfirmation(CallbackResponse.TYPE type) {
                                    finish();

                                }
                            });
                }
                break;

            // Second back button, with the same interstitial exit.
            case R.id.back_icon1:
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.show();
                    finish();
                } else {
                    MobileCore.showInterstitial(MyFragmentActivity.this,
                            MobileCore.AD_UNIT_SHOW_TRIGGER.APP_EXIT,
                            new CallbackResponse() {

                                @Override
                                public void onConfirmation(CallbackResponse.TYPE type) {
                                    finish();

                                }
                            });
                }
                break;
            case R.id.slideButton:
                // The no-internet notice follows the current connectivity, and the list is
                // refreshed each time the menu is toggled.
                if (JsonFetcher.isNetworkAvailable(context)) {
                    noInternetText.setVisibility(View.GONE);
                } else {
                    noInternetText.setVisibility(View.VISIBLE);
                }
                listAdapter.notifyDataSetChanged();

                Animation slideRightAnimation = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.slideleft);
                // Loading the slide-out animation here is what gives onBackPressed an animation to
                // close the menu with.
                slideOutAnimation = AnimationUtils.loadAnimation(
                        getApplicationContext(), R.anim.slideright);
                // Only INVISIBLE opens the menu. Any other visibility closes it.
                if (sideMenu.getVisibility() == View.INVISIBLE) {
                    sideMenu.startAnimation(slideRightAnimation);
                    sideMenu.setVisibility(View.VISIBLE);
                } else {
                    sideMenu.startAnimation(slideOutAnimation);
                    sideMenu.setVisibility(View.INVISIBLE);
                }
                break;

            }
        }
    };
    View.OnClickListener saveClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Log.d("click", "save");
            switch (v.getId()) {
            case R.id.frontCam:
                // Marks that the toggle was used even when there is only one camera.
                frontCamSelected = true;
                // Toggle between the two cameras; onResume reopens the selected one
                if (cameraCount > 1) {
                    // Example: 0 becomes 1 and 1 becomes 0. Calling onResume directly then
                    // releases the current camera and opens the new id on the same preview
                    // surface.
                    if (cameraId == 0) {
                        cameraId = 1;
                    } else {
                        cameraId = 0;
                    }
                    onResume();

                }
                break;
            case R.id.save:

                Log.d("click", "saveclicked");
                Log.d("click", "save inside if");
                // Writes the combined view to storage and shows the "Saved" toast.
                saveImage();
                break;

            }
        }
    };
    /**
     * Recreates the activity only when the "Clicked" preference is true. onCreate resets that
     * preference to false.
     */
    View.OnClickListener recreateClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (prefs.getBoolean("Clicked", false)) {
                recreate();
            }
        }
    };
    /**
     * Raw image data is ignored. Only the JPEG callback is used.
     */
    Camera.PictureCallback rawPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

        }
    };

    /**
     * Decodes the JPEG, scales and rotates it, passes the capture to the pager fragment, and
     * replaces the container's contents with a combined view. It then writes the unchanged JPEG
     * bytes to a separate folder.
     */
    Camera.PictureCallback jpegPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int displayWidth = metrics.widthPixels;
            // The stored surface size is used when present. If camera setup failed and nothing was
            // stored, the display size is used instead.
            int width = prefs.getInt("Wsurface", metrics.widthPixels);
            int height = prefs.getInt("Hsurface", metrics.heightPixels);
            Log.d("params", "surface w/h:" + surfaceView.getWidth() + "  /"
                    + surfaceView.getHeight());
            capturedBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            Log.d("bit", "captured w: " + capturedBitmap.getWidth() + " h"
                    + capturedBitmap.getHeight() + "  Surface  w:" + width
                    + "  h:" + height + "  displayWidth:" + displayWidth + " uri:" + captureUri);
            // Height is width squared over height. Example: with a 720x1280 surface, 720*720/1280
            // = 405, giving a 720x405 landscape bitmap that rotateBitmap turns into 405x720.
            scaledBitmap = Bitmap.createScaledBitmap(capturedBitmap, width,
                    (int) ((float) (width * width) / height), true);

            Log.d("scale",
                    "locW: " + scaledBitmap.getWidth() + "     locH:"
                            + scaledBitmap.getHeight());

            // Turns the landscape sensor image upright, and mirrors it for a front camera.
            scaledBitmap = rotateBitmap(scaledBitmap);

            // The fragment is picked by currentPage, the last page the adapter created, and it
            // receives the unscaled capture.
            pagerAdapter.fragments[currentPage].imageView
                    .setCapture(capturedBitmap);
            pagerAdapter.fragments[currentPage].imageView.invalidate();
            // The capture is recycled and the field nulled right after it is handed over, to free
            // the full-size pixels before building the combined view.
            capturedBitmap.recycle();
            capturedBitmap = null;
            System.gc();
            // This is the same container as frameContainer. All of its children are removed before
            // the combined view is added.
            captureLayout = (RelativeLayout) findViewById(R.id.fragment);

            captureLayout.removeAllViews();

            Log.d("bit", "cusimg" + customImageView + "   pos:" + currentPage
                    + "  upbitmap:"
                    + pagerAdapter.fragments[currentPage].imageView.upBitmap);
            try {
                // The composed view takes the overlay and the live view from the visible pager
                // item. Any exception here leaves the container empty and the buttons unchanged.
                customImageView = new CustomImageView1(
                        context,
                        pagerAdapter.fragments[viewPager.getCurrentItem()].imageView.upBitmap,
                        scaledBitmap,
                        pagerAdapter.fragments[viewPager.getCurrentItem()].imageView);

                captureLayout.addView(customImageView);
                frontCamButton.setVisibility(View.GONE);
                captureButton.setVisibility(View.GONE);
                doneButton.setVisibility(View.VISIBLE);

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The original JPEG bytes, not the combined view, are written to a "camtest" folder
            // under external storage and named by the current millis. This is apart from the file
            // saveImage writes.
            try {
                File rootDir = Environment.getExternalStorageDirectory();
                File fileDir = new File(rootDir.getAbsolutePath()
                        + "/camtest");
                fileDir.mkdirs();
                String fileName = String.format("%d.jpg", System.currentTimeMillis());
                File file = new File(fileDir, fileName);
                outputStream = new FileOutputStream(file);
                outputStream.write(data);
                outputStream.flush();
                outputStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                // The stream is closed again only after a write failure. When opening the file
                // fails, the first catch handles it.
                e.printStackTrace();
                try {
                    outputStream.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }

    };

    /**
     * Does nothing on the shutter event.
     */
    Camera.ShutterCallback shutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {

        }

    };

    /**
     * Rotates the bitmap 90 degrees. For cameraId 1 or a single front camera, setScale resets the
     * matrix to a horizontal flip, which drops the first rotation, and then rotates 90 degrees and
     * shifts by the surface width, so the flip comes before the turn.
     */
    public final Bitmap rotateBitmap(Bitmap bmp) {
        Matrix m = new Matrix();

        m.postRotate(90);
        // Front camera images are mirrored as well as rotated
        if (cameraId == 1 || mirrored) {
            m.setScale(-1, 1);
            m.postRotate(90);
            m.postTranslate(surfaceView.getWidth(), 0);
        }
        // The size of the result follows the rotation. Example: a 720x405 input comes out 405x720.
        Bitmap rotated = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                bmp.getHeight(), m, true);

        return rotated;
    }

    @Override
    protected void onResume() {

        Log.d("tag", "onResume: ");
        if (Camera.getNumberOfCameras() > 0 && imageUri == null) {
            try {
                // The camera must be released before it is opened again. Because onCreate already
                // opened it, the first resume closes that camera and reopens it.
                if (camera != null) {
                    camera.stopPreview();
                    preview.setCamera(null);
                    camera.release();
                    camera = null;
                }
                camera = Camera.open(cameraId);

                Log.d("mCamera", "onResume camera " + camera);
                camera.setDisplayOrientation(90);
                // setPreviewDisplay can throw IOException, which is caught below together with any
                // RuntimeException from opening the camera.
                camera.setPreviewDisplay(preview.holder);

                camera.startPreview();
                preview.setCamera(camera);
                pagerAdapter.notifyDataSetChanged();
                frameContainer.getChildAt(0).invalidate();
                frameContainer.invalidate();
                surfaceView.invalidate();
            } catch (RuntimeException ex) {
                ex.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        super.onResume();

    }

    @Override
    protected void onPause() {
        Log.d("tag", "onPause:");
        // Releasing happens only in camera mode, matching where onCreate and onResume open the
        // camera.
        if (camera != null && imageUri == null) {

            // Because the Camera object is a shared resource, it's very
            // important to release it when the activity is paused.

            camera.stopPreview();
            preview.setCamera(null);
            camera.release();
            camera = null;
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d("tag", "onDestroy:");
        super.onDestroy();
        // Releases a camera that is still open when the activity is destroyed.
        if (camera != null && imageUri == null) {
            camera.stopPreview();
            preview.setCamera(null);
            camera.release();
            camera = null;
        }
    }

    /**
     * Builds one ImageFragment per frame id in its constructor and hands out those same instances
     * from getItem. The array length is fixed from frameIds at construction.
     */
    final class FramePagerAdapter extends FragmentStatePagerAdapter {
        ImageFragment fragments[] = new ImageFragment[frameIds.length];

        public FramePagerAdapter(FragmentManager fm) {
            super(fm);
            for (int i = 0; i < frameIds.length; i++) {
                fragments[i] = new ImageFragment(frameIds[i]);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Records every position the pager asks for, including neighbouring pages it builds
            // ahead of time.
            currentPage = position;
            return fragments[position];
        }

        @Override
        public int getCount() {
            // Zero when frameIds is the empty list, so the pager then shows nothing.
            return frameIds.length;
        }
    }

    /**
     * -1 until a frame is fixed by the first done press or by a change-frame result outside camera
     * mode.
     */
    final int getSelectedFrame() {

        return selectedFrame;
    }

    /**
     * Null in camera mode and when the picked image could not be decoded.
     */
    final Bitmap getGalleryBitmap() {
        return galleryBitmap;
    }

    /**
     * Renders customImageView's drawing cache as a JPEG at quality 90 into the external storage
     * root, named pendingFileName, and asks the media scanner to index it. When that file already
     * exists, nothing is written and only the toast is shown, so repeat saves and shares reuse one
     * file. With pendingFileName null, savedFile keeps its previous value; if it was never set,
     * savedFile.exists() throws.
     */
    final void saveImage() {

        // Turning on the drawing cache and building it are needed before getDrawingCache returns
        // the view's pixels.
        customImageView.setDrawingCacheEnabled(true);
        customImageView.buildDrawingCache();
        Bitmap mainBitmap = customImageView.getDrawingCache();

        File rootDir = Environment.getExternalStorageDirectory();
        File fileDir = new File(rootDir.getAbsolutePath());
        saveDir = fileDir;
        // The root directory normally exists already; mkdirs only creates what is missing.
        fileDir.mkdirs();
        Log.d("check", "cam clicked dir " + fileDir);
        fileName = pendingFileName;
        if (fileName != null) {
            File file = new File(fileDir, fileName);
            savedFile = file;
        }
        if (!savedFile.exists()) {

            try {
                outputStream = new FileOutputStream(savedFile);
            } catch (FileNotFoundException e1) {
                e1.printStackTrace();
                Log.d("tag", "e1 ");
                return;
            } catch (Exception e2) {
                e2.printStackTrace();
                return;
            }
            Log.d("tag",
                    "saved " + mainBitmap + "  outstream: " + outputStream);

            // The whole cached view is compressed into the open stream, which is flushed and
            // closed further down.
            boolean saved = mainBitmap.compress(Bitmap.CompressFormat.JPEG,
                    90, outputStream);

            // Let the media scanner pick up the saved image
            new MediaScannerConnection.MediaScannerConnectionClient() {

                private MediaScannerConnection mediaScannerConnection;

                {
                    mediaScannerConnection = new MediaScannerConnection(
                            getApplicationContext(), this);
                    mediaScannerConnection.connect();
                }

                @Override
                public void onMediaScannerConnected() {
                    mediaScannerConnection.scanFile(saveDir.toString() + "/"
                            + fileName, "image/jpg");
                    Log.d("saving", "after save  dir+filename:   "
                            + saveDir.toString() + "/" + fileName);
                }

                @Override
                public void onScanCompleted(String path, Uri uri) {

                    mediaScannerConnection.disconnect();

                }
            };
            // The share listener turns this toast off around its own save.
            if (!skipSavedToast) {
                Toast.makeText(context, "Saved", Toast.LENGTH_LONG).show();

            }
            try {
                outputStream.flush();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.d("tag", "e2 ");
            }

        }
        else {
            // The file already exists from an earlier save, so only the confirmation is shown.
            if (!skipSavedToast) {
                Toast.makeText(context, "Saved", Toast.LENGTH_LONG).show();

            }
        }

    }

    /**
     * The file from the most recent saveImage call. The share listener reads it right after
     * saving.
     */
    public final File getSavedFile() {
        return savedFile;
    }

    /**
     * Saves first, then shares the saved file and the app's store link. Example: tapping the
     * Facebook icon calls shareToTarget with "Image", appUrl, the file and FACEBOOK, while the
     * generic share icon uses shareImage.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Saving first makes getSavedFile point at the image to share, silently.
            skipSavedToast = true;
            saveImage();
            // The flag is restored right away, so a later explicit save shows its toast.
            skipSavedToast = false;
            shareFile = getSavedFile();
            switch (v.getId()) {
            case R.id.fb:
                Log.d("checkurl", "url" + getSavedFile());
                shareHelper.shareToTarget("Image", appUrl, shareFile,
                        ShareHelper.ShareTarget.FACEBOOK);

                break;
            case R.id.google:
                shareHelper.shareToTarget("Image", appUrl, shareFile,
                        ShareHelper.ShareTarget.GOOGLE_PLUS);
                break;

            case R.id.instagram:
                shareHelper.shareToTarget("Image", appUrl, shareFile,
                        ShareHelper.ShareTarget.INSTAGRAM);
                break;
            case R.id.whatsapp:
                shareHelper.shareToTarget("Image", appUrl, shareFile,
                        ShareHelper.ShareTarget.WHATS_APP);
                break;
            case R.id.share:
                shareHelper.shareImage(appUrl, shareFile);
                break;
            }

        }
    };
    /**
     * Opens the store page of the tapped category's package with an ACTION_VIEW intent.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            Log.d("click",
                    "view id:" + view.getId() + "  positon" + position + "  id:"
                            + id + "  package: "
                            + FirstActivity.categories.get(position).getPackageName());
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            storeIntent.setData(Uri
                    .parse("https://play.google.com/store/apps/details?id="
                            + FirstActivity.categories.get(position).getPackageName()));
            startActivity(storeIntent);

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("change", "onactivityresultc alled" + "\tresultcode:"
                + resultCode + "   request:" + requestCode + " data:" + data);

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            switch (requestCode) {

            case CHANGE_FASHION:
                frameChoice = data.getIntExtra("currentFrame", -1);
                Log.d("change", "sel_frame: " + frameChoice);
                if (frameChoice != -1) {
                    // Camera mode: before a capture (customImageView null) the pager page takes
                    // the new frame. After a capture, the sticker of the combined view is rebuilt
                    // instead.
                    if (prefs.getString("CHOICE", "Social").equals("Camera")) {
                        Log.d("change", "cam    selectframe:" + frameChoice
                                + "   custview:" + customImageView
                                + "   image"
                                + pagerAdapter.fragments[0].imageView);
                        if (customImageView == null) {

                            Log.d("change", "cam    if");
                            // Keep the position, scale and rotation of the current frame
                            float xbounds = pagerAdapter.fragments[viewPager
                                    .getCurrentItem()].imageView.layer.centerX;
                            float ybounds = pagerAdapter.fragments[viewPager
                                    .getCurrentItem()].imageView.layer.centerY;
                            float scale = pagerAdapter.fragments[viewPager
                                    .getCurrentItem()].imageView.layer.scale;
                            float rotation = pagerAdapter.fragments[viewPager
                                    .getCurrentItem()].imageView.layer.getRotation();
                            // The pager jumps to the picked frame, whose page gets the new layer
                            // with the saved x, y, scale and rotation.
                            viewPager.setCurrentItem(frameChoice);
                            // The new layer uses the built-in drawable at frameChoice from this
                            // app's resources, and is then given the saved centre, scale and
                            // rotation.
                            pagerAdapter.fragments[viewPager.getCurrentItem()].imageView.layer = new StickerImage(
                                    BitmapFactory.decodeResource(getResources(),
                                            frameResources[frameChoice]),
                                    context,
                                    pagerAdapter.fragments[viewPager
                                            .getCurrentItem()].imageView);
                            pagerAdapter.fragments[viewPager.getCurrentItem()].imageView.layer.centerX = xbounds;
                            pagerAdapter.fragments[viewPager.getCurrentItem()].imageView.layer.centerY = ybounds;
                            pagerAdapter.fragments[viewPager.getCurrentItem()].imageView.layer
                                    .setScale(scale);
                            pagerAdapter.fragments[viewPager.getCurrentItem()].imageView.layer
                                    .setRotation(rotation);
                            pagerAdapter.fragments[viewPager.getCurrentItem()].imageView
                                    .invalidate();

                        } else {
                            // The sticker is rebuilt at the same centre and scale with the new
                            // frame bitmap.
                            if (customImageView.sticker != null) {
                                Log.d("change", "cam    custimg:"
                                        + customImageView + "   image:"
                                        + customImageView.layer + "  sticker:"
                                        + customImageView.sticker);
                                float scale2 = customImageView.sticker.scale;
                                // upBitmap is replaced too, so that the view's overlay bitmap
                                // matches the new sticker.
                                customImageView.upBitmap = BitmapFactory
                                        .decodeResource(getResources(),
                                                frameResources[frameChoice]);
                                customImageView.sticker = new Sticker(context,
                                        customImageView.upBitmap,
                                        customImageView.sticker.centerX,
                                        customImageView.sticker.centerY,
                                        customImageView.layer);
                                customImageView.sticker.scale = scale2;
                                customImageView.invalidate();
                            }
                        }
                    } else {
                        // Gallery or social mode: the choice becomes the selected frame. An
                        // existing sticker is rebuilt at the same centre and scale with the chosen
                        // drawable, and the break leaves the switch, skipping the placement and
                        // button updates below.
                        selectedFrame = frameChoice;

                        if (customImageView.sticker != null) {
                            float scale = customImageView.sticker.scale;
                            customImageView.sticker = new Sticker(context,
                                    BitmapFactory.decodeResource(getResources(),
                                            frameResources[selectedFrame]),
                                    customImageView.sticker.centerX,
                                    customImageView.sticker.centerY,
                                    customImageView.layer);
                            customImageView.sticker.scale = scale;
                            customImageView.invalidate();
                            break;
                        }

                        // With no sticker yet, the frame is placed the same way as on the first
                        // done press while the pager is still showing.
                        if (viewPager.getVisibility() == View.VISIBLE) {
                            viewPager.setVisibility(View.INVISIBLE);
                            frameContainer.removeView(pagerView);
                            pagerAdapter.notifyDataSetChanged();
                            if (galleryBitmap != null) {
                                packageName = prefs.getString("PACKAGE",
                                        context.getPackageName());

                                try {

                                    customImageView = new CustomImageView1(
                                            context,
                                            BitmapFactory.decodeResource(
                                                    ResourceLoader
                                                            .loadResources(
                                                                    context,
                                                                    packageName),
                                                    frameIds[selectedFrame]),
                                            galleryBitmap, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                frameContainer.removeAllViews();
                            }
                            else {
                                customImageView = new CustomImageView1(context,
                                        frameIds[selectedFrame]);

                                frameContainer.removeViewAt(1);
                            }
                            frameContainer.addView(customImageView);

                        }

                        // The done button now leads to the share screen, and the change-frame
                        // button is shown again.
                        doneButton.setImageResource(R.drawable.done);
                        footer.invalidate();
                        frameApplied = true;
                        changeFrameButton.setVisibility(View.VISIBLE);

                    }

                }
                break;

            }

        }

    }

}
