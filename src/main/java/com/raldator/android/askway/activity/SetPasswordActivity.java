/*
 * Lets the user set a password for the phone number passed in the launching Intent under "data",
 * posting the password and that number to the server. The eye icon switches the single field
 * between visible and masked input. The button is enabled only while the field is not empty. A
 * response with code "1" clears the task and opens MainActivity, while any other response, server
 * error or exception shows a toast.
 */
package com.raldator.android.askway.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.raldator.android.askway.R;
import com.raldator.android.askway.utils.HttpClientUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPasswordActivity extends AppCompatActivity {

    private EditText edtinphone;
    /**
     * True while the field is masked; each tap on the eye icon shows the text, swaps the icon and
     * flips this flag.
     */
    public boolean isChecked = true;
    private ImageView imgpassword;
    private String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        imgpassword = (ImageView) findViewById(R.id.img_password);
        findViewById(R.id.img_login_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        phone = getIntent().getStringExtra("data");

        imgpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isChecked) {
                    edtinphone.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    imgpassword.setImageDrawable(getResources().getDrawable(R.mipmap.register_eye_h));

                    //光标移到文本末尾
                    edtinphone.setSelection(edtinphone.getText().length());
                    isChecked = false;
                } else {

                    edtinphone.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    imgpassword.setImageDrawable(getResources().getDrawable(R.mipmap.register_eye_n));
                    //光标移到文本末尾
                    edtinphone.setSelection(edtinphone.getText().length());
                    isChecked = true;
                }
            }
        });
        // Assigned after the eye listener is registered, which works because that listener only
        // reads the field when tapped.
        edtinphone = (EditText) findViewById(R.id.edt_in_phone);

        final Button btnSignIn = (Button) findViewById(R.id.btn_sign_in);
        // Starts disabled, since the field is empty until the user types.
        btnSignIn.setEnabled(false);
        edtinphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text enables the button and switches it to the highlighted
                // background; clearing the field disables it again.
                if (edtinphone.getText().toString().length() > 0 && edtinphone.getText().toString().length() > 0) {
                    btnSignIn.setBackground(getResources().getDrawable(R.drawable.shape_login_button_bg_h));
                    btnSignIn.setEnabled(true);
                } else {
                    btnSignIn.setBackground(getResources().getDrawable(R.drawable.shape_login_button_bg_n));
                    btnSignIn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Sends the trimmed password together with the phone number read in onCreate.
     */
    private void submit() {
        Map<String, String> map = new HashMap<>();
        map.put("userPasswd", edtinphone.getText().toString().trim());
        map.put("mobile", phone);
        HttpClientUtils.getInstance().sendPost("http://203.0.113.10:8081/project/api/addUserPasswd",map,"",
                new HttpClientUtils.HttpCallbackListener() {
                    @Override
                    public void onFinish(String response) {
                        Log.e("ceshi", response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws a JSONException when code (or later error) is
                            // missing, which falls through to the generic failure toast.
                            String code = jsonObject.getString("code");
                            if (code.equals("1")) {
                                Intent intent = new Intent(getBaseContext(), MainActivity.class);
                                // Clearing the task means Back from MainActivity cannot return to
                                // this screen or the screens before it.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else {
                                Toast.makeText(SetPasswordActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
                            }


                        } catch (JSONException e) {
                            Toast.makeText(SetPasswordActivity.this, "设置密码失败", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onServerError(int serverCode) {
                        // Server errors and transport exceptions both show the same generic
                        // failure message as a malformed response.
                        Toast.makeText(SetPasswordActivity.this, "设置密码失败", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(SetPasswordActivity.this, "设置密码失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }
}
