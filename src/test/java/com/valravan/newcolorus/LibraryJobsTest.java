/*
 * Exercises the library page, a library's canvas page with its clear reward, and buying a canvas
 * of an unowned set. State is arranged on the server side, through serverCall or the StandIns game
 * record, before or while the app runs through the AppDriver rule. The outcome is checked both on
 * screen and in the client's MyUser and GameDatabase. The purchase tests reuse PaintJobsTest's
 * helpers to reach the canvas.
 */
package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.valravan.newcolorus.activity.MainActivity;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.manager.MainFragmentManager.MainPage;
import com.valravan.newcolorus.widget.shop.ShopDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.StandIns;

/** The library page (B1), a library's canvases and clear reward (B2), opening or buying a canvas (B3). */
@RunWith(RobolectricTestRunner.class)
public class LibraryJobsTest {
    /**
     * As a JUnit rule the driver is set up and torn down around each test.
     */
    @Rule
    public final AppDriver app = new AppDriver();

    /** Waits until the dialog showing this view has come in (its panel slides up, its buttons fade in), saves its picture and returns the texts it shows. */
    static List<String> dialogShown(AppDriver app, int id, String name) {
        app.waitUntilShown(id, 10000);
        app.advance(2000);
        System.out.println(app.report(name));
        // Texts are read from the front dialog's own window, so views behind the dialog are not
        // counted.
        return AppDriver.visibleTexts(app.frontDialog().getWindow().getDecorView());
    }

    /** Taps the money button of the purchase dialog once it has come in. */
    static void buy(AppDriver app) {
        app.waitUntilShown(R.id.purchase_roundedcornerframelayout_money, 10000);
        app.advance(2000);
        app.click(R.id.purchase_roundedcornerframelayout_money);
    }

    @Test
    public void theLibraryPageListsTheLibrariesOfTheGameData() {
        app.launchToMain();
        app.closeStartupDialogs();
        ListView list = (ListView) app.find(R.id.library_basiclistview);
        List<Integer> shown = new ArrayList<>();
        // Reads the sequence of each adapter item in list order; the game data is expected to give
        // libraries 1 and 2 in that order.
        for (int i = 0; i < list.getAdapter().getCount(); i++) shown.add(((Library) list.getAdapter().getItem(i)).getSeq());
        assertEquals(List.of(1, 2), shown);
        assertTrue(AppDriver.visibleTexts(list).contains("Flowers"));
    }

    @Test
    public void aClearedLibraryPaysItsRewardAndAPackageRewardNeedsThePackage() {
        app.launchToMain();
        app.closeStartupDialogs();
        // the same account finished every canvas on another device, then the app starts again
        String token = MyUser.getInstance().getLoginToken();
        // Buys the sets with item_seq 12 and 22, then uploads work for all eight canvases, so on
        // the next start both libraries count as finished.
        AppDriver.serverCall("/user/buy/item", "login_token", token, "item_type", 1, "item_seq", 12);
        AppDriver.serverCall("/user/buy/item", "login_token", token, "item_type", 1, "item_seq", 22);
        for (int canvas : new int[]{111, 112, 121, 122, 211, 212, 221, 222}) {
            AppDriver.serverCall("/user/upload/colorcure", "login_token", token, "canvas_seq", canvas, "colorcure_file", AppDriver.workPng());
        }
        // A relaunch makes the app load the finished canvases and bought sets anew from the
        // server.
        app.launch();
        app.advance(2000);
        assertTrue(app.waitUntil(() -> app.followStartedActivity() instanceof MainActivity, 60000));
        app.closeStartupDialogs();
        // Jewels are read after the restart and before the reward is claimed, so the reward is
        // checked as a difference.
        int jewels = MyUser.getInstance().getJewel();

        app.tapListItem(item -> ((Library) item).getSeq() == 1);
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.CANVAS, 10000));
        app.readChats();
        // "4/4" on the canvas top view shows that all four canvases of library 1 are finished.
        assertTrue(AppDriver.visibleTexts(app.find(R.id.canvas_canvastopview)).contains("4/4"));
        app.click(R.id.canvas_top_framelayout_reward_panel);
        // The reward adds 5 jewels, and the DEFAULT library's first entry is marked as rewarded in
        // the local database.
        assertTrue(app.waitUntil(() -> MyUser.getInstance().getJewel() == jewels + 5, 10000));
        assertTrue(GameDatabase.getInstance().getLibrariesByType(Library.LibraryType.DEFAULT).get(0).isReward());

        app.closeStartupDialogs();
        app.current.onBackPressed();
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.LIBRARY, 10000));
        app.tapListItem(item -> ((Library) item).getSeq() == 2);
        assertTrue(app.waitUntil(() -> app.mainPage() == MainPage.CANVAS, 10000));
        app.readChats();
        app.click(R.id.canvas_top_framelayout_reward_panel);
        // Library 2's reward is refused with this message, and the jewel count stays at the value
        // reached after library 1.
        assertTrue(app.waitUntil(() -> "Buy the complete package first.".equals(app.dialogMessage()), 10000));
        assertEquals(jewels + 5, MyUser.getInstance().getJewel());
    }

    @Test
    public void aCanvasOfASetNotOwnedIsBoughtThenPainted() {
        PaintJobsTest.openLibrary(app, 1);
        PaintJobsTest.tapCanvas(app, 121);
        buy(app);
        PaintJobsTest.waitForCanvas(app);
        // Buying the canvas must leave 200 gold both in the server's user record and in the
        // client's MyUser, so the two sides agree.
        assertEquals(200, StandIns.game.userRecord(MyUser.getInstance().getUserSeq()).get("gold"));
        assertEquals(200, MyUser.getInstance().getGold());
        // Index 1 of library 1's "library_flower" sets is expected to be set 12, the one just
        // bought.
        CanvasSet tulip = GameDatabase.getInstance().getCanvasSets(1, "library_flower").get(1);
        assertEquals(12, tulip.getCanvasSetSeq());
        assertTrue(tulip.isOwned());
    }

    @Test
    public void withTooLittleGoldTheBuyOpensTheShop() {
        PaintJobsTest.openLibrary(app, 1);
        // Gold is lowered on the server only after the library is open, so the purchase itself
        // meets the shortage.
        StandIns.game.setGold(MyUser.getInstance().getUserSeq(), 100);
        PaintJobsTest.tapCanvas(app, 121);
        buy(app);
        assertTrue(app.waitUntil(() -> app.dialogMessage() != null, 10000));
        // Confirming the shortage dialog opens the shop dialog over the canvas page, and the set
        // stays unowned.
        app.answerDialog(true);
        assertTrue(app.waitUntil(() -> ((MainActivity) app.current).getSupportFragmentManager().findFragmentByTag("shop_dialog") instanceof ShopDialog, 10000));
        assertEquals(MainPage.CANVAS, app.mainPage());
        assertTrue(!GameDatabase.getInstance().getCanvasSets(1, "library_flower").get(1).isOwned());
    }
}
