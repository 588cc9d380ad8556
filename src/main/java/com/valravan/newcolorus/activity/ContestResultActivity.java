/*
 * Hosts a ContestResultFragment built from the "contest" and "reward" parcelables in the launch
 * intent. The back key does nothing until the fragment reports onComplete. Its onClose callback
 * finishes the activity.
 */
package com.valravan.newcolorus.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.dto.Contest;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.fragment.contest.ContestResultFragment;

public class ContestResultActivity extends MoveTrackingActivity {

    /**
     * Starts false and becomes true only through the fragment's onComplete. onBackPressed reads it
     * to decide whether back may leave.
     */
    private boolean canExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contest_result);
        initActivity();
    }

    @Override
    public void initActivity() {
        super.initActivity();

        Contest contest = getIntent().getParcelableExtra("contest");
        Reward reward = getIntent().getParcelableExtra("reward");

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        ContestResultFragment fragment = new ContestResultFragment();
        fragment.setContest(contest);
        fragment.setReward(reward);
        fragment.setResultListener(new ContestResultFragment.ResultCallback() {
            @Override
            public void onComplete() {
                canExit = true;
            }

            @Override
            public void onClose() {
                finish();
            }
        });
        // commitAllowingStateLoss avoids an exception if the state has already been saved.
        // executePendingTransactions then attaches the fragment before initActivity returns.
        transaction.add(R.id.contest_result_framelayout_fragment_panel, fragment, "contest_result").commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
    }

    @Override
    public void setupData() {
        super.setupData();
    }

    @Override
    public void setupListeners() {
        super.setupListeners();
    }

    @Override
    public void setupAppearance() {
        super.setupAppearance();
    }

    @Override
    public void releaseMemory() {
        super.releaseMemory();
    }

    @Override
    public void onBackPressed() {
        // Until the fragment completes, every back press is swallowed. Before that point the only
        // way out is the fragment's onClose.
        if (canExit) {
            super.onBackPressed();
        }
    }
}
