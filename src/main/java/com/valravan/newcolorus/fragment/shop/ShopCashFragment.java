/*
 * Shows the shop's money-pack list from ShopCatalog.packList, plus two ad panels that grant jewels
 * or gold for watching an ad. Tapping a panel calls showAdDialog, which asks for confirmation and
 * plays the ad through ADManager. A finished ad leads to requestAdReward, which posts
 * USER_SET_INCREASE_VIEWADMONEY with this fragment as listener. The response goes to
 * ServerResponses.handleReward and comes back to the HashMap onSuccess, which shows the reward.
 * bindViews fills the ad view fields, and initListeners and initExtras read them, so bindViews has
 * to run before either of those.
 */
package com.valravan.newcolorus.fragment.shop;

import android.view.View;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.ShopItemAdapter2;
import com.valravan.newcolorus.adapter.ShopItemAdapter;
import com.valravan.newcolorus.common.animation.ItemClickListener;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.shop.MoneyProduct;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.ShopCatalog;
import com.valravan.newcolorus.info.SystemInfo;
import com.valravan.newcolorus.manager.ADManager;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.util.avocado.AvocadoLogManager;
import com.valravan.newcolorus.widget.ProductGetDialog;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Extends the raw ShopManageFragment type, so createAdapter returns a raw ShopItemAdapter instead
 * of a typed one.
 */
public class ShopCashFragment extends ShopManageFragment implements Server.ResponseListener, ServerResponses.ResponseListener {
    /**
     * Jewel ad panel views, looked up in bindViews; the background view is the tap target set up
     * in initExtras.
     */
    public IconView adCashBackground;
    public ResizeTextView adCashTitle;
    public ResizeTextView adCashDescription;
    
    /**
     * Gold ad panel views, looked up in bindViews; the background gets a larger bottom margin than
     * the jewel one in initListeners.
     */
    public IconView adGoldBackground;
    public ResizeTextView adGoldTitle;
    public ResizeTextView adGoldDescription;
    
    /**
     * Built once by createAdapter and then kept, so repeated refreshList calls feed new items to
     * the same adapter.
     */
    private ShopItemAdapter2<MoneyProduct> adapter;
    private ArrayList<MoneyProduct> items = new ArrayList<>();

    /**
     * The callback is stored before the fragment is shown; the base class uses it to report
     * purchase confirm, cancel and money-type choices.
     */
    public static ShopCashFragment newInstance(ShopCallback listener) {
        ShopCashFragment fragment = new ShopCashFragment();
        fragment.setListener(listener);
        return fragment;
    }

    @Override
    protected ShopItemAdapter createAdapter() {
        // The first call builds the adapter and its click listener; later calls only swap in the
        // current packList.
        if (ObjectUtils.isNull(adapter)) {
            adapter = new ShopItemAdapter2<MoneyProduct>(ShopCatalog.packList);
            adapter.setListener(new ItemClickListener<MoneyProduct>() {
                @Override
                public void onItemClick(MoneyProduct item, int position) {
                    // A tapped pack opens the shared purchase dialog from ShopManageFragment.
                    showPurchaseDialog(item);
                }
            });
        } else {
            adapter.setItems(ShopCatalog.packList);
        }
        return adapter;
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI request, Server.Response response) {
        // Only the ad-reward request is handled; every other request falls through and is ignored.
        switch (request) {
            case USER_SET_INCREASE_VIEWADMONEY:
                // The log entry is created before the reward is handled and sent afterwards, with
                // this fragment passed to handleReward as its listener.
                AvocadoLogManager.AvocadoLogEntry entry = new AvocadoLogManager.AvocadoLogEntry();
                ServerResponses.handleReward(response, this);
                AvocadoLogManager.sendLog(AvocadoLogManager.AvocadoLogManagerInDeType.AD, entry);
                break;
            default:
                break;
        }
    }

