/*
 * Takes a coupon code through InputDialog and redeems it on the server. submit uses the shared
 * stats field to block a second request, shows a loading dialog, and posts the user id and the
 * code. Either response hides loading and resets stats to NONE. Only a success tracks an analytics
 * event, refreshes the notification sequence, shows a confirmation and dismisses the dialog.
 */
package com.valravan.newcolorus.widget.slide;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.NotiInfo;
import com.valravan.newcolorus.info.ServerError;

/**
 * 쿠폰 입력 처리를 위한 다이얼로그
 */

public class CouponInput extends InputDialog {
    /**
     * The same string serves as the empty-input message and as the hint.
     */
    @Override
    protected String getEmptyMessage() {
        return AndroidUtils.getString2(R.string.coupon_input_message);
    }

    @Override
    protected int getMaxLength() {
        return 0;
    }

    @Override
    protected String getOverflowMessage() {
        return null;
    }

    @Override
    protected String getHintText() {
        return AndroidUtils.getString2(R.string.coupon_input_message);
    }

    @Override
    protected void submit(final String input) {
        // A second submit is ignored while a request is in flight, because stats stays WORKING
        // until one of the callbacks below sets it back to NONE.
        if(isWorking()) return;
        stats = ViewStats.Stats.WORKING;
        LoadingDialog.showLoading();

        // 쿠폰 등록 서버 요청 및 결과 처리
        new Server().post(NetInfo.RequestAPI.USER_GET_COUPON_REWARD)
                .setListener(new Server.ResponseListener() {
                    @Override
                    public void onSuccess(NetInfo.RequestAPI API, Server.Response response) {
                        // The typed code is sent to analytics as the event value, and only after
                        // the server accepts it.
                        GA.trackEventFull(GA.GACategory.SETTING, GA.GAAction.COUPON, null, GA.GALabel.COUPON_CODE, new Object[]{input});

                        NotiInfo.fetchSeq();

                        ChoiceDialog.showMessage(AndroidUtils.getString2(R.string.coupon_input_success_message));
                        // Only success closes the dialog, and it does so before loading is hidden
                        // and stats is reset.
                        dismiss();
                        LoadingDialog.hideLoading();
                        stats = ViewStats.Stats.NONE;
                    }

                    @Override
                    public void onFailure(NetInfo.RequestAPI API, Server.Response response, ServerError error) {
                        // On failure the dialog stays open with the typed code, so the user can
                        // correct it and submit again once stats is back to NONE.
                        MessageDialog.showMessage(error);
                        LoadingDialog.hideLoading();
                        stats = ViewStats.Stats.NONE;
                    }
                }).putParam("id", Long.valueOf(MyUser.getInstance().getUserId()))
                .putParam("promotion_code", input)
                .send();
    }
}
