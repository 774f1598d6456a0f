/*
 * Shows albums as rows with a cover, name, comment score with stars, comment count and price. When
 * `getDiscount()` is not 1, the row also shows a discounted price. The list is swapped with
 * `setAlbumList` or extended with `addAlbumList`, and each call rebinds the whole view. Tapping a
 * row opens `AlbumDetailsActivity`, passing the album id as the int extra "id".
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
import com.raldator.android.askway.view.ratingstar.RatingStarView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 发现左侧adapter
 */
public class FindLeftAdapter extends RecyclerView.Adapter<FindLeftAdapter.FindLeftViewHolder> {

    private Context context;

    private List<SdGoodAlbum> albumList;

    public void setAlbumList(List<SdGoodAlbum> albumList) {
        this.albumList = albumList;

        notifyDataSetChanged();
    }

    /**
     * Appends to the current list in place, so the list given at construction or set later must be
     * non-null and must support `addAll`.
     */
    public void addAlbumList(List<SdGoodAlbum> albumList) {
        this.albumList.addAll(albumList);

        notifyDataSetChanged();
    }

    public FindLeftAdapter(Context context, List<SdGoodAlbum> albumList) {
        this.context = context;
        this.albumList = albumList;
    }

    @Override
    public FindLeftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_find_left, parent, false);
        FindLeftViewHolder findLeftViewHolder = new FindLeftViewHolder(view);

        return findLeftViewHolder;
    }

    @Override
    public void onBindViewHolder(FindLeftViewHolder holder, final int position) {
        // The string returned by `CommonUtils.qiniuResize(100, 100)` is appended to the cover URL,
        // and `img_120` shows until the image loads.
        Picasso.with(context).load(albumList.get(position).getCover() + CommonUtils.qiniuResize(100, 100)).placeholder(R.mipmap.img_120).into(holder.imgFindLeft);

        holder.txtFindLeftName.setText(albumList.get(position).getName());
        // The raw score is shown as text, and the same value drives the star bar.
        holder.txtFindLeftScroe.setText(String.valueOf(albumList.get(position).getCommentScroe()));


        holder.findLeftRatingBar.setRating(albumList.get(position).getCommentScroe() );

        DecimalFormat df = new DecimalFormat("0.0");
        // With "0.##", trailing zeros are dropped: 20.0 shows as "20" and 19.9 as "19.9".
        DecimalFormat decimalFormatprice = new DecimalFormat("0.##");

        // The count fills the `comment_count` string resource through `String.format`, so that
        // resource must hold a format specifier matching the count's type.
        holder.txtFindLeftCommentCount.setText(String.format(context.getResources().getString(R.string.comment_count), albumList.get(position).getCommentCount()));

        holder.findLeftPrice.setText("" + decimalFormatprice.format(albumList.get(position).getPrice()));
        // A discount of exactly 1 means the full price, so the discount label and second price are
        // hidden and the main price uses the accent colour.
        if (albumList.get(position).getDiscount() == 1) {
            holder.txtDiscountName.setVisibility(View.GONE);
            holder.findLeftDiscountPrice.setVisibility(View.GONE);
            holder.findLeftMoney.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            holder.txtDiscountName.setVisibility(View.VISIBLE);
            holder.findLeftDiscountPrice.setVisibility(View.VISIBLE);
            holder.findLeftMoney.setTextColor(context.getResources().getColor(R.color.discount_color));
            // The discounted price is the price times the discount factor. For example, 20 × 0.8
            // gives "/16", shown after the full price.
            holder.findLeftDiscountPrice.setText("/" + decimalFormatprice.format(albumList.get(position).getPrice() * albumList.get(position).getDiscount()));
        }


        holder.llFindLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlbumDetailsActivity.class);
                Bundle bundle = new Bundle();
                // The id is read at tap time through the bound position, so it reflects the list
                // as it is when the tap happens.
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

    public class FindLeftViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout llFindLeft;
        private ImageView imgFindLeft;
        private TextView txtFindLeftName;
        private TextView txtFindLeftScroe;
        private TextView txtFindLeftCommentCount;
        private RatingStarView findLeftRatingBar;
        private TextView findLeftPrice;
        private TextView findLeftDiscountPrice;
        private TextView findLeftMoney;
        private TextView txtDiscountName;

        public FindLeftViewHolder(View itemView) {
            super(itemView);
            llFindLeft = (LinearLayout) itemView.findViewById(R.id.ll_find_left);
            imgFindLeft = (ImageView) itemView.findViewById(R.id.img_find_left);
            txtFindLeftName = (TextView) itemView.findViewById(R.id.txt_find_left_name);
            txtFindLeftScroe = (TextView) itemView.findViewById(R.id.txt_find_left_scroe);
            txtFindLeftCommentCount = (TextView) itemView.findViewById(R.id.txt_find_left_comment_count);
            findLeftRatingBar = (RatingStarView) itemView.findViewById(R.id.find_left_rating_bar);
            findLeftPrice = (TextView) itemView.findViewById(R.id.find_left_price);
            findLeftDiscountPrice = (TextView) itemView.findViewById(R.id.find_left_discount_price);
            findLeftMoney = (TextView) itemView.findViewById(R.id.find_left_money);
            txtDiscountName = (TextView) itemView.findViewById(R.id.txt_discount_name);
        }
    }
}
