/*
 * Hosts three home fragments, BoutiqueFragment, AudioFragment and ClassifyFragment, one at a time
 * in a bare AppCompatActivity fed by the StubServer. The first test checks their rows and the
 * AlbumMoreActivity intents their "more" views start. The second binds a single view holder again
 * and again to category lists built in memory, checking that a reused row hides the panels its new
 * category has no album for. setUp runs MainActivity first and waits for its static homeBenner
 * field.
 */
package com.raldator.android.askway.fragment.homefragment;

import static com.raldator.android.askway.AppTestSupport.item;
import static com.raldator.android.askway.AppTestSupport.text;
import static com.raldator.android.askway.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.AlbumMoreActivity;
import com.raldator.android.askway.activity.MainActivity;
import com.raldator.android.askway.adapter.AudioAdapter;
import com.raldator.android.askway.adapter.BoutiqueAdapter;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.model.SdGoodAlbums;
import com.raldator.android.askway.model.SdGoodsCate;
import com.raldator.android.askway.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home sub-fragments no screen of the app hosts (best albums, audio, categories), each in a test host. */
@RunWith(RobolectricTestRunner.class)
public class HomeSubFragmentsTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // the home tab's banner images, which these fragments show too
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> MainActivity.homeBenner != null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static AppCompatActivity host(Fragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // The theme is set on the activity before setup runs onCreate, so the views created there
        // use it.
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity host = controller.setup().get();
        // commitNow adds the fragment synchronously, so its views exist by the time host returns.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return host;
    }

    /** Clicks the view and gives the AlbumMoreActivity request it starts. */
    private static Intent more(AppCompatActivity host, View clicked) {
        clicked.performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AlbumMoreActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void bestAudioAndCategoryFragmentsShowTheServersAlbumsAndOpenMore() {
        AppCompatActivity boutique = host(new BoutiqueFragment());
        View best = item(boutique.findViewById(R.id.boutique_recycler), 0);
        assertEquals("管理", text(best, R.id.txt_boutique_name));
        assertEquals("领导力进阶", text(best, R.id.txt_name_one));
        // The stub server's three categories become three rows.
        assertEquals(3, ((RecyclerView) boutique.findViewById(R.id.boutique_recycler)).getAdapter().getItemCount());
        Intent bestMore = more(boutique, best.findViewById(R.id.txt_boutique_more));
        // The first category's "more" link carries albumId 1 as an int extra and kidType "2" as a
        // string extra.
        assertEquals(1, bestMore.getExtras().getInt("albumId"));
        assertEquals("2", bestMore.getStringExtra("kidType"));

        AppCompatActivity audio = host(new AudioFragment());
        View voice = item(audio.findViewById(R.id.audio_recycler), 0);
        assertEquals("管理", text(voice, R.id.txt_audio_name));
        assertEquals("管理者的第一课", text(voice, R.id.txt_name_one));
        assertEquals("领导力进阶", text(voice, R.id.txt_name_two));
        assertEquals("管理", more(audio, voice.findViewById(R.id.txt_audio_more)).getStringExtra("albumName"));

        AppCompatActivity classify = host(new ClassifyFragment());
        RecyclerView types = classify.findViewById(R.id.classify_type_recycler);
        assertEquals("李明", text(item(classify.findViewById(R.id.classify_content_recycler), 0), R.id.txt_userName));
        assertEquals(3, types.getAdapter().getItemCount());
        // Clicking the third category loads its tags into the tag group.
        item(types, 2).performClick();
        ViewGroup tags = classify.findViewById(R.id.classify_content_taggroup);
        // The two tags appear only after the category's data arrives, so the test waits for them.
        waitFor(() -> tags.getChildCount() == 2);
        Intent cateMore = more(classify, tags.getChildAt(0));
        assertEquals(4, cateMore.getExtras().getInt("albumId"));
        assertEquals("沟通", cateMore.getStringExtra("albumName"));
    }

    /**
     * Builds a category holding the given number of empty albums; only the number of albums
     * matters for which panels show.
     */
    private static SdGoodsCate cateWith(int albums) {
        List<SdGoodAlbum> list = new ArrayList<>();
        for (int k = 0; k < albums; k++) list.add(new SdGoodAlbum());
        SdGoodAlbums page = new SdGoodAlbums();
        page.setSdGoodAlbum(list);
        SdGoodsCate cate = new SdGoodsCate();
        cate.setAlbums(page);
        return cate;
    }

    /** Which of the row's three album panels show ("VV-": the first two). */
    private static String panels(RecyclerView.ViewHolder row, int... ids) {
        // Writes one character per id, in the order the ids are given.
        StringBuilder shown = new StringBuilder();
        for (int id : ids) shown.append(row.itemView.findViewById(id).getVisibility() == View.VISIBLE ? 'V' : '-');
        return shown.toString();
    }

    @Test
    public void aRowBoundAgainShowsOnlyItsNewCategorysAlbums() {
        RecyclerView best = host(new BoutiqueFragment()).findViewById(R.id.boutique_recycler);
        item(best, 0);
        BoutiqueAdapter bestAdapter = (BoutiqueAdapter) best.getAdapter();
        // A holder created directly outside the list's recycling, reused for every bind below.
        BoutiqueAdapter.BoutiqueViewHolder bestRow = bestAdapter.createViewHolder(best, 0);
        bestAdapter.setCatesList(Arrays.asList(cateWith(1), cateWith(0), cateWith(4)));
        int[] bestPanels = {R.id.ll_boutique_one, R.id.ll_boutique_two, R.id.ll_boutique_three};
        // One album shows the first panel; zero albums then hide every panel, including those left
        // over from the previous bind; four albums show all three panels, since a row has only
        // three.
        bestAdapter.bindViewHolder(bestRow, 0);
        assertEquals("V--", panels(bestRow, bestPanels));
        bestAdapter.bindViewHolder(bestRow, 1);
        assertEquals("---", panels(bestRow, bestPanels));
        bestAdapter.bindViewHolder(bestRow, 2);
        assertEquals("VVV", panels(bestRow, bestPanels));

        RecyclerView voices = host(new AudioFragment()).findViewById(R.id.audio_recycler);
        item(voices, 0);
        AudioAdapter audioAdapter = (AudioAdapter) voices.getAdapter();
        AudioAdapter.AudioViewHodler voiceRow = audioAdapter.createViewHolder(voices, 0);
        // The row is first bound to the server's category, then to a category with no albums, and
        // after that it must show no panel at all.
        audioAdapter.bindViewHolder(voiceRow, 0);
        audioAdapter.setCatesList(Arrays.asList(cateWith(0)));
        audioAdapter.bindViewHolder(voiceRow, 0);
        assertEquals("---", panels(voiceRow, R.id.ll_audio_one, R.id.ll_audio_two, R.id.ll_audio_three));
    }
}
