/*
 * Shows albums as rows with a cover, name, brief text, subscription count and episode count. The
 * list is replaced with `setAlbumList` or appended to with `addAlbumList`, and either call rebinds
 * every row. Tapping a row starts `AlbumDetailsActivity` with the album id in the int extra "id".
 */
package com.raldator.android.askway.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.AlbumDetailsActivity;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.utils.CommonUtils;

import java.util.List;

/**
 * 发现右侧adapter
 */
public class FindRightAdapter extends RecyclerView.Adapter<FindRightAdapter.FindRightViewHolder> {

    private Context context;

    private List<SdGoodAlbum> albumList;

    public FindRightAdapter(Context context, List<SdGoodAlbum> albumList) {
        this.context = context;
        this.albumList = albumList;
    }

    public void setAlbumList(List<SdGoodAlbum> albumList) {
        this.albumList = albumList;

        notifyDataSetChanged();
    }

    /**
     * Appends to the current list in place, so it must be non-null and must support `addAll`.
     */
    public void addAlbumList(List<SdGoodAlbum> albumList) {
        this.albumList.addAll(albumList);

        notifyDataSetChanged();
    }

    @Override
    public FindRightViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_right, parent, false);
        FindRightViewHolder findRightViewHolder = new FindRightViewHolder(view);

        return findRightViewHolder;
    }

    @Override
    public void onBindViewHolder(FindRightViewHolder holder, final int position) {
        // The string from `CommonUtils.qiniuResize(100, 100)` is appended to the cover URL, and
        // `img_120` is shown until the load finishes.
        Picasso.with(context).load(albumList.get(position).getCover() + CommonUtils.qiniuResize(100, 100)).placeholder(R.mipmap.img_120).into(holder.imgFindRight);

        holder.txtFindRightName.setText(albumList.get(position).getName());
        holder.txtFindRightBrief.setText(albumList.get(position).getBrief());
        // The text for the subscription count comes entirely from `CommonUtils.formatPayCount`.
        holder.txtFindRightPayCount.setText(CommonUtils.formatPayCount(albumList.get(position).getSubCount()));
        // The goods count is shown with "集" appended. For example, 12 becomes "12集".
        holder.txtFindRightAlbumCount.setText(albumList.get(position).getGoodsCount()+"集");

        holder.llFindRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same navigation as the left-hand list: the album's int id goes into the Bundle
                // under "id".
                Intent intent = new Intent(context, AlbumDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", albumList.get(position).getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null or empty list gives 0 rows.
        return albumList == null || albumList.size() == 0 ? 0 : albumList.size();
    }

    public class FindRightViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llFindRight;
        private ImageView imgFindRight;
        private TextView txtFindRightName;
        private TextView txtFindRightBrief;
        private TextView txtFindRightPayCount;
        private TextView txtFindRightAlbumCount;

        public FindRightViewHolder(View itemView) {
            super(itemView);
            llFindRight = (LinearLayout) itemView.findViewById(R.id.ll_find_right);
            imgFindRight = (ImageView) itemView.findViewById(R.id.img_find_right);
            txtFindRightName = (TextView) itemView.findViewById(R.id.txt_find_right_name);
            txtFindRightBrief = (TextView) itemView.findViewById(R.id.txt_find_right_brief);
            txtFindRightPayCount = (TextView) itemView.findViewById(R.id.txt_find_right_pay_count);
            txtFindRightAlbumCount = (TextView) itemView.findViewById(R.id.txt_find_right_album_count);
        }
    }
}
