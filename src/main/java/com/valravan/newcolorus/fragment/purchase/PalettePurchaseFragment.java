/*
 * Supplies palette-specific content for the generic purchase screen and adds a rewarded-ad offer
 * to it. Most hooks branch on the palette's color type: COLOR palettes use the regular money type
 * and buy price and show a remaining-time label, while IMAGE_PATTERN palettes use the inf money
 * type and inf buy price. shouldShowSub picks an ad placement from the money type and shares
 * adPlacement, adEndTime and adAvailable with the click handler, the ad callbacks and onMessage,
 * which redraws the sub text as a countdown or an offer label. A successful ad ends in a server
 * request through showShopDialog, and applyResponse stores a purchase result locally.
 */
package com.valravan.newcolorus.fragment.purchase;

import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerFrameLayout;
import com.valravan.newcolorus.common.widget.stroke.StrokeTextView;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.SystemInfo;
import com.valravan.newcolorus.info.TimerInfo;
import com.valravan.newcolorus.manager.ADManager;
import com.valravan.newcolorus.util.avocado.AvocadoLogManager;
import com.valravan.newcolorus.widget.purchase.PalettePieView;

import java.util.HashMap;
import java.util.Locale;

public class PalettePurchaseFragment extends PurchaseFragment<Palette> {
    /**
     * Views bounced in sequence by onEntranceFinished; the animation is skipped while any of them
     * is null.
     */
    private FrameLayout topBounceView, middleBounceView, bottomBounceView;
    /**
     * Ad placement chosen in shouldShowSub; null until then, which onMessage treats like the jewel
     * placement.
     */
    private ADManager.ADPlacement adPlacement;
    /**
     * Last ad view time for the placement, or the end time reported by a playing ad; onMessage
     * counts down to it.
     */
    private String adEndTime;
    /**
     * True while adEndTime is set and, as checked in onMessage, still ahead; while true the ad
     * offer ignores clicks and the sub text shows a countdown.
     */
    private boolean adAvailable;

    @Override
    protected void bindImagePanel(RelativeLayout container, Palette data) {
        // The pie shows every work in the palette and is sized 340 by 340 scaled units after it is
        // added.
        PalettePieView view = new PalettePieView(getContext());
        view.setPalettes(data.getWorks());
        container.addView(view);
        ScreenScaler.getInstance().setViewSizeScaledHeight(view, 340, 340);
        // Only COLOR palettes overlay the remaining time, centered on the pie, bold with a small
        // scaled shadow; IMAGE_PATTERN palettes show the pie alone.
        if (data.getColorType() == Palette.PaletteColorType.COLOR) {
            ResizeTextView timeData = new ResizeTextView(getContext());
            timeData.setTextColor(ContextCompat.getColor(getContext(), R.color.purchase_time));
            timeData.setTextSize(80.0f);
            timeData.setTextScaleX(0.9f);
            timeData.setText(DateInfo.formatRelativeTime(data.getExpiredSecond()));
            timeData.setBold();
            timeData.setShadowLayer(ScreenScaler.getInstance().scaleHeight(1), ScreenScaler.getInstance().scaleHeight(1), ScreenScaler.getInstance().scaleHeight(2), ContextCompat.getColor(getContext(), R.color.shadow));
            container.addView(timeData);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            timeData.setLayoutParams(params);
        }
    }

    @Override
    protected void bindTitle(ResizeTextView view, Palette data) {
        view.setText(R.string.purchase_paint_title);
    }

    @Override
    protected void bindSubTitle(StrokeTextView view, Palette data) {
        view.setVisibility(View.GONE);
    }

    @Override
    protected void bindDescription(LoadImageView image, ResizeTextView titleView, LinearLayout layout, ResizeTextView descriptionView, Palette data) {
        // The template is filled with Korean-locale formatting from five values in order (money
        // name, buy price, number of works, display title, remaining time), then parsed as HTML so
        // markup in the template renders.
        titleView.setText(Html.fromHtml(String.format(Locale.KOREA, AndroidUtils.getString2(R.string.purchase_paint_description_new), MoneyInfo.getMultipleName(data.getMoneyType()), data.getBuyPrice(), data.getWorks().size(), data.getDisplayTitle(), DateInfo.formatRelativeTime(data.getExpiredSecond()))));
    }

