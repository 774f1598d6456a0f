/*
 * Hosts the app's four bottom tabs and a mini player bar. FragmentNavigator swaps tabs when the
 * RadioGroup selection changes. MainReceiver reacts to play, stop and change broadcasts: it spins
 * or stops the album cover and writes the last played album into the "PlayHistory" preferences.
 * The cover click and initView read those preferences back. onCreate also starts a version check
 * whose network callback reaches the UI through the Handler, registers the receiver that onDestroy
 * unregisters, and on first launch shows a consent dialog with clickable policy links.
 */
package com.raldator.android.askway.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.aspsine.fragmentnavigator.FragmentNavigator;
import com.aspsine.fragmentnavigator.FragmentNavigatorAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;
import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.fragment.FindFragment;
import com.raldator.android.askway.fragment.HomeFragmentV2;
import com.raldator.android.askway.fragment.LectureFragment;
import com.raldator.android.askway.fragment.MyFragment;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.VersionBean;
import com.raldator.android.askway.server.AudioServer;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.utils.LogUtils;
import com.raldator.android.askway.utils.SPUtils;
import com.raldator.android.askway.utils.UpdateManager;
import com.raldator.android.askway.utils.VersionAndDownloadTool;
import com.raldator.android.askway.view.ImageViewPlus;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {
    private RadioGroup rgTools;
    private FragmentNavigator navigator;
    private ImageViewPlus imgAlbumCover;
    private ImageView imgAlbumPlay;
    private ImageView imgAlbumPlayBtn;
    public static List<String> homeBenner;
    public static List<String> listenBenner;
    public static List<String> discoverBenner;
    public static List<String> discoverBennerTitles;
    public static List<String> discoverBennerUrls;
    private Animation circleAnim;
    private MainReceiver mainReceiver;

    private Fragment mContent;

    // 替换Fragment
    private void switchContent(Fragment from, Fragment to) {
        FragmentManager fm = getSupportFragmentManager();
        if (!mContent.getClass().getName().equals(to.getClass().getName())) {
            FragmentTransaction transaction = fm.beginTransaction();
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.fragment_container, to)
                        .commit(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commit(); // 隐藏当前的fragment，显示下一个
            }
            mContent = to;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences mSharedPreferences = getSharedPreferences("loginBk", Context.MODE_PRIVATE);
        int loginBk = mSharedPreferences.getInt("loginBk", 0);
        String loginUrl = mSharedPreferences.getString("loginUrl", "");
        if(loginBk==1){
            // A value shorter than four characters is read as a numeric album id, so it must then
            // parse as an integer. For example "57" opens AlbumDetailsActivity with id 57, while
            // anything longer is opened as a URL in WebViewActivity.
            if (loginUrl.length()<4){
                Bundle bundle = new Bundle();
                bundle.putInt("id", Integer.valueOf(loginUrl));
                startActivityForResult(AlbumDetailsActivity.class, 20, bundle);
            }else {
                Intent intent = new Intent(MainActivity.this, WebViewActivity.class);
                intent.putExtra("name", "商道问路");
                intent.putExtra("url",loginUrl);
                startActivity(intent);
            }
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putInt("loginBk", 0);
            editor.commit();
        }
    }

    @Override
    protected void setStatusBarColor(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Lets the navigator save its current tab so that navigator.onCreate in onCreate can
        // restore it.
        navigator.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            detectionAuthority();
        }
        navigator = new FragmentNavigator(getSupportFragmentManager(), new MainTabAdapter(), R.id.fragment_container);
        // Must run before showFragment so that any saved state is applied first.
        navigator.onCreate(savedInstanceState);
        //设置默认启动页
        navigator.setDefaultPosition(0);
        // Shows whatever getCurrentPosition returns rather than a fixed 0.
        navigator.showFragment(navigator.getCurrentPosition());
        initView();
        checkVersion();
        mainReceiver= new MainReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("MainActivity.play");
        filter.addAction("MainActivity.stop");
        filter.addAction("MainActivity.change");
        // Registered here and unregistered in onDestroy. Each registration needs that matching
        // removal.
        registerReceiver(mainReceiver,filter);
        String id = JPushInterface.getRegistrationID(getApplicationContext());
        Log.e("ji",id);
        // The flag defaults to true and is only set to false when the user accepts, so the dialog
        // reappears on every launch until then.
        boolean isFirst = SPUtils.getInstance("isfirst").getBoolean("ceshi", true);
        if (isFirst){
            final Dialog dialog = new Dialog(this);
            View view = LayoutInflater.from(this).inflate(R.layout.item_dialog, null);
            view.findViewById(R.id.iknow).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SPUtils.getInstance("isfirst").put("ceshi",false);
                }
            });
            view .findViewById(R.id.dimiss).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Declining ends the whole process without touching the flag, so the dialog
                    // shows again on the next start.
                    System.exit(0);
                }
            });
            final TextView textView=(TextView)view.findViewById(R.id.contenta);
            setclickable(textView);
            dialog.setContentView(view);
            // Not cancelable by back or an outside touch, which forces one of the two buttons.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //根据传入值finish掉主页
        if(intent!=null){
            boolean isExit = intent.getBooleanExtra("exit",false);
            if(isExit){
                finish();
            }
        }
    }

    private void initView() {
        rgTools = (RadioGroup) findViewById(R.id.rgTools);
        rgTools.setOnCheckedChangeListener(onCheckedChangeListener);

        imgAlbumCover = (ImageViewPlus) findViewById(R.id.img_main_album_cover);
        imgAlbumPlay = (ImageView) findViewById(R.id.img_main_album_play);
        imgAlbumPlay.setOnClickListener(onClickListener);
        imgAlbumPlayBtn = (ImageView) findViewById(R.id.img_main_album_play_btn);

        circleAnim = AnimationUtils.loadAnimation(this, R.anim.set_main_rotate);

        // Restores the last played cover from "PlayHistory", so the mini player shows it before
        // any broadcast arrives.
        SharedPreferences sharedPreferences = getSharedPreferences("PlayHistory", Context.MODE_PRIVATE);
        String albumCover = sharedPreferences.getString("albumCover",null);
        if(albumCover!=null){
            Picasso.with(this)
                    .load(albumCover+ CommonUtils.qiniuResize(DensityUtil.dp2px(45), DensityUtil.dp2px(45)))
                    .into(imgAlbumCover);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the audio service together with this screen, so playback does not outlive it.
        Intent intent = new Intent(this, AudioServer.class);
        stopService(intent);
        unregisterReceiver(mainReceiver);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if(id== R.id.img_main_album_play){
                SharedPreferences sharedPreferences = getSharedPreferences("PlayHistory", Context.MODE_PRIVATE);
                // All three values come from what MainReceiver stored on a play broadcast. A
                // missing album id of -1 means nothing has been played yet, so the click is
                // ignored.
                int albumId = sharedPreferences.getInt("albumId",-1);
                int goodId = sharedPreferences.getInt("goodId",-1);
                // The stored length is multiplied by 1000, so for example 300 becomes 300000. A
                // missing length gives -1000.
                int seekMax = sharedPreferences.getInt("timeLenght",-1) * 1000;
                if(albumId==-1){
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("albumId", albumId);
                intent.putExtra("goodId", goodId);
                intent.putExtra("seekMax", seekMax);
                startAnimationActivity(AlbumGoodsActivity.class,intent,R.anim.push_bottom_in,R.anim.fake_anim);

            }
        }
    };

    private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Each radio button maps to the adapter position of its fragment, from 0 for home to 3
            // for my. Ids not listed are ignored.
            switch (checkedId) {
                case R.id.rb_home:
                    navigator.showFragment(0);
                    break;
                case R.id.rb_lecture:
                    navigator.showFragment(1);
                    break;
                case R.id.rb_find:
                    navigator.showFragment(2);
                    break;
                case R.id.rb_my:
                    navigator.showFragment(3);
                    break;
            }
        }
    };

    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long oldTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            long currentTime = System.currentTimeMillis();
            // A second back press within 2000 ms passes through to the default handling, which
            // closes the activity. For example, presses at t and t+1500 exit, while t and t+2500
            // just show the toast again.
            if (currentTime - oldTime < 2000) {
                return super.onKeyDown(keyCode, event);
            }
            oldTime = currentTime;
            Toast.makeText(this, R.string.app_exit, Toast.LENGTH_SHORT).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    private void checkVersion() {
        // Sends the platform name and the installed version code so the server can decide whether
        // an upgrade exists.
        Map<String ,String>paramsMap = new HashMap<>();
        paramsMap.put("dev", "android");
        int version = VersionAndDownloadTool.getAppVersionCode(MainActivity.this);
        paramsMap.put("version", String.valueOf(version));

        HttpClientUtils.getInstance().sendGET("http://203.0.113.10:8081/project/api/checkVersion", paramsMap, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                Type type = new TypeToken<BaseObjectBean<VersionBean>>(){}.getType();
                BaseObjectBean<VersionBean> baseBean = gson.fromJson(response, type);
                // Only a parsed body with code 1 carries version data; every other outcome,
                // including server and network errors, posts message 1.
                if(baseBean!=null&&baseBean.getCode()==1){
                    // The result goes through the Handler because the dialog and update work must
                    // run on the thread that created it, the main thread.
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    msg.obj = baseBean.getData();
                    handler.sendMessage(msg);
                }else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(int statusCode) {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Message 0 carries a VersionBean, and message 1 is a no-op for a failed check.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
                    VersionBean version = (VersionBean) msg.obj;
                    if(version.isHasUpgrade()){
                        // A mandatory upgrade starts the download right away without asking. An
                        // optional one first shows the dialog with version and notes.
                        if(version.isUpgradeConstraint()){
                            UpdateManager updateManager = new UpdateManager(MainActivity.this);
                            updateManager.checkUpdateInfo(version.getFile());
                        }else {
                            showDialog(version.getVersion(), version.getUpgradeContent(), version.getFile());
                        }
                    }
                    break;
                case 1:
                    break;
            }
        }
    };


    private void showDialog(String version,String updateMessage,String url){
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_version_update, null);
        TextView updataTitle = (TextView) view.findViewById(R.id.version_title);
        // Fills the version into the update_title format string.
        updataTitle.setText(String.format(getResources().getString(R.string.update_title),version));
        TextView updataText = (TextView) view.findViewById(R.id.updata_context_text);
        updataText.setText(updateMessage);
        Button commit = (Button)view.findViewById(R.id.commit);
        Button cancel = (Button)view.findViewById(R.id.cancel_btn);
        final Dialog dialog = new Dialog(this, R.style.DialogTheme);
        dialog.setContentView(view);
        dialog.show();
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                UpdateManager updateManager = new UpdateManager(MainActivity.this);
                // Runs only on confirm. Cancel just closes the dialog, with no download.
                updateManager.checkUpdateInfo(url);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }


    private class MainReceiver extends BroadcastReceiver {
        /**
         * All three actions are checked on each call, and each one changes only the views it
         * names.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("MainActivity.play")) {
                // Clears any running spin first, so a new play restarts the animation cleanly.
                imgAlbumCover.clearAnimation();
                int albumId = intent.getIntExtra("albumId",-1);
                String albumCover = intent.getStringExtra("albumCover");
                int goodId = intent.getIntExtra("goodId",-1);
                int timeLenght = intent.getIntExtra("timeLenght",-1);
                LogUtils.d("albumCover:" + albumCover);
                // Without a cover the play broadcast only stops the spin and stores nothing. With
                // one, the album, item and length are saved for the cover click and the next
                // initView.
                if(albumCover!=null){
                    SharedPreferences sp = getSharedPreferences("PlayHistory", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("albumId", albumId);
                    editor.putString("albumCover", albumCover);
                    editor.putInt("goodId", goodId);
                    editor.putInt("timeLenght", timeLenght);
                    // Uses apply, so the write happens in the background and this UI callback is
                    // not blocked.
                    editor.apply();
                    Picasso.with(MainActivity.this)
                            .load(albumCover+ CommonUtils.qiniuResize(DensityUtil.dp2px(45), DensityUtil.dp2px(45)))
                            .into(imgAlbumCover);

                    imgAlbumPlayBtn.setVisibility(View.GONE);
                    LinearInterpolator linearInterpolator = new LinearInterpolator();
                    // The linear interpolator gives the cover a constant-speed rotation with no
                    // easing between turns.
                    circleAnim.setInterpolator(linearInterpolator);
                    imgAlbumCover.startAnimation(circleAnim);
                }
            }
            // Stop freezes the cover and shows the play button overlay again.
            if(intent.getAction().equals("MainActivity.stop")) {
                imgAlbumCover.clearAnimation();
                imgAlbumPlayBtn.setVisibility(View.VISIBLE);
            }
            // Change resumes spinning without updating the stored history or the cover image.
            if(intent.getAction().equals("MainActivity.change")) {
                imgAlbumPlayBtn.setVisibility(View.GONE);
                LinearInterpolator linearInterpolator = new LinearInterpolator();
                circleAnim.setInterpolator(linearInterpolator);
                imgAlbumCover.startAnimation(circleAnim);
            }
        }
    }

    /**
     * Positions 0 to 3 match the radio button mapping, and getCount limits the navigator to those
     * four. Any other index throws.
     */
    private class MainTabAdapter implements FragmentNavigatorAdapter {

        @Override
        public Fragment onCreateFragment(int i) {
            switch (i){
                case 0:
                    return HomeFragmentV2.newInstance();
                case 1:
                    return LectureFragment.newInstance();
                case 2:
                    return FindFragment.newInstance();
                case 3:
                    return MyFragment.newInstance();
                default:
                    throw new RuntimeException();
            }
        }

        @Override
        public String getTag(int i) {
            switch (i){
                case 0:
                    return HomeFragmentV2.class.getSimpleName();
                case 1:
                    return LectureFragment.class.getSimpleName();
                case 2:
                    return FindFragment.class.getSimpleName();
                case 3:
                    return MyFragment.class.getSimpleName();
                default:
                    throw new RuntimeException();
            }
        }

        @Override
        public int getCount() {
            return 4;
        }
    }
    public void setclickable(TextView tv) {
        String str = "为了更好地为您提供阅读和评论等服务，我们会根据您使用服务的具体功能需要，收集必要的用户信息。您可以通过阅读《隐私政策》和《用户协议》了解我们收集、使用、存储、分享个人信息的情况，以及对您个人隐私的保护措施。\n" +
                "\n" +
                "如您同意，请点击下方按钮接受我们的服务。";
        SpannableStringBuilder spannableString = new SpannableStringBuilder(str);
        // Each span starts where indexOf finds its bracketed title and ends at that start plus the
        // title's length, brackets included.
        int contentlength1 = str.indexOf("《隐私政策》");//获取隐私政策的开始位置
        int contentlength2 = str.indexOf("《用户协议》");//获取用户协议的开始位置

        spannableString.setSpan(new ClickableSpan() {//点击跳转到隐私政策页面
            @Override
            public void onClick(View widget) {
                // Both links open Yonghuxie. The "data" extra picks the page, "2" for the privacy
                // link and "1" for the agreement link.
                Intent intent = new Intent(getBaseContext(), Yonghuxie.class);
                intent.putExtra("data","2");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The first two hex digits of the color are the alpha, so the link text is drawn
                // half transparent.
                ds.setColor(Color.parseColor("#801B88EE"));//设置画笔颜色，方法类似于设置前景色
            }

        }, contentlength1, contentlength1 + "《隐私政策》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {//点击跳转到用户协议页面
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getBaseContext(), Yonghuxie.class);
                intent.putExtra("data","1");
                startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor("#801B88EE"));//使用setColor,而不是setTextColor，来设置前景色。否则将设置失败
            }
        }, contentlength2, contentlength2 +"《用户协议》".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//Spanned.SPAN_EXCLUSIVE_EXCLUSIVE表示前后都不包括。
        tv.setText(spannableString);
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not react to
        // clicks.
        tv.setMovementMethod(LinkMovementMethod.getInstance());//设置TextView开始响应点击事件


    }
}
