/*
 * Foreground service that plays an album's episode list through one MediaPlayer, driven by start
 * intents that onStartCommand dispatches to play, resume, pause, next, previous or seek. play()
 * resets the player and prepares it asynchronously, and onPrepared starts it only if
 * playWhenPrepared still holds. While playing, progressRunnable on the main-looper handler
 * broadcasts progress and pauses at the trial limit, and stopped() ends that ticking. The methods
 * share prepared, playWhenPrepared, freeLimit, goodList and position, and every play() also writes
 * a play-history row, fetching the episode name first when the list lacks it.
 */
package com.raldator.android.askway.server;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.AlbumGoodsActivity;
import com.raldator.android.askway.db.PlayHistoryDAOImpl;
import com.raldator.android.askway.db.PlayHistoryInfo;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdGood;
import com.raldator.android.askway.utils.HttpClientUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 音频播放服务：播放专辑的分集列表，广播播放状态，记录播放历史
 */
public class AudioServer extends Service implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {

    private static final String CHANNEL_ID = "audio_play";
    /**
     * These are sent as the "state" extra of the STATE_UPDATA broadcast.
     */
    private static final int STATE_PLAYING = 1;
    private static final int STATE_PAUSE = 2;
    private static final int STATE_COMPLETED = 3;

    private MediaPlayer mediaPlayer;
    private PlayHistoryDAOImpl playHistoryDAO;
    private List<SdGood> goodList;
    private int position;
    /**
     * Set by onPrepared and cleared by play() and onError; position, duration and seek calls on
     * the player wait for it.
     */
    private boolean prepared;
    /**
     * Lets a pause that arrives during the asynchronous prepare keep onPrepared from starting
     * playback.
     */
    private boolean playWhenPrepared;
    /**
     * The last percentage from onBufferingUpdate; it is reset to 0 for each new episode.
     */
    private int bufferPercent;
    private int freeLimit;//试听截止位置（毫秒），-1 表示可完整收听
    /**
     * Sent as the API_KEY_ADL header when the episode name has to be fetched.
     */
    private String token;
    private Handler handler = new Handler(Looper.getMainLooper());

    //播放中每 500 毫秒广播一次进度，到试听时长时暂停
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            int current = mediaPlayer.getCurrentPosition();
            // Checked before broadcasting, so the tick that reaches the limit pauses instead of
            // reporting progress.
            if (freeLimit >= 0 && current >= freeLimit) {
                pause();
                return;
            }
            sendState(STATE_PLAYING);
            // For a trial, the delay shrinks to land on the limit: with freeLimit 30000 and
            // current 29800 the next tick comes after 200 ms instead of 500.
            handler.postDelayed(this, freeLimit >= 0 ? Math.min(500, freeLimit - current) : 500);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        playHistoryDAO = new PlayHistoryDAOImpl(this);
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnErrorListener(this);
        // Notification channels exist only from API 26 on, and posting to a channel needs it
        // created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "音频播放", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText("正在播放")
                .build();
        // Runs the service in the foreground under notification id 1 for its whole life.
        startForeground(1, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is treated as an empty action, so it matches no branch.
        String action = intent == null ? "" : intent.getAction();
        if ("ACTION_PLAY".equals(action) || "ACTION_PAY_PLAY".equals(action)) {
            List<SdGood> list = (List<SdGood>) intent.getSerializableExtra("goodList");
            int p = intent.getIntExtra("position", 0);
            // This is evaluated before goodList and position are replaced, so it compares the
            // loaded episode with the requested one; requiring prepared means goodList has already
            // been set.
            boolean sameGood = prepared && goodList.get(position).getId() == list.get(p).getId();
            goodList = list;
            position = p;
            token = intent.getStringExtra("token");
            //同一集再次播放（如详情页与播放页先后发来）时继续播放，购买后（changurl）重新加载
            if (sameGood && !intent.getBooleanExtra("changurl", false)) {
                resume();
            } else {
                play();
            }
        } else if ("ACTION_PAUSE".equals(action)) {
            pause();
        } else if ("ACTIVITY_PLAY".equals(action)) {
            resume();
        } else if ("ACTION_NEXT".equals(action)) {
            next();
        } else if ("ACTION_PREVIOUS".equals(action)) {
            previous();
        } else if ("ACTION_TO".equals(action) && prepared) {
            mediaPlayer.seekTo(intent.getIntExtra("seekTo", 0));
        }
        // START_NOT_STICKY: if the process is killed, the system does not recreate the service
        // unless new start intents are pending.
        return START_NOT_STICKY;
    }

