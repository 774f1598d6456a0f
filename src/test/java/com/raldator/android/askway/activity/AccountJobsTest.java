/*
 * Drives the My tab's follow-on screens through Robolectric against a StubServer that is started
 * fresh for each test. Tests log in with a token issued by that server, then reach screens by
 * clicking a view and building the activity from the intent the click started, so extras travel as
 * the app sets them. They check the records each screen shows, setting a password and then logging
 * in, lists that start empty or whose loads fail after the server is stopped, and a recording
 * saved as a draft in the DraftsDBHelper database. tearDown clears the ShadowAudioRecord source,
 * so one test's fake microphone does not feed the next.
 */
package com.raldator.android.askway.activity;

import static com.raldator.android.askway.AppTestSupport.item;
import static com.raldator.android.askway.AppTestSupport.logIn;
import static com.raldator.android.askway.AppTestSupport.pullDown;
import static com.raldator.android.askway.AppTestSupport.pullUp;
import static com.raldator.android.askway.AppTestSupport.spinning;
import static com.raldator.android.askway.AppTestSupport.text;
import static com.raldator.android.askway.AppTestSupport.toastAfter;
import static com.raldator.android.askway.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.raldator.android.askway.R;
import com.raldator.android.askway.db.DraftsDBHelper;
import com.raldator.android.askway.stub.StubServer;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