    @Override
    protected void bindMoneyPanel(RoundedCornerFrameLayout wrap, IconView icon, ResizeTextView badgeText, FrameLayout adWrap, ResizeTextView adText, Palette data) {
        // COLOR palettes are priced by money type and buy price, IMAGE_PATTERN ones by inf money
        // type and inf buy price; a null type or one other than HEART or JEWEL leaves the icon
        // unchanged, and any other color type leaves the badge text unset.
        if (data.getColorType() == Palette.PaletteColorType.COLOR) {
            MoneyInfo.MoneyType type = data.getMoneyType();
            if (!ObjectUtils.isNull(type)) {
                if (type == MoneyInfo.MoneyType.HEART) {
                    // Heart and jewel icons have different scaled sizes, 62 by 61 and 69 by 58.
                    icon.setDrawableResId(R.drawable.purchase_heart_icon).setScaledSize(62, 61).refresh();
                } else if (type == MoneyInfo.MoneyType.JEWEL) {
                    icon.setDrawableResId(R.drawable.purchase_jewel_icon).setScaledSize(69, 58).refresh();
                }
            }
            badgeText.setText(String.format(Locale.KOREA, getString(R.string.purchase_palette_money_new), data.getBuyPrice()));
        } else if (data.getColorType() == Palette.PaletteColorType.IMAGE_PATTERN) {
            MoneyInfo.MoneyType type = data.getInfMoneyType();
            if (!ObjectUtils.isNull(type)) {
                if (type == MoneyInfo.MoneyType.HEART) {
                    icon.setDrawableResId(R.drawable.purchase_heart_icon).setScaledSize(62, 61).refresh();
                } else if (type == MoneyInfo.MoneyType.JEWEL) {
                    icon.setDrawableResId(R.drawable.purchase_jewel_icon).setScaledSize(69, 58).refresh();
                }
            }
            badgeText.setText(String.format(Locale.KOREA, getString(R.string.purchase_palette_money_new), data.getInfBuyPrice()));
        }
        // Bold text and the 50-unit left margin apply whatever the color type.
        badgeText.setBold();
        ScreenScaler.getInstance().setViewMarginScaledWidth(badgeText, 50, 0, 0, 0);
    }

