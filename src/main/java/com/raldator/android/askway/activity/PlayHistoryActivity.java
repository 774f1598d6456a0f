/*
 * Shows the locally stored play history as a list with the last stored record first, and opens the
 * album goods screen for a tapped entry. initView creates the views and the DAO once in onCreate,
 * and getData reloads the list from that DAO in every onResume, so entries added while another
 * screen was open appear on return. getData must therefore run after initView. An empty history
 * shows the no-record layout instead of attaching an adapter.
 */
package com.raldator.android.askway.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.raldator.android.askway.R;
import com.raldator.android.askway.adapter.OnRVItemClickListener;
import com.raldator.android.askway.adapter.PlayHistoryAdapter;
import com.raldator.android.askway.base.BaseActivity;
import com.raldator.android.askway.db.PlayHistoryDAOImpl;
import com.raldator.android.askway.db.PlayHistoryInfo;
import com.raldator.android.askway.view.ActionBarView;

import java.util.Collections;
import java.util.List;

/**
 * 播放记录
 */

public class PlayHistoryActivity extends BaseActivity {

    private RecyclerView playHistoryRecycler;
    private PlayHistoryAdapter playAdapter;
    private ActionBarView actionBarView;
    /**
     * List from the DAO, reversed in place; the click listener indexes into it, so its order must
     * match the adapter's.
     */
    private List<PlayHistoryInfo> playInfoList;
    private PlayHistoryDAOImpl playDAOImpl;
    private LinearLayout noRecordPlay;

    @Override
    protected void setStatusBarColor(View rootView) {
        rootView.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play_history);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Loading here rather than in onCreate keeps the list current each time the user comes
        // back to this screen.
        getData();
    }

    //初始化控件
    private void initView() {
        actionBarView = (ActionBarView) findViewById(R.id.play_history_title);
        // The title bar shows an edit label, but the listener below reacts only to the back image.
        actionBarView.initActionBar(getResources().getString(R.string.play_history),
                getResources().getString(R.string.edit), 0, -1, -1, onClickListener);
        playHistoryRecycler = (RecyclerView) findViewById(R.id.play_history_recycler);
        playHistoryRecycler.setLayoutManager(new LinearLayoutManager(this));
        playHistoryRecycler.setHasFixedSize(true);
        noRecordPlay = (LinearLayout) findViewById(R.id.no_record_play);
        playDAOImpl = new PlayHistoryDAOImpl(this);
    }

    //处理返回数据
    private void getData() {
        playInfoList = playDAOImpl.getAllData();
        // In-place reversal: stored records A, B, C are displayed as C, B, A, so the last stored
        // one is at position 0.
        Collections.reverse(playInfoList);//顺序颠倒，实现从后面往前面读取数据
        if (playInfoList.size() == 0) {
            //无数据显示提示文字
            noRecordPlay.setVisibility(View.VISIBLE);
        } else {
            noRecordPlay.setVisibility(View.GONE);
            // A new adapter is built on every resume instead of updating the previous one.
            playAdapter = new PlayHistoryAdapter(this, playInfoList);
            //条目点击事件
            playAdapter.setOnItemClickListener(new OnRVItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent();
                    intent.putExtra("albumId", playInfoList.get(position).getAlbumId());
                    intent.putExtra("goodId", playInfoList.get(position).getGoodId());
                    // The stored length is multiplied by 1000 before sending, e.g. 90 is passed as
                    // 90000.
                    intent.putExtra("seekMax", playInfoList.get(position).getTimeLenght() * 1000);
                    intent.putExtra("history", true);
                    // The position travels as a String, e.g. "3", so the receiving screen must
                    // read it with getStringExtra, not getIntExtra.
                    intent.putExtra("index", position + "");
                    startAnimationActivity(AlbumGoodsActivity.class, intent, R.anim.push_bottom_in, R.anim.fake_anim);
                }
            });
            playHistoryRecycler.setAdapter(playAdapter);
        }
    }

    //titlebar监听事件
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only the back image is handled; other title-bar clicks do nothing.
            switch (v.getId()) {
                case R.id.img_back:
                    PlayHistoryActivity.this.finish();
                    break;

            }
        }
    };
}
