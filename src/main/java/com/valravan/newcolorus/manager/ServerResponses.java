/*
 * Static handlers that turn the decoded reply to one server request into local state and a
 * listener callback. Each handler reads the response JSON, and often request parameters kept on
 * the response and read back with getParam. It writes what it finds into shared state such as
 * MyUser, AppPreferences, TimerInfo and GameDatabase, and gathers values for the caller into a
 * fresh HashMap of extras passed to ResponseListener.onSuccess. Any Throwable raised while
 * parsing, storing or inside the listener is caught, and onError gets a ServerError with code 108.
 * Reward handlers apply money with MoneyInfo.applyReward and then record the change through
 * AvocadoLogManager.
 */
package com.valravan.newcolorus.manager;

import com.valravan.newcolorus.GlobalApplication;
import com.valravan.newcolorus.R;
import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.common.util.GA;
import com.valravan.newcolorus.common.util.GA.GAAction;
import com.valravan.newcolorus.common.util.GA.GACategory;
import com.valravan.newcolorus.common.util.GA.GALabel;
import com.valravan.newcolorus.common.util.Server;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.AttendanceReward;
import com.valravan.newcolorus.dto.Achievement;
import com.valravan.newcolorus.dto.CanvasSet;
import com.valravan.newcolorus.dto.ColorCombination;
import com.valravan.newcolorus.dto.Contest;
import com.valravan.newcolorus.dto.Feedback;
import com.valravan.newcolorus.dto.Filter;
import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.Gift;
import com.valravan.newcolorus.dto.Gift.MailType;
import com.valravan.newcolorus.dto.JoinInfo;
import com.valravan.newcolorus.dto.Library;
import com.valravan.newcolorus.dto.News;
import com.valravan.newcolorus.dto.RankingRise;
import com.valravan.newcolorus.dto.Reply;
import com.valravan.newcolorus.dto.Reward;
import com.valravan.newcolorus.dto.WorkDetail;
import com.valravan.newcolorus.dto.WorkColor;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.dto.canvas.ContestCanvas;
import com.valravan.newcolorus.dto.canvas.PaidCanvas;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.dto.shop.PackageProduct;
import com.valravan.newcolorus.dto.user.MyUser;
import com.valravan.newcolorus.dto.user.MyUser.DailyReward;
import com.valravan.newcolorus.dto.user.User;
import com.valravan.newcolorus.dto.user.UserDetail;
import com.valravan.newcolorus.info.AppPreferences;
import com.valravan.newcolorus.info.BroadcastSender;
import com.valravan.newcolorus.info.EventInfo;
import com.valravan.newcolorus.info.GalleryInfo.GalleryType;
import com.valravan.newcolorus.info.MoneyInfo;
import com.valravan.newcolorus.info.NetInfo;
import com.valravan.newcolorus.info.NetInfo.RequestAPI;
import com.valravan.newcolorus.info.PackageInfo.PackageType;
import com.valravan.newcolorus.info.ServerError;
import com.valravan.newcolorus.info.ShopCatalog;
import com.valravan.newcolorus.info.SystemInfo;
import com.valravan.newcolorus.info.TimerInfo;
import com.valravan.newcolorus.util.avocado.AvocadoLogManager;
import com.valravan.newcolorus.util.avocado.AvocadoLogManager.AvocadoLogEntry;
import com.valravan.newcolorus.util.avocado.AvocadoLogManager.AvocadoLogManagerInDeType;
import com.valravan.newcolorus.util.avocado.AvocadoLogManager.AvocadoLogManagerMoneyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerResponses {
    /**
     * Callback pair through which every handler reports its outcome. The listener argument may be
     * null in any handler, and each handler checks for that before calling.
     */
    public interface ResponseListener {
        /**
         * extras is a new map built by the handler, and its keys differ per handler, so callers
         * must know which keys their API fills and cast the Object values themselves. A key may be
         * absent when the server omitted the matching JSON field.
         */
        void onSuccess(NetInfo.RequestAPI api, HashMap<String, Object> extras);

        /**
         * Called with the ServerError built in a handler's catch block, or with a handler-specific
         * code such as the 998 used for hearts.
         */
        void onError(NetInfo.RequestAPI api, ServerError error);
    }

    /**
     * Handles the login reply: it resets local data when a different account logs in, then stores
     * the account and token, syncs the timer, saves the login type, works out the attendance
     * state, reads rank changes and caches the friend list.
     */
    public static void handleUserLogin(Server.Response response, ResponseListener listener) {
        // 유저 로그인(user_login)시 호출
        try {
            // Extras carry user_seq, login_token and is_attendance, plus rank_change_info when the
            // server sends it.
            HashMap<String, Object> extras = new HashMap<>();

            JSONObject json = response.getJson();
            // getInt throws when user_seq is missing, which skips everything below and ends in
            // onError.
            int userSeq = json.getInt("user_seq");
            AppLog.error("PreferenceInfo.loadMyUserSeq() : " + AppPreferences.getUserSeq());
            AppLog.error("userSeq : " + userSeq);
            // A login by a different account than the stored one wipes every preference and
            // rebuilds the database before anything new is stored. If the order were reversed, the
            // token and user seq written below would be erased.
            if (AppPreferences.getUserSeq() != userSeq) { // 새로운 계정에대한 로그인시 초기화작업
                AppLog.error("이전과 다른 유저 데이터 초기화");
                AppPreferences.clearPreferences();
                GameDatabase.getInstance().deleteDatabase();
                // ensureDatabase runs right after deleteDatabase, so later saves in this method
                // (friends) and in other handlers find the database in place.
                GameDatabase.getInstance().ensureDatabase();
                // Set after clearPreferences, so the clear cannot undo it for the rebuilt
                // database.
                AppPreferences.setDatabaseCopyComplete(true);
            } else {
                AppLog.error("이전과 같은 유저");
            }


            // Written after the optional reset, so a first login with a new account keeps this
            // value.
            AppPreferences.setUserSeq(userSeq);
            extras.put("user_seq", userSeq);

            String loginToken = json.getString("login_token");// 로그인시 발급 Token
            AppPreferences.setLoginToken(loginToken);
            extras.put("login_token", loginToken);

            String serverDate = json.getString("server_date");// 서버시간
            // The timer has to be started here, before the attendance check below, because
            // TimerInfo.getElapsedTime is read there to build today's boundary.
            TimerInfo.initTimer(serverDate);

            // login_type comes from the request parameters, not the reply. If it is absent,
            // unboxing the null throws and the handler reports onError.
            int loginType = (int) response.getParam("login_type");
            AppLog.error("login save user type loginType : " + loginType);
            // Finds the UserType whose code matches the requested login type. If no code matches,
            // no user type is written and the stored one stays as it was (or as the reset left
            // it).
            loop:
            for (int i = 0; i < MyUser.UserType.values().length; i++) {
                if (loginType == MyUser.UserType.values()[i].getCode()) {
                    AppPreferences.setUserType(MyUser.UserType.values()[i]); // 현재로그인정보에 해당하는 유저타입을 저장
                    AppLog.error("login save user type // " + AppPreferences.getUserType());
                    break loop;
                }
            }

            // Defaults to true, so a reply without attendance_info reports attendance as
            // available.
            boolean isAttendance = true;
            if (!json.isNull("attendance_info")) {
                AttendanceReward attendance = new AttendanceReward(json.getJSONObject("attendance_info"));
                // Midnight of the current server day, in a fixed GMT-05:00 zone. It is built from
                // the timer started above and formatted as "yyyy-MM-dd 00:00:00", so it can be
                // compared with the reward's registration date string.
                String endDate = DateInfo.formatInZone(TimerInfo.getElapsedTime(), "yyyy-MM-dd 00:00:00", "GMT-05:00");
                // The day boundary is passed first and the last attendance registration date
                // second. DateInfo.isAfter decides the flag from that pair.
                isAttendance = DateInfo.isAfter(new String[]{endDate, attendance.getRegDate()});
            }
            extras.put("is_attendance", isAttendance);

            // The key is put in extras only when the server sends rank changes, so callers must
            // allow for it being absent.
            if (!json.isNull("rank_change_info")) {
                ArrayList<RankingRise> rankingRises = new ArrayList<>();
                JSONArray ja = json.getJSONArray("rank_change_info");
                for (int i = 0; i < ja.length(); i++) {
                    rankingRises.add(new RankingRise(ja.getJSONObject(i)));
                }

                extras.put("rank_change_info", rankingRises);
            }

            AppLog.debug("facebook friend return : ??");

            // Friends are cached in the database and not returned in extras.
            if (!json.isNull("fb_friend_list")) { // 로그인시 친구 캐쉬
                ArrayList<UserDetail> friends = new ArrayList<>();
                JSONArray ja = json.getJSONArray("fb_friend_list");
                AppLog.debug("friendtest friend list : " + ja.toString());
                for (int i = 0; i < ja.length(); i++) {
                    UserDetail detail = new UserDetail(ja.getJSONObject(i));
                    String name = detail.getUserName();
                    // Null names and names made only of whitespace are dropped. For example "  "
                    // trims to length 0 and is skipped.
                    if (!ObjectUtils.isNull(name) && name.trim().length() > 0) { // 이름이 빈 친구는 제외
                        friends.add(detail);
                    }
                }
                // Runs whenever the array is present, even if filtering leaves the list empty.
                GameDatabase.getInstance().saveFriends(friends);
            }

            if (!ObjectUtils.isNull(listener)) {
                // Reports with the fixed USER_LOGIN api, not with response.getApi(), so every
                // login reply is tagged the same way.
                listener.onSuccess(RequestAPI.USER_LOGIN, extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(RequestAPI.USER_LOGIN, new ServerError(108, AndroidUtils.getString2(R.string
                        .error_network_cunnection)));
            }
        }
    }

    /**
     * Syncs the full user profile. It saves the raw User to the database, reloads MyUser from its
     * cache, then overrides each MyUser field for which user_info holds a non-null value, and
     * returns popup notices and events in extras.
     */
    public static void handleUserInfo(Server.Response response, ResponseListener listener) {
        // 유저 정보 요청(user_info) 시 호출
        try {
            HashMap<String, Object> extras = new HashMap<>();

            JSONObject json = response.getJson();
            JSONObject ui = json.getJSONObject("user_info");
            User user = new User(ui);
            // The User is saved before MyUser loads its cache, and every setter below runs after
            // loadFromCache, so values present in user_info always win over cached ones.
            GameDatabase.getInstance().saveUser(user);

            MyUser mu = MyUser.getInstance();
            mu.loadFromCache();

            // Pattern for most fields below: a missing or null key leaves the value MyUser already
            // holds.
            if (!ui.isNull("jewel")) {
                mu.setJewel(ui.getInt("jewel"));
            }
            if (!ui.isNull("gold")) {
                mu.setGold(ui.getInt("gold"));
            }
            if (!ui.isNull("heart")) {
                mu.setHeart(ui.getInt("heart"));
            }
            if (!ui.isNull("heart_time")) {
                mu.setMyHeartDate(ui.getString("heart_time"));
            }
            if (!ui.isNull("private_profile")) {
                // Only the value 1 counts as private; 0 or any other number makes the profile
                // public.
                mu.setPrivateProfile(ui.getInt("private_profile") == 1);
            }
            if (!ui.isNull("crown")) {
                mu.setCrown(ui.getInt("crown"));
            }
            if (!ui.isNull("edge")) {
                mu.setEdge(ui.getInt("edge"));
            }
            if (!ui.isNull("star")) {
                mu.setStar(ui.getInt("star"));
            }
            if (!ui.isNull("crown_cnt")) {
                mu.setTrophyCrownCount(ui.getInt("crown_cnt"));
            }
            if (!ui.isNull("edge_cnt")) {
                mu.setTrophyEdgeCount(ui.getInt("edge_cnt"));
            }
            if (!ui.isNull("star_cnt")) {
                mu.setTrophyStarCount(ui.getInt("star_cnt"));
            }
            if (!ui.isNull("game_id")) {
                mu.setGameId(ui.getString("game_id"));// 공유용 코드 아이디 gameId
            }
            if (!ui.isNull("sns_share_cnt")) {
                mu.setSnsShareCount(ui.getInt("sns_share_cnt"));// 매일 SNS 공유 달성 횟수
            }
            if (!ui.isNull("boast_cnt")) {
                mu.setBoastCount(ui.getInt("boast_cnt"));// 작품 자랑하기 달성 횟수
            }
            if (!ui.isNull("upload_cnt")) {
                mu.setUploadCount(ui.getInt("upload_cnt"));
            }
            if (!ui.isNull("tutorial")) {
                mu.setComplete(ui.getInt("tutorial") == 1);
            }
            // Unlike most fields, both subscription dates are set to null when absent, so a
            // subscription the server no longer reports is cleared locally too. The normal and
            // pattern palette dates below follow the same rule.
            if (!ui.isNull("color_free_buy_date")) { // 정액제 패키지 구매 날짜
                mu.setColorFreeBuyDate(ui.getString("color_free_buy_date"));
            } else {
                mu.setColorFreeBuyDate(null);
            }

            if (!ui.isNull("color_free_date")) { // 정액제 패키지 만료일
                mu.setColorFreeExpiredDate(ui.getString("color_free_date"));
            } else {
                mu.setColorFreeExpiredDate(null);
            }

            if (!ui.isNull("startpack_buy")) { // 시작 패키지 구매 여부
                mu.setStartPackPurchased(ui.getInt("startpack_buy") == 1);
            }

            if (!ui.isNull("invite_friend_cnt")) { // 친구 초대 달성 횟수
                // The invite count is stored through setDiamondSeedCount; handleInviteFriend later
                // raises the same value.
                mu.setDiamondSeedCount(ui.getInt("invite_friend_cnt"));
            }

            if (!ui.isNull("free_mental")) { // mental left count
                mu.setMentalAnalyticsFreeCount(ui.getInt("free_mental"));
            }

            if (!ui.isNull("vote_cnt")) {
                mu.setVoteCount(ui.getInt("vote_cnt"));
            }

            // Each entry becomes a News item, in server order, under the notice_list key.
            if (!json.isNull("notice_list")) { // 팝업 공지사항
                ArrayList<News> notices = new ArrayList<>();
                JSONArray ja = json.getJSONArray("notice_list");
                for (int i = 0; i < ja.length(); i++) {
                    notices.add(new News(ja.getJSONObject(i)));
                }
                extras.put("notice_list", notices);
            }
            // Events whose product has type 6 are special. The news item becomes
            // EventInfo.currentEvent and is left out of the returned list when
            // EventInfo.isEventActive() is false. If several such items arrive, the last one
            // processed stays as currentEvent.
            if (!json.isNull("event_list")) { // 이벤트 공지사항
                ArrayList<News> events = new ArrayList<>();
                JSONArray ja = json.getJSONArray("event_list");
                for (int i = 0; i < ja.length(); i++) {

                    News news = new News(ja.getJSONObject(i));
                    PackageProduct event = news.getEvent();
                    if (!ObjectUtils.isNull(event)) {
                        if (event.getProductType() == 6) {
                            // Assigned before the activity check, so an inactive event is still
                            // recorded as current even though it is skipped from the list.
                            EventInfo.currentEvent = news;
                            if (!EventInfo.isEventActive()) {
                                continue;
                            }
                        }
                    }
                    events.add(news);

                }
                extras.put("event_list", events);
            }

            if (!ui.isNull("user_intro")) {// 유저 한줄 인사
                mu.setUserIntro(ui.getString("user_intro"));
            }
            if (!ui.isNull("profile_bg_path")) {// 프로필 배경 이미지
                mu.setProfileBgPath(ui.getString("profile_bg_path"));
            }
            if (!ui.isNull("profile_path")) {// 프로필 작품 이미지
                mu.setProfilePath(ui.getString("profile_path"));
            }
            if (!ui.isNull("profile_thumb")) {// 프로필 작품 썸네일
                mu.setProfileThumb(ui.getString("profile_thumb"));
            }

            if (!ui.isNull("left_mental")) {// 남아있는 무료 이용권 횟수
                mu.setLeftMental(ui.getInt("left_mental"));
            }

            if (!ui.isNull("left_filter")) {
                mu.setLeftFilter(ui.getInt("left_filter"));
            }

            if (!ui.isNull("max_heart")) {// 최대 하트 가지고 있을 수 있는 갯수
                mu.setHeartMaxCount(ui.getInt("max_heart"));
            }
            if (!ui.isNull("max_heart_lv")) {
                mu.setHeartLevel(ui.getInt("max_heart_lv"));
            }

            if (!ui.isNull("next_need_jewel")) {
                mu.setNextNeedJewel(ui.getInt("next_need_jewel"));
            }

            // The tutorial flag depends only on whether next_heart_inven_cnt is present: present
            // sets it false, absent sets it true. handleHeartPurchase applies the same rule to its
            // next_info object.
            if (!ui.isNull("next_heart_inven_cnt")) {
                mu.setNextHeartInvenCount(ui.getInt("next_heart_inven_cnt"));
                mu.setTutorialFlag(false);
            } else {
                mu.setTutorialFlag(true);// 서버에서 준 것이 없음
            }

            if (!ui.isNull("next_inven_bonus_cnt")) {
                // The next inventory bonus count is stored as the reward stage.
                mu.setRewardStage(ui.getInt("next_inven_bonus_cnt"));
            }

            // 일반 팔레트 정액제 만료일 및 구매일
            if (!ui.isNull("normal_color_free_buy_date")) {
                mu.setNormalColorFreeBuyDate(ui.getString("normal_color_free_buy_date"));
            } else {
                mu.setNormalColorFreeBuyDate(null);
            }

            if (!ui.isNull("normal_color_free_date")) {
                mu.setNormalColorFreeExpiredDate(ui.getString("normal_color_free_date"));
            } else {
                mu.setNormalColorFreeExpiredDate(null);
            }

            // The pattern palette dates also become null when absent, like the normal palette
            // dates above.
            if (!ui.isNull("pattern_color_free_buy_date")) {
                mu.setPatternColorFreeBuyDate(ui.getString("pattern_color_free_buy_date"));
            } else {
                mu.setPatternColorFreeBuyDate(null);
            }

            if (!ui.isNull("pattern_color_free_date")) {
                mu.setPatternColorFreeExpiredDate(ui.getString("pattern_color_free_date"));
            } else {
                mu.setPatternColorFreeExpiredDate(null);
            }

            // Log entries buffered by AvocadoLogManager are flushed once the profile has been
            // synced.
            AvocadoLogManager.flush();

            if (!ObjectUtils.isNull(listener)) {
                // Uses response.getApi(), so the same parsing can serve more than one user-info
                // request.
                listener.onSuccess(response.getApi(), extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string
                        .error_network_cunnection)));
            }
        }
    }

    /**
     * Parses one page of a canvas list into GalleryItems keyed by file_seq, and works out whether
     * more pages remain.
     */
    public static void handleCanvasList(Server.Response response, ResponseListener listener) {
        try {
            HashMap<String, Object> extras = new HashMap<>();

            JSONObject json = response.getJson();
            // The User is only handed to the caller here; unlike handleUserInfo, it is not saved
            // to the database.
            if (!json.isNull("user_info")) {
                User user = new User(json.getJSONObject("user_info"));
                extras.put("user_info", user);
            }

            // Stays true when canvas_list is absent, so a reply without a list ends paging.
            boolean isLast = true;
            if (!json.isNull("canvas_list")) {
                ArrayList<GalleryItem> canvas = new ArrayList<>();
                JSONArray ja = json.getJSONArray("canvas_list");
                for (int i = 0; i < ja.length(); i++) {
                    canvas.add(new GalleryItem(ja.getJSONObject(i), "file_seq"));
                }

                extras.put("canvas_list", canvas);
                // A full page means more may follow. With a limit of 20, 20 items leave isLast
                // false and 19 set it true. The limit request parameter must be an Integer, or the
                // cast throws and the handler reports onError.
                if (canvas.size() >= (int) response.getParam("limit")) {
                    isLast = false;
                }
            }
            extras.put("list_is_last", isLast);
            // The caller's own listener object, passed along through the request parameters, is
            // handed back so the right view can be updated.
            extras.put("listener", response.getParam("listener"));

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string
                        .error_network_cunnection)));
            }
        }
    }

    /**
     * Syncs static game data. It loads the system parameters, parses seven required lists, saves
     * each list to the database, then deletes stale rows for four of them, and finally stores the
     * daily reward info.
     */
    public static void handleGameData(Server.Response response, ResponseListener listener) {
        try {
            JSONObject json = response.getJson();

            if (!json.isNull("system_params")) {
                SystemInfo.loadFromJson(json.getJSONObject("system_params"));
            }

            // getJSONArray throws when a list key is missing. All seven lists are parsed before
            // any save, so a reply with a missing or broken list aborts before the database is
            // touched.
            JSONArray ja = json.getJSONArray("library_list");
            ArrayList<Library> libraries = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                libraries.add(new Library(ja.getJSONObject(i)));
            }
            ja = json.getJSONArray("canvasset_list");
            ArrayList<CanvasSet> canvasSets = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                canvasSets.add(new CanvasSet(ja.getJSONObject(i)));
            }

            ja = json.getJSONArray("canvas_list");
            ArrayList<Canvas2> canvases = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                canvases.add(new Canvas2(ja.getJSONObject(i)));
            }

            ja = json.getJSONArray("palette_list");
            ArrayList<Palette> palettes = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                palettes.add(new Palette(ja.getJSONObject(i)));
            }

            ja = json.getJSONArray("color_list");
            ArrayList<WorkColor> colors = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                colors.add(new WorkColor(ja.getJSONObject(i)));
            }

            ja = json.getJSONArray("combination_list");
            ArrayList<ColorCombination> combinations = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                combinations.add(new ColorCombination(ja.getJSONObject(i)));
            }

            ja = json.getJSONArray("filter_list");
            ArrayList<Filter> filters = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                filters.add(new Filter(ja.getJSONObject(i)));
            }

            // Saves run in a fixed order from libraries down to filters. If one of them throws,
            // the earlier saves stay written and the handler reports onError.
            GameDatabase.getInstance().saveLibraries(libraries);
            AppLog.debug("라이브러리 인설트 완료" + " (" + libraries.size() + "개)");
            GameDatabase.getInstance().saveCanvasSets(canvasSets);
            AppLog.debug("캔버스세트 인설트 완료" + " (" + canvasSets.size() + "개)");
            GameDatabase.getInstance().saveCanvases(canvases);
            AppLog.debug("캔버스 인설트 완료" + " (" + canvases.size() + "개)");
            GameDatabase.getInstance().savePalettes(palettes);
            AppLog.debug("팔레트 인설트 완료" + " (" + palettes.size() + "개)");
            GameDatabase.getInstance().savePaletteColors(colors);
            AppLog.debug("컬러 인설트 완료" + " (" + colors.size() + "개)");
            GameDatabase.getInstance().saveColorCombinations(combinations);
            AppLog.debug("콤비네이션 인설트 완료" + " (" + combinations.size() + "개)");
            GameDatabase.getInstance().saveFilters(filters);
            AppLog.debug("필터 인설트 완료" + " (" + filters.size() + "개)");
            // Only libraries, canvas sets, canvases and palettes are pruned of rows missing from
            // this reply; colors, combinations and filters are only saved. Pruning runs after the
            // saves, so the rows just written are the ones kept.
            GameDatabase.getInstance().deleteLibrariesNotIn(libraries);
            GameDatabase.getInstance().deleteCanvasSetsNotIn(canvasSets);
            GameDatabase.getInstance().deleteCanvasesNotIn(canvases);
            GameDatabase.getInstance().deletePalettesNotIn(palettes);

            HashMap<String, Object> extras = new HashMap<>();// 여기서는 extras쓰지 않음

            if (!ObjectUtils.isNull(listener)) {
                // onSuccess is called before uneamed_info is applied below, so the listener cannot
                // yet see the new DailyReward. A failure while parsing it leads to onError after
                // onSuccess has already run.
                listener.onSuccess(RequestAPI.USER_GET_DATA, extras);
            }

            if (!json.isNull("uneamed_info")) {
                AppLog.debug("UNEAMED_INFO : " + json.getJSONObject("uneamed_info").toString());
                DailyReward dailyReward = new DailyReward(json.getJSONObject("uneamed_info"));
                MyUser.getInstance().setDailyReward(dailyReward);
            }
        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(RequestAPI.USER_GET_DATA, new ServerError(108, AndroidUtils.getString2(R.string
                        .error_network_cunnection)));
            }
        }
    }

    /**
     * Stores the attendance calendar. The rewards are counted as they are parsed, and when every
     * day has been reached all flags are cleared so the cycle starts over.
     */
    public static void handleAttendanceList(Server.Response response, ResponseListener listener) { // 출석 체크
        try {
            HashMap<String, Object> extras = new HashMap<>();

            JSONArray ja = response.getJson().getJSONArray("attendance_list");
            ArrayList<AttendanceReward> attendances = new ArrayList<>();

            int count = 0;
            for (int i = 0; i < ja.length(); i++) {
                AttendanceReward attendance = new AttendanceReward(ja.getJSONObject(i));
                if (attendance.isArrived()) {
                    count++;
                }

                attendances.add(attendance);
            }

            // Example: 7 of 7 reached resets all seven to not reached, while 6 of 7 stores them as
            // given. An empty list also gives 0 == 0, but the reset loop then has nothing to
            // change.
            boolean flag = (count == attendances.size());
            if (flag) { // 모두 도달인 경우 다시 돌림
                for (AttendanceReward attendance : attendances) {
                    attendance.setArrived(false);
                }
            }

            // The attendances are saved after the optional reset, so the database holds the
            // restarted cycle. The extras map stays empty.
            GameDatabase.getInstance().saveAttendances(attendances);

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(RequestAPI.USER_GET_ATTENDANCE, extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(RequestAPI.USER_GET_ATTENDANCE, new ServerError(108, AndroidUtils.getString2(R
                        .string.error_network_cunnection)));
            }
        }
    }

    public static void handleAttendanceReward(Server.Response response, ResponseListener listener) { // 출석 보상 요청
        try {
            // The log entry is created before the reward is applied and handed to addInDeLog
            // afterwards, so it covers the change the reward makes. The same pattern is used in
            // the other reward handlers.
            AvocadoLogEntry ale = new AvocadoLogEntry();

            HashMap<String, Object> extras = new HashMap<>();

            JSONObject json = response.getJson();
            if (!json.isNull("reward")) {
                Reward reward = new Reward(json.getJSONObject("reward"));
                MoneyInfo.applyReward(reward);
                extras.put("reward", reward);
            }

            // optInt yields -1 when day_cnt is missing. The GA event is sent only when
            // ObjectUtils.isNoneId does not reject the value.
            int day = json.optInt("day_cnt", -1);
            if (!ObjectUtils.isNoneId(day)) {
                GA.trackEventArgs(GACategory.ATTENDANCE, GAAction.REWARD_DAY, day); // 단위:일
            }

            AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType.ATTENDANCE, ale);//리틀 로그 인/디 수집

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string.error_network_cunnection)));
            }
        }
    }

    /**
     * Parses the vote list into JoinInfo objects in server order, under the vote_list key.
     */
    public static void handleVoteList(Server.Response response, ResponseListener listener) { // Vote List
        try {
            HashMap<String, Object> extras = new HashMap<>();
            JSONObject json = response.getJson();
            if (!json.isNull("vote_list")) {
                JSONArray ja = json.getJSONArray("vote_list");
                ArrayList<JoinInfo> infos = new ArrayList<>();
                for (int i = 0; i < ja.length(); i++) {
                    infos.add(new JoinInfo(ja.getJSONObject(i)));
                }
                extras.put("vote_list", infos);
            }

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string
                        .error_network_cunnection)));
            }
        }
    }

    /**
     * Updates the profile summary shown on the main slide, then reads the daily canvas, the feed
     * and the point sum.
     */
    public static void handleSlideInfo(Server.Response response, ResponseListener listener) { // 메인슬라이드
        try {
            HashMap<String, Object> extras = new HashMap<>();

            JSONObject json = response.getJson();
            // Only this subset of fields is refreshed, and only where the value is non-null;
            // everything else in MyUser is left alone.
            if (!json.isNull("user_info")) {
                JSONObject ua = json.getJSONObject("user_info");
                MyUser mu = MyUser.getInstance();
                if (!ua.isNull("crown")) {
                    mu.setCrown(ua.getInt("crown"));
                }
                if (!ua.isNull("edge")) {
                    mu.setEdge(ua.getInt("edge"));
                }
                if (!ua.isNull("star")) {
                    mu.setStar(ua.getInt("star"));
                }
                if (!ua.isNull("crown_cnt")) {
                    mu.setTrophyCrownCount(ua.getInt("crown_cnt"));
                }
                if (!ua.isNull("edge_cnt")) {
                    mu.setTrophyEdgeCount(ua.getInt("edge_cnt"));
                }
                if (!ua.isNull("star_cnt")) {
                    mu.setTrophyStarCount(ua.getInt("star_cnt"));
                }
                if (!ua.isNull("user_intro")) { // 유저 한줄 인사
                    mu.setUserIntro(ua.getString("user_intro"));
                }
                if (!ua.isNull("profile_bg_path")) { // 프로필 배경 이미지
                    mu.setProfileBgPath(ua.getString("profile_bg_path"));
                }
                if (!ua.isNull("gold_medal")) { // 금메달 개수
                    mu.setGoldMedal(ua.getInt("gold_medal"));
                }
                if (!ua.isNull("silver_medal")) { // 은메달 개수
                    mu.setSilverMedal(ua.getInt("silver_medal"));
                }
                if (!ua.isNull("bronze_medal")) { // 동메달 개수
                    mu.setBronzeMedal(ua.getInt("bronze_medal"));
                }
                if (!ua.isNull("follower_cnt")) { // 팔로워 수
                    mu.setFollowerCount(ua.getInt("follower_cnt"));
                }
                if (!ua.isNull("following_cnt")) { // 팔로잉 수
                    mu.setFollowingCount(ua.getInt("following_cnt"));
                }
                if (!ua.isNull("like_sum")) {
                    mu.setLikeSum(ua.getInt("like_sum"));
                }
                if (!ua.isNull("best_sum")) {
                    mu.setBestSum(ua.getInt("best_sum"));
                }
            }

            if (!json.isNull("daily_canvas_info")) {
                PaidCanvas canvas = new PaidCanvas(json.getJSONObject("daily_canvas_info"));
                // The library seq of the daily canvas is taken from the local database, keyed by
                // the canvas set of the daily canvas (ranking holds it, as in PaidCanvas).
                canvas.setRanking(GameDatabase.getInstance().getCanvasSetLibrarySeq(canvas.getCanvasSetSeq()));
                // The canvas goes to the caller after its ranking has been set from the local
                // database.
                extras.put("daily_canvas_info", canvas);

                // The timer is started again from the daily canvas's server time, so it follows
                // the latest server clock rather than only the one sent at login.
                TimerInfo.initTimer(canvas.getServerDateTime());
            }

            if (!json.isNull("feed_list")) {
                ArrayList<GalleryItem> items = new ArrayList<>();

                JSONArray ja = json.getJSONArray("feed_list");
                for (int i = 0; i < ja.length(); i++) {
                    // Feed entries are keyed by file_seq, the same column the canvas lists use.
                    items.add(new GalleryItem(ja.getJSONObject(i), "file_seq"));
                }

                extras.put("feed_list", items);
            }

            if (!json.isNull("pnt_sum")) {
                // pnt_sum is read from the top level of the reply, not from user_info.
                MyUser.getInstance().setPntSum(json.getInt("pnt_sum"));
            }

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(NetInfo.RequestAPI.USER_GET_SLIDEINFO, extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(NetInfo.RequestAPI.USER_GET_SLIDEINFO, new ServerError(108, AndroidUtils.getString2
                        (R.string.error_network_cunnection)));
            }
        }
    }

    /**
     * Parses one page of a gallery tab. The requested select_type picks the JSON list key and the
     * id column, and favorite items get their like state prepared.
     */
    public static void handleGalleryList(Server.Response response, ResponseListener listener) {
        // 갤러리 메뉴에서 각각 리스트 요청
        try {
            HashMap<String, Object> extras = new HashMap<>();

            JSONObject json = response.getJson();
            // select_type is read from the request parameters and echoed in extras, so the caller
            // can tell which tab the page belongs to.
            int selectType = (int) response.getParam("select_type");
            extras.put("select_type", selectType);

            String key = null;
            String col = null;
            boolean isLast = true;
            GalleryType type = null;
            // Type 3 is handled before the GalleryType lookup and reads file_list with file_seq
            // ids.
            if (selectType == 3) {
                key = "file_list";
                col = "file_seq";
            } else {
                // The loop has no break, so if several GalleryType values shared a number the last
                // one would win. An unmatched number leaves type null and key unset.
                for (int i = 0; i < GalleryType.values().length; i++) {
                    if (GalleryType.values()[i].getValue() == selectType) {
                        type = GalleryType.values()[i];
                    }
                }

                if (!ObjectUtils.isNull(type)) {
                    switch (type) {
                        case DAILY:
                            // The daily tab uses pulling_list when the server sends it and falls
                            // back to daily_list otherwise; that choice also changes how paging is
                            // decided below.
                            key = (!json.isNull("pulling_list")) ? "pulling_list" : "daily_list";
                            col = "file_seq";
                            break;
                        case BEST:
                            key = "best_list";
                            col = "best_seq";
                            break;
                        case FAVORITE:
                            key = "favorite_list";
                            col = "like_seq";
                            break;
                    }
                }
            }

            if (!json.isNull(key)) {
                AppLog.error("");
                JSONArray ja = json.getJSONArray(key);
                ArrayList<GalleryItem> items = new ArrayList<>();
                for (int i = 0; i < ja.length(); i++) {
                    GalleryItem item = new GalleryItem(ja.getJSONObject(i), col);

                    // Favorites are by definition liked by this user, so both like flags are set
                    // and the base count leaves out one like. For example, a like count of 5 gives
                    // a base of 4.
                    if (!ObjectUtils.isNull(type) && type == GalleryType.FAVORITE) {
                        item.setLiked2(true);
                        item.setLiked(true);
                        item.setLikeCountBase(item.getLikeCount() - 1);
                    }
                    items.add(item);
                }

                // Example with a limit of 30: 12 regular items mark the page last, and 30 do not.
                // A pulling_list page is never marked last, whatever its size.
                if (!(key.equals("pulling_list")) && items.size() < (int) response.getParam("limit")) {
                    // pulling_list일 경우 리스트 완료로 처리하지 않음
                    isLast = true;
                } else {
                    isLast = false;
                }
                extras.put("gallery_list", items);
            }

            // Without a list in the reply, isLast stays true and gallery_list is absent from
            // extras.
            extras.put("list_is_last", isLast);
            extras.put("listener", response.getParam("listener"));

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string
                        .error_network_cunnection)));
            }
        }
    }

    /**
     * Finishes a publish. It tracks the purchased filter options, stores the returned image paths
     * on the canvas by its type, marks the work published, raises the stage, and logs what was
     * spent on filters.
     */
    public static void handlePublish(Server.Response response, ResponseListener listener) { // 작품 발행 요청시
        try {
            AvocadoLogEntry ale = new AvocadoLogEntry();
            GA.trackEvent(GACategory.PUBLISH, GAAction.PUBLISHED);

            boolean isFilter = false;
            boolean isFile4x = false;
            int seq = 0;
            int seq4x = 0;
            // The optional filter_seq request parameter marks a paid filter; its seq is kept for
            // the price lookup below.
            if (!ObjectUtils.isNull(response.getParam("filter_seq"))) {
                isFilter = true;
                seq = (int) response.getParam("filter_seq");
                GA.trackEventFull(GACategory.PUBLISH, GAAction.PURCHASE_FILTER_SEQ, new Object[]{response.getParam("filter_seq")}, GALabel.PAY, null);
            }
            // The 4x option is tracked and priced as filter seq 10. The expired count below is
            // stored under the same seq.
            if (!ObjectUtils.isNull(response.getParam("file_4x")) && (int) response.getParam("file_4x") == 1) {
                isFile4x = true;
                seq4x = 10;
                GA.trackEventFull(GACategory.PUBLISH, GAAction.PURCHASE_FILTER_SEQ, new Object[]{10}, GALabel.PAY, null);
            }

            HashMap<String, Object> extras = new HashMap<>();

            JSONObject json = response.getJson();
            // A null reply skips every canvas update but still raises the stage, writes the logs
            // and reports success.
            if (!ObjectUtils.isNull(json)) {
                Canvas2 canvas = (Canvas2) response.getParam("canvas");
                String thumbPath = json.getString("thumb_path");
                // PaidCanvas and ContestCanvas are tested first because they are subclasses of
                // Canvas2; the last branch covers every other canvas.
                if (canvas instanceof PaidCanvas) {
                    PaidCanvas c = (PaidCanvas) canvas;
                    c.setThumbnailPath(thumbPath);
                    c.setCompleted(true);
                    GameDatabase.getInstance().setMyWorkThumbPath(thumbPath, c.getWork().getMyWorkSeq());
                    BroadcastSender.sendTodayCanvasBroadcast();
                } else if (canvas instanceof ContestCanvas) {
                    // do nothing
                } else {
                    // is_clear_canvas is true when the canvas had no thumbnail yet. It must be
                    // read before setThumbPath below, or it would always be false.
                    extras.put("is_clear_canvas", ObjectUtils.isNull(canvas.getThumbPath()));
                    String filePath = json.getString("file_path");
                    // The registration date comes from the server-synced timer, not from the
                    // device clock.
                    String regDate = TimerInfo.getElapsedTime();
                    canvas.setFilePath(filePath);
                    canvas.setThumbPath(thumbPath);
                    canvas.setRegDate(regDate);
                    GameDatabase.getInstance().updateCanvasPublish(canvas);
                    // The library clear count is updated with the canvas's ranking value.
                    GameDatabase.getInstance().updateLibraryClearCount(canvas.getRanking());
                }
                // Every canvas type, contest canvases included, is marked published both in memory
                // and in the database.
                canvas.getWork().setPublished(true);
                GameDatabase.getInstance().setMyWorkPublished(true, canvas.getWork().getMyWorkSeq());

                if (!json.isNull("expired_cnt")) {
                    GameDatabase.getInstance().setFilterExpiredCount(10, json.getInt("expired_cnt"));
                }

                extras.put("upload", new WorkDetail(json));

                if (!json.isNull("goal_info")) {
                    // QuestManager receives the whole reply and reads goal_info from it.
                    QuestManager.getInstance().updateGoals(json);
                }
            }

            // 캔버스 스테이지+
            MyUser.getInstance().increaseStage();

            // 리틀 로그 결재 수집
            AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType.PUBLISH, ale);

            // 리틀 로그 재화 소비 수집
            int leftFilter = ObjectUtils.isNull(response.getParam("left_filter_use")) ? 0 : (int) response.getParam
                    ("left_filter_use");
            // When free filter passes were used, a single pass log counts the options used. For
            // example, a filter plus 4x gives num 2 and only 4x gives num 1. Otherwise each option
            // is logged with its price from the database.
            if (leftFilter > 0) {
                int num = 0;
                if (isFilter) {
                    num += 1;
                }
                if (isFile4x) {
                    num += 1;
                }
                AvocadoLogManager.addMoneyLog(AvocadoLogManagerMoneyType.FILTER_PASS, num, AvocadoLogManagerMoneyType.FILTER, num, ale);
            } else {
                if (isFilter) {
                    Filter filter = GameDatabase.getInstance().getFilter(seq);
                    AvocadoLogManagerMoneyType moneyType = null;
                    // Money types other than jewel, gold and heart leave moneyType null, and the
                    // log is still written with that null.
                    switch (filter.getMoneyType()) {
                        case JEWEL:
                            moneyType = AvocadoLogManagerMoneyType.JEWEL;
                            break;
                        case GOLD:
                            moneyType = AvocadoLogManagerMoneyType.GOLD;
                            break;
                        case HEART:
                            moneyType = AvocadoLogManagerMoneyType.HEART;
                            break;
                        default:
                            break;
                    }
                    AvocadoLogManager.addMoneyLog(moneyType, filter.getBuyPrice(), AvocadoLogManagerMoneyType
                            .FILTER, 1, ale);
                }
                if (isFile4x) {
                    Filter filter = GameDatabase.getInstance().getFilter(seq4x);
                    AvocadoLogManagerMoneyType moneyType = null;
                    switch (filter.getMoneyType()) {
                        case JEWEL:
                            moneyType = AvocadoLogManagerMoneyType.JEWEL;
                            break;
                        case GOLD:
                            moneyType = AvocadoLogManagerMoneyType.GOLD;
                            break;
                        case HEART:
                            moneyType = AvocadoLogManagerMoneyType.HEART;
                            break;
                        default:
                            break;
                    }
                    AvocadoLogManager.addMoneyLog(moneyType, filter.getBuyPrice(), AvocadoLogManagerMoneyType
                            .FILTER, 1, ale);
                }
            }

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string.error_network_cunnection)));
            }
        }
    }

    /**
     * Applies the daily canvas reward and marks the canvas passed in the request as rewarded.
     */
    public static void handleTodayCanvasReward(Server.Response response, ResponseListener listener) { // todayCanvas Reward
        try {
            AvocadoLogEntry ale = new AvocadoLogEntry();

            HashMap<String, Object> extras = new HashMap<>();

            JSONObject json = response.getJson();
            if (!json.isNull("reward")) {
                Reward reward = new Reward(json.getJSONObject("reward"));
                MoneyInfo.applyReward(reward);
                extras.put("reward", reward);
            }

            // The canvas comes from the request parameters; the cast throws if another type was
            // stored under that key.
            PaidCanvas canvas = (PaidCanvas) response.getParam("canvas");
            if (!ObjectUtils.isNull(canvas)) {
                GA.trackEvent(GACategory.TODAY_CANVAS, GAAction.REWARD);
                // 리워드 완료 표시
                canvas.setRewarded(true);
            }
            // The broadcast is sent even when no canvas parameter was given.
            BroadcastSender.sendTodayCanvasBroadcast();

            // 리틀 로그 결재 수집
            AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType.TODAY_CANVAS, ale);

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string
                        .error_network_cunnection)));
            }
        }
    }

    /**
     * Applies a library reward and marks the library as rewarded in memory and in the database.
     */
    public static void handleLibraryReward(Server.Response response, ResponseListener listener) { // 도감 보상 요청
        try {
            AvocadoLogEntry ale = new AvocadoLogEntry();

            HashMap<String, Object> extras = new HashMap<>();

            JSONObject json = response.getJson();
            if (!json.isNull("reward")) {
                Reward reward = new Reward(json.getJSONObject("reward"));
                MoneyInfo.applyReward(reward);
                extras.put("reward", reward);
            }

            // 도감 보상 완료값 저장
            Library lib = (Library) response.getParam("library");
            if (!ObjectUtils.isNull(lib)) {
                GA.trackEventArgs(GACategory.CANVAS, GAAction.REWARD_LIBRARY_SEQ, lib.getSeq());
                lib.setReward(true);
                // Saved by library seq, so the reward stays claimed after the in-memory Library is
                // gone.
                GameDatabase.getInstance().setLibraryReward(lib.getSeq());
            }

            // 리틀 로그 결재 수집
            AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType.LIBRARY_REWARD, ale);

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string.error_network_cunnection)));
            }
        }
    }

    /**
     * Counts one SNS share and applies its reward.
     */
    public static void handleSnsShare(Server.Response response, ResponseListener listener) { // sns 보상받기
        try {
            AvocadoLogEntry ale = new AvocadoLogEntry();

            HashMap<String, Object> extras = new HashMap<>();

            // The count is raised before the reply is read and capped at SystemInfo.snsShareCnt.
            // With a cap of 3, counts 2 and 3 both become 3. The increase stays even if later
            // parsing fails.
            MyUser.getInstance().setSnsShareCount(Math.min(MyUser.getInstance().getSnsShareCount() + 1, SystemInfo.snsShareCnt));

            JSONObject json = response.getJson();
            if (!json.isNull("reward")) {
                Reward reward = new Reward(json.getJSONObject("reward"));
                MoneyInfo.applyReward(reward);
                extras.put("reward", reward);
            }

            // The adapter item from the request is handed back so the caller can refresh that list
            // row.
            extras.put("adapter_item", response.getParam("adapter_item"));
            AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType.SNS_SHARE, ale);

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string
                        .error_network_cunnection)));
            }
        }
    }

    /**
     * Counts one friend invite, applies its reward and updates quest goals.
     */
    public static void handleInviteFriend(Server.Response response, ResponseListener listener) { // 친구 초대하기
        try {
            AvocadoLogEntry ale = new AvocadoLogEntry();
            HashMap<String, Object> extras = new HashMap<>();

            // Raised by one before the reply is read and capped at SystemInfo.friendInviteCount,
            // in the same way as the SNS share count.
            MyUser.getInstance().setDiamondSeedCount(Math.min(MyUser.getInstance().getDiamondSeedCount() + 1, SystemInfo.friendInviteCount));
            AppLog.debug("itest server : " + MyUser.getInstance().getDiamondSeedCount());

            JSONObject json = response.getJson();
            if (!json.isNull("reward")) {
                Reward reward = new Reward(json.getJSONObject("reward"));
                MoneyInfo.applyReward(reward);
                extras.put("reward", reward);
            }

            if (!json.isNull("goal_info")) {
                QuestManager.getInstance().updateGoals(json);
            }

            AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType.INVITE_FACEBOOK_FRIEND, ale);

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string
                        .error_network_cunnection)));
            }
        }
    }

    /**
     * Merges received gifts and heart requests into one list, each tagged with its MailType,
     * sorted newest first.
     */
    public static void handleMailList(Server.Response response, ResponseListener listener) {
        // 전체 선물 / 하트 보내기 리스트 요청
        try {
            HashMap<String, Object> extras = new HashMap<>();
            ArrayList<Gift> mails = new ArrayList<>();

            JSONArray ja;
            JSONObject json = response.getJson();
            if (!json.isNull("mail_list")) { // 우편 받은 선물 리스트
                ja = json.getJSONArray("mail_list");
                for (int i = 0; i < ja.length(); i++) {
                    mails.add(new Gift(ja.getJSONObject(i), MailType.GIFT));
                }
            }
            if (!json.isNull("request_list")) { // 하트 보내기 리스트
                ja = json.getJSONArray("request_list");
                for (int i = 0; i < ja.length(); i++) {
                    mails.add(new Gift(ja.getJSONObject(i), MailType.REQUEST));
                }
            }
            // Sorting uses GiftDateComparator, so every Gift needs a non-null regDate. A null one
            // throws and leads to onError.
            if (mails.size() > 0) {
                Collections.sort(mails, new GiftDateComparator());
            }
            // Always put in extras, as an empty list when both arrays are missing.
            extras.put("mail_list", mails);

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string
                        .error_network_cunnection)));
            }
        }
    }

    /**
     * Claims one gift. It applies the reward, turns a fixed-price palette grant into an extra
     * reward entry, and logs the change by the gift's mail and gift type.
     */
    public static void handleGiftReceive(Server.Response response, ResponseListener listener) { // 선물 받기
        try {
            AvocadoLogEntry ale = new AvocadoLogEntry();

            HashMap<String, Object> extras = new HashMap<>();

            JSONObject json = response.getJson();
            Reward reward = null;

            int bonusRate = 0;
            Gift gift = null;
            // Only a Gift passed as adapter_item counts. Anything else leaves gift null, the bonus
            // rate at 0 and adapter_item out of the extras.
            if (ObjectUtils.isNull(response.getParam("adapter_item")) || !(response.getParam("adapter_item") instanceof Gift)) {

            } else {
                gift = (Gift) response.getParam("adapter_item");
                bonusRate = gift.getIncrease();
                extras.put("adapter_item", gift);
            }

            if (!json.isNull("reward")) {
                reward = new Reward(json.getJSONObject("reward"));
                MoneyInfo.applyReward(reward);
            }

            if (!json.isNull("user_limit_info")) {
                JSONObject ja = json.getJSONObject("user_limit_info");
                // Both fixed-price dates must be present. Only then are they stored and a COLOR
                // PackageProduct with the bonus rate of the gift added to the reward. A Reward is
                // created first if the server sent none.
                if (!ja.isNull("color_free_buy_date") && !ja.isNull("color_free_date")) {
                    MyUser.getInstance().setColorFreeBuyDate(ja.getString("color_free_buy_date"));
                    MyUser.getInstance().setColorFreeExpiredDate(ja.getString("color_free_date"));

                    // 정액제 구매 성공
                    com.valravan.newcolorus.dto.PackageProduct product = new com.valravan.newcolorus.dto.PackageProduct();
                    product.setBonusRate(bonusRate);
                    product.setPackageType(PackageType.COLOR);

                    if (ObjectUtils.isNull(reward)) {
                        reward = new Reward();
                    }
                    reward.addExtraReward(product);
                }
            }

            // reward may still be null here, when the reply had neither a reward nor both limit
            // dates, so callers get a null value under this key.
            extras.put("reward", reward);

            // 리틀로그 재화 수집
            if (!ObjectUtils.isNull(gift)) {
                // Only GIFT mail with the seven listed gift types, and AVOCADO_GIFT mail, are
                // logged; any other combination writes no in/de log.
                switch (gift.getMailType()) {
                    case GIFT:
                        switch (gift.getGiftType()) {
                            case COUPON:
                                AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType.COUPON, ale);
                                break;
                            case ADMIN:
                                AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType.ADMIN, ale);
                                break;
                            case FACEBOOK_ACCOUNT_LINK:
                                AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType
                                        .FACEBOOK_ACCOUNT_LINK, ale);
                                break;
                            case CONTEST_REWARD:
                                AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType.CONTEST_REWARD, ale);
                                break;
                            case MONTHLY:
                                AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType.MONTHLY, ale);
                                break;
                            case PURCHASE_MONEY:
                                AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType.IN_APP, ale);
                                break;
                            case HEART:
                                AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType.GIFT_HEART, ale);
                                break;
                        }
                        break;
                    case AVOCADO_GIFT:
                        AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType.AVOCADO_GIFT, ale);
                        break;
                }
            }

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string
                        .error_network_cunnection)));
            }
        }
    }

    /**
     * Records a heart sent to the target user and applies any reward. The outcome depends on
     * whether the reply carries send_time.
     */
    public static void handleSendHeart(Server.Response response, ResponseListener listener) { // 하트 보내기
        try {
            AvocadoLogEntry ale = new AvocadoLogEntry();

            GA.trackEvent(GACategory.HEART_SEND, GAAction.SEND);

            HashMap<String, Object> extras = new HashMap<>();

            JSONObject json = response.getJson();
            UserDetail user = new UserDetail();
            // target_seq must be an Integer request parameter; the unboxing throws otherwise.
            user.setUserSeq((int) response.getParam("target_seq"));

            boolean isSend = false;
            // Without send_time, the send date is the current server-synced time and the call
            // succeeds. With it, the server's time is stored and the listener gets onError with
            // code 998.
            if (json.isNull("send_time")) {
                user.setHeartSendDate(TimerInfo.getElapsedTime());
            } else {
                user.setHeartSendDate(json.getString("send_time"));
                isSend = true;
            }
            // The send date is written in both cases, before the reward and before the listener is
            // called.
            GameDatabase.getInstance().updateHeartSendDate(user);
            if (!json.isNull("reward")) {
                Reward reward = new Reward(json.getJSONObject("reward"));
                MoneyInfo.applyReward(reward);
                extras.put("reward", reward);
            }

            if (!json.isNull("goal_info")) {
                QuestManager.getInstance().updateGoals(json);
            }

            if (!isSend) {
                if (!ObjectUtils.isNull(listener)) {
                    listener.onSuccess(response.getApi(), extras);
                }
            } else {
                if (!ObjectUtils.isNull(listener)) {
                    listener.onError(response.getApi(), new ServerError(998));
                }
            }

            // The log is written after the listener has been called, so an exception thrown by the
            // listener skips it.
            AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType.SEND_HEART, ale);

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string.error_network_cunnection)));
            }
        }
    }

    /**
     * Parses one page of feedback entries under feed_list.
     */
    public static void handleFeedList(Server.Response response, ResponseListener listener) { // Feed List
        try {
            HashMap<String, Object> extras = new HashMap<>();

            JSONObject json = response.getJson();
            boolean isLast = true;
            if (!json.isNull("feed_list")) {
                ArrayList<Feedback> feeds = new ArrayList<>();
                JSONArray ja = json.getJSONArray("feed_list");
                for (int i = 0; i < ja.length(); i++) {
                    feeds.add(new Feedback(ja.getJSONObject(i)));
                }

                extras.put("feed_list", feeds);
                // The page size is fixed at 10 rather than read from the request: 10 or more
                // entries mean more pages may follow.
                if (feeds.size() >= 10) {
                    isLast = false;
                }
            }
            extras.put("list_is_last", isLast);

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string.error_network_cunnection)));
            }
        }
    }

    /**
     * Finishes a purchase. It applies the reward, returns the subscription dates, applies effects
     * for specific product seqs, syncs free-use counters and limits, refreshes the shop catalog
     * and writes the purchase logs.
     */
    public static void handlePurchase(Server.Response response, ResponseListener listener) {
        // 결제하기
        try {
            AvocadoLogEntry ale = new AvocadoLogEntry();

            HashMap<String, Object> extras = new HashMap<>();

            JSONObject json = response.getJson();
            MyUser mu = MyUser.getInstance();
            if (!json.isNull("reward")) {
                // The reward is applied but not returned in extras, unlike in the plain reward
                // handlers.
                MoneyInfo.applyReward(new Reward(json.getJSONObject("reward")));
            }

            if (!json.isNull("expired_info")) {
                JSONObject uo = json.getJSONObject("expired_info");
                if (!uo.isNull("buy_date")) {
                    extras.put("buy_date", uo.getString("buy_date"));
                }
                if (!uo.isNull("expired_date")) {
                    extras.put("expired_date", uo.getString("expired_date"));
                }
            }

            if (!ObjectUtils.isNull(response.getParam("buy_type"))) {
                extras.put("buy_type", response.getParam("buy_type"));
            }

            if (!ObjectUtils.isNull(response.getParam("product_seq"))) {
                // The seq is parsed from toString(), so the parameter may be an Integer or a
                // numeric String. A non-numeric value throws NumberFormatException and leads to
                // onError.
                int seq = Integer.parseInt(response.getParam("product_seq").toString());
                if (seq == 6) {
                    mu.setStartPackPurchased(true);
                } else if (seq == 14) {
                    // Product 14 sets a daily reward locally with the values shown (30 jewels, a
                    // cycle of 10 and 10 days left) without waiting for server data;
                    // handleGameData replaces it when uneamed_info arrives.
                    DailyReward dailyReward = new DailyReward();
                    dailyReward.setJewel(30);
                    dailyReward.setTodayGetYn(false);
                    dailyReward.setCycle(10);
                    dailyReward.setDaysLeft(10);
                    MyUser.getInstance().setDailyReward(dailyReward);
                } else if (seq == 22) {// 캔버스 완성 패키지 결재시 처리
                    PackageProduct.setCanvasCompletePackagesFlag(true);
                }
            }

            // 무료 이용권 횟수 동기화
            if (!json.isNull("free_mental")) {
                mu.setMentalAnalyticsFreeCount(json.getInt("free_mental"));
            }

            // limit_info is read after this, so its left_mental wins when both are present.
            if (!json.isNull("left_mental")) {
                mu.setLeftMental(json.getInt("left_mental"));
            }

            if (!json.isNull("limit_info")) {
                JSONObject obj = json.getJSONObject("limit_info");
                if (!obj.isNull("color_free_buy_date")) {
                    mu.setColorFreeBuyDate(obj.getString("color_free_buy_date"));
                }
                if (!obj.isNull("color_free_date")) {
                    mu.setColorFreeExpiredDate(obj.getString("color_free_date"));
                }
                if (!obj.isNull("left_mental")) {
                    mu.setLeftMental(obj.getInt("left_mental"));
                }
                if (!obj.isNull("left_filter")) {
                    mu.setLeftFilter(obj.getInt("left_filter"));
                }
            }

            if (!json.isNull("goal_info")) {
                QuestManager.getInstance().updateGoals(json);
            }

            if (!ObjectUtils.isNull(response.getParam("set_type"))) {
                extras.put("set_type", response.getParam("set_type"));
            }

            // Runs after the counters are synced and before the logs are written.
            ShopCatalog.removeHidden();

            if (!ObjectUtils.isNull(response.getParam("order_number"))) {
                String orderNumber = (String) response.getParam("order_number");
                String str = null;
                if (!ObjectUtils.isNull(response.getParam("product_code"))) {
                    str = (String) response.getParam("product_code");
                }

                // An order number means an in-app store purchase: a purchase log is added, with a
                // product code that may be null, and the entry is then logged as IN_APP. Without
                // one, the entry is logged as PURCHASE.
                AvocadoLogManager.addPurchaseLog(ale, ShopCatalog.getProductOrder(str), str, orderNumber);
                //	수집된 로그 한번에 전달
                AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType.IN_APP, ale);
            } else {
                AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType.PURCHASE, ale);
            }

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string
                        .error_network_cunnection)));
            }
        }
    }

    /**
     * Finishes a heart purchase: it applies the reward, updates the heart cap and level, stores
     * the next upgrade step from next_info and logs the purchase.
     */
    public static void handleHeartPurchase(Server.Response response, ResponseListener listener) { // 하트 구매하기
        try {
            AvocadoLogEntry ale = new AvocadoLogEntry();

            HashMap<String, Object> extras = new HashMap<>();

            JSONObject json = response.getJson();
            if (!json.isNull("reward")) {
                MoneyInfo.applyReward(new Reward(json.getJSONObject("reward")));
            }

            if (!json.isNull("max_heart")) {
                MyUser.getInstance().setHeartMaxCount(json.getInt("max_heart"));
            }
            if (!json.isNull("max_heart_lv")) {
                MyUser.getInstance().setHeartLevel(json.getInt("max_heart_lv"));
            }

            // Presence of next_info drives the tutorial flag the same way next_heart_inven_cnt
            // does in handleUserInfo.
            if (!json.isNull("next_info")) {
                MyUser.getInstance().setTutorialFlag(false);
                JSONObject o = json.getJSONObject("next_info");
                if (!o.isNull("next_heart_inven_cnt")) {
                    MyUser.getInstance().setNextHeartInvenCount(o.getInt("next_heart_inven_cnt"));
                }
                if (!o.isNull("next_need_jewel")) {
                    MyUser.getInstance().setNextNeedJewel(o.getInt("next_need_jewel"));
                }
                if (!o.isNull("next_inven_bonus_cnt")) {
                    MyUser.getInstance().setRewardStage(o.getInt("next_inven_bonus_cnt"));
                }
            } else {
                MyUser.getInstance().setTutorialFlag(true);//서버에서 준 것이 없음
            }

            // Uses the same IN_APP or PURCHASE logging split as handlePurchase.
            if (!ObjectUtils.isNull(response.getParam("order_number"))) {
                String orderNumber = (String) response.getParam("order_number");
                String str = null;
                if (!ObjectUtils.isNull(response.getParam("product_code"))) {
                    str = (String) response.getParam("product_code");
                }
                AvocadoLogManager.addPurchaseLog(ale, ShopCatalog.getProductOrder(str), str, orderNumber);
                //	수집된 로그 한번에 전달
                AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType.IN_APP, ale);
            } else {
                AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType.PURCHASE, ale);
            }

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108,
                        AndroidUtils.getString2(R.string.error_network_cunnection)));
            }
        }
    }

    /**
     * Parses one page of the user's own canvas gallery, with the same limit-based paging as
     * handleCanvasList.
     */
    public static void handleUserCanvasList(Server.Response response, ResponseListener listener) { // 자신의 작품 갤러리 뷰
        try {
            HashMap<String, Object> extras = new HashMap<>();

            JSONObject json = response.getJson();
            boolean isLast = true;
            if (!json.isNull("canvas_list")) {
                ArrayList<GalleryItem> canvas = new ArrayList<>();
                JSONArray ja = json.getJSONArray("canvas_list");
                for (int i = 0; i < ja.length(); i++) {
                    canvas.add(new GalleryItem(ja.getJSONObject(i), "file_seq"));
                }

                // A page as large as the limit leaves isLast false; a shorter page marks the end.
                if (canvas.size() >= (int) response.getParam("limit")) {
                    isLast = false;
                }
                extras.put("canvas_list", canvas);
            }
            extras.put("list_is_last", isLast);
            extras.put("listener", response.getParam("listener"));

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string
                        .error_network_cunnection)));
            }
        }
    }

    /**
     * Splits package products into a full list and a visible list.
     */
    public static void handleProductList(Server.Response response, ResponseListener listener) { // 패키지 아이템들 가져오기
        try {
            HashMap<String, Object> extras = new HashMap<>();

            JSONObject json = response.getJson();
            if (!json.isNull("product_list")) {

                ArrayList<PackageProduct> pps = new ArrayList<>();

                ArrayList<PackageProduct> pps2 = new ArrayList<>();

                JSONArray ja = json.getJSONArray("product_list");
                for (int i = 0; i < ja.length(); i++) {

                    PackageProduct pp = new PackageProduct(ja.getJSONObject(i));

                    // A product is hidden only when it is one-time and already owned. Repeatable
                    // products and unowned one-time products stay visible.
                    if (!pp.isOneTime() || !pp.isHaveYn()) {
                        pps.add(pp);
                    }

                    // Every product also goes into all_product_list, which callers can use to look
                    // up hidden items.
                    pps2.add(pp);// 가림 여부와 상관없이 전체 목록에 추가

                }

                extras.put("all_product_list", pps2);
                extras.put("product_list", pps);

            }

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                // Unlike most handlers, the error message here is a fixed string and not the
                // network string resource.
                listener.onError(response.getApi(), new ServerError(108, "패키지 상품 목록 데이터 처리중 오류"));
            }
        }
    }

    /**
     * Same visible/all split as handleProductList, applied to MoneyProduct entries.
     */
    public static void handleShopProductList(Server.Response response, ResponseListener listener) {

        try {
            HashMap<String, Object> extras = new HashMap<>();

            JSONObject json = response.getJson();
            if (!json.isNull("product_list")) {

                ArrayList<com.valravan.newcolorus.dto.shop.MoneyProduct> mps = new ArrayList<>();

                ArrayList<com.valravan.newcolorus.dto.shop.MoneyProduct> mps2 = new ArrayList<>();

                JSONArray ja = json.getJSONArray("product_list");
                for (int i = 0; i < ja.length(); i++) {

                    com.valravan.newcolorus.dto.shop.MoneyProduct mp = new com.valravan.newcolorus.dto.shop
                            .MoneyProduct(ja.getJSONObject(i));

                    // Hidden only when one-time and already owned.
                    if (!mp.isOneTime() || !mp.isHaveYn()) {
                        mps.add(mp);
                    }

                    mps2.add(mp);// 가림 여부와 상관없이 전체 목록에 추가

                }

                extras.put("all_product_list", mps2);
                extras.put("product_list", mps);

            }

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils
                        .getString2(R.string.error_network_cunnection)));
            }
        }

    }

    /**
     * Generic reward reply: it applies the reward and returns it, with no logging.
     */
    public static void handleReward(Server.Response response, ResponseListener listener) {
        try {
            HashMap<String, Object> extras = new HashMap<>();
            JSONObject json = response.getJson();
            if (!json.isNull("reward")) {
                Reward reward = new Reward(json.getJSONObject("reward"));
                MoneyInfo.applyReward(reward);
                extras.put("reward", reward);
            }

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string.error_network_cunnection)));
            }
        }
    }

    /**
     * Parses achievements and reports whether any is ready to claim.
     */
    public static void handleAchievementList(Server.Response response, ResponseListener listener) { // Achievement List
        try {
            HashMap<String, Object> extras = new HashMap<>();
            JSONObject json = response.getJson();
            if (!json.isNull("achievement_list")) {
                ArrayList<Achievement> achievements = new ArrayList<>();
                JSONArray ja = json.getJSONArray("achievement_list");

                boolean isGoal = false;

                for (int i = 0; i < ja.length(); i++) {
                    Achievement achievement = new Achievement(ja.getJSONObject(i));
                    // goal becomes true when at least one achievement is reached but not yet
                    // rewarded. Like achievement_list, the key is absent when the list is missing.
                    if (achievement.isGoal() && !achievement.isRewarded()) {
                        isGoal = true;
                    }
                    achievements.add(achievement);
                }
                extras.put("achievement_list", achievements);
                extras.put("goal", isGoal);
            }

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string.error_network_cunnection)));
            }
        }
    }

    public static void handleAchievementReward(Server.Response response, ResponseListener listener) { // Achievement Reward
        try {
            AvocadoLogEntry ale = new AvocadoLogEntry();

            if (!ObjectUtils.isNull(response.getParam("achievement"))) {
                Achievement achievement = (Achievement) response.getParam("achievement");
                // The achievement type is tracked as its ordinal plus one, so the first type is
                // sent as 1, together with its level.
                GA.trackEventArgs(GACategory.ACHIEVEMENT, GAAction.REWARD_KIND_LEVEL, (achievement.getType().ordinal() + 1), achievement.getLevel());
            }

            HashMap<String, Object> extras = new HashMap<>();
            JSONObject json = response.getJson();
            if (!json.isNull("reward")) {
                Reward reward = new Reward(json.getJSONObject("reward"));
                MoneyInfo.applyReward(reward);
                extras.put("reward", reward);
            }

            // 리틀 로그 결재 수집
            AvocadoLogManager.addInDeLog(AvocadoLogManagerInDeType.ACHIEVEMENT, ale);

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string.error_network_cunnection)));
            }
        }
    }

    /**
     * Parses one page of contests.
     */
    public static void handleContestList(Server.Response response, ResponseListener listener) { // Contest List
        try {
            HashMap<String, Object> extras = new HashMap<>();

            JSONObject json = response.getJson();
            boolean isLast = true;
            if (!json.isNull("contest_list")) {
                JSONArray ja = json.getJSONArray("contest_list");

                ArrayList<Contest> contests = new ArrayList<>();
                for (int i = 0; i < ja.length(); i++) {
                    contests.add(new Contest(ja.getJSONObject(i)));
                }

                extras.put("contest_list", contests);
                // The page size is fixed at 10, as in handleFeedList.
                if (contests.size() >= 10) {
                    isLast = false;
                }
            }
            extras.put("list_is_last", isLast);

            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener)) {
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string
                        .error_network_cunnection)));
            }
        }
    }

    /**
     * Returns the friend list as the raw JSONArray, without parsing it into objects.
     */
    public static void handleFriendList(Server.Response response, ResponseListener listener) { // 친구리스트
        try {
            // The GA event is sent before the reply is read, so it is tracked even when parsing
            // fails.
            GA.trackEvent(GACategory.FRIEND_LIST, GAAction.SEND);

            HashMap<String, Object> extras = new HashMap<>();
            JSONObject json = response.getJson();
            if (!json.isNull("friend_list")) {
                extras.put("friend_list", json.getJSONArray("friend_list"));
            }
            if (!ObjectUtils.isNull(listener)) {
                listener.onSuccess(response.getApi(), extras);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            if (!ObjectUtils.isNull(listener)) {
                // Gets the error string through GlobalApplication instead of
                // AndroidUtils.getString2, but with the same resource.
                listener.onError(response.getApi(), new ServerError(108, GlobalApplication.getInstance().getString(R.string
                        .error_network_cunnection)));
            }
        }
    }

    /**
     * Parses one page of replies.
     */
    public static void handleReplyList(Server.Response response, ResponseListener listener) { // Reply List
        try {
            HashMap<String, Object> extras = new HashMap<>();

            JSONObject json = response.getJson();

            boolean islast = true;

            if (!json.isNull("reply_list")) {
                JSONArray ja = json.getJSONArray("reply_list");
                ArrayList<Reply> replys = new ArrayList<>();
                for (int i = 0; i < ja.length(); i++) {
                    replys.add(new Reply(ja.getJSONObject(i)));
                }

                extras.put("reply_list", replys);
                // Reply pages hold 20 entries: 20 or more leave isLast false.
                if (replys.size() >= 20) {
                    islast = false;
                }
            }
            extras.put("list_is_last", islast);

            if (!ObjectUtils.isNull(listener))
                listener.onSuccess(response.getApi(), extras);

        } catch (Throwable e) {
            e.printStackTrace();

            if (!ObjectUtils.isNull(listener))
                listener.onError(response.getApi(), new ServerError(108, AndroidUtils.getString2(R.string.error_network_cunnection)));
        }

    }

    // 등록일 내림차순 정렬
    static class GiftDateComparator implements Comparator<Gift> {
        @Override
        public int compare(Gift lhs, Gift rhs) {
            return compareByDate(lhs, rhs);
        }

        /**
         * Compares the two regDate strings in reverse order: when lhs sorts after rhs the result
         * is negative, so lhs comes first. This gives time order only when every date string uses
         * the same fixed-width format.
         */
        public int compareByDate(Gift lhs, Gift rhs) {
            String lh = lhs.getRegDate();
            String rh = rhs.getRegDate();
            // Swapping the operands here would sort oldest first.
            return rh.compareTo(lh);
        }
    }
}
