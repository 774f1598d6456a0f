/*
 * Turns a list of categories into a grouped list: each category is one group with a header row and
 * one child row per album, and only groups 1 and 2 also get a footer. The counting methods and
 * every bind method read the same catesList by group and child position, so that list must stay
 * unchanged between a count and the binds that follow it. setCatesList swaps in a new list and
 * calls changeDataSet so the grouped positions are rebuilt. Child rows show the cover, title,
 * author and brief, subscriber count or update time, play count and a price label.
 */
package com.raldator.android.askway.adapter;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.util.DensityUtil;
import com.squareup.picasso.Picasso;
import com.raldator.android.askway.R;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.model.SdGoodsCate;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.utils.StringFormatUtil;
import com.raldator.mylibrary.adapter.GroupedRecyclerViewAdapter;
import com.raldator.mylibrary.holder.BaseViewHolder;

import java.text.DecimalFormat;
import java.util.List;

public class HomeAdapter extends GroupedRecyclerViewAdapter {
    private Context context;
    private List<SdGoodsCate> catesList;

    public HomeAdapter(Context context, List<SdGoodsCate> catesList) {
        super(context);
        this.context = context;
        this.catesList = catesList;
    }

    public void setCatesList(List<SdGoodsCate> catesList) {
        this.catesList = catesList;
        changeDataSet();
    }

    @Override
    public int getGroupCount() {
        // A null list, as before data arrives, yields zero groups and so an empty list.
        if (catesList == null)
            return 0;
        return catesList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose album list is null gets zero children but still shows its header.
        if (catesList != null && (catesList.get(groupPosition).getAlbums().getSdGoodAlbum() != null)) {
            Log.e("childcount", "" + (catesList.get(groupPosition).getAlbums().getSdGoodAlbum().size() + groupPosition));
            return catesList.get(groupPosition).getAlbums().getSdGoodAlbum().size();
        }
        return 0;
    }

    @Override
    public boolean hasHeader(int groupPosition) {
        return true;
    }

    @Override
    public boolean hasFooter(int groupPosition) { //是否要底部view
        // Footers go only on the second and third groups; for example, groups 0, 3 and 4 get none.
        if (groupPosition == 1 || groupPosition == 2) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int getHeaderLayout(int viewType) {
        return R.layout.item_home_theme;
    }

    @Override
    public int getFooterLayout(int viewType) {
        return R.layout.item_home_theme1;
    }

    @Override
    public int getChildLayout(int viewType) {
        return R.layout.item_home_album;
    }

    @Override
    public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
        holder.setText(R.id.txt_album_name, catesList.get(groupPosition).getName());
        // The first two groups show the same link text and every later group clears it, so a
        // recycled header never keeps stale text.
        if (groupPosition == 0) {
            holder.setText(R.id.txt_album_name1, "查看全部");
        } else if (groupPosition == 1) {
            holder.setText(R.id.txt_album_name1, "查看全部");
        } else {
            holder.setText(R.id.txt_album_name1, "");
        }
    }

    @Override
    public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {

    }

    @Override
    public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {

        // Pattern "0.##" drops trailing zeros: 12.50 prints as "12.5" and 12.00 as "12".
        DecimalFormat decimalFormatprice = new DecimalFormat("0.##");

        // The cover URL gets a resize suffix for an 80 by 112 dp box, converted to pixels, and the
        // placeholder shows until the image loads.
        Picasso.with(context).load(catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getCover() + CommonUtils.qiniuResize(DensityUtil.dp2px(80), DensityUtil.dp2px(112))).placeholder(R.mipmap.home_placeholder).into((ImageView) holder.get(R.id.img_home_cover));
        holder.setText(R.id.home_name, catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getName());
        holder.setText(R.id.home_user_name, catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getUserName() + " | " + catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getBrief());

        // The first group always shows the subscriber count; other groups show the update time
        // only when the album flag asks for it.
        if (groupPosition == 0) {
            holder.setText(R.id.home_sub_count, catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getSubCount() + "人订阅");
        } else {
            if (catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).isShowUpdateTime()) {
                holder.setText(R.id.home_sub_count, "更新:" + catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getUpdateTimeFormat());
            } else {
                holder.setText(R.id.home_sub_count, catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getSubCount() + "人订阅");
            }
        }

        holder.setText(R.id.home_play_count, CommonUtils.formatPayCount(catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getPayCount()));

        // The price label checks in order: bought, then free when the price is 0, then the full or
        // discounted price.
        if (catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).isBuy()){
            holder.setText(R.id.home_price,"已购");
        }else if (catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getPrice() == 0){
            holder.setText(R.id.home_price,"免费");
        }else {
            // A discount of exactly 1 means no discount, so only the formatted price and the
            // currency string are shown.
            if (catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getDiscount() == 1) {
                holder.setText(R.id.home_price, decimalFormatprice.format(catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getPrice()) + context.getResources().getString(R.string.boutique_money));
            } else {
                // The text is the original price, a space, then price times discount and the
                // currency, e.g. price 10 and discount 0.8 give "10 8" plus the currency. The
                // original price substring and a colour resource go to StringFormatUtil, and the
                // result of fillColorSize is set as the text.
                StringFormatUtil stringFormatUtil = new StringFormatUtil(context, decimalFormatprice.format(catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getPrice()) + " " + decimalFormatprice.format(catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getPrice() * catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getDiscount()) + context.getResources().getString(R.string.boutique_money), decimalFormatprice.format(catesList.get(groupPosition).getAlbums().getSdGoodAlbum().get(childPosition).getPrice()), R.color.home_text_content);
                ((TextView) holder.get(R.id.home_price)).setText(stringFormatUtil.fillColorSize().getResult());
            }
        }
    }
}
