/*
 * Records a voice clip of up to one hour on one screen. The user can start and pause it, play it
 * back, reset it, or save it and hand the file to AudioInformationActivity. The status field is
 * the state machine: the start button leads from PREPARE to RECORDING through handleRecord, and
 * then switches between RECORDING and PAUSE. While recording, a Runnable re-posts itself on the
 * handler every 100 ms, adds to voiceLength and redraws the LED timer. Pausing removes that
 * Runnable. Saving encodes through recordManager behind a progress dialog that cannot be
 * cancelled, then closes this screen.
 */
package com.raldator.android.askway.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.server.AudioServer;
import com.raldator.android.askway.view.LEDView;
import com.raldator.recorder.AudioCodeListener;
import com.raldator.recorder.AudioPlaybackListener;
import com.raldator.recorder.AudioRecordManager;
import com.raldator.recorder.utils.TimeUtils;

public class AudioRecordActivity extends BaseActivity {

    private ImageView imgAudioBack, imgStartAudio;
    private TextView txtAudioHint, txtProgress, txtRecirdState, txtRec, txtRecordAgain, txtAudioSave, txtTestListen;
    private RelativeLayout rlLayout;
    private LinearLayout llBottom;
    private AnimationDrawable animationDrawable;
    private ImageView animationIV;
    private LEDView txtLed;
    private Runnable runnable;
    /**
     * Created on the activity's thread, so the timer ticks and the posted max-length dialog run
     * where the views may be touched.
     */
    private Handler handler = new Handler();

    private static final int STATUS_PREPARE   = 0;//未开始
    private static final int STATUS_RECORDING = 1;//录制中
    private static final int STATUS_PAUSE     = 2;//暂停
    /**
     * Starts at PREPARE, so the first press of the start button takes the fresh-recording branch
     * of handleRecord.
     */
    private              int status           = STATUS_PREPARE;

    private AudioRecordManager recordManager;//管理类：开始、关闭、暂停、得到音频文件等

    /**
     * 1000 * 60 * 60 = 3,600,000 ms, which is one hour.
     */
    private static final int MAX_LENGTH = 1000 * 60 * 60;// 最大录音时长1000*60*60;
    /**
     * Elapsed recording time in milliseconds, raised by the timer and sent along when saving.
     * Because it is static, every instance of this activity shares it, and it keeps its value
     * between them until a fresh start or a reset sets it back to 0.
     */
    private static           int voiceLength;

    @Override
    protected void setStatusBarColor(View v) {
        // Paints the status-bar view transparent, which works with the translucent status bar
        // turned on in onCreate.
        v.setBackgroundColor(getResources().getColor(R.color.transparent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTranslucentStatus();
        setContentView(R.layout.activity_audio_record);
        initView();
    }

    private void initView() {
        // On API 23 and above, pushes rl_layout down by the status-bar height so that its content
        // does not sit under the translucent bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            rlLayout = (RelativeLayout) findViewById(R.id.rl_layout);
            RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) rlLayout.getLayoutParams();
            rp.setMargins(0, getStatusBarHeight(AudioRecordActivity.this), 0, 0);
            rlLayout.setLayoutParams(rp);
        }

        imgAudioBack = (ImageView) findViewById(R.id.img_audio_back);
        imgAudioBack.setOnClickListener(onClickListener);
        imgStartAudio = (ImageView) findViewById(R.id.img_start_audio);
        imgStartAudio.setOnClickListener(onClickListener);
        txtRecirdState = (TextView) findViewById(R.id.txt_recird_state);
        // Starting layout: the state text and the bottom action bar stay hidden and the hint shows
        // until the start button is first pressed.
        txtRecirdState.setVisibility(View.GONE);
        llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
        llBottom.setVisibility(View.INVISIBLE);
        txtAudioHint = (TextView) findViewById(R.id.txt_audio_hint);
        txtRec = (TextView) findViewById(R.id.txt_rec);
        animationIV = (ImageView) findViewById(R.id.animationIV);
        txtLed = (LEDView) findViewById(R.id.txt_led);
        txtRecordAgain = (TextView) findViewById(R.id.txt_record_again);
        txtRecordAgain.setOnClickListener(onClickListener);
        txtAudioSave = (TextView) findViewById(R.id.txt_audio_save);
        txtAudioSave.setOnClickListener(onClickListener);
        txtTestListen = (TextView) findViewById(R.id.txt_test_listen);
        txtTestListen.setOnClickListener(onClickListener);

        recordManager = AudioRecordManager.newInstance(AudioRecordActivity.this);

        // If isServiceRunning reports true, sends ACTION_PAUSE to AudioServer before recording can
        // begin.
        if (isServiceRunning()) {
            Intent i = new Intent(AudioRecordActivity.this, AudioServer.class);
            i.setAction("ACTION_PAUSE");
            startService(i);
        }
    }

