/*
 * Fills the shared purchase screen for a mental analytics result, offering two paths. One spends a
 * mental pass through the cost panel; the other pays SystemInfo.analyticsPrice in
 * SystemInfo.analyticsType, so the price does not come from the ScoreSummary. The pass click sets
 * mentalPassUse before requesting, and that flag steers both updateDecrease and applyResponse.
 * setupViews reads the SHOP_JEWEL ad date; while it is present, onMessage reschedules itself on
 * helper every 500 ms to show a countdown in subText, and falls back to the ad label once the date
 * check fails. Shop dialogs refresh the pass label or the ad state when they return.
 */
package com.valravan.newcolorus.fragment.purchase;

import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.Toaster;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerFrameLayout;
import com.valravan.newcolorus.common.widget.stroke.StrokeTextView;
import com.valravan.newcolorus.dto.ScoreSummary;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.fragment.shop.ShopFragment;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.SystemInfo;
import com.valravan.newcolorus.info.TimerInfo;
import com.valravan.newcolorus.manager.ADManager;
import com.valravan.newcolorus.util.avocado.AvocadoLogManager;
import com.valravan.newcolorus.widget.purchase.CirclePurchaseImageView;
import com.valravan.newcolorus.widget.shop.ShopDialog;

import java.util.HashMap;
import java.util.Locale;

public class MentalAnalyticsPurchaseItem extends PurchaseFragment<ScoreSummary> {

    /**
     * Created in bindImagePanel and updated again by the pass shop callback, so that callback
     * relies on bindImagePanel having run first.
     */
    private ResizeTextView passCountView;

    /**
     * Holds ADManager's last view date for the SHOP_JEWEL placement. adAvailable is true exactly
     * when this is non-null.
     */
    private String adId;
    /**
     * While true, this keeps the onMessage timer running and makes money panel clicks do nothing.
     */
    private boolean adAvailable;

    @Override
    protected void onEntranceFinished(){

    }

    @Override
    protected void bindCloseIcon(IconView closeIcon){

    }

    @Override
    public void setupViews(View v) {
        // The super call runs first, then the ad is preloaded and its date is read. Message 0
        // starts the onMessage loop only when a date exists.
        super.setupViews(v);

        ADManager.preloadAd(ADManager.ADPlacement.SHOP_JEWEL);
        adId = ADManager.getLastViewDate(ADManager.ADPlacement.SHOP_JEWEL.getPlacementId());
        adAvailable = !ObjectUtils.isNull(adId);
        if(adAvailable){
            helper.sendEmptyMessage(0);
        }
    }

    @Override
    protected void bindImagePanel(RelativeLayout imagePanel, ScoreSummary analytics){

        CirclePurchaseImageView purchaseImageView = new CirclePurchaseImageView(getContext());
        // The main 310-unit image is centered horizontally by the params set below.
        purchaseImageView.withResource(R.drawable.purchase_mental_analytics_title_icon)
                .setColorAndWidth(AndroidUtils.getColor(R.color.purchase_img_bg), ScreenScaler.getInstance().scaleHeight(15))
                .sizeRes(310, 310).apply();
        imagePanel.addView(purchaseImageView);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        purchaseImageView.setLayoutParams(layoutParams);


        CirclePurchaseImageView topPurchaseImageView = new CirclePurchaseImageView(getContext());
        // A 74-unit badge aligned to the right of the parent holds the pass count text.
        topPurchaseImageView.withResource(R.drawable.large_title_ticket_count_bg)
                .setColorAndWidth(AndroidUtils.getColor(R.color.large_title_ticket_bg), ScreenScaler.getInstance().scaleHeight(8))
                .sizeRes(74, 74).apply();
        imagePanel.addView(topPurchaseImageView);

        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        topPurchaseImageView.setLayoutParams(topLayoutParams);

        ScreenScaler.getInstance().setViewMarginScaledWidth(topPurchaseImageView, 0, 34, 0, 0);


        // The right padding is given in dp through dpToPx, not in scaled design units like the
        // other sizes here.
        imagePanel.setPadding(0, 0, ScreenScaler.getInstance().dpToPx(154), 0);

        // The text fills the badge with MATCH_PARENT and centered gravity, showing a label such as
        // "x3".
        passCountView = new ResizeTextView(getContext());
        passCountView.setTextColor(AndroidUtils.getColor(R.color.white));
        passCountView.setTextSize(24.0F);
        passCountView.setBold();
        passCountView.setText(getPassLabel());
        passCountView.setGravity(Gravity.CENTER);
        topPurchaseImageView.addView(passCountView);

        FrameLayout.LayoutParams layoutParams1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams1.gravity = Gravity.CENTER;
        passCountView.setLayoutParams(layoutParams1);
    }

    @Override
    protected void bindTitle(ResizeTextView titleTextView, ScoreSummary analytics){
        titleTextView.setText(R.string.purchase_mental_analytics_title);
    }

