/*
 * Binds a list of SdGoodsCate categories into RecyclerView rows. Each row shows the category name,
 * a "more" link and up to three album cards from the item_boutique layout. onBindViewHolder reads
 * the category's albums through getAlbums().getSdGoodAlbum() and fills cards one, two and three
 * from indexes 0, 1 and 2. It then hides any card that has no album behind it. A tap on the "more"
 * link opens AlbumMoreActivity for the category, and a tap on a card opens AlbumDetailsActivity
 * for that album, with ids and names passed in a Bundle. setCatesList swaps the whole data set and
 * redraws every row.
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
import com.raldator.android.askway.activity.AlbumMoreActivity;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.model.SdGoodsCate;
import com.raldator.android.askway.view.ratingstar.RatingStarView;

import java.text.DecimalFormat;
import java.util.List;

public class BoutiqueAdapter extends RecyclerView.Adapter<BoutiqueAdapter.BoutiqueViewHolder> {

    /**
     * Used to load images with Picasso, to read string and color resources, and to start the
     * activities from the click listeners.
     */
    private Context context;
    private List<SdGoodsCate> catesList;
    /**
     * Overwritten on every bind, so it holds the albums of the row bound most recently, not of any
     * particular row. The card click listeners do not read it. They look the album up again
     * through catesList.
     */
    private List<SdGoodAlbum> albumList;

    /**
     * The list may be null, because getItemCount reports 0 for it and no row is bound until
     * setCatesList supplies data.
     */
    public BoutiqueAdapter(Context context, List<SdGoodsCate> catesList) {
        this.context = context;
        this.catesList = catesList;
    }

    /**
     * Replaces the reference and calls notifyDataSetChanged, so every visible row is rebound.
     * Nothing is diffed or animated.
     */
    public void setCatesList(List<SdGoodsCate> catesList){
        this.catesList = catesList;
        notifyDataSetChanged();
    }

    @Override
    public BoutiqueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. Passing the parent
        // still lets the root's layout params be resolved.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_boutique, parent, false);
        BoutiqueViewHolder boutiqueViewHolder = new BoutiqueViewHolder(view);
        return boutiqueViewHolder;
    }

    @Override
    public void onBindViewHolder(final BoutiqueViewHolder holder, final int position) {

        holder.txtBoutiqueName.setText(catesList.get(position).getName());
        //精选更多
        holder.txtBoutiqueMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlbumMoreActivity.class);
                Bundle bundle = new Bundle();
                // position is the index captured when the row was bound, and catesList is read at
                // tap time. After setCatesList, a row that has not yet been rebound reads the new
                // list at its old index.
                bundle.putInt("albumId",catesList.get(position).getId());
                bundle.putString("albumName",catesList.get(position).getName());
                // The fixed string "2" is passed as-is under the key "kidType".
                bundle.putString("kidType","2");
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        // Requires getAlbums() to be non-null for every category. Otherwise the bind throws before
        // any card is filled.
        albumList = catesList.get(position).getAlbums().getSdGoodAlbum();

        // The pattern "0.0" always prints exactly one decimal for the score, so 4 becomes "4.0".
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        // The pattern "0.##" drops trailing zeros from prices, so 25.0 prints "25" and 25.5 prints
        // "25.5".
        DecimalFormat decimalFormatprice = new DecimalFormat("0.##");
        // The loop runs over every album, but the switch has cases only for 0, 1 and 2. Indexes 3
        // and above match no case, so at most three cards are filled.
        for (int i = 0 ; i < albumList.size() ; i++){

            switch (i){

                case 0 :
                    // The img_120 placeholder shows until the cover loads. Picasso also replaces
                    // any earlier request on this ImageView when the holder is recycled.
                    Picasso.with(context).load(albumList.get(0).getCover())
                            .placeholder(R.mipmap.img_120)
                            .into(holder.imgBoutiqueOne);
                    holder.txtNameOne.setText(albumList.get(0).getName());
                    // The same score drives the star view and the formatted number beside it.
                    holder.ratingBarOne.setRating(albumList.get(0).getCommentScroe());
                    holder.txtScroeOne.setText(decimalFormat.format(albumList.get(0).getCommentScroe()));
                    // The comment_count resource is used as a format pattern, and the comment
                    // count is its argument.
                    holder.txtCommentCountOne.setText(String.format(context.getResources().getString(R.string.comment_count),
                            albumList.get(0).getCommentCount()));
                    holder.boutiquePriceOne.setText(decimalFormatprice.format(albumList.get(0).getPrice()));
                    // A discount of 1 or more means no discount. The discount label and the
                    // discounted price are hidden, and the price takes the accent color.
                    if (albumList.get(0).getDiscount() >= 1){
                        holder.boutiqueNameOne.setVisibility(View.GONE);
                        holder.boutiqueDiscountPriceOne.setVisibility(View.GONE);
                        holder.boutiqueMoneyOne.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    }else {
                        holder.boutiqueNameOne.setVisibility(View.VISIBLE);
                        holder.boutiqueDiscountPriceOne.setVisibility(View.VISIBLE);
                        holder.boutiqueMoneyOne.setTextColor(context.getResources().getColor(R.color.discount_color));
                        // The discounted price is price times discount, prefixed with "/". For a
                        // price of 20 and a discount of 0.8, this gives 16.0, shown as "/16".
                        holder.boutiqueDiscountPriceOne.setText("/"+decimalFormatprice.format(albumList.get(0).getPrice()*albumList.get(0).getDiscount()));
                    }

                    //精选专辑详情
                    holder.llBoutiqueOne.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AlbumDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            // The album is looked up through catesList at tap time instead of
                            // through the albumList field, which later binds of other rows
                            // overwrite.
                            bundle.putInt("id",catesList.get(position).getAlbums().getSdGoodAlbum().get(0).getId());
                            bundle.putString("name",catesList.get(position).getAlbums().getSdGoodAlbum().get(0).getName());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });

                    break;

                case 1:
                    // This case fills the second card from index 1, with the same steps as the
                    // first card.
                    Picasso.with(context).load(albumList.get(1).getCover())
                            .placeholder(R.mipmap.img_120)
                            .into(holder.imgBoutiqueTwo);
                    holder.txtNameTwo.setText(albumList.get(1).getName());
                    holder.ratingBarTwo.setRating(albumList.get(1).getCommentScroe());
                    holder.txtScroeTwo.setText(decimalFormat.format(albumList.get(1).getCommentScroe()));
                    holder.txtCommentCountTwo.setText(String.format(context.getResources().getString(R.string.comment_count),
                            albumList.get(1).getCommentCount()));
                    holder.boutiquePriceTwo.setText(decimalFormatprice.format(albumList.get(1).getPrice()));
                    if (albumList.get(1).getDiscount() >= 1){
                        holder.boutiqueNameTwo.setVisibility(View.GONE);
                        holder.boutiqueDiscountPriceTwo.setVisibility(View.GONE);
                        holder.boutiqueMoneyTwo.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    }else {
                        holder.boutiqueNameTwo.setVisibility(View.VISIBLE);
                        holder.boutiqueDiscountPriceTwo.setVisibility(View.VISIBLE);
                        holder.boutiqueMoneyTwo.setTextColor(context.getResources().getColor(R.color.discount_color));
                        // This is the same computation as the first card. For example, a price of
                        // 30 and a discount of 0.5 show "/15".
                        holder.boutiqueDiscountPriceTwo.setText("/"+decimalFormatprice.format(albumList.get(1).getPrice()*albumList.get(1).getDiscount()));
                    }

                    //精选专辑详情
                    holder.llBoutiqueTwo.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AlbumDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            // The second card's listener reads index 1 of this row's albums at tap
                            // time.
                            bundle.putInt("id",catesList.get(position).getAlbums().getSdGoodAlbum().get(1).getId());
                            bundle.putString("name",catesList.get(position).getAlbums().getSdGoodAlbum().get(1).getName());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });

                    break;

                case 2:
                    // This case fills the third card from index 2, with the same steps as the
                    // first card.
                    Picasso.with(context).load(albumList.get(2).getCover())
                            .placeholder(R.mipmap.img_120)
                            .into(holder.imgBoutiqueThree);
                    holder.txtNameThree.setText(albumList.get(2).getName());
                    holder.ratingBarThree.setRating(albumList.get(2).getCommentScroe());
                    holder.txtScroeThree.setText(decimalFormat.format(albumList.get(2).getCommentScroe()));
                    holder.txtCommentCountThree.setText(String.format(context.getResources().getString(R.string.comment_count),
                            albumList.get(2).getCommentCount()));
                    holder.boutiquePriceThree.setText(decimalFormatprice.format(albumList.get(2).getPrice()));
                    if (albumList.get(2).getDiscount() >= 1){
                        holder.boutiqueNameThree.setVisibility(View.GONE);
                        holder.boutiqueDiscountPriceThree.setVisibility(View.GONE);
                        holder.boutiqueMoneyThree.setTextColor(context.getResources().getColor(R.color.colorAccent));
                    }else {
                        holder.boutiqueNameThree.setVisibility(View.VISIBLE);
                        holder.boutiqueDiscountPriceThree.setVisibility(View.VISIBLE);
                        holder.boutiqueMoneyThree.setTextColor(context.getResources().getColor(R.color.discount_color));
                        holder.boutiqueDiscountPriceThree.setText("/"+decimalFormatprice.format(albumList.get(2).getPrice()*albumList.get(2).getDiscount()));
                    }

                    //精选专辑详情
                    holder.llBoutiqueThree.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, AlbumDetailsActivity.class);
                            Bundle bundle = new Bundle();
                            // The third card's listener reads index 2 of this row's albums at tap
                            // time.
                            bundle.putInt("id",catesList.get(position).getAlbums().getSdGoodAlbum().get(2).getId());
                            bundle.putString("name",catesList.get(position).getAlbums().getSdGoodAlbum().get(2).getName());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }
                    });

                    break;
            }
        }

        // Card visibility follows the album count. With 2 albums, cards one and two show and card
        // three is GONE. With 0 albums, all three are hidden. A hidden card in a recycled holder
        // keeps its earlier content and listener, but it is not shown.
        if (albumList.size() >= 3){
            holder.llBoutiqueOne.setVisibility(View.VISIBLE);
            holder.llBoutiqueTwo.setVisibility(View.VISIBLE);
            holder.llBoutiqueThree.setVisibility(View.VISIBLE);
        }else if (albumList.size() == 2){
            holder.llBoutiqueOne.setVisibility(View.VISIBLE);
            holder.llBoutiqueTwo.setVisibility(View.VISIBLE);
            holder.llBoutiqueThree.setVisibility(View.GONE);
        }else if (albumList.size() == 1){
            holder.llBoutiqueOne.setVisibility(View.VISIBLE);
            holder.llBoutiqueTwo.setVisibility(View.GONE);
            holder.llBoutiqueThree.setVisibility(View.GONE);
        }else {
            holder.llBoutiqueOne.setVisibility(View.GONE);
            holder.llBoutiqueTwo.setVisibility(View.GONE);
            holder.llBoutiqueThree.setVisibility(View.GONE);
        }

    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 rows.
        return catesList == null || catesList.size() == 0 ? 0 : catesList.size();
    }

    /**
     * Looks up every view of the row once when it is inflated, so binds do not repeat
     * findViewById. The fields come in three matching groups, one per album card.
     */
    public class BoutiqueViewHolder extends RecyclerView.ViewHolder {

        private TextView txtBoutiqueName,txtBoutiqueMore;
        private ImageView imgBoutiqueOne;
        private TextView txtNameOne;
        private RatingStarView ratingBarOne;
        private TextView txtScroeOne;
        private TextView txtCommentCountOne,boutiqueDiscountPriceOne,boutiquePriceOne,boutiqueNameOne,boutiqueMoneyOne;

        private ImageView imgBoutiqueTwo;
        private TextView txtNameTwo;
        private RatingStarView ratingBarTwo;
        private TextView txtScroeTwo;
        private TextView txtCommentCountTwo,boutiqueDiscountPriceTwo,boutiquePriceTwo,boutiqueNameTwo,boutiqueMoneyTwo;

        private ImageView imgBoutiqueThree;
        private TextView txtNameThree;
        private RatingStarView ratingBarThree;
        private TextView txtScroeThree;
        private TextView txtCommentCountThree,boutiqueDiscountPriceThree,boutiquePriceThree,boutiqueNameThree,boutiqueMoneyThree;

        /**
         * These are the container of each card. Their visibility and click listeners are set on
         * every bind.
         */
        private LinearLayout llBoutiqueOne,llBoutiqueTwo,llBoutiqueThree;

        /**
         * The IDs must exist in item_boutique, or the fields stay null and the first bind fails.
         */
        public BoutiqueViewHolder(View itemView) {
            super(itemView);
            txtBoutiqueName = itemView.findViewById(R.id.txt_boutique_name);
            txtBoutiqueMore = itemView.findViewById(R.id.txt_boutique_more);

            imgBoutiqueOne = itemView.findViewById(R.id.img_boutique_one);
            txtNameOne = itemView.findViewById(R.id.txt_name_one);
            ratingBarOne = itemView.findViewById(R.id.rating_bar_one);
            txtScroeOne = itemView.findViewById(R.id.txt_scroe_one);
            txtCommentCountOne = itemView.findViewById(R.id.txt_comment_count_one);
            boutiqueDiscountPriceOne = itemView.findViewById(R.id.boutique_discount_price_one);
            boutiquePriceOne = itemView.findViewById(R.id.boutique_price_one);
            boutiqueNameOne = itemView.findViewById(R.id.boutique_name_one);
            boutiqueMoneyOne = itemView.findViewById(R.id.boutique_money_one);

            imgBoutiqueTwo = itemView.findViewById(R.id.img_boutique_two);
            txtNameTwo = itemView.findViewById(R.id.txt_name_two);
            ratingBarTwo = itemView.findViewById(R.id.rating_bar_two);
            txtScroeTwo = itemView.findViewById(R.id.txt_scroe_two);
            txtCommentCountTwo = itemView.findViewById(R.id.txt_comment_count_two);
            boutiqueDiscountPriceTwo = itemView.findViewById(R.id.boutique_discount_price_two);
            boutiquePriceTwo = itemView.findViewById(R.id.boutique_price_two);
            boutiqueNameTwo = itemView.findViewById(R.id.boutique_name_two);
            boutiqueMoneyTwo = itemView.findViewById(R.id.boutique_money_two);

            imgBoutiqueThree = itemView.findViewById(R.id.img_boutique_three);
            txtNameThree = itemView.findViewById(R.id.txt_name_three);
            ratingBarThree = itemView.findViewById(R.id.rating_bar_three);
            txtScroeThree = itemView.findViewById(R.id.txt_scroe_three);
            txtCommentCountThree = itemView.findViewById(R.id.txt_comment_count_three);
            boutiqueDiscountPriceThree = itemView.findViewById(R.id.boutique_discount_price_three);
            boutiquePriceThree = itemView.findViewById(R.id.boutique_price_three);
            boutiqueNameThree = itemView.findViewById(R.id.boutique_name_three);
            boutiqueMoneyThree = itemView.findViewById(R.id.boutique_money_three);

            llBoutiqueOne = itemView.findViewById(R.id.ll_boutique_one);
            llBoutiqueTwo = itemView.findViewById(R.id.ll_boutique_two);
            llBoutiqueThree = itemView.findViewById(R.id.ll_boutique_three);

        }
    }
}