    //开始、暂停录制音频
    public void handleRecord() {
        // Dispatches on status. A fresh start calls record(-1) and sets voiceLength back to 0.
        // Recording goes to pause, and a paused recording resumes.
        switch (status) {
            case STATUS_PREPARE://空闲状态

                // A fresh recording passes -1. A resume in startAudioRecord passes 0 instead.
                recordManager.record(-1);

                imgStartAudio.setBackground(getResources().getDrawable(R.mipmap.record_button_h));
                txtRecirdState.setText(getResources().getString(R.string.record_state));
                txtRec.setTextColor(getResources().getColor(R.color.colorPrimaryDark));

                animationIV.setImageResource(R.drawable.record_play_list);
                // getDrawable returns the frame animation that setImageResource has just loaded,
                // so start() must come after that call.
                animationDrawable = (AnimationDrawable) animationIV.getDrawable();
                animationDrawable.start();
                status = STATUS_RECORDING;
                voiceLength = 0;
                timing();
                break;
            case STATUS_RECORDING://录音中
                pauseAudioRecord();
                break;
            case STATUS_PAUSE://暂停
                startAudioRecord();
                break;
        }
    }

    //开始
    public void startAudioRecord() {
        // The guard makes a second call while already recording do nothing, so no second timer
        // Runnable is scheduled.
        if (status != STATUS_RECORDING) {
            imgStartAudio.setBackground(getResources().getDrawable(R.mipmap.record_button_h));
            txtRecirdState.setText(getResources().getString(R.string.record_state));
            txtRec.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
            animationIV.setImageResource(R.drawable.record_play_list);
            animationDrawable = (AnimationDrawable) animationIV.getDrawable();
            animationDrawable.start();
            status = STATUS_RECORDING;
            recordManager.record(0);
            timing();
        }
    }

    //暂停
    public void pauseAudioRecord() {
        // Removing and clearing the Runnable stops the tick. If it were left queued, the resume
        // call to timing() would add a second ticker and the time would grow 200 ms per 100 ms.
        if (status != STATUS_PAUSE) {
            imgStartAudio.setBackground(getResources().getDrawable(R.mipmap.record_button_n));
            txtRecirdState.setText(getResources().getString(R.string.record_pause));
            txtRec.setTextColor(getResources().getColor(R.color.rec_color));
            animationIV.setImageResource(R.mipmap.record_play_n);
            recordManager.pause();
            if (handler != null && runnable != null) {
                handler.removeCallbacks(runnable);
                runnable = null;
            }
            status = STATUS_PAUSE;
        }
    }

    //停止
    public void stopAudioRecord() {
        // Called from onDestroy to release the recorder. The status value set here is not read
        // again before the activity goes away.
        recordManager.stop();
        status = STATUS_RECORDING;
    }

