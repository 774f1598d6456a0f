/*
 * Resolves the app's binding layouts to their binding classes for the data binding runtime.
 * getDataBinder first turns an Android layout resource id into a small internal constant through
 * the lookup table, then checks the root view's tag before building the matching binding.
 * getLayoutId goes the other way, from a tag string back to the layout resource. Each layout must
 * appear in the table, in the switch and in getLayoutId with the same tag text, or one direction
 * of the lookup stops finding it.
 */
package android.databinding;

import android.util.SparseIntArray;
import android.view.View;

import com.raldator.android.askway.R;
import com.raldator.android.askway.databinding.ActivityYonghuxieBindingImpl;
import com.raldator.android.askway.databinding.FrameMainHomeV2BindingImpl;

/**
 * The mapper DataBindingUtil instantiates (normally written by the data binding compiler): maps
 * the app's binding layouts to their binding classes.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Internal numbers start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 is
     * kept to mean "not a binding layout".
     */
    private static final int LAYOUT_ACTIVITYYONGHUXIE = 1;
    private static final int LAYOUT_FRAMEMAINHOMEV2 = 2;

    private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);
    static {
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_yonghuxie, LAYOUT_ACTIVITYYONGHUXIE);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.frame_main_home_v2, LAYOUT_FRAMEMAINHOMEV2);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // A layout id missing from the table yields 0, which skips the switch and ends in the null
        // return below; a plain layout without data binding takes that path.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if (localizedLayoutId > 0) {
            // A root view with no tag, or with a tag that differs from the expected text, does not
            // belong to this layout, so the call throws instead of binding the wrong views.
            final Object tag = view.getTag();
            if (tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            switch (localizedLayoutId) {
                case LAYOUT_ACTIVITYYONGHUXIE: {
                    if ("layout/activity_yonghuxie_0".equals(tag)) {
                        return new ActivityYonghuxieBindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_yonghuxie is invalid. Received: " + tag);
                }
                case LAYOUT_FRAMEMAINHOMEV2: {
                    if ("layout/frame_main_home_v2_0".equals(tag)) {
                        return new FrameMainHomeV2BindingImpl(component, view);
                    }
                    throw new IllegalArgumentException("The tag for frame_main_home_v2 is invalid. Received: " + tag);
                }
            }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // no merge-rooted binding layouts
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if ("layout/activity_yonghuxie_0".equals(tag)) {
            return R.layout.activity_yonghuxie;
        }
        if ("layout/frame_main_home_v2_0".equals(tag)) {
            return R.layout.frame_main_home_v2;
        }
        // 0 means the tag names no layout known here.
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // the layouts declare no variables: BR holds only _all (0)
        return localId == 0 ? "_all" : null;
    }
}
