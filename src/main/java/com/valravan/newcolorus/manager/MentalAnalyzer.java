/*
 * Turns colour data into a ScoreSummary filled with personality, matter and advice texts, image
 * names and a position keyword, each looked up by resource name through
 * AndroidUtils.getStringByName. startAnalysis counts the hues of visible pixels on an AsyncTask,
 * ranks eight colour buckets and picks text variants at random, then hands the result to an
 * AnalysisListener. analyze rebuilds the same fields synchronously from a UserRank by reading the
 * variant numbers back out of stored names. Both paths share the three lookup tables built in the
 * constructor, and both report onEmpty when the top three colours or required fields cannot be
 * resolved.
 */
package com.valravan.newcolorus.manager;

import android.graphics.Color;
import android.os.AsyncTask;

import com.valravan.newcolorus.common.info.AndroidUtils;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.TextUtil;
import com.valravan.newcolorus.dto.MyWork;
import com.valravan.newcolorus.dto.ScoreSummary;
import com.valravan.newcolorus.dto.UserRank;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

public class MentalAnalyzer {

    private ArrayList<PersonalityData> personalities = new ArrayList<PersonalityData>();
    private ArrayList<MixedColorData> mixedColors = new ArrayList<MixedColorData>();
    private ArrayList<MentalKeyword> keywords = new ArrayList<MentalKeyword>();

    /**
     * A screen-position entry: name is the code used in resource names and in the "pos_" strings,
     * and maxIndex is the number of keyword variants, numbered from 1.
     */
    private class MentalKeyword {
        private String name;
        private int maxIndex;
        public MentalKeyword(String name, int max) {
            this.name = name;
            this.maxIndex = max;
        }

        /**
         * Math.random() is in [0,1), so the result runs from 1 to maxIndex inclusive; with
         * maxIndex 4, 0.99 gives (int) 4.96 = 4 and 0.0 gives 1.
         */
        private int randomCount() {
            return (int) (Math.random() * maxIndex + 1);
        }

        /**
         * The index is zero-padded to two digits, so name "lo" with index 3 looks up
         * "mental_keyword_lo_03".
         */
        private String getKeyword(int index) {
            return AndroidUtils.getStringByName(String.format(Locale.KOREA, "mental_keyword_%1$s_%2$02d", name, index));
        }

        /**
         * Returned as a plain string, not resolved. It is stored in the result and later matched
         * by findKeyword and parsed for its trailing number, e.g. "pos_rc_05".
         */
        private String getPosition(int index) {
            return String.format(Locale.KOREA, "pos_%1$s_%2$02d", name, index);
        }
    }

    /**
     * Entry for a pair of colour indices. The table lists the smaller index as colorA, which
     * findMixedColor relies on. Index continues from 9 after the eight single colours, so pointA
     * tells a mixed text from a single one.
     */
    private class MixedColorData {
        private String name;
        private int colorA;
        private int colorB;
        private int index;
        public MixedColorData(String name, int a, int b, int index) {
            this.name = name;
            this.colorA = a;
            this.colorB = b;
            this.index = index;
        }

        private String getLabel() {
            return AndroidUtils.getStringByName(name);
        }
    }

    /**
     * One of the eight colours: the three counts bound the random variant numbers for each text
     * kind, index (1..8) matches a hue bucket id, and weight feeds randomScore.
     */
    private class PersonalityData {
        private String name;
        private int colorCode;
        private int personalityCount;
        private int matterCount;
        private int adviceCount;
        private int index;
        private int weight;
        public PersonalityData(String name, int colorCode, int pers, int matt, int adv, int index, int weight) {
            this.name = name;
            this.colorCode = colorCode;
            this.personalityCount = pers;
            this.matterCount = matt;
            this.adviceCount = adv;
            this.index = index;
            this.weight = weight;
        }

        private String getPersonalityText() {
            return AndroidUtils.getStringByName("mental_data_personality_" + name);
        }

        private String getMatterText() {
            return AndroidUtils.getStringByName("mental_data_matter_" + name);
        }