    private void play() {
        SdGood good = goodList.get(position);
        // Stops the previous episode's ticks so they cannot report positions from the player being
        // reset.
        handler.removeCallbacks(progressRunnable);
        prepared = false;
        playWhenPrepared = true;
        bufferPercent = 0;
        //免费专辑、已购买或整集可试听时完整播放，否则只播放试听时长
        boolean free = good.getAlbumPrice() == 0 || good.isBuy() || good.isbuy() || good.getFreeTime() >= good.getTimeLenght();
        freeLimit = free ? -1 : good.getFreeTime() * 1000;
        // reset returns the player to its idle state, which setDataSource requires, whatever
        // episode it held.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(good.getUrlPath());
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // A bad source goes through the same path as a player error: prepared is cleared and a
            // paused state is broadcast.
            onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
        //播放历史：每个专辑一行，记下正在播放的分集
        final PlayHistoryInfo info = new PlayHistoryInfo();
        info.setAlbumId(good.getAlbumId());
        info.setAlbumName(good.getAlbumName());
        info.setAlbumCover(good.getAlbumCover());
        info.setGoodId(good.getId());
        info.setGoodName(good.getName());
        info.setTimeLenght(good.getTimeLenght());
        // With the name already present the row is written at once; otherwise the request below
        // supplies it.
        if (good.getName() != null) {
            playHistoryDAO.addItemList(info);
            return;
        }
        //播放页发来的列表不带分集名，按 goodId 取分集详情（同播放页）后再记录
        Map<String, String> map = new HashMap<>();
        map.put("id", String.valueOf(good.getId()));
        Map<String, String> header = new HashMap<>();
        header.put("API_KEY_ADL", token);
        // All three callbacks write the row, so history is kept even when the lookup fails, just
        // without an episode name.
        HttpClientUtils.getInstance().sendGET("http://203.0.113.10:8081/project/api/getGoods", map, header, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                BaseObjectBean<SdGood> sdGoodBase = new Gson().fromJson(response, new TypeToken<BaseObjectBean<SdGood>>() {
                }.getType());
                // Only code 1 counts as success; other answers leave the name unset.
                if (sdGoodBase != null && sdGoodBase.getCode() == 1) {
                    info.setGoodName(sdGoodBase.getData().getName());
                }
                playHistoryDAO.addItemList(info);
            }

            @Override
            public void onServerError(int statusCode) {
                playHistoryDAO.addItemList(info);
            }

            @Override
            public void onError(Exception e) {
                playHistoryDAO.addItemList(info);
            }
        });
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // If a pause came during preparation, the player stays loaded and a later resume() starts
        // it.
        if (!playWhenPrepared) {
            return;
        }
        mp.start();
        SdGood good = goodList.get(position);
        // Tells the main screen which album and episode started, apart from the periodic progress
        // broadcasts.
        Intent intent = new Intent("MainActivity.play");
        intent.putExtra("albumId", good.getAlbumId());
        intent.putExtra("albumCover", good.getAlbumCover());
        intent.putExtra("goodId", good.getId());
        intent.putExtra("timeLenght", good.getTimeLenght());
        sendBroadcast(intent);
        handler.post(progressRunnable);
    }

    private void resume() {
        // The flag is set even when not yet prepared, so a pending prepare will start playback on
        // arrival.
        playWhenPrepared = true;
        // Returning when already playing avoids posting a second copy of progressRunnable.
        if (!prepared || mediaPlayer.isPlaying()) {
            return;
        }
        if (freeLimit >= 0 && mediaPlayer.getCurrentPosition() >= freeLimit) {
            mediaPlayer.seekTo(0);//试听已结束，从头试听
        }
        mediaPlayer.start();
        // Unlike onPrepared, resuming sends only a change notice without episode details.
        sendBroadcast(new Intent("MainActivity.change"));
        handler.post(progressRunnable);
    }

    private void pause() {
        playWhenPrepared = false;
        // Only a prepared, playing player is paused; in every case the paused state is broadcast.
        if (prepared && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        stopped(STATE_PAUSE);
    }

    private void next() {
        if (goodList == null) {
            return;
        }
        // Both checks run independently: with 5 episodes at position 3, this moves to 4, plays it
        // and sends STATE_NEXT, and then the check below also sends STATE_NEXT_OVER; at position 4
        // only STATE_NEXT_OVER is sent.
        if (position < goodList.size() - 1) {
            position++;
            play();
            sendChange(AlbumGoodsActivity.STATE_NEXT);
        }
        if (position == goodList.size() - 1) {
            sendBroadcast(new Intent(AlbumGoodsActivity.STATE_NEXT_OVER));
        }
    }

    private void previous() {
        if (goodList == null) {
            return;
        }
        // Mirrors next(): stepping down to position 0 sends both STATE_PREV and STATE_PREV_OVER.
        if (position > 0) {
            position--;
            play();
            sendChange(AlbumGoodsActivity.STATE_PREV);
        }
        if (position == 0) {
            sendBroadcast(new Intent(AlbumGoodsActivity.STATE_PREV_OVER));
        }
    }

    private void sendChange(String action) {
        SdGood good = goodList.get(position);
        Intent intent = new Intent(action);
        intent.putExtra("goodId", good.getId());
        // timeLenght shares freeTime's unit, so multiplying by 1000 gives milliseconds like the
        // other seek values.
        intent.putExtra("seekMax", good.getTimeLenght() * 1000);
        intent.putExtra("mPosition", position);
        sendBroadcast(intent);
    }

    private void sendState(int state) {
        // Before preparation every number sent is 0, because the player cannot report position or
        // duration yet.
        int duration = prepared ? mediaPlayer.getDuration() : 0;
        Intent intent = new Intent(AlbumGoodsActivity.STATE_UPDATA);
        intent.putExtra("seekBarTo", prepared ? mediaPlayer.getCurrentPosition() : 0);
        intent.putExtra("seekMax", duration);
        intent.putExtra("state", state);
        // The buffered part as a position: a duration of 200000 ms at 40 percent buffered gives
        // 80000.
        intent.putExtra("percent", duration * bufferPercent / 100);
        sendBroadcast(intent);
    }

    private void stopped(int state) {
        handler.removeCallbacks(progressRunnable);
        sendState(state);
        // The stop notice follows the state update for pause, completion and error alike.
        sendBroadcast(new Intent("MainActivity.stop"));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        stopped(STATE_COMPLETED);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        prepared = false;
        stopped(STATE_PAUSE);
        // Returning true marks the error as handled, so the player does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onDestroy() {
        // Ticks are removed before release so that none touches a released player.
        handler.removeCallbacks(progressRunnable);
        mediaPlayer.release();
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