    //重置
    @SuppressLint("NewApi")
    public void resetAudioRecord() {
        // Pauses before asking, so the timer and recorder stay stopped even when the user cancels.
        // In that case status stays PAUSE and the start button resumes.
        pauseAudioRecord();
        new AlertDialog.Builder(AudioRecordActivity.this)
                .setTitle("提示")
                .setMessage("是否确定重新录制")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Going back to PREPARE makes the next press of the start button take the
                        // record(-1) path. The LED and the layout return to how initView left
                        // them.
                        status = STATUS_PREPARE;
                        voiceLength = 0;
                        txtLed.setLEDColor(R.color.white);
                        txtLed.setLEDText("");
                        llBottom.setVisibility(View.INVISIBLE);
                        txtRecirdState.setVisibility(View.GONE);
                        txtAudioHint.setVisibility(View.VISIBLE);
                    }
                }).setNegativeButton("取消", null)
                .show();
    }

    //保存
    private void audioSave() {
        // The dialog cannot be cancelled, so the user waits until save reports success.
        final Dialog codeDialog = newDelog(AudioRecordActivity.this);
        codeDialog.show();
        recordManager.save(null, new AudioCodeListener() {
            @Override
            public void process(int rate) {
                if (codeDialog != null) {
                    // txtProgress was set by newDelog when the dialog was built, so it shows this
                    // save's percentage, for example 42 becomes "42%".
                    txtProgress.setText(rate + "%");
                }
            }

            @Override
            public void success(String filePath) {
                codeDialog.dismiss();
                // Either branch finishes the activity. Only a non-null path goes on to
                // AudioInformationActivity, with voiceLength sent as a string under "videolength".
                if (filePath != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("audioPath", filePath);
                    bundle.putString("videolength", "" + voiceLength);
                    startActivity(AudioInformationActivity.class, bundle);
                    finish();
                } else {
                    toastShort("录音文件不存在");
                    finish();
                }
            }
        });
    }

    //计时
    private void timing() {
        // Each run adds 100 ms and re-posts itself. The chain ends only when removeCallbacks is
        // called or the one-hour limit is passed.
        runnable = new Runnable() {
            public void run() {
                voiceLength += 100;
                // Turns red once 3,590,000 ms is reached, which is the last 10 seconds before the
                // limit.
                if (voiceLength >= MAX_LENGTH - 1000 * 10) {
                    txtLed.setLEDColor(R.color.red);
                } else {
                    txtLed.setLEDColor(R.color.white);
                }
                // Strictly greater: after 36,000 ticks the count equals MAX_LENGTH and keeps
                // going, so the limit branch first runs at 3,600,100. That branch does not
                // re-post, so the timer stops there.
                if (voiceLength > MAX_LENGTH) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pauseAudioRecord();
                            // The dialog cannot be cancelled, so the user has to pick either save
                            // or re-record.
                            AlertDialog alertDialog = new AlertDialog.Builder(AudioRecordActivity.this)
                                    .setMessage("录音已满60分钟").setTitle("提示")
                                    .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Playback state is turned off before saving, in the
                                            // same way as the save button of the playback dialog.
                                            recordManager.setPlayState(false);
                                            audioSave();
                                        }
                                    })
                                    .setNegativeButton("重新录制", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Performs the same reset as the confirm button in
                                            // resetAudioRecord.
                                            status = STATUS_PREPARE;
                                            voiceLength = 0;
                                            txtLed.setLEDColor(R.color.white);
                                            txtLed.setLEDText("");
                                            llBottom.setVisibility(View.INVISIBLE);
                                            txtRecirdState.setVisibility(View.GONE);
                                            txtAudioHint.setVisibility(View.VISIBLE);
                                        }
                                    }).create();
                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }
                    });
                } else {
                    txtLed.setLEDText(TimeUtils.convertMilliSecondToMinute2(voiceLength));
                    handler.postDelayed(this, 100);
                }
            }
        };
        // Schedules the first tick. Later ticks come from the Runnable re-posting itself.
        handler.postDelayed(runnable, 100);// 每100毫秒执行一次runnable.
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // Asks the user to confirm before leaving without saving. onKeyDown shows the same
                // dialog for the hardware back key.
                case R.id.img_audio_back:
                    new AlertDialog.Builder(AudioRecordActivity.this)
                            .setTitle("提示")
                            .setMessage("是否放弃保存录音")
                            .setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setNegativeButton("取消", null)
                            .show();
                    break;
                case R.id.img_start_audio:
                    // Shows the action bar and the state text the first time recording starts.
                    // After that, the button only switches state through handleRecord.
                    llBottom.setVisibility(View.VISIBLE);
                    txtRecirdState.setVisibility(View.VISIBLE);
                    txtAudioHint.setVisibility(View.GONE);
                    handleRecord();
                    break;
                case R.id.txt_record_again:
                    resetAudioRecord();
                    break;
                case R.id.txt_audio_save:
                    // Pauses first, so the timer and recorder are stopped before encoding begins.
                    pauseAudioRecord();
                    audioSave();
                    break;
                case R.id.txt_test_listen:
                    // Playback happens while paused. The dialog opens when playback starts and
                    // closes when it ends.
                    pauseAudioRecord();
                    final AlertDialog builder = new AlertDialog.Builder(AudioRecordActivity.this)
                            .setMessage("试听中。。。").setTitle("提示")
                            .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    recordManager.setPlayState(false);
                                    audioSave();
                                }
                            })
                            .setNegativeButton("继续录制", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Only stops playback. status stays PAUSE, so the start button
                                    // resumes recording next.
                                    recordManager.setPlayState(false);
                                }
                            }).create();
                    // Cannot be cancelled, so playback can end only through one of the two buttons
                    // or through over().
                    builder.setCancelable(false);
                    recordManager.play(new AudioPlaybackListener() {
                        @Override
                        public void start() {
                            builder.show();
                        }

                        @Override
                        public void over() {
                            builder.dismiss();
                        }
                    });
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Stops the recorder and removes any pending tick, so no Runnable touches this screen's
        // views after it is destroyed.
        if (recordManager != null) {
            stopAudioRecord();
        }
        if (handler != null && runnable != null) {
            handler.removeCallbacks(runnable);
            runnable = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            new AlertDialog.Builder(AudioRecordActivity.this)
                    .setTitle("提示")
                    .setMessage("是否放弃保存录音")
                    .setPositiveButton("放弃", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("取消", null)
                    .show();
            // Returning true consumes the back key, so the activity closes only through the
            // dialog's positive button.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private Dialog newDelog(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.dialog_code_progress, null);
        RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.RelativeLayout);
        // Alpha 210 out of 255 makes the dialog background partly see-through.
        relativeLayout.getBackground().setAlpha(210);

        // Stored in the field, because the save progress callback writes to it after this method
        // returns.
        txtProgress = (TextView) v.findViewById(R.id.txt_progress);
        txtProgress.setText("0%");
        TextView txtHint = (TextView) v.findViewById(R.id.txt_hint);
        txtHint.setText("音频生成中");

        Dialog codeDialog = new Dialog(context, R.style.DialogTheme);
        codeDialog.setContentView(v);

        codeDialog.setCancelable(false);
        return codeDialog;
    }
}