        private String getAdviceText() {
            return AndroidUtils.getStringByName("mental_data_advice_" + name);
        }

        private int randomPersonalityIndex() {
            return (int) (Math.random() * personalityCount + 1);
        }

        private int randomMatterIndex() {
            return (int) (Math.random() * matterCount + 1);
        }

        private int randomAdviceIndex() {
            return (int) (Math.random() * adviceCount + 1);
        }

        private String getPersonalityKeyword(int index) {
            return AndroidUtils.getStringByName(String.format(Locale.KOREA, "mental_keyword_%1$s_%2$02d_p", name, index));
        }

        private String getMatterKeyword(int index) {
            return AndroidUtils.getStringByName(String.format(Locale.KOREA, "mental_keyword_%1$s_%2$02d_m", name, index));
        }

        private String getAdviceKeyword(int index) {
            return AndroidUtils.getStringByName(String.format(Locale.KOREA, "mental_keyword_%1$s_%2$02d_a", name, index));
        }

        /**
         * Image names use the first three letters of name, so "orange" with index 2 gives
         * "ora_p_02". Every table name has at least three characters, as substring(0, 3) needs.
         */
        private String getPersonalityImage(int index) {
            String str = name.substring(0, 3);
            return String.format(Locale.KOREA, "%1$s_p_%2$02d", str, index);
        }

        private String getMatterImage(int index) {
            String str = name.substring(0, 3);
            return String.format(Locale.KOREA, "%1$s_m_%2$02d", str, index);
        }

        private String getAdviceImage(int index) {
            String str = name.substring(0, 3);
            return String.format(Locale.KOREA, "%1$s_a_%2$02d", str, index);
        }
    }

    public MentalAnalyzer() {
        initTables();
    }

    /**
     * Returns at once. Counting runs on the AsyncTask's background thread and the listener is
     * called from onPostExecute. pixelsBackgroud may be null, and then only pixels is counted.
     */
    public void startAnalysis(int[] pixels, int[] pixelsBackgroud, MyWork.MyWorkFirstPosition position, AnalysisListener listener) {
        new AnalyzeTask(pixels, pixelsBackgroud, position, listener).execute();
    }

