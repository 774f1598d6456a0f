/*
 * Plays album 1's episodes under Robolectric against a StubServer. Each episode URL gets a fixed
 * duration on ShadowMediaPlayer, and time is moved on with play(), which idles the main looper.
 * Playback starts from the ProgramFragment on AlbumDetailsActivity. Every control click is
 * followed by runStartedServices so the queued service start runs before anything is asserted. The
 * test follows the same playback across three screens: the AlbumGoodsActivity player,
 * MainActivity's mini-player, and PlayHistoryActivity, which is checked on screen and through
 * PlayHistoryDAOImpl. setUp changes process-wide state (a static database helper, real view
 * animations, the default time zone), and tearDown restores what it changed.
 */
package com.raldator.android.askway.activity;

import static com.raldator.android.askway.AppTestSupport.item;
import static com.raldator.android.askway.AppTestSupport.runStartedServices;
import static com.raldator.android.askway.AppTestSupport.text;
import static com.raldator.android.askway.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;

import com.raldator.android.askway.R;
import com.raldator.android.askway.db.HistoryDBHelper;
import com.raldator.android.askway.db.PlayHistoryDAOImpl;
import com.raldator.android.askway.fragment.albumdetailsfragment.ProgramFragment;
import com.raldator.android.askway.stub.StubServer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** An episode played from the album page: the player screen, the main screen's mini-player, the play history. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    private StubServer server;
    /**
     * Holds the default time zone that was in force before setUp, so tearDown can put it back.
     */
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The static history helper is cleared so that this test's application gets a fresh
        // database helper.
        Field instance = HistoryDBHelper.class.getDeclaredField("historyDBHelper");
        instance.setAccessible(true);
        instance.set(null, null);
        // Storing "ceshi" as false matches the setup used by the account tests, so MainActivity is
        // built without the first-run dialog.
        RuntimeEnvironment.getApplication().getSharedPreferences("isfirst", Context.MODE_PRIVATE).edit()
                .putBoolean("ceshi", false).commit();
        // view animations as drawn (Robolectric's own runner would step the mini-player's endless spin, and the clock, on every idle)
        ShadowView.setUseRealViewAnimations(true);
        // a half-hour zone: durations formatted as dates there would be 30 minutes off
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        // Real view animations are switched off again, since the setting stays in effect for later
        // tests.
        ShadowView.setUseRealViewAnimations(false);
        server.stop();
    }

    /**
     * idleFor moves the main looper's clock forward by ms and runs every task posted within that
     * time, which is what makes the player advance.
     */
    private static void play(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * AlbumGoodsActivity is built from the given intent. The helper then waits until a service
     * start is queued and runs it, so the player is playing when it returns.
     */
    private static AlbumGoodsActivity player(Intent intent) throws Exception {
        AlbumGoodsActivity player = Robolectric.buildActivity(AlbumGoodsActivity.class, intent).setup().get();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        runStartedServices();
        return player;
    }

    private static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void anEpisodeOfTheProgramPlaysAndComesBackFromTheMiniPlayerAndTheHistory() throws Exception {
        // album 1: free, episodes 101-103 of 2, 3 and 1 s
        int[] seconds = {2, 3, 1};
        for (int i = 0; i < seconds.length; i++) {
            // The URLs are for episodes 101, 102 and 103. MediaInfo takes the duration in
            // milliseconds (2000, 3000, 1000) and a preparation delay of 0.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://203.0.113.10:8081/project/upload/audio/" + (101 + i) + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(seconds[i] * 1000, 0));
        }
        // MainActivity is built first so its mini-player button can be watched while the player
        // runs.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Bundle album = new Bundle();
        album.putInt("id", 1);
        AlbumDetailsActivity details = Robolectric.buildActivity(AlbumDetailsActivity.class, new Intent().putExtras(album)).setup().get();
        // The album loads asynchronously; the title appearing shows that the program list can be
        // read.
        waitFor(() -> text(details.getWindow().getDecorView(), R.id.txt_details_name).equals("管理者的第一课"));
        View program = null;
        // The loop keeps the view of whichever fragment is a ProgramFragment; if none is, program
        // stays null.
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            program = f instanceof ProgramFragment ? f.getView() : program;
        }
        View episode = item(program.findViewById(R.id.album_program_recycler), 0).findViewById(R.id.ll_album_goods);
        episode.performClick();
        // The click only queues a service start, and runStartedServices carries it out before the
        // player activity is built.
        runStartedServices();
        AlbumGoodsActivity player = player(next(details));
        View screen = player.getWindow().getDecorView();
        SeekBar seek = player.findViewById(R.id.seek_bar);
        View start = player.findViewById(R.id.img_play_start);
        assertEquals("第一讲 角色转变", text(screen, R.id.txt_good_name));
        // The total time is 00:02 because episode 101 was given 2000 ms above.
        assertEquals("00:02", text(screen, R.id.audio_time_total));
        // While an episode plays, the mini-player's play button is hidden.
        assertEquals(View.GONE, main.findViewById(R.id.img_main_album_play_btn).getVisibility());

        // the bar and the time follow the playing (every 500 ms); paused, they stand; resumed, they go on
        play(1000);
        int at = seek.getProgress();
        // After 1000 ms the bar shows at least 1000. It stays below 1500 because the next update
        // is due only at the next 500 ms step.
        assertTrue(at >= 1000 && at < 1500);
        assertEquals("00:01", text(screen, R.id.audio_time_current));
        start.performClick();
        runStartedServices();
        // Pausing shows the mini-player's play button again.
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_main_album_play_btn).getVisibility());
        int paused = seek.getProgress();
        play(500);
        assertEquals(paused, seek.getProgress());
        start.performClick();
        runStartedServices();
        assertEquals(View.GONE, main.findViewById(R.id.img_main_album_play_btn).getVisibility());
        play(500);
        // Another 500 ms after resuming moves the bar past the paused position.
        assertTrue(seek.getProgress() > paused);

        player.findViewById(R.id.img_play_next).performClick();
        runStartedServices();
        waitFor(() -> text(screen, R.id.txt_good_name).equals("第二讲 目标管理"));
        assertEquals("00:03", text(screen, R.id.audio_time_total));
        // Episode 102 lasts 3000 ms, so after 2000 ms of play the current time shows 00:02.
        play(2000);
        assertEquals("00:02", text(screen, R.id.audio_time_current));
        player.findViewById(R.id.img_play_forward).performClick();
        runStartedServices();
        waitFor(() -> text(screen, R.id.txt_good_name).equals("第一讲 角色转变"));
        // Stepping back onto the first episode disables the previous button.
        assertFalse(player.findViewById(R.id.img_play_forward).isEnabled());
        start.performClick();
        runStartedServices();

        // the mini-player on the main screen reopens the player on the album's episode
        main.findViewById(R.id.img_main_album_play).performClick();
        Intent reopen = next(main);
        assertEquals(AlbumGoodsActivity.class.getName(), reopen.getComponent().getClassName());
        assertEquals(1, reopen.getIntExtra("albumId", -1));
        assertEquals(101, reopen.getIntExtra("goodId", -1));
        // seekMax is 2000, the duration given to episode 101, the episode the mini-player reopens.
        assertEquals(2000, reopen.getIntExtra("seekMax", -1));

        // the play history (My tab) lists the album and plays from it
        main.findViewById(R.id.rb_my).performClick();
        main.findViewById(R.id.txt_my_history).performClick();
        PlayHistoryActivity history = Robolectric.buildActivity(PlayHistoryActivity.class, next(main)).setup().get();
        RecyclerView rows = history.findViewById(R.id.play_history_recycler);
        // All the playing above yields a single history row for the album.
        assertEquals(1, rows.getAdapter().getItemCount());
        View row = item(rows, 0);
        assertEquals("管理者的第一课", text(row, R.id.play_history_name));
        // The row's time reads 00:02, the same figure as episode 101's total duration shown on the
        // player.
        assertEquals("00:02", text(row, R.id.play_history_time));
        row.performClick();
        AlbumGoodsActivity fromHistory = player(next(history));
        assertEquals("第一讲 角色转变", text(fromHistory.getWindow().getDecorView(), R.id.txt_good_name));
        // Playing again from the history hides the mini-player's play button once more.
        assertEquals(View.GONE, main.findViewById(R.id.img_main_album_play_btn).getVisibility());
        SeekBar again = fromHistory.findViewById(R.id.seek_bar);
        int before = again.getProgress();
        play(500);
        assertTrue(again.getProgress() > before);

        // next from there (the list this player hands the service has no names): the history names the episode played
        fromHistory.findViewById(R.id.img_play_next).performClick();
        runStartedServices();
        // The history is written asynchronously, so the test polls the DAO until its first row
        // names the second episode.
        waitFor(() -> "第二讲 目标管理".equals(new PlayHistoryDAOImpl(main).getAllData().get(0).getGoodName()));
        // A new PlayHistoryActivity is built so that its list is read again from the database.
        history = Robolectric.buildActivity(PlayHistoryActivity.class, new Intent(main, PlayHistoryActivity.class)).setup().get();
        assertEquals("第二讲 目标管理", text(item(history.findViewById(R.id.play_history_recycler), 0), R.id.play_history_brief));
    }
}

