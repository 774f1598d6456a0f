/*
 * Lists the user's purchase orders. Each row shows the album image, album name, payment time and
 * the price paid with two decimals. Tapping a row opens AlbumDetailsActivity with the order's
 * album id under "id". The replace and append setters ignore null, so a failed or empty load keeps
 * the rows already shown.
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
import com.raldator.android.askway.model.SdUserOrder;
import com.raldator.android.askway.utils.CommonUtils;

import java.text.DecimalFormat;
import java.util.List;

public class MyBuyAdapter extends RecyclerView.Adapter<MyBuyAdapter.MyBuyViewHolder> {
    private Context context;
    private List<SdUserOrder> sdUserOrdersList;

    public MyBuyAdapter(Context context, List<SdUserOrder> sdUserOrdersList) {
        this.context = context;
        this.sdUserOrdersList = sdUserOrdersList;
    }

    public void setSdUserOrdersList(List<SdUserOrder> sdUserOrdersList) {
        // A null list is ignored and the current rows stay in place.
        if (sdUserOrdersList != null) {
            this.sdUserOrdersList = sdUserOrdersList;
            notifyDataSetChanged();
        }
    }

    public void addSdUserOrdersList(List<SdUserOrder> sdUserOrdersList) {
        if (sdUserOrdersList != null) {
            // Appends the next page onto the held list, which must be modifiable.
            this.sdUserOrdersList.addAll(sdUserOrdersList);
            notifyDataSetChanged();
        }
    }

    @Override
    public MyBuyAdapter.MyBuyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_buy, parent, false);
        MyBuyViewHolder myBuyViewHolder = new MyBuyViewHolder(view);
        return myBuyViewHolder;
    }

    @Override
    public void onBindViewHolder(MyBuyAdapter.MyBuyViewHolder holder, final int position) {
        // Pattern "0.00" always gives two decimals: 9.5 prints as "9.50" and 12 as "12.00".
        DecimalFormat decimalFormatprice = new DecimalFormat("0.00");

        // Requests a 60 by 60 dp square image through the resize suffix, with img_80 as the
        // placeholder.
        Picasso.with(context).load(sdUserOrdersList.get(position).getAlbumImage() + CommonUtils.qiniuResize(DensityUtil.dp2px(60),DensityUtil.dp2px(60))).placeholder(R.mipmap.img_80).into(holder.imgMyBuy);
        holder.txtMyBuyName.setText(sdUserOrdersList.get(position).getAlbumName());
        holder.txtMyBuyTime.setText(sdUserOrdersList.get(position).getPaymentTimeFormat());
        holder.txtMyBuyPrice.setText(decimalFormatprice.format(sdUserOrdersList.get(position).getBuyPrice()) + context.getResources().getString(R.string.boutique_money));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlbumDetailsActivity.class);
                Bundle bundle = new Bundle();
                // Passes the album id from the order, not an order id, so the detail screen opens
                // the purchased album.
                bundle.putInt("id", sdUserOrdersList.get(position).getAlbumId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must be non-null, since size() is called directly; either branch returns the
        // list size.
        return sdUserOrdersList.size() == 0 ? 0 : sdUserOrdersList.size();
    }

    /**
     * Holds the image and three text views of one purchase row, looked up once per inflated view.
     */
    public class MyBuyViewHolder extends RecyclerView.ViewHolder {
        private ImageView imgMyBuy;
        private TextView txtMyBuyName;
        private TextView txtMyBuyTime;
        private TextView txtMyBuyPrice;

        public MyBuyViewHolder(View itemView) {
            super(itemView);
            imgMyBuy = (ImageView) itemView.findViewById(R.id.img_my_buy);
            txtMyBuyName = (TextView) itemView.findViewById(R.id.txt_my_buy_name);
            txtMyBuyTime = (TextView) itemView.findViewById(R.id.txt_my_buy_time);
            txtMyBuyPrice = (TextView) itemView.findViewById(R.id.txt_my_buy_price);

        }
    }
}
