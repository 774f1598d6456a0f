/*
 * Shows a full-width bottom dialog that lists the user's albums, fetched over HTTP with the
 * caller's token, and reports the tapped album to an OnSelectListener. showDialog builds the
 * views, shows the dialog and then calls getData. The HTTP callback parses the JSON and posts a
 * code to handler, which updates the views: 0 for a good result, 1 for a failure and 2 for an
 * expired login. Results pass through sdGoodAlbumList: the callback writes it, and the handler and
 * the row clicks read it. The new-album link closes the dialog and opens NewAlbumActivity instead.
 */
package com.raldator.android.askway.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.NewAlbumActivity;
import com.raldator.android.askway.adapter.ChooseAlbumAdapter;
import com.raldator.android.askway.adapter.OnRVItemClickListener;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.model.SdGoodAlbums;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.utils.DividerItemDecoration;
import com.raldator.android.askway.utils.HttpClientUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowChooseAlbumDialog implements OnLoadmoreListener {

    private Dialog dialog;
    private Context mContext;
    private TextView newAlbum;
    private RecyclerView choiceAlbumRecycler;
    private List<SdGoodAlbum> sdGoodAlbumList;
    private LinearLayout llProgressbar;
    private HttpClientUtils httpClient;
    /**
     * Decides what a success message does: 0 builds the list and LOADMORE only ends the load-more
     * spinner. It starts at 0.
     */
    private int state;
    private RefreshLayout choiceAlbumRefresh;
    /**
     * Page number sent with each request; it starts at 1.
     */
    private int page = 1;
    private final int LOADMORE = 1;
    public SdGoodAlbum currentalbum ;

    public ShowChooseAlbumDialog(Context context) {
        mContext = context;
        httpClient = HttpClientUtils.getInstance();
    }

    /**
     * All views are looked up and the dialog is shown before getData starts the request, so
     * llProgressbar, choiceAlbumRecycler and dialog are already set when the handler receives a
     * result.
     */
    public void showDialog( String token) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_choose_album, null);
        newAlbum = (TextView) view.findViewById(R.id.new_album);
        newAlbum.setOnClickListener(onClickListener);

        dialog = new Dialog(mContext, R.style.DialogTheme);

        dialog.setContentView(view);

        choiceAlbumRefresh = (RefreshLayout) view.findViewById(R.id.choice_album_refresh);
        choiceAlbumRefresh.setEnableRefresh(false);//禁用刷新功能
        choiceAlbumRefresh.setEnableAutoLoadmore(true);//开启自动加载功能（非必须）
        choiceAlbumRefresh.setOnLoadmoreListener(this);

        choiceAlbumRecycler = (RecyclerView) view.findViewById(R.id.choice_album_recycler);
        choiceAlbumRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        choiceAlbumRecycler.setHasFixedSize(true);
        choiceAlbumRecycler.addItemDecoration(new DividerItemDecoration(mContext, LinearLayoutManager.VERTICAL));

        llProgressbar = (LinearLayout) view.findViewById(R.id.ll_progressbar);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.dialogAnimationStyle);
        WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
        p.width = mContext.getResources().getDisplayMetrics().widthPixels; // 宽度设置为屏幕宽度

        dialogWindow.setAttributes(p);


        dialog.show();

        getData(token);
    }

    private void getData( String token) {
        Map<String, String> headerMap = new HashMap<>();

        // The token goes in the API_KEY_ADL header and the page number as the page parameter, for
        // example page=1.
        headerMap.put("API_KEY_ADL", token);

        Map<String, String> paramsMap = new HashMap<>();

        paramsMap.put("page", String.valueOf(page));

        String urlPath = "http://203.0.113.10:8081/project/api/getUserAlbum";
        httpClient.sendGET(urlPath, paramsMap, headerMap, new HttpClientUtils.HttpCallbackListener() {
            @Override
            public void onFinish(String response) {
                Gson gson = new Gson();
                // The anonymous TypeToken keeps the full generic type, so Gson can build
                // BaseObjectBean<SdGoodAlbums> together with its nested data.
                BaseObjectBean<SdGoodAlbums> baseBean = gson.fromJson(response, new TypeToken<BaseObjectBean<SdGoodAlbums>>() {
                }.getType());

                // Only code 1 counts as success. A null parse result or any other code is reported
                // as a failure through message 1.
                if (baseBean != null && baseBean.getCode() == 1) {
                    sdGoodAlbumList = baseBean.getData().getSdGoodAlbum();

                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onServerError(int statusCode) {
                // HTTP 403 is read as an expired login and sent as message 2; every other status
                // code, and any exception below, becomes message 1.
                if (statusCode == 403) {
                    handler.sendEmptyMessage(2);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }

            @Override
            public void onError(Exception e) {
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Created without a Looper argument, this Handler is bound to the thread that constructs the
     * dialog object. The HTTP callbacks therefore post codes to it, and all view changes happen in
     * handleMessage.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 0) {

                // With state at 0, the first result hides the progress bar and attaches a new
                // adapter to the list.
                if (state == 0) {
                    llProgressbar.setVisibility(View.GONE);

                    // The adapter gets the same list object, so a click position refers to the row
                    // that was shown.
                    final ChooseAlbumAdapter chooseAlbumAdapter = new ChooseAlbumAdapter(mContext, sdGoodAlbumList);
                    chooseAlbumAdapter.setOnItemClickListener(new OnRVItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {

                            // setOnSelectListener must be called before a row is tapped. The
                            // dialog closes right after the album is reported.
                            onSelectListener.onSelectListener(sdGoodAlbumList.get(position));
                            dialog.dismiss();
                        }
                    });
                    choiceAlbumRecycler.setAdapter(chooseAlbumAdapter);
                } else if (state == LOADMORE) {
                    choiceAlbumRefresh.finishLoadmore();
                }
            }

            if (msg.what == 1) {
                // Failure only shows a toast; the dialog stays open with its progress bar.
                Toast.makeText(mContext, "数据获取失败!", Toast.LENGTH_SHORT).show();
            }
            if(msg.what == 2){
                Toast.makeText(mContext, "登录已过期请重新登录!", Toast.LENGTH_SHORT).show();
                // On an expired login the user is logged out through CommonUtils.loginExit and the
                // dialog is closed.
                CommonUtils.loginExit(mContext);
                dialog.dismiss();
            }

        }
    };

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.new_album) {
                // The dialog closes before NewAlbumActivity starts, so no album is reported
                // through the listener on this path.
                dialog.dismiss();

                Intent intent = new Intent(mContext, NewAlbumActivity.class);
                mContext.startActivity(intent);
            }
        }
    };

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
    }

    /**
     * Callback through which the caller receives the chosen album.
     */
    public interface OnSelectListener {
        void onSelectListener(SdGoodAlbum sdGoodAlbum);
    }

    OnSelectListener onSelectListener;

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }
}
