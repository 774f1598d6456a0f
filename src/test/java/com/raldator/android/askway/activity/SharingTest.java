/*
 * Drives the share flows end to end against a StubServer: the album details screen, an episode
 * player and a web page. Each opens a share dialog, and a click on a WeChat item ends in an
 * activity start aimed at the installed WeChat package. The test rebuilds the SDK request from
 * that start's extras and checks its scene, title and link. WeChat's answer is fed back by
 * building WXEntryActivity, and the toast that follows is checked. setUp installs the fake WeChat
 * package before each run, and share() consumes the application's queue of started activities, so
 * each call waits for a fresh start.
 */
package com.raldator.android.askway.activity;

import static com.raldator.android.askway.AppTestSupport.fragmentView;
import static com.raldator.android.askway.AppTestSupport.item;
import static com.raldator.android.askway.AppTestSupport.text;
import static com.raldator.android.askway.AppTestSupport.toastAfter;
import static com.raldator.android.askway.AppTestSupport.waitFor;
import static com.raldator.android.askway.AppTestSupport.waitWhileTimeGoesOn;
import static com.raldator.android.askway.AppTestSupport.weChatAnswer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;

import com.raldator.android.askway.R;
import com.raldator.android.askway.fragment.albumdetailsfragment.ProgramFragment;
import com.raldator.android.askway.stub.StubServer;
import com.raldator.android.askway.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Sharing an album, an episode and a web page to WeChat (stood in by an installed package), WeChat's answer, the QR poster. */
@RunWith(RobolectricTestRunner.class)
public class SharingTest {

    /**
     * The server is started fresh for each test and stopped in tearDown; the last part of the test
     * also stops it early, so that the share picture cannot be fetched.
     */
    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        app = RuntimeEnvironment.getApplication();
        // Granted up front, so any screen that checks write permission finds it already granted.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // WeChat is installed, signed with the certificate the SDK checks before it sends anything
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // The field is private; setAccessible allows its static value to be read with get(null).
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // The package is signed with the very string the SDK compares against, so the SDK's
        // signature check passes.
        weChat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the share dialog and clicks the item, giving the request sent to WeChat. */
    private SendMessageToWX.Req share(View shareButton, int target) {
        shareButton.performClick();
        // The dialog the click just opened is the latest one; clicking the target item (friends or
        // moments) starts the share.
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
        // Polls while scheduled work runs until some activity start has been queued in the
        // application.
        waitWhileTimeGoesOn(() -> {
            System.gc(); // Picasso holds the picture's Target only weakly
            return shadowOf(app).peekNextStartedActivity() != null;
        });
        // getNextStartedActivity removes the intent from the queue, so a later share() call does
        // not see this one again.
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        // The request is rebuilt from the extras packed into the intent, which gives back its
        // scene, message and media object.
        return new SendMessageToWX.Req(toWeChat.getExtras());
    }

    private static String webpage(SendMessageToWX.Req req) {
        // The cast holds only when the shared media is a web page object; any other media type
        // fails here with a ClassCastException.
        return ((WXWebpageObject) req.message.mediaObject).webpageUrl;
    }

    @Test
    public void sharesReachWeChatItsAnswerShowsOnTheAlbumAndPlayerScreensAndThePosterOpensAndAFailedPictureIsToldOf() {
        AlbumDetailsActivity album = Robolectric.buildActivity(AlbumDetailsActivity.class, new Intent().putExtra("id", 2)).setup().get();
        // The first episode row is taken now and clicked later to open the player.
        View program = item(fragmentView(album, ProgramFragment.class).findViewById(R.id.album_program_recycler), 0);
        // Sharing is started only once the album screen's picPath field has been filled.
        waitFor(() -> album.picPath != null);
        View shareButton = album.findViewById(R.id.img_album_share);
        SendMessageToWX.Req toFriend = share(shareButton, R.id.txt_wechat_friends);
        // The friends item gives WXSceneSession; the moments item below gives WXSceneTimeline.
        assertEquals(SendMessageToWX.Req.WXSceneSession, toFriend.scene);
        assertEquals("营销实战十讲", toFriend.message.title);
        assertEquals("http://203.0.113.10:8081/project/share.html?albumId=2", webpage(toFriend));
        // An answer code of 0 stands for WeChat reporting success; toastAfter returns the toast
        // shown after the entry screen is built.
        assertEquals("分享成功", toastAfter(() -> Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(0)).setup()));

