/*
 * Stand-in for the game's API server, https://api.example/... (NetInfo.RequestAPI). It answers each
 * call the app makes with the fields the app reads (manager/ServerResponses and the callers of each
 * call), status 0 on success or the error status the app handles, and keeps what it is sent in
 * memory: users (a guest id, Google id or Facebook token logs in to the same user again), money and
 * hearts, owned items, works and their images, likes, replies, follows, hearts, mail, quests,
 * achievements, contests and votes. Dates are UTC "yyyy-MM-dd HH:mm:ss"; the game day is GMT-05:00.
 */
package standin;

import static standin.GameData.GOLD;
import static standin.GameData.HEART;
import static standin.GameData.JEWEL;
import static standin.StandIns.o;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GameServer implements HttpHandler {
    static final long HEART_MS = 600_000L;
    static final int MAX_HEART_LV = 5, HEARTS_A_DAY = 20, VOTES_A_DAY = 10;

    /** Ends a call with an error status. */
    static final class Err extends RuntimeException {
        final int code;

        Err(int code) {
            super(null, null, false, false);
            this.code = code;
        }
    }

    static final class User {
        int seq;
        long id;
        String name, intro, profile, bg, gameId;
        int jewel = 10, gold = 500, heart = 5, maxHeart = 5, heartLv = 1;
        long heartTime = System.currentTimeMillis();
        int tutorial, leftFilter, leftMental, freeMental = 1, attendDays, invites, votes, snsShares, monthlyDays, privateProfile;
        String lastAttend, snsDay, dailyRewardDay, monthlyDay, voteDay, heartDay, colorFreeBuy, colorFree, pushId;
        int heartsToday, votesToday;
        boolean voteRewarded, deleted;
        final Set<Integer> sets = new HashSet<>(), products = new HashSet<>(), libRewards = new HashSet<>(),
                achieveRewards = new HashSet<>(), following = new HashSet<>(), contests = new HashSet<>(), contestClaims = new HashSet<>();
        /** palette seq -> {buy date, expired date}; nulls mean bought for good */
        final Map<Integer, String[]> palettes = new HashMap<>();
        /** target user -> game day a heart was sent */
        final Map<Integer, String> heartSent = new HashMap<>();
        final List<Map<String, Object>> quests = new ArrayList<>(), mails = new ArrayList<>(), requests = new ArrayList<>(), feeds = new ArrayList<>();
    }

    static final class Work {
        int seq, user, canvas, contest;
        boolean daily, file4x, mental;
        long reg;
        String path, thumb, grade;
        int points;
        Map<String, String> params = new HashMap<>();
        final Set<Integer> likes = new HashSet<>(), voters = new HashSet<>();
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    /** "guest:", "google:", "facebook:" and "token:" keys */
    private final Map<String, User> logins = new HashMap<>();
    private final Map<Integer, Work> works = new LinkedHashMap<>();
    private final List<Map<String, Object>> replies = new ArrayList<>();
    /** secret code -> {user, product} */
    private final Map<String, int[]> charges = new HashMap<>();
    private final Set<String> usedCoupons = new HashSet<>();
    /** What GET_APPLECATION_VERSION answers in update_yn: "N" no update, "S" optional, "Y" forced. */
    private String updateYn = "N";
    private int nextUser = 1, nextFile = 1, nextMail = 1, nextFeed = 1, nextReply = 1, nextQuest = 100;

    public GameServer() {
        seed();
    }

    @Override
    public synchronized void handle(HttpExchange ex) throws IOException {
        StandIns.Req r = new StandIns.Req(ex);
        Map<String, Object> out = o("status", 0);
        try {
            Map<String, Object> reply = answer(r);
            if (reply == null) {
                StandIns.send(ex, 404, "application/json", "{\"status\":404}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            out.putAll(reply);
        } catch (Err e) {
            out.put("status", e.code);
        }
        StandIns.send(ex, 200, "application/json; charset=utf-8", StandIns.json(out).getBytes(StandardCharsets.UTF_8));
    }

    private Map<String, Object> answer(StandIns.Req r) {
        switch (r.path) {
            case "/get/applecation/version": return o("update_yn", updateYn);
            case "/user/login": return login(r);
            case "/user/update/info": return updateInfo(r);
            case "/user/get/userInfo/detail": return o("user_info", userInfo(me(r)), "notice_list", notices(), "event_list", events(me(r)));
            case "/user/get/data": return gameData(anyone(r));
            case "/user/get/attendance": return attendanceList(me(r));
            case "/oper/get/attendanceReward": return attendanceReward(me(r), r.i("is_adview", 0) == 1);
            case "/user/get/questList": return o("quest_list", me(r).quests);
            case "/user/get/quest/reward": return questReward(me(r), r.i("quest_seq", 0));
            case "/user/get/refresh/quest": return questRefresh(me(r), r.i("quest_seq", 0));
            case "/user/get/productList": return productList(anyone(r), r.all("product_types"));
            case "/play/get/voteList": return voteList(me(r), r.i("ignore_limit", 0) == 1);
            case "/user/get/slideInfo": return slideInfo(me(r));
            case "/user/get/gallery": return gallery(anyone(r), r);
            case "/user/get/publishList": return o("canvas_list", page(me(r), worksOf(me(r).seq), r, false));
            case "/user/get/userInfo/profile": return profile(me(r), r);
            case "/user/upload/colorcure": return upload(me(r), r);
            case "/user/get/pointInfo": return pointInfo(work(r.i("file_seq", 0)));
            case "/user/like/colorcure": return like(me(r), work(r.i("file_seq", 0)));
            case "/user/delete/colorcure": return deleteWork(me(r), work(r.i("file_seq", 0)));
            case "/user/pulling/colorcure": return pullWork(me(r), work(r.i("file_seq", 0)));
            case "/user/buy/mentalAnalytics": return mental(me(r), work(r.i("file_seq", 0)), r.i("left_mental_use", 0) == 1);
            case "/user/make/background": return background(me(r), r.i("set_type", 0));
            case "/user/buy/item": return buyItem(me(r), r);
            case "/user/charge/ready": return chargeReady(me(r), r.i("product_seq", 0));
            case "/user/charge/complete": return chargeComplete(me(r), r);
            case "/user/get/library/reward": return libraryReward(me(r), r.i("library_seq", 0));
            case "/user/get/reward/dailyCanvas": return dailyReward(me(r));
            case "/user/get/snsShare/reward": return snsReward(me(r));
            case "/user/invite/user": return invite(me(r));
            case "/user/delete/user": return deleteUser(me(r));
            case "/user/get/tutorial/reward": return tutorialReward(me(r));
            case "/user/get/achievementList": return o("achievement_list", achievements(me(r)));
            case "/user/get/achieve/reward": return achieveReward(me(r), r.i("achievement_seq", 0));
            case "/user/get/coupon/reward": return coupon(r);
            case "/user/get/responseSeq": return seqInfo(me(r));
            case "/user/get/mailbox": return o("mail_list", me(r).mails, "request_list", me(r).requests);
            case "/user/take/mailbox/item": return takeMail(me(r), r.i("mailbox_seq", 0));
            case "/user/send/heart": return sendHeart(me(r), user(r.i("target_seq", 0)));
            case "/user/send/heartRequest": return heartRequest(me(r), user(r.i("target_seq", 0)));
            case "/user/send/heartResponse": return heartResponse(me(r), r.i("request_seq", 0));
            case "/user/get/feed": return feeds(me(r), r.i("feed_seq", -1));
            case "/user/follow/request": return follow(me(r), user(r.i("target_seq", 0)));
            case "/user/get/friendList": return friendList(me(r), r);
            case "/oper/get/replyList": return replyList(anyone(r), r.i("file_seq", 0), r.i("reply_seq", 0));
            case "/oper/write/reply": return writeReply(me(r), work(r.i("file_seq", 0)), r.s("content"));
            case "/oper/delete/reply": return deleteReply(me(r), r.i("reply_seq", 0), false);
            case "/oper/report/reply": return deleteReply(me(r), r.i("reply_seq", 0), true);
            case "/oper/set/directCharge": return directCharge(me(r));
            case "/oper/set/extend/heartInven": return extendHearts(me(r));
            case "/oper/get/uneamedReward": return monthlyReward(me(r));
            case "/user/set/increase/viewAdMoney": return adReward(me(r), r.i("select_type", GOLD));
            case "/oper/avocado/gift": return partnerGifts(me(r), r.all("gid_list"));
            case "/play/get/contestInfo": return contestInfo(me(r));
            case "/play/join/contest": return joinContest(me(r), r.i("contest_seq", 0));
            case "/play/get/contestRank": return contestRank(me(r), r.i("contest_status", 0), r.i("contest_seq", 0));
            case "/play/get/contestReward": return contestReward(me(r), r.i("contest_seq", 0));
            case "/play/vote/contest": return vote(me(r), work(r.i("join_seq", 0)));
            case "/play/get/voteCountReward": return voteReward(me(r));
            default: return null;
        }
    }

    // ----- dates

    static String date(long millis) {
        return format("yyyy-MM-dd HH:mm:ss", "UTC", millis);
    }

    /** The game day, GMT-05:00, as "yyyy-MM-dd". */
    static String day(long millis) {
        return format("yyyy-MM-dd", "GMT-05:00", millis);
    }

    static String today() {
        return day(System.currentTimeMillis());
    }

    private static String format(String pattern, String zone, long millis) {
        SimpleDateFormat f = new SimpleDateFormat(pattern);
        f.setTimeZone(TimeZone.getTimeZone(zone));
        return f.format(new Date(millis));
    }

    // ----- users and money

    private User me(StandIns.Req r) {
        User u = r.s("login_token") != null ? logins.get("token:" + r.s("login_token")) : users.get(r.i("user_seq", 0));
        if (u == null || u.deleted) throw new Err(631);
        long n = (System.currentTimeMillis() - u.heartTime) / HEART_MS;
        if (u.heart >= u.maxHeart) {
            u.heartTime = System.currentTimeMillis();
        } else if (n > 0) {
            u.heart = (int) Math.min(u.maxHeart, u.heart + n);
            u.heartTime += n * HEART_MS;
        }
        return u;
    }

    /** The caller, or a user with nothing yet for catalogue and list calls that come without one. */
    private User anyone(StandIns.Req r) {
        try {
            return me(r);
        } catch (Err e) {
            return new User();
        }
    }

    private User user(int seq) {
        User u = users.get(seq);
        if (u == null || u.deleted) throw new Err(631);
        return u;
    }

    private Work work(int seq) {
        Work w = works.get(seq);
        if (w == null) throw new Err(611);
        return w;
    }

    private User newUser(String name) {
        User u = new User();
        u.seq = nextUser++;
        u.id = 100000L + u.seq;
        u.gameId = "CU" + (100000 + u.seq);
        u.name = name;
        for (int i = 0; i < 5; i++) addQuest(u, i);
        users.put(u.seq, u);
        return u;
    }

    private static void give(User u, int type, int amount) {
        if (type == HEART) u.heart += amount;
        else if (type == GOLD) u.gold += amount;
        else u.jewel += amount;
    }

    /** Fails with 632, 634 or 633 when there is not enough heart, gold or jewel for a price. */
    private static void check(User u, int type, int price) {
        int have = type == HEART ? u.heart : type == GOLD ? u.gold : u.jewel;
        if (have < price) throw new Err(type == HEART ? 632 : type == GOLD ? 634 : 633);
    }

    private static void pay(User u, int type, int price) {
        check(u, type, price);
        give(u, type, -price);
    }

    /** Gives an amount and answers with it and the money held now, as the app's Reward reads. */
    private static Map<String, Object> reward(User u, int type, int amount) {
        give(u, type, amount);
        Map<String, Object> m = amount > 0 ? o("money_type", type, "increase", amount) : o();
        m.put("now_jewel", u.jewel);
        m.put("now_gold", u.gold);
        m.put("now_heart", u.heart);
        m.put("heart_time", date(u.heartTime));
        return m;
    }

    private static boolean colorFree(User u) {
        return u.colorFree != null && u.colorFree.compareTo(date(System.currentTimeMillis())) > 0;
    }

    private Map<String, Object> brief(User u, User viewer) {
        return o("user_seq", u.seq, "id", String.valueOf(u.id), "user_name", u.name, "profile_path", u.profile, "profile_thumb", u.profile,
                "profile_bg_path", u.bg, "user_intro", u.intro, "private_profile", u.privateProfile, "crown", 0, "edge", 0, "star", 0,
                "follower_cnt", followers(u).size(), "following_cnt", u.following.size(), "like_sum", likeSum(u), "best_sum", bestSum(u),
                "pnt_sum", pointSum(u), "gold_medal", medals(u, 1), "silver_medal", medals(u, 2), "bronze_medal", medals(u, 3),
                "follow_status", viewer != null && viewer.following.contains(u.seq) ? 1 : 0,
                "target_follow_status", viewer != null && u.following.contains(viewer.seq) ? 1 : 0, "device_kind", "A");
    }

    private Map<String, Object> userInfo(User u) {
        Map<String, Object> m = brief(u, null);
        m.putAll(o("jewel", u.jewel, "gold", u.gold, "heart", u.heart, "heart_time", date(u.heartTime), "crown_cnt", 0, "edge_cnt", 0,
                "star_cnt", 0, "game_id", u.gameId, "sns_share_cnt", today().equals(u.snsDay) ? u.snsShares : 0, "boast_cnt", 0,
                "upload_cnt", worksOf(u.seq).size(), "tutorial", u.tutorial, "startpack_buy", u.products.contains(6) ? 1 : 0,
                "invite_friend_cnt", u.invites, "free_mental", u.freeMental, "vote_cnt", u.votes, "left_mental", u.leftMental,
                "left_filter", u.leftFilter, "max_heart", u.maxHeart, "max_heart_lv", u.heartLv));
        if (colorFree(u)) {
            m.put("color_free_buy_date", u.colorFreeBuy);
            m.put("color_free_date", u.colorFree);
        }
        m.putAll(nextHeartInven(u));
        return m;
    }

    /** What the next heart inventory extension costs and brings; nothing at the last level. */
    private static Map<String, Object> nextHeartInven(User u) {
        return u.heartLv >= MAX_HEART_LV ? o() : o("next_heart_inven_cnt", u.maxHeart + 5, "next_need_jewel", 5 * u.heartLv, "next_inven_bonus_cnt", u.heartLv);
    }

    private List<Integer> followers(User u) {
        List<Integer> list = new ArrayList<>();
        for (User other : users.values()) if (!other.deleted && other.following.contains(u.seq)) list.add(other.seq);
        return list;
    }

    private int likeSum(User u) {
        int sum = 0;
        for (Work w : worksOf(u.seq)) sum += w.likes.size();
        return sum;
    }

    private int bestSum(User u) {
        int sum = 0;
        for (Work w : worksOf(u.seq)) if (w.likes.size() >= 2) sum++;
        return sum;
    }

    private int pointSum(User u) {
        int sum = 0;
        for (Work w : worksOf(u.seq)) sum += w.points;
        return sum;
    }

    /** Ended contests in which the user's entry came at the given rank. */
    private int medals(User u, int rank) {
        int count = 0;
        for (Object[] c : GameData.CONTESTS) {
            List<Work> entries = entries((Integer) c[0]);
            if ((Integer) c[1] == 0 && entries.size() >= rank && entries.get(rank - 1).user == u.seq) count++;
        }
        return count;
    }

    // ----- login and profile

    private Map<String, Object> login(StandIns.Req r) {
        int type = r.i("login_type", 0);
        String guest = r.s("guest_id");
        String key = type == 2 ? "google:" + r.s("google_id") : type == 1 ? "facebook:" + r.s("facebook_token") : "guest:" + guest;
        User u = logins.get(key);
        if (type != 0 && guest != null && !guest.isEmpty()) {
            // linking a guest to an account
            User guestUser = logins.get("guest:" + guest);
            if (u != null && !u.deleted && u != guestUser) throw new Err(655);
            if (guestUser != null && !guestUser.deleted) {
                u = guestUser;
                logins.remove("guest:" + guest);
                mail(u, 7, JEWEL, 5, "Account linked", null);
            }
        }
        if (u == null || u.deleted) u = newUser(null);
        logins.put(key, u);
        String token = UUID.randomUUID().toString();
        logins.put("token:" + token, u);

        Map<String, Object> m = o("user_seq", u.seq, "login_token", token, "server_date", date(System.currentTimeMillis()));
        if (u.lastAttend != null) m.put("attendance_info", o("reg_date", u.lastAttend, "day_cnt", u.attendDays));
        List<Map<String, Object>> friends = new ArrayList<>();
        Set<Integer> seqs = new HashSet<>(u.following);
        seqs.addAll(followers(u));
        for (int seq : seqs) {
            User f = users.get(seq);
            if (f != null && !f.deleted && f.name != null) friends.add(brief(f, u));
        }
        m.put("fb_friend_list", friends);
        return m;
    }

    private Map<String, Object> updateInfo(StandIns.Req r) {
        User u = me(r);
        Map<String, Object> m = o();
        if (r.s("user_name") != null) {
            if (r.s("user_name").trim().isEmpty()) throw new Err(661);
            u.name = r.s("user_name").trim();
            m.put("user_name", u.name);
        }
        if (r.s("user_intro") != null) u.intro = r.s("user_intro");
        if (r.s("private_profile") != null) u.privateProfile = r.i("private_profile", 0);
        if (r.s("push_id") != null) u.pushId = r.s("push_id");
        if (r.files.containsKey("upload_file")) {
            u.profile = "/profile/" + u.seq + "_" + System.nanoTime() + ".jpg";
            StandIns.FILES.put(u.profile, r.files.get("upload_file"));
            m.put("profile_path", u.profile);
            m.put("thumb_path", u.profile);
        }
        if (r.files.containsKey("upload_bg_file")) {
            u.bg = "/profile/" + u.seq + "_bg_" + System.nanoTime() + ".jpg";
            StandIns.FILES.put(u.bg, r.files.get("upload_bg_file"));
            m.put("profile_bg_path", u.bg);
        }
        if (r.i("clear_profile", 0) == 1) u.profile = null;
        if (r.i("clear_profile_bg", 0) == 1) u.bg = null;
        return m;
    }

    private Map<String, Object> profile(User viewer, StandIns.Req r) {
        User target = users.get(r.i("target_seq", viewer.seq));
        if (target == null || target.deleted) return o();
        return o("user_info", brief(target, viewer), "canvas_list", page(viewer, worksOf(target.seq), r, false));
    }

    private Map<String, Object> deleteUser(User u) {
        u.deleted = true;
        logins.values().removeIf(x -> x == u);
        works.values().removeIf(w -> w.user == u.seq);
        for (User other : users.values()) other.following.remove(u.seq);
        return o();
    }

    private List<Map<String, Object>> notices() {
        List<Map<String, Object>> list = new ArrayList<>();
        long start = System.currentTimeMillis() - 86400_000L;
        list.add(o("news_seq", 1, "news_type", 0, "title", "Welcome to ColorUs", "content", "Colour a canvas every day and share it in the gallery.",
                "image_path", "/news/1.png", "reg_date", date(start), "expired_date", date(start + 30 * 86400_000L), "web_url", "http://static.example/app/faq.php"));
        return list;
    }

    /** The start pack offered as an event until the user owns it; the app reads an event of product_type 6 as this offer. */
    private List<Map<String, Object>> events(User u) {
        List<Map<String, Object>> list = new ArrayList<>();
        if (u.products.contains(6)) return list;
        long start = System.currentTimeMillis() - 86400_000L;
        Map<String, Object> m = productJson(u, GameData.product(6));
        m.putAll(o("news_seq", 2, "news_type", 1, "product_type", 6, "title", "Start pack", "image_path", "/news/2.png", "reg_date", date(start),
                "expired_date", date(start + 30 * 86400_000L)));
        list.add(m);
        return list;
    }

    // ----- game data

    private Map<String, Object> gameData(User u) {
        List<Object> libraries = new ArrayList<>(), sets = new ArrayList<>(), canvases = new ArrayList<>(), palettes = new ArrayList<>(),
                colors = new ArrayList<>(), combinations = new ArrayList<>(), filters = new ArrayList<>();
        int order = 1;
        for (Object[] l : GameData.LIBRARIES) {
            int seq = (Integer) l[0];
            libraries.add(o("library_seq", seq, "library_type", 0, "title", l[1], "image_path", "/library/" + seq + ".png", "color_code", l[2],
                    "gradation_code", l[3], "cloud", seq, "margin", 0, "reward_version", 1, "reward_yn", u.libRewards.contains(seq) ? "Y" : "N",
                    "total_cnt", canvasesIn(seq), "clear_cnt", cleared(u, seq), "lib_order", order++, "is_new", 0, "money_type", l[4],
                    "increase", l[5], "is_package_reward", l[6]));
        }
        Object[] cl = GameData.CONTEST_LIBRARY;
        libraries.add(o("library_seq", cl[0], "library_type", cl[1], "title", cl[2], "image_path", "/library/" + cl[0] + ".png", "color_code", cl[3],
                "gradation_code", cl[4], "cloud", cl[0], "margin", 0, "reward_version", 1, "reward_yn", "N", "total_cnt", GameData.CONTESTS.length,
                "clear_cnt", 0, "lib_order", order, "is_new", 0, "money_type", GOLD, "increase", 0, "is_package_reward", 0));
        for (Object[] s : GameData.SETS) {
            sets.add(o("canvas_set_seq", s[0], "library_seq", s[1], "title", s[2], "set_order", s[0], "have_yn", owns(u, (Integer) s[0]) ? "Y" : "N",
                    "is_free", s[3], "money_type", s[4], "buy_price", s[5], "cash", 0, "origin_cash", 0, "product_seq", 0));
        }
        sets.add(o("canvas_set_seq", GameData.CONTEST_SET, "library_seq", cl[0], "title", cl[2], "set_order", GameData.CONTEST_SET, "have_yn", "Y",
                "is_free", 1, "money_type", GOLD, "buy_price", 0, "cash", 0, "origin_cash", 0, "product_seq", 0));
        for (int[] c : GameData.canvasSeqs()) {
            Map<String, Object> canvas = GameData.canvas(c[0], c[1], "Canvas " + c[0]);
            Work w = latest(u.seq, c[0]);
            if (w != null) canvas.putAll(o("thumb_path", w.thumb, "file_path", w.path, "reg_date", date(w.reg)));
            canvases.add(canvas);
        }
        for (Object[] c : GameData.CONTESTS) canvases.add(GameData.canvas((Integer) c[2], GameData.CONTEST_SET, (String) c[3]));
        for (Object[] p : GameData.PALETTES) {
            String[] bought = u.palettes.get((Integer) p[0]);
            palettes.add(o("palette_seq", p[0], "title", p[1], "color_type", p[2], "is_free", p[3], "money_type", p[4], "buy_price", p[5],
                    "inf_money_type", p[6], "inf_buy_price", p[7], "expired_second", p[8], "image_path", "/palette/" + p[0] + ".png",
                    "have_yn", bought != null ? "Y" : "N", "buy_date", bought != null ? bought[0] : null, "expired_date", bought != null ? bought[1] : null));
        }
        for (String[] c : GameData.COLORS) {
            colors.add(o("color_seq", Integer.valueOf(c[0]), "palette_seq", Integer.valueOf(c[1]), "color_code", c[2], "image_path", c.length > 3 ? c[3] : null));
        }
        for (Object[] c : GameData.COMBINATIONS) combinations.add(o("combination_set_seq", c[0], "set_type", c[1], "color_seq_set", c[2]));
        for (Object[] f : GameData.FILTERS) {
            filters.add(o("filter_seq", f[0], "title", f[1], "is_free", f[2], "money_type", f[3], "buy_price", f[4], "image_path", f[5],
                    "image_thumb", f[6], "filter_order", f[0], "have_yn", "N", "user_expired_cnt", u.leftFilter));
        }
        Map<String, Object> m = o("system_params", GameData.SYSTEM, "library_list", libraries, "canvasset_list", sets, "canvas_list", canvases,
                "palette_list", palettes, "color_list", colors, "combination_list", combinations, "filter_list", filters);
        if (u.monthlyDays > 0) m.put("uneamed_info", monthly(u));
        return m;
    }

    private static int canvasesIn(int library) {
        int n = 0;
        for (int[] c : GameData.canvasSeqs()) if (c[2] == library) n++;
        return n;
    }

    /** Canvases of a library the user has published. */
    private int cleared(User u, int library) {
        Set<Integer> done = new HashSet<>();
        for (Work w : worksOf(u.seq)) if (w.contest == 0 && GameData.libraryOf(w.canvas) == library) done.add(w.canvas);
        return done.size();
    }

    private static boolean owns(User u, int set) {
        Object[] s = GameData.set(set);
        return s != null && ((Integer) s[3] == 1 || u.sets.contains(set));
    }

    // ----- attendance

    private Map<String, Object> attendanceList(User u) {
        List<Object> list = new ArrayList<>();
        int done = u.attendDays == 7 && !today().equals(u.lastAttend) ? 0 : u.attendDays;
        for (int d = 1; d <= 7; d++) {
            int[] a = GameData.ATTENDANCE[d - 1];
            list.add(o("day_cnt", d, "item_seq", d, "money_type", a[0], "increase", a[1], "arrive", d <= done ? 1 : 0));
        }
        return o("attendance_list", list);
    }

    private Map<String, Object> attendanceReward(User u, boolean ad) {
        if (today().equals(u.lastAttend)) throw new Err(612);
        u.attendDays = u.attendDays % 7 + 1;
        u.lastAttend = today();
        int[] a = GameData.ATTENDANCE[u.attendDays - 1];
        return o("reward", reward(u, a[0], ad ? a[1] * 2 : a[1]), "day_cnt", u.attendDays);
    }

    // ----- quests

    private void addQuest(User u, int index) {
        int[] q = GameData.QUESTS[index];
        u.quests.add(o("quest_seq", nextQuest++, "kind", q[0], "target_seq", q[1], "fix_tier", q[2], "goal_cnt", q[3], "user_goal_cnt", 0,
                "goal", 0, "is_refresh", q[2] == 0 ? 0 : 1, "get_reward", 0, "money_type", q[4], "increase", q[5]));
    }

    private Map<String, Object> quest(User u, int seq) {
        for (Map<String, Object> q : u.quests) if ((Integer) q.get("quest_seq") == seq) return q;
        return null;
    }

    /** Counts an event towards the user's quests and answers the goal_info of those that moved. */
    private List<Object> goal(User u, int kind, int target) {
        List<Object> info = new ArrayList<>();
        for (Map<String, Object> q : u.quests) {
            int t = (Integer) q.get("target_seq");
            if ((Integer) q.get("kind") != kind || (Integer) q.get("get_reward") == 1 || (t != 0 && t != target)) continue;
            int count = Math.min((Integer) q.get("user_goal_cnt") + 1, (Integer) q.get("goal_cnt"));
            q.put("user_goal_cnt", count);
            if (count >= (Integer) q.get("goal_cnt")) q.put("goal", 1);
            info.add(o("quest_seq", q.get("quest_seq"), "goal_cnt", count));
        }
        return info;
    }

    private Map<String, Object> questReward(User u, int seq) {
        Map<String, Object> q = quest(u, seq);
        if (q == null || (Integer) q.get("goal") != 1 || (Integer) q.get("get_reward") == 1) throw new Err(639);
        q.put("get_reward", 1);
        return o("reward", reward(u, (Integer) q.get("money_type"), (Integer) q.get("increase")), "quest_list", u.quests);
    }

    /**
     * Swaps a daily quest for one of another kind from the pool. is_refresh 1 (as QuestContentView
     * reads it) marks a quest that cannot be swapped: a fixed one, or one already swapped in.
     */
    private Map<String, Object> questRefresh(User u, int seq) {
        Map<String, Object> q = quest(u, seq);
        if (q == null || (Integer) q.get("is_refresh") == 1 || (Integer) q.get("get_reward") == 1) throw new Err(640);
        Set<Integer> kinds = new HashSet<>();
        for (Map<String, Object> other : u.quests) kinds.add((Integer) other.get("kind"));
        for (int i = 2; i < GameData.QUESTS.length; i++) {
            if (kinds.contains(GameData.QUESTS[i][0])) continue;
            int at = u.quests.indexOf(q);
            u.quests.remove(at);
            addQuest(u, i);
            Map<String, Object> fresh = u.quests.remove(u.quests.size() - 1);
            fresh.put("is_refresh", 1);
            u.quests.add(at, fresh);
            return o("quest_list", u.quests);
        }
        throw new Err(640);
    }

    // ----- shop

    private Map<String, Object> productJson(User u, Object[] p) {
        int seq = (Integer) p[0];
        Map<String, Object> m = o("product_seq", seq, "product_type", p[1], "product_code", p[2], "cash", p[3], "origin_cash", p[3], "buy_price", p[4],
                "jewel", p[5], "gold", p[6], "heart", p[7], "is_onetime", p[8], "color_free_day", p[9], "month_jewel", p[10],
                "image_path", p[11], "title", "shop_title_" + p[2], "detail", "shop_detail_" + p[2], "detail_img", p[11], "mark", 0,
                "have_yn", u.products.contains(seq) ? "Y" : "N");
        // the amount before any bonus, of each money the product gives (no product here has a bonus)
        for (String k : new String[]{"jewel", "gold", "heart"}) if ((Integer) m.get(k) > 0) m.put("origin_" + k, m.get(k));
        if (seq == 22) m.put("cplt_jewel", p[5]);
        if (seq == 7) {
            List<Object> sets = new ArrayList<>();
            for (int s : GameData.CANVAS_PACK_SETS) {
                Object[] set = GameData.set(s);
                sets.add(o("canvas_set_seq", s, "library_seq", set[1], "title", set[2], "have_yn", owns(u, s) ? "Y" : "N", "is_free", set[3],
                        "money_type", set[4], "buy_price", set[5]));
            }
            m.put("canvas_set_list", sets);
        }
        return m;
    }

    private Map<String, Object> productList(User u, List<String> types) {
        List<Object> list = new ArrayList<>();
        for (Object[] p : GameData.PRODUCTS) if (types.isEmpty() || types.contains(String.valueOf(p[1]))) list.add(productJson(u, p));
        return o("product_list", list);
    }

    private Map<String, Object> chargeReady(User u, int product) {
        if (GameData.product(product) == null) throw new Err(611);
        String code = UUID.randomUUID().toString().replace("-", "");
        charges.put(code, new int[]{u.seq, product});
        return o("secret_code", code);
    }

    /**
     * Completes a purchase begun with USER_CHARGE_READY: the secret code must be one this server
     * gave this user for this product, and a real-money product must come with the store's
     * purchase data carrying that code as its payload.
     */
    private Map<String, Object> chargeComplete(User u, StandIns.Req r) {
        String code = r.s("secret_code") != null ? r.s("secret_code") : r.s("token");
        int[] charge = code == null ? null : charges.get(code);
        Object[] p = charge == null ? null : GameData.product(charge[1]);
        if (p == null || charge[0] != u.seq || charge[1] != r.i("product_seq", charge[1])) throw new Err(611);
        if ((Integer) p[8] == 1 && u.products.contains(p[0])) throw new Err(618);
        if ((Integer) p[3] > 0) {
            Matcher m = Pattern.compile("\"developerPayload\"\\s*:\\s*\"([^\"]*)\"").matcher(String.valueOf(r.s("inapp_purchase_data")));
            if (!m.find() || !m.group(1).equals(code)) throw new Err(611);
        } else {
            pay(u, JEWEL, (Integer) p[4]);
        }
        charges.remove(code);
        return grant(u, p);
    }

    /** Gives what a product holds and answers as the app's handlePurchase reads. */
    private Map<String, Object> grant(User u, Object[] p) {
        int seq = (Integer) p[0];
        u.products.add(seq);
        Map<String, Object> gain = o();
        for (int t : new int[]{HEART, GOLD, JEWEL}) {
            int amount = (Integer) p[7 - t]; // p[5], p[6], p[7]: jewel, gold, heart
            give(u, t, amount);
            if (amount > 0) gain.put(t == HEART ? "heart" : t == GOLD ? "gold" : "jewel", amount);
        }
        gain.putAll(reward(u, JEWEL, 0));
        Map<String, Object> m = o("reward", gain);
        if ((Integer) p[9] > 0) {
            long now = System.currentTimeMillis();
            long from = colorFree(u) ? parse(u.colorFree, now) : now;
            u.colorFreeBuy = date(now);
            u.colorFree = date(from + (Integer) p[9] * 86400_000L);
        }
        if (seq == 7) for (int s : GameData.CANVAS_PACK_SETS) u.sets.add(s);
        if (seq == 14) {
            u.monthlyDays = GameData.MONTHLY_DAYS;
            u.monthlyDay = null;
        }
        if (seq == 31) u.leftFilter += GameData.FILTER_PASS_USES;
        if (seq == 32) u.leftMental += GameData.MENTAL_PASS_USES;
        Map<String, Object> limit = o("left_mental", u.leftMental, "left_filter", u.leftFilter);
        if (colorFree(u)) limit.putAll(o("color_free_buy_date", u.colorFreeBuy, "color_free_date", u.colorFree));
        m.put("limit_info", limit);
        m.put("free_mental", u.freeMental);
        return m;
    }

    /** A date as date() writes it; otherwise when it is not one. */
    private static long parse(String date, long otherwise) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            return f.parse(date).getTime();
        } catch (ParseException e) {
            return otherwise;
        }
    }

    /** USER_BUY_ITEM: a canvas set (item_type 1), a palette (item_type 3) or a product paid with money (product_seq). */
    private Map<String, Object> buyItem(User u, StandIns.Req r) {
        int itemType = r.i("item_type", 0), item = r.i("item_seq", 0);
        if (itemType == 0 && r.s("product_seq") != null) {
            Object[] p = GameData.product(r.i("product_seq", 0));
            if (p == null || (Integer) p[4] == 0) throw new Err(611);
            if ((Integer) p[8] == 1 && u.products.contains(p[0])) throw new Err(618);
            pay(u, JEWEL, (Integer) p[4]);
            return grant(u, p);
        }
        if (itemType == 1) {
            Object[] s = GameData.set(item);
            if (s == null) throw new Err(611);
            if ((Integer) s[3] == 1) throw new Err(620);
            if (u.sets.contains(item)) throw new Err(618);
            pay(u, (Integer) s[4], (Integer) s[5]);
            u.sets.add(item);
            return o("reward", reward(u, GOLD, 0), "goal_info", goal(u, 1, item));
        }
        if (itemType == 3) {
            Object[] p = GameData.palette(item);
            if (p == null) throw new Err(611);
            if ((Integer) p[3] == 1) throw new Err(620);
            String[] had = u.palettes.get(item);
            if (had != null && had[1] == null) throw new Err(618);
            boolean permanent = r.i("buy_type", 0) == 1;
            pay(u, (Integer) p[permanent ? 6 : 4], (Integer) p[permanent ? 7 : 5]);
            long now = System.currentTimeMillis();
            String[] bought = permanent ? new String[2] : new String[]{date(now), date(now + (Integer) p[8] * 1000L)};
            u.palettes.put(item, bought);
            Map<String, Object> m = o("reward", reward(u, GOLD, 0), "goal_info", goal(u, (Integer) p[2] == 1 ? 11 : 5, item));
            if (!permanent) m.put("expired_info", o("buy_date", bought[0], "expired_date", bought[1]));
            return m;
        }
        throw new Err(611);
    }

    private Map<String, Object> background(User u, int setType) {
        pay(u, GOLD, (Integer) GameData.SYSTEM.get(setType == 1 ? "background_sg_price" : "background_price"));
        return o("reward", reward(u, GOLD, 0));
    }

    private Map<String, Object> adReward(User u, int moneyType) {
        String key = moneyType == HEART ? "ad_heart" : moneyType == JEWEL ? "ad_jewel" : "ad_gold";
        return o("reward", reward(u, moneyType, (Integer) GameData.SYSTEM.get(key)));
    }

    private Map<String, Object> directCharge(User u) {
        if (u.heart >= u.maxHeart) throw new Err(811);
        pay(u, JEWEL, 10);
        u.heart = u.maxHeart;
        return o("reward", reward(u, HEART, 0));
    }

    private Map<String, Object> extendHearts(User u) {
        if (u.heartLv >= MAX_HEART_LV) throw new Err(811);
        pay(u, JEWEL, 5 * u.heartLv);
        u.maxHeart += 5;
        u.heartLv++;
        Map<String, Object> m = o("reward", reward(u, HEART, 0), "max_heart", u.maxHeart, "max_heart_lv", u.heartLv);
        if (u.heartLv < MAX_HEART_LV) m.put("next_info", nextHeartInven(u));
        return m;
    }

    private static Map<String, Object> monthly(User u) {
        return o("day_left", u.monthlyDays, "today_get_yn", today().equals(u.monthlyDay) ? 1 : 0, "jewel", GameData.product(14)[10], "heart", GameData.MONTHLY_HEART);
    }

    /** The day's monthly package jewels and hearts go to the gift mailbox (MONTHLY gifts, mail kind 6), where the app collects them. */
    private Map<String, Object> monthlyReward(User u) {
        if (u.monthlyDays <= 0 || today().equals(u.monthlyDay)) throw new Err(612);
        u.monthlyDay = today();
        u.monthlyDays--;
        mail(u, 6, JEWEL, (Integer) GameData.product(14)[10], "Monthly package", null);
        mail(u, 6, HEART, GameData.MONTHLY_HEART, "Monthly package", null);
        return o("uneamed_increment_info", monthly(u));
    }

    /** For tests: sets what the version check answers ("N", "S" or "Y"). */
    public synchronized void setUpdateAnswer(String answer) {
        updateYn = answer;
    }

    /** For tests: the user as USER_GET_USERINFO_DETAIL answers, or null for none or a deleted user. */
    public synchronized Map<String, Object> userRecord(int userSeq) {
        User u = users.get(userSeq);
        return u == null || u.deleted ? null : userInfo(u);
    }

    /** For tests: the push token the user's device last sent with USER_UPDATE_INFO. */
    public synchronized String pushId(int userSeq) {
        User u = users.get(userSeq);
        return u == null ? null : u.pushId;
    }

    /** For tests: the user spent money elsewhere and has this much gold left. */
    public synchronized void setGold(int userSeq, int gold) {
        users.get(userSeq).gold = gold;
    }

    /** For tests: the parameters of the user's latest work on the canvas, as uploaded, or null. */
    public synchronized Map<String, String> latestWork(int userSeq, int canvas) {
        Work w = latest(userSeq, canvas);
        return w == null ? null : new HashMap<>(w.params);
    }

    // ----- works

    private List<Work> worksOf(int user) {
        List<Work> list = new ArrayList<>();
        for (Work w : works.values()) if (w.user == user) list.add(0, w);
        return list;
    }

    /** The user's newest work on a canvas, outside contests. */
    private Work latest(int user, int canvas) {
        Work found = null;
        for (Work w : works.values()) if (w.user == user && w.canvas == canvas && w.contest == 0) found = w;
        return found;
    }

    private int replyCount(int file) {
        int n = 0;
        for (Map<String, Object> reply : replies) if ((Integer) reply.get("file_seq") == file) n++;
        return n;
    }

    private Map<String, Object> workJson(Work w, User viewer) {
        User a = users.get(w.user);
        Map<String, Object> m = brief(a, viewer);
        m.putAll(o("file_seq", w.seq, "canvas_seq", w.canvas, "file_path", w.path, "thumb_path", w.thumb, "reg_date", date(w.reg),
                "order_date", date(w.reg), "like_cnt", w.likes.size(), "like_status", viewer != null && w.likes.contains(viewer.seq) ? 1 : 0,
                "like_pnt", w.likes.size() * 10, "reply_cnt", replyCount(w.seq), "file_pnt", w.points, "grade", w.grade,
                "basic_pnt", num(w, "basic_pnt"), "filter_pnt", num(w, "filter_pnt"), "color_pnt", num(w, "color_pnt"),
                "file_4x", w.file4x ? 1 : 0, "best_status", w.likes.size() >= 2 ? 1 : 0, "block_yn", "N", "vote_cnt", w.voters.size(),
                "contest", w.contest != 0 ? 1 : 0, "buy_yn", viewer != null && owns(viewer, w.canvas / 10) ? 1 : 0));
        for (String key : new String[]{"first_color_index", "second_color_index", "third_color_index", "matter_color_index", "stress_rate",
                "first_color_rate", "second_color_rate", "third_color_rate"}) {
            if (w.params.containsKey(key)) m.put(key, num(w, key));
        }
        for (String key : new String[]{"first_keyword_id", "second_keyword_id", "third_keyword_id", "position_keyword_id"}) {
            if (w.params.containsKey(key)) m.put(key, w.params.get(key));
        }
        return m;
    }

    private static int num(Work w, String key) {
        try {
            return (int) Double.parseDouble(w.params.getOrDefault(key, "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * One page of works in list order: after next_seq (a file seq, or by position for the favourite
     * list, whose like_seq is the position) or before order_date, at most limit.
     */
    private List<Object> page(User viewer, List<Work> list, StandIns.Req r, boolean byPosition) {
        List<Object> out = new ArrayList<>();
        int limit = r.i("limit", 30), next = r.i("next_seq", 0);
        // not a date: from the start
        long before = r.s("order_date") == null ? Long.MAX_VALUE : parse(r.s("order_date"), Long.MAX_VALUE);
        for (int i = 0; i < list.size() && out.size() < limit; i++) {
            Work w = list.get(i);
            if (next > 0 && (byPosition ? i + 1 <= next : w.seq >= next)) continue;
            if (w.reg / 1000 * 1000 >= before) continue;
            Map<String, Object> m = workJson(w, viewer);
            m.put("best_seq", w.seq);
            m.put("like_seq", i + 1);
            out.add(m);
        }
        return out;
    }

    private Map<String, Object> gallery(User u, StandIns.Req r) {
        int type = r.i("select_type", 0), library = r.i("library_seq", 0), canvas = r.i("canvas_seq", -1);
        List<Work> list = new ArrayList<>();
        for (Work w : works.values()) {
            if (library != 0 && GameData.libraryOf(w.canvas) != library) continue;
            if (type == 3 && w.canvas != canvas) continue;
            if (type == 1 && w.likes.size() < 2) continue;
            if (type == 2 && !w.likes.contains(u.seq)) continue;
            list.add(w);
        }
        list.sort((a, b) -> Long.compare(b.reg, a.reg) != 0 ? Long.compare(b.reg, a.reg) : b.seq - a.seq);
        String key = type == 3 ? "file_list" : type == 1 ? "best_list" : type == 2 ? "favorite_list" : "daily_list";
        return o(key, page(u, list, r, type == 2));
    }

    private Map<String, Object> slideInfo(User u) {
        List<Object> feed = new ArrayList<>();
        for (Work w : works.values()) if (u.following.contains(w.user)) feed.add(0, workJson(w, u));
        Map<String, Object> info = brief(u, null);
        info.putAll(o("crown_cnt", 0, "edge_cnt", 0, "star_cnt", 0));
        return o("user_info", info, "daily_canvas_info", dailyCanvas(u), "feed_list", feed.subList(0, Math.min(10, feed.size())), "pnt_sum", pointSum(u));
    }

    private Map<String, Object> dailyCanvas(User u) {
        Map<String, Object> m = GameData.canvas(GameData.DAILY[0], GameData.DAILY[1], "Today's canvas");
        Work done = null;
        for (Work w : works.values()) if (w.user == u.seq && w.daily && day(w.reg).equals(today())) done = w;
        m.putAll(o("increase", GameData.DAILY[3], "money_type", GameData.DAILY[2], "cplt_yn", done != null ? "Y" : "N",
                "reward_yn", today().equals(u.dailyRewardDay) ? "Y" : "N", "server_date", date(System.currentTimeMillis()),
                "thumb_path", done != null ? done.thumb : null));
        return m;
    }

    private Map<String, Object> dailyReward(User u) {
        if (!"Y".equals(dailyCanvas(u).get("cplt_yn"))) throw new Err(611);
        if (today().equals(u.dailyRewardDay)) throw new Err(612);
        u.dailyRewardDay = today();
        return o("reward", reward(u, GameData.DAILY[2], GameData.DAILY[3]));
    }

    private static String grade(int points) {
        return points >= 3000 ? "S" : points >= 2000 ? "A" : points >= 1000 ? "B" : points >= 500 ? "C" : "D";
    }

    /** USER_UPLOAD_COLORCURE: pays for the filters and the hearts and jewels used, keeps the work and its image. */
    private Map<String, Object> upload(User u, StandIns.Req r) {
        byte[] image = r.files.get("colorcure_file");
        if (image == null) throw new Err(611);
        int canvas = r.i("canvas_seq", 0), contest = r.i("contest_seq", 0), filter = r.i("filter_seq", -1), passes = r.i("left_filter_use", 0);
        boolean file4x = r.i("file_4x", 0) == 1;
        if (contest != 0) {
            Object[] c = GameData.contest(contest);
            if (c == null) throw new Err(801);
            if ((Integer) c[1] != 1 || !u.contests.contains(contest)) throw new Err(800);
            canvas = (Integer) c[2];
        } else if (GameData.set(canvas / 10) != null && !owns(u, canvas / 10)) {
            throw new Err(611);
        }
        // what it costs, checked before anything is taken
        int[] cost = new int[3];
        int passUse = 0;
        Object[] f = GameData.filter(filter);
        if (f != null && (Integer) f[2] != 1) {
            if ((passes == 1 || passes == 3) && u.leftFilter > passUse) passUse++;
            else cost[(Integer) f[3]] += (Integer) f[4];
        }
        Object[] quad = GameData.filter(10);
        if (file4x) {
            if ((passes == 2 || passes == 3) && u.leftFilter > passUse) passUse++;
            else cost[(Integer) quad[3]] += (Integer) quad[4];
        }
        cost[HEART] += r.i("point_info.heart_cnt", 0);
        cost[JEWEL] += r.i("point_info.jewel_cnt", 0);
        for (int t : new int[]{HEART, GOLD, JEWEL}) check(u, t, cost[t]);
        for (int t : new int[]{HEART, GOLD, JEWEL}) pay(u, t, cost[t]);
        u.leftFilter -= passUse;

        Work w = new Work();
        w.seq = nextFile++;
        w.user = u.seq;
        w.canvas = canvas;
        w.contest = contest;
        w.daily = r.i("daily", 0) == 1;
        w.file4x = file4x;
        w.reg = System.currentTimeMillis();
        w.points = r.i("file_pnt", 0);
        w.grade = grade(w.points);
        for (Map.Entry<String, List<String>> e : r.params.entrySet()) if (!e.getKey().equals("login_token")) w.params.put(e.getKey(), e.getValue().get(0));
        String ext = image.length > 0 && image[0] == (byte) 0xFF ? ".jpg" : ".png";
        w.path = "/work/" + w.seq + ext;
        w.thumb = "/work/" + w.seq + "_thumb" + ext;
        StandIns.FILES.put(w.path, image);
        StandIns.FILES.put(w.thumb, image);
        if (contest == 0 && !w.daily) {
            Work old = latest(u.seq, canvas);
            if (old != null && r.i("upload_type", 0) != 0) works.remove(old.seq);
        }
        works.put(w.seq, w);

        List<Object> goals = new ArrayList<>();
        int library = GameData.libraryOf(canvas);
        if (contest == 0 && !w.daily) goals.addAll(goal(u, 0, library));
        if ("S".equals(w.grade)) goals.addAll(goal(u, 2, 0));
        if (file4x) goals.addAll(goal(u, 3, 0));
        if (w.daily) goals.addAll(goal(u, 9, 0));
        int set = canvas / 10;
        if (GameData.set(set) != null && latest(u.seq, set * 10 + 1) != null && latest(u.seq, set * 10 + 2) != null) goals.addAll(goal(u, 4, set));

        int gain = "S".equals(w.grade) ? 50 : "A".equals(w.grade) ? 30 : "B".equals(w.grade) ? 20 : 10;
        List<Object> ranks = new ArrayList<>();
        List<Work> friends = new ArrayList<>();
        for (Work other : works.values()) {
            if (other.canvas == canvas && (other.user == u.seq ? other == w : u.following.contains(other.user) && other == latest(other.user, canvas))) friends.add(other);
        }
        friends.sort((a, b) -> b.points - a.points);
        for (int i = 0; i < friends.size(); i++) {
            Map<String, Object> m = workJson(friends.get(i), u);
            m.put("rank", i + 1);
            m.put("rank_type", "UP");
            ranks.add(m);
        }
        return o("file_seq", w.seq, "file_path", w.path, "thumb_path", w.thumb, "grade", w.grade, "file_pnt", w.points, "page_cnt", 1,
                "reward", reward(u, GOLD, gain), "rank_list", ranks, "friend_rank", ranks, "expired_cnt", u.leftFilter, "left_filter", u.leftFilter,
                "goal_info", goals);
    }

    private Map<String, Object> pointInfo(Work w) {
        Map<String, Object> basic = o("difficulty", 1 + w.canvas % 3), filter = o(), color = o(), favorite = o("like_pnt", w.likes.size() * 10);
        for (String k : new String[]{"basic_pnt", "heart_pnt", "heart_cnt", "jewel_pnt", "jewel_cnt"}) basic.put(k, num(w, "point_info." + k));
        basic.put("difficulty_pnt", 0);
        for (String k : new String[]{"filter_pnt", "filter_pay_pnt"}) filter.put(k, num(w, "point_info." + k));
        for (String k : new String[]{"normal_pnt", "pattern_pnt", "abstruse_pnt", "creative_pnt", "resected_pnt", "simple_pnt", "harmony_pnt", "strong_pnt"}) {
            color.put(k, num(w, "point_info." + k));
        }
        List<Object> combos = new ArrayList<>();
        for (int i = 0; w.params.containsKey("point_info.color_pnt_list[" + i + "].color_seq_set"); i++) {
            combos.add(o("color_pnt", num(w, "point_info.color_pnt_list[" + i + "].color_pnt"), "color_seq_set", w.params.get("point_info.color_pnt_list[" + i + "].color_seq_set")));
        }
        color.put("color_pnt_list", combos);
        return o("point_info_0", basic, "point_info_1", filter, "point_info_2", color, "point_info_3", favorite);
    }

    private Map<String, Object> like(User u, Work w) {
        boolean liked = !w.likes.remove(u.seq);
        List<Object> goals = new ArrayList<>();
        if (liked) {
            w.likes.add(u.seq);
            goals = goal(u, 10, 0);
            if (w.user != u.seq) feed(users.get(w.user), u, 0, w);
        }
        return o("like_status", liked ? 1 : 0, "like_cnt", w.likes.size(), "goal_info", goals);
    }

    private Map<String, Object> deleteWork(User u, Work w) {
        if (w.user != u.seq) throw new Err(611);
        works.remove(w.seq);
        replies.removeIf(reply -> (Integer) reply.get("file_seq") == w.seq);
        Work left = latest(u.seq, w.canvas);
        return o("canvas_info", o("file_path", left != null ? left.path : null, "thumb_path", left != null ? left.thumb : null));
    }

    /** Re-publishing brings a work back to the top of the daily gallery. */
    private Map<String, Object> pullWork(User u, Work w) {
        if (w.user != u.seq) throw new Err(611);
        pay(u, (Integer) GameData.SYSTEM.get("pulling_type"), (Integer) GameData.SYSTEM.get("pulling_price"));
        works.remove(w.seq);
        w.reg = System.currentTimeMillis();
        works.put(w.seq, w);
        return o("reward", reward(u, GOLD, 0));
    }

    private Map<String, Object> mental(User u, Work w, boolean usePass) {
        if (!w.mental) {
            if (usePass) {
                if (u.leftMental <= 0) throw new Err(611);
                u.leftMental--;
            } else if (u.freeMental > 0) {
                u.freeMental--;
            } else {
                pay(u, (Integer) GameData.SYSTEM.get("analytics_type"), (Integer) GameData.SYSTEM.get("analytics_price"));
            }
            w.mental = true;
        }
        return o("reward", reward(u, GOLD, 0), "free_mental", u.freeMental, "left_mental", u.leftMental,
                "limit_info", o("left_mental", u.leftMental, "left_filter", u.leftFilter), "goal_info", goal(u, 6, 0));
    }

    // ----- rewards

    private Map<String, Object> libraryReward(User u, int library) {
        Object[] l = null;
        for (Object[] x : GameData.LIBRARIES) if ((Integer) x[0] == library) l = x;
        if (l == null || cleared(u, library) < canvasesIn(library)) throw new Err(611);
        if ((Integer) l[6] == 1 && !u.products.contains(22)) throw new Err(626);
        if (!u.libRewards.add(library)) throw new Err(612);
        return o("reward", reward(u, (Integer) l[4], (Integer) l[5]));
    }

    private Map<String, Object> snsReward(User u) {
        if (!today().equals(u.snsDay)) {
            u.snsDay = today();
            u.snsShares = 0;
        }
        if (u.snsShares >= (Integer) GameData.SYSTEM.get("sns_share_cnt")) throw new Err(630);
        u.snsShares++;
        return o("reward", reward(u, (Integer) GameData.SYSTEM.get("sns_share_reward_type"), (Integer) GameData.SYSTEM.get("sns_share_increase")));
    }

    private Map<String, Object> invite(User u) {
        if (u.invites >= (Integer) GameData.SYSTEM.get("friend_invite_count")) throw new Err(603);
        u.invites++;
        return o("reward", reward(u, JEWEL, 1), "goal_info", goal(u, 8, 0));
    }

    private Map<String, Object> tutorialReward(User u) {
        if (u.tutorial == 1) throw new Err(637);
        u.tutorial = 1;
        return o("reward", reward(u, JEWEL, 5));
    }

    /** One achievement of each kind, at the user's first level not yet rewarded. */
    private List<Object> achievements(User u) {
        List<Object> list = new ArrayList<>();
        for (int kind = 1; kind <= 10; kind++) {
            int lv = 1;
            while (lv < GameData.ACHIEVE_GOALS.length && u.achieveRewards.contains(kind * 10 + lv)) lv++;
            int goal = GameData.ACHIEVE_GOALS[lv - 1], count = Math.min(achieveCount(u, kind), goal);
            list.add(o("achievement_seq", kind * 10 + lv, "kind", kind, "achievement_lv", lv, "goal_cnt", goal, "user_goal_cnt", count,
                    "goal", count >= goal ? 1 : 0, "get_reward", u.achieveRewards.contains(kind * 10 + lv) ? 1 : 0,
                    "content", "achievement_" + kind, "money_type", GOLD, "increase", 100 * lv));
        }
        return list;
    }

    private int achieveCount(User u, int kind) {
        switch (kind) {
            case 1: return worksOf(u.seq).size();
            case 2: return u.jewel;
            case 3: return pointSum(u);
            case 4: return bestSum(u);
            case 5: return followers(u).size();
            case 6: return likeSum(u);
            case 7: return u.contests.size();
            case 8: return u.votes;
            case 9: return u.following.size();
            default: return followers(u).size();
        }
    }

    private Map<String, Object> achieveReward(User u, int seq) {
        for (Object a : achievements(u)) {
            Map<?, ?> m = (Map<?, ?>) a;
            if ((Integer) m.get("achievement_seq") != seq) continue;
            if ((Integer) m.get("goal") != 1) throw new Err(611);
            u.achieveRewards.add(seq);
            return o("reward", reward(u, GOLD, (Integer) m.get("increase")));
        }
        throw new Err(612);
    }

    /** The one coupon code is WELCOME: its reward arrives as mail. */
    private Map<String, Object> coupon(StandIns.Req r) {
        User u = null;
        for (User x : users.values()) if (!x.deleted && String.valueOf(x.id).equals(r.s("id"))) u = x;
        if (u == null) throw new Err(631);
        if (!"WELCOME".equalsIgnoreCase(String.valueOf(r.s("promotion_code")).trim())) throw new Err(644);
        if (!usedCoupons.add(u.seq + ":WELCOME")) throw new Err(642);
        mail(u, 3, JEWEL, 10, "Coupon", null);
        return o();
    }

    private Map<String, Object> partnerGifts(User u, List<String> gids) {
        for (String gid : gids) {
            int[] gift = StandIns.PARTNER_GIFTS.remove(Integer.valueOf(gid));
            if (gift != null) give(u, gift[0], gift[1]);
        }
        return o("reward", reward(u, GOLD, 0));
    }

    // ----- mail, hearts, feed, follows

    private void mail(User to, int kind, int moneyType, int amount, String title, User from) {
        long now = System.currentTimeMillis();
        to.mails.add(o("mailbox_seq", nextMail++, "mail_kind", kind, "read", 0, "user_seq", from != null ? from.seq : 0, "target_seq", to.seq,
                "item_type", 2, "item_seq", 0, "increase", amount, "money_type", moneyType, "title", title, "content", title,
                "profile_thumb", from != null ? from.profile : null, "user_name", from != null ? from.name : null, "reg_date", date(now),
                "expired_date", date(now + 30 * 86400_000L)));
    }

    private Map<String, Object> takeMail(User u, int seq) {
        for (Map<String, Object> m : u.mails) {
            if ((Integer) m.get("mailbox_seq") != seq) continue;
            u.mails.remove(m);
            return o("reward", reward(u, (Integer) m.get("money_type"), (Integer) m.get("increase")));
        }
        throw new Err(611);
    }

    private void countHeart(User u) {
        if (!today().equals(u.heartDay)) {
            u.heartDay = today();
            u.heartsToday = 0;
        }
        if (u.heartsToday >= HEARTS_A_DAY) throw new Err(812);
        u.heartsToday++;
    }

    /** A heart to a friend; sent once a game day to each, the reply then carries the time it was sent. */
    private Map<String, Object> sendHeart(User u, User to) {
        if (today().equals(u.heartSent.get(to.seq))) return o("send_time", date(System.currentTimeMillis()));
        countHeart(u);
        u.heartSent.put(to.seq, today());
        mail(to, 1, HEART, 1, "Heart", u);
        return o("reward", reward(u, GOLD, 10), "goal_info", goal(u, 7, 0));
    }

    private Map<String, Object> heartRequest(User u, User to) {
        countHeart(u);
        to.requests.add(o("request_seq", nextMail++, "user_seq", u.seq, "target_seq", to.seq, "user_name", u.name, "profile_thumb", u.profile,
                "reg_date", date(System.currentTimeMillis())));
        return o();
    }

    private Map<String, Object> heartResponse(User u, int seq) {
        for (Map<String, Object> q : u.requests) {
            if ((Integer) q.get("request_seq") != seq) continue;
            u.requests.remove(q);
            User from = users.get((Integer) q.get("user_seq"));
            if (from != null && !from.deleted) mail(from, 1, HEART, 1, "Heart", u);
            return o("reward", reward(u, GOLD, 0), "goal_info", goal(u, 7, 0));
        }
        throw new Err(611);
    }

    private void feed(User to, User from, int type, Work w) {
        to.feeds.add(0, o("feed_seq", nextFeed++, "user_seq", from.seq, "from_seq", from.seq, "file_seq", w != null ? w.seq : 0, "feed_type", type,
                "reg_date", date(System.currentTimeMillis()), "user_name", from.name, "profile_thumb", from.profile, "thumb_path", w != null ? w.thumb : null));
    }

    private Map<String, Object> feeds(User u, int before) {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> f : u.feeds) if ((before <= 0 || (Integer) f.get("feed_seq") < before) && list.size() < 10) list.add(f);
        return o("feed_list", list);
    }

    private Map<String, Object> seqInfo(User u) {
        int mail = 0, feed = 0;
        for (Map<String, Object> m : u.mails) mail = Math.max(mail, (Integer) m.get("mailbox_seq"));
        for (Map<String, Object> m : u.requests) mail = Math.max(mail, (Integer) m.get("request_seq"));
        for (Map<String, Object> m : u.feeds) feed = Math.max(feed, (Integer) m.get("feed_seq"));
        boolean achieve = false;
        for (Object a : achievements(u)) achieve |= (Integer) ((Map<?, ?>) a).get("goal") == 1 && (Integer) ((Map<?, ?>) a).get("get_reward") == 0;
        return o("seq_info", o("mailbox_seq", mail, "feed_seq", feed, "notice_seq", 1, "new_achieve", achieve ? 1 : 0));
    }

    private Map<String, Object> follow(User u, User target) {
        if (target == u) throw new Err(611);
        boolean now = !u.following.remove(target.seq);
        if (now) {
            u.following.add(target.seq);
            feed(target, u, 2, null);
        }
        return o("follow_status", now ? 1 : 0);
    }

    private Map<String, Object> friendList(User u, StandIns.Req r) {
        User of = r.s("target_seq") != null ? user(r.i("target_seq", 0)) : u;
        List<Object> list = new ArrayList<>();
        for (int seq : r.i("set_type", 0) == 0 ? new ArrayList<>(of.following) : followers(of)) {
            User f = users.get(seq);
            if (f != null && !f.deleted) list.add(brief(f, u));
        }
        return o("friend_list", list);
    }

    // ----- replies

    private Map<String, Object> replyList(User u, int file, int before) {
        List<Object> list = new ArrayList<>();
        for (int i = replies.size() - 1; i >= 0 && list.size() < 20; i--) {
            Map<String, Object> reply = replies.get(i);
            if ((Integer) reply.get("file_seq") != file || (before > 0 && (Integer) reply.get("reply_seq") >= before)) continue;
            User writer = users.get((Integer) reply.get("user_seq"));
            Map<String, Object> m = brief(writer, u);
            m.putAll(reply);
            list.add(m);
        }
        return o("reply_list", list);
    }

    private Map<String, Object> writeReply(User u, Work w, String content) {
        if (content == null || content.trim().isEmpty()) throw new Err(611);
        int seq = nextReply++;
        replies.add(o("reply_seq", seq, "file_seq", w.seq, "user_seq", u.seq, "content", content, "reg_date", date(System.currentTimeMillis()), "is_block", 0));
        return o("reply_seq", seq);
    }

    /** Deletes the user's own reply, or marks another's as reported. */
    private Map<String, Object> deleteReply(User u, int seq, boolean report) {
        for (Map<String, Object> reply : replies) {
            if ((Integer) reply.get("reply_seq") != seq) continue;
            if (report) reply.put("is_block", 1);
            else if ((Integer) reply.get("user_seq") == u.seq || works.get((Integer) reply.get("file_seq")).user == u.seq) replies.remove(reply);
            else throw new Err(611);
            return o();
        }
        throw new Err(611);
    }

    // ----- contests

    private List<Work> entries(int contest) {
        List<Work> list = new ArrayList<>();
        for (Work w : works.values()) if (w.contest == contest) list.add(w);
        list.sort((a, b) -> b.voters.size() != a.voters.size() ? b.voters.size() - a.voters.size() : a.seq - b.seq);
        return list;
    }

    private Map<String, Object> contestJson(Object[] c, User u) {
        int seq = (Integer) c[0], canvas = (Integer) c[2];
        List<Work> entries = entries(seq);
        Work mine = null;
        int votes = 0;
        List<Object> ranks = new ArrayList<>();
        for (int i = 0; i < entries.size(); i++) {
            Work w = entries.get(i);
            votes += w.voters.size();
            if (w.user == u.seq) mine = w;
            Map<String, Object> m = workJson(w, u);
            m.put("rank", i + 1);
            ranks.add(m);
        }
        Map<String, Object> m = GameData.canvas(canvas, GameData.CONTEST_SET, (String) c[3]);
        m.putAll(o("contest_seq", seq, "join_status", mine != null ? 2 : u.contests.contains(seq) ? 1 : 0, "buy_price", c[6], "money_type", c[5],
                "end_date", date(System.currentTimeMillis() + (Integer) c[4] * 3600_000L), "title", c[3], "content", c[3],
                "tot_canvas_cnt", entries.size(), "tot_vote_cnt", votes));
        for (int i = 0; i < 4; i++) {
            m.put("reward_" + (i + 1), GameData.CONTEST_REWARDS[i][1]);
            m.put("reward_" + (i + 1) + "_type", GameData.CONTEST_REWARDS[i][0]);
        }
        if ((Integer) c[1] != 1) m.put("contest_rank_list", ranks);
        if (mine != null && (Integer) c[1] != 1) m.put("contest_my_rank", ranks.get(entries.indexOf(mine)));
        return m;
    }

    private Map<String, Object> contestInfo(User u) {
        Map<String, Object> m = o();
        List<Object> unread = new ArrayList<>();
        for (Object[] c : GameData.CONTESTS) {
            if ((Integer) c[1] == 1) m.put("contest_info", contestJson(c, u));
            if ((Integer) c[1] == 0 && u.contests.contains(c[0]) && !u.contestClaims.contains(c[0])) unread.add(contestJson(c, u));
        }
        m.put("noread_contest_list", unread);
        return m;
    }

    private Map<String, Object> joinContest(User u, int seq) {
        Object[] c = GameData.contest(seq);
        if (c == null) throw new Err(801);
        if ((Integer) c[1] != 1 || u.contests.contains(seq)) throw new Err(800);
        pay(u, (Integer) c[5], (Integer) c[6]);
        u.contests.add(seq);
        return o("reward", reward(u, GOLD, 0));
    }

    private Map<String, Object> contestRank(User u, int status, int before) {
        if (status == 2) {
            for (Object[] c : GameData.CONTESTS) if ((Integer) c[1] == 2) return o("contest_info", contestJson(c, u));
            return o();
        }
        List<Object> list = new ArrayList<>();
        for (int i = GameData.CONTESTS.length - 1; i >= 0; i--) {
            Object[] c = GameData.CONTESTS[i];
            if ((Integer) c[1] == 0 && (before <= 0 || (Integer) c[0] < before)) list.add(contestJson(c, u));
        }
        return o("contest_list", list);
    }

    private Map<String, Object> contestReward(User u, int seq) {
        Object[] c = GameData.contest(seq);
        if (c == null) throw new Err(801);
        if ((Integer) c[1] != 0 || !u.contests.contains(seq)) throw new Err(611);
        if (!u.contestClaims.add(seq)) throw new Err(612);
        int rank = 3;
        List<Work> entries = entries(seq);
        for (int i = 0; i < Math.min(3, entries.size()); i++) if (entries.get(i).user == u.seq) rank = Math.min(rank, i);
        return o("reward", reward(u, GameData.CONTEST_REWARDS[rank][0], GameData.CONTEST_REWARDS[rank][1]));
    }

    private Object[] voting() {
        for (Object[] c : GameData.CONTESTS) if ((Integer) c[1] == 2) return c;
        return null;
    }

    private Map<String, Object> voteList(User u, boolean ignoreLimit) {
        List<Object> list = new ArrayList<>();
        Object[] c = voting();
        boolean limited = !ignoreLimit && today().equals(u.voteDay) && u.votesToday >= VOTES_A_DAY;
        if (c != null && !limited) {
            for (Work w : entries((Integer) c[0])) if (w.user != u.seq && !w.voters.contains(u.seq)) list.add(o("join_seq", w.seq, "thumb_path", w.thumb));
        }
        return o("vote_list", list);
    }

    private Map<String, Object> vote(User u, Work w) {
        Object[] c = voting();
        if (c == null || w.contest != (Integer) c[0]) throw new Err(801);
        if (w.user == u.seq || !w.voters.add(u.seq)) throw new Err(611);
        if (!today().equals(u.voteDay)) {
            u.voteDay = today();
            u.votesToday = 0;
        }
        u.votesToday++;
        u.votes++;
        return o("sum_vote_cnt", u.votes, "reward", reward(u, GOLD, 5));
    }

    private Map<String, Object> voteReward(User u) {
        if (u.votes < VOTES_A_DAY) throw new Err(611);
        if (u.voteRewarded) throw new Err(612);
        u.voteRewarded = true;
        return o("reward", reward(u, JEWEL, 3));
    }

    // ----- seed

    /** Users who have already published: a work each on a free canvas, and entries in the ended and the voting contest. */
    private void seed() {
        List<User> seeds = new ArrayList<>();
        for (String name : GameData.SEED_USERS) seeds.add(newUser(name));
        // a device that kept a seed user's guest id ("seed-" and the name in lower case) logs in as that user
        for (User u : seeds) logins.put("guest:seed-" + u.name.toLowerCase(java.util.Locale.ROOT), u);
        long t = System.currentTimeMillis() - 86400_000L;
        for (int i = 0; i < seeds.size(); i++) {
            User u = seeds.get(i);
            u.tutorial = 1;
            u.following.add(seeds.get((i + 1) % seeds.size()).seq);
            int[] canvases = {111, 211, 0, 0};
            canvases[2] = (Integer) GameData.CONTESTS[0][2];
            canvases[3] = (Integer) GameData.CONTESTS[1][2];
            for (int k = 0; k < canvases.length; k++) {
                Work w = new Work();
                w.seq = nextFile++;
                w.user = u.seq;
                w.canvas = canvases[k] == 111 || canvases[k] == 211 ? canvases[k] + i % 2 : canvases[k];
                w.contest = k >= 2 ? (Integer) GameData.CONTESTS[k - 2][0] : 0;
                if (w.contest != 0) u.contests.add(w.contest);
                w.reg = t + (i * 4 + k) * 60_000L;
                w.points = 800 + 700 * i;
                w.grade = grade(w.points);
                w.path = "/canvas/" + w.canvas + ".png";
                w.thumb = w.path;
                works.put(w.seq, w);
            }
        }
        // each seed work is liked (and each contest entry voted for) by the seeds before it
        for (Work w : works.values()) {
            for (User u : seeds) {
                if (u.seq >= w.user) break;
                w.likes.add(u.seq);
                if (w.contest != 0) w.voters.add(u.seq);
            }
        }
        // a reply from the second seed on the last seed's first work
        replies.add(o("reply_seq", nextReply++, "file_seq", 13, "user_seq", seeds.get(1).seq, "content", "Lovely colours", "reg_date", date(t), "is_block", 0));
    }
}
