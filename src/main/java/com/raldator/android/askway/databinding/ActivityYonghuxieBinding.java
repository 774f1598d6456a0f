/*
 * Typed binding for the activity_yonghuxie layout that exposes its action bar view and text view
 * as final fields. The static inflate overloads build the view tree from that layout, and bind
 * wraps a view already inflated from it. The shorter overloads pass DataBindingUtil's default
 * component to the deprecated ones that take an explicit component.
 */
package com.raldator.android.askway.databinding;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldator.android.askway.R;
import com.raldator.android.askway.view.ActionBarView;

public abstract class ActivityYonghuxieBinding extends ViewDataBinding {
  @NonNull
  public final ActionBarView myBuyTitle;

  @NonNull
  public final TextView wenben;

  /**
   * Subclasses pass in the child views they have already located; _localFieldCount goes to
   * ViewDataBinding unchanged.
   */
  protected ActivityYonghuxieBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ActionBarView myBuyTitle, TextView wenben) {
    super(_bindingComponent, _root, _localFieldCount);
    this.myBuyTitle = myBuyTitle;
    this.wenben = wenben;
  }

  @NonNull
  public static ActivityYonghuxieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityYonghuxieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityYonghuxieBinding>inflateInternal(inflater, R.layout.activity_yonghuxie, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityYonghuxieBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityYonghuxieBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the inflated root comes back unattached and its layout params are not
    // resolved against any container.
    return ViewDataBinding.<ActivityYonghuxieBinding>inflateInternal(inflater, R.layout.activity_yonghuxie, null, false, component);
  }

  public static ActivityYonghuxieBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityYonghuxieBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must have been inflated from activity_yonghuxie, since the layout id is what picks
    // this binding type for the cast.
    return (ActivityYonghuxieBinding)bind(component, view, R.layout.activity_yonghuxie);
  }
}
