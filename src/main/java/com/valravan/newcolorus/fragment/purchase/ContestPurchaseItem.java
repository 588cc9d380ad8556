/*
 * Fills the shared purchase screen from PurchaseFragment with a Contest. Each bind override is
 * handed one view and fills it from the contest: a canvas preview, a fixed title and description,
 * the entry price, and a panel with three ranker rewards. The close icon, ad panel and entrance
 * hooks are left empty. updateDecrease shows the price being deducted, and applyResponse sends a
 * single money log for contest entry. Despite their names, the get*Amount methods return color
 * ints from resources rather than amounts.
 */
package com.valravan.newcolorus.fragment.purchase;

import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ImageManager;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerFrameLayout;
import com.valravan.newcolorus.common.widget.stroke.StrokeTextView;
import com.valravan.newcolorus.dto.Contest;
import com.valravan.newcolorus.dto.MyWork;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.dto.imagesource.CanvasImageSource;
import com.valravan.newcolorus.dto.size.CanvasSize;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.util.avocado.AvocadoLogManager;
import com.valravan.newcolorus.widget.TitanOneTextView;
import com.valravan.newcolorus.widget.contest.ContestRankTextView;
import com.valravan.newcolorus.widget.purchase.CirclePurchaseImageView;

import java.util.HashMap;
import java.util.Locale;

public class ContestPurchaseItem extends PurchaseFragment<Contest> {

    @Override
    protected void onEntranceFinished(){

    }

    @Override
    protected void bindCloseIcon(IconView closeIcon){

    }

    @Override
    protected void bindImagePanel(RelativeLayout imagePanel, Contest contest){
        // imagePath is set only when the contest has a detail canvas and that canvas has a work.
        String imagePath = null;
        Canvas2 background = contest.getDetail();
        MyWork myWork;
        // The work is assigned inside the condition, and the && means getWork is never called on a
        // null canvas.
        if(!ObjectUtils.isNull(background) && !ObjectUtils.isNull(myWork = background.getWork()))
            imagePath = myWork.getImageFile();

        CirclePurchaseImageView purchaseImageView = new CirclePurchaseImageView(getContext());
        // Built from contest.getDetail() directly, unlike the null check above, so a contest
        // without a canvas reaches CanvasSize with null.
        CanvasSize canvasSize = new CanvasSize(contest.getDetail());
        // The canvas image source shows the saved work when there is one, else the canvas image.
        CanvasImageSource source = new CanvasImageSource(background);
        // The border color comes from purchase_img_bg, and the border width is 15 design units
        // scaled by screen height.
        purchaseImageView
                .withSource(source.getLoadPath(), source.getLoadType())
                .setColorAndWidth(ContextCompat.getColor(getContext(), R.color.purchase_img_bg), ScreenScaler.getInstance().scaleHeight(15))
                .sizeRes(310, 310).apply();

        imagePanel.addView(purchaseImageView);
    }

    @Override
    protected void bindTitle(ResizeTextView titleTextView, Contest contest){
        titleTextView.setText(R.string.contest_purchase_title);
    }

    @Override
    protected void bindSubTitle(StrokeTextView subText, Contest contest){
        // A contest has no subtitle, so the view is set to GONE and takes no space in the layout.
        subText.setVisibility(View.GONE);
    }

    @Override
    protected void bindDescription(LoadImageView descriptionIconView, ResizeTextView descriptionTextView, LinearLayout descriptionPanel, ResizeTextView lockDescription, Contest contest){
        descriptionTextView.setText(AndroidUtils.getString2(R.string.contest_purchase_description));
    }

    @Override
    protected void bindAdPanel(RoundedCornerFrameLayout costPanel, IconView costIconView, ResizeTextView costTextView, Contest contest){

    }

