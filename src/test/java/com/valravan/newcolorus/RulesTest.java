/*
 * Checks, under Robolectric, rules of shared helpers that the app relies on: how the application
 * instance is reached, how a request looks up its parameters, how a server call reports success
 * and failure to its listener, date arithmetic and formatting, parcelling of a canvas set, and
 * screen scaling. Each test builds its own objects and asserts the exact values the app's code
 * reads. Only the server test needs AppDriver.startStandIns and polling with waitUntil; the rest
 * run synchronously.
 */
package com.valravan.newcolorus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.DateInfo.TimeType;
import com.valravan.newcolorus.common.manager.ScreenScaler;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.ServerError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Rules of the shared classes that the jobs rest on, through the calls the app makes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void theApplicationComesFromTheManifestWithItsResources() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof GlobalApplication);
        // Code that reaches the app through the static getInstance sees the very object
        // Robolectric created from the manifest, not a second one.
        assertSame(RuntimeEnvironment.getApplication(), GlobalApplication.getInstance());
        assertEquals("ColorUs", GlobalApplication.getInstance().getString(R.string.app_name));
    }

    @Test
    public void requestParamsAreReadParamsFirstThenFilesThenExtrasAndEachCallStartsClean() {
        Server server = new Server();
        Object listener = new Object();
        Server.Request request = server.post(NetInfo.RequestAPI.USER_BUY_ITEM);
        // Each put returns the request, so the calls chain. "key" is stored as a param, a file and
        // an extra, and the lookups below show which one getParam prefers; putParamIf with false
        // stores nothing.
        request.putParam("key", "param").putParamIf("skipped", 1, false).putFile("key", "/a.jpg")
                .putFile("photo", "/b.jpg").putExtra("key", "extra").putExtra("listener", listener);
        // "key" resolves to its param value, so params win over files and extras; "photo" exists
        // only as a file and gives its path, and "listener" exists only as an extra and gives back
        // the very same object.
        assertEquals("param", request.getParam("key"));
        assertEquals("/b.jpg", request.getParam("photo"));
        assertSame(listener, request.getParam("listener"));
        assertNull(request.getParam("skipped"));
        // A null key gives null rather than throwing.
        assertNull(request.getParam(null));

        // A second request from the same Server carries none of the first one's entries, which is
        // what "starts clean" means.
        Server.Request next = server.get(NetInfo.RequestAPI.USER_GET_MAILBOX);
        assertEquals(NetInfo.RequestAPI.USER_GET_MAILBOX, next.getApi());
        assertNull(next.getParam("key"));
        assertNull(next.getParam("listener"));
    }

    @Test
    public void aServerCallHandsBackItsExtrasAndReportsAFailedStatusWithItsMessage() {
        AppDriver app = new AppDriver();
        AppDriver.startStandIns();
        Object tag = new Object();
        List<Object> got = new ArrayList<>();
        // Both callbacks append the api first, so the recorded list shows which path ran, and its
        // order matches the expected lists below.
        Server.ResponseListener listener = new Server.ResponseListener() {
            @Override
            public void onSuccess(NetInfo.RequestAPI api, Server.Response response) {
                got.addAll(Arrays.asList(api, response.getJson().optString("update_yn"), response.getParam("tag")));
            }

            @Override
            public void onFailure(NetInfo.RequestAPI api, Server.Response response, ServerError error) {
                got.addAll(Arrays.asList(api, error.getErrorCode(), error.getErrorMessage(), response.getParam("tag")));
            }
        };
        new Server().post(NetInfo.RequestAPI.GET_APPLECATION_VERSION).setListener(listener).putExtra("tag", tag).send();
        // Polls until a callback has filled the list or the limit of 20000 passes; the assert
        // fails on timeout.
        assertTrue(app.waitUntil(() -> !got.isEmpty(), 20000));
        // Success path: the api, the update_yn string "N", and the extra handed back through
        // response.getParam.
        assertEquals(Arrays.asList(NetInfo.RequestAPI.GET_APPLECATION_VERSION, "N", tag), got);

        got.clear();
        // no such user: the server answers status 631, shown as its own message
        new Server().get(NetInfo.RequestAPI.USER_GET_QUESTLIST).setListener(listener).putParam("user_seq", 987654).putExtra("tag", tag).send();
        assertTrue(app.waitUntil(() -> !got.isEmpty(), 20000));
        // Failure path: status 631 arrives as the error code, its message is the app's own
        // resource string, and the extra still comes back with the response.
        assertEquals(Arrays.asList(NetInfo.RequestAPI.USER_GET_QUESTLIST, 631,
                GlobalApplication.getInstance().getString(R.string.error_already_account_remove_message), tag), got);
    }

    @Test
    public void datesCompareShiftAndSplitAsTheTimersUseThem() throws Exception {
        String start = "2020-01-10 00:00:00";
        // isAfter(a, b): a strictly later than b (heart charge, palette and user expiry checks)
        assertTrue(DateInfo.isAfter("2020-01-10 00:00:01", start));
        assertFalse(DateInfo.isAfter(start, start));
        assertFalse(DateInfo.isAfter(start, "2020-01-10 00:00:01"));
        // A null first date gives false instead of throwing.
        assertFalse(DateInfo.isAfter(null, start));

        // 600 seconds is ten minutes; a shift of one DAY moves only the date part.
        assertEquals("2020-01-10 00:10:00", DateInfo.shiftDate(start, 600, TimeType.SEC));
        assertEquals("2020-01-11 00:00:00", DateInfo.shiftDate(start, 1, TimeType.DAY));
        // timeDifference(start, end): end - start, in whole units
        assertEquals(1, DateInfo.timeDifference(start, "2020-01-10 00:01:30", TimeType.MIN));
        // From 01-11 01:00 back to 01-10 00:00 is 25 hours; the result is negative because the end
        // comes before the start.
        assertEquals(-25, DateInfo.timeDifference("2020-01-11 01:00:00", start, TimeType.HOU));
        // splitDuration(start, end): the remaining time split into sec, min, hour, day; none once past
        assertArrayEquals(new long[]{1, 1, 1, 1}, DateInfo.splitDuration(start, "2020-01-11 01:01:01", TimeType.DAY));
        assertArrayEquals(new long[]{0, 0}, DateInfo.splitDuration("2020-01-11 00:00:00", start, TimeType.MIN));

        // 150 s is 2 min 30 s but shows as "2m", with the remainder dropped; 90000 s is one day
        // plus 3600 s, giving "1d 1h".
        assertEquals("Just now", DateInfo.formatRelativeTime(0));
        assertEquals("59s", DateInfo.formatRelativeTime(59));
        assertEquals("2m", DateInfo.formatRelativeTime(150));
        assertEquals("1d 1h", DateInfo.formatRelativeTime(90000));
    }

    /** A package's sets may come without money_type; Android parcels them when an intent carries the package. */
    @Test
    public void aCanvasSetWithoutAMoneyTypeParcelsAsTheFirstType() throws Exception {
        CanvasSet set = new CanvasSet(new org.json.JSONObject("{\"canvas_set_seq\":21}"));
        android.os.Parcel parcel = android.os.Parcel.obtain();
        set.writeToParcel(parcel, 0);
        // Rewinds the parcel so reading starts at the data just written.
        parcel.setDataPosition(0);
        CanvasSet back = CanvasSet.CREATOR.createFromParcel(parcel);
        assertEquals(21, back.getCanvasSetSeq());
        assertEquals(MoneyInfo.MoneyType.values()[0], back.getMoneyType());
    }

    /** 1080x1600 px: 1.5 times the 720x1280 design across, 1.25 down. */
    @Test
    @Config(qualifiers = "w540dp-h800dp-xhdpi")
    public void screenScalerScalesByWidthOrByTheSmallerRatioAndItsOverloadsAgree() {
        // 540dp and 800dp at xhdpi (2x) make 1080x1600 px; 1080/720 is 1.5 and 1600/1280 is 1.25.
        ScreenScaler s = ScreenScaler.getInstance();
        assertEquals(150, s.scaleWidth(100));
        assertEquals(125, s.scaleHeight(100));
        // Zero stays zero, and MATCH_PARENT and WRAP_CONTENT pass through unscaled rather than
        // being multiplied.
        assertEquals(0, s.scaleHeight(0));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, s.scaleHeight(ViewGroup.LayoutParams.MATCH_PARENT));
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, s.scaleWidth(ViewGroup.LayoutParams.WRAP_CONTENT));

        View v = new View(RuntimeEnvironment.getApplication());
        // The view needs FrameLayout params so that the margin setters and the margins helper can
        // cast them to MarginLayoutParams.
        new FrameLayout(RuntimeEnvironment.getApplication()).addView(v, new FrameLayout.LayoutParams(0, 0));
        s.setViewPaddingScaled(v, 8, 0, 16, 40);
        // Each scaled setter here gives 1.25 times its argument (8 to 10, 16 to 20, 40 to 50), the
        // smaller ratio, not the 1.5 of scaleWidth.
        assertArrayEquals(new int[]{10, 0, 20, 50}, padding(v));
        s.setViewPaddingScaled(v, 16);
        assertArrayEquals(new int[]{20, 20, 20, 20}, padding(v));
        // The one-value form scales (8 to 10) while the four-value form sets pixels as given.
        s.setViewPadding(v, 8);
        assertArrayEquals(new int[]{10, 10, 10, 10}, padding(v));
        s.setViewPadding(v, 1, 2, 3, 4); // already in pixels
        assertArrayEquals(new int[]{1, 2, 3, 4}, padding(v));

        s.setViewMarginScaledWidth(v, 8, 0, 16, 40);
        assertArrayEquals(new int[]{10, 0, 20, 50}, margins(v));
        s.setViewMarginScaledWidth(v, 16);
        assertArrayEquals(new int[]{20, 20, 20, 20}, margins(v));
        // As with padding: the one-value margin setter scales, the four-value one does not.
        s.setViewMarginScaled(v, 8);
        assertArrayEquals(new int[]{10, 10, 10, 10}, margins(v));
        s.setViewMarginScaled(v, 1, 2, 3, 4); // already in pixels
        assertArrayEquals(new int[]{1, 2, 3, 4}, margins(v));

        s.setViewSizeScaledHeight(v, ViewGroup.LayoutParams.MATCH_PARENT, 80);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, v.getLayoutParams().width);
        // Width keeps MATCH_PARENT while 80 becomes 100 at 1.25.
        assertEquals(100, v.getLayoutParams().height);
    }

    /**
     * Left, top, right, bottom, the same order the setters take their arguments in.
     */
    private static int[] padding(View v) {
        return new int[]{v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom()};
    }

    private static int[] margins(View v) {
        ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
        return new int[]{p.leftMargin, p.topMargin, p.rightMargin, p.bottomMargin};
    }
}
