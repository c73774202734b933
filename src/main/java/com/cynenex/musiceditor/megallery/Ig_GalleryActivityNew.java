/*
 * Lets the user pick videos or images from the device's MediaStore, capture new ones with a camera
 * app, and hands the chosen paths to Ig_appCode. The intent extras galleryType, inputType and flag
 * choose the layout and behaviour in onCreate. The list first shows folder buckets through
 * initVideo, and allVideoShow switches it to a flat list of every item; isBucketload records which
 * of the two is showing, and the back handling reads it to either return to the buckets or leave.
 * In the multi-select layout, captured clips gather in selectedVideoPathLocal, a reorderable drag
 * grid capped at ten entries, and the done button joins their paths for merging. The static
 * instance and the views must be set up in onCreate before any listener or spacing helper runs.
 */
package com.cynenex.musiceditor.megallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cynenex.musiceditor.R;
import com.cynenex.musiceditor.megallery.config.Ig_HorizontalSpaceItemDecoration;
import com.cynenex.musiceditor.megallery.config.Ig_InputLibraryConfig;
import com.cynenex.musiceditor.megallery.config.Ig_VerticalSpaceItemDecoration;
import com.cynenex.musiceditor.megallery.config.Ig_appCode;
import com.cynenex.musiceditor.megrid.Ig_DynamicGridView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Most state is held in public fields, and the activity passes itself through the static instance
 * to Ig_appCode, so callers outside this class can read and change this state directly.
 */
public class Ig_GalleryActivityNew extends Activity{
	public String galleryType;
	/**
	 * Set in onCreate to the newest activity object; convertDpToPixels reads resources through it,
	 * and the selection paths pass it to Ig_appCode.
	 */
	public static Ig_GalleryActivityNew instance;
	  public Spinner gallerySpinner;
	   /**
	    * tv_videoCounter exists only in the default layout, so only the multi-select paths write
	    * to it.
	    */
	   public TextView currentPath, tv_videoCounter;
	   public ImageButton btnBack;
	   public File dir;
	   public String videoPath;
	   public String camVideoFile;
	   public Uri videoUri;
	   public Button videocaptureBtn;
	   Button doneButton, btnViewSize;
	   /**
	    * The shorter side of the display in pixels. It is filled only in the PicsVideo layout on
	    * HONEYCOMB_MR2 or newer, and stays 0 otherwise.
	    */
	   public int dimension;
	   /**
	    * Image capture and video capture share this one request code, so onActivityResult uses
	    * inputType to tell them apart.
	    */
	   public final int CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE = 2;
	    /**
	     * changeViewAccordingtoFlags fills this with exactly two entries, the gallery text first
	     * and the folder text second. The spinner listener compares the chosen entry against the
	     * literal "Folder".
	     */
	    public List<String> Spinnervalue = new ArrayList<String>();
	    public String inputType;
	    public RecyclerView imagegrid;

		/**
		 * Running sum in milliseconds of the captured clips that were kept. deleteMergeSegment
		 * subtracts a clip's duration when that clip is removed.
		 */
		public long TotalTime=0;
		/**
		 * Index in selectedVideoPathLocal of the segment last clicked or dragged.
		 * deleteMergeSegment keeps it in range after a removal.
		 */
		int currentPosition = 0;
		/**
		 * Each setViewIds variant replaces this with the column_count_gridview resource value.
		 */
		public int gridCol=2;

		  public List<Integer> imageBucketList=new ArrayList<Integer>();
		  public List<String> imageids=new ArrayList<String>();
		  /**
		   * The paths that the PicsVideo select button joins and passes to Ig_appCode.
		   */
		  public List<String> imageuri=new ArrayList<String>();
		  LinearLayout actionbarView;
		    // for showing half view of selected video
		    public RelativeLayout myHalfview;
		    RelativeLayout mainview;
		    /**
		     * Held as a short and shown with at least two digits by setPhotoCount.
		     * SelectButtonClick adds Ig_appCode's current thumbnail count to it.
		     */
		    public short selectionCount;
		    public TextView photoCount;
		    public Button selectBtn;

		  /**
		   * 1 means the folder bucket grid is showing and 0 means the flat list of all media is
		   * showing. It starts at 2, and onCreate sets it to 1 before the first load.
		   */
		  public int isBucketload=2;

	    // for using spinner and change it setting
	    public Ig_Gallery_spinner_adapterNew adapter;
	    public Ig_BucketGridAdapterVideoNew mBucketAdaptervideo;
	    public Ig_GridViewAdapterVideoNew mGridAdapterVideo;


	    // variable used for dynamic grid
	    public Ig_DynamicGridView gridView;
	    public Ig_DragDropGripAdapterNew gridAdaptor;
	    /**
	     * Only cleared in this class. The merge selection lives in selectedVideoPathLocal.
	     */
	    public ArrayList<String> selectedVideoPath = new ArrayList<String>();
	    /**
	     * The ordered merge list behind the drag grid. selectMultivideo appends to it, with at
	     * most ten entries, the drag listener reorders it, and deleteMergeSegment removes from it.
	     */
	    public ArrayList<Ig_CustomListCutInfo> selectedVideoPathLocal = new ArrayList<Ig_CustomListCutInfo>();
	    RelativeLayout relativeLayout;
	    /**
	     * Read from the "flag" intent extra. "multy" shows the half view with the drag grid,
	     * "single" hands one captured path straight to Ig_appCode, and both initVideo's callers
	     * and onCreate call equals on it, so it must not be null.
	     */
	    public String isHalfviewVisibleflag;
	    Ig_InputLibraryConfig config;
	    Ig_FFmpegSettings setting;
	    /**
	     * Shared by initVideo and allVideoShow. Each of them queries it again and closes it when
	     * done, so it holds no open rows between calls.
	     */
	    public Cursor videoCursor;

        // 0 = half view at normal height, 1 = half view enlarged
        int viewSize=0;

