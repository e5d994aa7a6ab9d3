/*
 * Application object that runs once per process before any activity. It records itself as the
 * static instance, creates the shared MusicPreference, configures the image loader, installs the
 * crash handler and registers a receiver that pauses playback when a headset is unplugged. It also
 * holds the tab index constants and the parallel icon, pressed-icon and name arrays that
 * MainActivity uses to build its pages. It keeps static playback state and handler slots that
 * other code reads and writes.
 */
package valletra;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.valletra.R;
import com.valletra.activity.BaseActivity;
import com.valletra.activity.DownloadActivity;
import com.valletra.crash.CrashHandler;
import com.valletra.util.MusicPreference;

public class ValleTra extends Application{
	
	
	/**
	 * Folders under the SD card for lyrics, music, album art, pitch data and temporary files.
	 */
	public static final String Lyric = "mnt/sdcard/ValleTra/Lyric/";
	public static final String Music = "mnt/sdcard/ValleTra/Music/";
	public static final String Album = "mnt/sdcard/ValleTra/Album/";
	public static final String Pitch = "mnt/sdcard/ValleTra/Pitch/";
	public static final String Temp = "mnt/sdcard/ValleTra/Temp/";

	/**
	 * Index i of this array, ContentActivityname, mTabPressedIconArray and the tab constants below
	 * must all name the same tab; each array has ten entries.
	 */
	public static final int[] mTabIconArray = new int[] { 
			R.drawable.related, 
			R.drawable.search,
			R.drawable.cloud,
			R.drawable.local, 
			R.drawable.favorite_guide, 
			R.drawable.player, 
			R.drawable.pitch,
			R.drawable.eq, 
			R.drawable.mode, 
			R.drawable.more };
	
	public static final String[] ContentActivityname = new String[] { 
		"RelatedActivity",
		"SearchMusicActivity",
		"DownloadActivity",
		"MusicListActivity",
		"FavoriteActivity",
		"PlayActivity",
		"PitchActivity",
		"EQActivity",
		"ModeActivity",
		"MoremenuActivity"};//使用LocalActivityManager 时每个布局都得新取一个label 否则视图重用
	
	public static final int[] mTabPressedIconArray =new int[] { 
			R.drawable.related2, 
			R.drawable.search2,
			R.drawable.cloud2,
			R.drawable.local2, 
			R.drawable.favorite2_guide, 
			R.drawable.player2, 
			R.drawable.pitch2,
			R.drawable.eq2, 
			R.drawable.mode2, 
			R.drawable.more2};
	
	public static ImageView OLD_PLAY_BTN;//记录上个播放界面的播放按钮，当界面退出后，将播放按钮重置
	/**
	 * These start at -1, a value outside every page and type constant defined here.
	 */
	public static int PLAYING_PAGE = -1;
	public static int PLAYING_TYPE = -1;
	public static int PLAYING_LOCAL_ID = -1;
		
	public static final int ONLINE = 0;
	public static final int LOCAL = 1;
	public static final int PLAYINGLOCAL = 100;
	public static final int PLAYINGSEARCH = 101;
	public static final int PLAYINGFAVORITE = 102;
	public static final int PLAYINGDOWNLOAD = 103;
	/**
	 * Tab positions matching the array order above. MainActivity uses PLAYACTIVITY as the start
	 * tab and EQACTIVITY to keep the EQ page attached.
	 */
	public static int PLAYACTIVITY = 5;
	public static int PITCHACTIVITY = 6;
	public static int EQACTIVITY = 7;
	public static int MUSICLISTACTIVITY = 3;
	public static int RELATEDACTIVITY = 0;
	public static int SEARCHMUSICACTIVITY = 1;
	public static int DOWNLOADACTIVITY = 2;
	public static int FAVORITEACTIVITY = 4;
	public static int MODEACTIVITY = 8;
	public static int[] SURROUND = new int[]{1000,1000};
	public static int[] ROOM = new int[]{1000,0};
	public static int[] NORMAL = new int[]{0,0};
	public static int[] FREE = new int[]{0,1000};
	public static MusicPreference musicPreference;
	private static ValleTra instance;
	private Context mContext;
	private Handler mHandler;
	private DownloadActivity.MyHandler handler = null;
	private MainActivity.MainHandler mainhandler = null;
	/**
	 * Returns the instance set in onCreate, or null if called before the Application has been
	 * created.
	 */
	public static ValleTra getInstance() { 
        return instance; 
    } 
	

	
	@Override  
    public void onCreate() { 
		
		super.onCreate();
		
		mContext = getApplicationContext();
		
		mHandler = new Handler();

		musicPreference=new MusicPreference(this);
		
		// The instance is assigned after MusicPreference is built, so code run by that constructor
		// sees getInstance() return null.
		instance = this;
		
		IntentFilter bFilter = new IntentFilter();
		
		initImageLoader(getApplicationContext());
		
		CrashHandler.getInstance().init(mContext);
		
		bFilter.addAction(Intent.ACTION_HEADSET_PLUG);
		// The receiver is registered on the application context and hears headset plug changes for
		// the life of the process.
		registerReceiver(receiver,bFilter);
	} 
	
	public Context getMContext() {
		return mContext;
	}
	//耳机状态更新
	private BroadcastReceiver receiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent i) {
			// State 1 (plugged in) does nothing, and state 0 pauses the playback service if one
			// exists. With no state extra, the first read gives 0 and the second gives 1, so
			// neither branch acts.
			if (i.getIntExtra("state",0) == 1){
			}
			else if(i.getIntExtra("state",1) == 0) {
				if(BaseActivity.mediaPlaybackService!=null){ 
		 			  BaseActivity.mediaPlaybackService.pause();
				}
			}
		}

	};

	public void setHandler(DownloadActivity.MyHandler h){
		this.handler = h;
	}
	
	public DownloadActivity.MyHandler getHandler(){
		return handler;
	}

	/**
	 * This handler is bound to the main thread's looper, because onCreate runs on that thread.
	 */
	public Handler getMHandler(){
		return mHandler;
	}
	

	public MainActivity.MainHandler getMainhandler() {
		return mainhandler;
	}


	public void setMainhandler(MainActivity.MainHandler mainhandler) {
		this.mainhandler = mainhandler;
	}

	public static void initImageLoader(Context context) {  
	    ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);  
	    // The priority is NORM_PRIORITY - 2, which is 3. The disk cache holds 50 MiB (52,428,800
	    // bytes) under MD5 file names, and LIFO loads the most recently requested images first.
	    config.threadPriority(Thread.NORM_PRIORITY - 2);  
	    config.denyCacheImageMultipleSizesInMemory();  
	    config.diskCacheFileNameGenerator(new Md5FileNameGenerator());  
	    config.diskCacheSize(50 * 1024 * 1024); // 50 MiB  
	    config.tasksProcessingOrder(QueueProcessingType.LIFO);  
	    config.writeDebugLogs();  
	    // Initialize ImageLoader with configuration.  
	    ImageLoader.getInstance().init(config.build());  
	}  

}
