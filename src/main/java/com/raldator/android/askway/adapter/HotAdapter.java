/*
 * Shows a flat, pageable list of album beans in the same row layout as the home list. setAlbumList
 * replaces the list and addAlbumList appends a page; both refresh the whole list. Each bind fills
 * the row from the item at its position and sets a click listener that opens AlbumDetailsActivity
 * with that album's id under the key "id". Unlike the home rows, a bought album shows its update
 * time, and a paid album shows only the discounted price.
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
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.AlbumDetailsActivity;
import com.raldator.android.askway.model.BaseHotNewBean;
import com.raldator.android.askway.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.List;

public class HotAdapter extends RecyclerView.Adapter<HotAdapter.HotViewHolder> {
    private Context context;
    private List<BaseHotNewBean.SdGoodAlbumBean> sdGoodAlbumList;

    public HotAdapter(Context context, List<BaseHotNewBean.SdGoodAlbumBean> sdGoodAlbumList) {
        this.context = context;
        this.sdGoodAlbumList = sdGoodAlbumList;
    }

    public void setAlbumList(List<BaseHotNewBean.SdGoodAlbumBean> sdGoodAlbumList) {
        this.sdGoodAlbumList = sdGoodAlbumList;
        notifyDataSetChanged();
    }

    /**
     * Appends to the list already held, so that list must be non-null and modifiable. A list
     * passed to the constructor or to setAlbumList is changed in place.
     */
    public void addAlbumList(List<BaseHotNewBean.SdGoodAlbumBean> albumsList) {
        sdGoodAlbumList.addAll(albumsList);
        notifyDataSetChanged();
    }

    @Override
    public HotAdapter.HotViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with attachToRoot false applies the parent's layout params and leaves adding
        // the view to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_album, parent, false);
        HotViewHolder hotViewHolder = new HotViewHolder(view);
        return hotViewHolder;
    }

    @Override
    public void onBindViewHolder(HotAdapter.HotViewHolder holder, final int position) {
        // Each bind sets a fresh listener, and the click reads the list with the position captured
        // at bind time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlbumDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", sdGoodAlbumList.get(position).getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        Picasso.with(context).load(sdGoodAlbumList.get(position).getCover() + CommonUtils.qiniuResize(DensityUtil.dp2px(80), DensityUtil.dp2px(112))).placeholder(R.mipmap.home_placeholder).into(holder.imgHomeCover);
        holder.homeName.setText(sdGoodAlbumList.get(position).getName());
        holder.homeUserName.setText(sdGoodAlbumList.get(position).getUserName() + " | " + sdGoodAlbumList.get(position).getBrief());
        // Bought albums show their update time in the subscriber slot; all others show the
        // subscriber count.
        if(sdGoodAlbumList.get(position).isBuy()){
            holder.homeSubCount.setText("更新:" + sdGoodAlbumList.get(position).getUpdateTimeFormat());
        } else {
            holder.homeSubCount.setText(sdGoodAlbumList.get(position).getSubCount() + "人订阅");
        }

        holder.homePlayCount.setText(CommonUtils.formatPayCount(sdGoodAlbumList.get(position).getPayCount()));

        DecimalFormat decimalFormatprice = new DecimalFormat("0.##");

        if (sdGoodAlbumList.get(position).isBuy()){
            holder.homePrice.setText("已购");
        }else if (sdGoodAlbumList.get(position).getPrice() == 0){
            holder.homePrice.setText("免费");
        }else {
            // Only the discounted amount is shown, e.g. price 20 and discount 0.5 give "10" plus
            // the currency; a discount of 1 shows the full price.
            holder.homePrice.setText( decimalFormatprice.format(sdGoodAlbumList.get(position).getPrice() * sdGoodAlbumList.get(position).getDiscount()) + context.getResources().getString(R.string.boutique_money));
        }
    }

    @Override
    public int getItemCount() {
        // Treats a null or empty list as zero items, so the adapter can be built before data
        // arrives.
        return (sdGoodAlbumList == null || sdGoodAlbumList.size() == 0) ? 0 : sdGoodAlbumList.size();
    }

    /**
     * Caches the six row views looked up once when a row is inflated, so binding avoids repeated
     * findViewById calls.
     */
    public class HotViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgHomeCover;
        private TextView homeName;
        private TextView homeUserName;
        private TextView homeSubCount;
        private TextView homePlayCount;
        private TextView homePrice;

        public HotViewHolder(View itemView) {
            super(itemView);
            imgHomeCover = (ImageView) itemView.findViewById(R.id.img_home_cover);
            homeName = (TextView) itemView.findViewById(R.id.home_name);
            homeUserName = (TextView) itemView.findViewById(R.id.home_user_name);
            homeSubCount = (TextView) itemView.findViewById(R.id.home_sub_count);
            homePlayCount = (TextView) itemView.findViewById(R.id.home_play_count);
            homePrice = (TextView) itemView.findViewById(R.id.home_price);
        }
    }
}
