/*
 * Drives the whole app under Robolectric through the AppDriver rule and checks the shop and its
 * purchase paths from tap to result. Each test launches to the main screen, opens a shop surface,
 * taps rows and buttons, and answers dialogs, then checks MyUser's counters, the shown texts and,
 * in places, the server's records. The helpers find shop lists by walking view trees, tap a
 * product row and wait for its purchase panel, tap its price, and pass the billing screen's answer
 * back to the activity. The billing service is reset before each test, so a purchase ends in an
 * error until a test calls setAnswerPaid(true); several tests check the unpaid path first and then
 * the paid one. Waits are bounded by waitUntil timeouts, and advance moves the clock so animations
 * and cooldowns can end.
 */
package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.IInAppBillingService;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.shop.ShopItem;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.fragment.shop.ShopFragment.ShopType;
import com.valravan.newcolorus.manager.MainFragmentManager.MainPage;
import com.valravan.newcolorus.widget.NewsDialog;
import com.valravan.newcolorus.widget.ProductGetDialog;
import com.valravan.newcolorus.widget.shop.HeartShopPanel;
import com.valravan.newcolorus.widget.shop.ShopDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/** Area H: the shop, real-money and in-game purchases, rewarded videos, the heart shop, the monthly package and the start-up news. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    /**
     * One AppDriver per test, applied as a rule; every helper below reaches views, dialogs,
     * started intents and the clock through it, with app.current as the activity in front.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    @Before
    public void storeAnswersUnpaid() {
        // Runs before every test, so one test's setAnswerPaid(true) does not carry into the next;
        // without it, whether a purchase is paid would depend on test order.
        IInAppBillingService.reset();
    }

    static String str(int id, Object... args) {
        // Resolves a resource with format arguments the way the app does, so an expected text
        // follows the current resources; e.g. str(R.string.shop_item_ad_jewel, 1) is the exact
        // jewel-video question.
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    static MyUser me() {
        // A singleton, so counts read before and after an action come from the same object.
        return MyUser.getInstance();
    }

    private static void lists(View v, List<ListView> out) {
        if (v instanceof ListView) out.add((ListView) v);
        // Depth-first walk that adds every ListView under v in tree order; a ListView is also a
        // ViewGroup, so its rows are searched too.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) lists(((ViewGroup) v).getChildAt(i), out);
    }

    /** The product codes a shop list shows, in order. */
    static List<String> codes(ListView list) {
        List<String> out = new ArrayList<>();
        // Reads the adapter rather than the row views, so products scrolled out of view are
        // included; every item must be a ShopItem or the cast throws.
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.add(((ShopItem) list.getAdapter().getItem(i)).getProductCode());
        return out;
    }

    /** The shop list (in the dialog in front or the activity) that sells this product. */
    ListView listSelling(String code) {
        List<ListView> all = new ArrayList<>();
        // The front dialog's tree is walked first, so a list in a dialog wins over one in the
        // activity behind it.
        if (app.frontDialog() != null) lists(app.frontDialog().getWindow().getDecorView(), all);
        lists(app.current.getWindow().getDecorView(), all);
        for (ListView list : all) {
            // Lists with no adapter, no items or non-ShopItem items are skipped before codes()
            // casts them; the first list holding the code is returned.
            if (list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) instanceof ShopItem
                    && codes(list).contains(code)) return list;
        }
        throw new AssertionError("no shop list sells " + code);
    }

    /** Taps the shop row of this product and lets its click animation end. */
    void tapProduct(String code) {
        // A panel left up from an earlier purchase would make the later non-null wait pass at
        // once, so this first waits up to 20 seconds for any such panel to leave.
        assertTrue("a purchase panel is still up", app.waitUntil(() -> app.find(R.id.purchase_roundedcornerframelayout_money) == null, 20000));
        ListView list = listSelling(code);
        // Child views exist only for rows on screen, so the adapter index is shifted by the first
        // visible position; e.g. a code at index 3 with row 1 first on screen is child 2, and the
        // row must be on screen.
        int at = codes(list).indexOf(code) - list.getFirstVisiblePosition();
        list.getChildAt(at).performClick();
        // the row's click animation ends, then the purchase panel comes in
        assertTrue("no purchase panel for " + code, app.waitUntil(() -> app.find(R.id.purchase_roundedcornerframelayout_money) != null, 20000));
    }

    /** Taps the price button of the purchase panel in front, once it has come in. */
    void tapPrice() {
        // Moves the clock 1500 ms so the panel's entry has played out before its price button is
        // clicked.
        app.advance(1500);
        app.click(R.id.purchase_roundedcornerframelayout_money);
    }

    /** Waits for a message dialog with this text, then closes it. */
    void expectMessage(String message) {
        // Polls up to 20 seconds for an exact text match; the failure text includes
        // app.report("message") for diagnosis.
        assertTrue("expected \"" + message + "\", shown: " + app.report("message"), app.waitUntil(() -> message.equals(app.dialogMessage()), 20000));
        // Answers with the positive choice, which closes the dialog.
        app.answerDialog(true);
    }

    /** The Play buy screen the app opened answers with the store's extras, as the store hands back a bought item. */
    void storeHandsBackPurchase() {
        assertTrue("no buy screen opened", app.waitUntil(() -> {
            // earlier starts (a link opened in a browser) are not the store's
            while (shadowOf(app.current).peekNextStartedActivityForResult() != null
                    && !"com.android.vending.billing.PURCHASE".equals(shadowOf(app.current).peekNextStartedActivityForResult().intent.getAction())) {
                // Discards a queued for-result start whose action is not the billing purchase, so
                // the store's answer is not given to a start queued earlier.
                shadowOf(app.current).getNextStartedActivityForResult();
            }
            // True once the next for-result start in the queue is the purchase screen.
            return shadowOf(app.current).peekNextStartedActivityForResult() != null;
        }, 20000));
        // The mapping makes the result data the sent request intent itself, extras included; the
        // intent answered is then checked to be the purchase request.
        Intent buy = app.returnResult(Activity.RESULT_OK, request -> request);
        assertEquals("com.android.vending.billing.PURCHASE", buy.getAction());
    }

    /** The dialog a dialog fragment of this class shows over the current activity. */
    android.app.Dialog dialogOf(Class<?> dialogFragment) {
        for (Fragment f : ((FragmentActivity) app.current).getSupportFragmentManager().getFragments()) {
            // Returns the first fragment of the class; getDialog() can still be null if the
            // fragment has not built its dialog.
            if (dialogFragment.isInstance(f)) return ((DialogFragment) f).getDialog();
        }
        throw new AssertionError("no " + dialogFragment.getSimpleName());
    }

    /** Whether a dialog of this class is showing over the current activity. */
    boolean showing(Class<?> dialogFragment) {
        for (Fragment f : ((FragmentActivity) app.current).getSupportFragmentManager().getFragments()) {
            // A fragment that is added but whose dialog is unset or dismissed counts as not
            // showing.
            if (dialogFragment.isInstance(f) && ((DialogFragment) f).getDialog() != null && ((DialogFragment) f).getDialog().isShowing()) return true;
        }
        return false;
    }

    @Test
    public void jewelCounterOpensTheShopOnItsJewelTabAndEveryTabListsItsProducts() {
        app.launchToMain();
        app.closeStartupDialogs();
        // The jewel counter in the top bar opens the shop page.
        app.click(R.id.main_navi_jewelmoneyview);
        app.advance(1000);
        assertEquals(MainPage.SHOP, app.mainPage());
        ViewPager pager = (ViewPager) app.find(R.id.shop_basicviewpager);
        // Pages are indexed by ShopType ordinal, so CASH's ordinal is the jewel tab.
        assertEquals(ShopType.CASH.ordinal(), pager.getCurrentItem());
        // Compared as sets, as only the jewel tab's products matter here and not their order; the
        // two lists after it are checked in order.
        assertEquals(new HashSet<>(Arrays.asList("jewel_10", "jewel_60", "gold_100", "gold_600")), new HashSet<>(codes(listSelling("jewel_10"))));
        // Polls up to 10 seconds, as the prices may show after the rows do.
        assertTrue(app.waitUntil(() -> AppDriver.visibleTexts(listSelling("jewel_10")).containsAll(Arrays.asList("$1.20", "$5.90")), 10000));
        assertEquals(Arrays.asList("color_pass", "filter_pass", "mental_pass"), codes(listSelling("color_pass")));
        assertEquals(Arrays.asList("start_pack", "canvas_pack", "monthly_pack", "complete_pack"), codes(listSelling("start_pack")));

        // the tab titles switch pages, and the shop tab reopens on the page last chosen
        app.clickText("Package");
        assertEquals(ShopType.PACKAGE.ordinal(), pager.getCurrentItem());
        app.click(R.id.main_bottom_tab_maintabview_library);
        app.click(R.id.main_bottom_tab_maintabview_shop);
        app.advance(1000);
        // The pager is looked up again rather than reusing the reference taken before switching
        // tabs.
        assertEquals(ShopType.PACKAGE.ordinal(), ((ViewPager) app.find(R.id.shop_basicviewpager)).getCurrentItem());
    }

    @Test
    public void realMoneyJewelsEndUnpaidUntilTheStorePaysThenTheServerGrantsThem() {
        app.launchToMain();
        app.closeStartupDialogs();
        app.click(R.id.main_navi_jewelmoneyview);
        app.advance(1000);
        int jewels = me().getMyJewelCount();

        tapProduct("jewel_10");
        tapPrice();
        // The first message after the price tap is the guest purchase warning; answering yes goes
        // on to the store.
        assertEquals(str(R.string.guest_purchased_message), app.dialogMessage());
        app.answerDialog(true);
        // With the store unpaid, the attempt ends in the generic error and the jewel count stays
        // where it was.
        expectMessage(str(R.string.error_message));
        assertEquals(jewels, me().getMyJewelCount());

        // the store now takes the payment; the server checks the payload it issued and grants
        IInAppBillingService.setAnswerPaid(true);
        // The purchase panel stays up after the error, so the price is tapped again without
        // tapping the row.
        tapPrice();
        app.answerDialog(true);
        storeHandsBackPurchase();
        expectMessage(str(R.string.purchased_message));
        // jewel_10 adds exactly 10 jewels once the store has paid.
        assertTrue(app.waitUntil(() -> me().getMyJewelCount() == jewels + 10, 10000));
        app.advance(1000);
        // A second later the purchase dialog is no longer showing.
        assertFalse(showing(com.valravan.newcolorus.widget.purchase.PurchaseDialog.class));
    }

    @Test
    public void jewelsBuyGoldAndTooFewJewelsOfferTheShop() {
        app.launchToMain();
        app.closeStartupDialogs();
        app.click(R.id.main_navi_goldmoneyview);
        app.advance(1000);
        int jewels = me().getMyJewelCount(), gold = me().getMyGoldCount();

        tapProduct("gold_100");
        tapPrice();
        // gold_100 adds 100 gold, paid for with 5 jewels.
        assertTrue(app.waitUntil(() -> me().getMyGoldCount() == gold + 100, 20000));
        List<String> panel = AppDriver.visibleTexts(app.frontDialog().getWindow().getDecorView());
        // The panel shows x100 and no bonus line.
        assertTrue(panel.toString(), panel.contains("x100") && !panel.toString().contains("bonus"));
        assertEquals(jewels - 5, me().getMyJewelCount());
        // The spent jewels are shown as a negative amount, here -5.
        assertEquals("-5", ((TextView) app.find(R.id.purchase_resizetextview_decrease_money)).getText().toString());
        // Lets this panel leave before tapPrice waits for the next one.
        app.advance(1500);

        // 600 gold costs 25 jewels: the server answers 633 and the app offers the jewel tab
        tapProduct("gold_600");
        tapPrice();
        assertTrue(app.waitUntil(() -> str(R.string.error_shortage_jewel_message).equals(app.dialogMessage()), 20000));
        app.answerDialog(true);
        // The refused purchase leaves jewels where the first purchase left them.
        assertEquals(jewels - 5, me().getMyJewelCount());
        // Answering the shortage message brings the pager to the jewel tab.
        assertEquals(ShopType.CASH.ordinal(), ((ViewPager) app.find(R.id.shop_basicviewpager)).getCurrentItem());
    }

    @Test
    public void rewardedVideoGivesAJewelThenWaitsTwoMinutes() {
        app.launchToMain();
        app.closeStartupDialogs();
        app.click(R.id.main_navi_jewelmoneyview);
        app.advance(1000);
        int jewels = me().getMyJewelCount();

        app.click(R.id.content_shop_item_linearlayout_ad_bg_cash);
        // The jewel video first asks whether to watch for 1 jewel.
        assertEquals(str(R.string.shop_item_ad_jewel, 1), app.dialogMessage());
        app.answerDialog(true);
        // Both must hold together: the jewel was added and the product dialog is up.
        assertTrue(app.waitUntil(() -> me().getMyJewelCount() == jewels + 1 && showing(ProductGetDialog.class), 20000));
        app.click(R.id.get_roundedcornertextview_confirm);
        app.advance(1000);

        app.click(R.id.content_shop_item_linearlayout_ad_bg_cash);
        app.answerDialog(true);
        String wait = app.dialogMessage();
        // Digits are pulled out of the wait message and the message is rebuilt from them, so the
        // check holds whatever second the clock has reached.
        int seconds = Integer.parseInt(wait.replaceAll("\\D", ""));
        assertEquals(str(R.string.ad_wait_message, seconds), wait);
        // Just after the first watch the wait lies within the two-minute cooldown, above 100
        // seconds and at most 120.
        assertTrue(wait, seconds > 100 && seconds <= 120);
        app.answerDialog(true);
        assertEquals(jewels + 1, me().getMyJewelCount());

        // the gold video has its own cooldown, and the jewel one is free again after two minutes
        app.click(R.id.content_shop_item_linearlayout_ad_bg_gold);
        app.answerDialog(true);
        // Read after answering the gold video, since the grant comes back later; it adds 20 gold.
        int gold = me().getMyGoldCount();
        assertTrue(app.waitUntil(() -> me().getMyGoldCount() == gold + 20, 20000));
        // 121 seconds is past the two-minute jewel cooldown by one second.
        app.advance(121_000);
        app.click(R.id.content_shop_item_linearlayout_ad_bg_cash);
        app.answerDialog(true);
        assertTrue(app.waitUntil(() -> me().getMyJewelCount() == jewels + 2, 20000));
    }

    @Test
    public void heartShopExtendsTheInventoryRefillsHeartsAndOffersTheShopWhenJewelsRunOut() {
        app.launchToMain();
        app.closeStartupDialogs();
        int jewels = me().getMyJewelCount();
        // The heart inventory starts at 5.
        assertEquals(5, me().getHeartMaxCount());

        app.click(R.id.main_navi_heartmoneyview);
        app.advance(1000);
        assertTrue(showing(HeartShopPanel.class));
        app.click(R.id.heart_shop_roundedcornerlinearlayout_count_buy_button_bg);
        assertEquals(str(R.string.purchase_check_message), app.dialogMessage());
        app.answerDialog(true);
        expectMessage(str(R.string.purchased_message));
        // The extension doubles the inventory from 5 to 10 for 5 jewels.
        assertEquals(10, me().getHeartMaxCount());
        assertEquals(jewels - 5, me().getMyJewelCount());
        // The panel's title is redrawn with the new capacity.
        assertEquals(str(R.string.heart_shop_title, 10), ((TextView) dialogOf(HeartShopPanel.class).findViewById(R.id.large_title_resizetextview_title)).getText().toString());

        app.click(R.id.heart_shop_roundedcornerlinearlayout_buy_button_bg);
        app.answerDialog(true);
        expectMessage(str(R.string.purchased_message));
        // Refilling fills hearts up to the new maximum of 10 for 10 more jewels, 15 spent in all.
        assertEquals(10, me().getMyHeartCount());
        assertEquals(jewels - 15, me().getMyJewelCount());

        // the next extension costs 10 jewels: the server answers 633 and the app opens the shop on its jewel tab
        app.click(R.id.heart_shop_roundedcornerlinearlayout_count_buy_button_bg);
        app.answerDialog(true);
        assertTrue(app.waitUntil(() -> str(R.string.error_shortage_jewel_message).equals(app.dialogMessage()), 20000));
        app.answerDialog(true);
        app.advance(1000);
        assertTrue(showing(ShopDialog.class));
        assertEquals(ShopType.CASH.ordinal(), ((ViewPager) app.find(R.id.shop_basicviewpager)).getCurrentItem());
        // The refused extension leaves the inventory at 10.
        assertEquals(10, me().getHeartMaxCount());
    }

    @Test
    public void monthlyPackageBoughtThenItsDailyRewardClaimedOnce() throws Exception {
        app.launchToMain();
        app.closeStartupDialogs();
        app.click(R.id.main_bottom_tab_maintabview_shop);
        app.advance(1000);
        // The Package tab is chosen by its title text.
        app.clickText("Package");
        IInAppBillingService.setAnswerPaid(true);
        int jewels = me().getMyJewelCount();
        tapProduct("monthly_pack");
        tapPrice();
        app.answerDialog(true);
        storeHandsBackPurchase();
        expectMessage(str(R.string.purchased_message));
        // The daily reward record appears once the package is granted; buying it also adds 50
        // jewels.
        assertTrue(app.waitUntil(() -> me().getDailyReward() != null, 10000));
        assertEquals(jewels + 50, me().getMyJewelCount());
        app.advance(2000);

        // Tapping the bought package again opens its monthly panel, whose button now claims the
        // day's reward.
        tapProduct("monthly_pack");
        app.advance(1500);
        app.report("h-monthly");
        assertEquals(str(R.string.shop_item_monthly_package_button_get), ((TextView) app.find(R.id.purchase_monthly_resizetextview_get)).getText().toString());
        app.click(R.id.purchase_monthly_roundedcornerlinearlayout_reward);
        expectMessage(str(R.string.purchased_message));
        assertTrue(me().getDailyReward().isTodayGetYn());
        // One day of ten claimed leaves 9.
        assertEquals("9", ((TextView) app.find(R.id.purchase_monthly_resizetextview_remain_day)).getText().toString());
        // what the panel says a day brings is what the claim leaves in the mailbox
        android.widget.Adapter items = ((ListView) app.find(R.id.purchase_listview_items)).getAdapter();
        assertEquals(Arrays.asList("30 jewels a day for 10 days", "30 hearts a day for 10 days"), Arrays.asList(items.getItem(0), items.getItem(1)));
        // The mailbox is read from the server directly, so the check covers what the claim sent
        // and not what the app shows.
        String mail = AppDriver.serverCall("/user/get/mailbox", "login_token", me().getLoginToken()).getJSONArray("mail_list").toString();
        // Two mails of 30, one with money_type 2 and one with money_type 0, match the two daily
        // lines the panel lists.
        assertTrue(mail, mail.contains("\"increase\":30,\"money_type\":2") && mail.contains("\"increase\":30,\"money_type\":0"));
        // Once today's reward is taken the reward button no longer takes clicks.
        assertFalse(app.find(R.id.purchase_monthly_roundedcornerlinearlayout_reward).isClickable());
    }

    @Test
    public void startupNewsShowsTheNoticeThenTheStartPackOfferBoughtThroughTheStore() {
        app.launchToMain();
        // Chats are passed on each poll, as they come before the news dialog; the wait is up to 30
        // seconds.
        assertTrue(app.waitUntil(() -> { app.passChats(); return showing(NewsDialog.class); }, 30000));
        assertEquals("Colour a canvas every day and share it in the gallery.", ((TextView) app.find(R.id.news_resizetextview_message)).getText().toString());

        // the notice's link opens in a browser, outside the app's music
        app.click(R.id.news_resizetextview_message);
        // The tap starts an ACTION_VIEW intent for the notice's link.
        Intent link = shadowOf(app.current).getNextStartedActivity();
        assertNotNull(link);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://static.example/app/faq.php", link.getDataString());

        // "don't show again" is kept and moves on to the event with its offer
        app.click(R.id.news_linearlayout_check_panel);
        // The checked flag is stored in the local database for news 1.
        assertTrue(GameDatabase.getInstance().isNewsChecked(1));
        assertTrue(app.report("news-event"), AppDriver.onScreen(app.find(R.id.news_linearlayout_purchase_panel)));
        assertEquals("$2.50", ((TextView) app.find(R.id.news_resizetextview_price)).getText().toString());
        int jewels = me().getMyJewelCount();
        app.click(R.id.news_linearlayout_purchase_panel);
        app.answerDialog(true);
        // The store is still unpaid here, so the start pack ends in the generic error and is not
        // marked as bought.
        expectMessage(str(R.string.error_message));
        assertFalse(me().isStartPackPurchased());

        IInAppBillingService.setAnswerPaid(true);
        app.click(R.id.news_linearlayout_purchase_panel);
        app.answerDialog(true);
        storeHandsBackPurchase();
        expectMessage(str(R.string.purchased_message));
        assertTrue(app.waitUntil(() -> me().isStartPackPurchased(), 10000));
        // The start pack adds 30 jewels once the store has paid.
        assertEquals(jewels + 30, me().getMyJewelCount());
        // After the purchase the news dialog is no longer showing.
        assertFalse(showing(NewsDialog.class));
    }
}
