/*
 * Lists PlayHistoryInfo records in item_play_history rows, each showing the album cover, the album
 * name, the getGoodName text as a brief line and a play length. Data comes from the list given to
 * the constructor, held by reference. A null list here just shows no rows, because getItemCount
 * checks for it. Taps go to the optional OnRVItemClickListener set with setOnItemClickListener.
 */
package com.raldator.android.askway.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;
import com.raldator.android.askway.R;
import com.raldator.android.askway.db.PlayHistoryInfo;
import com.raldator.android.askway.utils.CommonUtils;

import java.util.List;

public class PlayHistoryAdapter extends RecyclerView.Adapter<PlayHistoryAdapter.PlayHistoryViewHolder> {
    private Context context;

    private List<PlayHistoryInfo> playHistoryInfoList;

    /**
     * Null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    private OnRVItemClickListener onRVItemClickListener;

    public PlayHistoryAdapter(Context context,
                              List<PlayHistoryInfo> playHistoryInfoList){
        this.context = context;
        this.playHistoryInfoList = playHistoryInfoList;
    }
    public void setOnItemClickListener(OnRVItemClickListener onItemClickListener){
        this.onRVItemClickListener = onItemClickListener;
    }
    @Override
    public PlayHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_play_history, parent, false);
        return new PlayHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PlayHistoryViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRVItemClickListener!=null){
                    onRVItemClickListener.onItemClick(v, position);
                }
            }
        });

        // The cover URL gets the CommonUtils.qiniuResize suffix for a 70dp by 70dp size in pixels,
        // and img_80 shows while loading.
        Picasso.with(context).load(playHistoryInfoList.get(position).getAlbumCover()+
                CommonUtils.qiniuResize(DensityUtil.dp2px(70), DensityUtil.dp2px(70))).placeholder(R.mipmap.img_80).into(holder.playHistoryCover);
        holder.playHistoryName.setText(playHistoryInfoList.get(position).getAlbumName());
        holder.playHistoryBrief.setText(playHistoryInfoList.get(position).getGoodName());

        // The stored length from getTimeLenght is turned into display text by
        // CommonUtils.timeMinute.
        holder.playHistoryTime.setText(CommonUtils.timeMinute(playHistoryInfoList.get(position).getTimeLenght()));
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0, so no row is bound and get() is never called
        // on a null list.
        return playHistoryInfoList!=null && playHistoryInfoList.size() != 0 ? playHistoryInfoList.size() : 0;
    }

    public class PlayHistoryViewHolder extends RecyclerView.ViewHolder {
        private ImageView playHistoryCover;
        private TextView playHistoryName;
        private TextView playHistoryBrief;
        private TextView playHistoryTime;

        public PlayHistoryViewHolder(View itemView) {
            super(itemView);

            playHistoryCover = (ImageView) itemView.findViewById(R.id.play_history_cover);
            playHistoryName = (TextView) itemView.findViewById(R.id.play_history_name);
            playHistoryBrief = (TextView) itemView.findViewById(R.id.play_history_brief);
            playHistoryTime = (TextView) itemView.findViewById(R.id.play_history_time);
        }
    }
}
