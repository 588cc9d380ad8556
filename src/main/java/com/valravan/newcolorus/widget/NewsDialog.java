/*
 * Shows a queue of news entries one at a time in a dialog and, for event entries, runs a purchase
 * of the attached product. The caller hands in the list with setNewsList and may register a
 * ChargeCallback with requestItems. index then walks the list, and showNews either draws the entry
 * at index or dismisses once index reaches the end. The close button, the back key and the read
 * check all advance index. A purchase goes through a confirm dialog, a USER_CHARGE_READY request,
 * the in-app billing flow with the returned secret code, and ServerResponses.handlePurchase with
 * this dialog as listener; a success reported to that listener advances to the next entry and
 * calls the callback.
 */
package com.valravan.newcolorus.widget;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.basic.BaseDialogFragment;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DeviceInfo;
import com.valravan.newcolorus.common.info.ImageInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.util.inapp.InAppBilling;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.LoadingDialog;
import com.valravan.newcolorus.common.widget.MessageDialog;
import com.valravan.newcolorus.common.widget.ResizeTextView;
import com.valravan.newcolorus.common.widget.icon.IconView;
import com.valravan.newcolorus.common.widget.loadimage.LoadImageView;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerTextView;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.News;
import com.valravan.newcolorus.dto.shop.PackageProduct;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.manager.ServerResponses;
import com.valravan.newcolorus.manager.SoundManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsDialog extends BaseDialogFragment implements View.OnClickListener, Server.ResponseListener, ServerResponses.ResponseListener {
    /**
     * Called from onSuccess(HashMap) after a purchase result, once the dialog has already moved on
     * to the next entry.
     */
    public interface ChargeCallback {
        void onCharge();
    }

    private RoundedCornerTextView closeButton;
    private ResizeTextView originPriceText;
    private ResizeTextView priceText;
    private IconView checkIcon;
    private LinearLayout checkPanel;
    private LinearLayout purchasePanel;
    private LoadImageView image;
    private NewsContentView contentView;
    private ResizeTextView messageText;
    private ScrollView messageScroll;
    private FrameLayout originPricePanel;

    /**
     * Position in newsList of the entry on screen, starting at 0; a value equal to newsList.size()
     * means every entry has been passed, and showNews then dismisses.
     */
    private int index;
    /**
     * Starts empty so showNews always has a non-null list even when setNewsList was never called.
     */
    private ArrayList<News> newsList = new ArrayList<>();
    /**
     * May stay null; it is checked before use in onSuccess(HashMap).
     */
    private ChargeCallback listener;

    @Override
    public void setupViews(View view) {
        super.setupViews(view);
        // Back cannot cancel the dialog; back presses go to showNext through the Dialog built in
        // onCreateDialog, so back acts like the close button.
        setCancelable(false);
        // showNews reads the views found in initViews, so those fields must already be set when
        // this runs.
        showNews();
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);

        originPricePanel = (FrameLayout) view.findViewById(R.id.news_framelayout_origin_price_panel);
        checkIcon = (IconView) view.findViewById(R.id.news_iconview_check);
        image = (LoadImageView) view.findViewById(R.id.news_loadimageview_img);
        checkPanel = (LinearLayout) view.findViewById(R.id.news_linearlayout_check_panel);
        purchasePanel = (LinearLayout) view.findViewById(R.id.news_linearlayout_purchase_panel);
        contentView = (NewsContentView) view.findViewById(R.id.news_newscontentview);
        messageText = (ResizeTextView) view.findViewById(R.id.news_resizetextview_message);
        closeButton = (RoundedCornerTextView) view.findViewById(R.id.news_roundedcornertextview_close);
        originPriceText = (ResizeTextView) view.findViewById(R.id.news_resizetextview_origin_price);
        priceText = (ResizeTextView) view.findViewById(R.id.news_resizetextview_price);
        messageScroll = (ScrollView) view.findViewById(R.id.news_scrollview_message);
    }

    @Override
    public void initListeners(View view) {
        super.initListeners(view);

        ScreenScaler.getInstance().setViewSizeScaledHeight(purchasePanel, 308, 70);
        ScreenScaler.getInstance().setViewSizeScaledHeight(contentView, 620, 895);
        ScreenScaler.getInstance().setViewSizeScaledHeight(closeButton, 152, 68);
        ScreenScaler.getInstance().setViewMarginScaledWidth(originPricePanel, 0, 0, 10, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(checkIcon, 0, 0, 20, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.news_framelayout_action_panel), 0, 20, 0, 0);
        ScreenScaler.getInstance().setViewMarginScaledWidth(purchasePanel, 0, 0, 0, 60);
        ScreenScaler.getInstance().setViewPaddingScaled(purchasePanel, 0, 0, 0, 10);
        ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.news_roundedcornerlinearlayout_content_panel), 16);
        ScreenScaler.getInstance().setViewMarginScaledWidth(view.findViewById(R.id.news_scrollview_message), 26);
    }

    @Override
    public void initExtras(View view) {
        super.initExtras(view);
        // Every clickable part routes to onClick, which dispatches on the view id.
        checkPanel.setOnClickListener(this);
        purchasePanel.setOnClickListener(this);
        contentView.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        messageText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The tap sound plays for any click, before the dispatch.
        SoundManager.getInstance().playButtonTap();
        switch (v.getId()) {
            case R.id.news_linearlayout_check_panel:
                // Toggling the read mark also moves on to the next entry.
                toggleCheck();
                break;
            case R.id.news_linearlayout_purchase_panel:
                String message = AndroidUtils.getString2(R.string.purchase_check_message);

                // For a Korean language code a second notice string is put in front of the
                // purchase confirmation text, separated by a line break.
                if ("ko".equals(DeviceInfo.getLanguageCode())) {
                    message = AndroidUtils.getString2(R.string.purchase_not_withdrawal_subscription) + "\n" + message;
                }

                ChoiceDialog.showConfirm(message, new BoolCallback() {
                    @Override
                    public void onChanged(boolean ok) {
                        if (ok) {
                            // Only a confirmed choice starts the charge; cancelling leaves the
                            // same entry on screen.
                            requestCharge();
                        }
                    }
                });
                break;
            // The content area and the notice text both open the current entry's web link.
            case R.id.news_newscontentview:
                openLink();
                break;
            case R.id.news_resizetextview_message:
                openLink();
                break;
            case R.id.news_roundedcornertextview_close:
                showNext();
                break;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A plain Dialog whose back press calls showNext instead of the default cancel.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                showNext();
            }
        };
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI rest, Server.Response response) {
        switch (rest) {
            // Second step of a purchase started by requestCharge. The server's secret_code goes
            // with the product code into InAppBilling.purchase. The product comes from
            // response.getParam("cash_shop"), the extra attached in requestCharge.
            case USER_CHARGE_READY: {
                try {
                    JSONObject json = response.getJson();
                    String secretCode = json.getString("secret_code");

                    InAppBilling.purchase(((PackageProduct) response.getParam("cash_shop")).getProductCode(), secretCode, new InAppBilling.InAppCallback2() {
                        @Override
                        public void onSuccess(Server.Response response) {
                            // The billing result is handed to handlePurchase with this dialog as
                            // the ServerResponses listener.
                            ServerResponses.handlePurchase(response, NewsDialog.this);
                        }

                        @Override
                        public void onFailure() {
                            MessageDialog.showMessage(AndroidUtils.getString2(R.string.error_message));
                            // Each end of the purchase flow hides the loading dialog shown in
                            // requestCharge.
                            LoadingDialog.hideLoading();
                        }

                        @Override
                        public void onSuccess() {
                            LoadingDialog.hideLoading();
                        }
                    });
                } catch (JSONException e) {
                    // A missing or unreadable secret_code ends the flow here with an error
                    // message, and billing is never started.
                    e.printStackTrace();
                    MessageDialog.showMessage(AndroidUtils.getString2(R.string.error_message));
                    LoadingDialog.hideLoading();
                }

                break;
            }
            // Any other request answered on this listener is also passed to handlePurchase.
            default:
                ServerResponses.handlePurchase(response, this);
                break;
        }
    }

    @Override
    public void onFailure(NetInfo.RequestAPI rest, Server.Response response, ServerError error) {
        // On failure index is unchanged, so the same event stays shown and the purchase can be
        // tried again.
        MessageDialog.showMessage(error);
        LoadingDialog.hideLoading();
    }

    @Override
    public void onSuccess(NetInfo.RequestAPI rest, HashMap<String, Object> response) {
        // A completed purchase hides loading, advances past the bought entry, then notifies the
        // callback.
        LoadingDialog.hideLoading();

        showNext();

        if (!ObjectUtils.isNull(listener)) {
            listener.onCharge();
        }
    }

    @Override
    public void onError(NetInfo.RequestAPI rest, ServerError error) {
        MessageDialog.showMessage(error);
        LoadingDialog.hideLoading();
    }

    /**
     * Only stores the callback; no request is sent here.
     */
    public void requestItems(ChargeCallback listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.dialog_news;
    }

    /**
     * Stores the caller's list by reference, so read flags changed by toggleCheck land on the
     * caller's News objects. index is not reset, so call this before the dialog is set up.
     */
    public void setNewsList(ArrayList<News> list) {
        newsList = list;
    }

    private void showNews() {
        // An empty list draws nothing and does not dismiss; the close button or back still
        // dismisses through showNext.
        if(newsList.size() <= 0) return;
        // Past the end, for example index 3 on a three-entry list, the dialog is dismissed instead
        // of drawn.
        if (index >= newsList.size()) {
            dismiss();
        } else {
            News news = newsList.get(index);

            // The check icon mirrors the entry's read flag.
            checkIcon.setDrawableResId((news.isRead()) ? R.drawable.dialog_check_on : R.drawable.dialog_check_off)
                    .setScaledSize(40, 40)
                    .refresh();

            switch (news.getType()) {
                case NOTICE:
                    // A notice with text content shows the scrolling message, and text wins over
                    // an image. If both content and image path are null, the views keep whatever
                    // the previous entry left.
                    if (!ObjectUtils.isNull(news.getContent())) {
                        image.setVisibility(View.GONE);
                        purchasePanel.setVisibility(View.GONE);

                        messageScroll.setVisibility(View.VISIBLE);
                        // Posted so the reset runs after the current pass; without it a new notice
                        // could open at the scroll position the previous one was left at.
                        messageScroll.post(new Runnable() {
                            @Override
                            public void run() {
                                messageScroll.scrollTo(0, 0);
                            }
                        });

                        messageText.setText(news.getContent());
                    } else if (!ObjectUtils.isNull(news.getImagePath())) {
                        image.setVisibility(View.VISIBLE);
                        purchasePanel.setVisibility(View.GONE);
                        messageScroll.setVisibility(View.GONE);

                        image.loadFile(news.getImagePath(), ImageInfo.LoadImageType.URL)
                                .roundCornersRes(ContextCompat.getColor(getContext(), R.color.news_bg), 10)
                                .apply();
                    }
                    break;
                // An event always shows its image and the purchase panel.
                case EVENT:
                    image.setVisibility(View.VISIBLE);
                    purchasePanel.setVisibility(View.VISIBLE);
                    messageScroll.setVisibility(View.GONE);
                    image.loadFile(news.getImagePath(), ImageInfo.LoadImageType.URL)
                            .roundCornersRes(ContextCompat.getColor(getContext(), R.color.news_bg), 10)
                            .apply();

                    PackageProduct product = news.getEvent();

                    // With a product, the original price panel is hidden and the store price is
                    // shown; without one, the price text keeps its earlier value.
                    if (!ObjectUtils.isNull(product)) {
                        originPricePanel.setVisibility(View.GONE);
                        priceText.setText(product.getStorePrice());
                    }

                    break;
            }
        }
    }

    /**
     * Flips the current entry's read flag, saves it, then advances; after the last entry it does
     * nothing.
     */
    private void toggleCheck() {
        if (index < newsList.size()) {
            News news = newsList.get(index);

            // A failed save is only logged; the in-memory flag stays flipped and the dialog still
            // advances.
            try {
                news.setRead(!news.isRead());
                GameDatabase.getInstance().saveNewsCheck(news.getSeq(), news.isRead());
            } catch (Throwable e) {
                e.printStackTrace();
            }

            index++;
            showNews();
        }
    }

    private void openLink() {
        // The bounds check keeps a click after the last entry from reading past the list.
        if(index < newsList.size()) {
            String webURL = newsList.get(index).getWebUrl();
            AppLog.error("webURL : " + webURL);

            if(!ObjectUtils.isNull(webURL)) {
                try {
                    // The extra travels with the view intent. A failure to start an activity, such
                    // as no handler for the URL, is caught and only logged.
                    Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(webURL));
                    intentUrl.putExtra("is_other_activity", true);
                    startActivity(intentUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Advances one entry and lets showNews dismiss once index equals the size: with two entries
     * and index 1, index becomes 2 and the dialog closes. If index is already at the end, or the
     * list is empty, it dismisses directly.
     */
    private void showNext() {
        if (index < newsList.size()) {
            index++;
            showNews();
        } else {
            dismiss();
        }
    }

    /**
     * Starts a purchase of the current entry's event product; entries without one, or an index
     * past the end, do nothing.
     */
    private void requestCharge() {
        if (index < newsList.size()) {
            PackageProduct product = newsList.get(index).getEvent();

            if (!ObjectUtils.isNull(product)) {
                // Shown here and hidden by whichever result path ends the flow.
                LoadingDialog.showLoading();
                // The product is attached as the "cash_shop" extra so onSuccess can read it back
                // from the response; charge_type is always sent as 0.
                new Server()
                        .post(NetInfo.RequestAPI.USER_CHARGE_READY)
                        .setListener(this)
                        .putParam("login_token", MyUser.getInstance().getLoginToken())
                        .putParam("product_seq", product.getProductSeq())
                        .putParam("charge_type", 0)
                        .putExtra("cash_shop", product)
                        .send();
            }
        }
    }
}
