/*
 * Subclasses GroupedRecyclerViewAdapter with three fixed groups and checks how groups are
 * flattened into positions. Types must follow each group's header, children and footer in order,
 * and each bound row and each click must report the same group and child. Both tests use the same
 * seven-item layout.
 */
package com.raldator.mylibrary.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.raldator.mylibrary.holder.BaseViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupedRecyclerViewAdapterTest {

    /** 组0：头部+2个子项；组1：只有尾部；组2：头部+1个子项+尾部 */
    private static class Adapter extends GroupedRecyclerViewAdapter {
        /**
         * The three arrays are indexed by group position and must have equal lengths, because
         * getGroupCount uses only children.length.
         */
        private final int[] children = {2, 0, 1};
        private final boolean[] headers = {true, false, true};
        private final boolean[] footers = {false, true, true};

        Adapter(Context context) {
            super(context);
        }

        @Override
        public int getGroupCount() {
            return children.length;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return children[groupPosition];
        }

        @Override
        public boolean hasHeader(int groupPosition) {
            return headers[groupPosition];
        }

        @Override
        public boolean hasFooter(int groupPosition) {
            return footers[groupPosition];
        }

        @Override
        public int getHeaderLayout(int viewType) {
            // All three row types use the same platform layout, so every holder has text1 and the
            // bind methods tell the rows apart with labels such as H0, C0-1 and F2.
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public int getFooterLayout(int viewType) {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public int getChildLayout(int viewType) {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        public void onBindHeaderViewHolder(BaseViewHolder holder, int groupPosition) {
            holder.setText(android.R.id.text1, "H" + groupPosition);
        }

        @Override
        public void onBindFooterViewHolder(BaseViewHolder holder, int groupPosition) {
            holder.setText(android.R.id.text1, "F" + groupPosition);
        }

        @Override
        public void onBindChildViewHolder(BaseViewHolder holder, int groupPosition, int childPosition) {
            holder.setText(android.R.id.text1, "C" + groupPosition + "-" + childPosition);
        }
    }

    private static final int H = GroupedRecyclerViewAdapter.TYPE_HEADER;
    private static final int F = GroupedRecyclerViewAdapter.TYPE_FOOTER;
    private static final int C = GroupedRecyclerViewAdapter.TYPE_CHILD;

    @Test
    public void itemsFollowGroupsWithAndWithoutHeaderAndFooter() {
        // Counting items and getting view types need no attached view, so the activity is not set
        // up.
        Adapter adapter = new Adapter(Robolectric.buildActivity(Activity.class).get());
        // Group 0 gives H,C,C (it has no footer), group 1 gives F only, and group 2 gives H,C,F:
        // 3+1+3 = 7 items.
        int[] types = {H, C, C, F, H, C, F};
        assertEquals(types.length, adapter.getItemCount());
        for (int i = 0; i < types.length; i++) {
            assertEquals("position " + i, types[i], adapter.getItemViewType(i));
        }
    }

    @Test
    public void bindsAndClicksReportTheirGroupAndChild() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        Adapter adapter = new Adapter(activity);
        recyclerView.setAdapter(adapter);
        activity.setContentView(recyclerView);
        // Measuring and laying out by hand, with a tall height, gives all seven positions holders;
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        recyclerView.measure(1000, 5000);
        recyclerView.layout(0, 0, 1000, 5000);

        final List<String> clicks = new ArrayList<>();
        adapter.setOnHeaderClickListener((a, holder, group) -> clicks.add("H" + group));
        adapter.setOnFooterClickListener((a, holder, group) -> clicks.add("F" + group));
        // The listeners build labels in the same format as the bind methods, so one expected list
        // checks both.
        adapter.setOnChildClickListener((a, holder, group, child) -> clicks.add("C" + group + "-" + child));

        List<String> shown = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            shown.add(((TextView) holder.itemView.findViewById(android.R.id.text1)).getText().toString());
            // Clicking in position order makes the order of clicks match the expected list.
            holder.itemView.performClick();
        }
        List<String> expected = Arrays.asList("H0", "C0-0", "C0-1", "F1", "H2", "C2-0", "F2");
        assertEquals(expected, shown);
        assertEquals(expected, clicks);
    }
}
