/*
 * Drives AudioServer through Robolectric as the app would, with album data served by a StubServer
 * that is started before and stopped after each test. Each test builds an ACTION_PLAY or
 * ACTION_NEXT intent and runs it with start or startCommand, then checks the broadcasts the
 * service sent, its foreground notification and the rows in play history. Before the service is
 * created, start registers every episode's URL with ShadowMediaPlayer. goodsOf fetches an album
 * through HttpClientUtils, last picks the newest broadcast of an action, and waitFor idles the
 * main looper until a condition holds.
 */
package com.raldator.android.askway.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.AlbumGoodsActivity;
import com.raldator.android.askway.activity.GoodsMoreActivity;
import com.raldator.android.askway.db.HistoryDBHelper;
import com.raldator.android.askway.db.PlayHistoryDAOImpl;
import com.raldator.android.askway.db.PlayHistoryInfo;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdGood;
import com.raldator.android.askway.model.SdGoodAlbumDetails;
import com.raldator.android.askway.stub.StubServer;
import com.raldator.android.askway.utils.HttpClientUtils;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServerTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        // The ids, names and free times the tests assert depend on the data this server returns
        // for albums 1 and 2.
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // the history database helper is kept for the process; each test has a new app
        Field instance = HistoryDBHelper.class.getDeclaredField("historyDBHelper");
        // Clearing the static field makes the helper be built again for this test's application
        // instead of being reused from an earlier test.
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void anEpisodeOfTheAlbumListPlaysAndIsRecorded() {
        Bundle album = new Bundle();
        album.putInt("albumId", 1);
        album.putString("albumName", "管理者的第一课");
        // setup() takes the activity through create, start and resume, so it begins loading album
        // 1's episode list.
        GoodsMoreActivity more = Robolectric.buildActivity(GoodsMoreActivity.class, new Intent().putExtras(album)).setup().get();
        RecyclerView program = more.findViewById(R.id.goods_more_recycler);
        // The list arrives asynchronously from the stub server, so the first row has no holder
        // until the response has been handled on the main looper.
        waitFor(() -> program.findViewHolderForAdapterPosition(0) != null);
        program.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_album_goods).performClick();

        // The click only records the intent that would start AudioServer; the service runs when
        // start() delivers that intent.
        Intent play = shadowOf(app).getNextStartedService();
        assertEquals("ACTION_PLAY", play.getAction());
        ServiceController<AudioServer> service = start(play);
        assertNotNull(shadowOf(service.get()).getLastForegroundNotification());

        Intent playing = last("MainActivity.play");
        assertEquals(1, playing.getIntExtra("albumId", -1));
        assertEquals(101, playing.getIntExtra("goodId", -1));
        // The stub gives this episode a length of 2, which start turns into a 2000 ms media file.
        assertEquals(2, playing.getIntExtra("timeLenght", -1));
        assertTrue(playing.getStringExtra("albumCover").endsWith("/album1.png"));
        // The free-time test expects state 2 after the service stops; right after starting, 1 is
        // expected.
        assertEquals(1, last(AlbumGoodsActivity.STATE_UPDATA).getIntExtra("state", 0));
        // Exactly one row shows that starting playback recorded the episode once.
        List<PlayHistoryInfo> history = new PlayHistoryDAOImpl(app).getAllData();
        assertEquals(1, history.size());
        assertEquals("管理者的第一课", history.get(0).getAlbumName());
        assertEquals("第一讲 角色转变", history.get(0).getGoodName());
        assertEquals(101, history.get(0).getGoodId());
    }

    @Test
    public void nextAtTheLastEpisodeSaysNextOver() {
        // Starts at position 1 of album 1. One ACTION_NEXT moves to position 2 (episode 103), and
        // a second one finds no later episode.
        ServiceController<AudioServer> service = start(play(goodsOf(1), 1));
        // withIntent replaces the intent that is delivered, and each command gets a new start id
        // (2, then 3).
        service.withIntent(new Intent(app, AudioServer.class).setAction("ACTION_NEXT")).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = last(AlbumGoodsActivity.STATE_NEXT);
        assertEquals(103, next.getIntExtra("goodId", -1));
        assertEquals(2, next.getIntExtra("mPosition", -1));
        // The first history row now holds the episode that NEXT moved to.
        assertEquals(103, new PlayHistoryDAOImpl(app).getAllData().get(0).getGoodId());

        // Without clearing, last() would still find the STATE_NEXT and play broadcasts from the
        // first step, and the assertNulls below would fail.
        shadowOf(app).clearBroadcastIntents();
        service.withIntent(new Intent(app, AudioServer.class).setAction("ACTION_NEXT")).startCommand(0, 3);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(last(AlbumGoodsActivity.STATE_NEXT_OVER));
        assertNull(last(AlbumGoodsActivity.STATE_NEXT));
        assertNull(last("MainActivity.play"));
    }

    @Test
    public void aPaidEpisodeNotBoughtStopsAtItsFreeTime() {
        List<SdGood> goods = goodsOf(2);
        // The assertion pins the data the test relies on: a free time of 1 for the second episode
        // of album 2.
        assertEquals(1, goods.get(1).getFreeTime());
        start(play(goods, 1));
        // Advancing the looper clock 5 seconds passes both the 1 s free time and the 3 s file
        // length. seekBarTo 1000 is the free time × 1000, and seekMax 3000 is the registered
        // duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent state = last(AlbumGoodsActivity.STATE_UPDATA);
        assertEquals(2, state.getIntExtra("state", 0));
        assertEquals(1000, state.getIntExtra("seekBarTo", -1));
        assertEquals(3000, state.getIntExtra("seekMax", -1));
        assertNotNull(last("MainActivity.stop"));
    }

    private Intent play(List<SdGood> goods, int position) {
        // Wrapping the goods in an ArrayList selects the Serializable overload of putExtra; start
        // reads the list back with getSerializableExtra.
        return new Intent(app, AudioServer.class).setAction("ACTION_PLAY")
                .putExtra("goodList", new ArrayList<>(goods)).putExtra("position", position);
    }

    /** Starts the service as the device would, each episode's file being as long as the episode. */
    private ServiceController<AudioServer> start(Intent play) {
        for (SdGood good : (List<SdGood>) play.getSerializableExtra("goodList")) {
            // Each URL gets a duration of getTimeLenght() × 1000 ms (for example, 2 gives 2000)
            // and a preparation delay of 0, so the shadow player can play what the service asks
            // for.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(good.getUrlPath()),
                    new ShadowMediaPlayer.MediaInfo(good.getTimeLenght() * 1000, 0));
        }
        // The first command has start id 1. Idling afterwards runs the work the service posted,
        // such as starting playback and sending broadcasts.
        ServiceController<AudioServer> service = Robolectric.buildService(AudioServer.class, play).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    private List<SdGood> goodsOf(int albumId) {
        List<String> response = new ArrayList<>();
        // Only onFinish stores the response. A server error or a failure leaves the list empty, so
        // waitFor times out after 5 s.
        HttpClientUtils.getInstance().sendGET("http://203.0.113.10:8081/project/api/getAlbumById?albumId=" + albumId + "&page=0", null,
                new HttpClientUtils.HttpCallbackListener() {
                    public void onFinish(String r) {
                        response.add(r);
                    }

                    public void onServerError(int statusCode) {
                    }

                    public void onError(Exception e) {
                    }
                });
        // HttpClientUtils reports on the main thread, so the main looper must be idled for
        // onFinish to run.
        waitFor(() -> !response.isEmpty());
        BaseObjectBean<SdGoodAlbumDetails> bean = new Gson().fromJson(response.get(0),
                new TypeToken<BaseObjectBean<SdGoodAlbumDetails>>() {
                }.getType());
        return bean.getData().getSdGoodAlbum().getGoods();
    }

    private Intent last(String action) {
        // The copy is reversed so the loop returns the most recent matching broadcast; it returns
        // null when none matches.
        List<Intent> sent = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        Collections.reverse(sent);
        for (Intent intent : sent) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    private static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time because the response comes from a real background
        // request. Idling every 20 ms lets callbacks posted to the main looper run.
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked again, so a condition that became true on the last pass still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
