/*
 * Common base for the app's activities. After each setContentView it places a View over the status
 * bar area and colors it through the abstract setStatusBarColor that every subclass provides. It
 * adds shortcuts for starting activities and showing toasts. postUserRequest wraps an
 * authenticated POST with shared handling for success, server errors and expired logins. The
 * remaining helpers check notification permission, request missing dangerous permissions and look
 * for the running audio service.
 */
package com.raldator.android.askway.base;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.raldator.android.askway.activity.LoginActivity;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.utils.HttpClientUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Request code sent with the permission request in detectionAuthority.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Fully qualified class name that isServiceRunning compares against, so moving or renaming
     * that service class means changing this string too.
     */
    private static final String AUDIO_SERVER = "com.raldator.android.askway.server.AudioServer";

    /**
     * Created by the first setContentView of this activity and reused by every later call.
     */
    private View statusBarView;

    /**
     * 设置状态栏颜色：statusBarView 是盖在系统状态栏位置上的 View
     */
    protected abstract void setStatusBarColor(View statusBarView);

    // 状态栏 View 在设置内容时才加入 DecorView（子类可能在 super.onCreate 之后才 requestWindowFeature）
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initStatusBarView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initStatusBarView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        initStatusBarView();
    }

    /**
     * Runs after every setContentView overload. The first time, it adds a View as tall as the
     * status bar on top of the DecorView; on every call, it lets the subclass recolor that View.
     */
    private void initStatusBarView() {
        // 5.0 以下应用画不到状态栏
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        // The null check stops repeated setContentView calls from stacking extra views.
        if (statusBarView == null) {
            statusBarView = new View(this);
            ((ViewGroup) getWindow().getDecorView()).addView(statusBarView,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this)));
            // A transparent system status bar lets the added view's color show through.
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        // Called on every content change, not only the first, so the color is applied again each
        // time.
        setStatusBarColor(statusBarView);
    }

    /**
     * 沉浸式状态栏：内容延伸到状态栏下面（在 setContentView 之前调用）
     */
    protected void setTranslucentStatus() {
        // On 5.0 and later, layout flags extend the content under the status bar. On 4.4 the
        // translucent flag gives the same result. Below 4.4 nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    protected int getStatusBarHeight(Context context) {
        // Reads the platform's own status_bar_height dimension. If the resource is missing it
        // returns 0, and the added view has no height.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resourceId > 0 ? context.getResources().getDimensionPixelSize(resourceId) : 0;
    }

    protected void startActivity(Class<?> targetClass) {
        startActivity(new Intent(this, targetClass));
    }

    protected void startActivity(Class<?> targetClass, Bundle bundle) {
        Intent intent = new Intent(this, targetClass);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    protected void startActivityForResult(Class<?> targetClass, int requestCode, Bundle bundle) {
        Intent intent = new Intent(this, targetClass);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    protected void startAnimationActivity(Class<?> targetClass, int enterAnim, int exitAnim) {
        startActivity(new Intent(this, targetClass));
        // overridePendingTransition applies to the transition just started, so it has to follow
        // startActivity directly.
        overridePendingTransition(enterAnim, exitAnim);
    }

    protected void startAnimationActivity(Class<?> targetClass, Bundle bundle, int enterAnim, int exitAnim) {
        Intent intent = new Intent(this, targetClass);
        intent.putExtras(bundle);
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }

    protected void startAnimationActivity(Class<?> targetClass, Intent intent, int enterAnim, int exitAnim) {
        // setClass keeps the caller's extras and flags and only points the intent at targetClass.
        intent.setClass(this, targetClass);
        startActivity(intent);
        overridePendingTransition(enterAnim, exitAnim);
    }

    protected void toastShort(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts a request of the logged-in user (token from ZBZKUserData): code 1 runs onSuccess, another
     * code shows the server's error, a 403 logs out and opens the login screen, any other failure
     * shows failed.
     */
    protected void postUserRequest(String url, Map<String, String> params, final String failed, final Runnable onSuccess) {
        Map<String, String> headerMap = new HashMap<>();
        // The saved login token goes in the API_KEY_ADL header; the preferences file is opened
        // with mode 0 (private). If no token is saved, the header value is null.
        headerMap.put("API_KEY_ADL", getSharedPreferences("ZBZKUserData", 0).getString("token", null));
        HttpClientUtils.getInstance().sendPost(url, params, headerMap, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The response is JSON with an int "code", where 1 means success. Any other
                    // code shows the "error" field. A body that is not JSON, or that lacks "code"
                    // or "error", throws JSONException and shows failed.
                    if (jsonObject.getInt("code") == 1) {
                        onSuccess.run();
                    } else {
                        toastShort(jsonObject.getString("error"));
                    }
                } catch (JSONException e) {
                    toastShort(failed);
                }
            }

            @Override
            public void onServerError(int serverCode) {
                // Status 403 is treated as an expired login. CommonUtils.loginExit runs, the login
                // screen opens and this activity finishes. Any other status shows failed.
                if (serverCode == 403) {
                    toastShort("登录已过期请重新登录！");
                    CommonUtils.loginExit(BaseActivity.this);
                    startActivity(LoginActivity.class);
                    finish();
                } else {
                    toastShort(failed);
                }
            }

            @Override
            public void onError(Exception e) {
                toastShort(failed);
            }
        });
    }

    protected boolean isNotificationEnabled(Context context) {
        // Reports whether the user has left this app's notifications on.
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * 提示打开通知权限，确定后进入本应用的通知设置
     */
    protected void showNotificationPermissionsDialog() {
        new AlertDialog.Builder(this)
                .setTitle("通知权限")
                .setMessage("检测到您没有打开通知权限，是否去打开？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent;
                        // Android 8.0 and later offer a per-app notification settings screen keyed
                        // by package name. Older versions open the app's details page instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                        } else {
                            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", getPackageName(), null));
                        }
                        startActivity(intent);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 申请应用用到的危险权限（存储、录音）中还没有授予的
     */
    protected void detectionAuthority() {
        String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        List<String> denied = new ArrayList<>();
        // Only permissions not yet granted are requested, and no request is made when all three
        // are already granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        if (!denied.isEmpty()) {
            ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * 播放服务 AudioServer 是否在运行
     */
    protected boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Since Android 8.0 this list holds only the caller's own services, which still covers a
        // service in this app's package.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (AUDIO_SERVER.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
