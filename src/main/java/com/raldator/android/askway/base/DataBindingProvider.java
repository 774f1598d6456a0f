package com.raldator.android.askway.base;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;

/**
 * 提供 DataBinding 支持时的通用约定
 */
public interface DataBindingProvider {

    /**
     * 返回布局
     *
     * @return 布局的 layoutId
     */
    @LayoutRes
    int getLayoutRes();


    /**
     * 初始化控件
     *
     * @param savedInstanceState 这个 Bundle
     */
    void initView(@Nullable Bundle savedInstanceState);

}
