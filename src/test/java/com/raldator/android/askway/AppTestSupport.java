package com.raldator.android.askway;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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

    /** Runs the action (a click) and gives the text of the toast it leads to, waiting for it. */
    public static String toastAfter(Runnable action) {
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
}
