/*
 * Lists the user's downloaded albums in a RecyclerView; each row shows a cover thumbnail, the
 * name, the creation time and how many episodes have been downloaded. The episode count is read
 * from the "spdownload" preferences under "album"+id. MyDownloadInfoAdapter raises that counter
 * when a download completes and lowers it on delete. Tapping a row opens AlbumDetailsActivity with
 * the album id. Tapping its download icon opens DownloadInfoActivity with the same id.
 */
package com.raldator.android.askway.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.raldator.android.askway.activity.DownloadInfoActivity;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.List;

public class MyDownloadAdapter extends RecyclerView.Adapter<MyDownloadAdapter.MyBuyViewHolder> {
    /**
     * Backing list for the rows. It is replaced by setSdUserOrdersList and appended to by
     * addSdUserOrdersList, so it must be non-null and, for appending, a list that accepts addAll.
     */
    private List<SdGoodAlbum> sdUserOrdersList;
    private Context context;

    public MyDownloadAdapter(Context context, List<SdGoodAlbum> sdUserOrdersList) {
        this.context = context;
        this.sdUserOrdersList = sdUserOrdersList;
    }

    /**
     * A null argument is ignored, keeping the current list and rows. Otherwise the reference is
     * swapped and every visible row is rebound.
     */
    public void setSdUserOrdersList(List<SdGoodAlbum> sdUserOrdersList) {
        if (sdUserOrdersList != null) {
            this.sdUserOrdersList = sdUserOrdersList;
            this.notifyDataSetChanged();
        }
    }
    /**
     * Appends in place, so the list object given to the constructor or setter is itself modified.
     * A null argument is ignored.
     */
    public void addSdUserOrdersList(List<SdGoodAlbum> sdUserOrdersList) {
        if (sdUserOrdersList != null) {
            this.sdUserOrdersList.addAll(sdUserOrdersList);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public MyBuyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_download, parent, false);
        MyBuyViewHolder myBuyViewHolder = new MyBuyViewHolder(view);
        return myBuyViewHolder;
    }

    @Override
    public void onBindViewHolder(MyBuyViewHolder holder, final int position) {
        final DecimalFormat decimalFormatprice = new DecimalFormat("0.00");

        // The cover URL gets a resize suffix from CommonUtils.qiniuResize for 60dp by 60dp,
        // converted to pixels for the current screen density.
        final String url=sdUserOrdersList.get(position).getCover()+ CommonUtils.qiniuResize(DensityUtil.dp2px(60),DensityUtil.dp2px(60));
        Picasso.with(context).load(url).placeholder(R.mipmap.img_80).into(holder.imgMyBuy);
        holder.txtMyBuyName.setText(sdUserOrdersList.get(position).getName());
        holder.txtMyBuyTime.setText(sdUserOrdersList.get(position).getCreateTimeFormat());
        SharedPreferences sp = context.getSharedPreferences("spdownload", Context.MODE_PRIVATE);
        // A missing key means no download has completed for this album yet, so the label shows 0
        // episodes.
        int lastCount=sp.getInt("album"+sdUserOrdersList.get(position).getId(),0);
        holder.txtMyBuyPrice.setText("已下载:"+lastCount+"集");

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlbumDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", sdUserOrdersList.get(position).getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        holder.downicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DownloadInfoActivity.class);
                // DownloadInfoActivity receives the id as a String extra, while
                // AlbumDetailsActivity above gets it as an int inside a Bundle.
                intent.putExtra("id",sdUserOrdersList.get(position).getId()+"");
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Both branches yield the list size, so an empty list gives zero rows.
        return sdUserOrdersList.size() == 0 ? 0 : sdUserOrdersList.size();
    }

    /**
     * Holds the views looked up once per inflated item_my_download layout, so binding does no
     * repeated findViewById calls.
     */
    public class MyBuyViewHolder extends RecyclerView.ViewHolder {

        private ImageView imgMyBuy,downicon;
        private TextView txtMyBuyName, txtMyBuyTime, txtMyBuyPrice;

        public MyBuyViewHolder(View itemView) {
            super(itemView);

            imgMyBuy = (ImageView) itemView.findViewById(R.id.img_my_buy);
            downicon = (ImageView) itemView.findViewById(R.id.downicon);
            txtMyBuyName = (TextView) itemView.findViewById(R.id.txt_my_buy_name);
            txtMyBuyTime = (TextView) itemView.findViewById(R.id.txt_my_buy_time);
            txtMyBuyPrice = (TextView) itemView.findViewById(R.id.txt_my_buy_price);
        }
    }

}
