/*
 * Shows the result preview for one contest: a winner view filled with the contest's rankings and a
 * section label built from its title. The contest is handed over through setContest before the
 * view is set up, and setupViews then passes it to showContest. showContest can also be called
 * later with another contest to redraw both views. A null contest leaves the layout untouched, and
 * clicks only play the button tap sound.
 */
package com.valravan.newcolorus.fragment.contest;

import android.view.View;
import android.widget.FrameLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.dto.Contest;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.contest.ContestWinnerView;

import java.util.Locale;

/**
 * 콘테스트 한 종목의 결과 미리보기 화면 클래스
 */
public class ContestResultPreviewFragment extends BaseFragment implements View.OnClickListener {
    private ContestWinnerView winnerView;
    private ResizeTextView sectionTimesText;

    private Contest contest;

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_contest_result_preview;
    }

    @Override
    public void setupViews(View viewLayout) {
        super.setupViews(viewLayout);
        // Uses the contest stored by setContest; if none was set, showContest returns at its null
        // check.
        showContest(contest);
    }

    @Override
    public void bindViews(View viewLayout) {
        super.bindViews(viewLayout);
        winnerView = viewLayout.findViewById(R.id.contest_result_preview_contestwinnerview);
        sectionTimesText = viewLayout.findViewById(R.id.contest_result_preview_resizetextview_secion_times);
    }

    @Override
    public void initListeners(View viewLayout) {
        super.initListeners(viewLayout);
        ScreenScaler.getInstance().setViewSizeScaledHeight(viewLayout.findViewById(R.id.contest_result_preview_framelayout_section_panel), FrameLayout.LayoutParams.MATCH_PARENT, 54);
        ScreenScaler.getInstance().setViewMarginScaledWidth(winnerView, 0, 20, 0, 10);
        ScreenScaler.getInstance().setViewPaddingScaled(sectionTimesText, 22, 0, 22, 0);
    }

    @Override
    public void initExtras(View viewLayout) {
        super.initExtras(viewLayout);
    }

    @Override
    public void releaseCache() {
        super.releaseCache();
    }

    @Override
    public void onClick(View view) {
        SoundManager.getInstance().playButtonTap();
    }

    /**
     * Only stores the value. Nothing is redrawn until setupViews or an explicit showContest call.
     */
    public void setContest(Contest contest) {
        this.contest = contest;
    }

    public void showContest(Contest contest) {
        if (ObjectUtils.isNull(contest)) {
            return;
        }
        winnerView.setRankings(contest);
        // The title is inserted into the section format string using the Korean locale.
        sectionTimesText.setText(String.format(Locale.KOREA,
                                               AndroidUtils.getString(R.string.contest_result_preview_section_format),
                                               contest.getTitle()));
    }
}