        shareButton.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog title carries an amount taken from album 2's data.
        assertEquals("分享好友购买可赚0.99元", text(dialog.getWindow().getDecorView(), R.id.txt_share_title));
        dialog.findViewById(R.id.txt_generating_qr_code).performClick();
        // The poster is started from the album activity, so the intent is taken from that
        // activity's queue.
        Intent posterIntent = shadowOf(album).getNextStartedActivity();
        assertEquals("http://203.0.113.10:8081/project/upload/img/poster2.png", posterIntent.getStringExtra("albumPath"));
        // With a non-empty albumPath the poster image is shown, unlike the empty-path case in
        // ShareScreensTest.
        Activity poster = Robolectric.buildActivity(GenerationQRCodeActivity.class, posterIntent).setup().get();
        assertEquals(View.VISIBLE, poster.findViewById(R.id.img_qr_code).getVisibility());

        // the first episode's player: shared to the moments, cancelled in WeChat
        program.findViewById(R.id.ll_album_goods).performClick();
        AlbumGoodsActivity player = Robolectric.buildActivity(AlbumGoodsActivity.class, shadowOf(album).getNextStartedActivity()).setup().get();
        // The episode name appearing shows that the player has its data from the server.
        waitFor(() -> text(player.getWindow().getDecorView(), R.id.txt_play_details_name).equals("第一讲 定位（试听）"));
        SendMessageToWX.Req toMoments = share(player.findViewById(R.id.img_play_share), R.id.txt_wechat_friend_circle);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, toMoments.scene);
        // The episode share adds goodId 201 to the album's link.
        assertEquals("http://203.0.113.10:8081/project/share.html?albumId=2&goodId=201", webpage(toMoments));
        // An answer code of -2 is the cancelled case and gives the cancel toast.
        assertEquals("分享已取消", toastAfter(() -> Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(-2)).setup()));

        // a web page (its share picture stands at another host of the app's) shared to a friend
        String event = "http://203.0.113.10:8081/project/article.html?key=EVENT";
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("name", "新学期活动").putExtra("url", event)).setup().get();
        SendMessageToWX.Req pageToFriend = share(page.findViewById(R.id.img_right1), R.id.txt_wechat_friends);
        assertEquals(event, webpage(pageToFriend));
        // The title is fixed text, while the description comes from the page's name extra.
        assertEquals("商道问路分享", pageToFriend.message.title);
        assertEquals("新学期活动", pageToFriend.message.description);

        // another album's share picture can no longer be fetched: the progress closes and the user is told
        AlbumDetailsActivity other = Robolectric.buildActivity(AlbumDetailsActivity.class, new Intent().putExtra("id", 1)).setup().get();
        // The test waits for both the picture path and the album name, so the album is fully
        // loaded before the server goes down.
        waitFor(() -> other.picPath != null && text(other.getWindow().getDecorView(), R.id.txt_details_name).equals("管理者的第一课"));
        // With the server stopped, the share picture fetch started by the next clicks fails.
        server.stop();
        other.findViewById(R.id.img_album_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_wechat_friend_circle).performClick();
        // After the item click, the latest dialog is the progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        // Clears earlier toasts so that a stale one cannot end the wait below.
        ShadowToast.reset();
        waitWhileTimeGoesOn(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("分享出错", ShadowToast.getTextOfLatestToast());
        // The failure path must also close the progress dialog.
        assertFalse(progress.isShowing());
    }
}