    /**
     * Synchronous path that rebuilds the texts from a UserRank. Variant numbers come from names
     * already stored in it rather than being drawn at random, and pointB is not set here.
     */
    public void analyze(UserRank summary, AnalysisListener listener) {
        if (ObjectUtils.isNull(summary)) {
            if (!ObjectUtils.isNull(listener)) {
                listener.onEmpty();
            }
            return;
        }

        ScoreSummary result = new ScoreSummary(summary);

        PersonalityData personality = findPersonality(result.getFirstColorId());
        PersonalityData matter = findPersonality(result.getSecondColorId());
        PersonalityData advice = findPersonality(result.getThirdColorId());
        if (ObjectUtils.isNull(personality) || ObjectUtils.isNull(matter) || ObjectUtils.isNull(advice)) {
            if (!ObjectUtils.isNull(listener)) {
                listener.onEmpty();
            }
            return;
        }

        result.setViewCount(personality.colorCode);
        result.setLikeCount(matter.colorCode);
        result.setCommentCount(advice.colorCode);

        // These fields are read before being overwritten below. In a result from analyzeColors,
        // title, writer and image URL hold image names like "red_p_02" and created date holds a
        // position like "pos_lo_03", so the last "_" token gives the variant number (2 and 3
        // here). Created date is not null-checked because the position part is optional.
        String meta1 = result.getTitle();
        String meta2 = result.getWriter();
        String meta3 = result.getImageUrl();
        String meta0 = result.getCreatedDate();
        if (ObjectUtils.isNull(meta1) || ObjectUtils.isNull(meta2) || ObjectUtils.isNull(meta3)) {
            if (!ObjectUtils.isNull(listener)) {
                listener.onEmpty();
            }
            return;
        }
        // Values parsed before a failure are kept; the rest stay 0
        int id1 = 0;
        int id2 = 0;
        int id3 = 0;
        int id0 = 0;
        try {
            id1 = AndroidUtils.toInt(TextUtil.lastToken(meta1, "_"));
            id2 = AndroidUtils.toInt(TextUtil.lastToken(meta2, "_"));
            id3 = AndroidUtils.toInt(TextUtil.lastToken(meta3, "_"));
            id0 = AndroidUtils.toInt(TextUtil.lastToken(meta0, "_"));
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // The personality text depends only on the colour, while its keyword and image are rebuilt
        // from id1; an id left at 0 gives names ending in "_00".
        result.setFileName(personality.getPersonalityText());
        result.setPreviewUrl(personality.getPersonalityKeyword(id1));
        result.setTitle(personality.getPersonalityImage(id1));
        result.setShareUrl(matter.getMatterKeyword(id2));
        result.setWriter(matter.getMatterImage(id2));

        ArrayList<Object> nodes = new ArrayList<Object>();
        nodes.add(matter);

        MixedColorData m1 = findMixedColor(personality.index, matter.index);
        MixedColorData m2 = findMixedColor(advice.index, matter.index);
        if (!ObjectUtils.isNull(m1)) {
            nodes.add(m1);
        }
        if (!ObjectUtils.isNull(m2)) {
            nodes.add(m2);
        }

        // The pick is random here too, so analysing the same UserRank twice can give a different
        // matter text and pointA.
        Object selection = nodes.get((int)(Math.random() * nodes.size()));
        if (selection == matter) {
            result.setFileUrl(matter.getMatterText());
            result.setPointA(matter.index);
        } else {
            MixedColorData mixed = (MixedColorData) selection;
            result.setFileUrl(mixed.getLabel());
            result.setPointA(mixed.index);
        }

        result.setThumbUrl(advice.getAdviceText());
        result.setExtraText(advice.getAdviceKeyword(id3));
        result.setImageUrl(advice.getAdviceImage(id3));

        // With no created date, or one that matches no keyword prefix, extra info and created date
        // are left as they were.
        MentalKeyword keyword = findKeyword(meta0);
        if (!ObjectUtils.isNull(keyword)) {
            result.setExtraInfo(keyword.getKeyword(id0));
            result.setCreatedDate(keyword.getPosition(id0));
        }

        if (!ObjectUtils.isNull(listener)) {
            listener.onResult(result);
        }
    }

    /**
     * Clears the lists first, so a second call rebuilds rather than duplicates. Personality
     * indices 1..8 equal hue bucket plus one, mixed indices run 9..24, and the keyword order is
     * the one analyzeColors indexes by position ordinal.
     */
    private void initTables() {
        personalities.clear();
        mixedColors.clear();
        keywords.clear();

        personalities.add(new PersonalityData("red"     , AndroidUtils.parseColor("#df4554"), 4, 7, 3, 1,  3));
        personalities.add(new PersonalityData("orange"  , AndroidUtils.parseColor("#ed5841"), 4, 6, 3, 2,  2));
        personalities.add(new PersonalityData("yellow"  , AndroidUtils.parseColor("#f6ba46"), 7, 3, 3, 3,  1));
        personalities.add(new PersonalityData("green"   , AndroidUtils.parseColor("#8dc050"),10, 7, 3, 4, -1));
        personalities.add(new PersonalityData("blue"    , AndroidUtils.parseColor("#4cc2ee"), 4, 7, 3, 5, -2));
        personalities.add(new PersonalityData("indigo"  , AndroidUtils.parseColor("#5686c7"),10, 3, 3, 6, -3));
        personalities.add(new PersonalityData("purple"  , AndroidUtils.parseColor("#907aba"), 4, 7, 3, 7, -1));
        personalities.add(new PersonalityData("pink"    , AndroidUtils.parseColor("#d96fae"),10, 3, 5, 8,  1));

        mixedColors.add(new MixedColorData("mental_data_matter_red_ora", 1, 2, 9));
        mixedColors.add(new MixedColorData("mental_data_matter_red_gre", 1, 4,10));
        mixedColors.add(new MixedColorData("mental_data_matter_red_blu", 1, 5,11));
        mixedColors.add(new MixedColorData("mental_data_matter_pur_red", 1, 7,12));
        mixedColors.add(new MixedColorData("mental_data_matter_yel_ora", 2, 3,13));
        mixedColors.add(new MixedColorData("mental_data_matter_ora_ind", 2, 6,14));
        mixedColors.add(new MixedColorData("mental_data_matter_pin_ora", 2, 8,15));
        mixedColors.add(new MixedColorData("mental_data_matter_gre_yel", 3, 4,16));
        mixedColors.add(new MixedColorData("mental_data_matter_blu_yel", 3, 5,17));
        mixedColors.add(new MixedColorData("mental_data_matter_pur_yel", 3, 7,18));
        mixedColors.add(new MixedColorData("mental_data_matter_gre_blu", 4, 5,19));
        mixedColors.add(new MixedColorData("mental_data_matter_gre_pin", 4, 8,20));
        mixedColors.add(new MixedColorData("mental_data_matter_ind_blu", 5, 6,21));
        mixedColors.add(new MixedColorData("mental_data_matter_pur_ind", 6, 7,22));
        mixedColors.add(new MixedColorData("mental_data_matter_pin_ind", 6, 8,23));
        mixedColors.add(new MixedColorData("mental_data_matter_pur_pin", 7, 8,24));

        keywords.add(new MentalKeyword("lo", 4));
        keywords.add(new MentalKeyword( "o",  2));
        keywords.add(new MentalKeyword("ro", 4));
        keywords.add(new MentalKeyword("lc", 4));
        keywords.add(new MentalKeyword( "c",  3));
        keywords.add(new MentalKeyword("rc", 6));
        keywords.add(new MentalKeyword("lu", 4));
        keywords.add(new MentalKeyword( "u",   2));
        keywords.add(new MentalKeyword("ru", 3));
    }

    /**
     * Linear search by index; any id outside 1..8 gives null, which callers turn into onEmpty or a
     * null result.
     */
    private PersonalityData findPersonality(int index) {
        for (PersonalityData data : personalities) {
            if (data.index == index) return data;
        }
        return null;
    }

    /**
     * Sorting the pair makes lookup order-independent: (5, 1) and (1, 5) both find red_blu, while
     * a pair absent from the table, such as (1, 3), gives null.
     */
    private MixedColorData findMixedColor(int a, int b) {
        int min = Math.min(a, b);
        int max = Math.max(a, b);

        for (MixedColorData data : mixedColors) {
            if (data.colorA == min && data.colorB == max) return data;
        }
        return null;
    }

    /**
     * The trailing "_" keeps short names from matching longer ones: "pos_lo_01" does not start
     * with "pos_o_", so list order does not decide the match.
     */
    private MentalKeyword findKeyword(String position) {
        if (ObjectUtils.isNull(position)) return null;
        for (MentalKeyword data : keywords) {
            if (position.startsWith("pos_" + data.name + "_")) return data;
        }
        return null;
    }

    /**
     * Folds the summed weight of three colours (each -3..3, sum -9..9): values above 3 lose 3 and
     * values below -3 gain 3, so 5 becomes 2 and -5 becomes -2. A value with no case of its own,
     * such as 3 or 4, takes the 86..100 band. The cast floors min + random * (max - min), so the
     * result runs from min to max - 1; weight 0 gives 44..56.
     */
    private int randomScore(int weight) {
        weight = weight > 3 ? weight - 3 : weight;
        weight = weight < -3 ? weight + 3 : weight;

        int min = 0;
        int max = 0;
        switch (weight) {
            case -3: min =  0; max =  14; break;
            case -2: min = 15; max =  29; break;
            case -1: min = 30; max =  43; break;
            case  0: min = 44; max =  57; break;
            case  1: min = 58; max =  71; break;
            case  2: min = 72; max =  85; break;
            default: min = 86; max = 100; break;
        }
        return (int)(min + Math.random() * (max - min));
    }

    /**
     * At most one method is called per request: onResult with a filled summary, or onEmpty when
     * the input or a colour lookup fails.
     */
    public interface AnalysisListener {
        public void onResult(ScoreSummary summary);
        public void onEmpty();
    }

    /**
     * Holds the inputs of one startAnalysis call. analyzeColors runs in doInBackground off the
     * main thread and notifyResult runs in onPostExecute on the main thread, so listener callbacks
     * arrive on the main thread.
     */
    private class AnalyzeTask extends AsyncTask<Void, Void, ScoreSummary> {
        int[] pixels;
        int[] pixelsBackgroud;
        AnalysisListener listener;

		MyWork.MyWorkFirstPosition position;

        public AnalyzeTask(int[] pixels, int[] pixelsBackgroud, MyWork.MyWorkFirstPosition position, AnalysisListener listener) {
            this.pixels = pixels;
            this.pixelsBackgroud = pixelsBackgroud;
            this.position = position;
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ScoreSummary doInBackground(Void... params) {
            return analyzeColors(params);
        }

        @Override
        protected void onPostExecute(ScoreSummary scoreSummary) {
            notifyResult(scoreSummary);
        }

        protected ScoreSummary analyzeColors(Void... params) {
            // Cancellation is checked only here; once counting starts it runs to the end. A null
            // pixel array or position yields null, which notifyResult reports as onEmpty.
            if (isCancelled()) return null;

            if (ObjectUtils.isNull(pixels) || ObjectUtils.isNull(position)) return null;

            // Count visible pixels per hue bucket (0..7)
            int counts[] = new int[8];
            int count = 0;
            for (int pixel : pixels) {
                // Fully transparent pixels are skipped and left out of the total; any other alpha
                // counts as one whole pixel.
                if (Color.alpha(pixel) == 0) continue;

                float[] hsv = new float[3];
                Color.colorToHSV(pixel, hsv);
                int h = (int) hsv[0];

                // Hue is truncated to whole degrees. 0..15 and 341..359 fall in bucket 0, 16..40
                // in 1, 41..70 in 2, 71..165 in 3, 166..220 in 4, 221..250 in 5, 251..290 in 6 and
                // 291..340 in 7. For example, hue 200.7 becomes 200 and lands in bucket 4.
                int t = 0;
                if(h > 15) {
                    t  = h <=  40 ? 1
                        : h <=  70 ? 2
                        : h <= 165 ? 3
                        : h <= 220 ? 4
                        : h <= 250 ? 5
                        : h <= 290 ? 6
                        : h <= 340 ? 7
                        : 0;
                }
                ++counts[t];
                ++count;
            }

            // Background pixels use the same buckets and add to the same counts and total, so they
            // weigh as much as foreground pixels.
            if (!ObjectUtils.isNull(pixelsBackgroud)) {
                for (int pixel : pixelsBackgroud) {
                    if (Color.alpha(pixel) == 0) continue;

                    float[] hsv = new float[3];
                    Color.colorToHSV(pixel, hsv);
                    int h = (int) hsv[0];

                    int t = 0;
                    if (h > 15) {
                        t = h <= 40 ? 1
                                : h <= 70 ? 2
                                : h <= 165 ? 3
                                : h <= 220 ? 4
                                : h <= 250 ? 5
                                : h <= 290 ? 6
                                : h <= 340 ? 7
                                : 0;
                    }
                    ++counts[t];
                    ++count;
                }
            }

            // Only buckets with pixels become slots, with id = bucket + 1 to match
            // PersonalityData.index. Collections.sort is stable, so on equal counts the lower id
            // stays first.
            ArrayList<ScoreSummary.ColorSlot> list = new ArrayList<ScoreSummary.ColorSlot>();
            for (int index = 0; index < 8; ++index) {
                if (counts[index] > 0) list.add(new ScoreSummary.ColorSlot(index + 1, counts[index]));
            }
            Collections.sort(list, new CountDescComparator());

            ScoreSummary result = new ScoreSummary(list, count);

            PersonalityData personality = findPersonality(result.getFirstColorId());
            PersonalityData matter = findPersonality(result.getSecondColorId());
            PersonalityData advice = findPersonality(result.getThirdColorId());
            // Each of the top three ids must match a personality entry; otherwise the result is
            // null and the listener gets onEmpty.
            if (ObjectUtils.isNull(personality) || ObjectUtils.isNull(matter) || ObjectUtils.isNull(advice)) return null;

            result.setViewCount(personality.colorCode);
            result.setLikeCount(matter.colorCode);
            result.setCommentCount(advice.colorCode);

            // For example, red, orange and yellow give 3 + 2 + 1 = 6, which randomScore folds to 3
            // and scores in 86..99.
            int weight = personality.weight + matter.weight + advice.weight;
            result.setPointB(MentalAnalyzer.this.randomScore(weight));

            int id = personality.randomPersonalityIndex();
            result.setFileName(personality.getPersonalityText());
            result.setPreviewUrl(personality.getPersonalityKeyword(id));
            result.setTitle(personality.getPersonalityImage(id));

            id = matter.randomMatterIndex();
            result.setShareUrl(matter.getMatterKeyword(id));
            result.setWriter(matter.getMatterImage(id));

            // Candidates for the matter text are the matter colour plus any mixed entry pairing it
            // with the personality or advice colour. With red (1), blue (5) and yellow (3) as
            // personality, matter and advice, red_blu (11) and blu_yel (17) both exist, so each of
            // the three has chance 1/3.
            ArrayList<Object> nodes = new ArrayList<Object>();
            nodes.add(matter);

            MixedColorData m1 = findMixedColor(personality.index, matter.index);
            MixedColorData m2 = findMixedColor(advice.index, matter.index);
            if (!ObjectUtils.isNull(m1)) {
                nodes.add(m1);
            }
            if (!ObjectUtils.isNull(m2)) {
                nodes.add(m2);
            }

            Object selection = nodes.get((int)(Math.random() * nodes.size()));
            // Reference comparison is enough because matter is the only PersonalityData in nodes;
            // the others are MixedColorData.
            if (selection == matter) {
                result.setFileUrl(matter.getMatterText());
                result.setPointA(matter.index);
            } else {
                MixedColorData mixed = (MixedColorData) selection;
                result.setFileUrl(mixed.getLabel());
                result.setPointA(mixed.index);
            }

            id = advice.randomAdviceIndex();
            result.setThumbUrl(advice.getAdviceText());
            result.setExtraText(advice.getAdviceKeyword(id));
            result.setImageUrl(advice.getAdviceImage(id));

            // Any position other than NONE picks keywords[ordinal - 1]. So the constants after
            // NONE must follow the table order lo, o, ro, lc, c, rc, lu, u, ru, with ordinals
            // within 1..9.
            if (position != MyWork.MyWorkFirstPosition.NONE) {
                MentalKeyword keyword = keywords.get(position.ordinal() - 1);
                id = keyword.randomCount();
                result.setExtraInfo(keyword.getKeyword(id));
                result.setCreatedDate(keyword.getPosition(id));
            }

            return result;
        }

        /**
         * Sends onEmpty for a null summary and onResult otherwise; nothing is sent when no
         * listener was given.
         */
        protected void notifyResult(ScoreSummary scoreSummary) {
            super.onPostExecute(scoreSummary);

            if (ObjectUtils.isNull(this.listener)) return;

            if (ObjectUtils.isNull(scoreSummary)) {
                this.listener.onEmpty();
            } else {
                this.listener.onResult(scoreSummary);
            }
        }
    }

    /**
     * Orders ColorSlot objects by descending value, so the most frequent colour comes first. Equal
     * values compare as 0 and keep their order under the stable sort.
     */
    private class CountDescComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            return compareCount((ScoreSummary.ColorSlot) lhs, (ScoreSummary.ColorSlot) rhs);
        }

        public int compareCount(ScoreSummary.ColorSlot lhs, ScoreSummary.ColorSlot rhs) {
            if (lhs.getValue() > rhs.getValue()) {
                return -1;
            } else if (lhs.getValue() < rhs.getValue()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
