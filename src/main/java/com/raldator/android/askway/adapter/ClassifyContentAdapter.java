/*
 * Lists SdGoodAlbum entries with the user's avatar and name, the price with a suffix taken from
 * resources, and the sub count. The first three rows also get a numbered "hot" badge. setAlbumList
 * replaces the list, and addsetAlbumList extends it. Both redraw every row. Tapping a row opens
 * AlbumDetailsActivity with the album's id.
 */
package com.raldator.android.askway.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.raldator.android.askway.R;
import com.raldator.android.askway.activity.AlbumDetailsActivity;
import com.raldator.android.askway.model.SdGoodAlbum;
import com.raldator.android.askway.utils.CommonUtils;
import com.raldator.android.askway.view.ImageViewPlus;

import java.text.DecimalFormat;
import java.util.List;

public class ClassifyContentAdapter extends RecyclerView.Adapter<ClassifyContentAdapter.ContentViewHolder> {

    private Context context;
    private List<SdGoodAlbum> albumList;
    public ClassifyContentAdapter(Context context, List<SdGoodAlbum> albumList) {
        this.context = context;
        this.albumList = albumList;
    }

    /**
     * Keeps the caller's list by reference and rebinds every row.
     */
    public void setAlbumList(List<SdGoodAlbum> albumList) {
        this.albumList = albumList;
        notifyDataSetChanged();
    }

    /**
     * Appends into the current list object in place, so the list last passed in also grows. The
     * current list must be non-null and modifiable, or addAll throws.
     */
    public void addsetAlbumList(List<SdGoodAlbum> albumList) {
        this.albumList.addAll(albumList);
        notifyDataSetChanged();
    }

    @Override
    public ContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classify_content, parent, false);
        ContentViewHolder contentViewHolder = new ContentViewHolder(view);
        return contentViewHolder;
    }

    @Override
    public void onBindViewHolder(ContentViewHolder holder, final int position) {

        //专辑详情
        holder.rlClassifyContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, AlbumDetailsActivity.class);
                Bundle bundle = new Bundle();
                // Only the id goes into the Bundle here. No name is passed.
                bundle.putInt("id",albumList.get(position).getId());
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });

        // The resize arguments are raw values of 100, with no dp conversion. The default head
        // image is used both while loading and on failure.
        Picasso.with(context).load(albumList.get(position).getAvatar()+ CommonUtils.qiniuResize(100,100))
                .error(R.mipmap.my_head_default)
                .placeholder(R.mipmap.my_head_default)
                .into(holder.imgClassifyPlus);

        holder.txtUserName.setText(albumList.get(position).getUserName());
        DecimalFormat decimalFormat = new DecimalFormat("0.##");
        // The price is formatted with "0.##" and the boutique_money string is appended, so 10.0
        // shows "10" followed by that suffix.
        holder.txtPrice.setText(decimalFormat.format(albumList.get(position).getPrice())+context.getResources().getString(R.string.boutique_money));
        holder.txtSubCount.setText(String.valueOf(albumList.get(position).getSubCount()));

        // Rows 0, 1 and 2 get the number_hot badge with ranks 1, 2 and 3. INVISIBLE hides the
        // badge on other rows but keeps its space, so the layout stays the same.
        if (position < 3){
            holder.txtClassifyHot.setText(String.format(context.getResources().getString(R.string.number_hot),position+1));
            holder.txtClassifyHot.setVisibility(View.VISIBLE);
        }else {
            holder.txtClassifyHot.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give 0 rows.
        return albumList == null || albumList.size() == 0 ? 0 : albumList.size();
    }

    public class ContentViewHolder extends RecyclerView.ViewHolder {

        private TextView txtUserName;
        private ImageViewPlus imgClassifyPlus;
        private TextView txtContentType,txtPrice,txtSubCount,txtClassifyHot;
        private RelativeLayout rlClassifyContent;

        /**
         * Looks up the row's views once when it is inflated. Binds then reuse these references.
         */
        public ContentViewHolder(View itemView) {
            super(itemView);
            txtUserName = itemView.findViewById(R.id.txt_userName);
            imgClassifyPlus = itemView.findViewById(R.id.img_classify_plus);
            txtContentType = itemView.findViewById(R.id.txt_content_type);
            txtPrice = itemView.findViewById(R.id.txt_price);
            txtSubCount = itemView.findViewById(R.id.txt_subCount);
            txtClassifyHot = itemView.findViewById(R.id.txt_classify_hot);
            rlClassifyContent = itemView.findViewById(R.id.rl_classify_content);
        }
    }
}
