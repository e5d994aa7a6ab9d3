/*
 * Runs music playback as a bound Android service. Clients reach it through MediaBinder, and
 * broadcasts with the play, pause, next and prev actions call the same methods. enqueue fills the
 * queue, and play(index) loads one track through setDataSourceAsync. The prepared, completion and
 * error listeners then start that track, pick the following one by play mode, or schedule a skip.
 * mIsSupposedToBePlaying records that playback is wanted and isPrepared records that the player is
 * ready, so a start asked for during preparation happens in the prepared callback.
 */
package com.valletra.service;

import MusicUtils.MusicUtils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.valletra.activity.BaseActivity;
import com.valletra.activity.PitchActivity;
import com.valletra.activity.PlayActivity;
import com.valletra.domain.MyMusic;
import com.valletra.interfaces.IMediaPlaybackService;
import com.valletra.widget.VisualizerView;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import valletra.ValleTra;

public class MusicService extends Service implements IMediaPlaybackService {
    public static final String PLAY_BACK_ERR = "com.valletra.music.playbackerr";
    public static final String PLAY_BACK_COMPLETE = "com.valletra.music.playbackcomplete";

    /**
     * Sent by play(index) whenever it loads a track instead of toggling the current one.
     */
    public static final String PLAY_META_CHANGED = "com.valletra.music.metachanged";
    public static final String PLAY_BTN_CHANGED = "com.android.music.playbtnchanged";

    public static final String PLAY_DELETE_MUSIC = "com.valletra.music.delete";
    /**
     * The service's own receiver listens for these four actions, so sending one works like calling
     * play, pause, prev or next.
     */
    public static final String PLAY_BACK_PLAY = "com.valletra.music.play";
    public static final String PLAY_BACK_PAUSE = "com.valletra.music.pause";

    public static final String PLAY_BACK_PREV = "com.valletra.music.prev";
    public static final String PLAY_BACK_NEXT = "com.valletra.music.next";
    public static final String PLAY_BACK_OPEN_COMPLETE = "com.valletra.music.asyncopencomplete";

    public static final String ACTION_UPDATE = "com.tarena.action.UPDATE";
    public static final String ACTION_UPDATE_LRC = "com.tarena.action.UPDATE_LRC";

    /**
     * Static so other classes can reach the current player; it is replaced on each track load and
     * set to null only in onDestroy.
     */
    public static MediaPlayer mMediaPlayer;
    /**
     * Index into playList of the loaded track. A value of -1 means nothing is loaded yet, which
     * makes play() load index 0.
     */
    public static int playIndex = -1;
    private int playMode = MODE_LOOP_ALL;//顺序循环
    public static final int MODE_LOOP_ALL = 0;// 0 顺序循环
    public static final int MODE_LOOP_ONE = 1;// 1 单曲循环
    public static final int MODE_NEXT = 2;//下一首
    public static final int MODE_RANDOM = 3;//随机播放

    /**
     * Used by random skips when it lies inside the list and differs from playIndex. It starts at
     * 0, and next() sets it to -1 before drawing.
     */
    private int randomIndex;
    /**
     * getQueue and getPlayList return this same list, so callers that change it change the queue.
     */
    private ArrayList<MyMusic> playList = new ArrayList<>();
    public static ArrayList<MyMusic> localListCache = new ArrayList<>();
    public static ArrayList<MyMusic> onlineListCache = new ArrayList<>();
    private MyMusic curMediaFile = new MyMusic();

    /**
     * makeTimeString empties this shared buffer before each format so results do not pile up.
     */
    private static StringBuilder sFormatBuilder = new StringBuilder();
    private static Formatter mFormatter = new Formatter(sFormatBuilder, Locale.getDefault());

    private final IBinder mIBinder = new MediaBinder();
    private final Handler mHandler = new Handler();
    private boolean mIsSupposedToBePlaying;
    public boolean isPrepared = false;

