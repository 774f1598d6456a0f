/*
 * Lets the user search albums by keyword, showing server-provided hot keywords and the locally
 * stored search history as tag groups until a search replaces them with a paged result list. A
 * search starts from the search button, the Enter key or a tapped tag, all of which go through
 * onSerachButton. That method checks the text, resets to page 1 and calls getSearchResult, which
 * records the keyword in history and requests one page. The network callbacks store their data in
 * fields (hotTags, albumList) and post a message code to handler, which makes the view changes: 0
 * or 1 for hot keywords, 5 or 6 for search success or failure. The state field tells handler
 * whether a result builds a new adapter (0), replaces its contents (REFRESH) or appends to it
 * (LOADMORE), and page is the page number sent with each request.
 */
package com.raldator.android.askway.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadmoreListener;
import com.raldator.android.askway.MyApplication;
import com.raldator.android.askway.R;
import com.raldator.android.askway.adapter.FreeAndChargeListAdapter;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.db.SearchHistoryDAOImpl;
import com.raldator.android.askway.model.BaseKeywordBean;
import com.raldator.android.askway.model.BaseObjectBean;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.model.SdGoodAlbums;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.utils.HttpClientUtils;
import com.raldator.android.askway.view.TagGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements OnRefreshLoadmoreListener {

    // 返回按钮
    private ImageView imgSearchBack;
    // 热门搜索
    private TagGroup hotTagGroup;
    // 搜索按钮
    private TextView txtSearch;
    /**
     * Clear-history button, handled by onClickListener.
     */
    private TextView txtSearchEmpty;
    // 搜索框
    private EditText edtSearch;
    // 历史搜索的布局，无历史记录时隐藏
    private RelativeLayout search;
    // 历史搜索
    private TagGroup historyTagGroup;
    /**
     * History keywords in display order; the clear dialog empties this same list.
     */
    private List<String> tagsList;

    // 下拉刷新与上拉加载
    private RefreshLayout searchResultRefresh;
    // 条目
    private RecyclerView searchResultRecycler;
    /**
     * Built only when a result arrives while state is 0; the REFRESH and LOADMORE branches of
     * handler reuse it.
     */
    private FreeAndChargeListAdapter lectureAdapter;

    /**
     * Holds the hot and history sections; hidden while results show, made visible again when the
     * search text is cleared.
     */
    private ScrollView searchScroll;
    // 历史记录
    private SearchHistoryDAOImpl searchDB;
    private HttpClientUtils httpClient;
    // 热门信息
    private List<String> hotTags;
    private LinearLayout llProgressbar;
    /**
     * Only the most recently fetched page, written by the search callback and read by handler, not
     * the whole displayed list.
     */
    private List<SdGoodAlbum> albumList;
    private View incSearchResult;
    private View noSearchResults;
    /**
     * Stays 0 until the first pull to refresh or load more, and no code sets it back to 0
     * afterwards.
     */
    private int state = 0;

    /**
     * 1-based page number: reset to 1 by a new search or a refresh, raised by load more, and
     * lowered again when a load more fails.
     */
    private int page;
    private String keyWords;

    /**
     * Values of state, compared in handler to choose how a result is applied.
     */
    private final int REFRESH = 1;
    private final int LOADMORE = 2;

    @Override
    protected void setStatusBarColor(View statusBar) {
        statusBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // initView must run first because setHotData uses httpClient, which initView assigns.
        initView();
        searchDB = new SearchHistoryDAOImpl(this);
        setHotData();
        setData();
    }

    // 设置热门信息
    private void setHotData() {
        // Posts 0 when the response parses with code 1, and 1 on any other code, server error or
        // exception.
        httpClient.sendGET("http://203.0.113.10:8081/project/api/getSearchKeyword", null,
                new HttpClientUtils.HttpCallbackListener() {
                    @Override
                    public void onFinish(String response) {
                        Gson gson = new Gson();
                        BaseObjectBean<BaseKeywordBean> baseObjectBean = gson.fromJson(response,new TypeToken<BaseObjectBean<BaseKeywordBean>>(){}.getType());
                        if (baseObjectBean != null && baseObjectBean.getCode() == 1 ){
                            hotTags = new ArrayList<>();
                            // Copies only the keyword text of each entry in the nested data list
                            // into hotTags for handler to show.
                            for (int i=0;i<baseObjectBean.getData().getData().size();i++){
                                hotTags.add(baseObjectBean.getData().getData().get(i).getKeyword());
                            }
                            handler.sendEmptyMessage(0);
                        }else {
                            handler.sendEmptyMessage(1);
                        }
                    }

                    @Override
                    public void onServerError(int serverCode) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onError(Exception e) {
                        handler.sendEmptyMessage(1);
                    }
                });
    }

    // 设置搜索历史的信息
    private void setData() {
        tagsList = searchDB.getAllData();
        // Reverses the order returned by getAllData before display; the list is then shared with
        // the clear dialog.
        Collections.reverse(tagsList);
        historyTagGroup.setTags(tagsList);
        // Hides the whole history section when nothing is stored.
        if (tagsList == null || tagsList.size() == 0){
            search.setVisibility(View.GONE);
        } else {
            search.setVisibility(View.VISIBLE);
        }
    }

    // 初始化资源
    private void initView() {
        imgSearchBack = findViewById(R.id.img_search_back);
        imgSearchBack.setOnClickListener(onClickListener);

        historyTagGroup = findViewById(R.id.history_tag_group);
        hotTagGroup = findViewById(R.id.hot_tag_group);
        txtSearch = findViewById(R.id.txt_search);
        txtSearchEmpty = findViewById(R.id.txt_search_empty);
        edtSearch = findViewById(R.id.edt_search);
        search = findViewById(R.id.serach);
        edtSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cursor is shown on tap and hidden again by onSerachButton.
                edtSearch.setCursorVisible(true);
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the text returns to the hot and history view and hides both the result
                // list and the empty hint.
                if (edtSearch.getText().toString().isEmpty()){
                    searchScroll.setVisibility(View.VISIBLE);
                    incSearchResult.setVisibility(View.GONE);
                    noSearchResults.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        txtSearch.setOnClickListener(onClickListener);
        txtSearchEmpty.setOnClickListener(onClickListener);
        // The TextWatcher above reads searchScroll and the two result views only when the text
        // changes, so they just need to be assigned before the first edit.
        searchScroll = findViewById(R.id.search_scroll);
        llProgressbar = findViewById(R.id.ll_progressbar);

        searchResultRefresh = findViewById(R.id.search_result_refresh);
        searchResultRefresh.setOnRefreshLoadmoreListener(this);
        searchResultRecycler = findViewById(R.id.search_result_recycler);
        searchResultRecycler.setLayoutManager(new LinearLayoutManager(MyApplication.getContext()));
        searchResultRecycler.setHasFixedSize(true);

        // 历史记录的点击监听
        historyTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String text) {
                // setText fires the TextWatcher, but the text is not empty, so it does not switch
                // views; the search then runs with the tag text.
                edtSearch.setText(text);
                onSerachButton();
            }
        });

        // 热门信息的点击监听
        hotTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(String text) {
                edtSearch.setText(text);
                onSerachButton();
            }
        });

        // 搜索键盘的回车键监听
        edtSearch.setOnKeyListener(new View.OnKeyListener() {
            //回车键
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes Enter so it is not handled further once the search has
                // started.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    //这里的getAction()要得到按下的事件，否则这个方法会执行2次
                    onSerachButton();
                    return true;
                }
                return false;
            }
        });

        incSearchResult = findViewById(R.id.inc_search_result);
        noSearchResults = findViewById(R.id.no_search_results);

        // Assigned last, yet still before onCreate calls setHotData.
        httpClient = HttpClientUtils.getInstance();
    }

    // 点击监听
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // 返回按钮
                case R.id.img_search_back:
                    finish();
                    break;
                // 搜索按钮
                case R.id.txt_search:
                    onSerachButton();
                    break;
                // 清空按钮
                case R.id.txt_search_empty:
                    //清空搜索历史
                    if (tagsList.size() <= 0) {
                        // With no history there is nothing to clear, so no dialog is shown.
                        return;
                    }
                    new AlertDialog.Builder(SearchActivity.this).setTitle("清空").setMessage("是否清空历史记录")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clears the stored history and the in-memory list together,
                                    // then hides the section directly instead of reloading through
                                    // setData.
                                    searchDB.deleteAllData();
                                    tagsList.clear();
                                    historyTagGroup.setTags(tagsList);
                                    search.setVisibility(View.GONE);
                                }
                            }).setNegativeButton("取消", null).show();
                    break;
                default:
                    break;
            }
        }
    };

    // 处理消息
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 0) {
                hotTagGroup.setTags(hotTags);
            }else if (msg.what == 1){
                toastShort("热门信息获取失败");
            }
            // Kept separate from the hot-keyword chain above; codes 0/1 and 5/6 never overlap.
            if (msg.what == 5){
                llProgressbar.setVisibility(View.GONE);
                incSearchResult.setVisibility(View.VISIBLE);
                // A new adapter is created on every search result until state changes from 0.
                if (state == 0){
                    if (albumList == null || albumList.size() == 0){
                        noSearchResults.setVisibility(View.VISIBLE);
                    }else {
                        noSearchResults.setVisibility(View.GONE);
                    }

                    lectureAdapter = new FreeAndChargeListAdapter(SearchActivity.this,albumList);
                    searchResultRecycler.setAdapter(lectureAdapter);
                }else if (state == REFRESH){
                    if (albumList == null || albumList.size() == 0){
                        noSearchResults.setVisibility(View.VISIBLE);
                    }else {
                        noSearchResults.setVisibility(View.GONE);
                    }

                    lectureAdapter.setAlbumsList(albumList);
                    searchResultRefresh.finishRefresh();
                    // Load more is re-enabled because an earlier short page may have disabled it.
                    searchResultRefresh.setLoadmoreFinished(false);
                } else if (state == LOADMORE){
                    lectureAdapter.addAlbumsList(albumList);
                    searchResultRefresh.finishLoadmore();
                    // A page with fewer than 10 items counts as the last one: 7 items disable load
                    // more, while exactly 10 keep it enabled.
                    if (albumList.size() < 10){
                        searchResultRefresh.setLoadmoreFinished(true);
                    }else {
                        searchResultRefresh.setLoadmoreFinished(false);
                    }
                }
            }else if (msg.what == 6){
                llProgressbar.setVisibility(View.GONE);
                if (state == REFRESH){
                    searchResultRefresh.finishRefresh();
                }else if (state == LOADMORE){
                    searchResultRefresh.finishLoadmore();
                    // Undoes the increment from onLoadmore. For example, page 3 fails, page
                    // returns to 2, and the next pull requests page 3 again.
                    page--;
                }
            }
        }
    };

    private void onSerachButton(){
        // Hides the soft keyboard before searching.
        if (getSystemService(INPUT_METHOD_SERVICE) != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        edtSearch.setCursorVisible(false);
        if (edtSearch.getText().toString().isEmpty()){
            return;
        }else {
            // If stringFilter changes the text in any way, the text held characters the filter
            // removes, so the search is refused with a toast.
            if (!edtSearch.getText().toString().equals(CommonUtils.stringFilter(edtSearch.getText().toString()))){
                toastShort("不能输入非法字符！");
            }else {
                keyWords = edtSearch.getText().toString();
                page = 1;
                // A new search after a load more must replace the list, not append to it; state 0
                // stays 0, so handler builds a fresh adapter.
                if (state == LOADMORE){
                    state =REFRESH;
                }
                llProgressbar.setVisibility(View.VISIBLE);
                getSearchResult();
            }
        }

    }

    /**
     * Runs for new searches, refreshes and load more alike, so every page request adds the keyword
     * to history again and redraws the tags.
     */
    private void getSearchResult(){
        searchDB.addItemList(keyWords);
        setData();
        searchScroll.setVisibility(View.GONE);
        Map<String,String> paramsMap = new HashMap<>();
        // The request carries the keyword and the current page, so page must already be set by the
        // caller.
        paramsMap.put("keyWords",keyWords);
        paramsMap.put("page",String.valueOf(page));
        httpClient.sendGET("http://203.0.113.10:8081/project/api/getAlbum", paramsMap,
                new HttpClientUtils.HttpCallbackListener() {
                    @Override
                    public void onFinish(String response) {
                        Gson gson = new Gson();
                        BaseObjectBean<SdGoodAlbums> baseObjectBean = gson.fromJson(response,new TypeToken<BaseObjectBean<SdGoodAlbums>>(){}.getType());
                        if (baseObjectBean != null && baseObjectBean.getCode() == 1 ){
                            albumList = baseObjectBean.getData().getSdGoodAlbum();
                            handler.sendEmptyMessage(5);
                        }else {
                            handler.sendEmptyMessage(6);
                        }
                    }

                    @Override
                    public void onServerError(int serverCode) {
                        handler.sendEmptyMessage(6);
                    }

                    @Override
                    public void onError(Exception e) {
                        handler.sendEmptyMessage(6);
                    }
                });
    }

    @Override
    public void onLoadmore(RefreshLayout refreshlayout) {
        // Asks for the next page of the same keyWords; handler appends it when it arrives.
        page++;
        state = LOADMORE;

        getSearchResult();
    }

    @Override
    public void onRefresh(RefreshLayout refreshlayout) {
        // Reloads page 1 of the current keyWords; handler replaces the adapter contents.
        page = 1;
        state =REFRESH;

        getSearchResult();
    }
}
