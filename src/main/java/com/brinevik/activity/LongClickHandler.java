/*
 * Returning true marks each long press as handled, so the view does nothing further with it.
 */
package com.brinevik.activity;

import android.view.View;

/**
 * 页面的长按：消费掉，不弹出选择和复制菜单
 */
public class LongClickHandler implements View.OnLongClickListener {

    @Override
    public boolean onLongClick(View view) {
        return true;
    }
}