	    /**
	     * Queries every video or image row, newest first, and turns each row into an
	     * Ig_BucketEntry. A row is added only when the list does not already contain an equal
	     * entry, as judged by Ig_BucketEntry's equals. The result goes to a bucket adapter in
	     * imagegrid; with no rows, a toast is shown instead and the grid keeps its previous
	     * adapter.
	     */
	    private void initVideo()  {
	        Uri uri;


	        // The Images column constants are the same strings in the video table, so one
	        // projection serves both URIs.
	        String[] projection = { MediaStore.Images.ImageColumns.BUCKET_ID,
	                MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,MediaStore.Images.ImageColumns.DATA };
	        if(inputType.equals("video")) {
	            uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	        }
	        else {
	            uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	        }
	        // Both the selection and its arguments are null, so every row of the chosen table
	        // comes back, sorted by DATE_TAKEN from newest to oldest.
	        videoCursor = getContentResolver().query(uri, projection,null, null, MediaStore.Images.Media.DATE_TAKEN+" DESC");
	        ArrayList<Ig_BucketEntry> al = new ArrayList<Ig_BucketEntry>();

	        // Every entry is created with this same false value.
	        boolean keep = false;
	        while (videoCursor != null && videoCursor.moveToNext()) {
	            try {
	                int bucketId = videoCursor.getInt( videoCursor.getColumnIndex(projection[0]));
	                String bucketName = videoCursor.getString(videoCursor.getColumnIndex(projection[1]));
	                String PicsPath =  videoCursor.getString(videoCursor.getColumnIndex(projection[2]));
	                Ig_BucketEntry bucket = new Ig_BucketEntry(bucketId,bucketName,PicsPath,keep);
	                // Because rows arrive newest first, the path stored with each added entry
	                // comes from the newest row that was not already matched.
	                if(!al.contains(bucket))
	                al.add(bucket);
	            } catch (Throwable e) {
	                if (videoCursor != null) {
	                    videoCursor.close();
	                }
	            }
	        }
	        // The adapter is built only when the query returned rows. It receives the list al, not
	        // the cursor.
	        if(videoCursor != null && videoCursor.getCount()>0) {
	            mBucketAdaptervideo = new Ig_BucketGridAdapterVideoNew(this, 0, al, true);
	            imagegrid.setAdapter(mBucketAdaptervideo);
	        }
	        else {
	            if(inputType.equals("video")) {
	                Toast.makeText(this, getResources().getString(R.string.ig_no_video_toast),
	                        Toast.LENGTH_SHORT).show();
	            }
	            else {
	                Toast.makeText(this, getResources().getString(R.string.ig_no_images_toast),
	                        Toast.LENGTH_SHORT).show();
	            }
	        }
	        // The adapter holds the built list rather than the cursor, so the cursor can be closed
	        // as soon as the rows have been read.
	        if (videoCursor != null) {
	            videoCursor.close();
	        }
	    }

	    /**
	     * The steps run in this order: restore the capture uri, set instance, read the intent
	     * extras, build the layout for galleryType, wire the listeners, then load the folder
	     * buckets.
	     */
	    @Override
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // A capture started before the activity was recreated still needs its output uri.
	        if (savedInstanceState != null) {
	            videoUri = savedInstanceState.getParcelable("videoUri");
	        }
	        // The static reference must be set before the setViewIds variants run, because
	        // convertDpToPixels reads resources through it.
	        instance=this;
	        // config is used only by the PicsVideo branch below, which switches its input type to
	        // image.
	        config = Ig_InputLibraryConfig.getSettings(this);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // All three extras are dereferenced with equals later on, so an intent missing
	        // galleryType, inputType or flag throws NullPointerException.
	        isHalfviewVisibleflag = getIntent().getStringExtra("flag");
	        inputType = getIntent().getStringExtra("inputType");
	        galleryType=getIntent().getStringExtra("galleryType");

	        // Each of the first four gallery types uses its own compact layout with no spinner,
	        // half view or drag grid. Any other value, including "VideoPopups", falls through to
	        // the full default layout.
	        if(galleryType.equals("AddAudio")){
	            setViewIdsAddAudio();
	        }
	        else if (galleryType.equals("VidSpeed")){
	            setViewIdsVidSpeed();
	        }
	        else if (galleryType.equals("VidMp3")){
	            setViewIdsVidMp3();
	        }
	        else if (galleryType.equals("PicsVideo")){
	            // The input type is forced to image in the shared config before the PicsVideo
	            // views are built.
	            config.set_Input_Type("image");
	            setViewIdsPicsVideo();
	            SelectButtonClick();
	        }
	        else {
	            // Only this branch looks up the spinner, half view, camera, done and resize
	            // controls. The listener wiring below must therefore follow setViewIds, or the
	            // buttons would still be null.
	            setViewIds();
	            changeViewAccordingtoFlags();
	            gallarySelectionSpinner();
	            dyanmicGridViewCode();

	            videocaptureBtnClick();

	            btnViewSizeClick();

	            doneButtonClick();

	        }

	        // The selection lists start empty each time the activity is created, and the buckets
	        // loaded next make the bucket view the current one.
	        clearArrayLists();
	        isBucketload=1;
	        // nextInt(3) returns 0, 1 or 2, and a 0 is raised to 1, so AD_INDEX ends as 1 two
	        // times in three and as 2 otherwise.
	        Ig_BucketGridAdapterVideoNew.AD_INDEX = new Random().nextInt(3);
	        if (Ig_BucketGridAdapterVideoNew.AD_INDEX < 1)
	            Ig_BucketGridAdapterVideoNew.AD_INDEX = 1;

