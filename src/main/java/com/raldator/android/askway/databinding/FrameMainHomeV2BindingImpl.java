/*
 * Concrete binding for frame_main_home_v2 that locates the layout's views and hands them to the
 * parent class. The static table maps each view id to a slot in the array that mapBindings fills
 * while walking the root, and the constructor casts each slot to its widget type. The layout
 * declares no variables, so the dirty-flag cycle of invalidateAll, hasPendingBindings and
 * executeBindings only sets and clears a flag.
 */
package com.raldator.android.askway.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.raldator.android.askway.R;
import com.raldator.android.askway.view.HotBanner;
import com.raldator.android.askway.view.MyScrollView;

public class FrameMainHomeV2BindingImpl extends FrameMainHomeV2Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is kept for the root view, so ids take slots 1 through 16; the constructor's
        // array indices must stay in step with these numbers.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.hot_refresh, 1);
        sViewsWithIds.put(R.id.home_scroll_view, 2);
        sViewsWithIds.put(R.id.hot_banner, 3);
        sViewsWithIds.put(R.id.hot_recycler, 4);
        sViewsWithIds.put(R.id.ppt1, 5);
        sViewsWithIds.put(R.id.pptv1, 6);
        sViewsWithIds.put(R.id.ppt2, 7);
        sViewsWithIds.put(R.id.pptv2, 8);
        sViewsWithIds.put(R.id.ppt3, 9);
        sViewsWithIds.put(R.id.pptv3, 10);
        sViewsWithIds.put(R.id.bottomimg1, 11);
        sViewsWithIds.put(R.id.bottomimg2, 12);
        sViewsWithIds.put(R.id.bottomimg3, 13);
        sViewsWithIds.put(R.id.bottomimg4, 14);
        sViewsWithIds.put(R.id.rl_home_title, 15);
        sViewsWithIds.put(R.id.home_search, 16);
    }
    // dirty flags; -1 marks everything as needing a rebind
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public FrameMainHomeV2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 17 is the array size: the root plus the sixteen id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 17, sIncludes, sViewsWithIds));
    }
    private FrameMainHomeV2BindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ImageView) bindings[11]
            , (ImageView) bindings[12]
            , (ImageView) bindings[13]
            , (ImageView) bindings[14]
            , (MyScrollView) bindings[2]
            , (TextView) bindings[16]
            , (HotBanner) bindings[3]
            , (RecyclerView) bindings[4]
            , (SmartRefreshLayout) bindings[1]
            , (ImageView) bindings[5]
            , (ImageView) bindings[7]
            , (ImageView) bindings[9]
            , (TextView) bindings[6]
            , (TextView) bindings[8]
            , (TextView) bindings[10]
            , (RelativeLayout) bindings[15]
            );
        // Slot 0 holds the root RelativeLayout; its plain tag is cleared, and setRootTag then
        // attaches this binding to root.
        this.mboundView0 = (RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty straight away, so a first pass is scheduled even though nothing
        // has been set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // One bit is enough because the layout has no variables; the lock guards
                // mDirtyFlags against a concurrent executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            // Clearing the flags under the lock makes hasPendingBindings return false afterwards;
            // with no variables, there are no values to apply to the views.
            mDirtyFlags = 0;
        }
    }
}
