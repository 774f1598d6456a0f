/*
 * Turns groups into one flat RecyclerView list, where each group adds an optional header, then its
 * children, then an optional footer. Subclasses supply the counts, layouts and binding. locate
 * maps a flat position back to group, type and child index, and getItemViewType, onBindViewHolder
 * and the click handler all rely on it. Counts are asked of the subclass again on every call, so
 * after data changes changeDataSet has to run before the list is used again.
 */
package com.raldator.mylibrary.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.raldator.mylibrary.holder.BaseViewHolder;

/**
 * 分组列表：每组依次为 头部（可选）、子项、尾部（可选）
 */
public abstract class GroupedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int TYPE_HEADER = 1;
    public static final int TYPE_FOOTER = 2;
    public static final int TYPE_CHILD = 3;

    protected Context mContext;
    private OnHeaderClickListener mOnHeaderClickListener;
    private OnFooterClickListener mOnFooterClickListener;
    private OnChildClickListener mOnChildClickListener;

    public GroupedRecyclerViewAdapter(Context context) {
        mContext = context;
    }

    public abstract int getGroupCount();

    public abstract int getChildrenCount(int groupPosition);

    public abstract boolean hasHeader(int groupPosition);

    public abstract boolean hasFooter(int groupPosition);

    /**
     * Always receives TYPE_HEADER, because the view type carries no group; every group's header
     * shares one layout. The same holds for the footer and child getters.
     */
    public abstract int getHeaderLayout(int viewType);

    public abstract int getFooterLayout(int viewType);

    public abstract int getChildLayout(int viewType);

    public abstract void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition);

    public abstract void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition);

    /**
     * Forwards to notifyDataSetChanged so that every position is located again against the new
     * counts.
     */
    public void changeDataSet() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        // Adds up the header, children and footer of each group. A group with a header and 2
        // children but no footer, plus a group with 1 child and a footer, gives 3 + 2 = 5.
        for (int group = 0; group < getGroupCount(); group++) {
            count += countGroupItem(group);
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1];
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The header and footer types choose their own layout getters; any other type uses
        // getChildLayout.
        int layout = viewType == TYPE_HEADER ? getHeaderLayout(viewType)
                : viewType == TYPE_FOOTER ? getFooterLayout(viewType) : getChildLayout(viewType);
        return new BaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final BaseViewHolder holder = (BaseViewHolder) viewHolder;
        int[] item = locate(position);
        // The listener is replaced on every bind. It locates the row again at click time from
        // getAdapterPosition instead of reusing item, because the row may have moved since it was
        // bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // NO_POSITION means the holder no longer has a place in the adapter, so the click
                // is dropped.
                if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                    return;
                }
                int[] clicked = locate(holder.getAdapterPosition());
                if (clicked[1] == TYPE_HEADER && mOnHeaderClickListener != null) {
                    mOnHeaderClickListener.onHeaderClick(GroupedRecyclerViewAdapter.this, holder, clicked[0]);
                } else if (clicked[1] == TYPE_FOOTER && mOnFooterClickListener != null) {
                    mOnFooterClickListener.onFooterClick(GroupedRecyclerViewAdapter.this, holder, clicked[0]);
                } else if (clicked[1] == TYPE_CHILD && mOnChildClickListener != null) {
                    mOnChildClickListener.onChildClick(GroupedRecyclerViewAdapter.this, holder, clicked[0], clicked[2]);
                }
            }
        });
        // Anything that is not a header or footer is bound as a child, with its index inside the
        // group.
        if (item[1] == TYPE_HEADER) {
            onBindHeaderViewHolder(holder, item[0]);
        } else if (item[1] == TYPE_FOOTER) {
            onBindFooterViewHolder(holder, item[0]);
        } else {
            onBindChildViewHolder(holder, item[0], item[2]);
        }
    }

    private int countGroupItem(int groupPosition) {
        return (hasHeader(groupPosition) ? 1 : 0) + getChildrenCount(groupPosition) + (hasFooter(groupPosition) ? 1 : 0);
    }

    /** 列表位置 → {组, 类型, 组内子项位置}；不是子项时子项位置为 -1 */
    private int[] locate(int position) {
        // Walks the groups in order, subtracting each group's size until the position falls inside
        // one, so the cost grows with the number of earlier groups.
        for (int group = 0; group < getGroupCount(); group++) {
            int count = countGroupItem(group);
            if (position < count) {
                if (hasHeader(group)) {
                    if (position == 0) {
                        return new int[]{group, TYPE_HEADER, -1};
                    }
                    // After the header, position counts from the first child.
                    position--;
                }
                if (position < getChildrenCount(group)) {
                    return new int[]{group, TYPE_CHILD, position};
                }
                // Since position is below count, only the footer remains. With the groups from
                // getItemCount, position 4 becomes 4 - 3 = 1 in group 1. That group has no header
                // and 1 is not below its 1 child, so position 4 is group 1's footer.
                return new int[]{group, TYPE_FOOTER, -1};
            }
            position -= count;
        }
        // Reached for positions at or past getItemCount. The message shows the position left after
        // subtracting every group, not the one that was passed in.
        throw new IndexOutOfBoundsException("position " + position);
    }

    public void setOnHeaderClickListener(OnHeaderClickListener listener) {
        mOnHeaderClickListener = listener;
    }

    public void setOnFooterClickListener(OnFooterClickListener listener) {
        mOnFooterClickListener = listener;
    }

    public void setOnChildClickListener(OnChildClickListener listener) {
        mOnChildClickListener = listener;
    }

    public interface OnHeaderClickListener {
        void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnFooterClickListener {
        void onFooterClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition);
    }

    public interface OnChildClickListener {
        void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition);
    }
}
