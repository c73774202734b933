/*
 * Lists audio tracks and sends a tapped or file-picked track on to trimming, mixing, tag editing,
 * merging or format conversion. onCreate reads the intent's "key" extra to choose the header and
 * the list: its own TrackSong list for "metadata", otherwise the shared
 * StaticVariableClass.origanal_data_main. Taps, picker results, deletes and back presses are
 * routed by the static mode string list_onclik instead. Typing in the search box starts
 * AsyncTaskSearch runs, one at a time, that filter the list off the main thread and rebuild the
 * adapter. Selections reach other screens through static fields such as selected_song,
 * metadata_obj, mixfirst_obj, mixsecond_obj and merge_song_data, while a single MediaPlayer
 * previews tracks in the merge dialog with a Handler loop driving its seek bar and a phone-state
 * listener pausing it for calls.
 */
package com.cynenex.musiceditor;

import static com.cynenex.musiceditor.StaticVariableClass.merge_song_data;
import static com.cynenex.musiceditor.StaticVariableClass.origanal_data_main;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cynenex.musiceditor.MeNewFilePicker.NewFilePicker;
import com.cynenex.musiceditor.ffmpeg.servicestart;
import com.cynenex.musiceditor.mewave2.RingdroidEditActivity;
import com.cynenex.musiceditor.player.util.UtilFunctions;
import com.cynenex.musiceditor.showad.AdSettings_local;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

