/*
 * Handles back and skip requests for a tutorial hosted by a TutorialActivity, using tutorialShown
 * to track whether a skip has been requested; the lifecycle overrides only call the base fragment.
 */
package com.valravan.newcolorus.fragment;

import android.view.View;

import com.valravan.newcolorus.activity.TutorialActivity;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.info.ObjectUtils;

public class TutorialFragment extends BaseFragment {

    private boolean tutorialShown;

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void bindViews(View rootView) {
        super.bindViews(rootView);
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
    }

    @Override
    public void releaseCache() {
        super.releaseCache();
    }

    /**
     * Inside a TutorialActivity, a back press before skipTutorial shows the skip button and
     * returns true, while a back press after it calls goToMain and returns false. Outside that
     * activity nothing happens and true is returned.
     */
    public boolean handleBack() {
        if (! ObjectUtils.isNull(getActivity()) && getActivity() instanceof TutorialActivity) {
            if (tutorialShown) {
                ((TutorialActivity) getActivity()).goToMain();
            } else {
                ((TutorialActivity) getActivity()).showSkipButton();
            }

            return ! tutorialShown;
        }

        return true;
    }

    public void finishTutorial() {
        if (! ObjectUtils.isNull(getActivity()) && getActivity() instanceof TutorialActivity) {
            ((TutorialActivity) getActivity()).hideSkipButton();
        }
    }

    public boolean skipTutorial() {
        // The shown flag is set before canLeave, so a later back press takes the goToMain
        // path.
        tutorialShown = true;

        return canLeave();
    }

    /**
     * Always returns true, so skipTutorial always returns true.
     */
    public boolean canLeave() {
        return true;
    }
}