    @Override
    protected void bindMoneyPanel(RoundedCornerFrameLayout moneyPanel, IconView moneyIcon, ResizeTextView moneyTextView, FrameLayout moneyBannerPanel, ResizeTextView adBannerPanel, Contest contest){
        moneyIcon.setVisibility(View.VISIBLE);

        // One drawable id, chosen by the contest's buy money type, sets both the icon image and
        // its scaled size.
        int moneyDrawableId = MoneyInfo.getPurchaseIconResId(contest.getBuyMoneyType());

        // A failure while loading the icon is printed and swallowed, so the price text below is
        // still set.
        try{
            moneyIcon.setDrawableResId(moneyDrawableId)
                    .setScaledSize(ImageManager.getResourceWidth(moneyDrawableId), ImageManager.getResourceHeight(moneyDrawableId)).refresh();
        } catch (Throwable e){
            e.printStackTrace();
        }

        // The format string receives the money name and then the price.
        moneyTextView.setText(String.format(Locale.KOREA, getString(R.string.contest_purchase_money), MoneyInfo.getName(contest.getBuyMoneyType()), contest.getBuyPrice()));
    }

    @Override
    protected void bindRecommendPanel(FrameLayout rankerRewardLayout, Contest contest){
        // The view is inflated with no parent, so the params on the next call alone fix its size:
        // 556 by 238 design units scaled by height, centered.
        FrameLayout layout = (FrameLayout)LayoutInflater.from(getContext()).inflate(R.layout.view_contest_ranker_reward, null);

        rankerRewardLayout.addView(layout, new FrameLayout.LayoutParams(ScreenScaler.getInstance().scaleHeight(556),
                ScreenScaler.getInstance().scaleHeight(238), Gravity.CENTER));
        rankerRewardLayout.setVisibility(View.VISIBLE);

        TitanOneTextView rankerRewardTitle = (TitanOneTextView)layout.findViewById(R.id.contest_ranker_reward_titanonetextview_title);
        ResizeTextView typeAndValue01 = (ResizeTextView)layout.findViewById(R.id.contest_ranker_reward_resizetestview_type_and_value_01);
        ContestRankTextView rank01 = (ContestRankTextView) layout.findViewById(R.id.contest_ranker_reward_contestranktextview_rank_01);
        ResizeTextView typeAndValue02 = (ResizeTextView)layout.findViewById(R.id.contest_ranker_reward_resizetestview_type_and_value_02);
        ContestRankTextView rank02 = (ContestRankTextView) layout.findViewById(R.id.contest_ranker_reward_contestranktextview_rank_02);
        ResizeTextView typeAndValue03 = (ResizeTextView)layout.findViewById(R.id.contest_ranker_reward_resizetestview_type_and_value_03);
        ContestRankTextView rank03 = (ContestRankTextView) layout.findViewById(R.id.contest_ranker_reward_contestranktextview_rank_03);

        // Margins here are in design units scaled by screen width, while the sizes below are
        // scaled by screen height.
        ScreenScaler.getInstance().setViewMarginScaledWidth(rankerRewardTitle, 20, 14, 20, 0);

        // All three reward panels share the same size of 125 by 152 design units.
        ScreenScaler.getInstance().setViewSizeScaledHeight(layout.findViewById(R.id.contest_ranker_reward_framelayout_reward_panel_01), 125, 152);
        ScreenScaler.getInstance().setViewSizeScaledHeight(layout.findViewById(R.id.contest_ranker_reward_framelayout_reward_panel_02), 125, 152);
        ScreenScaler.getInstance().setViewSizeScaledHeight(layout.findViewById(R.id.contest_ranker_reward_framelayout_reward_panel_03), 125, 152);

        // The first panel gets 10 as its first margin value, and the next two get 6.
        ScreenScaler.getInstance().setViewMarginScaledWidth(layout.findViewById(R.id.contest_ranker_reward_framelayout_reward_panel_01), 10, 0, 0, 14);
        ScreenScaler.getInstance().setViewMarginScaledWidth(typeAndValue01, 10, 0, 0, 10);
        // The width argument -2 equals LayoutParams.WRAP_CONTENT.
        ScreenScaler.getInstance().setViewSizeScaledHeight(rank01, -2, 46);

        ScreenScaler.getInstance().setViewMarginScaledWidth(layout.findViewById(R.id.contest_ranker_reward_framelayout_reward_panel_02), 6, 0, 0, 14);
        ScreenScaler.getInstance().setViewMarginScaledWidth(typeAndValue02, 10, 0, 0, 10);
        ScreenScaler.getInstance().setViewSizeScaledHeight(rank02, -2, 46);

        ScreenScaler.getInstance().setViewMarginScaledWidth(layout.findViewById(R.id.contest_ranker_reward_framelayout_reward_panel_03), 6, 0, 0, 14);
        ScreenScaler.getInstance().setViewMarginScaledWidth(typeAndValue03, 10, 0, 0, 10);
        ScreenScaler.getInstance().setViewSizeScaledHeight(rank03, -2, 46);

        // A non-breaking space is appended after the title.
        rankerRewardTitle.setText(AndroidUtils.getString2(R.string.contest_ranker_reward_title) + "\u00a0");

        // Each row pairs rewardN with rewardNType. String.format here uses the default locale,
        // unlike the Locale.KOREA call in bindMoneyPanel.
        typeAndValue01.setText(MoneyInfo.getName(contest.getReward1Type()) + String.format(getString(R.string.price_format), contest.getReward1()));
        typeAndValue02.setText(MoneyInfo.getName(contest.getReward2Type()) + String.format(getString(R.string.price_format), contest.getReward2()));
        typeAndValue03.setText(MoneyInfo.getName(contest.getReward3Type()) + String.format(getString(R.string.price_format), contest.getReward3()));

        // The ranks 1 to 3 line up with reward rows 01 to 03 above.
        rank01.setRank(1, false);
        rank02.setRank(2, false);
        rank03.setRank(3, false);

    }

