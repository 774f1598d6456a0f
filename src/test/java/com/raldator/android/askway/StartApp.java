/*
 * Starts a StubServer, launches whatever activity the manifest marks as the launcher, and waits
 * until the hot-album list has items. It then prints every visible text in the window, asserts
 * that rows were laid out, and draws the decor view into a PNG. The server is stopped in the
 * finally block, so it is released even when the wait, the assertion or the file write throws.
 */
package com.raldator.android.askway;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldator.android.askway.stub.StubServer;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (not part of the default test run; README gives the command): Robolectric, the host,
 * creates the app from the manifest (MyApplication, then its launcher activity) against the server
 * stand-in, runs the main looper until the home screen shows its albums, prints the texts the
 * screen shows and writes target/askway-home.png. It fails if the home screen gets no data.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            // The launcher is resolved from the manifest's launch intent rather than named, so the
            // test follows any change of launcher. getLaunchIntentForPackage returns null when
            // none is declared, and the next line then throws a NullPointerException.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> launcher =
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() drives create, start, postCreate, resume and visible, so the window has a
            // measured decor view for the text walk and the bitmap below.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            RecyclerView albums = activity.findViewById(R.id.hot_recycler);
            // The null check must come first: the adapter may only be set once data arrives, and
            // calling getItemCount on a null adapter would throw instead of letting the wait
            // retry.
            AppTestSupport.waitFor(() -> albums.getAdapter() != null && albums.getAdapter().getItemCount() > 0);

            View root = activity.getWindow().getDecorView();
            List<String> texts = new ArrayList<>();
            collectTexts(root, texts);
            System.out.println("== " + app.getString(R.string.app_name) + ": "
                    + launcher.getSimpleName() + " shows ==");
            for (String text : texts) {
                System.out.println(text);
            }
            // getChildCount counts attached row views, not adapter items, so this proves rows were
            // actually laid out and not just loaded.
            assertTrue("the home screen shows no album", albums.getChildCount() > 0);

            // Bitmap.createBitmap throws IllegalArgumentException for a zero width or height, so
            // this depends on setup() having laid out the decor view.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The relative path resolves against the working directory, and FileOutputStream
            // throws FileNotFoundException if target does not exist there.
            try (OutputStream out = new FileOutputStream("target/askway-home.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: target/askway-home.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks depth-first in child order. isShown checks the view and all its ancestors, so a hidden
     * group cuts off its whole subtree. TextViews with empty text are skipped.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