    @Override
    protected void bindSubTitle(StrokeTextView subtitleTextView, ScoreSummary analytics){
        subtitleTextView.setText(R.string.purchase_mental_analytics_sub_title);
    }

    @Override
    protected void bindDescription(LoadImageView descriptionIconView, ResizeTextView descriptionTextView, LinearLayout descriptionPanel, ResizeTextView lockDescription, ScoreSummary analytics){
        // The money name and price come from SystemInfo, so every ScoreSummary shows the same
        // price.
        descriptionTextView.setText(String.format(Locale.KOREA, getString(R.string.purchase_mental_analytics_description), MoneyInfo.getName(SystemInfo.analyticsType), SystemInfo.analyticsPrice));
    }

    @Override
    protected void bindRecommendPanel(FrameLayout rankerRewardLayout, ScoreSummary contest){

    }

    @Override
    protected void bindAdPanel(RoundedCornerFrameLayout costPanel, IconView costIconView, ResizeTextView costTextView, ScoreSummary analytics){
        // The cost panel works as the pass button. INVISIBLE hides the icon but keeps its space.
        costPanel.setVisibility(View.VISIBLE);
        costIconView.setVisibility(View.INVISIBLE);
        costPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With passes left, the click marks pass use before requesting, so updateDecrease and
                // applyResponse take the pass path.
                if (MyUser.getInstance().getMentalPass() > 0) {
                    mentalPassUse = true;
                    requestPurchase();
                } else {
                    // With no passes, the pass shop opens instead. On its result, the label and
                    // frames are refreshed whether the result is true or false.
                    final ShopDialog shopDialog = ShopDialog.newInstance(ShopFragment.ShopType.PASS);
                    shopDialog.requestItems(new ShopDialog.OnShopListener() {
                        @Override
                        public void onResult(boolean result) {
                            passCountView.setText(getPassLabel());
                            updateFrames();
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                    DialogHelper.showDialog(shopDialog, "shop_dialog");
                }
            }
        });
        // The button text stays the same whether or not passes are left; getAdAmount colors it
        // instead.
        costTextView.setText(getString(R.string.purchase_mental_analytics_pass));
    }

    @Override
    protected void bindMoneyPanel(RoundedCornerFrameLayout moneyPanel, IconView moneyIcon, ResizeTextView moneyTextView, FrameLayout moneyBannerPanel, ResizeTextView adBannerPanel, ScoreSummary analytics){
        int ownCount = MyUser.getInstance().getMentalAnalyticsFreeCount();

        int moneyDrawableId = MoneyInfo.getPurchaseIconResId(SystemInfo.analyticsType);
        moneyIcon.setVisibility(View.VISIBLE);
        // Unlike the contest purchase item, any icon loading failure here is not caught.
        moneyIcon.setDrawableResId(moneyDrawableId)
                .setScaledSize(ImageManager.getResourceWidth(moneyDrawableId), ImageManager.getResourceHeight(moneyDrawableId)).refresh();
        moneyTextView.setText(String.format(Locale.KOREA, getString(R.string.purchase_mental_analytics_money), SystemInfo.analyticsPrice));
        // A margin of 50 design units scaled by width; shouldShowSub sets it to 35 for the ad
        // label.
        ScreenScaler.getInstance().setViewMarginScaledWidth(moneyTextView, 50, 0, 0, 0);
    }