    /**
     * Reached through ServerResponses.ResponseListener. The popup shows only when the parsed result
     * has a "reward" entry; the loading dialog is hidden either way.
     */
    @Override
    public void onSuccess(NetInfo.RequestAPI request, HashMap<String, Object> resHashMap) {
        switch (request) {
            case USER_SET_INCREASE_VIEWADMONEY:
                if (!ObjectUtils.isNull(resHashMap.get("reward"))) {
                    showRewardPopup((Reward) resHashMap.get("reward"));
                }
                LoadingDialog.hideLoading();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the loading dialog shown by requestAdReward and shows the server error, whatever the
     * request was.
     */
    @Override
    public void onFailure(NetInfo.RequestAPI request, Server.Response response, ServerError error) {
        LoadingDialog.hideLoading();
        MessageDialog.showMessage(error);
    }

    @Override
    public void onError(NetInfo.RequestAPI request, ServerError error) {
        LoadingDialog.hideLoading();
        MessageDialog.showMessage(error);
    }

    @Override
    public void setupViews(View containerView) {
        super.setupViews(containerView);
        // Preloads only the jewel and gold placements, one for each ad panel in this layout, so
        // they are ready when a panel is tapped.
        ADManager.preloadAd(ADManager.ADPlacement.SHOP_JEWEL);
        ADManager.preloadAd(ADManager.ADPlacement.SHOP_GOLD);
        // Fills the list on setup by installing or updating the adapter through the base
        // refreshList.
        refreshList();
    }

    @Override
    public void bindViews(View containerView) {
        super.bindViews(containerView);
        // These lookups need the ad panel ids to exist in fragment_shop_cash; a missing id leaves
        // a null field that initListeners and initExtras then use.
        adCashBackground =(IconView)containerView.findViewById(R.id.content_shop_item_linearlayout_ad_bg_cash);
        adCashTitle =(ResizeTextView)containerView.findViewById(R.id.content_shop_item_resizetextview_ad_title_cash);
        adCashDescription =(ResizeTextView)containerView.findViewById(R.id.content_shop_item_resizetextview_ad_description_cash);
        
        adGoldBackground =(IconView)containerView.findViewById(R.id.content_shop_item_linearlayout_ad_bg_gold);
        adGoldTitle =(ResizeTextView)containerView.findViewById(R.id.content_shop_item_resizetextview_ad_title_gold);
        adGoldDescription =(ResizeTextView)containerView.findViewById(R.id.content_shop_item_resizetextview_ad_description_gold);
    }

    @Override
    public void initListeners(View containerView) {
        super.initListeners(containerView);
        // Margins are given in design units and scaled to the screen width; the gold background
        // uses a bottom of 10 where the jewel one uses 4, which spaces the gold panel from the
        // list.
        ScreenScaler.getInstance().setViewMarginScaledWidth(adCashBackground, 0, 4, 0, 4);
        ScreenScaler.getInstance().setViewMarginScaledWidth(adCashDescription, 0, 6, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(adGoldBackground, 0, 4, 0, 10);
        ScreenScaler.getInstance().setViewMarginScaledWidth(adGoldDescription, 0, 6, 0, 0);
        
        // Both outer ad panels get 124-unit side margins and a 10-unit top margin, scaled the same
        // way.
        ScreenScaler.getInstance().setViewMarginScaledWidth(containerView.findViewById(R.id.content_shop_item_linearlayout_ad_cach_panel), 124, 10, 124, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(containerView.findViewById(R.id.content_shop_item_linearlayout_ad_gold_panel), 124, 10, 124, 0);
    }

    @Override
    public void initExtras(View containerView) {
        super.initExtras(containerView);
        // Each panel opens the confirm dialog for its own currency: jewel here, gold below.
        adCashBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debug("onClick ad cash");
                showAdDialog(MoneyInfo.MoneyType.JEWEL);
            }
        });
        adGoldBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.debug("onClick ad gold");
                showAdDialog(MoneyInfo.MoneyType.GOLD);
            }
        });
    }

    /**
     * The message uses the currency's format string, filled with its ad amount from SystemInfo;
     * for any type other than JEWEL, GOLD or HEART the message stays null.
     */
    private void showAdDialog(final MoneyInfo.MoneyType type) {
        String message = null;
        if(type == MoneyInfo.MoneyType.JEWEL){
            message = String.format(AndroidUtils.getString2(R.string.shop_item_ad_jewel), SystemInfo.adJewel);
        }
        else if(type == MoneyInfo.MoneyType.GOLD){
            message = String.format(AndroidUtils.getString2(R.string.shop_item_ad_gold), SystemInfo.adGold);
        }
        else if(type == MoneyInfo.MoneyType.HEART){
            message = String.format(AndroidUtils.getString2(R.string.shop_item_ad_heart), SystemInfo.adHeart);
        }
        // The callback gets true only when the user picks the view_ad button; cancel does nothing
        // further.
        ChoiceDialog.showDialog(message, AndroidUtils.getString2(R.string.cancel), AndroidUtils.getString2(R.string.view_ad), new BoolCallback() {
            @Override
            public void onChanged(boolean isConfirmed) {
                if(isConfirmed == true){
                    // The placement follows the same three-way mapping as the message, so a type
                    // outside those three passes a null placement to showAd.
                    ADManager.ADPlacement p = null;
                    if(type == MoneyInfo.MoneyType.JEWEL){
                        p = ADManager.ADPlacement.SHOP_JEWEL;
                    }
                    else if(type == MoneyInfo.MoneyType.GOLD){
                        p = ADManager.ADPlacement.SHOP_GOLD;
                    }
                    else if(type == MoneyInfo.MoneyType.HEART){
                        p = ADManager.ADPlacement.SHOP_HEART;
                    }
                    // A cooldown shows the remaining seconds, and an unavailable or failed ad
                    // shows the same no-ad message; only a finished ad requests the reward.
                    ADManager.showAd(p, new ADManager.AdCallback() {
                        @Override
                        public void onCooldownRemaining(int remainingSeconds) {
                            MessageDialog.showMessage(String.format(AndroidUtils.getString2(R.string.ad_wait_message), remainingSeconds));
                        }

                        @Override
                        public void onAdUnavailable() {
                            MessageDialog.showMessage(AndroidUtils.getString2(R.string.error_no_ad));
                        }

                        @Override
                        public void onAdFailed() {
                            MessageDialog.showMessage(AndroidUtils.getString2(R.string.error_no_ad));
                        }

                        @Override
                        public void onAdFinished(boolean isFinished) {
                            // An ad closed before it finished reports false and grants nothing.
                            if(isFinished == true){
                                requestAdReward(type);
                            }
                        }

                        @Override
                        public void onAdPlaying(String message) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Loading stays visible until onSuccess, onFailure or onError hides it.
     * select_type is sent as the enum ordinal, so reordering MoneyType changes what the server
     * receives.
     */
    private void requestAdReward(final MoneyInfo.MoneyType type) {
        LoadingDialog.showLoading();
        // The result reaches onSuccess with the Response, or onFailure or onError, because this
        // fragment is set as the listener.
        new Server()
                .post(NetInfo.RequestAPI.USER_SET_INCREASE_VIEWADMONEY)
                .setListener(this)
                .putParam("login_token", MyUser.getInstance().getLoginToken())
                .putParam("select_type", type.ordinal())
                .send();
    }

    /**
     * The reward is shown in a ProductGetDialog added under the tag "get" through DialogHelper.
     */
    private void showRewardPopup(Reward reward) {
        ProductGetDialog dialog = ProductGetDialog.newInstance(reward);
        DialogHelper.showDialog(dialog,"get");
    }

    /**
     * Overrides the base fragment_shop_manage layout, so this layout must also contain
     * shop_manage_listview, which the base bindViews and initListeners use.
     */
    @Override
    public int getLayoutRes() {
        return R.layout.fragment_shop_cash;
    }
}
