/*
 * Shows a purchase screen for a generic item T, in which subclasses fill in the views through
 * abstract bind hooks and the base class runs the purchase flow. After the first layout pass every
 * panel is bound, and a staged entrance animation plays. A tap on the money frame sends a server
 * request chosen by purchase type and item type. In-app and exchange purchases first get a token
 * from a charge-ready call, then go through store billing or a charge-complete call. Successful
 * responses pass through ServerResponses, come back as a map for the subclass to apply, and may
 * play a decrease animation before the listener hears that the reward is ready; failures hide the
 * loading dialog and report a dismissal.
 */
package com.valravan.newcolorus.fragment.purchase;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.CycleInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.PurchaseItemAdapter;
import com.valravan.newcolorus.activity.WebActivity;
import com.valravan.newcolorus.common.animation.SimpleAnimatorListener;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.basic.BasicScrollView;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.impl.ViewStats;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DeviceInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.util.animation.SpringInterpolator;
import com.valravan.newcolorus.common.util.inapp.InAppBilling;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerFrameLayout;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerLinearLayout;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerTextView;
import com.valravan.newcolorus.common.widget.stroke.StrokeTextView;
import com.valravan.newcolorus.dto.Contest;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.Purchase;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.ScoreSummary;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.ItemInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.NotiInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.ShopCatalog;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.util.avocado.AvocadoLogManager;
import com.valravan.newcolorus.widget.DividerView;
import com.valravan.newcolorus.widget.ProductGetDialog;
import com.valravan.newcolorus.widget.shop.ShopDialog;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Base class for one purchase screen. It serves as its own click listener, raw-response listener
 * and parsed-response listener, so every server call made here reports back to the methods below.
 * The view fields are assigned in bindViews, so that method has to run before initListeners,
 * initExtras and the layout callback in setupViews touch them.
 */
public abstract class PurchaseFragment<T> extends BaseFragment implements View.OnClickListener, Server.ResponseListener, ServerResponses.ResponseListener {
    private IconView closeIcon;
    protected IconView decreaseIcon;
    private LoadImageView descriptionImage;
    private ResizeTextView titleText;
    protected ResizeTextView descriptionText;
    protected ResizeTextView adText;
    private ResizeTextView moneyText;
    private ResizeTextView originMoneyText;
    protected ResizeTextView decreaseMoneyText;
    protected LinearLayout decreasePanel;
    private RelativeLayout imgPanel;
    private RoundedCornerLinearLayout contentPanel;
    protected RoundedCornerFrameLayout adFrame;
    private RoundedCornerFrameLayout subFrame;
    protected RoundedCornerFrameLayout moneyFrame;
    private FrameLayout originMoneyPanel;
    private FrameLayout recommendPanel;
    protected ListView itemList;
    private PurchaseItemAdapter itemAdapter;
    protected DividerView dividerUp;
    protected DividerView dividerDown;
    protected BasicScrollView descriptionScroll;
    protected LinearLayout blankPanel;
    protected LinearLayout adMoneyPanel;
    private IconView adIcon;
    private IconView moneyIcon;
    private IconView labelIcon;
    private IconView subIcon;

    private LinearLayout withdrawalPanel;
    private RoundedCornerTextView withdrawalButton;
    private LinearLayout itemsPanel;
    private ResizeTextView withdrawalSubscriptionText;

    private StrokeTextView subTitleText;
    protected ResizeTextView subText;

    /**
     * Shared by every request and bind path. It must be set through setPurchase before the first
     * layout callback, because getItem dereferences it without a null check.
     */
    private Purchase<T> purchase;
    /**
     * Holds the last result of updateDecrease, which tells whether the decrease animation was
     * started for the latest purchase response.
     */
    private boolean refreshed;
    /**
     * May be null. Every call into it goes through a null check, and onClick does nothing beyond
     * the tap sound when it is missing.
     */
    protected PurchaseListener listener;
    /**
     * Replaced with a fresh entry each time a purchase or ad-reward response arrives in onSuccess,
     * before that response is handed to ServerResponses.
     */
    protected AvocadoLogManager.AvocadoLogEntry logEntry;
    /**
     * When true, the mental-analytics purchase request carries the extra left_mental_use=1
     * parameter.
     */
    protected boolean mentalPassUse = false;
    /**
     * Selects how an out-of-money error is handled: true passes the money type to the listener,
     * false opens the shop dialog from this fragment.
     */
    protected boolean useShopDialog;

    /**
     * A live list that is shared with the adapter. Subclasses fill it through getItemNames and
     * then call updateItemList to show it.
     */
    private ArrayList<String> itemNames = new ArrayList<String>();

    /**
     * Callbacks to the host screen. onChargeRequested receives null for the close button and after
     * the shop dialog, and a money type after an out-of-money error.
     */
    public interface PurchaseListener {
        void onChargeRequested(MoneyInfo.MoneyType type);
        void onAdClicked();
        void onRewardReady();
        void onPurchaseDismissed();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_purchase;
    }