/**
 * The activity is the seek bar listener for the merge preview's bar, so user drags arrive in
 * onProgressChanged. Its own onClick is empty; every working click goes through the anonymous and
 * inner listener objects declared below.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ListActivity extends Activity implements OnClickListener,OnSeekBarChangeListener
{

	/**
	 * Points at the most recently created instance and is set in onCreate. The static helpers
	 * convertDpToPixels and getDimension dereference it, and the search task builds adapters with
	 * it, so none of them work before onCreate has run.
	 */
	public static ListActivity list_refrence;
	public ListView audioList;
	/**
	 * Mode string compared against "trim", "mixing", "metadata", "add" and "convertformate". It
	 * decides what a row tap, a picked file, a delete and the back button do. The merge preview's
	 * play button and cancel handlers set it back to "add".
	 */
	public static @NonNull String list_onclik ="";
	/**
	 * Replaced on every finished search. Row taps and the detail dialog read song_data from it by
	 * position, so a position always refers to the list as it is currently shown, filtered or not.
	 */
	public AudioListAdapter audioAdapter;
	public LinearLayout apply_mixing;
	String audioformate="";
	/**
	 * Positions last chosen in the conversion dialog's format and bitrate spinners; the service
	 * extras themselves are taken from getSelectedItem when OK is pressed.
	 */
	short selected_bitrate_list,selected_formate_list;
	boolean cheak_activity=false;
	ImageView imageview;
	static int count_ckeak;
	/**
	 * Track handed to MetaInputActivity through this static field; it is assigned just before that
	 * activity is started, from a row tap or from a picked file.
	 */
	public static @Nullable Track metadata_obj;
	/**
	 * Last tapped or picked track. seachFromList leaves it non-null, and the conversion dialog
	 * uses its title to build the default output name.
	 */
	public static @Nullable Track selected_song;
	boolean cheakplay=true;
	/**
	 * The two mix slots fill in order: each new pick goes into the first empty slot, and once both
	 * are set the start button turns orange and StartMixListener will launch MixActivity.
	 */
	public static @Nullable Track mixfirst_obj,mixsecond_obj;
	Spinner s1_useas;
	TextView action_text;
	TextView mix_first_name,mix_second_name; private LinearLayout merge_play_view;
	private ImageView  delete_first,delete_second;
	@Nullable Intent intent=null;
	/**
	 * True only while a preview that was playing has been paused by CallStateListener for a
	 * ringing call, so the idle state resumes only playback that the call interrupted.
	 */
	private boolean ring_flag = false;
	private CallStateListener callStateListener;
	@NonNull
	Runnable run = new SeekUpdateRunnable();
	
	/**
	 * Filled once in onCreate. The format and bitrate strings become the "formate" and "bitrate"
	 * extras for the conversion service, and a use_as position is used as an index into
	 * StaticVariableClass.use_as_value.
	 */
	@NonNull List<String> formate_list=new ArrayList<String>(),bitrate_list =new ArrayList<String>(),use_as_list =new ArrayList<String>();
	String bitrate="";
	
	Uri audioUri;
	/**
	 * isMemoryAvailable is written by checkMemory and read right after each call. search_metadata
	 * is the full list for metadata mode and the source its searches filter. selecte_song_path is
	 * the path of the last tapped row.
	 */
	private boolean isMemoryAvailable; private static ArrayList<Track> search_metadata; static @Nullable String selecte_song_path;
	/**
	 * Set when a picked path matched a library entry; the lookups only set it to true, so callers
	 * clear it before searching.
	 */
	private boolean song_found_flag;
	private boolean isPanelShown;
	private ViewGroup hiddenPanel;
	/**
	 * Index of the last tapped row in the adapter currently shown; the detail, delete, merge and
	 * preview handlers read that row again through it.
	 */
	private Button file_browse;@Nullable MediaPlayer mediaPlayer; static int pos=-1; Button start_mixing;
	private Button scan_all_file;
	TextView dialog_total_time;
	/**
	 * List shown in metadata mode: either search_metadata itself or the filtered copy from the
	 * last non-empty search.
	 */
	ArrayList<Track> metadata;
	public static boolean loadImageFlag=true;
	public static short selected_use_as_list;
	/**
	 * List shown in the other modes. It starts as the same object as origanal_data_main and is
	 * swapped for a filtered list while the search text is non-empty.
	 */
	ArrayList<Track> origanal_data;
	/**
	 * trimseekbar, dialog_current_time and play are bound only when the merge preview opens;
	 * seekUpdation and CompletionListener use them, so they must not run before that.
	 */
	SeekBar trimseekbar;
	TextView dialog_current_time;Button play;
	EditText inputsearch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listsong);
		ImageView btn_back = (ImageView) findViewById(R.id.backButton);
		btn_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// The mix slots are static, so they are cleared on each creation to keep picks from an
		// earlier visit out of a new mixing session.
		count_ckeak=0;
		mixfirst_obj=null;
		mixsecond_obj=null;
		
		
		// Spinner positions index these lists, so their order is the order the dialog offers and
		// the value each position stands for.
		formate_list.add("mp3"); formate_list.add("wav"); formate_list.add("aac");  formate_list.add("m4a");
		bitrate_list.add("32k"); bitrate_list.add("64k"); bitrate_list.add("128k"); bitrate_list.add("192k");
		// The position chosen from this list later indexes StaticVariableClass.use_as_value in the
		// OK handler, so entry order and that array's order line up by index.
		use_as_list.add(getString(R.string.music_text));
		use_as_list.add(getString(R.string.defoult_ringtone_text));
		use_as_list.add(getString(R.string.defoult_alarm_text));
		use_as_list.add(getString(R.string.defoult_notifcation_text));
		selected_use_as_list=0;
		
		
		audioList = (ListView)findViewById(R.id.galleryListview);
		inputsearch = (EditText) findViewById(R.id.search_song);
		inputsearch.addTextChangedListener(searchTextWatcher);
		action_text=(TextView)findViewById(R.id.action_text);
		file_browse=(Button)findViewById(R.id.browse_file); mix_first_name=(TextView)findViewById(R.id.first_song_name);
		mix_second_name=(TextView)findViewById(R.id.second_song_name); delete_first=(ImageView)findViewById(R.id.delete_first_song);
		delete_second=(ImageView)findViewById(R.id.delete_second_song); delete_first.setOnClickListener(delete_mix_song_first);
		delete_second.setOnClickListener(delete_mix_song_second); apply_mixing=(LinearLayout)findViewById(R.id.mixing_layout);
		start_mixing=(Button)findViewById(R.id.start_mixing); scan_all_file=(Button)findViewById(R.id.scan_all_song);
		scan_all_file.setOnClickListener(scan_file_event);
		file_browse.setOnClickListener(browse_file_event);
		// A failure while styling the browse button is ignored, so it cannot stop the screen from
		// opening.
		try{ if(file_browse!=null){ MergeActivity.buttonEffect(file_browse);} }catch(Exception e){}
		// The keyboard stays hidden when the screen opens; SearchBoxClickListener shows it when
		// the search box is tapped.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		inputsearch.setOnClickListener(new SearchBoxClickListener());
		 // This is the shared list object itself, not a copy, so the flagged-row removal in the
		 // merge handler changes the shared list too while no search filter is active.
		 origanal_data=StaticVariableClass.origanal_data_main;
		list_refrence=this;
		
		if(AdSettings_local.toBoolean(File_Share.getFile_ShareObject(getApplicationContext()).getGalleryFacebookFlag())){
			File_Share.getFile_ShareObject(getApplicationContext()).saveGalleryFacebookFlag("false");
		}
		
		// In metadata mode the list comes from TrackSong.getItems; if that throws, search_metadata
		// keeps whatever static value it already had and the adapter is built on that. The mixing
		// panel starts hidden in every branch and appears after the first mix pick.
		if("metadata".equals(getIntent().getStringExtra("key")))
		{
			apply_mixing.setVisibility(View.GONE);
			action_text.setText(R.string.main_activity_tag_button);
			try
			{
				search_metadata= TrackSong.getItems(ListActivity.this);
			}catch(Exception e){e.printStackTrace();}
			metadata=search_metadata;
			audioAdapter=new AudioListAdapter(ListActivity.this,metadata);
			audioList.setAdapter(audioAdapter);
		}
		else if ("mixing".equals(getIntent().getStringExtra("key")))
		{
			apply_mixing.setVisibility(View.GONE);
			action_text.setText(R.string.main_activity_mix_button);
			audioAdapter=new AudioListAdapter(ListActivity.this,origanal_data);
			audioList.setAdapter(audioAdapter);
		}
		else 
		{apply_mixing.setVisibility(View.GONE);
			
			// These keys only change the header text; any other key keeps the layout's default
			// header and still shows the shared list.
			if ("add".equals(getIntent().getStringExtra("key"))){
				action_text.setText(R.string.main_activity_merge_button);
			}else if("convertformate".equals(getIntent().getStringExtra("key"))){
				action_text.setText(R.string.main_activity_convert_button);
			}else if ("trim".equals(getIntent().getStringExtra("key"))){
				action_text.setText(R.string.main_activity_trim_button);
			}
			audioAdapter=new AudioListAdapter(ListActivity.this,origanal_data);			
			audioList.setAdapter(audioAdapter);
		}
		// Registers for call-state changes so a ringing call pauses the preview; onDestroy
		// unregisters with LISTEN_NONE. "phone" is the value of Context.TELEPHONY_SERVICE.
		callStateListener = new CallStateListener();
		final TelephonyManager tm =   (TelephonyManager) getSystemService("phone");
		if(tm!=null)
			tm.listen(callStateListener,   PhoneStateListener.LISTEN_CALL_STATE);
		start_mixing.setOnClickListener(new StartMixListener());
		audioList.setOnItemClickListener(new SongItemClickListener());
		
	}
	
	
	/**
	 * Opens the file picker with request code 11, whose result is handled in onActivityResult. In
	 * mixing mode the picker is refused once both slots are filled, because a picked file would
	 * have no slot to go into.
	 */
	private OnClickListener browse_file_event=new OnClickListener() {
		@Override
        public void onClick(View view)
		{
			if(!list_onclik.equals("mixing"))
			{
				startActivityForResult(new Intent(ListActivity.this,NewFilePicker.class),11);
			}else if(mixfirst_obj==null || mixsecond_obj==null){
				startActivityForResult(new Intent(ListActivity.this,NewFilePicker.class),11);
			}else{
				Toast toast=Toast.makeText(ListActivity.this, R.string.mix_alert_select_after_two_song,Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER,0,0);
				toast.show();
			}
		}

	};

	@NonNull
	private OnClickListener scan_file_event=new OnClickListener() {
		@Override
		public void onClick(View view)
		{
			try{
				startActivity(new Intent(ListActivity.this,TransparentActivity.class));
			}catch(Exception e){e.printStackTrace();}
		}
	};


	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
	}
	/**
	 * In "add" mode MergeActivity is started and then the default back handling closes this
	 * screen. In every other mode the screen is marked and finished explicitly before the default
	 * handling runs as well.
	 */
	@Override
	public void onBackPressed() 
	{
		
		if("add".equals(list_onclik))
		{startActivity(new Intent(ListActivity.this, MergeActivity.class));}
		else
		{
			cheak_activity=true;
			ListActivity.this.finish();
		}
			super.onBackPressed();
	}



	@Override
	protected void onDestroy() {
		super.onDestroy();
		cheak_activity=true;
		// The call-state listener and a preview player would otherwise outlive this screen.
		final TelephonyManager tm = (TelephonyManager) getSystemService("phone");
		if(tm!=null)
			tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		// The pending seek update is removed before release so seekUpdation cannot run against a
		// released or null player afterwards.
		seekHandler.removeCallbacks(run);
		if(mediaPlayer!=null){
			mediaPlayer.release();
			mediaPlayer=null;
		}
	}
	
	
	/**
	 * Plays a file through the single shared MediaPlayer, creating it and attaching
	 * CompletionListener on first use. reset returns an existing player to the idle state so a new
	 * data source can be set. prepare is synchronous and blocks the main thread while the file
	 * opens. A setup error is only logged, and start is still attempted. Both branches start
	 * playback; cheakplay records whether the player was already playing at that point.
	 */
	public void PlaySong(@NonNull String path)
	{
			if(mediaPlayer==null) {
				mediaPlayer=new MediaPlayer (); 
				mediaPlayer.setOnCompletionListener(new CompletionListener());
			}
			try{
				mediaPlayer.reset();
				mediaPlayer.setDataSource(path.toString());
				mediaPlayer.prepare();
			}catch(Exception e){e.printStackTrace();}
			
			try{ 
				if (mediaPlayer.isPlaying())
				{
					mediaPlayer.start();
					cheakplay=false;
				}else	{
					mediaPlayer.start();
					
					cheakplay=true;
				}
			}catch(Exception e){ e.printStackTrace();}
	
	}
	
	/*--------------------------------------------------------*/
	public static @Nullable String convertDuration(long timeInMilis)  
	{
		try {
			// Splits milliseconds into hours, minutes and seconds. Minutes show as "00" only when
			// zero and are otherwise unpadded, while seconds are padded to two digits. For example
			// 5,000 ms gives "00:05", 65,000 ms gives "1:05", and 3,725,000 ms gives h=1, m=2,
			// secs=5, returned as "1:2:05". Null comes back only if an exception is caught.
			long h   = timeInMilis / (1000 * 60 * 60);
		    long m  = (timeInMilis - h*1000 * 60 * 60  )/ (1000 * 60);
		    String m2=String.valueOf(m);
		    
		    if(m2.equals("0"))
		    	m2="00";
		    long secs = (timeInMilis-h*1000 * 60 * 60-m*1000*60)/1000;
		    String s=String.valueOf(secs);
		    
		    if(s.length()<2) s="0"+s; else
		    s  =s.substring(0, 2);
		    
		    String time = m2 + ":"  +  s;
		    if (h > 0)
		    {	 time = h + ":"   + m2  + ":" + s ;	    }
		    
		    return (time);
			
		} catch (Exception e) {
			e.printStackTrace();
		}return null;

	}
	
	/*-----------------------------------------------------------------------------------------------------*/
	
	@NonNull 
	private View.OnClickListener delete_mix_song_first=new OnClickListener() {
		// Clears the first slot and greys the start button. Because the next pick fills the first
		// empty slot, it lands here. The panel hides only when both slots are empty.
		public void onClick(View arg0) {
			 mix_first_name.setText("") ;   mixfirst_obj =null;
			 start_mixing.setBackgroundColor(Color.parseColor("#373737"));
			 if(mixfirst_obj==null && mixsecond_obj==null){apply_mixing.setVisibility(View.GONE);}
		  	}
			};
			
	@NonNull 
	private View.OnClickListener delete_mix_song_second=new OnClickListener() {
				// Clears the second slot the same way; a pick made while only this slot is empty
				// fills it.
				public void onClick(View arg0) {
					mix_second_name.setText("");mixsecond_obj=null;
					 start_mixing.setBackgroundColor(Color.parseColor("#373737"));
					 if(mixfirst_obj==null && mixsecond_obj==null){ apply_mixing.setVisibility(View.GONE);}
				  		 
				  	}
				};
	
	/*----------------------------------------------------------------------------*/
	 
	private class CompletionListener implements OnCompletionListener {
		@Override
		public void onCompletion(MediaPlayer arg0) {
			// When playback ends, the button shows the pause drawable, the same image the play
			// handler shows while paused. play must already be bound by the merge preview for this
			// to work.
			play.setBackgroundResource(R.drawable.pause);
		}
	}		
	
	/**
	 * Copies the whole source into the destination with one transferFrom call, from position 0 for
	 * src.size() bytes. A missing source returns before any output file is created, copy errors
	 * are swallowed, and both channels are closed in the finally block when the source was opened.
	 */
	private void copyFile( @NonNull File from,  @NonNull File to ) { 
		FileChannel src=null,dst=null;
	    try {if (!from.exists()) { return; }
	  src = new FileInputStream(from).getChannel();
	  dst = new FileOutputStream(to).getChannel();
	    	
	    if(dst!=null)
	    	if (src!=null)
	    		 dst.transferFrom(src, 0, src.size());
	    	
	    }catch(Exception e){}
	    finally
	    {
	    	if(src==null){return;}else 	{  
				try {
					src.close();
					  if (dst != null) {dst.close(); }
				} catch (IOException e) {					e.printStackTrace();				}
	    	}}}
	
	/**
	 * Moves the seek bar and current-time text to the player's position and reposts run after 500
	 * ms, so the loop continues until its callbacks are removed or the position passes the
	 * duration. It needs mediaPlayer, trimseekbar and dialog_current_time to be non-null, which
	 * the merge preview guarantees by binding them before its first call.
	 */
	public void seekUpdation() {
			if(mediaPlayer.getCurrentPosition() <= mediaPlayer.getDuration()){
				trimseekbar.setProgress(mediaPlayer.getCurrentPosition());
				seekHandler.postDelayed(run, 500);
				dialog_current_time.setText(UtilFunctions.getDuration(mediaPlayer.getCurrentPosition()));
	
			}
		}
	
	class SeekUpdateRunnable implements Runnable 
	{
		@Override
		public void run() {
			seekUpdation();
		}
	};
	
	@Override
	public void onProgressChanged(@NonNull SeekBar seekBar, int progress, boolean fromUser) {
			try{
				if(mediaPlayer.isPlaying() || mediaPlayer!=null){
					 
					// Only user drags seek the player. The setProgress calls from seekUpdation
					// arrive with fromUser false, so they do not cause a seek back into the
					// player.
					if(fromUser){
						mediaPlayer.seekTo(progress);
					}				
				}else if (mediaPlayer==null){
					 seekBar.setProgress(0);
				}
			}catch(Exception e){}
	}

	@Override
	public void onStartTrackingTouch(@NonNull SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(@NonNull SeekBar seekBar) {
		
	}

	/**
	 * Chooses one of two editor activities by the text after the last dot: exactly "wav",
	 * case-sensitive after trimming, goes to the mewave2 editor and anything else to the
	 * mewaveformseekbar editor. So "a.WAV", or a path with no dot at all, opens the second editor.
	 * Both receive "song_path" and use request code 1, and StaticVariableClass.copy_path is
	 * cleared first.
	 */
	public void startRingdroidEditor(@NonNull String path) 
	{
        try 
        {
        	StaticVariableClass.copy_path=null;
        	String extension=path.trim().substring(path.trim().lastIndexOf(".") + 1, path.trim().length());
        	if(extension.equals("wav"))
        	{
        		Intent intent = new Intent(this, RingdroidEditActivity.class);
        	    intent.putExtra("song_path", path);
        	    startActivityForResult(intent, 1);
        	}
        	else
        	{
        		Intent intent = new Intent(this, com.cynenex.musiceditor.mewaveformseekbar.RingdroidEditActivity.class);
        	    intent.putExtra("song_path", path);
        	    startActivityForResult(intent, 1);
        	}
        }catch (Exception e) {
            e.printStackTrace();
        }

	}
	
	/*----------------------------------------------------------*/
	
	@Override
	protected void onStart() {
		super.onStart();

	}
	
	@Override
	protected void onStop() {
		super.onStop();
	
	}
		
	
	/*------------------------------------------------------------------------------------------*/
	String output_name="";	
    /*----------------------------------*/

	private TextWatcher searchTextWatcher = new SearchTextWatcher();
	/**
	 * A fresh list is built for every non-empty query and then becomes the displayed list, so no
	 * two searches share a result list.
	 */
	@NonNull
	ArrayList<Track> search_data=new ArrayList<Track>();
	private boolean search_ready_flag=true; private @NonNull String search_text="";
	/**
	 * Both handlers are created during field initialisation on the main thread, so what they run
	 * also runs there: searchhandler defers the start of a search, and seekHandler drives the
	 * preview updates.
	 */
	@NonNull
	 
	Handler searchhandler=new Handler(),seekHandler=new Handler();
	class SearchTextWatcher implements TextWatcher
	{
		@Override
		public void afterTextChanged(@NonNull Editable editable) 
		{//after Search Text Changed (Text Changed Logic Here)
			search_text=editable.toString();
			// Only one search runs at a time. The flag is cleared when a search is posted and set
			// again only in onPostExecute, while search_text always holds the latest text;
			// onPostExecute searches again if that text changed meanwhile.
			if(search_ready_flag)
				searchhandler.post(new SearchPoster());
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after)
		{}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count)
		{
		}
		 
		/**
		 * Runs on the main thread. It marks a search as in flight and creates an AsyncTaskSearch
		 * for the current text; the task executes itself from its constructor, so creating it is
		 * enough to start it.
		 */
		class SearchPoster implements Runnable
		{
			@Override
			public void run() 
			{
				search_ready_flag=false;
				new AsyncTaskSearch(search_text);
			}
		}
	}
	
	private class AsyncTaskSearch extends AsyncTask<String, String, String>
	{
		/**
		 * The task keeps its own copy of the query, hiding the outer field of the same name, so
		 * onPostExecute can compare what was searched with the latest text in the activity.
		 */
		private String search_text="";
		public AsyncTaskSearch(String search_text) 
		{
			this.search_text=search_text;
			// Executes from the constructor, so each instance runs once, and it must be created on
			// the main thread, as both creators here are.
			this.execute(new String[0]);//execute Thread
		}
		@Override
		protected void onPreExecute() 
		{
		}
		
		@NonNull
		@Override
		protected String doInBackground(String... value)
		{
			//filter the list by title, album or artist prefix
			try {
				// The mode decides which list is filtered: metadata mode filters search_metadata
				// into metadata, and every other mode filters origanal_data_main into
				// origanal_data. An empty query restores the full list. These fields are assigned
				// here on the background thread and read in onPostExecute.
				if("metadata".equals(list_onclik)){
					if(this.search_text.toString().length()>0)
					{
						String name=this.search_text.toString();
						search_data=new ArrayList<Track>();
						for(int i=0;i<search_metadata.size();i++)
						{	
							Track item=search_metadata.get(i);
							// Rows whose flag is set are never matched, so they drop out of
							// filtered results but stay in the full list shown for an empty query.
							if(!item.getFlag())
							{
								try
								{
									// This is a case-insensitive prefix match on title, album or
									// artist; for example "ab" matches the title "Abba".
									if(item.getSongTitle().regionMatches(true, 0, name, 0, name.length())||
											item.getSongAlbum().regionMatches(true, 0, name, 0, name.length())||
											item.getSongArtist().regionMatches(true, 0, name, 0, name.length()))
								{
									search_data.add(item);
								}
							}catch(Exception e){e.printStackTrace();}
							}
						}
						// After a search, metadata points at the filtered list, so the metadata
						// tap path's metadata.get(pos) indexes the same rows the user sees.
						metadata=search_data; 
					}
					else{
						metadata=search_metadata;
						}
				}else{
					if(this.search_text.toString().length()>0)
					{
						String name=this.search_text.toString();
						search_data=new ArrayList<Track>();
						
						for(int i=0;i<origanal_data_main.size();i++)
						{	
							Track item = origanal_data_main.get(i);
							if(!item.getFlag())
							{
								try
								{
									if(item.getSongTitle().regionMatches(true, 0, name, 0, name.length())||
											item.getSongAlbum().regionMatches(true, 0, name, 0, name.length())||
											item.getSongArtist().regionMatches(true, 0, name, 0, name.length()))
								{
									search_data.add(item); 
								}
							}catch(Exception e){e.printStackTrace();}
							}
						}
						origanal_data=search_data;
						}
					else{
						try{
							
							origanal_data=origanal_data_main;
							audioAdapter=new AudioListAdapter(list_refrence,origanal_data);
						}catch(Exception e){e.printStackTrace();}
						}
				}
			}catch(Exception e){return null;}
			return "";
		}
		
		@Override
		protected void onProgressUpdate(String... pregress)
		{
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			//after Background Thread finished
			try{
				  // Runs on the main thread and builds a new adapter over the list chosen in the
				  // background step; this is the step that shows search results in the ListView.
				  if("metadata".equals(ListActivity.list_onclik)){
					  audioAdapter=new AudioListAdapter(list_refrence, metadata);
				  }else{
					  audioAdapter=new AudioListAdapter(list_refrence,origanal_data); 
				  }
				  // Whatever doInBackground returned, including null after an exception, this
				  // resets the flag so later typing can search again, unless the text changed
				  // while this search ran: then that text is searched for at once.
				  audioList.setAdapter(audioAdapter); 
				  // For example, if "ab" is being searched when the text becomes "abc", this
				  // task's "ab" differs from the latest text, so the flag stays false and a new
				  // task searches "abc". The flag becomes true again only when a task finishes
				  // with the text that is current at that moment.
				  search_ready_flag=search_text.equals(ListActivity.this.search_text);
				  if(!search_ready_flag) new AsyncTaskSearch(ListActivity.this.search_text);
				}
				catch(Exception e){}
		}
	}
	
	
	@Override
	public void onClick(View v) 
	{
	}
	
	
	/**
	 * Builds the conversion dialog: it shows the current extension, offers format, bitrate and
	 * use-as spinners, and pre-fills an output name. OK checks the name, asks for confirmation
	 * when the target file already exists, and then starts servicestart with the "convertformate"
	 * extras and finishes this screen.
	 */
	public void convertAudioFormate( @NonNull final String audiopath)
	{
		final Dialog dialog = new Dialog(list_refrence,R.style.CustomStyle); 
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.convert_formate_dialog);
		 final EditText filename=(EditText)dialog.findViewById(R.id.cf_filename);
		filename.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				mgr.showSoftInput(filename, InputMethodManager.SHOW_IMPLICIT);
				
			}
		});
		
		 Button ok=(Button)dialog.findViewById(R.id.cf_ok);  Button cancel=(Button)dialog.findViewById(R.id.cf_cancel);
		TextView text=(TextView)dialog.findViewById(R.id.current_ext);
		 try
			{	
				// An extension shorter than five characters is shown after the label, so
				// "/x/a.mp3" shows the label plus "mp3". A longer one is shown as its first three
				// characters without the label; for example, a path with no dot yields the whole
				// path, and only its first three characters appear.
				String extension=audiopath.trim().substring(audiopath.trim().lastIndexOf(".") + 1, audiopath.trim().length());
					
				if(extension.length()<5)
				{
					text.setText(getString(R.string.current_audio_formate_text)+" "+extension);
				}
				else
				{
					text.setText(extension.substring(0,3));
				}
			}catch (Exception e) 
		{
				e.printStackTrace();
		}
		
		 final Spinner formate_spinner=(Spinner)dialog.findViewById(R.id.spinner1); final Spinner bitrate_spinner=(Spinner)dialog.findViewById(R.id.spinner2);
		 CusAdapSpinerFormateList formatelist=new CusAdapSpinerFormateList(this, R.layout.spinner_formate_list, formate_list);
		 CusAdapSpinerSampleList samplelist=new CusAdapSpinerSampleList(this, R.layout.spinner_sample_list, bitrate_list);
		 formate_spinner.setAdapter(formatelist); bitrate_spinner.setAdapter(samplelist);
		 
		 s1_useas=(Spinner)dialog.findViewById(R.id.select_type);
		CusAdapSpinerUseAs cusUseAs = new CusAdapSpinerUseAs(ListActivity.this, R.layout.spinner_rows, use_as_list);
		 s1_useas.setAdapter(cusUseAs);
		 
		 formate_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			 
			 @Override
			 public void onItemSelected(AdapterView<?> spinnerParent, @NonNull View spinnerView, int spinnerPosition,long spinnerId) {
				 selected_formate_list=(short) spinnerPosition;
				 spinnerView.findViewById(R.id.spiner_icon).setVisibility(View.GONE);
			 }
			 @Override
			 public void onNothingSelected(AdapterView<?> arg0) {} 
		 });
		 
		 bitrate_spinner.setOnItemSelectedListener(new OnItemSelectedListener() {
		 @Override
		 public void onItemSelected(AdapterView<?> spinnerParent, @NonNull View spinnerView, int spinnerPosition,long spinnerId) {
			 
			 selected_bitrate_list =(short) spinnerPosition;
			 spinnerView.findViewById(R.id.spiner_icon).setVisibility(View.GONE);
		 }
		 @Override
		 public void onNothingSelected(AdapterView<?> arg0) {}
	 });
		 
		s1_useas.setOnItemSelectedListener(new OnItemSelectedListener() {
			 @Override
			 public void onItemSelected(AdapterView<?> spinnerParent, @NonNull View spinnerView, int spinnerPosition,long spinnerId) {
				 // selected_use_as_list is static and reset to 0 in onCreate; the OK handler uses
				 // it to index StaticVariableClass.use_as_value.
				 selected_use_as_list =(short) spinnerPosition;
				 spinnerView.findViewById(R.id.spiner_icon).setVisibility(View.GONE);
				 spinnerView.findViewById(R.id.icon).setVisibility(View.GONE);
			 }
			 @Override
			 public void onNothingSelected(AdapterView<?> arg0) {}
		 });
		
	// The default name is the title, " FmtConversion" and the current time in milliseconds, so a
	// track titled "Song" at 12345 ms gets "Song FmtConversion12345". With no selected_song the
	// field stays empty.
	if(selected_song!=null)
		filename.setText(selected_song.getSongTitle() + " FmtConversion" +System.currentTimeMillis());	
		 
		
		ok.setOnClickListener(new OnClickListener() {
			 
			 @Override
			 public void onClick(View v)
			 {
				 // output_name is an activity field, so the nested overwrite dialog's OK handler
				 // reads the same trimmed name.
				 output_name=filename.getText().toString();
				 output_name=output_name.trim();
				 // The editor's song_type is set on every OK press, before the name is checked,
				 // from the use-as position chosen in this dialog.
				 com.cynenex.musiceditor.mewaveformseekbar.RingdroidEditActivity.song_type=StaticVariableClass.use_as_value[selected_use_as_list];
					// An empty name after trimming gets the input toast, and a name starting with
					// '.' gets the special-character toast; the service starts only after the
					// existence check and the memory check pass.
					if(output_name.length()>0)
				 {
					if(output_name.charAt(0)=='.'){ Toast.makeText(ListActivity.this, R.string.filename_special_char_alert, Toast.LENGTH_SHORT).show();
				}
				 else if(MainActivity.cheakFileExist("Format Conversion", output_name, formate_spinner.getSelectedItem().toString()))
				 { 
					// If <name>.<chosen format> already exists in the Format Conversion folder, the
					// user must confirm this second dialog before the service starts.
					final Dialog alert = new Dialog(ListActivity.this,R.style.CustomStyle); 
					alert.requestWindowFeature(Window.FEATURE_NO_TITLE);alert.setContentView(R.layout.alert);
					 Button cancel=(Button)alert.findViewById(R.id.cf_cancel);  Button ok=(Button)alert.findViewById(R.id.cf_ok);
					 
					 ok.setOnClickListener(new OnClickListener() {
						 @Override
						 public void onClick(View v)
						 {
							 // checkMemory sets isMemoryAvailable and shows memoryAlert when space
							 // is short. When space is short, both dialogs stay open so the user
							 // can free space and press OK again.
							 checkMemory();
							if(isMemoryAvailable){
								audioformate= formate_spinner.getSelectedItem().toString();
								bitrate=bitrate_spinner.getSelectedItem().toString();
							
								// convert audio formate service start
								Intent audio_convert=new Intent(list_refrence,servicestart.class);
								// The service reads these five extras: the flag naming the job,
								// the source path, the output name, the format string and the
								// bitrate string.
								audio_convert.putExtra("flag","convertformate");
								audio_convert.putExtra("audiopath",audiopath);
								audio_convert.putExtra("title",output_name);
								audio_convert.putExtra("formate",audioformate);
								audio_convert.putExtra("bitrate",bitrate);
								startService(audio_convert);
								// This screen closes once the service is started, and the
								// conversion continues in the service without it.
								finish();
								alert.dismiss();
								dialog.dismiss();
							}
						}
					 });
					 cancel.setOnClickListener(new OnClickListener() {
						 @Override
						 public void onClick(View v)
					
						 {
							 alert.dismiss();
						 }
					 });
					
					 alert.show();
				 }
				 else{
					 
					 checkMemory();
					 if(isMemoryAvailable){
				 audioformate=formate_spinner.getSelectedItem().toString();
				 bitrate=bitrate_spinner.getSelectedItem().toString();
				 Intent audio_convert=new Intent(ListActivity.this,servicestart.class);
				 audio_convert.putExtra("flag","convertformate");
				 audio_convert.putExtra("audiopath",audiopath);
				 audio_convert.putExtra("title",output_name);
				 audio_convert.putExtra("formate",audioformate);
				 audio_convert.putExtra("bitrate",bitrate);
				 startService(audio_convert);
				 dialog.dismiss();
				 finish();
					 }
				 	}
				 }
				 
				 else Toast.makeText(list_refrence, R.string.filename_input_alert, Toast.LENGTH_SHORT).show();
			 }
			 
		 });
		
		 cancel.setOnClickListener(new OnClickListener() {
			 @Override
			 public void onClick(View v)
			 {
				 dialog.dismiss();
			 }
		 });
		 
		 dialog.show();
	}
	
	/**
	 * The second setBackground replaces the first transition at once, so the view shows a 50 ms
	 * fade from #3d3d3d back to #1c1c1c. setBackground needs API 16, which matches the JELLY_BEAN
	 * check in the row tap handler that calls this method.
	 */
	@SuppressLint("NewApi")
	public static void listEffect(@NonNull View view) 
	{
		final TransitionDrawable transition = new TransitionDrawable(
				new ColorDrawable[]{new ColorDrawable(Color.parseColor("#1c1c1c")), new ColorDrawable(Color.parseColor("#3d3d3d"))}); 
	    view.setBackground(transition);
	    transition.startTransition(100);
	    
	    final TransitionDrawable transition1 = new TransitionDrawable(
				new ColorDrawable[]{new ColorDrawable(Color.parseColor("#3d3d3d")), new ColorDrawable(Color.parseColor("#1c1c1c"))}); 
	    view.setBackground(transition1);
	     transition1.startTransition(50);

	}
	
	/**
	 * Shows the keyboard when the search box is tapped, because onCreate keeps it hidden when the
	 * screen opens.
	 */
	class SearchBoxClickListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			InputMethodManager
				mgr = (InputMethodManager)
					getSystemService(Context.INPUT_METHOD_SERVICE);
	    	mgr.showSoftInput(inputsearch, InputMethodManager.SHOW_IMPLICIT);
		}
	}
	/**
	 * On KitKat and later, free space on primary external storage is available blocks times block
	 * size, cast to long so the product cannot overflow int: 1,000,000 blocks of 4,096 bytes is
	 * 4,096,000,000 bytes. The byte count is divided into whole MiB and must exceed 30, so 7,680
	 * blocks of 4,096 bytes, exactly 30 MiB, fails and memoryAlert is shown. An exception sets
	 * false without any alert.
	 */
	private void checkMemory()
    {
    isMemoryAvailable=false;
   	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
       {
    	   try
    	   {
    	   StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
           long bytesAvailable;

             bytesAvailable = (long) stat.getAvailableBlocks() *  (long) stat.getBlockSize();
          
          long megAvailable_MInternal = bytesAvailable / (1024 * 1024);

          if(megAvailable_MInternal>30)
       	   isMemoryAvailable= true;
          else
          {
       	   isMemoryAvailable= false;
       	   memoryAlert();
          }
       
    	   }catch(Exception e1){
 		  isMemoryAvailable=false;}
       }
       else
       {
    	   File folder=new File(System.getenv("SECONDARY_STORAGE")+"/AudioEditor/Format Conversion");
 		  long freespace = System.getenv("SECONDARY_STORAGE") != null ? new File(System.getenv("SECONDARY_STORAGE")).getFreeSpace() : 0;
 		  // This branch compares in decimal bytes, 30,000,000, while the primary-storage fallback
 		  // compares whole MiB. If SECONDARY_STORAGE is unset, the primary storage decides.
 		  if(freespace > 30*1000*1000)
 			 isMemoryAvailable=true;
 		  else
 		  {
 			  try
 	    	   {
 	    	   StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
 	           long bytesAvailable;

 	             bytesAvailable = (long) stat.getAvailableBlocks() *  (long) stat.getBlockSize();

 	          long megAvailable_MInternal = bytesAvailable / (1024 * 1024);

 	          if(megAvailable_MInternal>30)
 	       	   isMemoryAvailable= true;
 	          else
 	          {
 	       	   isMemoryAvailable= false;
 	       	   memoryAlert();
 	          }
 	    	   }catch(Exception e)
  		  {
  		  isMemoryAvailable=false;}
 			  
 		  }
       }
    }
	/**
	 * The dialog cannot be cancelled, so only its two buttons close it. The create-space button
	 * opens the internal storage settings screen with request code 5.
	 */
	public void memoryAlert()
    {
   	 final Dialog memory_dialog = new Dialog(ListActivity.this);
   	 memory_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
   	 memory_dialog.setCancelable(false);
   	 memory_dialog.setContentView(R.layout.memory_alert_dialog);
   	 
   	 LinearLayout cancel=(LinearLayout)memory_dialog.findViewById(R.id.cancel_memory_aleart);
		 LinearLayout create_memory=(LinearLayout)memory_dialog.findViewById(R.id.create_space);
		 
		 create_memory.setOnClickListener(new OnClickListener() {
   		 
   		 @Override
   		 public void onClick(View v) 
   		 {
   			ListActivity.this.startActivityForResult(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS), 5);
   		 
   			 memory_dialog.dismiss();
   		 }
   	 });
   	 
   	 cancel.setOnClickListener(new OnClickListener() {
   		 @Override
   		 public void onClick(View v) 
   		 {
   			memory_dialog.dismiss();
   		 }
   	 });
   	 
   	 memory_dialog.show();
    }
	
	/**
	 * Finds the library entry for a picked path and stores it in selected_song. The picked path's
	 * prefix is the last of the four that it contains, because that loop does not break. For each
	 * unflagged entry, its first matching prefix is found, and when both prefixes are known and
	 * differ the picked path is rewritten to the entry's prefix. For example,
	 * "/sdcard/Music/a.mp3" becomes "/storage/emulated/0/Music/a.mp3" and matches an entry stored
	 * that way. Both the rewritten and the original path are compared.
	 */
	void seachFromList(String path){
		String loop_item_prefix="";
		
			// the picked path may use a different storage prefix than the library entries
			String [] song_prefix={"/storage/emulated/legacy/","/storage/emulated/0/","/storage/sdcard0/","/sdcard/"};
			String curent_string_prefix="";
			for(int i=0;i<song_prefix.length;i++)
			{
				if(path.contains(song_prefix[i])){
					curent_string_prefix=song_prefix[i];
				}
			}
			
		 try
		 {
			 String loop_item="";
			 String newpath=path;
			  for(int j=0;j<origanal_data_main.size();j++)
			       {
			    	if(!origanal_data_main.get(j).getFlag())
			    	{
			    	loop_item=origanal_data_main.get(j).getSongPath();
			        	for(int i=0;i<song_prefix.length;i++){
			        		if(loop_item.contains(song_prefix[i])){
			        			loop_item_prefix=song_prefix[i];
			        			break;
			        		}
			        	}
			        	if(!curent_string_prefix.equals(loop_item_prefix) && curent_string_prefix!="" && loop_item_prefix!=""){
			            	newpath=newpath.replace(curent_string_prefix, loop_item_prefix);
			            	curent_string_prefix=loop_item_prefix;
			        	}
			            if(newpath.equals(loop_item)){
			            	selected_song=origanal_data_main.get(j);
							song_found_flag=true; break;
			            }
			            else if(path.equals(loop_item)){
			            	selected_song=origanal_data_main.get(j);
							song_found_flag=true; break;
			            }
			    	}}	 
			  }catch (Exception e) {
				e.printStackTrace();
			}
			   // When no library entry matches, a Track is built from the file path alone, so
			   // callers always get a non-null selected_song.
			   if(!song_found_flag){
				   // The method only ever sets song_found_flag to true, so a caller must clear it
				   // first; onActivityResult does this before handling a picked file.
				   selected_song = StaticVariableClass.getTrackObjFromPath(path);
				   song_found_flag=false;}
	}
	/*-------------------------------------------------*/
	public static int convertDpToPixels(int dimentionValueInDp) { 
    	 float density = list_refrence.getResources().getDisplayMetrics().density;
    	 // Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
    	 // plus 0.5 gives 5. The method needs list_refrence to be set.
    	 int dimentionValueInPixel = (int) ((dimentionValueInDp * density) + 0.5f);
    	 return dimentionValueInPixel;
    	}
	
	/**
	 * Returns the shorter side of the default display in pixels, so 1080 by 1920 and 1920 by 1080
	 * both give 1080; it needs list_refrence to be set.
	 */
	@SuppressLint("NewApi")
	private static int getDimension(){

	 
	    Point size = new Point();
	    Display display = list_refrence.getWindowManager().getDefaultDisplay(); 
	    int screenWidth,screenHeight;
	    display.getSize(size);
	    screenWidth = size.x;
	    screenHeight = size.y;
	    if(screenWidth>screenHeight)
	    	{
	    		screenWidth=screenHeight;
	    }
		return screenWidth;
	}

	
	/**
	 * The dialog is shown first and then filled. The type is the text after the last dot, so
	 * "/m/a.b.mp3" gives "mp3". The title is read from the adapter row at position rather than
	 * from the path, so position must index the currently shown list.
	 */
	void detailDialog(@NonNull String song_path,int position)
	{
		File file=new File(song_path);
		
		final Dialog mDialog = new Dialog(ListActivity.this,R.style.CustomStyle);
			      mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			      mDialog.setContentView(R.layout.dialog_detail);
			      mDialog.show();
		
		TextView dialog_file_title  = (TextView)mDialog.findViewById(R.id.dialog_file_title);
		TextView dialog_file_type  =(TextView)mDialog.findViewById(R.id.dialog_file_type);
		TextView dialog_file_size  = (TextView)mDialog.findViewById(R.id.dialog_file_size);
		TextView dialog_file_path  = (TextView)mDialog.findViewById(R.id.dialog_file_path);
		String type=song_path.trim().substring(song_path.trim().lastIndexOf(".") + 1, song_path.trim().length());
		
		dialog_file_title.setText("Title: " +audioAdapter.song_data.get(position).getSongTitle());
		dialog_file_size.setText("Size: " + StaticVariableClass.audioFileSizeInMb(file));
		dialog_file_type.setText("Type: "  + type);				
		dialog_file_path.setText("Path: "  + song_path);
	}
	
	
	class SongItemClickListener implements OnItemClickListener 
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, @Nullable final View view,final int position, long arg3) 
		    {
			// Rows whose flag is set ignore taps completely.
			final Track clicked_obj = audioAdapter.song_data.get(position);
			if(clicked_obj!=null && !clicked_obj.getFlag())
			{
				     try{
						 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
							 if(view!=null)
							 	listEffect(view);
						 }
					}catch(Exception e){e.printStackTrace();}
					// The position, track and path are recorded before the mode is checked, so the
					// dialogs and handlers opened below can read them later.
					pos=position;
					selected_song=clicked_obj;selecte_song_path=clicked_obj.getSongPath(); 
					 // Parsing a plain path and calling toString returns the same string, which
					 // the editor and the player receive.
					 audioUri= Uri.parse(selecte_song_path.toString());
					try
					{
						if("trim".equals(list_onclik)){
						
							String extension=selecte_song_path.trim().
									substring(selecte_song_path.trim().lastIndexOf(".") + 1, selecte_song_path.trim().length()).toLowerCase();
							// Only these extensions, in any case, can be trimmed; for example
							// "song.MP3" is trimmed and "song.ogg" is refused with a toast.
							if(extension.equals("3gpp") || extension.equals("3gp") || extension.equals("mp3") 
									|| extension.equals("aac") || extension.equals("amr") || extension.equals("m4a") 
									|| extension.equals("wav")){
								startRingdroidEditor(audioUri.toString());
							}else{
								Toast.makeText(ListActivity.this, R.string.msg_when_audioformat_not_support, Toast.LENGTH_SHORT).show();
							}
							
							 }
						else if("mixing".equals(list_onclik)){
						
												// The panel becomes visible on the first pick. Taps
												// fill the first empty slot: the first tap sets slot
												// one, the second sets slot two and turns the button
												// orange, and a third tap only shows a toast.
												apply_mixing.setVisibility(View.VISIBLE);
												if(mixfirst_obj!= null && mixsecond_obj!=null)
												{
													Toast toast=Toast.makeText(ListActivity.this,  R.string.mix_alert_select_after_two_song, Toast.LENGTH_LONG); 
													toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, 20, 200);
													toast.show();
												}
												else if(mixfirst_obj==null){
													mixfirst_obj=clicked_obj;
													mix_first_name.setText(mixfirst_obj.getSongTitle());
												}else if(mixsecond_obj==null){
													mixsecond_obj=clicked_obj;
													mix_second_name.setText(mixsecond_obj.getSongTitle());
												}
												if(mixfirst_obj!=null && mixsecond_obj!=null)
													start_mixing.setBackgroundColor(Color.parseColor("#ff7b43"));
											
										}
						else if("metadata".equals(list_onclik))
						{
							String extension2=selecte_song_path.trim().
									substring(selecte_song_path.trim().lastIndexOf(".") + 1, selecte_song_path.trim().length());
						// Only mp3 files (any case) open the metadata editor; other files are silently
						// ignored. The track is passed through the static metadata_obj, indexed by
						// pos in the list currently shown.
						if(extension2.equalsIgnoreCase("mp3"))
									{Intent intent=new Intent(ListActivity.this,MetaInputActivity.class); metadata_obj=metadata.get(pos);
									intent.putExtra("key",audioUri.toString());startActivity(intent);}
						}
						
						else if("add".equals(list_onclik))
						{
							// In add mode a tap opens an options dialog with preview, merge,
							// details, share and delete. Every option except preview dismisses the
							// dialog and releases the preview player first.
							final Dialog dialog = new Dialog(ListActivity.this,R.style.CustomStyle); 
							 dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							 dialog.setContentView(R.layout.merge_dialog);
							 
							 LinearLayout merge_play=(LinearLayout)dialog.findViewById(R.id.merge_play);
							 LinearLayout dialog_merge=(LinearLayout)dialog.findViewById(R.id.dialog_merge);
							 LinearLayout dialog_detail_info=(LinearLayout)dialog.findViewById(R.id.list_dialog_detail_info);
							 LinearLayout dialog_share=(LinearLayout)dialog.findViewById(R.id.list_dialog_share);
							 LinearLayout dialog_delete=(LinearLayout)dialog.findViewById(R.id.list_dialog_delete);
							 merge_play_view=(LinearLayout)dialog.findViewById(R.id.merge_play_view);
							 TextView dialog_title=(TextView)dialog.findViewById(R.id.list_dialog_title);
							 
								try{
									
								dialog_title.setText(selected_song.getSongTitle());
								}catch(Exception e){
									// This fallback title is shown when reading the selected
									// track's title throws.
									dialog_title.setText("Unknown Titte");	
								}
								 dialog_detail_info.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										
										 // Stop, release, remove the seek callback, then null the
										 // field, so the next PlaySong creates a fresh player and
										 // no update runs against the released one.
										 try{
											 if(mediaPlayer!=null){
												mediaPlayer.stop();
												mediaPlayer.release();
												seekHandler.removeCallbacks(run);
												mediaPlayer=null;
											 }
										 }catch(Exception e){e.printStackTrace();}
									detailDialog(selecte_song_path,pos);
									}
								});
								 dialog_share.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										
										try{
											 if(mediaPlayer!=null){
												mediaPlayer.stop();
												mediaPlayer.release();
												seekHandler.removeCallbacks(run);
												mediaPlayer=null;
											 }
										 }catch(Exception e){e.printStackTrace();}
										
										File file = new File(selecte_song_path);
										 // Shares the file through an ACTION_SEND chooser, with a
										 // file Uri built from the tapped row's path.
										 Intent intent = new Intent(android.content.Intent.ACTION_SEND).setType("audio/*");
									      intent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(file));
									      
									      startActivity(Intent.createChooser(intent, "Share to"));
									}
								});
								 dialog_delete.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
										
										try{
											 if(mediaPlayer!=null){
												mediaPlayer.stop();
												mediaPlayer.release();
												seekHandler.removeCallbacks(run);
												mediaPlayer=null;
											 }
										 }catch(Exception e){e.printStackTrace();}
										
										// Deletion rules depend on the mode. In add mode, a track
										// already queued in merge_song_data is kept and a toast
										// explains why. In other modes the adapter deletes the row
										// at pos, with the mixing check against MixActivity's two
										// paths applied first.
										if(list_onclik.equals("mixing")){
											if(MixActivity.mix1_path !=selecte_song_path && 
													MixActivity.mix2_path !=selecte_song_path)
											{
												audioAdapter.deleteSelectedSong(selecte_song_path,pos);
											}
											
										}else if(list_onclik.equals("add")){
											boolean can_delete=true;
											for(int i=0;i<merge_song_data.size();i++){
												if(merge_song_data.get(i).getSongPath().equals(selecte_song_path)){
													Toast.makeText(ListActivity.this, R.string.slect_merge_after_delete_alert, Toast.LENGTH_LONG).show();
													can_delete=false;
													break;
												}
											}
									if(can_delete){
												audioAdapter.deleteSelectedSong(selecte_song_path,pos);
								   			}
										}else{
											audioAdapter.deleteSelectedSong(selecte_song_path,pos);
										}
									}
								});
								 
								 merge_play.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Binds the preview views, starts playback, sets the bar's
										// maximum to the player's duration and starts the update
										// loop. PlaySong must come before setMax because the
										// duration is only known once the player is prepared, and
										// the views must be bound before seekUpdation runs. The
										// total time text comes from origanal_data at pos.
										merge_play_view.setVisibility(View.VISIBLE);
										 trimseekbar=(SeekBar)dialog.findViewById(R.id.trimfile_play_dialog_seekBar1);
										 trimseekbar.setOnSeekBarChangeListener(ListActivity.this);
										  dialog_total_time=(TextView)dialog.findViewById(R.id.trimfile_play_dialog_time);
										  dialog_current_time=(TextView)dialog.findViewById(R.id.trimfile_play_current_time);
										  play=(Button)dialog.findViewById(R.id.trimfile_play_dialog_playpause);
										  dialog_total_time.setText
										  (UtilFunctions.getDuration(origanal_data.get(pos).getSongDuration()));
										PlaySong(audioUri.toString());
										play.setBackgroundResource(R.drawable.play);
										trimseekbar.setMax(mediaPlayer.getDuration());
										seekUpdation();
									
										play.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v)
											{ 
												 try{
													 // Both this handler and the preview's cancel handler
													 // set the mode back to "add".
													 list_onclik="add";
												 // A playing preview is paused and shows the pause
												 // drawable; otherwise playback starts and shows the
												 // play drawable.
												 if(mediaPlayer.isPlaying())
												 {play.setBackgroundResource(R.drawable.pause);
												 mediaPlayer.pause();
												 }
												 else
												 {play.setBackgroundResource(R.drawable.play);
													 mediaPlayer.start();
												 }
												 }catch(Exception e)
												 {e.printStackTrace();}
												
											}
										});
										
										// Setting this listener replaces the cancel listener
										// registered below on the same dialog; both do the same
										// player cleanup.
										dialog.setOnCancelListener(new OnCancelListener() 
										{
											@Override
											public void onCancel(DialogInterface dialog) 
											{
												 list_onclik="add"; 
												 try{
													 if(mediaPlayer!=null){
														mediaPlayer.stop();
														mediaPlayer.release(); 
														seekHandler.removeCallbacks(run);
														mediaPlayer=null;
													 }
												 }catch(Exception e){e.printStackTrace();}
											}	
										});
										}
								});
								 dialog_merge.setOnClickListener(new View.OnClickListener() 
								 {
									@Override
									public void onClick(View v) 
									{
										dialog.dismiss();
										
										 try{
											 if(mediaPlayer!=null){
												mediaPlayer.stop();
												mediaPlayer.release();
												seekHandler.removeCallbacks(run);
												mediaPlayer=null;
											 }
										 }catch(Exception e){e.printStackTrace();}
										
										// Queues the tapped track for merging, then removes
										// flagged rows. remove(i--) keeps the index on the element
										// that slid into the freed slot: with flagged rows at 2
										// and 3, row 2 is removed, i goes back to 1, and the
										// loop's increment checks the old row 3 at index 2. Result
										// code 2 is returned to the caller and the screen closes.
										StaticVariableClass.merge_song_data.add(origanal_data.get(pos));
								   			for(int i=0;i<origanal_data.size();i++){
								   				if(origanal_data.get(i).getFlag()){
								   					origanal_data.remove(i--);
								   				}
								   			}
									setResult(2, new Intent());
									ListActivity.this.finish();
									}
								});
							 
							 dialog.setOnCancelListener(new OnCancelListener() 
							 {
									@Override
									public void onCancel(DialogInterface dialog) 
									{
										 list_onclik="add"; 
										 try{
											 if(mediaPlayer!=null){
												mediaPlayer.stop();
												mediaPlayer.release(); 
												seekHandler.removeCallbacks(run);
												mediaPlayer=null;
											 }
										 }catch(Exception e){e.printStackTrace();}
									}	
								});
							 
					 
							 dialog.show();
						}else if("convertformate".equals(list_onclik))
						{
							convertAudioFormate(selecte_song_path);
						}
					 }catch (Exception e) {
						 e.printStackTrace();
						 Toast.makeText(ListActivity.this, R.string.crrupted_file_msg, Toast.LENGTH_LONG).show();
					}	 
			}
		}
	
	}
	
	
	class StartMixListener implements OnClickListener
	{
		@Override
		public void onClick(View v) {
			try{
				// Both slots must be filled; otherwise only a centred toast is shown.
				if (mixfirst_obj==null || mixsecond_obj==null){
					Toast toast=Toast.makeText(ListActivity.this, R.string.mix_button_toast_alert_when_one_song_selected, Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER,0,0);
					toast.show();
				}else{
							Intent intent1=new Intent(ListActivity.this,MixActivity.class);
							 String s1=mixfirst_obj.getSongPath(),s2=mixsecond_obj.getSongPath();
							 intent1.putExtra("s1",s1);
							 intent1.putExtra("s2",s2);
							 try{
								 // The first track starts playing in MixActivity's player before
								 // that activity opens. The volume is 1 − ln(50)/ln(100), about 1
								 // − 3.912/4.605, roughly 0.15. If MediaPlayer.create fails, the
								 // exception is logged and MixActivity still starts with both
								 // paths.
								 MixActivity.mix_midia1=MediaPlayer.create ( ListActivity.this, Uri.parse(s1));
								MixActivity.mix_midia1.start();
								
								final float volume = (float) (1 - (Math.log(100 - 50) / Math.log(100)));
								MixActivity.mix_midia1.setVolume(volume, volume);
								  
								
							 }catch(Exception e){e.printStackTrace();}
							
							startActivity(intent1);	
						
				}
		   
				
			}catch(Exception e){e.printStackTrace();} 
		}
	}
	
	class CallStateListener extends PhoneStateListener 
	{
		
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			
			// A ringing call pauses a preview only if it is playing and sets ring_flag. Off-hook
			// changes nothing, so the preview stays paused until the line goes idle. Errors are
			// swallowed.
			if ( state == TelephonyManager.CALL_STATE_RINGING) {
			    if(mediaPlayer!=null){
					 try{
						 if(mediaPlayer.isPlaying())
						 {
							 ring_flag=true;
							 mediaPlayer.pause();
						 }
					 }catch(Exception e){}
				}
			} else if(state == TelephonyManager.CALL_STATE_IDLE &&  ring_flag==true ) {
				try{
					// Going idle after a pause caused by the call clears the flag and resumes the
					// same player.
					if(state == TelephonyManager.CALL_STATE_IDLE &&  ring_flag==true ){
						ring_flag=false;
						mediaPlayer.start();
					 }
				}catch(Exception e){}
			
		    }
				super.onCallStateChanged(state, incomingNumber);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,@Nullable Intent data) 
	{
			super.onActivityResult(requestCode, resultCode, data);
		// Request code 11 is the file picker; a result without data is ignored, and the picked
		// path is read from the "file_path" extra. Nothing happens when origanal_data_main is
		// null, and any exception in this branch is swallowed without a message.
		if (requestCode == 11 && data!=null) {
			try {
				int song_count=0;
				song_found_flag=false;
				if(origanal_data_main != null){
					// The size is taken once, and every lookup loop below runs over that count.
					song_count=origanal_data_main.size();
					String chackpath=data.getStringExtra("file_path");
					if("trim".equals(list_onclik)){
						// The editor is started first. selected_song is cleared and then looked up again,
						// so that it refers to the picked file.
						startRingdroidEditor(chackpath.toString());
						selected_song=null;
						seachFromList(chackpath);
					}
					else if("convertformate".equals(list_onclik)){
						selected_song=null;
						seachFromList(chackpath);
						// The lookup runs before the dialog opens so the default output name uses
						// the found track's title, or the title of the track built from the path.
						convertAudioFormate(chackpath);
					}else if("metadata".equals(list_onclik)){
						 String loop_item="";
						 // the picked path may use a different storage prefix than the library entries
				 		 String [] song_prefix={"/storage/emulated/legacy/","/storage/emulated/0/","/storage/sdcard0/","/sdcard/"};
				 			String curent_string_prefix="";
				 			for(int i=0;i<song_prefix.length;i++)
				 			{
				 				if(chackpath.contains(song_prefix[i])){
				 					curent_string_prefix=song_prefix[i];
				 				}
				 			}
				 			String newpath=chackpath;
				 			String loop_item_prefix="";
						try
						 {
						  // Same prefix matching as seachFromList. The first matching entry opens
						  // MetaInputActivity, and its "key" is the rewritten path when that
						  // matched, otherwise the picked path itself.
						  for(int j=0;j<song_count;j++)
						       {
						    	if(!origanal_data_main.get(j).getFlag())
						    	{
						    	loop_item=origanal_data_main.get(j).getSongPath();
						        	for(int i=0;i<song_prefix.length;i++){
						        		if(loop_item.contains(song_prefix[i])){
						        			loop_item_prefix=song_prefix[i];
						        			break;
						        		}
						        	}
						        	if(!curent_string_prefix.equals(loop_item_prefix) && curent_string_prefix!="" && loop_item_prefix!=""){
						            	newpath=newpath.replace(curent_string_prefix, loop_item_prefix); 
						            	curent_string_prefix=loop_item_prefix;
						        	}
						            if(newpath.equals(loop_item)){
						            	metadata_obj=origanal_data_main.get(j);
						            	song_found_flag=true;
						            	Intent intent=new Intent(ListActivity.this,MetaInputActivity.class);
										intent.putExtra("key",newpath.toString());
										startActivity(intent);
										break;
						            }
						            else if(chackpath.equals(loop_item)){
						            	metadata_obj=origanal_data_main.get(j);
						            	song_found_flag=true;
						            	Intent intent=new Intent(ListActivity.this,MetaInputActivity.class);
										intent.putExtra("key",chackpath.toString());
										startActivity(intent);
										break;
						            }
						    	}}	 
						  }catch (Exception e) {
							e.printStackTrace(); song_found_flag=false;
						}
						   // With no match, a track built from the picked path is edited instead,
						   // so a pick always opens the metadata editor.
						   if(!song_found_flag){
							   song_found_flag=false;
							   metadata_obj=StaticVariableClass.getTrackObjFromPath(chackpath);
							   Intent intent=new Intent(ListActivity.this,MetaInputActivity.class);
							   intent.putExtra("key",chackpath.toString());
							   startActivity(intent);
						}
					}else if(list_onclik.equals("add")){
						 String loop_item="";
				 		 String [] song_prefix={"/storage/emulated/legacy/","/storage/emulated/0/","/storage/sdcard0/","/sdcard/"};
				 			String curent_string_prefix="";
				 			for(int i=0;i<song_prefix.length;i++)
				 			{
				 				if(chackpath.contains(song_prefix[i])){
				 					curent_string_prefix=song_prefix[i];
				 				}
				 			}
				 			  String newpath=chackpath;
				 			  String loop_item_prefix="";
				 			 try
				 			 {
				 			 for(int j=0;j<song_count;j++)
				 			       {
				 			    	if(!origanal_data_main.get(j).getFlag())
				 			    	{
				 			    	loop_item=origanal_data_main.get(j).getSongPath();
				 			        	for(int i=0;i<song_prefix.length;i++){
						        		if(loop_item.contains(song_prefix[i])){
						        			loop_item_prefix=song_prefix[i];
						        			break;
						        		}
						        		}
					 			        if(!curent_string_prefix.equals(loop_item_prefix) && curent_string_prefix!="" && loop_item_prefix!=""){
							            	newpath=newpath.replace(curent_string_prefix, loop_item_prefix);
							            	curent_string_prefix=loop_item_prefix;
							        	}
				 			            if(newpath.equals(loop_item)){
				 				   			// A match queues the library's own Track object; with
				 				   			// no match, a track built from the path is queued.
				 				   			// Either way result code 2 is returned and the screen
				 				   			// closes.
				 				   			StaticVariableClass.merge_song_data.add(origanal_data_main.get(j));
				 			            	song_found_flag=true;
				 				   			setResult(2, new Intent());
				 				   			finish();
				 			                break;
				 			            }
				 			            else if(chackpath.equals(loop_item)){
				 			            	song_found_flag=true;
				 			            	StaticVariableClass.merge_song_data.add(origanal_data_main.get(j));
				 			            	setResult(2, new Intent());
				 			            	finish();
				 			            	break;
				 			            }
				 			    	}}	 
				 			  }catch (Exception e) {e.printStackTrace(); song_found_flag=false;}
				 		   if(!song_found_flag){
				   			
				 			   song_found_flag=false;
				   			 StaticVariableClass.merge_song_data.add(StaticVariableClass.getTrackObjFromPath(chackpath));
				   			setResult(2, new Intent());
				   			finish();
				   			}
					}else if(list_onclik.equals("mixing")){
						 String loop_item="";
				 		 String [] song_prefix={"/storage/emulated/legacy/","/storage/emulated/0/","/storage/sdcard0/","/sdcard/"};
				 			String curent_string_prefix="";
				 			for(int i=0;i<song_prefix.length;i++)
				 			{
				 				if(chackpath.contains(song_prefix[i])){
				 					curent_string_prefix=song_prefix[i];
				 				}
				 			}
							String newpath=chackpath;
							String loop_item_prefix="";
						try
						 {
						  for(int j=0;j<song_count;j++)
						       {
						    	if(!origanal_data_main.get(j).getFlag())
						    	{
						    	loop_item=origanal_data_main.get(j).getSongPath();
						        	for(int i=0;i<song_prefix.length;i++){
						        		if(loop_item.contains(song_prefix[i])){
						        			loop_item_prefix=song_prefix[i];
						        			break;
						        		}
						        	}
						        	if(!curent_string_prefix.equals(loop_item_prefix) && curent_string_prefix!="" && loop_item_prefix!=""){
						            	newpath=newpath.replace(curent_string_prefix, loop_item_prefix);
						            	curent_string_prefix=loop_item_prefix;
						        	}
						            // A match fills the first empty mix slot with the library
						            // track. If both slots are already set, the match is recorded
						            // but no slot changes.
						            if(newpath.equals(loop_item)){
						            	apply_mixing.setVisibility(View.VISIBLE);
										song_found_flag=true;
											if(mixfirst_obj==null){
												mixfirst_obj=origanal_data_main.get(j);
												mix_first_name.setText(mixfirst_obj.getSongTitle());
											}else if(mixsecond_obj==null){
												mixsecond_obj=origanal_data_main.get(j);
												mix_second_name.setText(mixsecond_obj.getSongTitle());
											}
									
										if(mixfirst_obj!=null && mixsecond_obj!=null)
											start_mixing.setBackgroundColor(Color.parseColor("#ff7b43"));
						            }
						            else if(chackpath.equals(loop_item)){
						            	song_found_flag=true;
						            	apply_mixing.setVisibility(View.VISIBLE);
												if(mixfirst_obj==null){
													mixfirst_obj=origanal_data_main.get(j);
													mix_first_name.setText(mixfirst_obj.getSongTitle());
												}else if(mixsecond_obj==null){
													mixsecond_obj=origanal_data_main.get(j);
													mix_second_name.setText(mixsecond_obj.getSongTitle());
												}
										
										if(mixfirst_obj!=null && mixsecond_obj!=null)
											start_mixing.setBackgroundColor(Color.parseColor("#ff7b43"));
						            }
						    	}}	 
						  }catch (Exception e) {
							e.printStackTrace(); song_found_flag=false;
						}
						   // With no match, a track built from the picked path fills the first
						   // empty slot instead, and the button turns orange once both slots are
						   // set.
						   if(!song_found_flag){
							   song_found_flag=false;
							   apply_mixing.setVisibility(View.VISIBLE);
							    if(mixfirst_obj==null){
									mixfirst_obj=StaticVariableClass.getTrackObjFromPath(chackpath);
									mix_first_name.setText(mixfirst_obj.getSongTitle());
								}else if(mixsecond_obj==null){
									mixsecond_obj=StaticVariableClass.getTrackObjFromPath(chackpath);
									mix_second_name.setText(mixsecond_obj.getSongTitle());
								}
							
							if(mixfirst_obj!=null && mixsecond_obj!=null)
								start_mixing.setBackgroundColor(Color.parseColor("#ff7b43"));
						}
					}

				}
			} catch (Exception e) {
			}
		}
		
		
		// Request code 33 with RESULT_OK stores the picked contact Uri in the editor's static
		// contact_uri. For any other result of any request code, if the editor's clickon_contact
		// flag is set, the flag and the Uri are cleared, the use-as spinner goes back to its first
		// entry, and a toast is shown.
		if (requestCode == 33 && resultCode == Activity.RESULT_OK)
		{
		     Uri contactData = data.getData();
		     com.cynenex.musiceditor.mewaveformseekbar.RingdroidEditActivity.contact_uri=contactData;
		     
		} else if (com.cynenex.musiceditor.mewaveformseekbar.RingdroidEditActivity.clickon_contact)
		{
			
			com.cynenex.musiceditor.mewaveformseekbar.RingdroidEditActivity.clickon_contact = false;
			com.cynenex.musiceditor.mewaveformseekbar.RingdroidEditActivity.contact_uri = null;
			if(s1_useas!=null)
				s1_useas.setSelection(0);
			
			Toast.makeText(ListActivity.this,  R.string.back_without_assing_ringtone_alert,  Toast.LENGTH_LONG) .show();
		}
		
		
	}

}
