/*
 * Binds a list of category rows into a RecyclerView. Each row has a title, a "more" link and up to
 * three album cards. The constructor or setCatesList supplies the categories. onBindViewHolder
 * reads one category, puts its album list into the shared albumList field, and fills the first
 * three cards from it. Each card shows either a paid panel (rating and price) or a free panel
 * (brief and counts). A tap starts AlbumMoreActivity for the whole category or
 * AlbumDetailsActivity for one album, looking the category up in catesList again at tap time.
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
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.AlbumDetailsActivity;
import com.raldator.android.askway.activity.AlbumMoreActivity;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.model.SdGoodsCate;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.view.ratingstar.RatingStarView;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Adapter over categories. The row count follows catesList, and every row has a fixed three card
 * slots whatever number of albums the category holds.
 */
public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHodler> {

    /**
     * Used to start activities from the click listeners and to read strings and colors while
     * binding.
     */
    private Context context;
    /**
     * Source of rows. It may be null, in which case getItemCount reports zero. setCatesList
     * replaces it as a whole.
     */
    private List<SdGoodsCate> catesList;
    /**
     * Scratch reference to the album list of the row being bound. Each bind overwrites it, so it
     * only holds the albums of the last bound row, and the click listeners do not read it.
     */
    private List<SdGoodAlbum> albumList;

    /**
     * Keeps the given list reference as it is; later changes to that list show up only after a
     * notify call.
     */
    public AudioAdapter(Context context, List<SdGoodsCate> catesList) {
        this.context = context;
        this.catesList = catesList;
    }

    /**
     * Swaps in a new category list and redraws every row. A null list is accepted and simply shows
     * no rows.
     */
    public void setCatesList(List<SdGoodsCate> catesList) {
        this.catesList = catesList;
        notifyDataSetChanged();
    }

    @Override
    public AudioViewHodler onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with attachToRoot false because the RecyclerView attaches the row itself.
        // Passing parent still lets the layout params declared in item_audio apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio, parent, false);
        AudioViewHodler audioViewHodler = new AudioViewHodler(view);
        return audioViewHodler;
    }

    @Override
    public void onBindViewHolder(AudioViewHodler holder, final int position) {
        holder.txtAudioName.setText(catesList.get(position).getName());
        // The listener captures position and reads catesList at that index when tapped. After
        // setCatesList and before a rebind, it reads whatever category now sits at that index.
        holder.txtAudioMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlbumMoreActivity.class);
                Bundle bundle = new Bundle();
                // The category id goes under "albumId", and kidType is always "0" from this
                // adapter.
                bundle.putInt("albumId", catesList.get(position).getId());
                bundle.putString("albumName", catesList.get(position).getName());
                bundle.putString("kidType", "0");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // Only indices 0, 1 and 2 have cases below. A category with five albums still shows three
        // cards, and the switch skips the rest.
        albumList = catesList.get(position).getAlbums().getSdGoodAlbum();
        // Examples: "0.0" turns a score of 4.26 into "4.3" and 5 into "5.0". "0.##" turns 19.9
        // into "19.9" and 20 into "20", dropping trailing zeros.
        DecimalFormat decimalFormat = new DecimalFormat("0.0");//格式化评分
        DecimalFormat decimalFormatprice = new DecimalFormat("0.##");  //精确到到小数点后2位
        // The loop index picks the card slot. Each case repeats the same binding against that
        // slot's own views.
        for (int i = 0; i < albumList.size(); i++) {
            switch (i) {
                // The cover is scaled to a 60dp square and center-cropped. NO_CACHE and NO_STORE
                // make Picasso skip reading from and writing to its memory cache, so every bind
                // loads the image again, with img_120 shown until it arrives.
                case 0:
                    //专辑封面
                    Picasso.with(context).load(albumList.get(0).getCover()).resize(DensityUtil.dp2px(60), DensityUtil.dp2px(60)).centerCrop()
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                            .placeholder(R.mipmap.img_120).into(holder.imgAudioOne);
                    //专辑名称
                    holder.txtNameOne.setText(albumList.get(0).getName());
                    // A price of exactly zero marks a free album. Any other value, positive or
                    // not, takes the paid branch.
                    if (albumList.get(0).getPrice() != 0) {
                        //收费
                        holder.rlAudioChargeOne.setVisibility(View.VISIBLE);
                        holder.rlAudioFreeOne.setVisibility(View.GONE);
                        //评分
                        holder.ratingBarOne.setRating(albumList.get(0).getCommentScroe());
                        // The rating bar gets the raw score, while the text shows it rounded to
                        // one decimal place.
                        holder.txtScroeOne.setText(decimalFormat.format(albumList.get(0).getCommentScroe()));
                        //评分人数
                        holder.txtCommentCountOne.setText(String.format(context.getResources().getString(R.string.comment_count),
                                albumList.get(0).getCommentCount()));
                        //原价
                        holder.audioPriceOne.setText(decimalFormatprice.format(albumList.get(0).getPrice()));
                        // A discount of exactly 1.00 means full price: the discount label and
                        // discounted price are hidden and the price text uses colorAccent. Any
                        // other factor shows both and switches the price to discount_color.
                        if (albumList.get(0).getDiscount() == 1.00) {
                            holder.audioDiscountNameOne.setVisibility(View.GONE);
                            holder.audioDiscountPriceOne.setVisibility(View.GONE);
                            holder.audioMoneyOne.setTextColor(context.getResources().getColor(R.color.colorAccent));
                        } else {
                            //打折价格
                            holder.audioDiscountNameOne.setVisibility(View.VISIBLE);
                            holder.audioMoneyOne.setTextColor(context.getResources().getColor(R.color.discount_color));
                            holder.audioDiscountPriceOne.setVisibility(View.VISIBLE);
                            // The shown figure is the price times the discount factor, formatted
                            // with "0.##". For example, a price of 20 with a factor of 0.8 gives
                            // "/16".
                            holder.audioDiscountPriceOne.setText("/" + decimalFormatprice.format(albumList.get(0).getPrice()
                                    * albumList.get(0).getDiscount()));
                        }
                    } else {
                        //非收费
                        holder.rlAudioFreeOne.setVisibility(View.VISIBLE);
                        // Free branch: the subscriber count is formatted through
                        // CommonUtils.formatPayCount, and the goods count gets the "集" suffix. The
                        // paid-only views keep whatever they held before, but they stay hidden.
                        holder.rlAudioChargeOne.setVisibility(View.GONE);
                        //简介
                        holder.txtBriefOne.setText(albumList.get(0).getBrief());
                        //订阅人数
                        holder.payCountOne.setText(CommonUtils.formatPayCount(albumList.get(0).getSubCount()));
                        //专辑讲章数
                        holder.albumCountOne.setText(albumList.get(0).getGoodsCount() + "集");
                    }
                    // The tap handler looks the album up again through catesList and position
                    // instead of albumList, because later binds overwrite albumList. The album id
                    // is passed under the key "id".
                    holder.llAudioOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AlbumDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", catesList.get(position).getAlbums().getSdGoodAlbum().get(0).getId());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                    break;

                // Same binding as slot 0, applied to the second card's views.
                case 1:
                    Picasso.with(context).load(albumList.get(1).getCover()).resize(DensityUtil.dp2px(60), DensityUtil.dp2px(60)).centerCrop()
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.mipmap.img_120)
                            .into(holder.imgAudioTwo);
                    holder.txtNameTwo.setText(albumList.get(1).getName());
                    if (albumList.get(1).getPrice() != 0) {
                        holder.rlAudioChargeTwo.setVisibility(View.VISIBLE);
                        holder.rlAudioFreeTwo.setVisibility(View.GONE);
                        holder.ratingBarTwo.setRating(albumList.get(1).getCommentScroe());
                        holder.txtScroeTwo.setText(decimalFormat.format(albumList.get(1).getCommentScroe()));
                        // The comment_count resource is filled through String.format, so it needs
                        // a placeholder that accepts the comment count's type.
                        holder.txtCommentCountTwo.setText(String.format(context.getResources().getString(R.string.comment_count),
                                albumList.get(1).getCommentCount()));
                        holder.audioPriceTwo.setText(decimalFormatprice.format(albumList.get(1).getPrice()));
                        if (albumList.get(1).getDiscount() == 1.00) {
                            holder.audioDiscountNameTwo.setVisibility(View.GONE);
                            holder.audioMoneyTwo.setTextColor(context.getResources().getColor(R.color.colorAccent));
                            holder.audioDiscountPriceTwo.setVisibility(View.GONE);
                        } else {
                            //打折价格
                            holder.audioDiscountNameTwo.setVisibility(View.VISIBLE);
                            holder.audioMoneyTwo.setTextColor(context.getResources().getColor(R.color.discount_color));
                            holder.audioDiscountPriceTwo.setVisibility(View.VISIBLE);
                            holder.audioDiscountPriceTwo.setText("/" + decimalFormatprice.format(albumList.get(1).getPrice()
                                    * albumList.get(1).getDiscount()));
                        }
                    } else {
                        holder.rlAudioFreeTwo.setVisibility(View.VISIBLE);
                        holder.rlAudioChargeTwo.setVisibility(View.GONE);
                        holder.txtBriefTwo.setText(albumList.get(1).getBrief());
                        holder.payCountTwo.setText(CommonUtils.formatPayCount(albumList.get(1).getSubCount()));
                        holder.albumCountTwo.setText(albumList.get(1).getGoodsCount() + "集");
                    }
                    holder.llAudioTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AlbumDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", catesList.get(position).getAlbums().getSdGoodAlbum().get(1).getId());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                    break;
                // Same binding for the third card, the last slot the layout provides.
                case 2:
                    Picasso.with(context).load(albumList.get(2).getCover()).resize(DensityUtil.dp2px(60), DensityUtil.dp2px(60)).centerCrop()
                            .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).placeholder(R.mipmap.img_120)
                            .into(holder.imgAudioThree);
                    holder.txtNameThree.setText(albumList.get(2).getName());
                    if (albumList.get(2).getPrice() != 0) {
                        holder.rlAudioChargeThree.setVisibility(View.VISIBLE);
                        holder.rlAudioFreeThree.setVisibility(View.GONE);
                        holder.ratingBarThree.setRating(albumList.get(2).getCommentScroe());
                        holder.txtScroeThree.setText(decimalFormat.format(albumList.get(2).getCommentScroe()));
                        holder.txtCommentCountThree.setText(String.format(context.getResources().getString(R.string.comment_count),
                                albumList.get(2).getCommentCount()));
                        holder.audioPriceThree.setText(decimalFormatprice.format(albumList.get(2).getPrice()));
                        if (albumList.get(2).getDiscount() == 1.00) {
                            holder.audioDiscountNameThree.setVisibility(View.GONE);
                            holder.audioDiscountPriceThree.setVisibility(View.GONE);
                            holder.audioMoneyThree.setTextColor(context.getResources().getColor(R.color.colorAccent));
                        } else {
                            //打折价格
                            holder.audioDiscountNameThree.setVisibility(View.VISIBLE);
                            holder.audioMoneyThree.setTextColor(context.getResources().getColor(R.color.discount_color));
                            holder.audioDiscountPriceThree.setVisibility(View.VISIBLE);
                            holder.audioDiscountPriceThree.setText("/" + decimalFormatprice.format(albumList.get(2).getPrice()
                                    * albumList.get(2).getDiscount()));
                        }
                    } else {
                        holder.rlAudioChargeThree.setVisibility(View.GONE);
                        holder.rlAudioFreeThree.setVisibility(View.VISIBLE);
                        holder.txtBriefThree.setText(albumList.get(2).getBrief());
                        holder.payCountThree.setText(CommonUtils.formatPayCount(albumList.get(2).getSubCount()));
                        holder.albumCountThree.setText(albumList.get(2).getGoodsCount() + "集");
                    }
                    holder.llAudioThree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AlbumDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putInt("id", catesList.get(position).getAlbums().getSdGoodAlbum().get(2).getId());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });
                    break;
            }
        }
        // Card visibility follows the album count: 0 hides all three, 1 and 2 show that many, and
        // 3 or more show all. It runs on every bind after the loop, so a recycled row drops cards
        // left over from a category with more albums.
        if (albumList.size() == 1) {
            holder.llAudioOne.setVisibility(View.VISIBLE);
            holder.llAudioTwo.setVisibility(View.GONE);
            holder.llAudioThree.setVisibility(View.GONE);
        } else if (albumList.size() == 2) {
            holder.llAudioOne.setVisibility(View.VISIBLE);
            holder.llAudioTwo.setVisibility(View.VISIBLE);
            holder.llAudioThree.setVisibility(View.GONE);
        } else if (albumList.size() == 0) {
            holder.llAudioOne.setVisibility(View.GONE);
            holder.llAudioTwo.setVisibility(View.GONE);
            holder.llAudioThree.setVisibility(View.GONE);
        } else {
            holder.llAudioOne.setVisibility(View.VISIBLE);
            holder.llAudioTwo.setVisibility(View.VISIBLE);
            holder.llAudioThree.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows, so the adapter can be created before
        // any data arrives.
        return catesList != null && catesList.size() != 0 ? catesList.size() : 0;
    }

    /**
     * Holds direct references to every view in a row, with one field per card for each kind of
     * view. They are looked up once here rather than on each bind.
     */
    public class AudioViewHodler extends RecyclerView.ViewHolder {
        private TextView txtAudioName, txtAudioMore;
        private ImageView imgAudioOne, imgAudioTwo, imgAudioThree;
        private TextView txtNameOne, txtNameTwo, txtNameThree;
        private RatingStarView ratingBarOne, ratingBarTwo, ratingBarThree;
        private TextView txtScroeOne, txtScroeTwo, txtScroeThree;
        private TextView txtCommentCountOne, txtCommentCountTwo, txtCommentCountThree;
        private TextView audioDiscountPriceOne, audioDiscountPriceTwo, audioDiscountPriceThree;
        private TextView audioPriceOne, audioPriceTwo, audioPriceThree;
        private TextView txtBriefOne, txtBriefTwo, txtBriefThree;
        private TextView payCountOne, payCountTwo, payCountThree;
        private TextView albumCountOne, albumCountTwo, albumCountThree;
        /**
         * Each card has a paid panel and a free panel, and binding shows exactly one of them for
         * each album.
         */
        private RelativeLayout rlAudioChargeOne, rlAudioChargeTwo, rlAudioChargeThree;
        private RelativeLayout rlAudioFreeOne, rlAudioFreeTwo, rlAudioFreeThree;
        /**
         * Whole-card containers. They receive the tap listeners and are hidden when a category has
         * fewer albums than slots.
         */
        private LinearLayout llAudioOne, llAudioTwo, llAudioThree;
        /**
         * The discount label and the price color target, both changed only in the paid branch.
         */
        private TextView audioDiscountNameOne, audioDiscountNameTwo, audioDiscountNameThree;
        private TextView audioMoneyOne, audioMoneyTwo, audioMoneyThree;

        /**
         * Every id must exist in item_audio. A missing one leaves its field null, and the first
         * bind that touches that field fails.
         */
        public AudioViewHodler(View itemView) {
            super(itemView);
            txtAudioName = (TextView) itemView.findViewById(R.id.txt_audio_name);
            txtAudioMore = (TextView) itemView.findViewById(R.id.txt_audio_more);
            imgAudioOne = (ImageView) itemView.findViewById(R.id.img_audio_one);
            imgAudioTwo = (ImageView) itemView.findViewById(R.id.img_audio_two);
            imgAudioThree = (ImageView) itemView.findViewById(R.id.img_audio_three);
            txtNameOne = (TextView) itemView.findViewById(R.id.txt_name_one);
            txtNameTwo = (TextView) itemView.findViewById(R.id.txt_name_two);
            txtNameThree = (TextView) itemView.findViewById(R.id.txt_name_three);
            ratingBarOne = (RatingStarView) itemView.findViewById(R.id.rating_bar_one);
            ratingBarTwo = (RatingStarView) itemView.findViewById(R.id.rating_bar_two);
            ratingBarThree = (RatingStarView) itemView.findViewById(R.id.rating_bar_three);
            txtScroeOne = (TextView) itemView.findViewById(R.id.txt_scroe_one);
            txtScroeTwo = (TextView) itemView.findViewById(R.id.txt_scroe_two);
            txtScroeThree = (TextView) itemView.findViewById(R.id.txt_scroe_three);
            txtCommentCountOne = (TextView) itemView.findViewById(R.id.txt_comment_count_one);
            txtCommentCountTwo = (TextView) itemView.findViewById(R.id.txt_comment_count_two);
            txtCommentCountThree = (TextView) itemView.findViewById(R.id.txt_comment_count_three);
            audioDiscountPriceOne = (TextView) itemView.findViewById(R.id.audio_discount_price_one);
            audioDiscountPriceTwo = (TextView) itemView.findViewById(R.id.audio_discount_price_two);
            audioDiscountPriceThree = (TextView) itemView.findViewById(R.id.audio_discount_price_three);
            audioPriceOne = (TextView) itemView.findViewById(R.id.audio_price_one);
            audioPriceTwo = (TextView) itemView.findViewById(R.id.audio_price_two);
            audioPriceThree = (TextView) itemView.findViewById(R.id.audio_price_three);
            txtBriefOne = (TextView) itemView.findViewById(R.id.txt_brief_one);
            txtBriefTwo = (TextView) itemView.findViewById(R.id.txt_brief_two);
            txtBriefThree = (TextView) itemView.findViewById(R.id.txt_brief_three);
            payCountOne = (TextView) itemView.findViewById(R.id.txt_pay_count_one);
            payCountTwo = (TextView) itemView.findViewById(R.id.txt_pay_count_two);
            payCountThree = (TextView) itemView.findViewById(R.id.txt_pay_count_three);
            albumCountOne = (TextView) itemView.findViewById(R.id.txt_album_count_one);
            albumCountTwo = (TextView) itemView.findViewById(R.id.txt_album_count_two);
            albumCountThree = (TextView) itemView.findViewById(R.id.txt_album_count_three);
            rlAudioChargeOne = (RelativeLayout) itemView.findViewById(R.id.rl_audio_charge_one);
            rlAudioChargeTwo = (RelativeLayout) itemView.findViewById(R.id.rl_audio_charge_two);
            rlAudioChargeThree = (RelativeLayout) itemView.findViewById(R.id.rl_audio_charge_three);
            rlAudioFreeOne = (RelativeLayout) itemView.findViewById(R.id.rl_audio_free_one);
            rlAudioFreeTwo = (RelativeLayout) itemView.findViewById(R.id.rl_audio_free_two);
            rlAudioFreeThree = (RelativeLayout) itemView.findViewById(R.id.rl_audio_free_three);
            llAudioOne = (LinearLayout) itemView.findViewById(R.id.ll_audio_one);
            llAudioTwo = (LinearLayout) itemView.findViewById(R.id.ll_audio_two);
            llAudioThree = (LinearLayout) itemView.findViewById(R.id.ll_audio_three);
            audioDiscountNameOne = (TextView) itemView.findViewById(R.id.audio_discount_name_one);
            audioDiscountNameTwo = (TextView) itemView.findViewById(R.id.audio_discount_name_two);
            audioDiscountNameThree = (TextView) itemView.findViewById(R.id.audio_discount_name_three);
            audioMoneyOne = (TextView) itemView.findViewById(R.id.audio_money_one);
            audioMoneyTwo = (TextView) itemView.findViewById(R.id.audio_money_two);
            audioMoneyThree = (TextView) itemView.findViewById(R.id.audio_money_three);
        }
    }
}
