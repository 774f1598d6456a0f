/*
 * Lists an album's comments in a RecyclerView, reusing the same page layout as the program list.
 * onCreateView sets up the list in initView and then binds data in getData. getData always hides
 * the "more" text. Item clicks and the "more" listener are routed here, but their handlers do
 * nothing.
 */
package com.raldator.android.askway.fragment.albumdetailsfragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldator.android.askway.R;
import com.raldator.android.askway.adapter.EvaAdapter;
import com.raldator.android.askway.adapter.OnRVItemClickListener;
import com.raldator.android.askway.base.BaseFragment;
import com.raldator.android.askway.model.EvaModel;
import com.raldator.android.askway.utils.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论
 */

public class EvaFragment extends BaseFragment implements OnRVItemClickListener{
    /**
     * Comment data for the album; it may be null when no model was passed in.
     */
    private EvaModel albumDetails;
    private RecyclerView albumProgramRecycler;
    private TextView albumProgramMore;
    /**
     * Backing list handed to the adapter; it is rebuilt on every getData call.
     */
    private List<EvaModel.DataBean.SdGoodCommentsBean> goodList;

    public static final EvaFragment newInstance(EvaModel albumDetails){
        EvaFragment fragment = new EvaFragment();
        fragment.setAlbumDetails(albumDetails);
        return fragment;
    }

    public void setAlbumDetails(EvaModel albumDetails) {
        this.albumDetails = albumDetails;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Uses the program layout, so the view ids below are the ones ProgramFragment also uses.
        View view = inflater.inflate(R.layout.viewpager_album_program,container,false);
        initView(view);

        getData();
        return view;
    }

    private void initView(View view) {
        albumProgramRecycler = (RecyclerView) view.findViewById(R.id.album_program_recycler);
        albumProgramRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        albumProgramRecycler.setHasFixedSize(true);
        // With nested scrolling off, the list relies on an enclosing scrolling parent instead of
        // scrolling on its own.
        albumProgramRecycler.setNestedScrollingEnabled(false);
        albumProgramRecycler.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        albumProgramMore = (TextView) view.findViewById(R.id.album_program_more);
        albumProgramMore.setOnClickListener(onClickListener);
    }

    public void getData() {
        // A missing model gives an empty list, so the adapter never receives null from this
        // branch.
        if (null == albumDetails){
            goodList = new ArrayList<>();
        } else {
            // Here the model's getData() must be non-null, because it is dereferenced directly.
            goodList = albumDetails.getData().getSdGoodComments();
        }
        // Hidden whatever the comment count, so the "more" click branch below is never reachable
        // from the UI.
        albumProgramMore.setVisibility(View.GONE);
        EvaAdapter albumDetailsAdapter = new EvaAdapter(getContext(),goodList);
        albumDetailsAdapter.setOnItemClickListener(this);
        albumProgramRecycler.setAdapter(albumDetailsAdapter);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.album_program_more:

                    break;
            }
        }
    };

    @Override
    public void onItemClick(View view, int position) {


    }
}