/** The My tab's other screens: wallet and its records, earnings, subscriptions, set password, my works and recording. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Replaced in every setUp and stopped in tearDown, so no test sees another's recorded
     * subscriptions or issued tokens.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
        // ShadowAudioRecord's source is static, so it is reset here alongside the server.
        ShadowAudioRecord.clearSource();
    }

    /** Clicks the view and opens the screen it starts. */
    private static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        return open(from, from.findViewById(viewId), screen);
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so later calls on the
     * same activity see only intents started afterwards. The class check fails clearly if the
     * click opened another screen, and building from that intent keeps its extras.
     */
    private static <T extends Activity> T open(Activity from, View clicked, Class<T> screen) {
        clicked.performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static View row(Activity screen, int listId, int position) {
        return item(screen.findViewById(listId), position);
    }

    /**
     * getDeclaredField looks only at the runtime class itself, so a field declared in a superclass
     * throws NoSuchFieldException.
     */
    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }


    /**
     * Each call builds a new MainActivity. Clicking rb_my switches to the My tab so that its
     * entries, such as txt_my_wallet, can be found and clicked.
     */
    private static MainActivity myTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_my).performClick();
        return main;
    }

    @Test
    public void walletEarningsAndSubscriptionsShowTheUsersRecords() {
        // User 1001 is the account with wallet, earnings and subscription records. The token is
        // issued by this server, so its requests are accepted.
        logIn(server.issueToken("13800000001"), 1001, "13800000001");
        MainActivity main = myTab();
        MyWalletActivity wallet = open(main, R.id.txt_my_wallet, MyWalletActivity.class);
        // Waiting for the balance means the wallet has loaded before its record screens are opened
        // from it.
        waitFor(() -> text(wallet.getWindow().getDecorView(), R.id.txt_my_balance).equals("120.00"));
        RechargeRecordActivity recharges = open(wallet, R.id.txt_recharge_record, RechargeRecordActivity.class);
        // Rows appear in the order the server returns them: +50.00 first, then +100.00.
        assertEquals("+50.00", text(row(recharges, R.id.recharge_record_recycler, 0), R.id.txt_consume_money));
        assertEquals("+100.00", text(row(recharges, R.id.recharge_record_recycler, 1), R.id.txt_consume_money));
        RecordsConsumptionActivity spent = open(wallet, R.id.txt_records_consumption, RecordsConsumptionActivity.class);
        View tip = row(spent, R.id.record_consumption_recycler, 0);
        assertEquals("打赏讲师", text(tip, R.id.txt_consume_content));
        assertEquals("30.00", text(tip, R.id.txt_consume_money));

        // The wallet intent was already taken off main's queue by the first open, so this one
        // reads the earnings screen's intent.
        MyEarnActivity earn = open(main, R.id.txt_my_earn, MyEarnActivity.class);
        RecyclerView earnings = earn.findViewById(R.id.my_earn_recycler);
        // The count must be exactly 3: reading rows before all earnings arrive would check a
        // partial list.
        waitFor(() -> earnings.getAdapter() != null && earnings.getAdapter().getItemCount() == 3);
        assertEquals("累计收益：40.50元", text(earn.getWindow().getDecorView(), R.id.txt_count_earn));
        assertEquals("20.50", text(earn.getWindow().getDecorView(), R.id.txt_one_month_earn));
        assertEquals("+12.50", text(item(earnings, 0), R.id.txt_consume_money));
        assertEquals("邀请收益", text(item(earnings, 1), R.id.txt_consume_content));

        MySubActivity mySubs = open(main, R.id.txt_my_sub, MySubActivity.class);
        View sub = row(mySubs, R.id.my_sub_recycler, 0);
        assertEquals("管理者的第一课", text(sub, R.id.txt_lecture_right_name));
        sub.findViewById(R.id.ll_lecture).performClick();
        // A subscription row passes its album id as extra "id", and 1 is the album listed for this
        // user.
        assertEquals(1, shadowOf(mySubs).getNextStartedActivity().getExtras().getInt("id"));
    }

    @Test
    public void aPasswordSetForAnAccountWithoutOneOpensTheAppAfreshAndLogsIn() {
        // The phone number arrives through the "data" extra. Account 13800000003 has no password
        // until this test sets one.
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class,
                new Intent().putExtra("data", "13800000003")).setup().get();
        EditText password = set.findViewById(R.id.edt_in_phone);
        // Two spaces must count as empty, so the check trims before testing for blank.
        password.setText("  ");
        assertEquals("密码不能为空", toastAfter(set.findViewById(R.id.btn_sign_in)::performClick));
        password.setText("778899");
        set.findViewById(R.id.btn_sign_in).performClick();
        // MainActivity is started through the application context once the server replies, so the
        // app's shadow is polled. peek does not consume, which leaves the intent for
        // getNextStartedActivity below.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The flags are compared exactly, so any extra flag on the restart fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());

        // A fresh login with the new password proves the server stored it, not just that the
        // screen moved on.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edt_login_mobile)).setText("13800000003");
        ((EditText) login.findViewById(R.id.edt_login_password)).setText("778899");
        assertEquals("登录成功", toastAfter(login.findViewById(R.id.btn_login)::performClick));
    }

    @Test
    public void anEmptySubscriptionListFillsOnAPullAndFailedLoadsEndTheirSpinnersAndTellTheUser() throws Exception {
        // User 1002 starts with no subscriptions, so the wait is on ll_my_sub becoming visible
        // rather than on rows.
        logIn(server.issueToken("13800000002"), 1002, "13800000002");
        MySubActivity subs = Robolectric.buildActivity(MySubActivity.class).setup().get();
        waitFor(() -> subs.findViewById(R.id.ll_my_sub).getVisibility() == View.VISIBLE);
        // The subscription is added after the first load, so only the pull-down refresh can bring
        // it in.
        server.recordSubscription("13800000002", 1);
        pullDown(subs.findViewById(R.id.my_sub_refresh));
        assertEquals("管理者的第一课", text(row(subs, R.id.my_sub_recycler, 0), R.id.txt_lecture_right_name));

        logIn(server.issueToken("13800000001"), 1001, "13800000001");
        RechargeRecordActivity recharges = Robolectric.buildActivity(RechargeRecordActivity.class).setup().get();
        RecordsConsumptionActivity spent = Robolectric.buildActivity(RecordsConsumptionActivity.class).setup().get();
        MyEarnActivity earn = Robolectric.buildActivity(MyEarnActivity.class).setup().get();
        // All three first loads have to finish before the server stops, so every later failure
        // comes from a pull, not from opening.
        waitFor(() -> ((RecyclerView) recharges.findViewById(R.id.recharge_record_recycler)).getAdapter() != null
                && ((RecyclerView) spent.findViewById(R.id.record_consumption_recycler)).getAdapter() != null
                && ((RecyclerView) earn.findViewById(R.id.my_earn_recycler)).getAdapter() != null);
        ViewGroup earnLayout = earn.findViewById(R.id.my_earn_refresh);
        // Without clearing the no-more-data state that a short first page sets, pullUp would start
        // no request and no failure could be observed.
        for (View layout : new View[]{earnLayout, subs.findViewById(R.id.my_sub_refresh)}) {
            ((RefreshLayout) layout).setLoadmoreFinished(false); // as after a full first page
        }
        // From here every request fails, which exercises each screen's error branch.
        server.stop();

        // Unlike the other lists, the earnings screen's failure toast has no trailing full-width
        // exclamation mark, and the text is matched exactly.
        assertEquals("数据获取失败", toastAfter(() -> pullUp(earnLayout)));
        assertFalse(spinning(earnLayout));
        // page stays 1 after a failed load-more. Had it advanced, the next successful pull would
        // skip a page.
        assertEquals(1, field(earn, "page"));
        Activity[] lists = {subs, recharges, spent};
        int[] layouts = {R.id.my_sub_refresh, R.id.recharge_record_refresh, R.id.record_consumption_refresh};
        for (int k = 0; k < lists.length; k++) {
            ViewGroup layout = lists[k].findViewById(layouts[k]);
            assertEquals("数据获取失败！", toastAfter(() -> pullUp(layout)));
            assertFalse(spinning(layout));
            // The same check is made for each list: a failed load-more leaves its page counter at
            // the first page.
            assertEquals(1, field(lists[k], "page"));
            // A failed refresh must also end its spinner and toast, just as the failed load-more
            // did.
            assertEquals("数据获取失败！", toastAfter(() -> pullDown(layout)));
            assertFalse(spinning(layout));
        }
        // Each screen is opened while the server is down. Its progress bar must end GONE rather
        // than spin forever.
        for (Class<? extends Activity> screen : new Class[]{MySubActivity.class, RechargeRecordActivity.class,
                RecordsConsumptionActivity.class, MyWorkActivity.class}) {
            Activity[] opened = new Activity[1];
            // A one-element array lets the lambda hand back the built activity, because lambdas
            // capture only effectively final locals. toastAfter wraps the build because the failed
            // first load toasts.
            toastAfter(() -> opened[0] = Robolectric.buildActivity(screen).setup().get());
            assertEquals(View.GONE, opened[0].findViewById(R.id.ll_progressbar).getVisibility());
        }
        SetPasswordActivity set = Robolectric.buildActivity(SetPasswordActivity.class,
                new Intent().putExtra("data", "13800000003")).setup().get();
        ((EditText) set.findViewById(R.id.edt_in_phone)).setText("778899");
        // With the server down, setting a password reports failure instead of restarting the app.
        assertEquals("设置密码失败", toastAfter(set.findViewById(R.id.btn_sign_in)::performClick));
    }

    @Test
    public void myWorksRecordsPausesListensAndSavesTheRecordingAsADraftOfANewAlbum() throws Exception {
        // The DraftsDBHelper singleton is cleared so getInstance builds a helper on this test's
        // application. A cached one could point at an earlier test's context and database.
        Field drafts = DraftsDBHelper.class.getDeclaredField("draftsDBHelper");
        drafts.setAccessible(true);
        drafts.set(null, null);
        // The fake microphone reports every requested byte as read after 5 ms, so the recorder
        // thread writes data at a bounded pace. Restoring the interrupt flag lets that thread stop
        // when interrupted.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        String preview = new File(app.getCacheDir(), "record_preview.wav").getPath();
        // Registering the preview file with a 3000 ms duration lets ShadowMediaPlayer prepare it.
        // That 3000 comes back below as the "videolength" extra.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(preview), new ShadowMediaPlayer.MediaInfo(3000, 0));
        logIn(server.issueToken("13800000002"), 1002, "13800000002");

        MyWorkActivity works = open(myTab(), R.id.txt_my_work, MyWorkActivity.class);
        waitFor(() -> works.findViewById(R.id.ll_no_my_album).getVisibility() == View.VISIBLE);
        AudioRecordActivity recorder = open(works, R.id.no_album_record_show, AudioRecordActivity.class);
        View button = recorder.findViewById(R.id.img_start_audio);
        button.performClick();
        // Part 0 holding bytes shows the first recording segment has started writing before time
        // is advanced.
        waitFor(() -> new File(app.getCacheDir(), "record_part_0.pcm").length() > 0);
        // Advancing the main looper's clock 3050 ms moves the on-screen timer past 3 seconds. That
        // matches AUDIOTIME 3 and the 00:03 shown later; the extra 50 ms covers a tick landing
        // exactly on 3000.
        shadowOf(recorder.getMainLooper()).idleFor(Duration.ofMillis(3050));
        // The second click on the same button pauses recording, as the state text checked next
        // shows.
        button.performClick();
        assertEquals("已暂停", text(recorder.getWindow().getDecorView(), R.id.txt_recird_state));
        recorder.findViewById(R.id.txt_test_listen).performClick();
        // Listening opens a confirm dialog, and its positive button saves the recording and
        // finishes the recorder.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(recorder::isFinishing);
        Intent saved = shadowOf(recorder).getNextStartedActivity();
        assertEquals("3000", saved.getStringExtra("videolength"));
        // A canonical WAV header is 44 bytes, so a larger file shows that audio samples follow the
        // header.
        assertTrue(new File(saved.getStringExtra("audioPath")).length() > 44);

        AudioInformationActivity information = Robolectric.buildActivity(AudioInformationActivity.class, saved).setup().get();
        assertEquals("录音时长：00:03", text(information.getWindow().getDecorView(), R.id.txt_audio_length));
        information.findViewById(R.id.rl_choose_album).performClick();
        // The choose-album dialog's new_album entry opens NewAlbumActivity, and open() asserts
        // that.
        NewAlbumActivity newAlbum = open(information, ShadowDialog.getLatestDialog().findViewById(R.id.new_album), NewAlbumActivity.class);
        ((EditText) newAlbum.findViewById(R.id.edit_album_name)).setText("我的作品集");
        newAlbum.findViewById(R.id.btn_new_album_save).performClick();
        waitFor(newAlbum::isFinishing);
        information.findViewById(R.id.rl_choose_album).performClick();
        // The album just created is row 0 of the choice list, which makes it this draft's album.
        item(ShadowDialog.getLatestDialog().findViewById(R.id.choice_album_recycler), 0).performClick();
        ((EditText) information.findViewById(R.id.edit_audio_title)).setText("第一次录音");
        information.findViewById(R.id.btn_audio_save).performClick();
        // No toastAfter is needed here because the save toasts synchronously, without a server
        // round trip.
        assertEquals("已保存到草稿箱", ShadowToast.getTextOfLatestToast());
        try (Cursor draft = DraftsDBHelper.getInstance(app).getReadableDatabase()
                .rawQuery("select AUDIONAME, AUDIOALBUMNAME, AUDIOTIME, AUDIOPATH from DRAFTS", null)) {
            assertEquals(1, draft.getCount());
            draft.moveToFirst();
            assertEquals("第一次录音", draft.getString(0));
            assertEquals("我的作品集", draft.getString(1));
            // AUDIOTIME is stored in whole seconds: 3000 ms is stored as 3.
            assertEquals(3, draft.getInt(2));
            assertEquals(saved.getStringExtra("audioPath"), draft.getString(3));
        }
        // A new MyWorkActivity reads the drafts database, so its first row shows the album the
        // draft was saved to.
        MyWorkActivity worksNow = Robolectric.buildActivity(MyWorkActivity.class).setup().get();
        assertEquals("我的作品集", text(row(worksNow, R.id.my_work_recycler, 0), R.id.txt_work_name));
    }
}
