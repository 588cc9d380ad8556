/*
 * Shows the trophy levels by building the rows of a TrophyLevelView; the other lifecycle overrides
 * only defer to the base fragment.
 */
package com.valravan.newcolorus.fragment;

import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.widget.trophy.TrophyLevelView;

public class TrophyFragment extends BaseFragment {

    private TrophyLevelView trophyView;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_trophy;
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);

        trophyView = (TrophyLevelView) rootView.findViewById(R.id.trophy_trophylevelview);
    }

    @Override
    public void initListeners(View rootView) {
        super.initListeners(rootView);
    }

    @Override
    public void initExtras(View rootView) {
        super.initExtras(rootView);
    }

    @Override
    public void setupViews(View rootView) {
        super.setupViews(rootView);

        // This needs trophyView from bindViews, so bindViews must have run first.
        trophyView.buildTrophyRows();
    }

    @Override
    public void releaseCache() {
        super.releaseCache();
    }
}
