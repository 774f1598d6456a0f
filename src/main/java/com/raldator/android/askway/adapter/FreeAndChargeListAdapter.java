/*
 * Binds a list of albums to rows of a RecyclerView, where each row shows a cover, a name and
 * either a free-album block or a paid-album block. onBindViewHolder picks the block from the
 * album's price. The free block shows a brief, a subscriber count and an episode count. The paid
 * block shows the price, a score with stars, a comment count and, when a discount applies, the
 * discounted price. setAlbumsList and addAlbumsList swap or extend the backing list and then
 * redraw every row. Tapping a row opens AlbumDetailsActivity with the album id.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.AlbumDetailsActivity;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.view.ratingstar.RatingStarView;

import java.text.DecimalFormat;
import java.util.List;

public class FreeAndChargeListAdapter extends RecyclerView.Adapter<FreeAndChargeListAdapter.FreeAndChargeListViewHodler> {
    private Context context;
    /**
     * Kept by reference, not copied, so addAlbumsList appends to whatever list the caller passed
     * in.
     */
    private List<SdGoodAlbum> albumsList;

    public FreeAndChargeListAdapter(Context context, List<SdGoodAlbum> albumsList) {
        this.context = context;
        this.albumsList = albumsList;
    }

    /**
     * A null list is accepted here because getItemCount reports 0 for it, but a later
     * addAlbumsList would then fail.
     */
    public void setAlbumsList(List<SdGoodAlbum> albumsList) {
        this.albumsList = albumsList;
        notifyDataSetChanged();
    }

    /**
     * Requires the current list to be non-null. The new items are appended in place, and the full
     * redraw rebinds every row, not just the new ones.
     */
    public void addAlbumsList(List<SdGoodAlbum> albumsList) {
        this.albumsList.addAll(albumsList);
        notifyDataSetChanged();
    }

    @Override
    public FreeAndChargeListViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the layout params are resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lecture, parent, false);
        FreeAndChargeListViewHodler freeAndChargeListViewHodler = new FreeAndChargeListViewHodler(view);
        return freeAndChargeListViewHodler;
    }

    @Override
    public void onBindViewHolder(FreeAndChargeListViewHodler holder, final int position) {
        // The resize suffix asks for a 60dp square converted to pixels, and the placeholder is
        // shown while the image loads.
        Picasso.with(context).load(albumsList.get(position).getCover() + CommonUtils.qiniuResize(DensityUtil.dp2px(60), DensityUtil.dp2px(60))).placeholder(R.mipmap.img_120).into(holder.imgLectureRight);
        holder.txtLectureRightName.setText(albumsList.get(position).getName());
        // A price of 0 marks a free album
        if (albumsList.get(position).getPrice() == 0) {
            holder.rlLectureRightFree.setVisibility(View.VISIBLE);
            holder.rlLectureRightCharge.setVisibility(View.GONE);
            holder.txtLectureRightBrief.setText(albumsList.get(position).getBrief());
            holder.txtLectureRightPayCount.setText(CommonUtils.formatPayCount(albumsList.get(position).getSubCount()));
            // The episode count is shown with a fixed suffix appended after the number.
            holder.txtLectureRightAlbumCount.setText(albumsList.get(position).getGoodsCount() + "集");
        } else {
            holder.rlLectureRightFree.setVisibility(View.GONE);
            holder.rlLectureRightCharge.setVisibility(View.VISIBLE);
            // "0.##" drops trailing zeros and keeps at most two decimals, so 10.0 prints "10", 9.5
            // prints "9.5" and 9.999 rounds to "10".
            DecimalFormat decimalFormatprice = new DecimalFormat("0.##");
            holder.lectureRightPrice.setText(decimalFormatprice.format(albumsList.get(position).getPrice()));
            holder.txtLectureRightScroe.setText(String.valueOf(albumsList.get(position).getCommentScroe()));
            // The same score drives both the numeric label and the star widget.
            holder.lectureRightRatingBar.setRating(albumsList.get(position).getCommentScroe());
            holder.txtLectureRightCommentCount.setText(String.format(context.getResources().getString(R.string.comment_count), albumsList.get(position).getCommentCount()));
            // A discount of 1 means no discount
            if (albumsList.get(position).getDiscount() == 1) {
                holder.txtDiscountName.setVisibility(View.GONE);
                holder.lectureRightDiscountPrice.setVisibility(View.GONE);
                // Both discount views and the currency colour are set explicitly in each branch,
                // because recycled holders may still hold the other branch's state.
                holder.lectureRightMoney.setTextColor(context.getResources().getColor(R.color.colorPrimaryDark));
            } else {
                holder.txtDiscountName.setVisibility(View.VISIBLE);
                holder.lectureRightDiscountPrice.setVisibility(View.VISIBLE);
                holder.lectureRightMoney.setTextColor(context.getResources().getColor(R.color.discount_color));
                // For a price of 99 and a discount of 0.8 this shows "/79.2", which is the price
                // times the discount formatted as above.
                holder.lectureRightDiscountPrice.setText("/" + decimalFormatprice.format(albumsList.get(position).getPrice() * albumsList.get(position).getDiscount()));
            }
        }

        // The listener reads albumsList when it is tapped, not when it is bound, so it uses the
        // list contents at click time.
        holder.llLecture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlbumDetailsActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("id", albumsList.get(position).getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null or empty list, so binding is never attempted on a missing list.
        if (albumsList != null && albumsList.size() != 0) {
            return albumsList.size();
        } else {
            return 0;
        }
    }


    /**
     * Each view is looked up once when a row is inflated, so binding only sets values and does not
     * search the view tree.
     */
    public class FreeAndChargeListViewHodler extends RecyclerView.ViewHolder {
        private LinearLayout llLecture;
        private ImageView imgLectureRight;
        private TextView txtLectureRightName;
        private RelativeLayout rlLectureRightCharge;
        private RatingStarView lectureRightRatingBar;
        private TextView txtLectureRightScroe;
        private TextView txtLectureRightCommentCount;
        private TextView lectureRightPrice;
        private TextView lectureRightDiscountPrice;
        private TextView lectureRightMoney;
        private RelativeLayout rlLectureRightFree;
        private TextView txtLectureRightBrief;
        private TextView txtLectureRightPayCount;
        private TextView txtLectureRightAlbumCount;
        private TextView txtDiscountName;

        public FreeAndChargeListViewHodler(View itemView) {
            super(itemView);
            llLecture = (LinearLayout) itemView.findViewById(R.id.ll_lecture);
            imgLectureRight = (ImageView) itemView.findViewById(R.id.img_lecture_right);
            txtLectureRightName = (TextView) itemView.findViewById(R.id.txt_lecture_right_name);
            rlLectureRightCharge = (RelativeLayout) itemView.findViewById(R.id.rl_lecture_right_charge);
            lectureRightRatingBar = (RatingStarView) itemView.findViewById(R.id.lecture_right_rating_bar);
            txtLectureRightScroe = (TextView) itemView.findViewById(R.id.txt_lecture_right_scroe);
            txtLectureRightCommentCount = (TextView) itemView.findViewById(R.id.txt_lecture_right_comment_count);
            lectureRightPrice = (TextView) itemView.findViewById(R.id.lecture_right_price);
            lectureRightDiscountPrice = (TextView) itemView.findViewById(R.id.lecture_right_discount_price);
            lectureRightMoney = (TextView) itemView.findViewById(R.id.lecture_right_money);
            rlLectureRightFree = (RelativeLayout) itemView.findViewById(R.id.rl_lecture_right_free);
            txtLectureRightBrief = (TextView) itemView.findViewById(R.id.txt_lecture_right_brief);
            txtLectureRightPayCount = (TextView) itemView.findViewById(R.id.txt_lecture_right_pay_count);
            txtLectureRightAlbumCount = (TextView) itemView.findViewById(R.id.txt_lecture_right_album_count);
            txtDiscountName = (TextView) itemView.findViewById(R.id.txt_discount_name);
        }
    }
}
