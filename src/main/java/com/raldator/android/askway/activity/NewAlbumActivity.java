/*
 * Creates a new album from a typed name by posting it to the saveUserAlbum endpoint, with the
 * stored token in the API_KEY_ADL header. The HTTP callback turns the outcome into a Handler
 * message: 0 for a response with code 1, 2 for HTTP 403 and 1 for anything else. The Handler shows
 * a toast and, for 0 and 2, closes the screen.
 */
package com.raldator.android.askway.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.google.gson.Gson;
import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.model.BaseBean;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.ActionBarView;

import java.util.HashMap;
import java.util.Map;

/**
 * 新建专辑
 */
public class NewAlbumActivity extends BaseActivity {

    private EditText editAlbumName;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                toastShort("专辑创建成功");
                finish();
            } else if (msg.what == 1) {
                toastShort("专辑创建失败");
            } else if (msg.what == 2) {
                toastShort("登录已过期请重新登录！");
                CommonUtils.loginExit(NewAlbumActivity.this);
                startActivity(LoginActivity.class);
                finish();
            }
        }
    };

    @Override
    protected void setStatusBarColor(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_album);
        ActionBarView actionBarView = (ActionBarView) findViewById(R.id.new_album_title);
        actionBarView.initActionBar(getResources().getString(R.string.new_album), null, 0, -1, -1, onClickListener);
        editAlbumName = (EditText) findViewById(R.id.edit_album_name);
        findViewById(R.id.btn_new_album_save).setOnClickListener(onClickListener);
    }

    private void saveAlbum() {
        // The name is trimmed first, so blank input is rejected here without sending a request.
        String name = editAlbumName.getText().toString().trim();
        if (name.isEmpty()) {
            toastShort("请输入专辑名称");
            return;
        }
        Map<String, String> body = new HashMap<>();
        body.put("name", name);
        Map<String, String> header = new HashMap<>();
        // The token read here may be null if none is stored, and it is still sent under the key.
        header.put("API_KEY_ADL", getSharedPreferences("ZBZKUserData", MODE_PRIVATE).getString("token", null));
        HttpClientUtils.getInstance().sendPost("http://203.0.113.10:8081/project/api/saveUserAlbum", body, header, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                // A body that parses to null, or a code other than 1, counts as failure. The form
                // stays open so the user can try again.
                BaseBean baseBean = new Gson().fromJson(response, BaseBean.class);
                handler.sendEmptyMessage(baseBean != null && baseBean.getCode() == 1 ? 0 : 1);
            }

            @Override
            public void onServerError(int statusCode) {
                // Only status 403 is treated as an expired login. Every other status, such as 500,
                // gives message 1.
                handler.sendEmptyMessage(statusCode == 403 ? 2 : 1);
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.btn_new_album_save:
                    saveAlbum();
                    break;
                default:
                    break;
            }
        }
    };
}