	        // Every layout variant looks up btnBack, so the back listener is wired for all gallery
	        // types.
	        btnBack.setOnClickListener(new GalleryBackButtonListener());
	        // Any exception from the first load is ignored, so the activity still opens with an
	        // empty grid.
	        try {
	            initVideo();
	        }
	        catch(Exception e){

	        }



	    }

	    private void doneButtonClick() {

	        doneButton.setOnClickListener(new GalleryDoneButtonListener());

	    }

	    private void btnViewSizeClick() {

	        btnViewSize.setOnClickListener(new GalleryViewSizeToggleListener());

	    }

	    private void videocaptureBtnClick() {

	        videocaptureBtn.setOnClickListener(new GalleryCaptureButtonListener());

	    }

	    /**
	     * Builds a unique .jpg path from the folder and name resources plus the current
	     * millisecond time, then asks a camera app to write the photo there.
	     */
	    private void captureImage() {
	        dir = new File(Environment.getExternalStorageDirectory()
	                .getAbsolutePath()
	                + "/"
	                + getResources().getString(R.string.ig_CamerarecordingsfolderName));
	        // mkdirs creates any missing parent folders. Its result is not checked.
	        if (!dir.exists()) {
	            dir.mkdirs();
	        }
	        // create a File object for the output file
	        camVideoFile =   dir.getAbsolutePath()
	                + "/"+
	                getResources().getString(R.string.ig_CamerarecordingsvideoOrImageName)
	                + System.currentTimeMillis() +".jpg";

	        // Only the path is fixed here. The camera app creates the file itself.
	        File imageFile = new File(camVideoFile);
	        // The first attempt aims the intent at the package that getCamPackage finds. That
	        // returns an empty string when no system app is labelled Camera.
	        try {
	            Intent intent = new Intent(
	                    MediaStore.ACTION_IMAGE_CAPTURE);
	            // Kept in a field because the result intent does not carry the path.
	            // onActivityResult reads it, and onSaveInstanceState keeps it if the activity is
	            // recreated.
	            videoUri = Uri.fromFile(imageFile);
	            // To set cameraPackage
	            intent.setPackage(getCamPackage());
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
	            startActivityForResult(intent,
	                    CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
	        } catch (Exception e) {
	            // If the targeted launch throws, for example because no activity in that package
	            // handles the intent, the same request is sent without a package, so the system
	            // picks the handler.
	            Intent intent = new Intent(
	                    MediaStore.ACTION_IMAGE_CAPTURE);
	            videoUri = Uri.fromFile(imageFile);
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
	            startActivityForResult(intent,
	                    CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
	        }

	    }

	    /**
	     * Same flow as captureImage, but it uses the video capture action and an .mp4 name, so
	     * onActivityResult can read the clip's duration.
	     */
	    private void captureVideo() {
	        dir = new File(Environment.getExternalStorageDirectory()
	                .getAbsolutePath()
	                + "/"
	                + getResources().getString(R.string.ig_CamerarecordingsfolderName));
	        if (!dir.exists()) {
	            dir.mkdirs();
	        }
	        // create a File object for the output file
	        camVideoFile =   dir.getAbsolutePath()
	                + "/"+
	                getResources().getString(R.string.ig_CamerarecordingsvideoOrImageName)
	                 +System.currentTimeMillis() +".mp4";

	        File videoFile = new File(camVideoFile);
	        // The targeted-then-untargeted fallback matches captureImage.
	        try {
	            Intent intent = new Intent(
	                    MediaStore.ACTION_VIDEO_CAPTURE);
	            videoUri = Uri.fromFile(videoFile);
	            // To set cameraPackage
	            intent.setPackage(getCamPackage());

	            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
	            startActivityForResult(intent,
	                    CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);
	        } catch (Exception e) {
	            Intent intent = new Intent(
	                    MediaStore.ACTION_VIDEO_CAPTURE);
	            videoUri = Uri.fromFile(videoFile);
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);

	            startActivityForResult(intent,
	                    CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);

	        }

	    }

	    /**
	     * Fills the spinner with the two Spinnervalue entries. changeViewAccordingtoFlags must run
	     * first, or the spinner would have no entries.
	     */
	    private void gallarySelectionSpinner() {
	        adapter = new Ig_Gallery_spinner_adapterNew(this,
	                Spinnervalue, R.layout.ig_spinner_items);
	        adapter.setDropDownViewResource(R.layout.ig_speener_new_adapter);
	        gallerySpinner.setAdapter(adapter);
	        // Selecting the last entry, which is the folder entry, makes the listener load the
	        // bucket grid once the spinner is laid out.
	        gallerySpinner.setSelection(adapter.getCount() - 1);
	        gallerySpinner.setOnItemSelectedListener(new GallerySpinnerSelectionListener());
	    }

	    /**
	     * Binds the drag grid to selectedVideoPathLocal. Because the adapter and the listeners
	     * share that list, reordering in the grid and the list order stay in step.
	     */
	    private void dyanmicGridViewCode() {
	        gridAdaptor = new Ig_DragDropGripAdapterNew(this,
	                selectedVideoPathLocal, getResources().getInteger(
	                R.integer.column_count_dynamicGrid));
	        gridView.setAdapter(gridAdaptor);
	        gridView.setOnDropListener(new GalleryGridDropListener());
	        gridView.setOnDragListener(new GalleryGridDragListener());
	        // A long press starts edit mode, which is the only way a drag begins.
	        gridView.setOnItemLongClickListener(new GalleryGridItemLongClickListener());
	        gridView.setOnItemClickListener(new GalleryGridItemClickListener());
	    }


	    /**
	     * Shows the half view only for "multy". Otherwise it hides the half view and removes the
	     * margins of relative1 so the media grid gets that space. It also adds the two spinner
	     * entries.
	     */
	    private void changeViewAccordingtoFlags() {

	        if (isHalfviewVisibleflag.equals("multy")) {
	            myHalfview.setVisibility(View.VISIBLE);

	        } else {

	            Log.e("GalleryActivityNew", "changeViewAccordingtoFlags");
	            myHalfview.setVisibility(View.GONE);
	            // The cast requires relative1's parent to be a LinearLayout. Any other parent
	            // throws ClassCastException.
	            LinearLayout.LayoutParams layoutParams =
	                    (LinearLayout.LayoutParams) relativeLayout.getLayoutParams();
	            // to set the bottom margin for relativeLayout
	            layoutParams.bottomMargin = 0;

	            layoutParams.setMargins(0, 0, 0, 0);
	            // add this layoutParams to the relativeLayout
	            relativeLayout.setLayoutParams(layoutParams);

	        }

	        // The gallery entry is added first and the folder entry second.
	        // gallarySelectionSpinner and backButtonClicked rely on the folder entry being last.
	        if(inputType.equals("video")) {
	            Log.e("GalleryActivityNew", "changeViewAccordingtoFlags 1");
	            Spinnervalue.add(getResources().getString(R.string.ig_VideogalleryString));
	            Spinnervalue.add(getResources().getString(R.string.ig_FolderString));
	        }
	        else {
	            Spinnervalue.add(getResources().getString(R.string.ig_ImagegalleryString));
	            Spinnervalue.add(getResources().getString(R.string.ig_FolderString));
	        }

	    }

	    /**
	     * selectedVideoPathLocal backs the drag grid adapter, so clearing it also empties the grid
	     * once the grid is next refreshed.
	     */
	    private void clearArrayLists() {
	        selectedVideoPath.clear();
	        selectedVideoPathLocal.clear();
	    }

	    /**
	     * Builds the full default layout: a single-column media grid with no spacing decoration,
	     * plus the half view, spinner and buttons used by the multi-select flow.
	     */
	    private void setViewIds() {
	        // FLAG_FULLSCREEN hides the status bar.
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        // Each findViewById call below depends on this layout already being set.
	        setContentView(R.layout.ig_activity_gallery);
	        mainview = (RelativeLayout) findViewById(R.id.mainview);
	        actionbarView=(LinearLayout)findViewById(R.id.action_bar);
	        setting = Ig_FFmpegSettings.getSettings(this);

	        gridCol = getResources().getInteger(
	                R.integer.column_count_gridview);
	        myHalfview = (RelativeLayout) findViewById(R.id.halfview);
	        tv_videoCounter=(TextView)findViewById(R.id.tv_videoCounter);
	        videocaptureBtn = (Button) findViewById(R.id.cameraBtn);
	        doneButton = (Button) findViewById(R.id.doneBtn);
	        relativeLayout=(RelativeLayout)findViewById(R.id.relative1);
	        btnViewSize= (Button)findViewById(R.id.btnViewSizeChange);
	        imagegrid = (RecyclerView) findViewById(R.id.gridview12);
	        gridView = (Ig_DynamicGridView) findViewById(R.id.dynamic_grid);
	        gallerySpinner = (Spinner) findViewById(R.id.gallery_spinner);
	        currentPath = (TextView) findViewById(R.id.txt);
	        btnBack = (ImageButton) findViewById(R.id.btn);
	        // One column for the media grid in this layout, while the three compact layouts use
	        // two.
	        imagegrid.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
	        imagegrid.setHasFixedSize(true);
	    }

	    /**
	     * Builds the compact layout for adding audio: a two-column grid with 1dp gaps and no
	     * spinner or merge controls.
	     */
	    private void setViewIdsAddAudio() {

	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(R.layout.ig_aa_activity_gallery);
	        setting = Ig_FFmpegSettings.getSettings(this);
	        gridCol = getResources().getInteger(
	                R.integer.column_count_gridview);
	        imagegrid = (RecyclerView) findViewById(R.id.gridview12);
	        currentPath = (TextView) findViewById(R.id.txt);
	        btnBack = (ImageButton) findViewById(R.id.btn);
	        // The span count is fixed at 2 here, not taken from gridCol.
	        imagegrid.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
	        imagegrid.setHasFixedSize(true);
	        // convertDpToPixels reads through instance, so onCreate must set instance before this
	        // runs.
	        VerticalandHorizontalSpacing(convertDpToPixels(1), convertDpToPixels(1), this);
	    }

	    /**
	     * Same build as setViewIdsAddAudio with its own layout, but the gaps between cells are
	     * 3dp.
	     */
	    private void setViewIdsVidSpeed() {

	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(R.layout.ig_vs_activity_gallery);
	        setting = Ig_FFmpegSettings.getSettings(this);
	        gridCol = getResources().getInteger(
	                R.integer.column_count_gridview);
	        imagegrid = (RecyclerView) findViewById(R.id.gridview12);
	        currentPath = (TextView) findViewById(R.id.txt);
	        btnBack = (ImageButton) findViewById(R.id.btn);
	        imagegrid.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
	        imagegrid.setHasFixedSize(true);
	        VerticalandHorizontalSpacing(convertDpToPixels(3), convertDpToPixels(3), this);
	    }

	    /**
	     * Same build as setViewIdsAddAudio, using its own layout and 1dp gaps.
	     */
	    private void setViewIdsVidMp3() {

	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(R.layout.ig_vtm_activity_gallery);
	        setting = Ig_FFmpegSettings.getSettings(this);
	        gridCol = getResources().getInteger(
	                R.integer.column_count_gridview);
	        imagegrid = (RecyclerView) findViewById(R.id.gridview12);
	        currentPath = (TextView) findViewById(R.id.txt);
	        btnBack = (ImageButton) findViewById(R.id.btn);
	        imagegrid.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
	        imagegrid.setHasFixedSize(true);
	        VerticalandHorizontalSpacing(convertDpToPixels(1), convertDpToPixels(1), this);
	    }

	    /**
	     * Builds the picture-to-video layout. It adds the select button with a press tint and the
	     * selected-photo counter, and records the screen's shorter side in pixels.
	     */
	    private void setViewIdsPicsVideo() {

	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(R.layout.ig_pv_activity_gallery);
	        setting = Ig_FFmpegSettings.getSettings(this);
	        gridCol = getResources().getInteger(
	                R.integer.column_count_gridview);
	        imagegrid = (RecyclerView) findViewById(R.id.gridview12);
	        currentPath = (TextView) findViewById(R.id.txt);
	        btnBack = (ImageButton) findViewById(R.id.btn);
	        selectBtn = (Button) findViewById(R.id.selectBtn);
	        // Adds a touch tint only. The click action is attached later in SelectButtonClick.
	        buttonEffect(selectBtn);
	        photoCount = (TextView) findViewById(R.id.photocounttext);
	        // Display.getSize exists only from HONEYCOMB_MR2 onward. Below that level, dimension
	        // stays 0.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
	            dimension = getDimension();
	        }
	        imagegrid.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
	        imagegrid.setHasFixedSize(true);
	        VerticalandHorizontalSpacing(convertDpToPixels(1), convertDpToPixels(1), this);
	    }

	    /**
	     * Needs photoCount, so it works only after setViewIdsPicsVideo has run.
	     */
	    public void setPhotoCount() {
	        // The pattern "00" pads to at least two digits, so 7 shows as "07" and 123 shows as
	        // "123".
	        photoCount.setText("Selected Photos : " + new DecimalFormat("00").format(selectionCount));

	        // The warning appears only above 50, so 50 photos show no toast and 51 do.
	        if (selectionCount > 50){
	            Toast.makeText(this, "Selection of more than 50 photos, may cause slow processing. Depending on device there may be memory constraints.", Toast.LENGTH_SHORT).show();
	        }
	    }

	    /**
	     * Each call adds two more decorations on top of any already attached, which is why each
	     * layout setup calls it exactly once.
	     */
	    private void VerticalandHorizontalSpacing(int vertical, int horizontal, Ig_GalleryActivityNew activity) {

	        imagegrid.addItemDecoration(new Ig_VerticalSpaceItemDecoration(vertical));
	        imagegrid.addItemDecoration(new Ig_HorizontalSpaceItemDecoration(horizontal));

	    }

	    /**
	     * Shows every video or image as one flat list, newest first, with no bucket filter. name
	     * and isbucket are passed unchanged to the grid adapter. Any exception is printed and the
	     * current adapter stays.
	     */
	    private void allVideoShow(String name, int isbucket) {

	        try {
	            // DATA holds the file path that setAdapter reads. _ID is fetched but not read
	            // there.
	            String[] proj = { MediaStore.Images.ImageColumns.DATA,MediaStore.Images.ImageColumns._ID};
	            Uri uri;
	            if(inputType.equals("video")) {
	                uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
	            }
	            else {
	                uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
	            }
	            // The flat list uses the same newest-first order as the bucket query.
	            videoCursor = getContentResolver().query(uri, proj, null, null, MediaStore.Images.Media.DATE_TAKEN+" DESC");
	            setAdapter(videoCursor, name, isbucket);
	            // setAdapter copies each path into Ig_MediaModel objects, so the cursor can be
	            // closed straight after.
	            videoCursor.close();
	        }
	        catch (Exception e){
	            e.printStackTrace();
	        }
	    }

	    /**
	     * Walks every row by position, skips paths ending in ".flv", and wraps each remaining path
	     * as an unselected Ig_MediaModel for a new grid adapter. With zero rows, it shows the
	     * no-video or no-image toast instead.
	     */
	    private void setAdapter(Cursor imagecursor,String name,int isbucket) {
	        if(inputType.equals("video")) {
	        }
	        if(imagecursor.getCount()>0){
	            ArrayList<Ig_MediaModel> al = new ArrayList<Ig_MediaModel>();
	            for (int i = 0; i < imagecursor.getCount(); i++) {
	                imagecursor.moveToPosition(i);
	                int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
	                // The suffix test is case-sensitive, so a path ending in ".FLV" is still
	                // listed.
	                if(!imagecursor.getString(dataColumnIndex).toString().endsWith(".flv")){
	                    al.add(new Ig_MediaModel(imagecursor.getString(dataColumnIndex).toString(),false));
	                }
	            }
	            // Passes the static context field of the bucket adapter class along with the
	            // activity itself.
	            mGridAdapterVideo = new Ig_GridViewAdapterVideoNew(this, 0, al, false, Ig_BucketGridAdapterVideoNew.context,name,isbucket);
	            imagegrid.setAdapter(mGridAdapterVideo);
	            }
	        else {

	            if(inputType.equals("video")) {
	                Toast.makeText(this, getResources().getString(R.string.ig_no_video_toast),
	                        Toast.LENGTH_SHORT).show();
	            }
	            else {
	                Toast.makeText(this, getResources().getString(R.string.ig_no_images_toast),
	                        Toast.LENGTH_SHORT).show();
	            }
	        }
	    }

	    /**
	     * Handles only the capture request code. It reads the saved output uri, measures the clip,
	     * and either keeps it, asks for a new recording, or reports a cancel or failure by toast.
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode,
	                                    Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        switch (requestCode) {
	            case CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE:
	                if (resultCode == Activity.RESULT_OK) {
	                    String capturedPath;
	                    String u;
	                    // Video captured and saved to fileUri specified in the Intent

	                    u = videoUri.getPath();
	                    // videoUri is a file uri, so its path is the absolute file path. For
	                    // example, a uri made from /sdcard/X/a.mp4 gives /sdcard/X/a.mp4.
	                    capturedPath = u.trim();
	                    videoPath=capturedPath;
	                    Log.e("GalleryActivity", "u=" + u);
	                    Log.e("GalleryActivity", "videoPath=" + videoPath);

	                    // Stays 0 when reading the duration fails. For a photo the duration
	                    // metadata is typically null, so parseLong throws, and the image branch
	                    // below ignores the value.
	                    long timeInmillisec=0;
	                    try {
	                        // The duration comes back as a string of milliseconds, for example
	                        // "2500", which parses to 2500 and is added to TotalTime.
	                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
	                        retriever.setDataSource(capturedPath);
	                        String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
	                        retriever.release();

	                        // A clip of 800 ms parses but is not added, and the video branch then
	                        // shows the re-record dialog.
	                        timeInmillisec = Long.parseLong( time );

	                        Log.e("GalleryActivity", "timeInmillisec=" + timeInmillisec);
	                        // Only a clip that is kept, one second or longer, counts.
	                        if (timeInmillisec >= 1000)
	                        TotalTime = TotalTime + timeInmillisec;
	                    } catch (Exception e1) {
	                        Log.e("GalleryActivity", "exception e1=" + e1);
	                    }

	                    // Video clips must reach 1000 ms to be kept. Images skip the check, and
	                    // any other inputType does nothing.
	                    if(inputType.equals("video")) {
	                        if(timeInmillisec >= 1000 ){
	                            selectSingleOrMulti();
	                        }
	                        else{
	                            //Code to call dialog and ask for recording
	                            alertDialogCamera();
	                        }
	                    }
	                    else if(inputType.equals("image")) {
	                        // A photo counts as kept as soon as the camera reports RESULT_OK.
	                        selectSingleOrMulti();
	                    }
	                } else if (resultCode == Activity.RESULT_CANCELED) {
	                    // User cancelled the video capture
	                    if(inputType.equals("video")) {
	                        Toast.makeText(this, getResources().getString(R.string.ig_recording_cancle),
	                                Toast.LENGTH_SHORT).show();
	                    }
	                    else {
	                        Toast.makeText(this, getResources().getString(R.string.ig_photo_cancle),
	                                Toast.LENGTH_SHORT).show();
	                    }
	                } else {
	                    // Video capture failed, advise user
	                    if(inputType.equals("video")) {
	                        Toast.makeText(this, getResources().getString(R.string.ig_recording_failed),
	                                Toast.LENGTH_SHORT).show();
	                    }
	                    else {
	                        Toast.makeText(this, getResources().getString(R.string.ig_photo_failed),
	                                Toast.LENGTH_SHORT).show();
	                    }
	                }

	        }
	    }

	    /**
	     * Routes a kept capture according to the flag. "single" hands the path straight to
	     * Ig_appCode, "multy" appends it to the merge grid, and any other value leaves it unused.
	     */
	    private void selectSingleOrMulti() {
	        if (isHalfviewVisibleflag.equals("single")) {
	            // Passes the static instance rather than this. Both refer to the same activity
	            // while only one is alive.
	            Ig_appCode.selectOnevideobyCamera(videoPath, instance);
	        } else if (isHalfviewVisibleflag.equals("multy")) {
	            // for selectMultivideo with dynamicGridview
	            selectMultivideo();
	        } else if (isHalfviewVisibleflag.equals("")) {

	        }

	    }

	    /**
	     * Appends the captured path while the list holds fewer than ten entries. With nine entries
	     * a tenth is added; with ten, only the maximum-reached toast appears. Either way, a fresh
	     * adapter is bound and the counter is updated.
	     */
	    private void selectMultivideo() {

	        if(selectedVideoPathLocal.size()<10) {
	            if(gridAdaptor!=null) {
	                gridAdaptor = null;
	                // The id is the millisecond clock cast to int, which keeps only its low 32
	                // bits.
	                selectedVideoPathLocal.add(new Ig_CustomListCutInfo(videoPath, (int) System.currentTimeMillis()));
	                // A new adapter is built over the same list even when one already exists, so
	                // the grid redraws with the added entry.
	                gridAdaptor = new Ig_DragDropGripAdapterNew(Ig_GalleryActivityNew.this, selectedVideoPathLocal, getResources().getInteger(R.integer.column_count_dynamicGrid));
	                gridView.setAdapter(gridAdaptor);
	                tv_videoCounter.setText(" "+selectedVideoPathLocal.size()+ " Clip");
	                gridAdaptor.notifyDataSetChanged();
	            }
	            else {


	                selectedVideoPathLocal.add(new Ig_CustomListCutInfo(videoPath, (int) System.currentTimeMillis()));
	                gridAdaptor = new Ig_DragDropGripAdapterNew(Ig_GalleryActivityNew.this, selectedVideoPathLocal, getResources().getInteger(R.integer.column_count_dynamicGrid));
	                gridView.setAdapter(gridAdaptor);
	                tv_videoCounter.setText(" "+selectedVideoPathLocal.size()+ " Clip");
	                gridAdaptor.notifyDataSetChanged();

	            }




	        }
	        else {
	            if(inputType.equals("video")) {
	                Toast.makeText(this, getResources().getString(R.string.ig_max_video_alert),
	                        Toast.LENGTH_SHORT).show();
	            }
	            else {
	                Toast.makeText(this, getResources().getString(R.string.ig_max_images_alert),
	                        Toast.LENGTH_SHORT).show();
	            }
	        }
	    }

	    /**
	     * Shown when a captured video is shorter than one second. "Yes" starts another video
	     * capture, and "No" only closes the dialog.
	     */
	    public void alertDialogCamera() {
	        AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
	        builder1.setTitle("Info");
	        builder1.setMessage("Pl.Record another video. Video should be more than 1 second.");
	        // Not cancelable, so the user has to pick one of the two buttons.
	        builder1.setCancelable(false);

	        builder1.setPositiveButton(
	                "Yes",
	                new DialogInterface.OnClickListener() {
	                    // Uses a fixed folder and a "Vid_Cam" prefix instead of the resource
	                    // names, and sends the intent without a target package.
	                    public void onClick(DialogInterface dialog, int id) {
	                        //Creating folder for storing video
	                        final String filepath = Environment.getExternalStorageDirectory().getAbsolutePath()
	                                + "/Videditor_CamCapture";

	                        dir = new File(filepath);

	                        if (!dir.exists()) {
	                            dir.mkdirs();
	                        }

	                        // create a File object for the output file
	                        camVideoFile = dir.getAbsolutePath() + "/Vid_Cam" + System.currentTimeMillis() + ".mp4";
	                        File myFile = new File( camVideoFile );

	                        // Use SD Card
	                        Intent intent = new Intent("android.media.action.VIDEO_CAPTURE");

	                        // The new uri replaces the old one, so the next result is measured
	                        // against the new file.
	                        videoUri=Uri.fromFile(myFile);

	                        intent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
	                        // The result returns through the same request code, so the one-second
	                        // check runs again on the new clip.
	                        startActivityForResult(intent, CAPTURE_VIDEO_ACTIVITY_REQUEST_CODE);

	                        dialog.cancel();
	                    }
	                });

	        builder1.setNegativeButton(
	                "No",
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface dialog, int id) {
	                        dialog.cancel();
	                    }
	                });

	        AlertDialog alert11 = builder1.create();
	        alert11.setIcon(R.drawable.ig_info);
	        alert11.show();

	    }

	    /**
	     * Returns the package name of the first installed system app whose label equals "Camera",
	     * ignoring case, or an empty string if none matches.
	     */
	    public String getCamPackage(){
	        String cameraPackage="";
	        PackageManager packageManager = getPackageManager();
	        // GET_UNINSTALLED_PACKAGES also lists apps whose data remains after removal, so those
	        // are checked too.
	        List<ApplicationInfo> list = packageManager.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	        for(int i=0; i < list.size(); i++){
	            // FLAG_SYSTEM is the lowest bit, so masking it and comparing with 1 keeps only
	            // system apps.
	            if((list.get(i).flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM) == 1){
	                // The match uses the label text the app displays, so a camera app with a
	                // different label is not found.
	                if(list.get(i).loadLabel(packageManager).toString().equalsIgnoreCase("Camera")){
	                    cameraPackage=list.get(i).packageName;
	                    return cameraPackage;
	                }
	            }
	        }
	        // Reached only when no app matched. The caller then sets an empty package on the
	        // intent.
	        return cameraPackage;
	    }

	    /**
	     * Switches the media grid between folder buckets and the flat list, and keeps isBucketload
	     * in step so the back handling knows which view is showing.
	     */
	    class GallerySpinnerSelectionListener implements AdapterView.OnItemSelectedListener{

	        @Override
	        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	            // Only an entry whose text is exactly "Folder" takes the bucket branch. Any other
	            // text, including the gallery entry, shows the flat list.
	            if (Spinnervalue.get(position).equals("Folder")) {
	                // bucketlist

	                initVideo();
	                // Marks the bucket view as current, so a back press now leaves the activity.
	                isBucketload = 1;

	                // text
	                gallerySpinner.setVisibility(View.VISIBLE);

	                if (isHalfviewVisibleflag.equals("multy")) {

	                    currentPath.setText(getResources().getString(
	                            R.string.ig_GalleryTextMerge).toUpperCase());
	                } else {

	                    currentPath.setText(getResources().getString(
	                            R.string.ig_GalleryText).toUpperCase());
	                }


	            } else {

	                // gridlist

	                allVideoShow("", 0);
	                // Marks the flat list as current, so a back press returns to the buckets
	                // instead of leaving.
	                isBucketload = 0;

	            }
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parent) {

	        }
	    }

	    /**
	     * Starts capture for the current inputType. Values other than "video" and "image" do
	     * nothing.
	     */
	    class GalleryCaptureButtonListener implements View.OnClickListener{

	        @Override
	        public void onClick(View v) {
	            if(inputType.equals("video")) {
	                captureVideo();
	            } else if (inputType.equals("image")) {
	                captureImage();
	            }

	        }
	    }

	    /**
	     * Merging needs at least two segments. Below that, only a toast is shown.
	     */
	    class GalleryDoneButtonListener implements View.OnClickListener {
	        public void onClick(View v) {
	                // At two or more segments the header changes to the merge title before the
	                // paths are handed off.
	                if(selectedVideoPathLocal.size()>=2) {
	                    String path = "";
	                    currentPath.setText(getResources().getString(
	                            R.string.ig_MergeVideo).toUpperCase());

	                    for (int i = 0; i < selectedVideoPathLocal.size(); i++) {
	                        // Each segment name is followed by "###", so segments a and b give
	                        // "a###b###", including a trailing separator.
	                        path += selectedVideoPathLocal.get(i).getSegmentname()+"###";
	                    }
	                    // The list order here is the order the user arranged by dragging.
	                    Ig_appCode.selectMultiVideoonDoneButton(path, instance);

	                }
	                else {
	                    if(inputType.equals("video")) {
	                        Toast.makeText(Ig_GalleryActivityNew.this,
	                                getResources().getString(R.string.ig_atleast_two_videos_toast),
	                                Toast.LENGTH_SHORT).show();
	                    }
	                    else {
	                        Toast.makeText(Ig_GalleryActivityNew.this,
	                                getResources().getString(R.string.ig_atleast_two_images_toast),
	                                Toast.LENGTH_SHORT).show();
	                    }
	                }

	        }
	    }

	    /**
	     * Records which segment was touched and redraws the grid.
	     */
	    class GalleryGridItemClickListener implements AdapterView.OnItemClickListener{

	        @Override
	        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            currentPosition = position;
	            gridAdaptor.notifyDataSetChanged();
	        }
	    }

	    /**
	     * Puts the dynamic grid into edit mode starting at the pressed cell.
	     */
	    class GalleryGridItemLongClickListener implements AdapterView.OnItemLongClickListener{

	        @Override
	        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	            gridView.startEditMode(position);
	            // Returning true consumes the long press, so no click fires after it.
	            return true;
	        }
	    }

	    /**
	     * Keeps selectedVideoPathLocal in the same order as the cells while the user drags.
	     */
	    class GalleryGridDragListener implements Ig_DynamicGridView.OnDragListener{

	        @Override
	        public void onDragStarted(int position) {

	        }

	        /**
	         * Moves one item by adjacent swaps. With [A,B,C,D], old 1 and new 3, swapping 1 with 2
	         * gives [A,C,B,D], and swapping 2 with 3 gives [A,C,D,B], so B lands at index 3 and
	         * the items between shift left by one.
	         */
	        @Override
	        public void onDragPositionsChanged(int oldPosition, int newPosition) {
	            if (oldPosition != newPosition) {
	                // Moving toward a lower index runs the mirror loop, which shifts the items in
	                // between one place to the right.
	                if (oldPosition < newPosition) {
	                    for (int i = oldPosition; i < newPosition; i++) {
	                        Collections.swap(selectedVideoPathLocal, i, (i + 1));
	                    }
	                } else {
	                    for (int i = oldPosition; i > newPosition; i--) {
	                        Collections.swap(selectedVideoPathLocal, i, (i - 1));
	                    }
	                }
	            }
	            // The moved item becomes the current position.
	            currentPosition = newPosition;
	        }
	    }

	    /**
	     * Ends a drag by leaving edit mode and rebinding the adapter, so the cells redraw from the
	     * reordered list.
	     */
	    class GalleryGridDropListener implements Ig_DynamicGridView.OnDropListener{

	        @Override
	        public void onActionDrop() {
	            // Edit mode is stopped first, so the rebind below happens with dragging off.
	            gridView.stopEditMode();

	            // The adapter already wraps the reordered list, so rebinding the same adapter is
	            // enough. A new adapter is built only when none exists.
	            if(gridAdaptor!=null){
	                gridView.setAdapter(gridAdaptor);
	                gridAdaptor.notifyDataSetChanged();
	            }
	            else {
	                gridAdaptor = new Ig_DragDropGripAdapterNew(Ig_GalleryActivityNew.this,
	                        selectedVideoPathLocal, getResources().getInteger(
	                        R.integer.column_count_dynamicGrid));
	                gridView.setAdapter(gridAdaptor);
	                gridAdaptor.notifyDataSetChanged();
	            }
	        }
	    }

	    class GalleryBackButtonListener implements View.OnClickListener {
	        @Override
	        public void onClick(View v) {
	            backButtonClicked();
	        }
	    }

	    /**
	     * Grows or shrinks the half view by 300 pixels on alternate taps and swaps the button's
	     * arrow image to match.
	     */
	    class GalleryViewSizeToggleListener implements View.OnClickListener {
	        @Override
	        public void onClick(View v) {

	            // viewSize alternates between 0 and 1, so every growth is undone by the next tap
	            // and the height returns to where it started.
	            if( viewSize==0){
	                viewSize=1;

	                btnViewSize.setBackgroundResource(R.drawable.ig_thumb_output_segment_bg_doun);
	                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)myHalfview.getLayoutParams();
	                // 300 is a raw pixel amount, not converted from dp, so the visible change
	                // depends on screen density.
	                layoutParams.height =layoutParams.height + 300;
	                myHalfview.setLayoutParams(layoutParams);

	                }
	            else{
	                viewSize=0;
	                btnViewSize.setBackgroundResource(R.drawable.ig_thumb_output_segment_bg_up);
	                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)myHalfview.getLayoutParams();
	                layoutParams.height =layoutParams.height - 300;
	                myHalfview.setLayoutParams(layoutParams);

	                }
	               }
	    }

	    /**
	     * Handles both the on-screen back button and the system back key. From the bucket view it
	     * leaves the activity; from the flat list it reloads the buckets and stays.
	     */
	    void backButtonClicked() {

	            // The ad step runs for the four compact types and "VideoPopups", before the
	            // navigation decision, and receives the current view state.
	            if(galleryType.equals("AddAudio") || galleryType.equals("VidSpeed") ||
	                    galleryType.equals("VidMp3") || galleryType.equals("PicsVideo") || galleryType.equals("VideoPopups") ) {
	                Ig_appCode.loadAdsOnGalleryBackpressed(setting, isBucketload);
	            }

	            // Leaving clears the merge selection before the activity finishes.
	            if (isBucketload == 1) {
	                selectedVideoPathLocal.clear();
	                super.onBackPressed();

	            } else {

	                // Reloads the folder buckets in place of the flat list.
	                initVideo();
	                Log.e("onBackpressed", "galleryType==" + galleryType);
	                if (isHalfviewVisibleflag.equals("multy")) {
	                    currentPath.setText(getResources().getString(
	                            R.string.ig_GalleryTextMerge).toUpperCase());

	                } else {
	                    currentPath.setText(getResources().getString(
	                            R.string.ig_GalleryText).toUpperCase());
	                }

	                // The compact layouts have no spinner, so they return here, before the spinner
	                // calls that would fail on a null view.
	                if(galleryType.equals("AddAudio") || galleryType.equals("VidSpeed") ||
	                        galleryType.equals("VidMp3") || galleryType.equals("PicsVideo")) {
	                    currentPath.setText("Gallery");
	                    return;
	                }

	                gallerySpinner.setVisibility(View.VISIBLE);
	                // Points the spinner back at the folder entry. When it was on the gallery
	                // entry, this change fires the listener, which loads the buckets again.
	                gallerySpinner.setSelection(adapter.getCount() - 1);
	                isBucketload = 1;
	            }
	        }

	    /**
	     * Routes the system back key through the same logic as the on-screen back button.
	     */
	    @Override
	    public void onBackPressed () {
	            backButtonClicked();
	        }

	    /**
	     * Keeps the pending capture uri, so a result that arrives after the activity is recreated
	     * can still be read in onActivityResult.
	     */
	    @Override
	    protected void onSaveInstanceState(Bundle outState) {
	        super.onSaveInstanceState(outState);
	        outState.putParcelable("videoUri", videoUri);
	    }

	    @Override
	    protected void onPause() {
	            super.onPause();
	        }

	    @Override
	    protected void onResume() {
	            super.onResume();

	        }

	    /**
	     * Removes the segment at positionDelete, subtracts its measured duration from TotalTime,
	     * rebinds the grid and counter, and then moves currentPosition to stay valid. A bad index
	     * throws from remove before any state changes.
	     */
	    public void deleteMergeSegment(int positionDelete) {

	        // remove(int) returns the removed segment, so its file can still be measured after it
	        // leaves the list.
	        Ig_CustomListCutInfo segment = selectedVideoPathLocal.remove(positionDelete);
	        long timeInmillisec = 0;
	        try {
	            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

	            retriever.setDataSource( segment.getSegmentname() );

	            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
	            retriever.release();

	            // If reading the duration fails, nothing is subtracted and TotalTime keeps its old
	            // value.
	            timeInmillisec = Long.parseLong( time );

	            TotalTime =  TotalTime -  timeInmillisec;
	        } catch (Exception e1) {
	        }

	        // A fresh adapter over the shortened list redraws the grid, and the counter shows the
	        // new size, such as " 2 Clip".
	        gridAdaptor = new Ig_DragDropGripAdapterNew(Ig_GalleryActivityNew.this,
	                selectedVideoPathLocal, getResources().getInteger(
	                R.integer.column_count_dynamicGrid));
	        gridView.setAdapter(gridAdaptor);
	        tv_videoCounter.setText(" "+selectedVideoPathLocal.size()+ " Clip");
	        gridAdaptor.notifyDataSetChanged();

	        // Starting from four items with currentPosition 2: deleting index 0 moves it to 1,
	        // deleting index 2 resets it to 0, and deleting index 3 leaves it at 2.
	        if (currentPosition <= selectedVideoPathLocal.size()) {

	            if (positionDelete < currentPosition) {
	                currentPosition = currentPosition - 1;
	                        }
	            else if (positionDelete == currentPosition) {
	                currentPosition = 0;
	                        }
	            if (currentPosition <= 0) {
	                currentPosition = 0;
	                                }
	        } else {
	            currentPosition = 0;
	        }

	        // After removal the index must lie below the new size. For example, an empty list or a
	        // current index of 3 in a three-item list falls back to 0.
	        if (currentPosition >= selectedVideoPathLocal.size()) {
	            currentPosition = 0;
	        }

	        int vcount = selectedVideoPathLocal.size();
	    }

	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	    }

	    /**
	     * Divides by densityDpi over the 160 dpi baseline. For example, 300 px at 480 dpi gives
	     * 300 / 3 = 100 dp.
	     */
	    public float convertPixelsToDp(float px, Context context) {
	        Resources resources = context.getResources();
	        DisplayMetrics metrics = resources.getDisplayMetrics();
	        float dp = px / (metrics.densityDpi / 160f);
	        return dp;
	    }

	    /**
	     * Multiplies by the display density and adds 0.5 before truncating, which rounds to the
	     * nearest pixel. For example, 3 dp at density 2.75 gives 8.25 + 0.5 = 8.75, which becomes
	     * 8 px.
	     */
	    public int convertDpToPixels(int val) {

	        // Reads resources through the static instance, so this works only after onCreate has
	        // set instance.
	        int dim = (int) ( val * instance.getResources().getDisplayMetrics().density + 0.5f);
	        return dim;

	    }

	    /**
	     * Attaches the select action for the picture-to-video flow, then adds Ig_appCode's current
	     * thumbnail count to selectionCount and shows the total.
	     */
	    private void SelectButtonClick() {
	        selectBtn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {

	                try{
	                    int listCount = 0;
	                    // The selected image paths are each followed by "#", so paths a and b give
	                    // "a#b#" and a count of 2.
	                    String Pics_filelist = "";

	                    // join the selected image paths with '#'
	                    for(String s : imageuri) {

	                        listCount = listCount + 1;
	                        Pics_filelist = Pics_filelist + s + "#";
	                    }


	                    // An empty imageuri list leaves the count at 0, so only the toast appears
	                    // and nothing is passed on.
	                    if (listCount == 0) {
	                        Toast.makeText(getApplicationContext(),"Please select at least one image", Toast.LENGTH_SHORT).show();
	                    } else {
	                        Ig_appCode.selectMultiImageforPicsvideo(Pics_filelist,imageuri,
	                                dimension,Ig_GalleryActivityNew.this);

	                    }
	                }catch (Exception e){
	                    // Any exception during the hand-off is passed to Ig_appCode's cleanup for
	                    // this activity.
	                    Ig_appCode.cleanUpListifNullforPicsvideo(Ig_GalleryActivityNew.this);
	                }


	            }
	        });

	        // The sum is cast back to short, so the count is kept within short range.
	        selectionCount = (short)(selectionCount + Ig_appCode.DisplayThumbnailsActualBitmapListSizeforPicsvideo());
	        setPhotoCount();
	    }

	    /**
	     * Tints the view's background while it is pressed and removes the tint on release or
	     * cancel. The view must have a background drawable.
	     */
	    public static void buttonEffect(View button) {
	        button.setOnTouchListener(new View.OnTouchListener() {
	            public boolean onTouch(View v, MotionEvent event) {
	                // Other touch actions, such as moves, leave the tint as it is.
	                switch (event.getAction()) {
	                    case MotionEvent.ACTION_DOWN: {
	                        v.getBackground().setColorFilter(Color.parseColor("#880f0f10"), PorterDuff.Mode.SRC_ATOP);
	                        v.invalidate();
	                        break;
	                    }
	                    case MotionEvent.ACTION_UP:
	                    case MotionEvent.ACTION_CANCEL: {
	                        v.getBackground().clearColorFilter();
	                        v.invalidate();
	                        break;
	                    }
	                }
	                // Returning false leaves the touch event unconsumed, so the view's own click
	                // handling still runs.
	                return false;
	            }
	        });

	    }

	    /**
	     * Returns the smaller of the display's width and height in pixels, so a 1080 by 1920
	     * screen gives 1080 in either orientation.
	     */
	    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB_MR2)
	    private int getDimension()
	    {
	        Display display = getWindowManager().getDefaultDisplay();
	        Point p = new Point();
	        display.getSize(p);
	        int width = p.x;
	        int height = p.y;
	        return width>height? height:width;
	    }

	}