    private ArrayList<MyMusic> favoriteListCache = new ArrayList<>();

    private String song_name, song_singer;

    public class MediaBinder extends Binder {
        public IMediaPlaybackService getMediaPlaybackService() {
            return MusicService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        IntentFilter intentFilter = new IntentFilter();
        //service的监听器
        intentFilter.addAction(PLAY_BACK_PLAY);
        intentFilter.addAction(PLAY_BACK_PAUSE);
        intentFilter.addAction(PLAY_BACK_NEXT);
        intentFilter.addAction(PLAY_BACK_PREV);

        registerReceiver(playBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver playBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(PLAY_BACK_PAUSE)) {
                pause();
            } else if (action.equals(PLAY_BACK_PLAY)) {
                play();
            } else if (action.equals(PLAY_BACK_NEXT)) {
                next();
            } else if (action.equals(PLAY_BACK_PREV)) {
                prev();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(playBroadcastReceiver);
        // The player is static, so it is released and cleared here, with any delayed skip.
        removeNext();
        releaseMediaPlayer();
        mMediaPlayer = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mIBinder;
    }


    /**
     * Turns milliseconds into clock text. 185000 gives 185 seconds, 3 minutes and 0 hours, so
     * "03:05". 3725000 gives 1 hour, 62 % 60 = 2 minutes and 5 seconds, so "1:02:05".
     */
    public static String makeTimeString(long duration) {
        int seconds = (int) (duration / 1000);
        int minutes, hours;
        minutes = (seconds / 60) % 60;
        hours = ((int) (duration / 1000)) / 3600;
        seconds = seconds % 60;
        sFormatBuilder.setLength(0);
        return hours > 0 ? mFormatter.format("%d:%02d:%02d",
                hours, minutes, seconds).toString()
                : mFormatter.format("%02d:%02d",
                minutes, seconds).toString();
    }

    @Override
    public void enqueue(List<MyMusic> list, boolean isReplace, int playPage) {
        if (isReplace) {
            playList.clear();
        }
        switch (playPage) {
            case ValleTra.PLAYINGLOCAL:
                playList.addAll(list);
                localListCache.clear();
                localListCache.addAll(playList);
                break;
            case ValleTra.PLAYINGSEARCH:
                playList.addAll(list);
                break;
            // The favorites cache is always rewritten, but it reaches the queue only on a
            // replacing call. The page check below uses the page from before this call and, when
            // it is the favorites page, makes the queue exactly that cache.
            case ValleTra.PLAYINGFAVORITE:
                favoriteListCache.clear();
                favoriteListCache.addAll(list);
                if (isReplace) {//必须是替换方式点击更新
                    playList.addAll(list);
                }
                if (ValleTra.PLAYING_PAGE == ValleTra.PLAYINGFAVORITE) {//如果当前选中我的收藏页面
                    playList.clear();
                    playList.addAll(favoriteListCache);
                }
                break;
            case ValleTra.PLAYINGDOWNLOAD:
                playList.addAll(list);
                break;
            default:
                break;
        }
        if (playPage != -1) {
            if (isReplace) {
                old_PlayPage = ValleTra.PLAYING_PAGE;
                ValleTra.PLAYING_PAGE = playPage;
            }
        }
    }

    @Override
    public int percent() {
        return 0;
    }

    @Override
    public int getQueuePosition() {
        return playIndex;
    }

    @Override
    public boolean isPlaying() {
        return mIsSupposedToBePlaying;
    }

    @Override
    public boolean isPrepared() {
        return isPrepared;
    }

    @Override
    public void stop() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            // A stopped player must be prepared again before play() can start it.
            isPrepared = false;
            mIsSupposedToBePlaying = false;
            // mIsSupposedToBePlaying is already false, so preparedlistener will mark the player
            // ready without starting it.
            mMediaPlayer.prepareAsync();
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null) {
            // A player still preparing is left to preparedlistener, which then keeps it paused.
            if (isPrepared) {
                mMediaPlayer.pause();
            }
            mIsSupposedToBePlaying = false;
            notifyChange(PLAY_BTN_CHANGED);
        }
    }

