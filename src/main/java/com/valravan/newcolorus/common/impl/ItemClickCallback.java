/*
 * Click hook for RecyclerView items that receives the context, the view holder, the clicked view
 * and the adapter position.
 */
package com.valravan.newcolorus.common.impl;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public interface ItemClickCallback<T> {
    void onItemClick(Context context, RecyclerView.ViewHolder vh, View view, int position);
}
