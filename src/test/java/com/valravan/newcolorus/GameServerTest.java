/*
 * Sends the app's own requests through Server to the server that AppDriver.startStandIns starts,
 * then passes the replies to the ServerResponses handlers the app uses and checks what lands in
 * AppPreferences, GameDatabase and MyUser. Answer takes both the Server callbacks and the handler
 * callbacks, and send blocks until the Server side has answered. setUp rebuilds the database
 * before each test. guestLogin comes first in each test because later requests carry the login
 * token it stores.
 */
package com.valravan.newcolorus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.info.NetInfo.RequestAPI;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.SystemInfo;
import com.valravan.newcolorus.manager.ServerResponses;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;

/** The game's server stand-in answering the app's own requests, sent through Server as the app sends them. */
@RunWith(RobolectricTestRunner.class)
public class GameServerTest {
    @Rule
    public final AppDriver app = new AppDriver();

    /** What a request got back: the response, and the error when it failed. */
    static class Answer implements Server.ResponseListener, ServerResponses.ResponseListener {
        /**
         * Set by both Server callbacks; on failure it holds the reply that came with the error.
         */
        Server.Response response;
        ServerError error;
        /**
         * Filled only by the ServerResponses handlers, with the values they pass on, for example
         * user_seq, login_token and is_attendance after a login.
         */
        HashMap<String, Object> extras;
        /**
         * Only the Server callbacks set this. The handler callbacks run when a test calls a
         * handler after send has returned, and the test reads extras right after that call.
         */
        boolean done;

        public void onSuccess(RequestAPI api, Server.Response r) { response = r; done = true; }
        public void onFailure(RequestAPI api, Server.Response r, ServerError e) { response = r; error = e; done = true; }
        public void onSuccess(RequestAPI api, HashMap<String, Object> values) { extras = values; }
        public void onError(RequestAPI api, ServerError e) { error = e; }
    }

    /** Sends a request with these params and waits for the stand-in's answer. */
    static Answer send(AppDriver app, Server.Request request, Object... params) {
        Answer answer = new Answer();
        request.setListener(answer);
        // params come as name, value pairs. With an odd count, params[i + 1] runs past the end.
        for (int i = 0; i < params.length; i += 2) request.putParam((String) params[i], params[i + 1]);
        request.send();
        // Fails after 20000 ms without an answer, and the message names the API.
        assertTrue("no answer to " + request.getApi(), app.waitUntil(() -> answer.done, 20000));
        return answer;
    }

    /** LoginActivity.requestGuestLogin's request, its reply handled as LoginActivity hands it on. */
    static Answer guestLogin(AppDriver app) {
        Answer login = send(app, new Server().post(RequestAPI.USER_LOGIN),
                "login_type", MyUser.UserType.GUEST.getCode(), "guest_id", AppPreferences.getGuestUserId());
        // The first check covers the request itself. The second, after the handler, covers the
        // handler's own error report.
        assertNull(login.error);
        ServerResponses.handleUserLogin(login.response, login);
        assertNull(login.error);
        return login;
    }

    @Before
    public void setUp() {
        AppDriver.startStandIns();
        // as LoginActivity.ensureDatabase does before the first login
        GameDatabase.getInstance().deleteDatabase();
        GameDatabase.getInstance().ensureDatabase();
        AppPreferences.setDatabaseCopyComplete(true);
    }

    @Test
    public void guestLoginGetsTheUserAndGameDataReachesTheDatabase() {
        Answer login = guestLogin(app);
        // extras holds Objects, so the value is cast to Integer before it is unboxed.
        int seq = (Integer) login.extras.get("user_seq");
        assertTrue(seq > 0);
        assertEquals(seq, AppPreferences.getUserSeq());
        assertEquals(login.extras.get("login_token"), AppPreferences.getLoginToken());
        assertEquals(MyUser.UserType.GUEST, AppPreferences.getUserType());

        // A newly made guest is offered the day's attendance at its first login.
        assertEquals(true, login.extras.get("is_attendance"));

        // the stand-in keeps its users: the same guest id is the same user, with a new session,
        // and today's attendance (AttendanceDialog's request) is not offered again
        Answer attended = send(app, new Server().post(RequestAPI.OPER_GET_ATTENDANCEREWARD), "login_token", AppPreferences.getLoginToken(), "is_adview", 0);
        assertNull(attended.error);
        Answer again = guestLogin(app);
        assertEquals(seq, again.extras.get("user_seq"));
        // Each login opens a new session, so the token changes while user_seq stays the same.
        assertNotEquals(login.extras.get("login_token"), again.extras.get("login_token"));
        assertEquals(false, again.extras.get("is_attendance"));

        // LoginActivity.requestUserData, then ServerResponses.handleGameData into the database
        Answer data = send(app, new Server().get(RequestAPI.USER_GET_DATA), "user_seq", seq, "app_type", "A");
        assertNull(data.error);
        ServerResponses.handleGameData(data.response, data);
        assertNull(data.error);
        // handleGameData sets this static from the game data.
        assertEquals(3, SystemInfo.snsShareCnt);
        ArrayList<Library> libraries = GameDatabase.getInstance().getLibrariesByType(Library.LibraryType.DEFAULT);
        // The seeded data: two default libraries, the first with two canvas sets, and the first
        // set with two items.
        assertEquals(2, libraries.size());
        ArrayList<CanvasSet> sets = GameDatabase.getInstance().getCanvasSets(libraries.get(0).getSeq(), libraries.get(0).getTitle());
        assertEquals(2, sets.size());
        assertEquals(2, sets.get(0).getItemCount());
    }

    @Test
    public void notEnoughJewelsReachTheCallersOnFailureWithCode633() {
        guestLogin(app);
        Answer info = send(app, new Server().get(RequestAPI.USER_GET_USERINFO_DETAIL), "login_token", AppPreferences.getLoginToken());
        ServerResponses.handleUserInfo(info.response, info);
        MyUser user = MyUser.getInstance();
        // Worked case: 10 jewels, a price of 5, and a step of 5 hearts.
        assertEquals(10, user.getMyJewelCount());
        // what HeartShopFragment's button offers: 5 jewels for max hearts +5
        assertEquals(5, user.getHeartInvenPrice());
        assertEquals(5, user.getNextMaxHeartCount() - user.getHeartMaxCount());

        // HeartShopFragment's heart inventory extension: 5 jewels at level 1, then 10 at level 2
        Answer first = send(app, new Server().post(RequestAPI.OPER_SET_EXTEND_HEARTINVEN), "login_token", user.getLoginToken());
        assertNull(first.error);
        ServerResponses.handleHeartPurchase(first.response, first);
        // 10 − 5 = 5 jewels left. Max hearts rises by the step to 10, and the level and the next
        // price both go up.
        assertEquals(5, user.getMyJewelCount());
        assertEquals(10, user.getHeartMaxCount());
        assertEquals(2, user.getHeartLevel());
        assertEquals(10, user.getHeartInvenPrice());
        assertEquals(5, user.getNextMaxHeartCount() - user.getHeartMaxCount());

        Answer second = send(app, new Server().post(RequestAPI.OPER_SET_EXTEND_HEARTINVEN), "login_token", user.getLoginToken());
        // The second extension costs 10 but only 5 jewels are left, so the failure comes through
        // onFailure with error code 633.
        assertEquals(633, second.error.getErrorCode());
        // No handler is called for the failed request, so MyUser keeps the values from the first
        // purchase.
        assertEquals(5, user.getMyJewelCount());
        assertEquals(10, user.getHeartMaxCount());
    }
}
