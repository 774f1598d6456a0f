/*
 * Binding for the agreement screen layout. The constructor has mapBindings collect three views:
 * the root LinearLayout at index 0 and the views with ids my_buy_title and wenben at the indices
 * set in sViewsWithIds. It passes the last two to the base class as fields, clears the root's tag
 * and schedules a first binding. The layout declares no variables or expressions, so the dirty
 * flags only record that a rebind was asked for, and executeBindings has nothing to apply.
 */
package com.raldator.android.askway.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldator.android.askway.R;
import com.raldator.android.askway.view.ActionBarView;

public class ActivityYonghuxieBindingImpl extends ActivityYonghuxieBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // These are indices in the bindings array. Index 0 is the root, so the count passed to
        // mapBindings is 3.
        sViewsWithIds.put(R.id.my_buy_title, 1);
        sViewsWithIds.put(R.id.wenben, 2);
    }
    // dirty flags; -1 marks everything as needing a rebind
    private long mDirtyFlags = -1L;
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public ActivityYonghuxieBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }
    private ActivityYonghuxieBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (ActionBarView) bindings[1]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // The tag that DataBinderMapperImpl checked is cleared once mapping is done.
        this.mboundView0.setTag(null);
        // setRootTag stores this binding on the root view, so DataBindingUtil.getBinding(root) can
        // find it later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // There are no variables, so the single bit 0x1 just means "rebind everything".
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
        // No variables are declared, so nothing changes, and the call reports true for any id.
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
            // Clearing the flags under the lock makes hasPendingBindings return false afterwards.
            // No views are updated because the layout has no expressions.
            mDirtyFlags = 0;
        }
    }
}
