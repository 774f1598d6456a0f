/*
 * Signs a user in with a mobile number and password and saves the returned profile to the
 * ZBZKUserData preferences. login checks both fields and posts them to the login endpoint. When
 * the response code is 1 it calls saveUser, shows a toast and closes; other codes show the
 * server's error text. saveUser also records a loginBk flag and URL when the screen was opened
 * with a "url" extra, and a second button sends the typed mobile number to SetPasswordActivity.
 */
package com.raldator.android.askway.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.ActionBarView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends BaseActivity {

    private ActionBarView actionBarView;
    private EditText edtLoginMobile, edtLoginPassword;

    @Override
    protected void setStatusBarColor(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
    }

    private void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.login_title);
        actionBarView.initActionBar("登录", null, 0, -1, -1, onClickListener);
        edtLoginMobile = (EditText) findViewById(R.id.edt_login_mobile);
        edtLoginPassword = (EditText) findViewById(R.id.edt_login_password);
        findViewById(R.id.btn_login).setOnClickListener(onClickListener);
        findViewById(R.id.txt_set_password).setOnClickListener(onClickListener);
    }

    /**
     * Both inputs are trimmed, so input of only spaces counts as empty. The mobile check comes
     * first, so one tap reports one missing field.
     */
    private void login() {
        String mobile = edtLoginMobile.getText().toString().trim();
        String password = edtLoginPassword.getText().toString().trim();
        if (mobile.length() == 0) {
            toastShort("请输入手机号");
            return;
        }
        if (password.length() == 0) {
            toastShort("请输入密码");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("userPasswd", password);
        HttpClientUtils.getInstance().sendPost("http://203.0.113.10:8081/project/api/login", map, "",
                new HttpClientUtils.HttpCallbackListener() {
                    @Override
                    public void onFinish(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // A missing key or a malformed body raises JSONException, which lands
                            // in the catch below. A missing field inside data, thrown from
                            // saveUser, ends up there too.
                            if (jsonObject.getInt("code") == 1) {
                                saveUser(jsonObject.getJSONObject("data"));
                                toastShort("登录成功");
                                finish();
                            } else {
                                // Non-success responses show the server's own "error" string. If
                                // that key is absent, getString throws and the generic failure
                                // toast shows instead.
                                toastShort(jsonObject.getString("error"));
                            }
                        } catch (JSONException e) {
                            toastShort("登录失败");
                        }
                    }

                    @Override
                    public void onServerError(int serverCode) {
                        toastShort("登录失败");
                    }

                    @Override
                    public void onError(Exception e) {
                        toastShort("登录失败");
                    }
                });
    }

    /**
     * 保存登录信息；从需要登录的页面进来时（带 url），留给 MainActivity.onResume 继续跳转
     */
    private void saveUser(JSONObject user) throws JSONException {
        // All five fields are put before a single commit. If any key is missing from data, the
        // JSONException leaves the method before commit and none of them is stored, so the token
        // is never saved without the rest.
        SharedPreferences.Editor editor = getSharedPreferences("ZBZKUserData", MODE_PRIVATE).edit();
        editor.putString("token", user.getString("token"));
        editor.putInt("uid", user.getInt("uid"));
        editor.putString("userName", user.getString("userName"));
        editor.putString("mobile", user.getString("mobile"));
        editor.putString("avatar", user.getString("avatar"));
        editor.commit();
        // The url extra is present only when the caller supplied one. Without it the loginBk
        // preferences are left as they were.
        String url = getIntent().getStringExtra("url");
        if (url != null) {
            SharedPreferences.Editor loginBk = getSharedPreferences("loginBk", MODE_PRIVATE).edit();
            loginBk.putInt("loginBk", 1);
            loginBk.putString("loginUrl", url);
            loginBk.commit();
        }
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.img_back:
                    finish();
                    break;
                case R.id.btn_login:
                    login();
                    break;
                case R.id.txt_set_password://还没有密码的手机号先设置密码
                    // The typed number is handed to SetPasswordActivity as the "data" extra. An
                    // empty field stops here, and return leaves onClick without opening anything.
                    String mobile = edtLoginMobile.getText().toString().trim();
                    if (mobile.length() == 0) {
                        toastShort("请输入手机号");
                        return;
                    }
                    Intent intent = new Intent(LoginActivity.this, SetPasswordActivity.class);
                    intent.putExtra("data", mobile);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
}
