/*
 * Shows a consent dialog that cannot be cancelled, with one checkbox for the terms of use and one
 * for privacy, and each has a link that opens a page in WebActivity. The two agreement flags start
 * false and flip on each tap of their panel; every flip redraws that check icon and recolors the
 * confirm button. Only when both flags are true does the confirm button save consent in
 * AppPreferences, dismiss the dialog and notify the AgreeListener, if one was set. The view fields
 * are looked up in initViews, so initListeners and initExtras depend on that step having run
 * first.
 */
package com.valravan.newcolorus.widget;

import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.activity.WebActivity;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerTextView;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.manager.SoundManager;

public class AgreeDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Optional callback. Null is allowed and means nobody is told when consent is confirmed.
     */
    private AgreeListener listener;

    /**
     * Both flags start false, so the confirm button does nothing until each panel has been tapped
     * an odd number of times.
     */
    private boolean termsAgreed;
    private boolean privacyAgreed;

    private IconView termsCheck;
    private IconView privacyCheck;
    private LinearLayout termsPanel;
    private LinearLayout privacyPanel;
    private RoundedCornerTextView confirmButton;
    private ResizeTextView termsMore;
    private ResizeTextView privacyMore;

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_agree;
    }

    public static AgreeDialog newInstance() {
        return new AgreeDialog();
    }

    @Override
    public void setupViews(View inflated) {
        super.setupViews(inflated);

        setCancelable(false); //back 버튼 or 다이얼로그 주위 클릭 등의 이벤트로 dismiss 시키지 않는다.
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View inflated) {
        super.initViews(inflated);

        // initListeners and initExtras use these fields, and initExtras calls setOnClickListener
        // on five of them, so each id must exist in dialog_agree.
        termsCheck = (IconView) inflated.findViewById(R.id.agree_iconview_terms_of_use_check);
        privacyCheck = (IconView) inflated.findViewById(R.id.agree_iconview_privacy_check);
        termsPanel = (LinearLayout) inflated.findViewById(R.id.agree_linearlayout_terms_of_use_agree_panel);
        privacyPanel = (LinearLayout) inflated.findViewById(R.id.agree_linearlayout_privacy_agree_panel);
        confirmButton = (RoundedCornerTextView) inflated.findViewById(R.id.agree_roundedcornertextview_confirm);
        termsMore = (ResizeTextView) inflated.findViewById(R.id.agree_resizetextview_terms_of_use_more);
        privacyMore = (ResizeTextView) inflated.findViewById(R.id.agree_resizetextview_privacy_more);

    }

    @Override
    public void initListeners(View inflated) {
        super.initListeners(inflated);

        // Only layout metrics are applied here, through ScreenScaler, as sizes, margins and
        // paddings in the scaler's reference units; for example, the confirm button is asked for
        // 152 by 68.
        ScreenScaler.getInstance().setViewSizeScaledHeight(confirmButton, 152, 68);
        ScreenScaler.getInstance().setViewSizeScaledHeight(inflated.findViewById(R.id.agree_view_divider), -1, 1);
        ScreenScaler.getInstance().setViewMarginDp(inflated.findViewById(R.id.agree_framelayout_terms_of_use_title_panel), 20);
        ScreenScaler.getInstance().setViewMarginDp(inflated.findViewById(R.id.agree_framelayout_privacy_title_panel), 20);
        ScreenScaler.getInstance().setViewMarginScaledWidth(termsCheck, 0, 0, 20, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(privacyCheck, 0, 0, 20, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(inflated.findViewById(R.id.agree_agreedescriptionview_terms_of_use_description_panel), 20, 0, 20, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(inflated.findViewById(R.id.agree_agreedescriptionview_privacy_description_panel), 20, 0, 20, 0);
        ScreenScaler.getInstance().setViewMarginDp(inflated.findViewById(R.id.agree_linearlayout_terms_of_use_agree_panel), 20);
        ScreenScaler.getInstance().setViewMarginDp(inflated.findViewById(R.id.agree_linearlayout_privacy_agree_panel), 20);
        ScreenScaler.getInstance().setViewMarginScaledWidth(inflated.findViewById(R.id.agree_roundedcornerlinearlayout_content_panel), 30, 130, 30, 130);
        ScreenScaler.getInstance().setViewMarginScaledWidth(confirmButton, 0, 24, 0, 10);
        ScreenScaler.getInstance().setViewPaddingScaled(inflated.findViewById(R.id.agree_agreedescriptionview_terms_of_use_description_panel), 26);
        ScreenScaler.getInstance().setViewPaddingScaled(inflated.findViewById(R.id.agree_agreedescriptionview_privacy_description_panel), 26);
        ScreenScaler.getInstance().setViewPaddingScaled(inflated.findViewById(R.id.agree_roundedcornerlinearlayout_content_panel), 0, 10, 0, 10);

    }

    @Override
    public void initExtras(View inflated) {
        super.initExtras(inflated);

        // All five clickable views share this dialog as their listener, and onClick tells them
        // apart by view id.
        termsPanel.setOnClickListener(this);
        privacyPanel.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        termsMore.setOnClickListener(this);
        privacyMore.setOnClickListener(this);
    }

    @Override
    public void clearCache() {
        super.clearCache();
    }

    @Override
    public void onClick(View v) {

        // The tap sound plays on every click, including a confirm tap that is ignored because a
        // box is still unchecked.
        SoundManager.getInstance().playButtonTap();
        switch (v.getId()) {
            case R.id.agree_linearlayout_terms_of_use_agree_panel:
                // Each tap inverts the flag, so a second tap returns it to false and turns the
                // check icon off again.
                termsAgreed = !termsAgreed;
                termsCheck
                        .setDrawableResId(termsAgreed ? R.drawable.dialog_check_on : R.drawable.dialog_check_off)
                        .setScaledSize(40, 40).refresh();
                // Recoloring here keeps the button's look in step with whether both flags are now
                // true.
                updateConfirmButton();
                break;
            case R.id.agree_linearlayout_privacy_agree_panel:
                privacyAgreed = !privacyAgreed;
                privacyCheck
                        .setDrawableResId(privacyAgreed ? R.drawable.dialog_check_on : R.drawable.dialog_check_off)
                        .setScaledSize(40, 40).refresh();
                updateConfirmButton();
                break;
            case R.id.agree_roundedcornertextview_confirm:
                // Confirm is guarded by both flags instead of by disabling the button, so a tap
                // with one box unchecked falls through silently.
                if (termsAgreed && privacyAgreed) {
                    AppPreferences.setAgree(true);
                    // Consent is written before the dialog closes and before the listener runs.
                    dismiss();
                    if (!ObjectUtils.isNull(listener)) {
                        listener.onAgreed();
                    }
                }
                break;
            case R.id.agree_resizetextview_terms_of_use_more:
                // Both links use the same helper, each with a localized title and a URL taken from
                // NetInfo.
                openWebPage(getString(R.string.agree_terms_of_use), NetInfo.getTermsUrl());
                break;
            case R.id.agree_resizetextview_privacy_more:
                openWebPage(getString(R.string.agree_privacy), NetInfo.getPrivacyUrl());
                break;
        }

    }

    public void setListener(AgreeListener listener) {
        this.listener = listener;
    }

    /**
     * Passes the title and URL as the extras "title" and "url". Animation is suppressed twice: by
     * NO_ANIMATION on the intent and by a zero transition on the host activity. getActivity() must
     * be non-null, so this works only while the dialog is attached.
     */
    private void openWebPage(String title, String url) {
        Intent i = new Intent(getActivity(), WebActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra("title", title);
        i.putExtra("url", url);
        startActivity(i);
        getActivity().overridePendingTransition(0, 0);
    }

    /**
     * Picks the on color only when both flags are true. For example, terms true and privacy false
     * gives the off color. The same scaled value of 10 goes with either color.
     */
    private void updateConfirmButton() {
        if (termsAgreed && privacyAgreed) {
            confirmButton.setColors(
                    ContextCompat.getColor(getContext(), R.color.agree_confirm_bg_on),
                    ScreenScaler.getInstance().scaleHeight(10), true
            );
        } else {
            confirmButton.setColors(
                    ContextCompat.getColor(getContext(), R.color.agree_confirm_bg_off),
                    ScreenScaler.getInstance().scaleHeight(10), true
            );
        }
    }

    /**
     * The host implements this to learn that both agreements were confirmed. onAgreed runs after
     * dismiss has been called.
     */
    public interface AgreeListener {
        public void onAgreed();
    }
}
