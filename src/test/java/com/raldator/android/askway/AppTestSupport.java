package com.raldator.android.askway;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.FileDownloadService;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared helpers for the screen tests that run against the StubServer. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Runs the main looper until the condition holds (HTTP answers arrive from background threads), up to 5 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 5 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** As waitFor, letting the clock go on meanwhile (for work posted with a delay: downloads, Picasso's batches). */
    public static void waitWhileTimeGoesOn(BooleanSupplier condition) {
        waitFor(() -> {
            // Advances the looper's clock 20 ms per round so delayed posts come due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** Runs the action (a click) and gives the text of the toast it leads to, waiting for it. */
    public static String toastAfter(Runnable action) {
        // Cleared first, so a toast from an earlier action is not mistaken for this one.
        ShadowToast.reset();
        action.run();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Logs in as the seed account with this mobile, the way LoginActivity leaves it (token from the server). */
    public static void logIn(String token, int uid, String mobile) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ZBZKUserData", Context.MODE_PRIVATE).edit()
                .putString("token", token).putInt("uid", uid).putString("mobile", mobile).commit();
    }

    /** Scrolls the refresh layout's content to its end, then drags a finger 200 px up on it (load more). */
    public static void pullUp(ViewGroup refreshLayout) {
        // 1 << 20 px is far more than any content height, reaching the end.
        refreshLayout.getChildAt(0).scrollBy(0, 1 << 20);
        long t = SystemClock.uptimeMillis();
        int x = refreshLayout.getWidth() / 2, y = refreshLayout.getHeight() - 10;
        // Pairs of action and pixels above the start point. The finger starts 10 px above the
        // bottom edge and moves in two steps.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 0}, {MotionEvent.ACTION_MOVE, 50}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}};
        for (int[] m : moves) {
            MotionEvent e = MotionEvent.obtain(t, t, m[0], x, y - m[1], 0);
            refreshLayout.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** Scrolls the refresh layout's content to its top, then drags a finger 300 px down on it (refresh). */
    public static void pullDown(ViewGroup refreshLayout) {
        refreshLayout.getChildAt(0).scrollBy(0, -(1 << 20));
        long t = SystemClock.uptimeMillis();
        // Pairs of action and y position, so the finger travels from 100 to 400 px.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 250}, {MotionEvent.ACTION_MOVE, 400}, {MotionEvent.ACTION_UP, 400}};
        for (int[] m : moves) {
            refreshLayout.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
        }
    }

    /** Whether the refresh layout still shows a refresh or a load-more going on. */
    public static boolean spinning(View refreshLayout) {
        try {
            // getDeclaredField only sees fields declared on the concrete class, so the layout's
            // own class must declare both.
            Field refreshing = refreshLayout.getClass().getDeclaredField("refreshing"), loading = refreshLayout.getClass().getDeclaredField("loading");
            refreshing.setAccessible(true);
            loading.setAccessible(true);
            return refreshing.getBoolean(refreshLayout) || loading.getBoolean(refreshLayout);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The row at this position once the list has it laid out. */
    public static View item(RecyclerView list, int position) {
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static final Map<String, ServiceController<?>> running = new HashMap<>();
    private static Application runningIn;
    private static int startId;

    /** Does what the device does with the services started so far: one instance per service, created once, each start delivered. */
    public static void runStartedServices() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        // Each test gets a new Application, so controllers, and the startId count, from an earlier
        // test are dropped.
        if (runningIn != app) {
            running.clear();
            runningIn = app;
            startId = 0;
        }
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<?> service = running.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                running.put(name, service);
            }
            // startIds count up from 1 as on a device, and every queued intent reaches the same
            // instance.
            service.withIntent(intent).startCommand(0, ++startId);
        }
        // Runs whatever the services posted while starting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** WeChat's answer to a share (errCode 0 sent, -2 cancelled), the intent it starts WXEntryActivity with, checksummed by the SDK. */
    public static Intent weChatAnswer(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        return new Intent().putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, Build.SDK_INT, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX);
    }

    /** The view of the screen's fragment of this class, once the screen has added it. */
    public static View fragmentView(FragmentActivity screen, Class<? extends Fragment> type) {
        // An array because the lambda can only capture effectively final locals. The last matching
        // fragment with a view wins.
        Fragment[] found = new Fragment[1];
        waitFor(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) {
                    found[0] = f;
                }
            }
            return found[0] != null;
        });
        return found[0].getView();
    }

    /** Lets FileDownloader bind its service as on a device (its manifest entry comes from the library); unBindService() after the test. */
    public static void bindFileDownloader() {
        Application app = RuntimeEnvironment.getApplication();
        Class<FileDownloadService.SeparateProcessService> type = FileDownloadService.SeparateProcessService.class;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, type),
                Robolectric.buildService(type).create().get().onBind(new Intent(app, type)));
        // in one JVM the service took the app's message flow, which its own process would have left to the app
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
    }
}
