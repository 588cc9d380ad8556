/*
 * Builds the list of filter options a picture can be published with, then decides whether the user
 * may go ahead. The host calls setPicture, setHasPass and setListener before initData, and
 * initData turns them into FilterItem rows. The view callbacks then bind the two buttons and hand
 * the rows to PurchaseFilterAdapter. Either button runs checkAndPublish, which compares each
 * enabled row's price with the user's gold or jewels and then either offers the shop or reports
 * the currencies involved to the listener. When the user has no pass, the pass button opens the
 * pass shop instead.
 */
package com.valravan.newcolorus.fragment;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.adapter.PurchaseFilterAdapter;
import com.valravan.newcolorus.common.basic.BaseFragment;
import com.valravan.newcolorus.common.basic.BasicActivity;
import com.valravan.newcolorus.common.basic.BasicListView;
import com.valravan.newcolorus.common.impl.BoolCallback;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.widget.ChoiceDialog;
import com.valravan.newcolorus.common.widget.roundedcorner.RoundedCornerTextView;
import com.valravan.newcolorus.dto.Filter;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.fragment.shop.ShopFragment;
import com.valravan.newcolorus.info.DialogHelper;
import com.valravan.newcolorus.info.FilterInfo;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.manager.SoundManager;
import com.valravan.newcolorus.widget.shop.ShopDialog;

import java.util.ArrayList;
import java.util.Locale;

public class FilterPurchaseFragment extends BaseFragment implements View.OnClickListener {
    private BasicListView listView;
    /**
     * Filled by initData and only ever appended to, so running initData twice would list each
     * option twice.
     */
    private ArrayList<FilterItem> items = new ArrayList<>();
    private PurchaseFilterAdapter adapter;
    /**
     * Picture being published; when it is null or its filter type is NONE, no gold row is built.
     */
    private Filter picture;
    private RoundedCornerTextView passButton;
    private RoundedCornerTextView publishButton;
    /**
     * Default filter read from GameDatabase when hasPass is set; it stays null if that read
     * throws.
     */
    private Filter purchase;
    /**
     * Gets onResult when checkAndPublish clears every balance check and onPurchased after the pass
     * shop dialog reports back; when it is null, both calls are skipped.
     */
    private FilterPurchaseListener listener;
    /**
     * Must be set before initData runs, because it decides whether the jewel row is built at all.
     */
    private boolean hasPass;

    /**
     * The onResult flags say whether any enabled row is priced in gold, whether any is priced in
     * jewels, and whether the pass button started the publish.
     */
    public interface FilterPurchaseListener {
        public void onResult(boolean isGold, boolean isJewel, boolean isPass);
        public void onPurchased();
    }

    /**
     * One list row as read by PurchaseFilterAdapter: jewel picks which balance checkAndPublish
     * compares the price with, free skips that comparison, and checkAndPublish ignores disabled
     * rows.
     */
    public class FilterItem {
        /**
         * initData stores a drawable resource id here for the row icon, not a number of uses.
         */
        int count;
        boolean free;
        boolean jewel;
        boolean enabled;
        String text;
        String subtitle;
        int price;
        /**
         * initData stores a drawable resource id here as well.
         */
        int usable;

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public boolean isFree() {
            return free;
        }

        public void setFree(boolean free) {
            this.free = free;
        }

        public boolean isJewel() {
            return jewel;
        }

        public void setJewel(boolean jewel) {
            this.jewel = jewel;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public int getUsable() {
            return usable;
        }

        public void setUsable(int usable) {
            this.usable = usable;
        }
    }




