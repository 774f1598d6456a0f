/*
 * Screen for writing a review: the user types text and may set a star rating, and tapping the
 * submit button posts the user id, the text, the rating and the intent's id and albumId to the
 * server. The rating bar listener keeps the latest value in gradevalue, which the click handler
 * reads later. When the id extra is anything but "0", the rating area is hidden. A response whose
 * code is "2000" shows a success toast and closes the screen; any other code shows the server's
 * message.
 */
package com.raldator.android.askway.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldator.android.askway.R;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.view.ActionBarView;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;

public class PLActivity extends BaseActivity {
    public EditText edt;
    /**
     * Latest star value from the rating bar listener; stays 0.0 until the user changes the bar, so
     * an untouched bar submits a grade of 0.
     */
    public float gradevalue;
    public RatingBar rb_grade;
    public RelativeLayout myrel;

    @Override
    protected void setStatusBarColor(View statusBarView) {
        statusBarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pl);
        myrel = (RelativeLayout) findViewById(R.id.myrel);
        Log.e("albumId)", getIntent().getStringExtra("albumId"));
        edt = (EditText) findViewById(R.id.edt);
        rb_grade = (RatingBar) findViewById(R.id.rtBar_odd_smallstar);
        rb_grade.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                gradevalue = rating;
                rb_grade.setNumStars(5);
            }
        });
        rb_grade.setNumStars(5);
        // The id extra must be present, since equals is called on it; only id "0" keeps the rating
        // section visible.
        if (!getIntent().getStringExtra("id").equals("0")) {
            myrel.setVisibility(View.GONE);
        }
        ActionBarView actionBar = (ActionBarView) findViewById(R.id.generation_qr_code_title);
        actionBar.initActionBar("提交评论", null, 0, -1, -1, onClickListener);
        TextView dhbtn = (TextView) findViewById(R.id.dhbtn);
        dhbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty text stops the submit before any request is built; a rating alone is
                // not enough.
                if (edt.getText().toString().length() == 0) {
                    Toast.makeText(PLActivity.this, "请输入评论内容" + gradevalue, Toast.LENGTH_LONG).show();
                    return;
                }
                // Falls back to uid 0 when no user id is stored in the ZBZKUserData preferences.
                int uid = getSharedPreferences("ZBZKUserData",MODE_PRIVATE).getInt("uid",0);
                FinalHttp fh=new FinalHttp();
                AjaxParams pas=new AjaxParams();
                pas.put("uid",""+uid);
                pas.put("content",edt.getText().toString());
               pas.put("id",getIntent().getStringExtra("id"));
                // Sends twice the star value as text, e.g. 3.5 stars becomes "7.0", since
                // concatenating a float keeps the decimal point.
                pas.put("grade",""+gradevalue*2.0f);
                pas.put("albumId",getIntent().getStringExtra("albumId"));

                fh.post("http://203.0.113.10:8081/project/api/submitEva", pas, new AjaxCallBack<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        super.onSuccess(t);
                        Log.e("info:",(String) t);
                        try {
                            // A missing "code" key, or a missing "message" key on a non-success
                            // code, raises JSONException, which is only printed, so the user then
                            // sees no toast.
                            JSONObject jsonObject = new JSONObject(t.toString());
                            String code = jsonObject.getString("code");
                            if ("2000".equals(code)) {
                                Toast.makeText(PLActivity.this, "评论成功",
                                        Toast.LENGTH_LONG).show();
                                finish();
                            } else {
                                String message = jsonObject.getString("message");
                                Toast.makeText(PLActivity.this, message, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        // On a network or HTTP failure the library's message is shown and the
                        // screen stays open, so the user can tap submit again.
                        Toast.makeText(PLActivity.this,strMsg,Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }


    /**
     * Title-bar click handler; only the back image is handled, and it closes the screen.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            switch (view.getId()) {
                case R.id.img_back:
                    finish();
                    break;
            }
        }
    };
}
