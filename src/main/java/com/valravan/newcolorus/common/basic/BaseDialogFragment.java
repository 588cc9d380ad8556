/*
 * Base dialog fragment that inflates the layout from getLayoutRes and runs four init hooks on the
 * root view in a fixed order: data, views, listeners, extras. onCreate sets a title-less style,
 * with the theme taken from getDialogStyle. When the view is torn down, it starts a cache-clearing
 * task and requests garbage collection. On dismissal it notifies the single listener stored by
 * requestItems.
 */
package com.valravan.newcolorus.common.basic;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ActivityStack;
import com.valravan.newcolorus.common.util.glide.CacheClearTask;

public class BaseDialogFragment extends DialogFragment implements ViewStats {
	public interface DismissListener {
		void onDismissed();
	}

	private DismissListener dismissListener;
	protected ViewStats.Stats stats = Stats.NONE;

	/**
	 * Only one listener is kept. A second call replaces the first, and passing null turns the
	 * notification off.
	 */
	public void requestItems(DismissListener listener) {
		this.dismissListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(STYLE_NO_TITLE , getDialogStyle());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The default -1 is not a layout id the inflater can load, so subclasses must override
		// getLayoutRes.
		final View rootView = inflater.inflate(getLayoutRes(), container, false);
		setupViews(rootView);
		return rootView;
	}

	public void setupViews(View rootView) {
		initData();
		initViews(rootView);
		initListeners(rootView);
		initExtras(rootView);
	}
	public void clearCache() {
		new CacheClearTask(getContext(), true, false).execute();
		System.gc();
	}
	public boolean isWorking() {
		return stats == Stats.WORKING;
	}

	public boolean isContextInvalid() { return ActivityStack.getInstance().isContextInvalid(getContext());}

	@Override
	public void onDestroyView() {
		clearCache();
		super.onDestroyView();
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The listener runs before the framework's own dismissal handling.
		if (!ObjectUtils.isNull(dismissListener)) {
			dismissListener.onDismissed();
		}
		super.onDismiss(dialog);
	}
	public void initData() {}
	public int getLayoutRes() { return -1; }
	public void initViews(View rootView) {}
	public void initListeners(View rootView) {}
	public void initExtras(View rootView) {}
	protected int getDialogStyle(){
		return R.style.FragmentDialog;
	}

}
