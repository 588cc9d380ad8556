/*
 * Stand-in data for the game's server: the small plain catalogue that GameServer hands out
 * (system params, libraries, canvas sets, canvases, palettes, colours, combinations, filters,
 * attendance, quests, products, contests). Money types are MoneyInfo.MoneyType ordinals.
 * Titles, images of products and filters are resource and asset names, as the app looks them up.
 */
package standin;

import static standin.StandIns.o;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class GameData {
    static final int HEART = 0, GOLD = 1, JEWEL = 2;

    static final Map<String, Object> SYSTEM = o("analytics_price", 5, "analytics_type", JEWEL, "background_price", 50,
            "background_sg_price", 15, "pulling_price", 10, "pulling_type", GOLD, "sns_share_increase", 5,
            "sns_share_reward_type", GOLD, "sns_share_status", 1, "sns_share_cnt", 3, "friend_invite_count", 5,
            "ad_jewel", 1, "ad_gold", 20, "ad_heart", 1);

    /** library: seq, title, colour, gradation, clear reward money type, amount, needs the complete package */
    static final Object[][] LIBRARIES = {
            {1, "library_flower", "#F7B2BD", "#FDE2E4", JEWEL, 5, 0},
            {2, "library_animal", "#A8D8EA", "#E3F6FD", GOLD, 200, 1}};

    /** canvas set: seq, library, title (a string resource name, as for libraries, palettes and filters), is_free, money type, price; each holds canvases seq*10+1 and seq*10+2 */
    static final Object[][] SETS = {
            {11, 1, "canvas_set_rose", 1, GOLD, 0}, {12, 1, "canvas_set_tulip", 0, GOLD, 300},
            {21, 2, "canvas_set_cat", 1, GOLD, 0}, {22, 2, "canvas_set_bird", 0, JEWEL, 5}};

    /** palette: seq, title, color_type (0 colour, 1 image pattern), is_free, rental money type, price, permanent money type, price, rental seconds */
    static final Object[][] PALETTES = {
            {1, "palette_basic", 0, 1, GOLD, 0, GOLD, 0, 0},
            {2, "palette_pastel", 0, 0, GOLD, 100, JEWEL, 10, 3 * 86400},
            {3, "palette_pattern", 1, 0, JEWEL, 5, JEWEL, 15, 3 * 86400}};

    /** colour: seq, palette, code[, pattern image in assets imagepattern/ip<palette>/; a name holding "asset" is read from there] */
    static final String[][] COLORS = {
            {"1", "1", "#E53935"}, {"2", "1", "#FB8C00"}, {"3", "1", "#FDD835"}, {"4", "1", "#43A047"},
            {"5", "1", "#1E88E5"}, {"6", "1", "#3949AB"}, {"7", "1", "#8E24AA"}, {"8", "1", "#6D4C41"},
            {"9", "2", "#F8BBD0"}, {"10", "2", "#FFE0B2"}, {"11", "2", "#FFF9C4"}, {"12", "2", "#C8E6C9"},
            {"13", "2", "#BBDEFB"}, {"14", "2", "#E1BEE7"},
            {"15", "3", "#9E9E9E", "asset_p1.png"}, {"16", "3", "#795548", "asset_p2.png"}, {"17", "3", "#FF7043", "asset_p3.png"}, {"18", "3", "#26A69A", "asset_p4.png"},
            {"19", "3", "#5C6BC0", "asset_p5.png"}, {"20", "3", "#EC407A", "asset_p6.png"}, {"21", "3", "#9CCC65", "asset_p7.png"}, {"22", "3", "#FFCA28", "asset_p8.png"}};

    /** colour combination: seq, set_type (0 minor, 1 major), colour seqs */
    static final Object[][] COMBINATIONS = {{1, 1, "1|3|5"}, {2, 1, "2|4|6"}, {3, 0, "9|12"}, {4, 0, "1|8"}};

    /** filter (seq = FilterInfo.FilterType ordinal): seq, title, is_free, money type, price, image in assets filter/, thumb drawable */
    static final Object[][] FILTERS = {
            {1, "publish_filter_paper", 1, GOLD, 0, "paper.png", "paper_thumb.png"},
            {2, "publish_filter_brush", 0, GOLD, 50, "brush.png", "brush_thumb.png"},
            {9, "publish_filter_water", 0, JEWEL, 2, "water.png", "water_thumb.png"},
            {10, "publish_filter_quadruple", 0, JEWEL, 3, "quadruple.png", "quadruple_thumb.png"}};

    /** attendance day 1..7: money type, amount */
    static final int[][] ATTENDANCE = {{GOLD, 50}, {HEART, 1}, {GOLD, 100}, {JEWEL, 1}, {GOLD, 150}, {HEART, 2}, {JEWEL, 3}};

    /**
     * quests (QuestInfo.QuestType ordinal as kind): kind, target, fix tier, goal, money type, amount.
     * The two fixed ones come first; the rest are the daily pool, three of them handed out at a time.
     */
    static final int[][] QUESTS = {
            {0, 1, 1, 1, GOLD, 100}, {1, 12, 2, 1, JEWEL, 2},
            {9, 0, 0, 1, GOLD, 50}, {10, 0, 0, 3, GOLD, 50}, {7, 0, 0, 1, HEART, 1},
            {2, 0, 0, 1, JEWEL, 1}, {3, 0, 0, 1, GOLD, 80}, {6, 0, 0, 1, GOLD, 80}, {8, 0, 0, 1, JEWEL, 1}};

    /** achievements (AchievementInfo.AchievementType ordinal + 1 as kind): goal counts by level, reward gold per level */
    static final int[] ACHIEVE_GOALS = {1, 5, 20, 50};

    /**
     * products: seq, product_type (ItemInfo.Shop_Tap_Items ordinal), code, cash (real money, 0 =
     * exchanged for jewels at buy_price), buy_price, jewel, gold, heart, one-time, color pass days,
     * month jewel, image and detail resource name
     */
    static final Object[][] PRODUCTS = {
            {1, 0, "jewel_10", 1200, 0, 10, 0, 0, 0, 0, 0, "jewel_shop_05"},
            {2, 0, "jewel_60", 5900, 0, 60, 0, 0, 0, 0, 0, "jewel_shop_05"},
            {3, 6, "gold_100", 0, 5, 0, 100, 0, 0, 0, 0, "gold_shop_01"},
            {4, 6, "gold_600", 0, 25, 0, 600, 0, 0, 0, 0, "gold_shop_01"},
            {6, 1, "start_pack", 2500, 0, 30, 300, 5, 1, 0, 0, "cash_shop_01"},
            {7, 4, "canvas_pack", 3300, 0, 0, 0, 0, 1, 0, 0, "cash_shop_01"},
            {14, 5, "monthly_pack", 5500, 0, 50, 0, 0, 0, 0, 30, "cash_shop_01"},
            {22, 9, "complete_pack", 1100, 0, 10, 0, 0, 1, 0, 0, "cash_shop_01"},
            {30, 3, "color_pass", 2200, 0, 0, 0, 0, 0, 7, 0, "cash_shop_01"},
            {31, 7, "filter_pass", 1100, 0, 0, 0, 0, 0, 0, 0, "cash_shop_01"},
            {32, 8, "mental_pass", 1100, 0, 0, 0, 0, 0, 0, 0, "cash_shop_01"}};
    /** the monthly package (product 14) pays its month jewels and these hearts a day for these days */
    static final int MONTHLY_HEART = 30, MONTHLY_DAYS = 10;
    /** canvas sets in the canvas package (product 7) */
    static final int[] CANVAS_PACK_SETS = {12, 22};
    /** free uses a filter pass and a mental pass bring */
    static final int FILTER_PASS_USES = 10, MENTAL_PASS_USES = 5;

    /**
     * contests (status: ContestInfo.ContestStatus ordinal): seq, status, canvas, title, hours to the end, join money type, price.
     * The app takes a contest's stage to be the day before the end date's 01:00 (Contest: date part + 1 h, less a day),
     * so a running or voting contest ends within 23 hours.
     */
    static final Object[][] CONTESTS = {
            {1, 0, 901, "Spring garden", -72, GOLD, 50},
            {2, 2, 902, "Summer sea", 23, GOLD, 50},
            {3, 1, 903, "Autumn forest", 23, GOLD, 50}};
    /**
     * the set that holds the contests' canvases, and its library: seq, library_type, title, colour, gradation. Type 1 keeps it
     * off the library page, which lists type 0 only; the gallery lists it among the categories.
     */
    static final int CONTEST_SET = 90;
    static final Object[] CONTEST_LIBRARY = {9, 1, "main_tab_contest", "#FFCC80", "#FFF3E0"};
    /** contest reward by rank 1, 2, 3 and for taking part: money type, amount */
    static final int[][] CONTEST_REWARDS = {{JEWEL, 10}, {JEWEL, 5}, {JEWEL, 3}, {GOLD, 100}};

    /** the daily canvas (one the game data delivers, as the app looks it up locally): seq, canvas set, reward money type, amount */
    static final int[] DAILY = {112, 11, JEWEL, 2};

    /** seed users who have published works and entered the contests; guest id "seed-" + the name in lower case logs in as one */
    static final String[] SEED_USERS = {"Mina", "Joon", "Hana", "Leo"};

    private GameData() {
    }

    static Map<String, Object> canvas(int seq, int set, String name) {
        return o("canvas_seq", seq, "canvas_set_seq", set, "canvas_name", name, "image_path", "/canvas/" + seq + ".png",
                "difficulty", 1 + seq % 3, "can_order", seq % 10);
    }

    static List<int[]> canvasSeqs() {
        List<int[]> list = new ArrayList<>();
        for (Object[] set : SETS) for (int n = 1; n <= 2; n++) list.add(new int[]{(Integer) set[0] * 10 + n, (Integer) set[0], (Integer) set[1]});
        return list;
    }

    static Object[] set(int seq) {
        for (Object[] set : SETS) if ((Integer) set[0] == seq) return set;
        return null;
    }

    static Object[] palette(int seq) {
        for (Object[] p : PALETTES) if ((Integer) p[0] == seq) return p;
        return null;
    }

    static Object[] filter(int seq) {
        for (Object[] f : FILTERS) if ((Integer) f[0] == seq) return f;
        return null;
    }

    static Object[] product(int seq) {
        for (Object[] p : PRODUCTS) if ((Integer) p[0] == seq) return p;
        return null;
    }

    static Object[] contest(int seq) {
        for (Object[] c : CONTESTS) if ((Integer) c[0] == seq) return c;
        return null;
    }

    /** library seq of a canvas, 0 if none */
    static int libraryOf(int canvas) {
        Object[] set = set(canvas / 10);
        if (canvas / 10 == CONTEST_SET) return (Integer) CONTEST_LIBRARY[0];
        return set == null ? 0 : (Integer) set[1];
    }
}
