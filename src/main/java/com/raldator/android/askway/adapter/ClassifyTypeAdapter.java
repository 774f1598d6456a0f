/*
 * Shows a list of classification types as rows, each with a name and an icon, and keeps one row
 * highlighted as the current selection. The data comes from the nested list reached through
 * `classifylist.getData().getData()`, indexed by adapter position. Binding styles each row from
 * `selectedPosition`: the selected row uses the hover icon and accent colours, the others use the
 * normal icon and muted colours. A tap on a different row moves the selection, rebinds every row
 * and then notifies the registered listener.
 */
package com.raldator.android.askway.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.raldator.android.askway.R;
import com.raldator.android.askway.model.BaseDataBean;
import com.raldator.android.askway.model.BaseObjectBean;

public class ClassifyTypeAdapter extends RecyclerView.Adapter<ClassifyTypeAdapter.TypeViewHolder> {

    /**
     * Set through `setOnItemClickListener`; while it is null, taps are ignored and the selection
     * never changes.
     */
    private OnRVItemClickListener onRVItemClickListener;

    private BaseObjectBean<BaseDataBean> classifylist;

    private Context context;

    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    private int selectedPosition = 0;

    public ClassifyTypeAdapter(Context context, BaseObjectBean<BaseDataBean> classifylist) {
        this.classifylist = classifylist;
        this.context = context;
    }

    @Override
    public ClassifyTypeAdapter.TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classify_type, parent, false);
        ClassifyTypeAdapter.TypeViewHolder typeViewHolder = new ClassifyTypeAdapter.TypeViewHolder(view);

        return typeViewHolder;
    }

    @Override
    public void onBindViewHolder(TypeViewHolder holder, final int position) {
        // Each row's data is read fresh from the nested list on every bind, so the list must hold
        // at least `position + 1` entries.
        holder.txtClassifyType.setText(classifylist.getData().getData().get(position).getName());


        if (position == selectedPosition) {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));

            // Falls back to the `img_80` drawable when the hover icon URL is null or "", so a
            // recycled row never keeps another row's icon.
            if (classifylist.getData().getData().get(position).getIconHover() != null && !classifylist.getData().getData().get(position).getIconHover().equals("")) {
                Picasso.with(context).load(classifylist.getData().getData().get(position).getIconHover()).into(holder.imgTypeIcon);
            } else {
                holder.imgTypeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_80));
            }
            holder.txtClassifyType.setTextColor(context.getResources().getColor(R.color.colorAccent));
        } else {
            holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.home_tablayout));

            // The same null-or-empty fallback as the selected branch, but using the normal icon
            // URL.
            if (classifylist.getData().getData().get(position).getIcon() != null && !classifylist.getData().getData().get(position).getIcon().equals("")) {
                Picasso.with(context).load(classifylist.getData().getData().get(position).getIcon()).into(holder.imgTypeIcon);
            } else {
                holder.imgTypeIcon.setImageDrawable(context.getResources().getDrawable(R.mipmap.img_80));
            }
            holder.txtClassifyType.setTextColor(context.getResources().getColor(R.color.item_grid_title));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onRVItemClickListener != null) {
                    // A tap on the row that is already selected does nothing, so the listener
                    // fires only when the selection actually moves.
                    if (selectedPosition != position) {
                        selectedPosition = position;
                        // The full refresh is needed because two rows change at once: the old
                        // selection loses its highlight and the new one gains it.
                        notifyDataSetChanged();
                        onRVItemClickListener.onItemClick(v, position);
                    }
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        // Both branches of the conditional give the list size, so an empty list yields 0.
        return classifylist.getData().getData().size() == 0 ? 0 : classifylist.getData().getData().size();
    }

    public class TypeViewHolder extends RecyclerView.ViewHolder {
        private TextView txtClassifyType;
        private ImageView imgTypeIcon;

        public TypeViewHolder(View itemView) {
            super(itemView);
            txtClassifyType = (TextView) itemView.findViewById(R.id.txt_classify_type);
            imgTypeIcon = (ImageView) itemView.findViewById(R.id.img_type_icon);
        }
    }

    public void setOnItemClickListener(OnRVItemClickListener listener) {
        this.onRVItemClickListener = listener;
    }


}