    /**
     * For a contest this always returns true after showing the deduction; for example, a buy price
     * of 30 displays "-30".
     */
    @Override
    protected boolean updateDecrease(IconView costIconView, ResizeTextView costTextView, Contest contest){
        int moneyDrawableId = MoneyInfo.getPurchaseIconResId(contest.getBuyMoneyType());

        try{
            costIconView.setDrawableResId(moneyDrawableId)
                    .setScaledSize(ImageManager.getResourceWidth(moneyDrawableId), ImageManager.getResourceHeight(moneyDrawableId)).refresh();
        } catch (Throwable e){
            e.printStackTrace();
        }

        costTextView.setText("-" + contest.getBuyPrice());
        return true;
    }

    @Override
    protected void applyResponse(Contest contest, HashMap<String, Object> requestParam){
        // Only JEWEL, GOLD and HEART are mapped. Any other money type leaves this null, and null
        // is what gets logged. A null buy type makes the switch throw a NullPointerException.
        AvocadoLogManager.AvocadoLogManagerMoneyType moneyType = null;

        MoneyInfo.MoneyType type = contest.getBuyMoneyType();

        switch (type){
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

        // Logs the buy price under CONTEST_PARTICIPATE with a count of 1, together with the
        // inherited logEntry.
        AvocadoLogManager.sendMoneyLog(moneyType, contest.getBuyPrice(), AvocadoLogManager.AvocadoLogManagerMoneyType.CONTEST_PARTICIPATE, 1, logEntry);
    }

    /**
     * Returns the ad_n color; the other two color methods both return contest_n.
     */
    @Override
    protected int getAdAmount(Contest contest){
        return ContextCompat.getColor(getContext(), R.color.ad_n);
    }

    @Override
    protected int getMoneyAmount(Contest contest){
        return ContextCompat.getColor(getContext(), R.color.contest_n);
    }

    @Override
    protected int getTitleColor(Contest contest){
        return ContextCompat.getColor(getContext(), R.color.contest_n);
    }
}
