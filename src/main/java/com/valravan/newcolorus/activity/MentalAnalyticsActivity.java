/*
 * Hosts a MentalAnalyticsFragment built from the ScoreSummary in the "mentality_result" extra and
 * the image path in the "file_path" extra. The fragment's close callback finishes the activity.
 * Back presses are not overridden here, so they fall through to the default handling.
 */
package com.valravan.newcolorus.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.dto.ScoreSummary;
import com.valravan.newcolorus.dto.WorkDetail;
import com.valravan.newcolorus.fragment.mentalanalytics.MentalAnalyticsFragment;

public class MentalAnalyticsActivity extends MoveTrackingActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mental_analytics);
        initActivity();
    }

    @Override
    public void initActivity() {
        super.initActivity();

        ScoreSummary summary = getIntent().getParcelableExtra("mentality_result");
        String path = getIntent().getStringExtra("file_path");

        // A new WorkDetail carries only the file path; every other field keeps its default value.
        WorkDetail work = new WorkDetail();
        work.setFilePath(path);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        MentalAnalyticsFragment fragment = new MentalAnalyticsFragment();
        fragment.setAnalytics(summary);
        fragment.setImage(work);
        fragment.setCloseListener(new MentalAnalyticsFragment.OnCloseListener() {
            @Override
            public void onClose() {
                finish();
            }
        });
        // commitAllowingStateLoss avoids an exception if state was already saved.
        // executePendingTransactions attaches the fragment before initActivity returns.
        transaction.add(R.id.mental_analytics_framelayout_fragment_panel, fragment, "mental_analytics").commitAllowingStateLoss();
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
}