    @Override
    public void initData() {
        super.initData();


        // Gold row: its price is the picture's buy price, its subtitle formats the use string with
        // a count of 1, and it is never marked free.
        if(!ObjectUtils.isNull(picture) && picture.getFilterType() != FilterInfo.FilterType.NONE) {
            FilterItem normal = new FilterItem();
            normal.setCount(R.drawable.filter_purchase_nomal_icon);
            normal.setUsable(R.drawable.filter_gold_icon);
            normal.setText(AndroidUtils.getString2(R.string.publish_filter_normal_filter) + " - " + FilterInfo.getFilterDescription(picture));
            normal.setSubtitle(String.format(Locale.KOREA, AndroidUtils.getString2(R.string.publish_filter_use_format), 1));
            normal.setPrice(picture.getBuyPrice());
            normal.setEnabled(true);
            items.add(normal);
        }

        if(hasPass) {
            // A failed database read is only logged, so purchase stays null and no jewel row is
            // added.
            try {
                purchase = GameDatabase.getInstance().getDefaultFilter();
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

            if(!ObjectUtils.isNull(purchase)) {
                boolean free;
                int usable;

                // For example, 3 remaining uses gives free true, price 0 and the usable subtitle
                // with 3; 0 or fewer gives free false, the buy price, and the use subtitle with 1.
                usable = purchase.getUserExpiredCount();
                if(usable > 0) {
                    free = true;
                } else {
                    free = false;
                }

                FilterItem quadruple = new FilterItem();
                quadruple.setCount(R.drawable.filter_purchase_quadruple_icon);
                quadruple.setUsable(R.drawable.filter_jewel_icon);
                quadruple.setText(AndroidUtils.getString2(R.string.publish_filter_special_filter) + " - " + "4X");
                if(usable > 0) {
                    quadruple.setSubtitle(String.format(Locale.KOREA, AndroidUtils.getString2(R.string.publish_filter_usable_format), usable));
                } else {
                    quadruple.setSubtitle(String.format(Locale.KOREA, AndroidUtils.getString2(R.string.publish_filter_use_format), 1));
                }

                quadruple.setFree(free);
                quadruple.setPrice(!free ? purchase.getBuyPrice() : 0);
                quadruple.setEnabled(true);
                quadruple.setJewel(true);
                items.add(quadruple);
            }
        }
    }

    @Override
    public void setupViews(View root) {
        super.setupViews(root);
        // Uses listView, so bindViews must already have run.
        updateAdapter();
    }

    @Override
    public void bindViews(View root) {
        super.bindViews(root);
        listView = (BasicListView) root.findViewById(R.id.filter_purchase_basiclistview);
        passButton = (RoundedCornerTextView) root.findViewById(R.id.filter_purchase_roundedcornertextview_use_pass);
        publishButton = (RoundedCornerTextView) root.findViewById(R.id.filter_purchase_roundedcornertextview_publish);

        // Needs passButton from the lookup just above; it colours the button by the user's current
        // pass count.
        updatePassButton();
    }

    @Override
    public void initListeners(View root) {
        super.initListeners(root);
        ScreenScaler.getInstance().setViewSizeScaledHeight(passButton, -1, 100);
        ScreenScaler.getInstance().setViewSizeScaledHeight(publishButton, -1, 100);
        ScreenScaler.getInstance().setViewMarginScaledWidth(publishButton, 0, 24, 0, 48);
        // Gap between rows is 20 scaled height units.
        listView.setDividerHeight(ScreenScaler.getInstance().scaleHeight(20));
    }

    @Override
    public void initExtras(View root) {
        super.initExtras(root);
        // Both buttons share onClick, which tells them apart by view id.
        passButton.setOnClickListener(this);
        publishButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_filter_purchase;
    }

    @Override
    public void releaseCache() {
        super.releaseCache();
    }

    @Override
    public void onClick(View view) {
        // Plays the tap sound for every click, before the id is checked.
        SoundManager.getInstance().playButtonTap();
        switch (view.getId()) {
            case R.id.filter_purchase_roundedcornertextview_use_pass: {
                // With at least one pass, publishing goes ahead and skips the balance checks; with
                // none, the pass shop opens instead.
                if(MyUser.getInstance().getFilterPass() > 0) {
                    checkAndPublish(true);

                } else {
                    ShopDialog shopDialog = ShopDialog.newInstance(ShopFragment.ShopType.PASS);
                    shopDialog.requestItems(new ShopDialog.OnShopListener() {
                        @Override
                        public void onResult(boolean isSuccess) {
                            if(!ObjectUtils.isNull(listener)) {
                                listener.onPurchased();
                            }
                            updatePassButton();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                    DialogHelper.showDialog(shopDialog, "shop_dialog");
                }
                break;
            }

            case R.id.filter_purchase_roundedcornertextview_publish: {
                // The publish button never uses a pass, so every non-free row is checked against
                // the user's balance.
                checkAndPublish(false);
                break;
            }
        }
    }

    public void setListener(FilterPurchaseListener listener) {
        this.listener = listener;
    }

    public void setPicture(Filter picture) {
        this.picture = picture;
    }

    public void setHasPass(boolean hasPass) {
        this.hasPass = hasPass;
    }

    /**
     * Both buttons fade in from transparent while sliding up to their place over 500 ms. The
     * publish button starts after 700 ms and the pass button after 900 ms, so the pass button
     * trails by 200 ms. Each is made visible first so the fade can be seen.
     */
    public void animateButtons() {
        com.nineoldandroids.view.ViewHelper.setAlpha(publishButton, 0.f);
        publishButton.setVisibility(View.VISIBLE);
        com.nineoldandroids.view.ViewHelper.setTranslationY(publishButton, ScreenScaler.getInstance().scaleHeight(20));

        com.nineoldandroids.animation.AnimatorSet animatorSet = new com.nineoldandroids.animation.AnimatorSet();
        // With a single target value, translationY animates from the offset set just above down to
        // 0.
        animatorSet.playTogether(com.nineoldandroids.animation.ObjectAnimator.ofFloat(publishButton, "alpha", new float[]{0.f, 1.f}), com.nineoldandroids.animation.ObjectAnimator.ofFloat(publishButton, "translationY", new float[]{0.f}));
        animatorSet.setStartDelay(700L);
        animatorSet.setDuration(500L).start();

        com.nineoldandroids.view.ViewHelper.setAlpha(passButton, 0.f);
        passButton.setVisibility(View.VISIBLE);
        com.nineoldandroids.view.ViewHelper.setTranslationY(passButton, ScreenScaler.getInstance().scaleHeight(20));

        com.nineoldandroids.animation.AnimatorSet animatorSet2 = new com.nineoldandroids.animation.AnimatorSet();
        animatorSet2.playTogether(com.nineoldandroids.animation.ObjectAnimator.ofFloat(passButton, "alpha", new float[]{0.f, 1.f}), com.nineoldandroids.animation.ObjectAnimator.ofFloat(passButton, "translationY", new float[]{0.f}));
        animatorSet2.setStartDelay(900L);
        animatorSet2.setDuration(500L).start();
    }

    private void updateAdapter() {
        // The first call creates the adapter on items and attaches it to the list; later calls
        // pass the same list back through setItems.
        if(ObjectUtils.isNull(adapter)) {
            adapter = new PurchaseFilterAdapter(items);
            listView.setAdapter(adapter);

        } else {
            adapter.setItems(items);
        }
    }

    /**
     * Does nothing when there is no current activity or it is finishing. It shows a dialog only
     * when none tagged shop_dialog is already attached, so repeated taps do not stack dialogs.
     */
    private void showShopDialog(MoneyInfo.MoneyType moneyType) {
        final BasicActivity basicActivity = GlobalApplication.getCurrentBasicActivity();
        if(ObjectUtils.isNull(basicActivity) || basicActivity.isFinishing()) {
            return;
        }

        FragmentManager fragmentManager = basicActivity.getSupportFragmentManager();
        if (!ObjectUtils.isNull(fragmentManager)) {
            if (ObjectUtils.isNull(fragmentManager.findFragmentByTag("shop_dialog"))) {
                ShopDialog shopDialog = ShopDialog.newInstance(moneyType);
                shopDialog.show(fragmentManager, "shop_dialog");
            }
        }
    }

    /**
     * Walks enabled rows in list order and records which currencies appear. A row fails when it is
     * not free, pass is false and its price exceeds the user's gold or jewels. For example, a gold
     * row priced 300 with 200 gold and pass false shows the gold shortage dialog and stops the
     * loop, and onResult is not called. With pass true, the same row passes and onResult(true,
     * false, true) follows.
     */
    private void checkAndPublish(boolean pass) {
        boolean isGold = false;
        boolean isJewel = false;
        boolean isChecked = false;

        for (FilterItem item : items) {
            if (item.isEnabled()) {
                if (item.isJewel()) {
                    isJewel = true;
                    // isChecked is overwritten for each enabled row; if no break happens, every
                    // check was false, so it ends false.
                    isChecked = !item.isFree() && !pass && item.getPrice() > MyUser.getInstance().getJewel();
                    if (isChecked) {
                        ChoiceDialog.showDialog(getString(R.string.error_shortage_jewel_message), AndroidUtils.getString2(R.string.cancel), AndroidUtils.getString2(R.string.shop_go), new BoolCallback() {
                            @Override
                            public void onChanged(boolean apply) {
                                // Cancel keeps the user on this screen; only the shop choice opens
                                // the jewel shop.
                                if (apply) {
                                    showShopDialog(MoneyInfo.MoneyType.JEWEL);
                                }
                            }
                        });
                        break;

                    }
                } else {
                    isGold = true;
                    isChecked = !item.isFree() && !pass && item.getPrice() > MyUser.getInstance().getGold();
                    if (isChecked) {
                        ChoiceDialog.showDialog(getString(R.string.error_shortage_gold_message), AndroidUtils.getString2(R.string.cancel), AndroidUtils.getString2(R.string.shop_go), new BoolCallback() {
                            @Override
                            public void onChanged(boolean apply) {
                                if (apply) {
                                    showShopDialog(MoneyInfo.MoneyType.GOLD);
                                }
                            }
                        });
                        break;
                    }
                }
            }
        }
        // Also skipped when no listener has been set.
        if(!isChecked && !ObjectUtils.isNull(listener)) {
            listener.onResult(isGold, isJewel, pass);
        }
    }

    /**
     * Uses the pass colour when the user holds at least one pass and the disabled colour
     * otherwise. The button stays clickable either way, and onClick then opens the pass shop.
     */
    private void updatePassButton() {
        if(MyUser.getInstance().getFilterPass() > 0) {
            passButton.setColors(AndroidUtils.getColor(R.color.filter_purchase_button_pass), ScreenScaler.getInstance().scaleHeight(10), true);
        } else {
            passButton.setColors(AndroidUtils.getColor(R.color.disable), ScreenScaler.getInstance().scaleHeight(10), true);
        }
    }
}
