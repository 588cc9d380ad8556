/*
 * Checks the app's model objects, local database, server client and billing through the app's own
 * classes rather than its screens. The first test logs in as a guest and reads back the user,
 * library, canvas set, canvas and palette rows. It then saves and publishes a work and runs a
 * product query and a purchase. The second test logs in as the same guest and then as a new one,
 * to see stored data kept and then wiped. The last two drive heart refills and pass expiry only by
 * setting TimerInfo's clock.
 */
package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.IInAppBillingService;
import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.common.util.inapp.InAppBilling;
import com.valravan.newcolorus.common.util.inapp.PurchaseInfo;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.MyWork;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.info.CanvasInfo;
import com.valravan.newcolorus.info.MoneyInfo.MoneyType;
import com.valravan.newcolorus.info.NetInfo.RequestAPI;
import com.valravan.newcolorus.info.PaletteInfo;
import com.valravan.newcolorus.info.TimerInfo;
import com.valravan.newcolorus.manager.ServerResponses;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/** The model, database, server client and billing rules the jobs rest on, through the app's own classes. */
@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    /**
     * Tests that never launch the app still use the driver to reach the server and to poll.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /** A work as PaintFragment's save task fills it in. */
    private static MyWork paintedWork(int canvasSeq) {
        MyWork work = new MyWork();
        work.setOwnerSeq(canvasSeq);
        work.setBaseName("base-" + canvasSeq);
        work.setImageName("image-" + canvasSeq);
        // Each field gets its own value so the round trip below can spot a field saved or read
        // into the wrong column.
        work.setAuthorName("3|1");
        work.setDescription("0|2|1");
        work.setRank(2);
        work.setFirstPosition(MyWork.MyWorkFirstPosition.C);
        work.setLikeCount(7);
        work.setPalettePage(PaletteInfo.PalettePage.PATTERN);
        work.setCommentCount(15);
        work.setCanvasType(CanvasInfo.CanvasType.BASIC);
        return work;
    }

    private static ArrayList<Integer> workingCanvases() {
        ArrayList<Integer> seqs = new ArrayList<>();
        // Canvas seqs of works still in progress; published works are expected to drop out.
        for (Canvas2 canvas : GameDatabase.getInstance().getMyWorks()) seqs.add(canvas.getCanvasSeq());
        return seqs;
    }

    @Test
    public void whatLoginStoresIsReadBackAndARealMoneyPurchaseEndsUnpaid() throws Exception {
        app.launchToMain();
        MyUser user = MyUser.getInstance();
        int seq = AppPreferences.getUserSeq();
        // After login the user singleton must hold the seq and token stored in preferences.
        assertEquals(seq, user.getUserSeq());
        assertEquals(AppPreferences.getLoginToken(), user.getLoginToken());
        assertEquals(MyUser.UserType.GUEST, user.getUserType());
        // The guest's starting balances: 10 jewels, 500 gold and 5 of a maximum 5 hearts.
        assertEquals(Arrays.asList(10, 500, 5, 5), Arrays.asList(user.getMyJewelCount(), user.getMyGoldCount(), user.getMyHeartCount(), user.getHeartMaxCount()));
        // The local database row for this seq must carry the same user id.
        assertEquals(user.getUserId(), GameDatabase.getInstance().getUser(seq).getUserId());
        assertTrue(user.getUserId() > 0);
        // the app's clock was set from the server's date at login (UTC here)
        assertTrue(Math.abs(DateInfo.timeDifference(AppPreferences.getLoginDate(), DateInfo.currentDateTime(), DateInfo.TimeType.SEC)) < 600);

        ArrayList<Library> libraries = GameDatabase.getInstance().getLibrariesByType(Library.LibraryType.DEFAULT);
        // Default libraries come back in a fixed order: index 0 flower, 1 animal.
        Library flower = libraries.get(0), animal = libraries.get(1);
        assertEquals(Arrays.asList("library_flower", "#F7B2BD", "#FDE2E4", MoneyType.JEWEL, 5, false),
                Arrays.asList(flower.getTitle(), flower.getColorCode(), flower.getGradationCode(), flower.getMoneyType(), flower.getIncrease(), flower.isPackageReward()));
        assertEquals(Arrays.asList("library_animal", MoneyType.GOLD, 200, true),
                Arrays.asList(animal.getTitle(), animal.getMoneyType(), animal.getIncrease(), animal.isPackageReward()));

        // The flower library's sets, fetched by its seq and title; the first is free and owned,
        // the second costs 300 gold.
        ArrayList<CanvasSet> sets = GameDatabase.getInstance().getCanvasSets(flower.getSeq(), flower.getTitle());
        CanvasSet rose = sets.get(0), tulip = sets.get(1);
        assertEquals(Arrays.asList(11, "canvas_set_rose", true, true), Arrays.asList(rose.getCanvasSetSeq(), rose.getTitle(), rose.isFree(), rose.isOwned()));
        assertEquals(Arrays.asList(12, false, false, MoneyType.GOLD, 300),
                Arrays.asList(tulip.getCanvasSetSeq(), tulip.isFree(), tulip.isOwned(), tulip.getMoneyType(), tulip.getBuyPrice()));
        Canvas2 canvas = rose.getItems().get(0);
        assertEquals(Arrays.asList(111, 11, "Canvas 111", "/canvas/111.png", flower.getSeq()),
                Arrays.asList(canvas.getCanvasSeq(), canvas.getCanvasSetSeq(), canvas.getCanvasName(), canvas.getImagePath(), canvas.getRanking()));

        ArrayList<Palette> colours = GameDatabase.getInstance().getPalettesByType(Palette.PaletteColorType.COLOR);
        Palette basic = colours.get(0), pastel = colours.get(1);
        assertEquals(Arrays.asList(1, true, 8, "#E53935"), Arrays.asList(basic.getSeq(), basic.isFree(), basic.getWorks().size(), basic.getWork(0).getColorCode()));
        // 3 * 86400 is three days in seconds, the pastel palette's expiry.
        assertEquals(Arrays.asList(2, false, false, MoneyType.GOLD, 100, MoneyType.JEWEL, 10, 3 * 86400),
                Arrays.asList(pastel.getSeq(), pastel.isFree(), pastel.isOwned(), pastel.getMoneyType(), pastel.getBuyPrice(),
                        pastel.getInfMoneyType(), pastel.getInfBuyPrice(), pastel.getExpiredSecond()));
        Palette pattern = GameDatabase.getInstance().getPalettesByType(Palette.PaletteColorType.IMAGE_PATTERN).get(0);
        assertEquals("asset_p1.png", pattern.getWork(0).getImagePath());

        // a painted work is read back with its canvas, and leaves the working list once published
        GameDatabase.getInstance().saveMyWork(paintedWork(111));
        // The work is read back through canvas 111, so it must be linked by the owner seq set in
        // paintedWork.
        MyWork work = GameDatabase.getInstance().getCanvas(111).getWork();
        assertTrue(work.getWorkSeq() > 0);
        assertEquals(Arrays.asList(111, "base-111", "image-111", "3|1", "0|2|1", 2, MyWork.MyWorkFirstPosition.C, 7, PaletteInfo.PalettePage.PATTERN, 15),
                Arrays.asList(work.getOwnerSeq(), work.getBaseName(), work.getImageName(), work.getAuthorName(), work.getDescription(), work.getRank(),
                        work.getFirstPosition(), work.getLikeCount(), work.getPalettePage(), work.getCommentCount()));
        // With a null title the query returns the same first set, and its first canvas carries the
        // saved work.
        assertEquals(work.getWorkSeq(), GameDatabase.getInstance().getCanvasSets(flower.getSeq(), null).get(0).getItems().get(0).getWork().getWorkSeq());
        assertTrue(workingCanvases().contains(111));
        GameDatabase.getInstance().setMyWorkPublished(true, work.getWorkSeq());
        // Publishing removes canvas 111 from the in-progress list.
        assertFalse(workingCanvases().contains(111));

        // billing, set up against the store stand-in from the main screen: the store's prices (the
        // one listed, the one a test sets) are read, and a real-money purchase ends unpaid with nothing granted
        IInAppBillingService.registerSku("jewel_10", "inapp", "$0.99");
        final HashMap<String, PurchaseInfo> loaded = new HashMap<>();
        // Index 0 marks the query's end, 1 purchase success and 2 purchase failure.
        final boolean[] ended = new boolean[3];
        // Every listener path sets ended[0], so the wait ends on loaded products, success or
        // failure alike.
        InAppBilling.queryProductDetails(new ArrayList<>(Arrays.asList("jewel_10", "jewel_60")), new InAppBilling.InventoryListener() {
            public void onProductsLoaded(HashMap<String, PurchaseInfo> skuMap) { loaded.putAll(skuMap); ended[0] = true; }
            public void onSuccess() { ended[0] = true; }
            public void onFailure() { ended[0] = true; }
        });
        assertTrue(app.waitUntil(() -> ended[0], 5000));
        assertEquals("$5.90", loaded.get("jewel_60").getPrice());
        assertEquals("$0.99", loaded.get("jewel_10").getPrice());

        InAppBilling.purchase("jewel_10", "secret", new InAppBilling.InAppCallback2() {
            public void onSuccess(Server.Response response) { ended[1] = true; }
            public void onSuccess() { ended[1] = true; }
            public void onFailure() { ended[2] = true; }
        });
        assertTrue(app.waitUntil(() -> ended[1] || ended[2], 5000));
        // The purchase must end in failure and grant nothing, leaving the local jewels at 10.
        assertTrue(ended[2]);
        assertFalse(ended[1]);
        assertEquals(10, user.getMyJewelCount());
        GameServerTest.Answer info = GameServerTest.send(app, new Server().get(RequestAPI.USER_GET_USERINFO_DETAIL), "login_token", user.getLoginToken());
        // The server's user info agrees, read with the login token.
        assertEquals(10, info.response.getJson().getJSONObject("user_info").getInt("jewel"));
    }

    @Test
    public void anotherAccountLoggingInOnTheDeviceWipesTheLastOnesData() {
        AppDriver.startStandIns();
        // Starts from a fresh database marked as copied, without launching the app, so each login
        // below goes straight through the server client.
        GameDatabase.getInstance().deleteDatabase();
        GameDatabase.getInstance().ensureDatabase();
        AppPreferences.setDatabaseCopyComplete(true);
        int first = (Integer) GameServerTest.guestLogin(app).extras.get("user_seq");
        GameServerTest.Answer data = GameServerTest.send(app, new Server().get(RequestAPI.USER_GET_DATA), "user_seq", first, "app_type", "A");
        // Stores the first account's game data locally before a work and jewels are added to it.
        ServerResponses.handleGameData(data.response, data);
        GameDatabase.getInstance().saveMyWork(paintedWork(111));
        MyUser.getInstance().setMyJewelCount(10);

        // the same account again keeps what is stored
        GameServerTest.guestLogin(app);
        // Logging in as the same guest keeps the saved work and the jewel count.
        assertNotNull(GameDatabase.getInstance().getCanvas(111).getWork().getBaseName());
        assertEquals(10, AppPreferences.getMyJewelCount());

        // a new guest (the guest id dropped, as after code 631) is another account
        AppPreferences.setGuestUserId(null);
        // With no guest id, guestLogin gets a different account, whose seq then replaces the
        // stored one.
        int second = (Integer) GameServerTest.guestLogin(app).extras.get("user_seq");
        assertTrue(second != first);
        assertEquals(second, AppPreferences.getUserSeq());
        // The account change removed the earlier work and reset the jewels, while the
        // copy-complete flag stays set.
        assertNull(GameDatabase.getInstance().getCanvas(111));
        assertEquals(0, AppPreferences.getMyJewelCount());
        assertTrue(AppPreferences.isDatabaseCopyComplete());
    }

    @Test
    public void heartsComeBackOneEvery600SecondsUpToTheMax() {
        // Sets the app's clock; hearts come back one per 600 s after the stored heart date.
        TimerInfo.initTimer("2031-05-01 12:00:00");
        MyUser user = MyUser.getInstance();
        user.setHeartMaxCount(5);
        user.setMyHeartCount(1);
        user.setMyHeartDate("2031-05-01 11:28:20");     // 1900 s ago: three hearts, the next in 500 s

        // Reading the timer applies the refill: 1900 s gives 3 hearts, 1 + 3 = 4, and 1900 − 1800
        // = 100 s into the next, leaving 500 s shown as 08:20.
        assertEquals("08:20", user.getRemainingTimeText());
        assertEquals(4, user.getMyHeartCount());
        // The heart date moves forward by the 1800 s used, so the 100 s already spent carry over.
        assertEquals("2031-05-01 11:58:20", AppPreferences.getMyHeartDate());
        // A second read at the same clock must not add hearts again.
        assertEquals("08:20", user.getRemainingTimeText());
        assertEquals(4, user.getMyHeartCount());

        TimerInfo.initTimer("2031-05-01 12:08:30");
        // 610 s after the new heart date: one more heart makes 5, and 10 s into the next period
        // leaves 590 s, shown as 09:50.
        assertEquals("09:50", user.getRemainingTimeText());
        assertEquals(5, user.getMyHeartCount());
        assertTrue(user.isHeartFull());

        // hearts spent and a long wait: they do not come back above the max
        user.setMyHeartCount(3);
        // Three hours is eighteen periods, yet the count stops at the max of 5.
        TimerInfo.initTimer("2031-05-01 15:08:30");
        user.getRemainingTimeText();
        assertEquals(5, user.getMyHeartCount());
    }

    @Test
    public void passesLastUntilTheirDateOnTheServersClock() {
        // the server's clock decides, not the device's, which is years behind it here
        TimerInfo.initTimer("2031-05-01 12:00:00");
        MyUser user = MyUser.getInstance();
        user.setColorFreeBuyDate("2031-04-24 18:00:00");
        user.setColorFreeExpiredDate("2031-05-01 18:00:00");
        // The main pass ends six hours after the clock, the normal pass one second before it, and
        // the pattern pass has no end date.
        user.setNormalColorFreeExpiredDate("2031-05-01 11:59:59");
        user.setPatternColorFreeExpiredDate(null);

        assertTrue(user.isColorFreeValid());
        // Whole hours left before the main pass ends: six.
        assertEquals(6, user.getColorFreeRemainingHours());
        assertFalse(user.isNormalColorFreeValid());
        // Finding the normal pass expired clears its stored end date.
        assertNull(AppPreferences.getNormalColorFreeExpiredDate());
        assertFalse(user.isPatternColorFreeValid());

        // Expiry is exclusive: valid one second before the end, invalid exactly at it.
        TimerInfo.initTimer("2031-05-01 17:59:59");
        assertTrue(user.isColorFreeValid());
        TimerInfo.initTimer("2031-05-01 18:00:00");
        assertFalse(user.isColorFreeValid());
        // Once expired, both stored dates are cleared and the colour pass value drops to 0.
        assertNull(AppPreferences.getColorFreeExpiredDate());
        assertNull(AppPreferences.getColorFreeBuyDate());
        assertEquals(0, user.getColorPass());
    }
}
