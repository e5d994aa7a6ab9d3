/*
 * Runs the full-screen player: it shows the current track's title, singer, progress, time, cover
 * and lyrics, and its buttons drive mediaPlaybackService for play/pause, previous/next and play
 * mode. onCreate binds the views, restores the last title, singer, volume and mode from the
 * "com.valletra" preferences, starts UIUpdateThread for lyric scrolling and calls updateTrackInfo.
 * When the track changes, updateTrackInfo starts a thread that makes a search request and a
 * download-info request and parses both with Gson. It then sends message 10 to nameshandler, which
 * loads the lyric and cover from SD-card paths or downloads them. refresRun keeps the progress bar
 * and time text current by rescheduling itself on mHandler until paused is set.
 */
package com.valletra.activity;

import MusicUtils.MusicUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.valletra.R;
import com.valletra.domain.MyMusic;
import com.valletra.domain.serial.MusicInterface_Util;
import com.valletra.domain.serial.search_common_response;
import com.valletra.domain.serial.song_downWeb_response;
import com.valletra.domain.serial.songinfo;
import com.valletra.lrc.Lyric;
import com.valletra.lrc.LyricView;
import com.valletra.lrc.Sentence;
import com.valletra.service.MusicService;
import com.valletra.util.FastBlur;
import com.valletra.util.HttpUtil;
import com.valletra.util.ImageLoaderCfg;
import com.valletra.util.MusicPreference;
import com.valletra.util.SavelrcTool;
import com.valletra.util.StringUtil;
import com.valletra.widget.ArcSeekBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import valletra.ValleTra;

/**
 * The activity is its own listener for the buttons, the lyric view's seek callback and the
 * progress bar, so onClick, onProgressChanged and onLrcSeeked below all share its fields.
 */