    @Override
    protected boolean shouldShowSub(RoundedCornerFrameLayout moneyPanel, IconView moneyIcon, ResizeTextView moneyTextView, ScoreSummary analytics){
        // Overwrites the money text with the jewel ad label and moves its margin to 35. Returning
        // true keeps this sub view.
        moneyTextView.setText(String.format(AndroidUtils.getString2(R.string.purchase_ad_format), MoneyInfo.getName(MoneyInfo.MoneyType.JEWEL)));
        ScreenScaler.getInstance().setViewMarginScaledWidth(moneyTextView, 35, 0, 0, 0);
        moneyPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicks are ignored while an ad countdown is running.
                if (adAvailable) {
                    return;
                }
                final ShopDialog shopDialog = ShopDialog.newInstance(ShopFragment.ShopType.CASH);
                // Once the cash shop closes, the ad date is read again, and the timer restarts
                // when a date now exists.
                shopDialog.requestItems(new BaseDialogFragment.DismissListener() {
                    @Override
                    public void onDismissed() {
                        adId = ADManager.getLastViewDate(ADManager.ADPlacement.SHOP_JEWEL.getPlacementId());
                        adAvailable = !ObjectUtils.isNull(adId);
                        if(adAvailable){
                            helper.sendEmptyMessage(0);
                        }
                    }
                });
                DialogHelper.showDialog(shopDialog, "shop_dialog");
            }
        });
        return true;
    }

    @Override
    protected boolean updateDecrease(IconView costIconView, ResizeTextView costTextView, ScoreSummary analytics){
        // When free analyses remain or a pass is being used, false is returned and no deduction is
        // shown.
        int ownCount = MyUser.getInstance().getMentalAnalyticsFreeCount();
        if(ownCount > 0){
            return false;
        }
        if(mentalPassUse){
            return false;
        }
        int moneyDrawableId = MoneyInfo.getPurchaseIconResId(SystemInfo.analyticsType);
        costIconView.setDrawableResId(moneyDrawableId)
                .setScaledSize(ImageManager.getResourceWidth(moneyDrawableId), ImageManager.getResourceHeight(moneyDrawableId)).refresh();
        // Otherwise the price is shown as a deduction; for example, an analyticsPrice of 5
        // displays "-5".
        costTextView.setText("-" + SystemInfo.analyticsPrice);
        return true;
    }

    @Override
    protected void applyResponse(ScoreSummary analytics, HashMap<String, Object> requestParam){
        /** GA start */
        GA.trackEventFull(GA.GACategory.MENTAL, GA.GAAction.PURCHASE_MENTAL, null, GA.GALabel.PAY, null);
        /** GA end */

        AvocadoLogManager.AvocadoLogManagerMoneyType moneyType = null;
        MyUser myUser = MyUser.getInstance();
        // The toast shows the pass count as it stands when applyResponse runs. The log records 1
        // MENTAL_PASS spent on MENTAL.
        if(mentalPassUse){
            Toaster.showToast(String.format(AndroidUtils.getString2(R.string.publish_mental_analytics_pass_remain_description), myUser.getMentalPass()));
            AvocadoLogManager.sendMoneyLog(AvocadoLogManager.AvocadoLogManagerMoneyType.MENTAL_PASS, 1,
                    AvocadoLogManager.AvocadoLogManagerMoneyType.MENTAL, 1, logEntry);
        } else{
            // Only JEWEL, GOLD and HEART map to a log money type; any other type is logged as
            // null.
            switch (SystemInfo.analyticsType){
                case JEWEL:
                    moneyType = AvocadoLogManager.AvocadoLogManagerMoneyType.JEWEL;
                    break;
                case GOLD:
                    moneyType = AvocadoLogManager.AvocadoLogManagerMoneyType.GOLD;
                    break;
                case HEART:
                    moneyType = AvocadoLogManager.AvocadoLogManagerMoneyType.HEART;
                    break;
            }
            AvocadoLogManager.sendMoneyLog(moneyType, SystemInfo.analyticsPrice, AvocadoLogManager.AvocadoLogManagerMoneyType.MENTAL, 1, logEntry);
        }
    }

    @Override
    protected int getAdAmount(ScoreSummary analytics){
        // Returns the pass button color when at least one pass remains, and the disable color
        // otherwise.
        MyUser myUser = MyUser.getInstance();
        int ownerCount = myUser.getMentalPass();
        if(ownerCount > 0){
            return ContextCompat.getColor(getContext(), R.color.mental_analytics_pass_button);
        }
        return ContextCompat.getColor(getContext(), R.color.disable);
    }

    @Override
    protected int getMoneyAmount(ScoreSummary analytics){
        return ContextCompat.getColor(getContext(), R.color.mental_analytics_n);
    }

    @Override
    protected int getTitleColor(ScoreSummary analytics){
        return ContextCompat.getColor(getContext(), R.color.mental_analytics_n);
    }

    protected String getPassLabel(){
        MyUser myUser = MyUser.getInstance();
        // For example, 3 passes gives "x3".
        return "x" + myUser.getMentalPass();
    }

    @Override
    public void onMessage(Message message){
        // The message code is not checked, and when adAvailable is false nothing is rescheduled,
        // which ends the loop.
        super.onMessage(message);
        if (adAvailable) {
            try {
                // While the check on the ad date against the elapsed time holds, the duration is
                // split by minutes. splits[1] is printed before splits[0]; for example, {7, 4}
                // displays "04:07".
                if (DateInfo.isAfter(new String[]{adId, TimerInfo.getElapsedTime()})) {
                    long[] splits = DateInfo.splitDuration(TimerInfo.getElapsedTime(), adId, DateInfo.TimeType.MIN);
                    subText.setText(String.format(Locale.KOREA, "%02d:%02d", splits[1], splits[0]));
                } else {
                    adId = null;
                    adAvailable = false;
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                adId = null;
                adAvailable = false;
            }
            if (!adAvailable) {
                subText.setText(String.format(AndroidUtils.getString2(R.string.purchase_ad_format), MoneyInfo.getName(MoneyInfo.MoneyType.JEWEL)));
            } else {
                // Reschedules the next tick 500 ms later.
                helper.sendEmptyMessageDelayed(0, 500);
            }
        }
    }
}