    @Override
    protected boolean shouldShowSub(RoundedCornerFrameLayout wrap, IconView icon, ResizeTextView adText, Palette data) {
        final String message;
        // Any money type other than HEART, including null, uses the jewel placement and the jewel
        // reward text.
        if (data.getMoneyType() == MoneyInfo.MoneyType.HEART) {
            adPlacement = ADManager.ADPlacement.SHOP_HEART;
            int adHeart = SystemInfo.adHeart;
            // The message is built here and captured by the click listener, so it keeps the reward
            // amount read at bind time.
            message = String.format(AndroidUtils.getString2(R.string.shop_item_ad_heart), adHeart);
        } else {
            adPlacement = ADManager.ADPlacement.SHOP_JEWEL;
            int adJewel = SystemInfo.adJewel;
            message = String.format(AndroidUtils.getString2(R.string.shop_item_ad_jewel), adJewel);
        }
        // A non-null last view date sets adAvailable, which blocks clicks and starts the countdown
        // in onMessage.
        ADManager.preloadAd(adPlacement);
        adEndTime = ADManager.getLastViewDate(adPlacement.getPlacementId());
        adAvailable = !ObjectUtils.isNull(adEndTime);
        // Posts message 0 on helper so onMessage draws the sub text right away.
        helper.sendEmptyMessage(0);
        adText.setBold();
        ScreenScaler.getInstance().setViewMarginScaledWidth(adText, 35, 0, 0, 0);
        wrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks do nothing while a countdown is running.
                if (adAvailable) {
                    return;
                }
                // Only a confirm in the choice dialog shows the ad; cancel does nothing.
                ChoiceDialog.showDialog(message, AndroidUtils.getString2(R.string.cancel), AndroidUtils.getString2(R.string.view_ad), new BoolCallback() {
                    @Override
                    public void onChanged(boolean confirm) {
                        if (confirm) {
                            ADManager.showAd(adPlacement, new ADManager.AdCallback() {
                                @Override
                                public void onCooldownRemaining(final int waitTime) {
                                    MessageDialog.showMessage(String.format(AndroidUtils.getString2(R.string.ad_wait_message), waitTime));
                                }

                                @Override
                                public void onAdUnavailable() {
                                    MessageDialog.showMessage(AndroidUtils.getString2(R.string.error_no_ad));
                                }

                                @Override
                                public void onAdPlaying(final String endTime) {
                                    // A non-null end time restarts the countdown; a null one
                                    // clears adAvailable without posting a refresh, so the sub
                                    // text keeps its last content until the next message.
                                    adEndTime = endTime;
                                    adAvailable = !ObjectUtils.isNull(endTime);
                                    if (adAvailable) {
                                        helper.sendEmptyMessage(0);
                                    }
                                }

                                @Override
                                public void onAdFailed() {
                                    MessageDialog.showMessage(AndroidUtils.getString2(R.string.error_no_ad));
                                }

                                @Override
                                public void onAdFinished(final boolean success) {
                                    // Only a successful ad requests the reward, with the money
                                    // type matching the placement chosen in shouldShowSub.
                                    if (success) {
                                        if (adPlacement == ADManager.ADPlacement.SHOP_HEART) {
                                            showShopDialog(MoneyInfo.MoneyType.HEART);
                                        } else {
                                            showShopDialog(MoneyInfo.MoneyType.JEWEL);
                                        }
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
        return true;
    }

    @Override
    protected boolean updateDecrease(IconView icon, ResizeTextView text, Palette data) {
        if (data.getColorType() == Palette.PaletteColorType.COLOR) {
            MoneyInfo.MoneyType type = data.getMoneyType();
            if (!ObjectUtils.isNull(type)) {
                if (type == MoneyInfo.MoneyType.HEART) {
                    icon.setDrawableResId(R.drawable.purchase_heart_icon).setScaledSize(62, 61).refresh();
                } else if (type == MoneyInfo.MoneyType.JEWEL) {
                    icon.setDrawableResId(R.drawable.purchase_jewel_icon).setScaledSize(69, 58).refresh();
                }
            }
            // Shows the price as a negative amount, so a buy price of 30 gives "-30"; icons follow
            // the same rules as bindMoneyPanel.
            text.setText("-" + data.getBuyPrice());
        } else if (data.getColorType() == Palette.PaletteColorType.IMAGE_PATTERN) {
            MoneyInfo.MoneyType type = data.getInfMoneyType();
            if (!ObjectUtils.isNull(type)) {
                if (type == MoneyInfo.MoneyType.HEART) {
                    icon.setDrawableResId(R.drawable.purchase_heart_icon).setScaledSize(62, 61).refresh();
                } else if (type == MoneyInfo.MoneyType.JEWEL) {
                    icon.setDrawableResId(R.drawable.purchase_jewel_icon).setScaledSize(69, 58).refresh();
                }
            }
            text.setText("-" + data.getInfBuyPrice());
        }
        return true;
    }

    @Override
    protected int getAdAmount(Palette data) {
        return ContextCompat.getColor(getContext(), R.color.ad_n);
    }

    @Override
    protected int getTitleColor(Palette data) {
        // HEART palettes use the heart color and every other money type, including null, uses the
        // jewel color; getMoneyAmount makes the same choice.
        if (data.getMoneyType() == MoneyInfo.MoneyType.HEART) {
            return ContextCompat.getColor(getContext(), R.color.heart_palette_n);
        } else {
            return ContextCompat.getColor(getContext(), R.color.jewel_palette_n);
        }
    }

    @Override
    protected int getMoneyAmount(Palette data) {
        if (data.getMoneyType() == MoneyInfo.MoneyType.HEART) {
            return ContextCompat.getColor(getContext(), R.color.heart_palette_n);
        } else {
            return ContextCompat.getColor(getContext(), R.color.jewel_palette_n);
        }
    }

    @Override
    protected boolean shouldShowItemList(Palette data) {
        if (data.getColorType() == Palette.PaletteColorType.COLOR) {
            // Expiry seconds are divided by 60 for the template, so 3600 seconds shows as 60.
            getItemNames().add(String.format(getString(R.string.purchase_items_palette_1), data.getExpiredSecond() / 60));
            getItemNames().add(String.format(getString(R.string.purchase_items_palette_2), MoneyInfo.getMultipleName(data.getMoneyType()), data.getBuyPrice()));
        } else if (data.getColorType() == Palette.PaletteColorType.IMAGE_PATTERN) {
            getItemNames().add(getString(R.string.purchase_items_premium_palette_1));
            // IMAGE_PATTERN palettes list a fixed first line and price the second with the inf
            // money type and inf buy price.
            getItemNames().add(String.format(getString(R.string.purchase_items_premium_palette_2), MoneyInfo.getMultipleName(data.getInfMoneyType()), data.getInfBuyPrice()));
        }
        return true;
    }

    @Override
    protected void applyResponse(Palette data, HashMap<String, Object> result) {
        GA.trackEventArgs(GA.GACategory.COLOR, GA.GAAction.PURCHASE_PALETTE_SEQ, data.getSeq());

        // Both dates come as strings in the response map and are stored on the palette before the
        // database write.
        String buyDate = (String) result.get("buy_date");
        String expiredDate = (String) result.get("expired_date");

        data.setBuyDate(buyDate);
        data.setExpiredDate(expiredDate);

        // 색팔렛 구매 DB 업데이트
        try {
            // A database failure is caught and logged so the money log step still runs.
            GameDatabase.getInstance().setPaletteBought(data.getSeq(), buyDate, expiredDate);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // AVC 로그 삽입
        if (ObjectUtils.isNull(buyDate) || ObjectUtils.isNull(expiredDate)) {
            // Money types other than HEART, JEWEL and GOLD leave aMoneyType null when the log is
            // sent.
            AvocadoLogManager.AvocadoLogManagerMoneyType aMoneyType = null;
            switch (data.getMoneyType()) {
                case HEART:
                    aMoneyType = AvocadoLogManager.AvocadoLogManagerMoneyType.HEART;
                    break;
                case JEWEL:
                    aMoneyType = AvocadoLogManager.AvocadoLogManagerMoneyType.JEWEL;
                    break;
                case GOLD:
                    aMoneyType = AvocadoLogManager.AvocadoLogManagerMoneyType.GOLD;
                    break;
            }
            AvocadoLogManager.sendMoneyLog(aMoneyType, data.getBuyPrice(), AvocadoLogManager.AvocadoLogManagerMoneyType.PALETTE, 1, logEntry);
        }
    }

    @Override
    protected void bindRecommendPanel(FrameLayout container, Palette data) {
    }

    @Override
    protected void bindCloseIcon(IconView icon) {
    }

    @Override
    protected void bindAdPanel(RoundedCornerFrameLayout wrap, IconView icon, ResizeTextView text, Palette data) {
    }

    @Override
    public void setupViews(View root) {
        super.setupViews(root);
    }

    @Override
    public void initListeners(View root) {
        super.initListeners(root);
        // Applied after super.initListeners, so these params are set last: the description scroll
        // wraps its content with no weight and gets scaled-width margins of 54 above and 24 below.
        LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) root.findViewById(R.id.purchase_basicscrollview_description).getLayoutParams();
        scrollParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        scrollParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        scrollParams.weight = 0.0f;
        root.findViewById(R.id.purchase_basicscrollview_description).setLayoutParams(scrollParams);
        ScreenScaler.getInstance().setViewMarginScaledWidth(root.findViewById(R.id.purchase_basicscrollview_description), 0, 54, 0, 24);
        // Height 0 with weight 1 lets the item list take the height left in its LinearLayout
        // parent.
        LinearLayout.LayoutParams itemListParams = (LinearLayout.LayoutParams) itemList.getLayoutParams();
        itemListParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        itemListParams.height = 0;
        itemListParams.weight = 1.0f;
        itemList.setLayoutParams(itemListParams);
    }

    @Override
    protected void onEntranceFinished() {
        if (ObjectUtils.isNull(topBounceView) || ObjectUtils.isNull(middleBounceView) || ObjectUtils.isNull(bottomBounceView)) {
            return;
        }
        ScreenScaler scaler = ScreenScaler.getInstance();
        // Negative so each view moves up by 20 scaled units and then back.
        int bounceHeight = -scaler.scaleHeight(20);
        // Each bounce takes 600 ms, and start delays of 0, 600 and 1200 ms chain them top, middle,
        // bottom, so the whole sequence lasts 1.8 s.
        ObjectAnimator topAnim = ObjectAnimator.ofFloat(topBounceView, "translationY", new float[] { 0.0f, bounceHeight, 0.0f });
        topAnim.setDuration(600);
        topAnim.start();
        ObjectAnimator middleAnim = ObjectAnimator.ofFloat(middleBounceView, "translationY", new float[] { 0.0f, bounceHeight, 0.0f });
        middleAnim.setStartDelay(600);
        middleAnim.setDuration(600);
        middleAnim.start();
        ObjectAnimator bottomAnim = ObjectAnimator.ofFloat(bottomBounceView, "translationY", new float[] { 0.0f, bounceHeight, 0.0f });
        bottomAnim.setStartDelay(1200);
        bottomAnim.setDuration(600);
        bottomAnim.start();
    }

    @Override
    public void onMessage(Message msg) {
        super.onMessage(msg);
        // While an end time is set and still ahead, the sub text shows two two-digit fields
        // refreshed every 500 ms; once it passes or the date math throws, the state is cleared and
        // the offer label appears on the next message.
        if (adAvailable) {
            try {
                if (DateInfo.isAfter(adEndTime, TimerInfo.getElapsedTime())) {
                    long arr[] = DateInfo.splitDuration(TimerInfo.getElapsedTime(), adEndTime, DateInfo.TimeType.MIN);
                    // The second split value is printed first, so arr = {5, 3} shows "03:05".
                    subText.setText(String.format(Locale.KOREA, "%02d:%02d", arr[1], arr[0]));
                    helper.sendEmptyMessageDelayed(0, 500L);
                } else {
                    adEndTime = null;
                    adAvailable = false;
                }
            } catch (Throwable e) {
                e.printStackTrace();
                adEndTime = null;
                adAvailable = false;
            }
        } else {
            // A null placement, meaning shouldShowSub has not run, shows the jewel label just like
            // the jewel placement.
            if (ObjectUtils.isNull(adPlacement)) {
                subText.setText(String.format(AndroidUtils.getString2(R.string.purchase_ad_format), MoneyInfo.getMultipleName(MoneyInfo.MoneyType.JEWEL)));
            } else if (adPlacement == ADManager.ADPlacement.SHOP_HEART) {
                subText.setText(String.format(AndroidUtils.getString2(R.string.purchase_ad_format), MoneyInfo.getMultipleName(MoneyInfo.MoneyType.HEART)));
            } else {
                subText.setText(String.format(AndroidUtils.getString2(R.string.purchase_ad_format), MoneyInfo.getMultipleName(MoneyInfo.MoneyType.JEWEL)));
            }
        }
    }

    private void showShopDialog(MoneyInfo.MoneyType type) {
        // Shows a loading dialog and posts the reward request with the login token and the money
        // type's ordinal as select_type; this fragment is the listener for the reply.
        LoadingDialog.showLoading();
        new Server().post(NetInfo.RequestAPI.USER_SET_INCREASE_VIEWADMONEY).setListener(this).putParam("login_token", MyUser.getInstance().getLoginToken()).putParam("select_type", type.ordinal()).send();
    }
}