public class PlayActivity extends BaseActivity implements View.OnClickListener,
		LyricView.OnSeekLyricViewListener,SlidingDrawer.OnDrawerOpenListener,SeekBar.OnSeekBarChangeListener,SlidingDrawer.OnDrawerCloseListener,SlidingDrawer.OnDrawerScrollListener,View.OnLongClickListener{
	private static final String TAG = "PlayActivity";
	/**
	 * Direction codes passed to lazyClick and checked again when its delayed message arrives.
	 */
	private static final int PRE = 1,NEXT=2;
	private SeekBar mProgress;
	private TextView mSong_name,concert,eq,mSong_singer,mTvTime,mPitch,mSmallTime;	
	private View btnPre, btnNext, btnReplay;
	public static View btnPlay, gotoSearch, gotoLocal;
	/**
	 * Static, so every instance shares it; only the key "clicktime" is used, holding the time of
	 * the latest previous/next click.
	 */
	static HashMap<String, Long> timeMap = new HashMap<String, Long>();
	/**
	 * True from onStartTrackingTouch until onStopTrackingTouch; while set, drag events only
	 * preview the time and do not seek.
	 */
	boolean mFromTouch;
	long mLastSeekEventTime;
	private TextView tvcurrlrc;
	/**
	 * Saved page and local id from the moment playback is paused, because pause sets
	 * ValleTra.PLAYING_PAGE to -1; the play branch restores them.
	 */
	private int tempPlayingPage = ValleTra.PLAYINGLOCAL;
    private int tempPlayingID = -1;
	private Boolean NORMAL=false;//正常模式
	private int flag=0;
	private final int LineRenderer=0;
	private final int BarGraphRenderer=1;
	private final int BitmapRenderer=2;
	/**
	 * Stays true until updateTrackInfo runs with a bound service; while true, the play button
	 * first looks for the last-played song instead of toggling.
	 */
	private boolean isFirst = true;
	/**
	 * The first message 4 reaches AbloutPitchHandler while this is true and restores the
	 * indicators from preferences rather than from the other activities' static flags.
	 */
	private boolean firstLoad = true;
	private boolean firstShowTvTime=true;
	/**
	 * Static loop flag for UIUpdateThread; onCreate sets it to true before the thread's first
	 * check.
	 */
	public static boolean isupdatalrc = true;
	private LyricView lyricView;
	/**
	 * Set only after ShowLyric finds a lyric file, and cleared on each track change; it gates both
	 * lyric scrolling and the single-line lyric text.
	 */
	public boolean ishavelrc = false;
	public static SeekBar soundSeekBar;	
	/**
	 * Static so that code outside this activity can post message 4 to refresh the pitch, EQ and
	 * mode labels.
	 */
	public static AbloutPitchHandler phandler;
	private ImageView cd_cover;
	/**
	 * Carries the UPDATE_LRC action, which is also registered in onInitEnd; the receiver reads the
	 * current line from its "lrccurr" extra.
	 */
	public static Intent intent;
	/**
	 * Filled by the background thread in updateTrackInfo and read later by ShowAlbumPic and by the
	 * lyric download in nameshandler.
	 */
	song_downWeb_response musicInfoResult;
	private ExecutorService executor;
	// 接收返回的Lyric对象（其中封装着歌词信息）
	public static Lyric mLyric;
	/**
	 * Schedules refresRun on the thread that created the activity, so progress updates touch views
	 * on the main thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * result and tourl are reused by the search thread, first for the search request and then for
	 * the download-info request.
	 */
	private String result;
	private String tourl;
	// Set in onDestroy; also ends this activity's UIUpdateThread.
	private volatile boolean paused;
	search_common_response searchMusicResult;
	SharedPreferences sharedPreferences;
	MusicPreference musicPreference;
	/**
	 * -1 means no override; any other value is a position in milliseconds that refresRun shows in
	 * place of the service position while the user drags.
	 */
	long mPosOverride = -1;
	/**
	 * Main-thread handler used by UIUpdateThread to post mUpdateResults, which redraws the lyric
	 * view.
	 */
	Handler mlHandler = new Handler();
	Runnable mUpdateResults = new Runnable() {
		public void run() {
			lyricView.invalidate();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// Besides the last title, singer and play mode, the same file holds the volume and the mode
	// and EQ switches read by AbloutPitchHandler.
	sharedPreferences = getSharedPreferences("com.valletra", MODE_PRIVATE);
	paused = false;
	setContentView(R.layout.layout_play_activity);
	executor = Executors.newSingleThreadExecutor();
	musicPreference = ValleTra.musicPreference;
	mProgress = (SeekBar) findViewById(R.id.sbProgress);
	// Stays disabled until updateTrackInfo runs with a service or the asyncopencomplete broadcast
	// arrives.
	mProgress.setEnabled(false);
	mProgress.setOnSeekBarChangeListener(this);
	// Uses a 0..1000 scale, which refresRun and onProgressChanged both assume when converting to
	// and from milliseconds.
	mProgress.setMax(1000);
	btnPre = findViewById(R.id.btnPre);
	btnNext = findViewById(R.id.btnNext);
	btnPlay = findViewById(R.id.btnPlay);
	btnReplay=findViewById(R.id.btnReplay);
	gotoSearch = findViewById(R.id.gotoSearch);
	gotoLocal = findViewById(R.id.gotoLocal);
	eq=(TextView)findViewById(R.id.eq);
	eq.setText("EQ");
	eq.setVisibility(View.INVISIBLE);
	concert=(TextView)findViewById(R.id.concert);
	concert.setText("");
	
	// Only loop-all, loop-one and random have an icon; other values keep the layout's background.
	int mode = sharedPreferences.getInt("Play_mode", MusicService.MODE_LOOP_ALL);
	if (mode == MusicService.MODE_LOOP_ALL) {
		btnReplay.setBackgroundResource(R.drawable.replay_all_selector);
	} else if (mode == MusicService.MODE_LOOP_ONE) {
		btnReplay.setBackgroundResource(R.drawable.replay_one_selector);
	} else if (mode == MusicService.MODE_RANDOM) {
		btnReplay.setBackgroundResource(R.drawable.shuffle_selector);
	}
	mPitch=(TextView)findViewById(R.id.pitch);
	mPitch.setVisibility(View.INVISIBLE);
	mSong_name = (TextView) findViewById(R.id.textView2);
	// Falls back to the app name and the default singer string when no song has been saved yet.
	mSong_name.setText(sharedPreferences.getString("lastSongName", getResources().getString(R.string.app_name)));
	mSong_singer = (TextView) findViewById(R.id.textView1);
	mSong_singer.setText(sharedPreferences.getString("lastSongSinger", getResources().getString(R.string.top_song_singer)));
	cd_cover = (ImageView) findViewById(R.id.cover);
	lyricView = (LyricView) findViewById(R.id.audio_lrc);
	tvcurrlrc=(TextView)findViewById(R.id.tvcrrent_lrc);
	btnPre.setOnClickListener(this);
	btnNext.setOnClickListener(this);
	btnPlay.setOnClickListener(this);
	btnReplay.setOnClickListener(this);
	gotoSearch.setOnClickListener(this);
	gotoLocal.setOnClickListener(this);
	tvcurrlrc.setOnClickListener(this);
	lyricView.setOnClickListener(this);
	lyricView.setOnSeekLyricViewListener(this);
	phandler = new AbloutPitchHandler();
	intent = new Intent("com.tarena.action.UPDATE_LRC");
	Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Arial.ttf");
	tvcurrlrc.setTypeface(tf);
	mTvTime = (TextView) findViewById(R.id.tvTime);
	mSmallTime=(TextView) findViewById(R.id.smallTime);
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	setVolumeControlStream(AudioManager.STREAM_MUSIC);
	final AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
	int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//最大音量
	// Falls back to the stream's present volume when no value is saved under "soundSeekBar".
	int currentVolume = sharedPreferences.getInt("soundSeekBar", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));//当前记录的音量
	soundSeekBar = (SeekBar) findViewById(R.id.sbVolume);
	soundSeekBar.setMax(maxVolume);
	soundSeekBar.setProgress(currentVolume);
	// The listener is attached after setProgress, so the restored value is shown on the bar but is
	// only applied to the stream once the bar moves.
	soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
			
		}
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Every change, whether from a drag or from code, sets the music stream volume
			// directly to the bar value.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
		}
	});
	// Started before the service may be bound; the loop checks mediaPlaybackService for null on
	// each pass.
	new Thread(new UIUpdateThread()).start();
	isupdatalrc = true;
	// Both calls do nothing while mediaPlaybackService is null; the metachanged and playbtnchanged
	// broadcasts run them again later.
	updateTrackInfo();
	updatePlayRelated();
}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.btnPlay:
			boolean findLastMusic = false;
			// With three songs and no match for the saved name and singer, the check at i == 2
			// plays index 0. With an empty list the loop never runs, so findLastMusic stays false
			// and the press falls through to the normal toggle.
			if (isFirst) {
				for (int i = 0; i < mediaPlaybackService.getPlayList().size(); i++) {
					if (mediaPlaybackService.getPlayList().get(i).getSong_name().equals(sharedPreferences.getString("lastSongName", null))
							&& mediaPlaybackService.getPlayList().get(i).getArtist_name().equals(sharedPreferences.getString("lastSongSinger", null))) {
						mediaPlaybackService.play(i);
						ValleTra.PLAYING_PAGE = ValleTra.PLAYINGLOCAL;
						ValleTra.PLAYING_LOCAL_ID = mediaPlaybackService.getPlayList().get(i).getLocal_id();
						findLastMusic = true;
						break;
					} else {
						if (i == mediaPlaybackService.getPlayList().size() - 1) {// 如果找不到最后一次播放的音乐，播第一首
							mediaPlaybackService.play(0);
							ValleTra.PLAYING_PAGE = ValleTra.PLAYINGLOCAL;
							ValleTra.PLAYING_LOCAL_ID = mediaPlaybackService.getPlayList().get(0).getLocal_id();
							findLastMusic = true;
						}
					}
				}
			}
			// After the first press has started a song, the play/pause toggle below is skipped.
			if (!findLastMusic && mediaPlaybackService != null) {
				if (mediaPlaybackService.isPlaying()) {
					mediaPlaybackService.pause();
					// Only the page is cleared to -1; the local id is saved as well so that both
					// can be put back when playback resumes.
					tempPlayingPage = ValleTra.PLAYING_PAGE;
		            tempPlayingID = ValleTra.PLAYING_LOCAL_ID;
					ValleTra.PLAYING_PAGE = -1;
				} else {
					mediaPlaybackService.play();
					if (ValleTra.PLAYING_PAGE == -1) {
						ValleTra.PLAYING_PAGE = tempPlayingPage;
					}
					if (ValleTra.PLAYING_LOCAL_ID == -1) {
						ValleTra.PLAYING_LOCAL_ID = tempPlayingID;
					}
					// Pages are numbered from PLAYINGLOCAL. Only results 0..3 pick a broadcast.
					int refreshPage = ValleTra.PLAYING_PAGE-ValleTra.PLAYINGLOCAL;// 得到刷新的目标页面
					if (refreshPage < 4 && refreshPage > -1) {
						// Tells the page that owns the playing track to refresh, using the action
						// at that index of REFRESH_ACTIONS.
						Intent i = new Intent(REFRESH_ACTIONS[refreshPage]);
						sendBroadcast(i);
					}
				}
			}
			break;
		case R.id.btnPre:
			lazyClick(PRE);
			break;
		case R.id.btnNext:
			lazyClick(NEXT);
			break;
		case R.id.gotoSearch:
			// Navigation goes through the main handler with a screen code instead of starting an
			// activity here.
			Message m = new Message();
			m.what = ValleTra.SEARCHMUSICACTIVITY;
			getMainHandler().sendMessage(m);
			break;
		case R.id.gotoLocal:
			Message m2 = new Message();
			m2.what = ValleTra.MUSICLISTACTIVITY;
			getMainHandler().sendMessage(m2);
			break;
		case R.id.btnReplay:
			// Cycles loop-all to loop-one to random and back; any other mode is left unchanged. The
			// result is stored as Play_mode, which onCreate reads to pick the icon.
			int mode=mediaPlaybackService.getMediaPlayMode();
			if(mode==MusicService.MODE_LOOP_ALL){
				mediaPlaybackService.setMediaPlayMode(MusicService.MODE_LOOP_ONE);
				Toast.makeText(PlayActivity.this, R.string.mode_loop_one, Toast.LENGTH_SHORT).show();
				btnReplay.setBackgroundResource(R.drawable.replay_one_selector);
			}else if(mode==MusicService.MODE_LOOP_ONE){
				mediaPlaybackService.setMediaPlayMode(MusicService.MODE_RANDOM);
				Toast.makeText(PlayActivity.this, R.string.mode_random, Toast.LENGTH_SHORT).show();
				btnReplay.setBackgroundResource(R.drawable.shuffle_selector);
			}else if(mode==MusicService.MODE_RANDOM){
				mediaPlaybackService.setMediaPlayMode(MusicService.MODE_LOOP_ALL);
				Toast.makeText(PlayActivity.this, R.string.mode_loop_all, Toast.LENGTH_SHORT).show();
				btnReplay.setBackgroundResource(R.drawable.replay_all_selector);
			}
			// Reads the mode back from the service, so the stored value is whatever the service
			// now holds, even if the mode was not one of the three cycled values.
			sharedPreferences.edit().putInt("Play_mode", mediaPlaybackService.getMediaPlayMode()).commit();
			break;
		// Tapping either lyric view swaps it for the other: the single line opens the full view,
		// and the full view collapses back to the single line.
		case R.id.tvcrrent_lrc:		
			lyricView.setVisibility(View.VISIBLE);
			tvcurrlrc.setVisibility(View.GONE);
			break;
		case R.id.audio_lrc:
			lyricView.setVisibility(View.GONE);
			tvcurrlrc.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}



	/*
	 * 模糊处理
	 */
	private void blur(Bitmap bkg, ImageView view) {
		// Draws the view's area at one eighth size before blurring, so blur radius 2 costs far
		// less.
		long startMs = System.currentTimeMillis();
		float scaleFactor = 8;
		float radius = 2;
		// Bitmap size is the view size divided by 8; an 800x400 view gives a 100x50 overlay.
		Bitmap overlay = Bitmap.createBitmap((int) (view.getMeasuredWidth() / scaleFactor),
				(int) (view.getMeasuredHeight() / scaleFactor), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(overlay);
		// Shifts and shrinks the canvas so the part of bkg behind the view lands at the overlay's
		// origin at one eighth scale.
		canvas.translate(-view.getLeft() / scaleFactor, -view.getTop() / scaleFactor);
		canvas.scale(1 / scaleFactor, 1 / scaleFactor);
		Paint paint = new Paint();
		paint.setFlags(Paint.FILTER_BITMAP_FLAG);
		canvas.drawBitmap(bkg, 0, 0, paint);
		overlay = FastBlur.doBlur(overlay, (int) radius, true);
		view.setImageDrawable(new BitmapDrawable(getResources(), overlay));
		Log.i(TAG, "模糊处理用时=" + (System.currentTimeMillis() - startMs) + "ms");
	}
	// 防抖动方法
	private void lazyClick(final int direction) {
		// Each click stamps the shared time and checks it again 500 ms later. A click is dropped
		// only when a later click lands within 250 ms before its check.
		timeMap.put("clicktime", System.currentTimeMillis());
		// Created on the calling thread, so the delayed prev/next call runs on the UI thread
		// rather than on the sleeping thread.
		final Handler handler = new Handler() {
			long lastClickTime;

			@Override
			public void handleMessage(Message msg) {
				lastClickTime = timeMap.get("clicktime");
				long diffTime = System.currentTimeMillis() - lastClickTime;
				System.out.println("diffTime==" + diffTime);
				boolean canClick = false;// 是否可以点击
				// Clicks at 0 ms and 300 ms: the first check at 500 ms sees a gap of 200 ms and is
				// dropped, and the second check at 800 ms sees 500 ms and runs, so two quick
				// clicks make one skip.
				if (diffTime >= 250) {
					canClick = true;
				}
				if (canClick) {
					if (mediaPlaybackService != null) {
						if (direction == PRE) {
							mediaPlaybackService.prev();
						} else
							mediaPlaybackService.next();
					}
				}
			}
		};
		// Sleeps 500 ms off the UI thread, then wakes the handler, which compares the current time
		// with the latest click time.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(500);
					Message msg = Message.obtain();
					handler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}



	@Override
	protected void onInitEnd() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.valletra.music.playbackcomplete");
		filter.addAction("com.valletra.music.playbackerr");
		filter.addAction("com.valletra.music.asyncopencomplete");
		filter.addAction("com.valletra.music.metachanged");
		filter.addAction("com.android.music.playbtnchanged");
		filter.addAction("com.tarena.action.UPDATE_LRC");
		// The same receiver is unregistered in onDestroy. resume then starts the refresRun cycle.
		registerReceiver(broadcastReceiver, filter);
		resume();
	}

	private void resume() {
		refresRun.run();
	}

	@Override
	protected void onDestroy() {
		// Set before the rest of teardown so that UIUpdateThread exits its loop and
		// queueNextRefresh stops posting.
		paused = true;
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		// Drops any pending refresh; queueNextRefresh would not post again anyway, because paused
		// is already true.
		mHandler.removeCallbacks(refresRun);
	}
	@Override
	public void onScrollStarted() {
		
	}
	@Override
	public void onScrollEnded() {
		
	}
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.valletra.music.playbackcomplete")) {
				// 播放完成时不做处理
			} else if (action.equals("com.valletra.music.playbackerr")) {
				Toast.makeText(PlayActivity.this, getResources().getString(R.string.failtoplay), Toast.LENGTH_SHORT)
						.show();
			} else if (action.equals("com.valletra.music.asyncopencomplete")) {
				// Enables seeking once the service reports that the track has opened.
				mProgress.setEnabled(true);
			} else if (action.equals("com.valletra.music.metachanged")) {
				updateTrackInfo();
			} else if (action.equals("com.android.music.playbtnchanged")) {
				updatePlayRelated();
			} else if (action.equals("com.tarena.action.UPDATE_LRC")) {
				String currLrc = intent.getStringExtra("lrccurr");
				// An empty or missing line clears the text, and so does the case where the current
				// track has no lyric file.
				if (currLrc == null || tvcurrlrc == null || currLrc.equals("")) {
					tvcurrlrc.setText("");
				} else {
					if (ishavelrc)
						tvcurrlrc.setText(currLrc);
					else
						tvcurrlrc.setText("");
				}
			}
		}

	};

	/**
	 * The play button's selected state mirrors the service's playing state; it is left unchanged
	 * when no service is bound.
	 */
	private void updatePlayRelated() {
		if (mediaPlaybackService != null) {
			if (mediaPlaybackService.isPlaying()) {
				btnPlay.setSelected(true);
			} else {
				btnPlay.setSelected(false);
			}
		}
	}

	/*
	 * 显示歌词
	 */
	private void ShowLyric(String path) {
		// On a cache hit, builds the lyric from the current queue item and enables scrolling.
		// Otherwise it clears the line and sends message 1 to download the lyric.
		if (new File(path).exists()) {
			doshowlrc(mediaPlaybackService.getPlayList().get(mediaPlaybackService.getQueuePosition()).getLrc_path(), path);
			ishavelrc = true;
		} else {
			tvcurrlrc.setText("");
			Message m = new Message();
			m.what = 1;
			nameshandler.sendMessage(m);
		}
	}

	Handler nameshandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Sent from updateTrackInfo's thread on both success and failure; a queue position of
			// -1 means no track is selected, so nothing is loaded.
			case 10:
				if(mediaPlaybackService.getQueuePosition()!=-1){
					ShowLyric("mnt/sdcard/ValleTra/Lyric/" + mediaPlaybackService.getPlayList().get(mediaPlaybackService.getQueuePosition()).getSong_name().toString() + ".lrc");
					ShowAlbumPic("mnt/sdcard/ValleTra/Album/" + mediaPlaybackService.getPlayList().get(mediaPlaybackService.getQueuePosition()).getSong_name().toString() + ".jpg");
				}
				break;
			case 1:
				// The download runs off the main thread. The lyric link comes from
				// musicInfoResult, and the file is written only if its canonical path stays inside
				// the Lyric folder.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							String songurl = MusicInterface_Util.getQueryMusicDownloadUrl(mediaPlaybackService.getPlayList().get(mediaPlaybackService.getQueuePosition()).getSong_id(), "320", 100);
							if (!songurl.equals("") && songurl != null) {
								String lrcSavePath = "mnt/sdcard/ValleTra/Lyric/" + mediaPlaybackService.getPlayList().get(mediaPlaybackService.getQueuePosition()).getSong_name().toString() + ".lrc";
								// A song name containing "../" would resolve outside the Lyric
								// folder and is skipped.
								if (isInsideFolder("mnt/sdcard/ValleTra/Lyric/", lrcSavePath)) {
									SavelrcTool.save(HttpUtil.getStream( musicInfoResult.getSonginfo().getLrclink(),null,null, 1),
											lrcSavePath,nameshandler);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}).start();
			}
			
		};
	};
	/**
	 * Shows the cached cover file if it exists. Otherwise it shows the best remote cover from the
	 * download info and saves it under the song name in the background.
	 */
	private void ShowAlbumPic(String path) {
		if (new File(path).exists()) {
			ImageLoader.getInstance().displayImage("file:///"+path, cd_cover,ImageLoaderCfg.playoptions);
		} else {
			if (musicInfoResult != null && musicInfoResult.getSonginfo() != null) {
				final String albumUrl = getAlbumLogoUrl(musicInfoResult.getSonginfo());
				Log.d(TAG,"搜索出的专辑图片url="+albumUrl+"是否为空"+TextUtils.isEmpty(albumUrl));
				if (!TextUtils.isEmpty(albumUrl)) {
					ImageLoader.getInstance().displayImage(albumUrl, cd_cover,
							ImageLoaderCfg.playoptions);
					MyMusic myMusic=mediaPlaybackService.getPlayList().get(mediaPlaybackService.getQueuePosition()) ;
					storeAlbumLogo(albumUrl,myMusic.getSong_name());
				}
			}
		}
	}

	// 保存专辑封面到SD卡
	private void storeAlbumLogo(String albumUrl, String title) {
		// The executor has a single thread, so cover downloads are written one after another.
		executor.execute(new StoreAlbumLogoTask(albumUrl,title));
	}

	/**
	 * Compares canonical paths with a trailing separator, so the base folder itself or a sibling
	 * such as "Album2" does not count as inside; relative paths resolve against the working
	 * directory, and an IOException yields false.
	 */
	private static boolean isInsideFolder(String base, String path) {
		try {
			String basePath = new File(base).getCanonicalPath();
			String targetPath = new File(path).getCanonicalPath();
			return targetPath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	// 保存专辑封面任务
	class StoreAlbumLogoTask implements Runnable {
		private String albumUrl;
		private String albumName;
		public StoreAlbumLogoTask(String albumUrl,String albumName) {
			this.albumUrl = albumUrl;
			this.albumName=albumName;
		}
		@Override
		public void run() {
			try {
				String savedPicPath = "mnt/sdcard/ValleTra/Album/" + albumName+".jpg";
				if (!isInsideFolder("mnt/sdcard/ValleTra/Album/", savedPicPath)) {
					return;
				}
				URL url = new URL(albumUrl);
				MusicUtils.println("开始下载专辑封面图片=========="+albumName);
				URLConnection con = url.openConnection();
				con.setConnectTimeout(5000);
				InputStream is = con.getInputStream();
				MusicUtils.println("covers is complete"+albumName);
				byte[] bs = new byte[1024];
				int len;
				// Creates the Album folder on first use, before the output stream is opened.
				File sf = new File("mnt/sdcard/ValleTra/Album/");
				if (!sf.exists()) {
					sf.mkdirs();
				}
				OutputStream os = new FileOutputStream(savedPicPath);
				while ((len = is.read(bs)) != -1) {
					os.write(bs, 0, len);
				}
				os.close();
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the first non-empty URL in the order huge, big, premium, radio, small, or null when
	 * all are empty; ShowAlbumPic tests the result with isEmpty.
	 */
	private String getAlbumLogoUrl(songinfo info) {
		String url = null;
		if(!TextUtils.isEmpty(info.getPic_huge()))
			url = info.getPic_huge();
		else if(!TextUtils.isEmpty(info.getPic_big())){
			url = info.getPic_big();
		}else if(!TextUtils.isEmpty(info.getPic_premium())){
			url = info.getPic_premium();
		}else if(!TextUtils.isEmpty(info.getPic_radio())){
			url = info.getPic_radio();
		}else if(!TextUtils.isEmpty(info.getPic_small())){
			url = info.getPic_small();
		}
		return url;
	}
	/**
	 * Builds the Lyric from the current queue item and hands its sentence list to the view only
	 * when the parser produced one.
	 */
	public void doshowlrc(String musicpath, String lrcpath) {
		mLyric = new Lyric(mediaPlaybackService.getPlayList().get(mediaPlaybackService.getQueuePosition()));
		lyricView.setmLyric(mLyric);
		if (mLyric.list != null) {
			lyricView.setSentencelist(mLyric.list);
		}
	}
	/**
	 * Polls every 50 ms off the UI thread. The redraw is posted through mlHandler because the view
	 * must be invalidated on the main thread. The loop runs until the static isupdatalrc becomes
	 * false or the activity is destroyed.
	 */
	public class UIUpdateThread implements Runnable {
		/**
		 * Sleep in ms between passes, giving about 20 lyric updates a second while playing.
		 */
		long time = 50;
		@Override
		public void run() {
			   AlphaAnimation alphaAnimation = new AlphaAnimation(250f, 0.0f);
				alphaAnimation.setFillAfter(true);
			while (isupdatalrc && !paused) {
				try {
					if (mediaPlaybackService != null && mediaPlaybackService.isPlaying() && ishavelrc) {
						// Skips the position update while the user drags the lyrics, so the drag
						// is not overwritten.
						if (!lyricView.isDragLyric()) {// 拖拽歌词的时候不滚动歌词
							lyricView.updateIndex(mediaPlaybackService.position());
							mlHandler.post(mUpdateResults);
						}										
					}
					Thread.sleep(time);
				} catch (Exception e) {
					e.printStackTrace();
				}             
			}
		}
	} 
	/**
	 * Runs on each metachanged broadcast. It saves and shows the new title and singer, resets
	 * progress and times, clears ishavelrc, and starts the lookup thread for lyric and cover data.
	 */
	private void updateTrackInfo() {
		if (mediaPlaybackService != null) {
			try {
				// Saved so that the next launch shows these names and the first play press can
				// find this song again.
				sharedPreferences.edit().putString("lastSongName", mediaPlaybackService.getSong_name()).commit();
				sharedPreferences.edit().putString("lastSongSinger", mediaPlaybackService.getSong_singer()).commit();
				mProgress.setEnabled(true);
				mProgress.setProgress(0);
				mProgress.setSecondaryProgress(0);			
				mTvTime.setText("00:00/00:00");
				mSmallTime.setText("00:00/00:00");
				mSong_name.setText(mediaPlaybackService.getSong_name());
				mSong_singer.setText(mediaPlaybackService.getSong_singer());
				ishavelrc = false;
				try {							
					// The song name is URL-encoded as gb2312 for the search query.
					tourl = MusicInterface_Util.getQueryMusicUrl(URLEncoder.encode(mediaPlaybackService.getSong_name(), "gb2312"), 1,30);// 搜索的结果
					MusicUtils.println("link:" + tourl);
				} catch (Exception e1) {
					MusicUtils.println("error:" + e1);
				}
					Thread t = new Thread(new Runnable() {
						@Override				
						public void run() {
							try {
								result = HttpUtil.getXMLInfo(tourl);
								Gson gson = new Gson();
								searchMusicResult = gson.fromJson(result,new TypeToken<search_common_response>() {}.getType());// 将服务器返回的结果转换成search_common_response对象
								// Only for the local page does the first search hit's id replace the
								// track's song_id. The download-info lookup below uses that id.
								if((ValleTra.PLAYING_PAGE==ValleTra.PLAYINGLOCAL)&&
										(searchMusicResult.getSong_list()!=null)&& 
										(!searchMusicResult.getSong_list().isEmpty())){
									int song_id=searchMusicResult.getSong_list().get(0).getSong_id();
									mediaPlaybackService.getPlayList().get(mediaPlaybackService.getQueuePosition()).setSong_id(song_id);								
								}														
								// The second request asks for download info by the track's song
								// id, with "320" and 10 as arguments.
								tourl = MusicInterface_Util.getQueryMusicDownloadUrl(mediaPlaybackService.getPlayList().get(mediaPlaybackService.getQueuePosition()).getSong_id(), "320", 10);// 预览的结果
								MusicUtils.println("get info" + tourl);
								result = HttpUtil.getXMLInfo(tourl);
								musicInfoResult = gson.fromJson(result,new TypeToken<song_downWeb_response>() {}.getType());// 将服务器返回的结果转换成song_downWeb_response
								nameshandler.sendEmptyMessage(10);
							} catch (Exception e) {
								// Sends message 10 on failure too, so the local lyric and cover
								// files are still looked up.
								nameshandler.sendEmptyMessage(10);
								MusicUtils.println("error" + e);
							}
						}
					});
					t.start();				
				if (isFirst) {
					// Applies the saved play mode to the service only once, on the first track
					// update that reaches this point.
					mediaPlaybackService.setMediaPlayMode(sharedPreferences.getInt("Play_mode", MusicService.MODE_LOOP_ALL));
					isFirst = false;
				}	
					// Runs at once to show the reset bar and start a fresh refresh cycle.
					refresRun.run();			
			} catch (Exception e1) {
				// Any exception while updating the track info closes the screen.
				finish();
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && mediaPlaybackService != null) {
			long now = SystemClock.elapsedRealtime();
			// Updates from dragging are handled at most once per 250 ms. Changes not made by touch,
			// such as keys, seek at once and drop the override, so the bar follows the service
			// position again.
			if (now - mLastSeekEventTime > 250) {
				mLastSeekEventTime = now;
				// Converts bar thousandths to milliseconds.
				mPosOverride = (long) ((float) mediaPlaybackService.duration() * (progress / 1000.0));
				mSmallTime.setText(StringUtil.makeTimeString(mPosOverride)+"/"+StringUtil.makeTimeString(mediaPlaybackService.duration()));
				// While a finger is on the bar, only the preview text changes; the seek waits for
				// onStopTrackingTouch.
				if (!mFromTouch) {
					mediaPlaybackService.seek(mPosOverride);
					refresRun.run();
					mPosOverride = -1;
				}
			}
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Clearing the timestamp lets the first drag event pass the 250 ms check, and removing
		// refresRun keeps the bar from being overwritten during the drag.
		mLastSeekEventTime = 0;
		mFromTouch = true;
		mHandler.removeCallbacks(refresRun);
		if(firstShowTvTime){
			RelativeLayout play_info=(RelativeLayout)findViewById(R.id.play_info);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
		            RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, (int) (play_info.getTop()-getResources().getDimension(R.dimen.visual_view_close_size)/2-mTvTime.getHeight()/2), 0, 0);	
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		try {
			// Seeks to the last previewed position; exceptions from seek are ignored.
			mediaPlaybackService.seek(mPosOverride);
		} catch (Exception ex) {
		}
		// Clearing the override lets refresRun follow the service position again, and running it
		// restarts the refresh cycle.
		mPosOverride = -1;
		mFromTouch = false;
		refresRun.run();
		mTvTime.setVisibility(View.INVISIBLE);
		
	}

	/**
	 * Shows the override position if one is set, else the service position. Buffer percent goes to
	 * the secondary progress. It reposts itself at the next whole second, or after 500 ms when
	 * there is no service or an exception occurs.
	 */
	private Runnable refresRun = new Runnable() {
		public void run() {
			if (mediaPlaybackService == null) {
				// 500毫秒之后再刷新到view
				queueNextRefresh(500);
			} else {
				try {
					int percent = mediaPlaybackService.percent();
					mProgress.setSecondaryProgress(percent);
					long pos = mPosOverride < 0 ? mediaPlaybackService.position() : mPosOverride;
					// Delay until the next whole second of playback, so the time text changes on
					// the second.
					long remaining = 1000 - (pos % 1000); // 下一次更新的时间
					long duration = mediaPlaybackService.duration();
					if (pos >= 0 && duration > 0) {
						mSmallTime.setText(StringUtil.makeTimeString(pos)+"/"+StringUtil.makeTimeString(duration));
						// Maps the position onto the 0..1000 bar.
						int p = (int) ((pos * 1000) / duration);
						mProgress.setProgress(p);
					} else {
						mSmallTime.setText("00:00/00:00");
						mProgress.setProgress(0);
					}
					queueNextRefresh(remaining);
				} catch (Exception ex) {
					queueNextRefresh(500);
				}
			}

		}
	};

	/**
	 * Removing any pending run first keeps only one refresRun queued; once paused is set, nothing
	 * is posted and the cycle ends.
	 */
	private void queueNextRefresh(long delay) {
		if (!paused) {
			mHandler.removeCallbacks(refresRun);
			mHandler.postDelayed(refresRun, delay);
		}
	}

	@Override
	public boolean onLongClick(View v) {
	switch (v.getId()) {
		case R.id.btnPre:		
			break;
		case R.id.btnNext:
			
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onVisible() {
		// When the pitch arc, EQ and mode are all off, sends an empty message 4. Otherwise it
		// sends the pitch ratio, pitch mode id and mode type in a bundle.
		if(!ArcSeekBar.isOpen&!EQActivity.eqIsOn&!ModeActivity.isOn ){
			phandler.sendEmptyMessage(4);
	    }
		else{
		 Bundle b=new Bundle();
		 b.putInt("ratio", PitchActivity.ratio);
		 b.putInt("modeID", PitchActivity.modeID);
		 b.putInt("modeType", ModeActivity.modeType);
		 Message m=new Message();
		 m.setData(b);
	     m.what=4;
	     phandler.sendMessage(m);
	    }
			
		
	}
	/**
	 * Handles only message 4. The first message restores the mode and EQ labels from preferences;
	 * later ones show or hide the pitch, EQ and mode labels from the other activities' static
	 * flags and the bundle values.
	 */
	public class AbloutPitchHandler extends Handler{
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if (msg.what==4) {
				if(firstLoad){//第一次加载
		      	  if(sharedPreferences.getBoolean("modeIsOn", false)){
		      		concert.setVisibility(View.VISIBLE);
		      		int index=sharedPreferences.getInt("modeType", 0);
		      		// A negative saved index is skipped; the default 0 selects the first mode
		      		// name.
		      		if(index>-1) concert.setText(getResources().getStringArray(R.array.mode_type)[index]);
		      	     }
		      	  if(sharedPreferences.getBoolean("eqIsOn", false))eq.setVisibility(View.VISIBLE);
		      	  firstLoad=false;
		        }
				else{
			if(ArcSeekBar.isOpen){
				mPitch.setVisibility(View.VISIBLE);
				// Shows the pitch mode name followed by the ratio, such as ":120%" after the name
				// for a ratio of 120; the ratio defaults to 100 when missing.
				mPitch.setText(getResources().getStringArray(R.array.pitch_mode)[msg.getData().getInt("modeID")]+":"+ msg.getData().getInt("ratio",100)+"%");
			}
			else 
				mPitch.setVisibility(View.GONE);
			if(EQActivity.eqIsOn) eq.setVisibility(View.VISIBLE);
			else eq.setVisibility(View.INVISIBLE);
			if(ModeActivity.isOn)
			{
				concert.setVisibility(View.VISIBLE);
				// Updates the mode name only when the index is not negative; otherwise the label
				// keeps its previous text.
				if(msg.getData().getInt("modeType")>=0) concert.setText(getResources().getStringArray(R.array.mode_type)[msg.getData().getInt("modeType")]);
			}
			else concert.setVisibility(View.INVISIBLE);
		}
		}
		}
	}
	@Override
	public void onInvisible() {
		
	}
	@Override
	public void onLrcSeeked(int newPosition, Sentence s) {
		// Seeks only when the sentence start lies strictly between 0 and the track duration, so a
		// line starting at 0 ms is ignored.
		if(s.getFromTime()<mediaPlaybackService.duration()&s.getFromTime()>0)mediaPlaybackService.seek(s.getFromTime());
	}
	@Override
	public void onDrawerClosed() {
	
		
	}
	@Override
	public void onDrawerOpened() {

	}
}