    /**
     * Resumes the loaded track, or starts loading index 0 when nothing is loaded. The flag is set
     * even while the player is preparing, because preparedlistener calls back here to start it.
     * Once prepared, the two activities' static handlers get messages 0 and 4.
     */
    @Override
    public void play() {
        // A player still preparing is started by preparedlistener instead.
        if (mMediaPlayer != null && isPrepared) {
            mMediaPlayer.start();
            notifyChange(PLAY_BTN_CHANGED);
        }
        if (playList == null || playList.isEmpty()) {
            return;
        }
        if (playIndex == -1) {
            play(0);
        }
        mIsSupposedToBePlaying = true;
        if (isPrepared) {
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
                //发送广播通知界面刷新播放按钮
                notifyChange(PLAY_BTN_CHANGED);
                //使用handler通知界面刷新
                PitchActivity.phandler.sendEmptyMessage(0);
                PlayActivity.phandler.sendEmptyMessage(4);
            } else play(playIndex);
        }
    }

    private int old_PlayPage = ValleTra.PLAYINGLOCAL;

    /**
     * Calling with the same index on the same page toggles between pause and play. Any other call
     * records the page, marks playback wanted and loads the track, and the prepared listener then
     * starts it. A pending delayed skip is cancelled first so it cannot override this choice.
     */
    @Override
    public void play(int index) {
        if (playList == null || playList.isEmpty()) {
            return;
        }
        removeNext();
        if (index == playIndex && old_PlayPage == ValleTra.PLAYING_PAGE) {
            if (isPlaying()) {
                pause();
            } else {
                play();
            }
        } else {//先停止再播放
            if (old_PlayPage != ValleTra.PLAYING_PAGE) {
                old_PlayPage = ValleTra.PLAYING_PAGE;
            }
            playIndex = index;
            mIsSupposedToBePlaying = true;
            try {
                setDataSourceAsync(playList.get(index));
            } catch (Exception e) {
                Toast.makeText(getBaseContext(), "播放条目异常！", Toast.LENGTH_SHORT).show();
            }
            notifyChange(PLAY_META_CHANGED);
        }
    }

    /**
     * Returns -1 for fewer than two tracks. Otherwise it redraws while the pick equals playIndex,
     * for at most 16 draws (the loop ends when count reaches 16), so the result can still be the
     * current track.
     */
    private int random() {
        int num = -1;
        if (playList.size() >= 2) {
            int count = 0;
            do {
                num = new Random().nextInt(playList.size());
                count += 1;
            } while (count <= 15 && playIndex == num);
        }
        return num;
    }

    /**
     * Steps back one track with wraparound: with 5 tracks and playIndex 0 or -1, index becomes 4.
     * In MODE_RANDOM it uses randomIndex or a random pick instead and returns early, skipping the
     * page notice.
     */
    @Override
    public void prev() {
        if (playList == null || playList.isEmpty()) {
            return;
        }
        if (playMode == MODE_RANDOM) {
            if (randomIndex != -1 && randomIndex < playList.size() &&
                    randomIndex != playIndex) {
                play(randomIndex);
                return;
            } else {
                int rand = random();
                if (rand != -1) {
                    play(rand);
                    return;
                }
            }
        }
        int index = (playIndex - 1) > -1 ? playIndex - 1 : playList.size() - 1;
        // A single track is loaded again rather than toggled to pause.
        playIndex = index == playIndex ? -1 : playIndex;
        play(index);
        notifyAndSetPrev();
    }

    /**
     * 设置正在播放页面并通知对应界面
     */
    private void notifyAndSetPrev() {
        //通知系统对应的页面列表数据发生变化
        ValleTra.PLAYING_PAGE = (ValleTra.PLAYING_PAGE == -1) ? ValleTra.PLAYINGLOCAL : ValleTra.PLAYING_PAGE;
        //从对应的数据集合里面获取对应歌曲item的主键id
        ArrayList<MyMusic> playListPre = getPlayList();
        // Stores the current track's id in ValleTra.PLAYING_LOCAL_ID and broadcasts the refresh
        // action for the playing page. REFRESH_ACTIONS is indexed by the page's offset from
        // PLAYINGLOCAL, so PLAYINGLOCAL maps to entry 0.
        int queuePositionPre = getQueuePosition();
        if (playListPre != null && playListPre.size() > 0) {
            if (playListPre.size() - 1 >= queuePositionPre) {
                ValleTra.PLAYING_LOCAL_ID = playListPre.get(queuePositionPre).getLocal_id();
                Intent i = new Intent(BaseActivity.REFRESH_ACTIONS[ValleTra.PLAYING_PAGE - ValleTra.PLAYINGLOCAL]);
                sendBroadcast(i);
            }
        }
    }

    /**
     * Advances one track with wraparound. With a single track, playIndex 0 gives index 1, which
     * wraps to 0, so playIndex is set to -1 and play(index) reloads the track rather than pausing
     * it.
     */
    @Override
    public void next() {
        if (playList == null || playList.isEmpty()) {
            return;
        }
        if (playMode == MODE_RANDOM) {
            if (randomIndex != -1 && randomIndex < playList.size() &&
                    randomIndex != playIndex) {
                play(randomIndex);
                return;
            } else {
                // Cleared so the next random skip draws afresh.
                randomIndex = -1;
                int rand = random();
                if (rand != -1) {
                    play(rand);
                    return;
                }
            }
        }
        int index = playIndex + 1;
        index = (index >= playList.size()) ? 0 : index;
        playIndex = index == playIndex ? -1 : playIndex;
        play(index);

        notifyAndSetNext();
    }

    /**
     * 设置正在播放页面并通知对应界面
     */
    private void notifyAndSetNext() {
        //通知系统对应的页面列表数据发生变化
        ValleTra.PLAYING_PAGE = (ValleTra.PLAYING_PAGE == -1) ? ValleTra.PLAYINGLOCAL : ValleTra.PLAYING_PAGE;
        //从对应的数据集合里面获取对应歌曲item的主键id
        ArrayList<MyMusic> playListNext = getPlayList();
        int queuePositionNext = getQueuePosition();
        if (playListNext != null && playListNext.size() > 0) {
            if (playListNext.size() - 1 >= queuePositionNext) {
                ValleTra.PLAYING_LOCAL_ID = playListNext.get(queuePositionNext).getLocal_id();
                Intent i = new Intent(BaseActivity.REFRESH_ACTIONS[ValleTra.PLAYING_PAGE - ValleTra.PLAYINGLOCAL]);
                sendBroadcast(i);
            }
        }
    }

    @Override
    public long duration() {
        // Reports 0 while there is no player or it is still preparing.
        return mMediaPlayer != null && isPrepared() ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public long position() {
        return mMediaPlayer != null ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seek(long pos) {
        if (mMediaPlayer != null) {
            // MediaPlayer.seekTo takes int milliseconds, so the value is narrowed.
            mMediaPlayer.seekTo((int) pos);
        }
    }

    @Override
    public ArrayList<MyMusic> getQueue() {
        return playList;
    }

    @Override
    public int getMediaPlayMode() {
        return playMode;
    }

    @Override
    public void setMediaPlayMode(int playMode) {
        // Read at the next completion or skip. Values other than MODE_LOOP_ONE and MODE_RANDOM
        // take the sequential paths.
        this.playMode = playMode;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public MyMusic getPlayMediaFile() {
        return curMediaFile;
    }

    private void notifyChange(String what) {
        Intent i = new Intent(what);
        sendBroadcast(i);
    }

    /**
     * Posted by errorlistener to skip after a failed track. removeNext cancels it on every new
     * load and on destroy.
     */
    Runnable next = new Runnable() {
        @Override
        public void run() {
            next();
        }
    };
    private void removeNext() {
        mHandler.removeCallbacks(next);
    }

    /**
     * Leaves the static field pointing at the released player; setDataSourceAsync replaces it and
     * onDestroy sets it to null.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
        }
    }

    /**
     * Swaps in a fresh player for the track and prepares it asynchronously; the listeners attached
     * here drive what follows. Any exception during setup, such as a location setDataSource
     * rejects, goes to errorlistener as a server-died error, so the service skips ahead after two
     * seconds.
     */
    private void setDataSourceAsync(MyMusic file) {
        curMediaFile = file;
        isPrepared = false;
        releaseMediaPlayer();
        mMediaPlayer = new MediaPlayer();

        try {
            // The name and singer change as soon as loading begins, before the track is ready.
            setSong_name(file.getSong_name());
            setSong_singer(file.getArtist_name());
            mMediaPlayer.setDataSource(file.getSong_location());
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnPreparedListener(preparedlistener);
            mMediaPlayer.setOnErrorListener(errorlistener);
            mMediaPlayer.setOnCompletionListener(completionlistener);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            errorlistener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        }
    }

    /**
     * Acts only when the position is above zero. MODE_LOOP_ONE rewinds and restarts, and
     * MODE_RANDOM skips at random. Other modes call next(), except that MODE_LOOP_ALL stops after
     * the last track. With 3 tracks in MODE_LOOP_ALL, finishing index 2 clears the play flag,
     * while finishing index 1 moves to 2.
     */
    MediaPlayer.OnCompletionListener completionlistener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mp.getCurrentPosition() > 0) {
                if (playMode == MODE_LOOP_ONE) {
                    seek(0);
                    play();
                } else if (playMode == MODE_RANDOM) {
                    next();
                } else {
                    if (playIndex == playList.size() - 1 && playMode == MODE_LOOP_ALL) {
                        mIsSupposedToBePlaying = false;
                    } else {
                        next();
                    }
                }
                try {
                    // Turns the static visualizer back on; any failure is only printed.
                    VisualizerView.mVisualizer.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    MusicUtils.println("setEnabled() called in wrong state草 弄什么英文log?");
                }
                notifyChange(PLAY_BACK_COMPLETE);
            }
        }
    };

    MediaPlayer.OnPreparedListener preparedlistener = new MediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // Set before play() so that it sees a ready player and starts it. A pause or stop
            // during preparation leaves the flag false, so the track stays idle.
            isPrepared = true;
            if (isPlaying()) {
                play();//开始播放
            }
            notifyChange(PLAY_BACK_OPEN_COMPLETE);
        }
    };

    MediaPlayer.OnErrorListener errorlistener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Handles only server-died errors: unless the last track failed in MODE_LOOP_ALL,
            // next() is scheduled two seconds later, replacing any earlier pending skip. Returning
            // true stops MediaPlayer from calling the completion listener. Other errors return
            // false, so MediaPlayer then calls the completion listener, which acts only if the
            // position is above zero.
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    isPrepared = false;
                    notifyChange(PLAY_BACK_ERR);
                    if (playIndex == playList.size() - 1 && playMode == MODE_LOOP_ALL) {
                        mIsSupposedToBePlaying = false;
                    } else {
                        removeNext();
                        mHandler.postDelayed(next, 2 * 1000);
                    }
                    return true;
            }
            return false;
        }
    };

    @Override
    public String getSong_name() {
        return song_name;
    }

    public void setSong_name(String song_name) {
        this.song_name = song_name;
    }

    @Override
    public String getSong_singer() {
        return song_singer;
    }

    public void setSong_singer(String song_singer) {
        this.song_singer = song_singer;
    }

    @Override
    public ArrayList<MyMusic> getPlayList() {
        return playList;
    }
}
