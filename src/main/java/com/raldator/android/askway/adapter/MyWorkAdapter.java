/*
 * Shows a list of SdGoodAlbum records as rows from item_my_work, each with the album's name,
 * update time, episode count and cover image. The adapter reads straight from the list handed to
 * its constructor and never copies or refreshes it, so changes appear only once the caller
 * notifies the RecyclerView. A click handler set at bind time passes taps to the listener given
 * through setOnItemClickListener, if there is one.
 */
package com.raldator.android.askway.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;
import com.raldator.android.askway.R;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.utils.CommonUtils;

import java.util.List;

public class MyWorkAdapter extends RecyclerView.Adapter<MyWorkAdapter.MyWorkViewHolder>{
    private Context context;

    /**
     * Kept by reference. getItemCount calls size() on it directly, so it must not be null.
     */
    private List<SdGoodAlbum> sdGoodAlbumList;

    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    private OnRVItemClickListener onRVItemClickListener;

    public MyWorkAdapter(Context context, List<SdGoodAlbum> sdGoodAlbumList){
        this.context = context;
        this.sdGoodAlbumList = sdGoodAlbumList;
    }

    @Override
    public MyWorkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_work, parent, false);
        return new MyWorkViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MyWorkViewHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRVItemClickListener!=null){
                    onRVItemClickListener.onItemClick(v, position);
                }
            }
        });

        holder.txtWorkName.setText(sdGoodAlbumList.get(position).getName());
        // The updateTime string resource serves as a format template, and the album's already
        // formatted time text fills its placeholder.
        holder.txtUpdateTime.setText(String.format(context.getResources().getString(R.string.updateTime), sdGoodAlbumList.get(position).getUpdateTimeFormat()));
        // Appends the character 集 to the count, so 12 becomes "12集".
        holder.txtWorkGoodsCount.setText(sdGoodAlbumList.get(position).getGoodsCount()+"集");
        // The cover URL gets the CommonUtils.qiniuResize suffix for a 60dp square converted to
        // pixels, and img_80 shows until Picasso finishes loading.
        Picasso.with(context).load(sdGoodAlbumList.get(position).getCover()+
                CommonUtils.qiniuResize(DensityUtil.dp2px(60), DensityUtil.dp2px(60))).placeholder(R.mipmap.img_80).into(holder.imgWorkAlbumCover);

    }

    @Override
    public int getItemCount() {
        return sdGoodAlbumList.size() == 0 ? 0 : sdGoodAlbumList.size();
    }


    public void setOnItemClickListener(OnRVItemClickListener onItemClickListener)
    {
        this.onRVItemClickListener = onItemClickListener;
    }


    public class MyWorkViewHolder extends RecyclerView.ViewHolder {
        private TextView txtWorkName;//作品名称
        private TextView txtUpdateTime;//更新时间
        private TextView txtWorkGoodsCount;//作品集数
        private ImageView imgWorkAlbumCover;//封面图
        private ImageButton workMenu;//功能菜单

        public MyWorkViewHolder(View itemView) {
            super(itemView);

            txtWorkName = (TextView) itemView.findViewById(R.id.txt_work_name);
            txtUpdateTime = (TextView) itemView.findViewById(R.id.txt_update_time);
            txtWorkGoodsCount = (TextView) itemView.findViewById(R.id.txt_work_goods_count);
            imgWorkAlbumCover = (ImageView) itemView.findViewById(R.id.img_work_album_cover);
            workMenu = (ImageButton) itemView.findViewById(R.id.work_menu);
        }
    }


}