    /**
     * Defers all content binding until the views have real sizes, because several hooks and the
     * animations depend on measured dimensions.
     */
    @Override
    public void setupViews(View v) {
        super.setupViews(v);

        closeIcon.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first so the whole binding and animation runs only
                // once, and not on every later layout pass. Older platforms expose the removal
                // under a different method name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    closeIcon.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    closeIcon.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                bindCloseIcon(closeIcon);
                bindImagePanel(imgPanel, getItem());
                bindTitle(titleText, getItem());
                bindSubTitle(subTitleText, getItem());
                bindDescription(descriptionImage, descriptionText, withdrawalPanel, withdrawalSubscriptionText, getItem());
                bindAdPanel(adFrame, adIcon, adText, getItem());
                bindMoneyPanel(moneyFrame, moneyIcon, moneyText, originMoneyPanel, originMoneyText, getItem());
                // The subclass decides whether the sub frame appears and fills its views. The base
                // default returns false, so the frame is GONE unless a subclass overrides the
                // check.
                boolean visible = shouldShowSub(subFrame, subIcon, subText, getItem());
                subFrame.setVisibility(visible ? View.VISIBLE : View.GONE);
                bindRecommendPanel(recommendPanel, getItem());
                titleText.setColorFilter(getTitleColor(getItem()));
                // Both frames get their colours from the subclass amounts and a corner radius of
                // 10 scaled units. updateFrames repeats these two calls.
                adFrame.setColors(getAdAmount(getItem()), ScreenScaler.getInstance().scaleHeight(10), true);
                moneyFrame.setColors(getMoneyAmount(getItem()), ScreenScaler.getInstance().scaleHeight(10), true);
                // A label id of 0 means there is no label. The icon is kept INVISIBLE rather than
                // GONE, so it still holds its place in the layout.
                if (getLabelId() == 0) {
                    labelIcon.setVisibility(View.INVISIBLE);
                } else {
                    labelIcon.setVisibility(View.VISIBLE);
                    labelIcon.setDrawableResId(getLabelId()).setScaledSize(139, 139).refresh();
                }
                // The item list is filled only when the subclass asks for it. Otherwise it is
                // removed from the layout.
                if (shouldShowItemList(getItem())) {
                    itemList.setVisibility(View.VISIBLE);
                    updateItemList();
                } else {
                    itemList.setVisibility(View.GONE);
                }
                // Only the upper divider can ever become visible. The lower one is set to GONE in
                // both branches.
                if (isDividerVisible()) {
                    dividerUp.setVisibility(View.VISIBLE);
                    dividerDown.setVisibility(View.GONE);
                } else {
                    dividerUp.setVisibility(View.GONE);
                    dividerDown.setVisibility(View.GONE);
                }
                // The withdrawal button is shown only when the device language code is "ko".
                if ("ko".equals(DeviceInfo.getLanguageCode())) {
                    withdrawalButton.setVisibility(View.VISIBLE);
                } else {
                    withdrawalButton.setVisibility(View.GONE);
                }
                bindBlankPanel(blankPanel, getItem());
                // Runs last, so every panel is already bound and sized when the animations read
                // positions and heights.
                playEntranceAnimation();
            }
        });
    }

    /**
     * Looks up every view of fragment_purchase into the fields. The other setup methods depend on
     * these fields being non-null.
     */
    @Override
    public void bindViews(View v) {
        super.bindViews(v);

        imgPanel = (RelativeLayout)v.findViewById(R.id.purchase_framelayout_img_panel);
        recommendPanel = (FrameLayout)v.findViewById(R.id.purchase_framelayout_recommend_panel);
        originMoneyPanel = (FrameLayout)v.findViewById(R.id.purchase_framelayout_origin_money_panel);
        closeIcon = (IconView)v.findViewById(R.id.purchase_iconview_close);
        adIcon = (IconView)v.findViewById(R.id.purchase_iconview_ad);
        moneyIcon = (IconView)v.findViewById(R.id.purchase_iconview_money);
        decreaseIcon = (IconView)v.findViewById(R.id.purchase_iconview_decrease_money);
        descriptionImage = (LoadImageView)v.findViewById(R.id.purchase_loadimageview_description_img);
        decreasePanel = (LinearLayout)v.findViewById(R.id.purchase_linearlayout_decrease_money_panel);
        titleText = (ResizeTextView)v.findViewById(R.id.purchase_resizetextview_title);
        descriptionText = (ResizeTextView)v.findViewById(R.id.purchase_resizetextview_description);
        adText = (ResizeTextView)v.findViewById(R.id.purchase_resizetextview_ad);
        moneyText = (ResizeTextView)v.findViewById(R.id.purchase_resizetextview_money);
        originMoneyText = (ResizeTextView)v.findViewById(R.id.purchase_resizetextview_origin_money);
        decreaseMoneyText = (ResizeTextView)v.findViewById(R.id.purchase_resizetextview_decrease_money);
        contentPanel = (RoundedCornerLinearLayout)v.findViewById(R.id.purchase_roundedcornerlinearlayout_content_panel);
        adFrame = (RoundedCornerFrameLayout)v.findViewById(R.id.purchase_roundedcornerframelayout_ad);
        moneyFrame = (RoundedCornerFrameLayout)v.findViewById(R.id.purchase_roundedcornerframelayout_money);
        subTitleText = (StrokeTextView)v.findViewById(R.id.purchase_stroketextview_sub_title);
        labelIcon = (IconView)v.findViewById(R.id.purchase_iconview_label);
        itemList = (ListView)v.findViewById(R.id.purchase_listview_items);
        dividerUp = (DividerView)v.findViewById(R.id.purchase_fividerview_discription_up);
        dividerDown = (DividerView)v.findViewById(R.id.purchase_fividerview_discription_down);
        descriptionScroll = (BasicScrollView)v.findViewById(R.id.purchase_basicscrollview_description);
        blankPanel = (LinearLayout)v.findViewById(R.id.purchase_linearlayout_blank);
        adMoneyPanel = (LinearLayout)v.findViewById(R.id.purchase_linearlayout_ad_money_panel);
        subIcon = (IconView)v.findViewById(R.id.purchase_iconview_sub);
        subText = (ResizeTextView)v.findViewById(R.id.purchase_resizetextview_sub);
        subFrame = (RoundedCornerFrameLayout)v.findViewById(R.id.purchase_roundedcornerframelayout_sub);
        withdrawalButton = (RoundedCornerTextView)v.findViewById(R.id.purchase_roundedcornertextview_view_withdrawal);
        withdrawalPanel = (LinearLayout)v.findViewById(R.id.purchase_linearlayout_withdrawal_panel);
        itemsPanel = (LinearLayout)v.findViewById(R.id.purchase_linearlayout_items_panel);
        withdrawalSubscriptionText = (ResizeTextView)v.findViewById(R.id.purchase_resizetextview_withdrawal_subscription);
    }

    /**
     * Sizes and margins are given in design units and converted through ScreenScaler, so the
     * layout scales with the screen. The close icon, for example, is sized from 116 by 116 units.
     */
    @Override
    public void initListeners(View v) {
        super.initListeners(v);

        ScreenScaler.getInstance().setViewSizeScaledHeight(closeIcon, 116, 116);
        ScreenScaler.getInstance().setViewSizeScaledHeight(titleText, 556, 100);
        ScreenScaler.getInstance().setViewSizeScaledHeight(subTitleText, -1, 100);
        ScreenScaler.getInstance().setViewSizeScaledHeight(adFrame, -1, 100);
        ScreenScaler.getInstance().setViewMarginScaledWidth(v.findViewById(R.id.purchase_basicscrollview_description), 0, 54, 0, 54);
        ScreenScaler.getInstance().setViewMarginScaledWidth(imgPanel, 0, 92, 0, 50);
        ScreenScaler.getInstance().setViewMarginScaledWidth(originMoneyPanel, 0, 0, 10, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(recommendPanel, 0, 0, 0, 24);
        ScreenScaler.getInstance().setViewMarginScaledWidth(adIcon, 14, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(moneyIcon, 24, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(descriptionImage, 0, 54, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(contentPanel, 34, 0, 34, 60);
        ScreenScaler.getInstance().setViewMarginScaledWidth(descriptionText, 48, 0, 48, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(decreaseMoneyText, 10, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(withdrawalPanel, 48, 0, 48, 24);
        ScreenScaler.getInstance().setViewMarginScaledWidth(adFrame, 48, 54, 48, 24);
        ScreenScaler.getInstance().setViewMarginScaledWidth(subTitleText, 48, 44, 48, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(labelIcon, 0, 195, 27, 0);
        // Turns off the divider under the list header, so no line is drawn above the first item.
        itemList.setHeaderDividersEnabled(false);
        ScreenScaler.getInstance().setViewSizeScaledHeight(adMoneyPanel, -1, 100);
        ScreenScaler.getInstance().setViewMarginScaledWidth(adMoneyPanel, 48, 0, 48, 48);
        ScreenScaler.getInstance().setViewMarginScaledWidth(subIcon, 14, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(subText, 24, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(subFrame, 0, 0, 24, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(dividerUp, 48, 40, 48, 40);
        ScreenScaler.getInstance().setViewMarginScaledWidth(dividerDown, 48, 40, 48, 40);
        ScreenScaler.getInstance().setViewPaddingScaled(withdrawalButton, 10, 4, 10, 4);
        ScreenScaler.getInstance().setViewMarginScaledWidth(withdrawalButton, 24, 0, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(itemsPanel, 48, 0, 48, 0);
    }

    /**
     * Routes the five tappable views to onClick. The sub frame is registered too but has no case
     * there, so tapping it only plays the tap sound.
     */
    @Override
    public void initExtras(View v) {
        super.initExtras(v);

        closeIcon.setOnClickListener(PurchaseFragment.this);
        adFrame.setOnClickListener(PurchaseFragment.this);
        moneyFrame.setOnClickListener(PurchaseFragment.this);
        subFrame.setOnClickListener(PurchaseFragment.this);
        withdrawalButton.setOnClickListener(PurchaseFragment.this);
    }


    @Override
    public void releaseCache() {
        super.releaseCache();
    }


    /**
     * Taps are dropped while isWorking() reports true, which keeps a second purchase from starting
     * during an animation. The tap sound plays before the listener check, so it is heard even when
     * no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (isWorking()) {
            return;
        }

        SoundManager.getInstance().playButtonTap();

        if (ObjectUtils.isNull(listener)) {
            return;
        }

        switch (v.getId()) {
            case R.id.purchase_iconview_close:
                // Closing reports a charge request with a null type, not a dismissal.
                listener.onChargeRequested(null);
                break;

            // Opens a web page in WebActivity with a localized title. Both the intent flag and
            // overridePendingTransition(0, 0) are set so the switch has no animation.
            case R.id.purchase_roundedcornertextview_view_withdrawal: {
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                intent.putExtra("title", AndroidUtils.getString2(R.string.shop_view_withdrawal));
                intent.putExtra("url", "http://static.vendor.example/app/instantpurchase.php");
                startActivity(intent);
                getActivity().overridePendingTransition(0, 0);
            }
            break;

            case R.id.purchase_roundedcornerframelayout_ad:
                listener.onAdClicked();
                break;

            case R.id.purchase_roundedcornerframelayout_money:
                // The only tap that contacts the server. The loading dialog shown there stays up
                // until a response or failure handler hides it.
                requestPurchase();
                break;
        }
    }

    /**
     * Called when a request made here fails. Any error code other than 632, 633 or 634 shows the
     * error message as it is.
     */
    @Override
    public void onFailure(final NetInfo.RequestAPI api, final Server.Response res, final ServerError error) {
        // These error codes each map to a money type the user can buy in the shop
        if (error.getErrorCode() == 632 || error.getErrorCode() == 634 || error.getErrorCode() == 633) {
            // Both branches ask the user first through a choice dialog and act only on the confirm
            // button. They differ only in where the chosen money type goes.
            if (useShopDialog) {
                ChoiceDialog.showDialog(error.getErrorMessage(), AndroidUtils.getString2(R.string.cancel), AndroidUtils.getString2(R.string.shop_go), new BoolCallback() {
                    @Override
                    public void onChanged(boolean bool) {
                        if (bool) {
                            // JEWEL is the starting value, and the chain below overrides it. For
                            // example, code 634 yields GOLD and code 632 yields HEART.
                            MoneyInfo.MoneyType type = MoneyInfo.MoneyType.JEWEL;
                            if (error.getErrorCode() == 632) {
                                type = MoneyInfo.MoneyType.HEART;
                            } else if (error.getErrorCode() == 634) {
                                type = MoneyInfo.MoneyType.GOLD;
                            } else if (error.getErrorCode() == 633) {
                                type = MoneyInfo.MoneyType.JEWEL;
                            }

                            if (!ObjectUtils.isNull(listener)) {
                                listener.onChargeRequested(type);
                            }
                        }
                    }
                });
            } else {
                ChoiceDialog.showDialog(error.getErrorMessage(), AndroidUtils.getString2(R.string.cancel), AndroidUtils.getString2(R.string.shop_go), new BoolCallback() {
                    @Override
                    public void onChanged(boolean bool) {
                        if (bool) {
                            MoneyInfo.MoneyType type = MoneyInfo.MoneyType.JEWEL;
                            if (error.getErrorCode() == 632) {
                                type = MoneyInfo.MoneyType.HEART;
                            } else if (error.getErrorCode() == 634) {
                                type = MoneyInfo.MoneyType.GOLD;
                            } else if (error.getErrorCode() == 633) {
                                type = MoneyInfo.MoneyType.JEWEL;
                            }

                            showShopDialog(type);
                        }
                    }
                });
            }
        } else {
            MessageDialog.showMessage(error);
        }

        // These steps run right away and do not wait for the choice dialog. The loading dialog
        // closes and the listener hears of the dismissal even if the user later opens the shop.
        LoadingDialog.hideLoading();

        if (!ObjectUtils.isNull(listener)) {
            listener.onPurchaseDismissed();
        }
    }

    /**
     * Handles raw server responses. The charge-ready step is finished here, while every other API
     * is handed to ServerResponses, which later calls the map-based onSuccess or onError.
     */
    @Override
    public void onSuccess(final NetInfo.RequestAPI api, final Server.Response res) {
        switch (api) {
            case USER_CHARGE_READY: {
                try {
                    // The charge-ready response must contain "secret_code". A missing key raises
                    // JSONException and lands in the catch below.
                    String token = res.getJson().getString("secret_code");
                    // Exchange purchases skip store billing and confirm the token directly with
                    // the server. Other purchases go to store billing with the product id and the
                    // token.
                    if (purchase.getPurchaseType() == Purchase.PurchaseType.EXCHANGE) {
                        requestChargeComplete(token);
                    }
                    else {
                        InAppBilling.purchase(purchase.getProductId(), token, new InAppBilling.InAppCallback2() {
                            @Override
                            public void onSuccess(Server.Response res) {
                                // The billing result is parsed like any other purchase response,
                                // so it ends in the map-based onSuccess or in onError.
                                ServerResponses.handlePurchase(res, PurchaseFragment.this);
                            }

                            @Override
                            public void onSuccess() {
                                // This variant only closes the loading dialog and does not notify
                                // the listener.
                                LoadingDialog.hideLoading();
                            }

                            @Override
                            public void onFailure() {
                                MessageDialog.showMessage(AndroidUtils.getString2(R.string.error_message));
                                LoadingDialog.hideLoading();
                                if (!ObjectUtils.isNull(listener)) {
                                    listener.onPurchaseDismissed();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MessageDialog.showMessage(AndroidUtils.getString2(R.string.error_message));
                    LoadingDialog.hideLoading();
                    if (!ObjectUtils.isNull(listener)) {
                        listener.onPurchaseDismissed();
                    }
                }
            }
            break;

            // Ad-view rewards get a fresh log entry before the response is parsed. The entry is
            // then logged with the AD type.
            case USER_SET_INCREASE_VIEWADMONEY: {
                logEntry = new AvocadoLogManager.AvocadoLogEntry();
                ServerResponses.handleReward(res, this);
                AvocadoLogManager.log(AvocadoLogManager.AvocadoLogManagerInDeType.AD, logEntry);
            }
            break;

            // Every other API made here ends up in this branch: item, wallpaper, republish,
            // contest and mental-analytics purchases, and charge-complete. A new log entry is
            // made, but it is not logged in this branch.
            default: {
                logEntry = new AvocadoLogManager.AvocadoLogEntry();
                ServerResponses.handlePurchase(res, this);
            }
            break;
        }
    }

    /**
     * Receives responses already parsed by ServerResponses. The reward key may be missing for ad
     * rewards, in which case only the loading dialog is hidden.
     */
    @Override
    public void onSuccess(final NetInfo.RequestAPI api, final HashMap<String, Object> result) {
        switch (api) {
            case USER_SET_INCREASE_VIEWADMONEY: {
                if (!ObjectUtils.isNull(result.get("reward"))) {
                    showRewardDialog((Reward)result.get("reward"));
                }
                LoadingDialog.hideLoading();
            }
            break;

            default: {
                // The subclass updates its item and state from the parsed map first, so
                // updateDecrease below sees the new values.
                applyResponse(getItem(), result);

                NotiInfo.fetchSeq();
                LoadingDialog.hideLoading();
                // When updateDecrease returns true, the listener is told the reward is ready at
                // the end of the animation. When it returns false, the listener is told right
                // away, so onRewardReady fires once in either case.
                refreshed = updateDecrease(decreaseIcon, decreaseMoneyText, getItem());
                if (refreshed) {
                    playDecreaseAnimation();
                } else {
                    if (!ObjectUtils.isNull(listener)) {
                        listener.onRewardReady();
                    }
                }
            }
            break;
        }
    }

    /**
     * Error reported by ServerResponses after a response was parsed. It shows the message, hides
     * the loading dialog and reports a dismissal.
     */
    @Override
    public void onError(NetInfo.RequestAPI api, ServerError error) {
        MessageDialog.showMessage(error);
        LoadingDialog.hideLoading();
        if (!ObjectUtils.isNull(listener)) {
            listener.onPurchaseDismissed();
        }
    }

    public void setListener(PurchaseListener listenr) { this.listener = listenr;}
    public void setPurchase(Purchase<T> purchase) { this.purchase = purchase; }
    public void setUseShopDialog(boolean use) { useShopDialog = use; }

    /**
     * Returns the live list itself, so changes made by callers appear after the next
     * updateItemList call.
     */
    public ArrayList<String> getItemNames() {
        return itemNames;
    }
    /**
     * Reads a value from the purchase attributes, or returns null when the purchase has no
     * attributes. The purchase itself must be set.
     */
    protected Object getExtra(String key) {
        if(!ObjectUtils.isNull(purchase.getAttributes())) {
            return purchase.getAttributes().get(key);
        }
        return null;
    }
    /**
     * Stores a value in the purchase attributes and returns what the underlying put returns.
     * Returns null and stores nothing when there are no attributes.
     */
    protected Object putExtra(String name, Object value) {
        if(!ObjectUtils.isNull(purchase.getAttributes())) {
            return purchase.getAttributes().put(name, value);
        }
        return null;
    }

    /**
     * The purchase count serves as the item or product sequence in the requests below. -1 is
     * returned when no purchase is set.
     */
    protected int getItemSeq() {
        if (!ObjectUtils.isNull(purchase)) {
            return purchase.getCount();
        }
        return -1;
    }

    /**
     * Plays the money-decrease effect over the money frame, then notifies the listener. It does
     * nothing while another animation is marked as working.
     */
    protected void playDecreaseAnimation() {
        if (isWorking()) {
            return;
        }
        stats = ViewStats.Stats.WORKING;

        Rect r = new Rect();
        moneyFrame.getGlobalVisibleRect(r);

        int diffTop = ScreenScaler.getInstance().scaleHeight(100);
        // Centres the decrease panel vertically on the money frame in screen coordinates. For
        // example, a frame top of 1200 with a frame height of 100 and a panel height of 40 gives
        // 1200 + 30 = 1230.
        int top = r.top + (moneyFrame.getHeight() - decreasePanel.getHeight()) / 2;
        int offset = ScreenScaler.getInstance().scaleHeight(50);
        // The panel starts 100 scaled units above the target, fully opaque, then falls to the
        // target while it fades out.
        com.nineoldandroids.view.ViewHelper.setTranslationY(decreasePanel, top - diffTop);
        com.nineoldandroids.view.ViewHelper.setAlpha(decreasePanel, 1.0f);
        decreasePanel.setVisibility(View.VISIBLE);
        com.nineoldandroids.animation.ObjectAnimator move = com.nineoldandroids.animation.ObjectAnimator.ofFloat(decreasePanel, "translationY", new float[]{top});
        move.setInterpolator(new LinearInterpolator());
        com.nineoldandroids.animation.ObjectAnimator alpha = com.nineoldandroids.animation.ObjectAnimator.ofFloat(decreasePanel, "alpha", new float[]{0.0f});
        alpha.setInterpolator(new LinearInterpolator());
        com.nineoldandroids.animation.ObjectAnimator shake = com.nineoldandroids.animation.ObjectAnimator.ofFloat(decreasePanel, "translationX", new float[]{offset});
        // A cycle of 1.5 makes the horizontal offset swing as one and a half sine cycles, ending
        // at -offset, which reads as a shake.
        shake.setInterpolator(new CycleInterpolator(1.5f));
        com.nineoldandroids.animation.AnimatorSet set = new com.nineoldandroids.animation.AnimatorSet();
        set.playTogether(move, shake, alpha);
        set.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(final com.nineoldandroids.animation.Animator animation) {
                if (!ObjectUtils.isNull(listener)) {
                    listener.onRewardReady();
                }
            }
        });
        // All three animators share the one-second duration. The end listener fires onRewardReady
        // once the panel has faded.
        set.setDuration(1000L).start();
    }

    /**
     * Recolours the ad and money frames from the current amounts. Subclasses call it after those
     * amounts change, because setupViews colours them only once.
     */
    protected void updateFrames() {
        adFrame.setColors(getAdAmount(getItem()), ScreenScaler.getInstance().scaleHeight(10), true);
        moneyFrame.setColors(getMoneyAmount(getItem()), ScreenScaler.getInstance().scaleHeight(10), true);
    }

    /**
     * Unchecked access to the purchased item. It requires purchase to be set.
     */
    private T getItem() {
        return purchase.getItem();
    }

    /**
     * Sends the request that matches the purchase. The loading dialog is shown first and is hidden
     * only by the response, failure or cancel paths.
     */
    protected void requestPurchase() {
        LoadingDialog.showLoading();

        // Item purchases pick their API by item type. Each branch casts the purchase item to the
        // type that API needs, so the item must match its item type.
        if (purchase.getPurchaseType() == Purchase.PurchaseType.ITEM) {
            if(purchase.getItemType() == ItemInfo.ItemType.MENTAL_ANALYTICS) {
                ScoreSummary item = (ScoreSummary) purchase.getItem();
                AppLog.debug("mental pass use : "+mentalPassUse);
                // The mental-pass variant differs only by the left_mental_use=1 parameter.
                if (mentalPassUse) {
                    new Server().post(NetInfo.RequestAPI.USER_BUY_MENTALANALYTICS)
                            .setListener(PurchaseFragment.this)
                            .putParam("login_token", MyUser.getInstance().getLoginToken())
                            .putParam("file_seq", item.getSeq())
                            .putParam("left_mental_use", 1)
                            .send();
                }else
                {
                    new Server().post(NetInfo.RequestAPI.USER_BUY_MENTALANALYTICS)
                            .setListener(PurchaseFragment.this)
                            .putParam("login_token", MyUser.getInstance().getLoginToken())
                            .putParam("file_seq", item.getSeq())
                            .send();
                }
            }
            else if(purchase.getItemType() == ItemInfo.ItemType.WALLPAPER) {
                // The "wallpaper_type" extra must be present as an Integer. A null value would
                // fail on unboxing before the request is built.
                int set_type = (Integer) getExtra("wallpaper_type");
                new Server().post(NetInfo.RequestAPI.USER_MAKE_BACKGROUND)
                        .setListener(PurchaseFragment.this)
                        .putParam("login_token", MyUser.getInstance().getLoginToken())
                        .putParam("set_type", set_type)
                        .send();
            }
            else if(purchase.getItemType() == ItemInfo.ItemType.RE_PUBLISH) {
                GalleryItem item = (GalleryItem) purchase.getItem();
                new Server().post(NetInfo.RequestAPI.USER_PULLING_COLORCURE)
                        .setListener(PurchaseFragment.this)
                        .putParam("login_token", MyUser.getInstance().getLoginToken())
                        .putParam("file_seq", item.getFileSeq())
                        .send();
            }
            else if(purchase.getItemType() == ItemInfo.ItemType.CONTEST) {
                Contest item = (Contest) purchase.getItem();
                new Server().post(NetInfo.RequestAPI.PLAY_JOIN_CONTEST)
                        .setListener(PurchaseFragment.this)
                        .putParam("login_token", MyUser.getInstance().getLoginToken())
                        .putParam("contest_seq", item.getContestSeq())
                        .send();
            }
            else if(purchase.getItemType() == ItemInfo.ItemType.PALETTE) {
                Palette palette = (Palette) purchase.getItem();
                // Palette purchases send buy_type 1 for image-pattern palettes and 0 for the
                // others, in addition to the usual item fields.
                new Server().post(NetInfo.RequestAPI.USER_BUY_ITEM)
                        .setListener(PurchaseFragment.this)
                        .putParam("login_token", MyUser.getInstance().getLoginToken())
                        .putParam("item_seq", purchase.getCount())
                        .putParam("buy_type", palette.getColorType() == Palette.PaletteColorType.IMAGE_PATTERN ? 1 : 0)
                        .putParam("item_type", purchase.getItemType().getValue())
                        .send();
            }
            else {
                // Any other item type uses the generic buy request with the purchase count as
                // item_seq and the item type's value.
                new Server().post(NetInfo.RequestAPI.USER_BUY_ITEM)
                    .setListener(PurchaseFragment.this)
                    .putParam("login_token", MyUser.getInstance().getLoginToken())
                    .putParam("item_seq", purchase.getCount())
                    .putParam("item_type", purchase.getItemType().getValue())
                    .send();
            }
        } else if (purchase.getPurchaseType() == Purchase.PurchaseType.EXCHANGE) {
            // Exchange purchases pass the purchase count as the product sequence to the
            // charge-ready step.
            requestChargeReady(purchase.getCount());
        } else if (purchase.getPurchaseType() == Purchase.PurchaseType.IN_APP) {
            // In-app purchases look up the catalog sequence for the store product id. A result of
            // -1 is rejected in requestChargeReady.
            final int productSeq = ShopCatalog.getProductId(purchase.getProductId());
            final MyUser.UserType type = MyUser.getInstance().getUserType();
            if (type == MyUser.UserType.GUEST) {
                // Guests must confirm before buying. Declining only hides the loading dialog and
                // does not notify the listener.
                ChoiceDialog.showConfirm(AndroidUtils.getString2(R.string.guest_purchased_message), new BoolCallback() {
                    @Override
                    public void onChanged(boolean bool) {
                        if (bool) {
                            requestChargeReady(productSeq);
                        } else {
                            LoadingDialog.hideLoading();
                        }
                    }
                });
            } else {
                requestChargeReady(productSeq);
            }
        }
    }

    /**
     * First step of an exchange or in-app purchase. It asks the server for the token that
     * onSuccess reads from "secret_code".
     */
    private void requestChargeReady(final int productSeq) {
        // The argument is used only to reject -1. The request itself always sends
        // purchase.getCount() as product_seq, with charge_type 0.
        if (productSeq != -1) {
            new Server().post(NetInfo.RequestAPI.USER_CHARGE_READY)
                    .setListener(PurchaseFragment.this)
                    .putParam("user_seq", MyUser.getInstance().getUserSeq())
                    .putParam("login_token", MyUser.getInstance().getLoginToken())
                    .putParam("product_seq", purchase.getCount())
                    .putParam("charge_type", 0)
                    .send();
        } else {
            // An unknown product ends the flow here with a fixed message, the loading dialog
            // hidden and a dismissal reported.
            MessageDialog.showMessage("존재하지 않는 상품입니다. 재실행 혹은 업데이트 후 다시 시도해주시기 바랍니다.");
            LoadingDialog.hideLoading();
            if (!ObjectUtils.isNull(listener)) {
                listener.onPurchaseDismissed();
            }
        }
    }

    /**
     * Staged entrance timeline. The close icon rotates and fades in over 0 to 300 ms. The content
     * panel springs up from the screen bottom over 300 to 1300 ms. The image panel and label grow
     * from 0 over 500 to 1000 ms. The sub and money frames rise and fade in from 700 ms, and the
     * ad frame and recommend panel from 900 ms.
     */
    private void playEntranceAnimation() {
        SoundManager.getInstance().playDialogOpen();

        com.nineoldandroids.view.ViewHelper.setRotation(closeIcon, -90f);
        com.nineoldandroids.view.ViewHelper.setAlpha(closeIcon, 0.0f);
        closeIcon.setVisibility(View.VISIBLE);
        com.nineoldandroids.animation.AnimatorSet closeSet = new com.nineoldandroids.animation.AnimatorSet();
        com.nineoldandroids.animation.ObjectAnimator rot = com.nineoldandroids.animation.ObjectAnimator.ofFloat(closeIcon, "rotation", new float[]{0.0f});
        com.nineoldandroids.animation.ObjectAnimator alpha = com.nineoldandroids.animation.ObjectAnimator.ofFloat(closeIcon, "alpha", new float[]{1.0f});
        closeSet.playTogether(rot, alpha);
        closeSet.setDuration(300L).start();

        // Starting one full screen height down keeps the content panel off screen until its
        // delayed slide begins.
        com.nineoldandroids.view.ViewHelper.setTranslationY(contentPanel, ScreenScaler.getInstance().getScreenHeight());
        contentPanel.setVisibility(View.VISIBLE);
        com.nineoldandroids.animation.ObjectAnimator transY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(contentPanel, "translationY", new float[]{0.0f});
        transY.setInterpolator(new SpringInterpolator());
        transY.setStartDelay(300L);
        transY.setDuration(1000L).start();

        com.nineoldandroids.view.ViewHelper.setScaleX(imgPanel, 0.0f);
        com.nineoldandroids.view.ViewHelper.setScaleY(imgPanel, 0.0f);
        imgPanel.setVisibility(View.VISIBLE);
        com.nineoldandroids.animation.AnimatorSet imgSet = new com.nineoldandroids.animation.AnimatorSet();
        com.nineoldandroids.animation.ObjectAnimator scaleX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(imgPanel, "scaleX", new float[]{1.0f});
        com.nineoldandroids.animation.ObjectAnimator scaleY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(imgPanel, "scaleY", new float[]{1.0f});
        imgSet.playTogether(scaleX, scaleY);
        imgSet.setInterpolator(new SpringInterpolator());
        imgSet.setStartDelay(500L);
        imgSet.setDuration(500L).start();

        // The label animates only when a label exists, matching the visibility chosen in
        // setupViews.
        if (getLabelId() != 0) {
            com.nineoldandroids.view.ViewHelper.setScaleX(labelIcon, 0.0f);
            com.nineoldandroids.view.ViewHelper.setScaleY(labelIcon, 0.0f);
            labelIcon.setVisibility(View.VISIBLE);
            com.nineoldandroids.animation.AnimatorSet labelSet = new com.nineoldandroids.animation.AnimatorSet();
            com.nineoldandroids.animation.ObjectAnimator labelX = com.nineoldandroids.animation.ObjectAnimator.ofFloat(labelIcon, "scaleX", new float[]{1.0f});
            com.nineoldandroids.animation.ObjectAnimator labelY = com.nineoldandroids.animation.ObjectAnimator.ofFloat(labelIcon, "scaleY", new float[]{1.0f});
            labelSet.playTogether(labelX, labelY);
            labelSet.setInterpolator(new SpringInterpolator());
            labelSet.setStartDelay(500L);
            labelSet.setDuration(500L).start();
        }

        // Only alpha and offset are reset here. The sub frame's visibility stays as setupViews set
        // it, so a hidden frame stays hidden.
        com.nineoldandroids.view.ViewHelper.setAlpha(subFrame, 0.0f);
        com.nineoldandroids.view.ViewHelper.setTranslationY(subFrame, ScreenScaler.getInstance().scaleHeight(20));
        com.nineoldandroids.animation.AnimatorSet subSet = new com.nineoldandroids.animation.AnimatorSet();
        com.nineoldandroids.animation.ObjectAnimator subAlpha = com.nineoldandroids.animation.ObjectAnimator.ofFloat(subFrame, "alpha", new float[]{1.0f});
        com.nineoldandroids.animation.ObjectAnimator subTy = com.nineoldandroids.animation.ObjectAnimator.ofFloat(subFrame, "translationY", new float[]{0.0f});
        subSet.playTogether(subAlpha, subTy);
        subSet.setStartDelay(700L);
        subSet.setDuration(500L).start();

        com.nineoldandroids.view.ViewHelper.setAlpha(moneyFrame, 0.0f);
        com.nineoldandroids.view.ViewHelper.setTranslationY(moneyFrame, ScreenScaler.getInstance().scaleHeight(20));
        com.nineoldandroids.animation.AnimatorSet moneySet = new com.nineoldandroids.animation.AnimatorSet();
        com.nineoldandroids.animation.ObjectAnimator moneyAlpha = com.nineoldandroids.animation.ObjectAnimator.ofFloat(moneyFrame, "alpha", new float[]{1.0f});
        com.nineoldandroids.animation.ObjectAnimator moneyTy = com.nineoldandroids.animation.ObjectAnimator.ofFloat(moneyFrame, "translationY", new float[]{0.0f});
        moneySet.playTogether(moneyAlpha, moneyTy);
        moneySet.setStartDelay(700L);
        moneySet.setDuration(500L).start();

        com.nineoldandroids.view.ViewHelper.setAlpha(adFrame, 0.0f);
        com.nineoldandroids.view.ViewHelper.setTranslationY(adFrame, ScreenScaler.getInstance().scaleHeight(20));
        com.nineoldandroids.animation.AnimatorSet adSet = new com.nineoldandroids.animation.AnimatorSet();
        com.nineoldandroids.animation.ObjectAnimator adAlpha = com.nineoldandroids.animation.ObjectAnimator.ofFloat(adFrame, "alpha", new float[]{1.0f});
        com.nineoldandroids.animation.ObjectAnimator adTy = com.nineoldandroids.animation.ObjectAnimator.ofFloat(adFrame, "translationY", new float[]{0.0f});
        adSet.playTogether(adAlpha, adTy);
        adSet.setStartDelay(900L);
        adSet.setDuration(500L).start();

        com.nineoldandroids.view.ViewHelper.setAlpha(recommendPanel, 0.0f);
        com.nineoldandroids.view.ViewHelper.setTranslationY(recommendPanel, ScreenScaler.getInstance().scaleHeight(20));
        com.nineoldandroids.animation.AnimatorSet recommendPanelSet = new com.nineoldandroids.animation.AnimatorSet();
        // The recommend panel is among the two last to start, at 900 ms, and ends at 1400 ms. Its
        // end is used as the signal that the whole entrance is finished.
        recommendPanelSet.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(final com.nineoldandroids.animation.Animator animation) {
                onEntranceFinished();
            }
        });
        com.nineoldandroids.animation.ObjectAnimator recommendPanelAlpha = com.nineoldandroids.animation.ObjectAnimator.ofFloat(recommendPanel, "alpha", new float[]{1.0f});
        com.nineoldandroids.animation.ObjectAnimator recommendPanelTy = com.nineoldandroids.animation.ObjectAnimator.ofFloat(recommendPanel, "translationY", new float[]{0.0f});
        recommendPanelSet.playTogether(recommendPanelAlpha, recommendPanelTy);
        recommendPanelSet.setStartDelay(900L);
        recommendPanelSet.setDuration(500L).start();

    }

    /**
     * Opens the shop on the current activity for the given money type. It is skipped when the
     * activity is missing or finishing, or when a dialog tagged "shop_dialog" is already shown,
     * which prevents duplicates.
     */
    private void showShopDialog(MoneyInfo.MoneyType type) {
        BasicActivity activity = GlobalApplication.getCurrentBasicActivity();
        if (!ObjectUtils.isNull(activity) && !activity.isFinishing()) {
            FragmentManager manager = activity.getSupportFragmentManager();
            if (!ObjectUtils.isNull(manager)) {
                if (ObjectUtils.isNull(manager.findFragmentByTag("shop_dialog"))) {
                    ShopDialog dialog = ShopDialog.newInstance(type);
                    // A successful result and completion both report a charge request with a null
                    // type, so the listener may hear it twice for one shop visit.
                    dialog.requestItems(new ShopDialog.OnShopListener() {
                        @Override
                        public void onResult(boolean result) {
                            if (result) {
                                if (!ObjectUtils.isNull(listener)) {
                                    listener.onChargeRequested(null);
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                            if (!ObjectUtils.isNull(listener)) {
                                listener.onChargeRequested(null);
                            }
                        }
                    });
                    dialog.show(manager, "shop_dialog");
                }
            }
        }
    }

    /**
     * Confirms an exchange with the token from charge-ready. The product sequence is sent as a
     * parameter and also attached as an extra, and the response takes the default onSuccess
     * branch.
     */
    private void requestChargeComplete(String token) {
        new Server().post(NetInfo.RequestAPI.USER_CHARGE_COMPLETE)
                .setListener(PurchaseFragment.this)
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("token", token)
                .putParam("product_seq", purchase.getCount())
                .putExtra("product_seq", purchase.getCount())
                .send();
    }

    /**
     * Shows the ad reward in a product dialog under the tag "get".
     */
    private void showRewardDialog(Reward reward) {
        ProductGetDialog dialog = ProductGetDialog.newInstance(reward);
        DialogHelper.showDialog(dialog, "get");
    }

    /**
     * updates item list
     */
    protected void updateItemList() {
        // The adapter is created on the first call and reused afterwards with the same list.
        // Errors are only printed, so the panel visibility below is still updated.
        try {
            if (ObjectUtils.isNull(itemAdapter)) {

                itemAdapter = new PurchaseItemAdapter(itemNames);
                itemList.setAdapter(itemAdapter);
            }
            else {
                itemAdapter.setItems(itemNames);
            }
        }
        catch (Throwable e) {
            e.printStackTrace();
        }

        // The items panel is shown only when at least one name exists. This is separate from the
        // list visibility chosen in setupViews.
        itemsPanel.setVisibility(
                itemNames.size() > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Hooks that subclasses implement. Each one receives the current purchase item so it can fill
     * the matching views.
     */
    protected abstract int getTitleColor(T item);
    protected abstract void bindRecommendPanel(FrameLayout panel, T item);
    /**
     * Optional hook that does nothing by default. It is called after all other binding in the
     * layout callback.
     */
    protected void bindBlankPanel(LinearLayout panel, T item) { }
    protected abstract void bindImagePanel(RelativeLayout panel, T item);
    protected abstract void bindTitle(ResizeTextView view, T item);
    protected abstract void bindCloseIcon(IconView icon);
    protected abstract void bindDescription(LoadImageView descIv,
                                            ResizeTextView descTxt,
                                            LinearLayout withdrawalPanel,
                                            ResizeTextView withdrawalSubscriptionText,
                                            T item);
    protected abstract void bindMoneyPanel(RoundedCornerFrameLayout panel, IconView animal, ResizeTextView price, FrameLayout origin, ResizeTextView originPrice, T item);
    protected abstract void bindAdPanel(RoundedCornerFrameLayout panel, IconView animal, ResizeTextView price, T item);
    protected abstract void bindSubTitle(StrokeTextView view, T item);
    protected abstract void applyResponse(T item, HashMap<String, Object> result);
    /**
     * Updates the decrease views after a purchase response. It returns true to play the decrease
     * animation, which then delays onRewardReady.
     */
    protected abstract boolean updateDecrease(IconView animal, ResizeTextView originPrice, T item);
    protected abstract int getMoneyAmount(T item);
    /**
     * Default keeps the sub frame hidden. Overrides both fill the sub views and return whether to
     * show them.
     */
    protected boolean shouldShowSub(RoundedCornerFrameLayout flSub, IconView ivSubMoney, ResizeTextView tvSubMoneyText, T item) {
        return false;
    }
    protected abstract int getAdAmount(T item);
    /**
     * Returning true makes setupViews show the list and fill it from getItemNames.
     */
    protected boolean shouldShowItemList(T item) { return false; }
    /**
     * Called once, when the last entrance animation ends.
     */
    protected abstract void onEntranceFinished();
    public boolean isDividerVisible() { return false; }
    /**
     * A return value of 0 means no label. Any other value is used as the label drawable resource
     * id.
     */
    protected int getLabelId() { return 0; }
}
