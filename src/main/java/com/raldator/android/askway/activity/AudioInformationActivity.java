/*
 * Collects a title and an album for a recorded audio file and stores them, with the file path and
 * its length in seconds, as a local draft. onCreate reads the path and length from the launching
 * intent and wires one click listener for back, album picking and saving. The album dialog's
 * select callback fills in the album that save later requires. save checks the title, then the
 * album, and writes one DraftsInfo row through DraftsDBHelper before closing the screen.
 */
package com.raldator.android.askway.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.db.DraftsDBHelper;
import com.raldator.android.askway.db.DraftsInfo;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.view.ActionBarView;
import com.raldator.android.askway.view.ShowChooseAlbumDialog;

/**
 * 录音信息：标题、所属专辑，保存到草稿箱
 */
public class AudioInformationActivity extends BaseActivity {

    private EditText editAudioTitle;
    private TextView txtAudioAlbum;
    private ShowChooseAlbumDialog chooseAlbumDialog;
    private SdGoodAlbum album;
    private String audioPath;
    private int audioTime;//秒

    @Override
    protected void setStatusBarColor(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_information);
        Bundle bundle = getIntent().getExtras();
        audioPath = bundle.getString("audioPath");
        // The "videolength" extra is a millisecond count sent as a string, and integer division
        // cuts it to whole seconds, so "65400" becomes 65. A missing extra falls back to "0",
        // while a non-numeric string makes parseInt throw.
        audioTime = Integer.parseInt(bundle.getString("videolength", "0")) / 1000;
        ActionBarView actionBarView = (ActionBarView) findViewById(R.id.audio_information_title);
        actionBarView.initActionBar(getResources().getString(R.string.audio_information), null, 0, -1, -1, onClickListener);
        TextView txtAudioLength = (TextView) findViewById(R.id.txt_audio_length);
        txtAudioLength.setText("录音时长：" + CommonUtils.timeMinute(audioTime));
        editAudioTitle = (EditText) findViewById(R.id.edit_audio_title);
        txtAudioAlbum = (TextView) findViewById(R.id.txt_audio_album);
        findViewById(R.id.rl_choose_album).setOnClickListener(onClickListener);
        findViewById(R.id.btn_audio_save).setOnClickListener(onClickListener);
        chooseAlbumDialog = new ShowChooseAlbumDialog(this);
        // The picked album is kept in the field so save can read its name and id. Until the user
        // picks one, album stays null and save refuses to run.
        chooseAlbumDialog.setOnSelectListener(new ShowChooseAlbumDialog.OnSelectListener() {
            @Override
            public void onSelectListener(SdGoodAlbum sdGoodAlbum) {
                album = sdGoodAlbum;
                txtAudioAlbum.setText(sdGoodAlbum.getName());
            }
        });
    }

    /**
     * The checks run title first, then album, so each tap reports at most one missing field. Only
     * when both pass is the draft written and the screen closed.
     */
    private void save() {
        String title = editAudioTitle.getText().toString().trim();
        if (title.isEmpty()) {
            toastShort("请输入标题");
            return;
        }
        if (album == null) {
            toastShort("请选择专辑");
            return;
        }
        DraftsInfo info = new DraftsInfo();
        info.setAudioName(title);
        info.setAudioAlbumName(album.getName());
        info.setAudioAlbumId(album.getId());
        info.setAudioTime(audioTime);
        info.setAudioPath(audioPath);
        DraftsDBHelper.getInstance(this).addItemList(info);
        toastShort("已保存到草稿箱");
        finish();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.rl_choose_album:
                    // The album dialog receives the stored login token, which is null when no
                    // token has been saved.
                    chooseAlbumDialog.showDialog(getSharedPreferences("ZBZKUserData", MODE_PRIVATE).getString("token", null));
                    break;
                case R.id.btn_audio_save:
                    save();
                    break;
                default:
                    break;
            }
        }
    };
}
