/*
 * Base GridView that registers itself as its own scroll listener and forwards each onScroll call
 * to an optional ItemClickListener. Over-scroll effects and both scrollbars are forced off
 * whatever callers request, and isShown reports the stats field instead of real visibility.
 * Construction runs the style, attribute, listener and data hooks and then registers the scroll
 * listener; there is no initViews step.
 */
package com.valravan.newcolorus.common.basic;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class BaseGridView extends GridView implements AbsListView.OnScrollListener, ViewStats {
    protected ViewStats.Stats stats = ViewStats.Stats.NONE;

    public BaseGridView(Context context) {
        this(context, null);
    }
    public BaseGridView (Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(attrs);
    }

    public void initAttributes(AttributeSet attrs) {
        initStyle();
        readAttributes(attrs);
        initListeners();
        initData();
        // Registration happens after the hooks, so a setOnScrollListener call made in
        // initListeners is overwritten. A later call from elsewhere stops forwarding to
        // simpleListener.
        registerScrollListener();
    }

    public void registerScrollListener(){
        setOnScrollListener(this);
    }

    @Override
    public boolean isShown() {
        return stats == Stats.OPEN;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        updateSize(getWidth(), getHeight());
        drawContent(canvas,getWidth(), getHeight());
        canvas.restore();
        super.onDraw (canvas);
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseResources();
        super.onDetachedFromWindow();
    }

    @Override
    public void setSelectionFromTop(int position, int y) {
        super.setSelectionFromTop(position, y);
    }

    @Override
    public void setOverScrollMode(int mode) {
        // The mode argument is ignored and OVER_SCROLL_NEVER is always applied.
        super.setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    @Override
    public void setVerticalScrollBarEnabled(boolean enabled) {
        // The scrollbar stays disabled whatever value is passed.
        super.setVerticalScrollBarEnabled(false);
    }
    @Override
    public void setHorizontalScrollBarEnabled(boolean enabled) {
        // The same holds for the horizontal scrollbar.
        super.setHorizontalScrollBarEnabled(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Scroll state changes are not forwarded. Only position updates reach the listener, and
        // only when one is set.
        if(!ObjectUtils.isNull(simpleListener))simpleListener.onScroll(view,firstVisibleItem, visibleItemCount, totalItemCount);
    }

    public void setOnSimpleListener(ItemClickListener listener){
        this.simpleListener = listener;
    }
    /**
     * This is null until setOnSimpleListener is called, and onScroll skips forwarding while it is
     * null.
     */
    protected ItemClickListener simpleListener;

    public void initListeners(){}
    public void updateSize(int w, int h){}
    public void drawContent(Canvas canvas, int width, int height){}

    public void initData(){}
    public void readAttributes(AttributeSet attrs){}
    public void initStyle(){}
    public void releaseResources(){}
    public int getInflateResourceId() { return -1; }

}
