/*
 * Runs once when the process starts. It keeps the application context for static access, opens the
 * "askway-download.db" database into one shared session and sets up FileDownloader. The static
 * fields stay null until onCreate has run.
 */
package com.raldator.android.askway;

import android.app.Application;
import android.content.Context;

import com.liulishuo.filedownloader.FileDownloader;
import com.raldator.android.askway.model.DaoMaster;
import com.raldator.android.askway.model.DaoSession;

public class MyApplication extends Application {
    private static Context context;
    public static DaoSession mDaoSession;
    public static String tipContent;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        mDaoSession = new DaoMaster(new DaoMaster.OpenHelper(this, "askway-download.db").getWritableDb()).newSession();
        FileDownloader.setup(this);
    }

    public static Context getContext() {
        return context;
    }
}
