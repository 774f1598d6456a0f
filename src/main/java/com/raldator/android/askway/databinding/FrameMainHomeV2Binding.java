/*
 * Typed binding for the frame_main_home_v2 layout that holds sixteen of its child views as final
 * fields: a refresh layout, a scroll view, a banner, a recycler list, three image and caption
 * pairs, four bottom images, a title bar and a search text. Callers get an instance from the
 * static inflate overloads, which build the view tree from that layout, or from bind, which wraps
 * a view already inflated from it. Every overload ends in ViewDataBinding helpers keyed by the
 * layout id.
 */
package com.raldator.android.askway.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.raldator.android.askway.R;
import com.raldator.android.askway.view.HotBanner;
import com.raldator.android.askway.view.MyScrollView;

public abstract class FrameMainHomeV2Binding extends ViewDataBinding {
  @NonNull
  public final ImageView bottomimg1;

  @NonNull
  public final ImageView bottomimg2;

  @NonNull
  public final ImageView bottomimg3;

  @NonNull
  public final ImageView bottomimg4;

  @NonNull
  public final MyScrollView homeScrollView;

  @NonNull
  public final TextView homeSearch;

  @NonNull
  public final HotBanner hotBanner;

  @NonNull
  public final RecyclerView hotRecycler;

  @NonNull
  public final SmartRefreshLayout hotRefresh;

  @NonNull
  public final ImageView ppt1;

  @NonNull
  public final ImageView ppt2;

  @NonNull
  public final ImageView ppt3;

  @NonNull
  public final TextView pptv1;

  @NonNull
  public final TextView pptv2;

  @NonNull
  public final TextView pptv3;

  @NonNull
  public final RelativeLayout rlHomeTitle;

  /**
   * Fields are assigned from the arguments in order, so a subclass must pass each view in its
   * matching position; several parameters share a type, so a swap would still compile.
   */
  protected FrameMainHomeV2Binding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView bottomimg1, ImageView bottomimg2, ImageView bottomimg3, ImageView bottomimg4,
      MyScrollView homeScrollView, TextView homeSearch, HotBanner hotBanner,
      RecyclerView hotRecycler, SmartRefreshLayout hotRefresh, ImageView ppt1, ImageView ppt2,
      ImageView ppt3, TextView pptv1, TextView pptv2, TextView pptv3, RelativeLayout rlHomeTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bottomimg1 = bottomimg1;
    this.bottomimg2 = bottomimg2;
    this.bottomimg3 = bottomimg3;
    this.bottomimg4 = bottomimg4;
    this.homeScrollView = homeScrollView;
    this.homeSearch = homeSearch;
    this.hotBanner = hotBanner;
    this.hotRecycler = hotRecycler;
    this.hotRefresh = hotRefresh;
    this.ppt1 = ppt1;
    this.ppt2 = ppt2;
    this.ppt3 = ppt3;
    this.pptv1 = pptv1;
    this.pptv2 = pptv2;
    this.pptv3 = pptv3;
    this.rlHomeTitle = rlHomeTitle;
  }

  @NonNull
  public static FrameMainHomeV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in DataBindingUtil's default component and delegates to the four-argument form.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FrameMainHomeV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root; with false, root only supplies
    // layout params.
    return ViewDataBinding.<FrameMainHomeV2Binding>inflateInternal(inflater, R.layout.frame_main_home_v2, root, attachToRoot, component);
  }

  @NonNull
  public static FrameMainHomeV2Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FrameMainHomeV2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the result stands alone until the caller adds it to a
    // container.
    return ViewDataBinding.<FrameMainHomeV2Binding>inflateInternal(inflater, R.layout.frame_main_home_v2, null, false, component);
  }

  public static FrameMainHomeV2Binding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FrameMainHomeV2Binding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from frame_main_home_v2.
    return (FrameMainHomeV2Binding)bind(component, view, R.layout.frame_main_home_v2);
  }
}
