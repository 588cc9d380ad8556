/*
 * Base fragment that inflates the layout from getLayoutRes and runs the hooks data, bindViews,
 * listeners and extras against a stored root view. It owns a WeakHandler that delivers messages to
 * onMessage, which does nothing by default. Hiding the fragment detaches the handler, starts a
 * cache-clearing task and requests garbage collection. Showing it again builds a new handler and
 * reruns every hook on the same root view, so hooks must be safe to repeat.
 */
package com.valravan.newcolorus.common.basic;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valravan.newcolorus.common.impl.MessageCallback;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.manager.ActivityStack;
import com.valravan.newcolorus.common.util.WeakHandler;
import com.valravan.newcolorus.common.util.glide.CacheClearTask;

public class BaseFragment extends Fragment implements ViewStats , MessageCallback {

    protected ViewStats.Stats stats = Stats.NONE;
    protected WeakHandler helper;
    /**
     * Stored so that onHiddenChanged can rerun setupViews without inflating again.
     */
    private View rootView;
    public BaseFragment()
    {
        helper= new WeakHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // -1 is not a layout id the inflater can load, so subclasses must override getLayoutRes.
        rootView = inflater.inflate(getLayoutRes(), container, false);
        setupViews(rootView);
        return rootView;
    }

    public void setupViews(View rootView) {
        initData();
        bindViews(rootView);
        initListeners(rootView);
        initExtras(rootView);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden) {
            helper = new WeakHandler(this);
            // Each time the fragment is shown, all four hooks run again on the existing views.
            setupViews(rootView);
        }
        else releaseCache();
    }

    public void releaseCache() {
        // The handler is detached here; a new one is created when the fragment is shown again.
        helper.detach();
        new CacheClearTask(getContext(), true, false).execute();
        System.gc();
    }

    @Override
    public void onMessage(Message msg) {

    }
    public boolean isWorking() {
        return stats == Stats.WORKING;
    }

    public boolean isContextInvalid() { return ActivityStack.getInstance().isContextInvalid(getContext());}

    @Override
    public void onDestroyView() {
        // This runs on destroy whether or not the fragment was hidden first.
        releaseCache();
        super.onDestroyView();
    }
    public void initData() {}
    public int getLayoutRes() { return -1; }
    public void bindViews(View rootView) {}
    public void initListeners(View rootView) {}
    public void initExtras(View rootView) {}
}
