/*
 * Base for fragments whose layout is inflated through data binding. onCreateView inflates
 * getLayoutRes() into mBinding without attaching it to the container, calls initView, and returns
 * the binding's root. initView may therefore use mBinding, but nothing may use it before
 * onCreateView has run.
 */
package com.raldator.android.askway.base;

import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 用 DataBinding 加载布局的 Fragment
 */
public abstract class BaseBindingFragment<T extends ViewDataBinding> extends BaseFragment implements DataBindingProvider {

    protected T mBinding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToParent is false because the fragment manager attaches the returned view itself.
        mBinding = DataBindingUtil.inflate(inflater, getLayoutRes(), container, false);
        initView(savedInstanceState);
        return mBinding.getRoot();
    }
}
