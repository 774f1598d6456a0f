/*
 * Shows SdGoodAlbum items as rows with a 60dp cover and a name, and passes row taps to an optional
 * OnRVItemClickListener set through setOnItemClickListener. The listener receives the tapped view
 * and the row position.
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
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.utils.CommonUtils;

import java.util.List;

public class ChooseAlbumAdapter extends RecyclerView.Adapter<ChooseAlbumAdapter.ChooseAlbumViewHolder> {

    private Context context;
    private List<SdGoodAlbum> sdGoodAlbumList;
    /**
     * This is null until setOnItemClickListener is called, and taps are ignored while it stays
     * null.
     */
    private OnRVItemClickListener onRVItemClickListener;

    public ChooseAlbumAdapter(Context context, List<SdGoodAlbum> sdGoodAlbumList) {
        this.context = context;
        this.sdGoodAlbumList = sdGoodAlbumList;
    }

    @Override
    public ChooseAlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_album, parent, false);
        ChooseAlbumViewHolder chooseAlbumViewHolder = new ChooseAlbumViewHolder(view);
        return chooseAlbumViewHolder;
    }

    @Override
    public void onBindViewHolder(ChooseAlbumViewHolder holder, final int position) {
        // The listener is set again on every bind, so a recycled row reports the position it
        // currently shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRVItemClickListener != null) {
                    onRVItemClickListener.onItemClick(v, position);
                }
            }
        });

        // The cover URL gets the suffix from CommonUtils.qiniuResize for a 60dp square converted
        // to pixels. On a screen with a density of 3, both arguments are 180.
        Picasso.with(context).load(sdGoodAlbumList.get(position).getCover() + CommonUtils.qiniuResize(DensityUtil.dp2px(60f),DensityUtil.dp2px(60f)))
                .placeholder(R.mipmap.img_80)
                .into(holder.imgChooseAlbum);

        holder.txtChooseAlbum.setText(sdGoodAlbumList.get(position).getName());

    }

    @Override
    public int getItemCount() {
        // Calls size() directly, so the list given to the constructor must not be null.
        return sdGoodAlbumList.size()  == 0 ? 0 : sdGoodAlbumList.size();
    }

    public void setOnItemClickListener(OnRVItemClickListener rvItemClickListener){
        onRVItemClickListener = rvItemClickListener;
    }

    public class ChooseAlbumViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgChooseAlbum;
        private TextView txtChooseAlbum;

        /**
         * Looks up the cover image and name views once per inflated row.
         */
        public ChooseAlbumViewHolder(View itemView) {
            super(itemView);
            imgChooseAlbum = itemView.findViewById(R.id.img_choose_album);
            txtChooseAlbum = itemView.findViewById(R.id.txt_choose_album);
        }
    }
}
