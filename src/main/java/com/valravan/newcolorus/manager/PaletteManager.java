/*
 * Holds the palettes loaded from GameDatabase for the colour and image-pattern types, plus an
 * in-memory history palette, and answers lookups by colour seq or palette seq. The constructor and
 * reloadPalettes fill colorMap from the works of every loaded palette, so getColorById finds only
 * colours that were in some palette at load time. pageIndexes keeps one remembered palette seq per
 * PalettePage ordinal, and getPalette resolves it. getMagicWandColor draws a random colour not
 * already in the history palette, and updateHistory records colours into that palette.
 */
package com.valravan.newcolorus.manager;

import com.valravan.newcolorus.common.info.DateInfo;
import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.common.util.AppLog;
import com.valravan.newcolorus.database.GameDatabase;
import com.valravan.newcolorus.dto.palette.MyPalette;
import com.valravan.newcolorus.dto.palette.Palette;
import com.valravan.newcolorus.dto.WorkColor;
import com.valravan.newcolorus.info.PaletteInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Random;

public class PaletteManager {

    /**
     * Returned for id 0 by getColorById: seq 0, colour type, "#ffffff", enabled. It belongs to no
     * loaded palette.
     */
    private WorkColor defaultColor = new WorkColor();

    /**
     * Keyed by colour seq. When two palettes share a seq, the one loaded later wins, so pattern
     * entries replace colour entries.
     */
    private HashMap<Integer, WorkColor> colorMap = new HashMap<>();

    /**
     * Starts with historyPalette as its first element; addPalettes appends after it.
     */
    private ArrayList<Palette> historyPalettes = new ArrayList<>();

    private ArrayList<Palette> colorPalettes = new ArrayList<>();

    private ArrayList<Palette> patternPalettes = new ArrayList<>();

    /**
     * One slot per PalettePage, indexed by ordinal. Slots hold palette seqs, but getPalette
     * ignores the HISTORY slot.
     */
    private int[] pageIndexes = new int[3];

    private MyPalette historyPalette;

    /**
     * Every step runs inside one Throwable catch. An empty palette list makes get(0) throw, which
     * is printed and leaves the remaining page slots at 0.
     */
    public PaletteManager() {
        try {
            this.defaultColor.setColorSeq(0);
            this.defaultColor.setColorType(Palette.PaletteColorType.COLOR);
            this.defaultColor.setColorCode("#ffffff");
            this.defaultColor.setEnabled(true);

            this.historyPalette = new MyPalette();
            historyPalettes.add(this.historyPalette);

            colorPalettes = GameDatabase.getInstance().getPalettesByType(Palette.PaletteColorType.COLOR);

            for (Palette palette : colorPalettes) {
                ArrayList<WorkColor> colors = palette.getWorks();
                for (WorkColor color : colors) {
                    colorMap.put(color.getColorSeq(), color);
                }
            }

            patternPalettes = GameDatabase.getInstance().getPalettesByType(Palette.PaletteColorType.IMAGE_PATTERN);

            for (Palette palette : patternPalettes) {
                ArrayList<WorkColor> colors = palette.getWorks();
                for (WorkColor color : colors) {
                    colorMap.put(color.getColorSeq(), color);
                }
            }

            // Slot 0 gets 0, and slots 1 and 2 get the seq of the first colour and first pattern
            // palette; e.g. seqs 1 and 40 give "0|1|40".
            pageIndexes[0] = 0;
            pageIndexes[1] = colorPalettes.get(0).getSeq();
            pageIndexes[2] = patternPalettes.get(0).getSeq();

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public ArrayList<Palette> getColorPalettes() {
        return colorPalettes;
    }

    public MyPalette getHistoryPalette() {
        return historyPalette;
    }

    public ArrayList<Palette> getPatternPalettes() {
        return patternPalettes;
    }

    public ArrayList<Palette> getHistoryPalettes() {
        return historyPalettes;
    }

    /**
     * Id 0 maps to the white default; any other id absent from colorMap returns null.
     */
    public WorkColor getColorById(int id) {
        if (id == 0) {
            return defaultColor;
        } else {
            return colorMap.get(id);
        }
    }

    /**
     * Colour palettes are searched before pattern ones, so on a shared seq the colour palette is
     * returned. An unknown id yields a new empty Palette rather than null.
     */
    public Palette getPaletteById(int id) {
        ArrayList<Palette> palettes = new ArrayList<>();
        palettes.addAll(colorPalettes);
        palettes.addAll(patternPalettes);

        for (Palette palette : palettes) {
            if (palette.getSeq() == id) {
                return palette;
            }
        }

        return new Palette();
    }

    /**
     * A null page yields a new empty Palette; HISTORY returns the history palette regardless of
     * its slot value.
     */
    public Palette getPalette(PaletteInfo.PalettePage page) {
        if (!ObjectUtils.isNull(page)) {
            int pageIndex = pageIndexes[page.ordinal()];
            if (page == PaletteInfo.PalettePage.HISTORY) {
                return this.historyPalette;
            } else {
                return this.getPaletteById(pageIndex);
            }
        } else {
            return new Palette();
        }
    }

    /**
     * 마법봉으로 뽑힌 색 색깔 선별하기
     *
     */
    public WorkColor getMagicWandColor() {
        ArrayList<Palette> 별색_팔레트 = new ArrayList<>();
        별색_팔레트.add(this.getPaletteById(25));
        별색_팔레트.add(this.getPaletteById(31));

        ArrayList<Palette> 계절_팔레트 = new ArrayList<>();
        계절_팔레트.add(this.getPaletteById(3));
        계절_팔레트.add(this.getPaletteById(4));
        계절_팔레트.add(this.getPaletteById(5));
        계절_팔레트.add(this.getPaletteById(6));

        ArrayList<Palette> 기본_팔레트 = new ArrayList<>();
        기본_팔레트.add(this.getPaletteById(1));
        기본_팔레트.add(this.getPaletteById(2));

        ArrayList<Palette> 최종_팔레트 = null;
        Random random = new Random();
        boolean 바깥루프 = true;

        int random100;
        int tryCount = 0;
        WorkColor 뽑힌_색 = null;
        boolean 중복 = true;
        while(바깥루프) {
            // nextInt(100) yields 0 to 99, so the first branch covers the eight values 0 to 7.
            random100 = random.nextInt(100);

            if (random100 < 8) {   // 8% 의 확률로 계절 팔레트에서 추출
                최종_팔레트 = 계절_팔레트;
                AppLog.error("magicWand 계절 팔레트 : " + random100);
            } else {                // 92% 의 확률로 기본 팔레트에서 추출
                최종_팔레트 = 기본_팔레트;
                AppLog.error("magicWand 기본 팔레트 : " + random100);
            }

            if (ObjectUtils.isNull(최종_팔레트) || 최종_팔레트.size() == 0) {
                continue;
            }

            // The counter and flag are reset for each new palette-list choice.
            tryCount = 0;
            중복 = true;

            // Picks a palette uniformly from the chosen list, then a colour uniformly from its
            // works. It compares that colour by seq with every colour in the history palette.
            while(중복) {
                int random구간 = random.nextInt(최종_팔레트.size());
                Palette 팔레트 = 최종_팔레트.get(random구간);

                int randomIndex = random.nextInt(팔레트.getWorks().size());
                뽑힌_색 = 팔레트.getWorks().get(randomIndex);

                중복 = false;
                for (WorkColor historyColor : this.historyPalette.getWorks()) {
                    if (historyColor.getColorSeq() == 뽑힌_색.getColorSeq()) {
                        중복 = true;
                        AppLog.error("같은색깔 걸림 " + 뽑힌_색.getColorSeq());
                        break;
                    }
                }

                // On a repeat, tryCount goes 0, 1, … 11, and the twelfth repeat in a row leaves
                // the inner loop. The outer flag is still set, so a fresh list is chosen and the
                // count restarts. The method therefore returns only a colour not found in the
                // history.
                if (중복 == false) {
                    바깥루프 = false;
                } else if (tryCount > 10) {
                    중복 = false;
                } else {
                    tryCount++;
                }
            }
        }

        if (ObjectUtils.isNull(뽑힌_색)) {
            뽑힌_색 = this.getColorById(1);
        }

        return 뽑힌_색;
    }

    /**
     * A null history palette makes this a no-op; otherwise isPreview selects addPreviewWork
     * instead of addWork.
     */
    public void updateHistory(WorkColor color, boolean isPreview) {
        if (ObjectUtils.isNull(this.historyPalette)) {
            return;
        }

        if (isPreview) {
            this.historyPalette.addPreviewWork(color);
        } else {
            this.historyPalette.addWork(color);
        }
    }

    /**
     * The index is stored as given, with no check that a palette with that seq exists; getPalette
     * would then return an empty Palette.
     */
    public void setPageIndex(PaletteInfo.PalettePage page, int index) {
        if (!ObjectUtils.isNull(page)) {
            pageIndexes[page.ordinal()] = index;
        }
    }

    /**
     * E.g. history seqs 12, 7 and 30 give "12|7|30"; an empty or null list gives "".
     */
    public String getHistoryColorIds() {
        ArrayList<WorkColor> colors = this.historyPalette.getWorks();

        if (ObjectUtils.isNull(colors)) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        for (int i=0; i < colors.size(); i++) {
            if (i != 0) {
                builder.append("|");
            }
            builder.append(colors.get(i).getColorSeq());
        }

        return builder.toString();
    }

    public String getPageIndexesString() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0 ;i < pageIndexes.length; i++) {
            if (i != 0) {
                builder.append("|");
            }
            builder.append(pageIndexes[i]);
        }

        return builder.toString();
    }

    /**
     * Null input is ignored, and the list is recreated if null so it can be appended to.
     */
    public void addPalettes(ArrayList<Palette> palettes) {
        if (ObjectUtils.isNull(palettes)) {
            return;
        }

        if (ObjectUtils.isNull(this.historyPalettes)) {
            this.historyPalettes = new ArrayList<>();
        }

        this.historyPalettes.addAll(palettes);
    }

    /**
     * Keeps only palettes whose isUsable is true, colour ones before pattern ones, then sorts by
     * buy date ascending. Collections.sort is stable, so equal dates keep that order.
     */
    public ArrayList<Palette> getSortedDownloadedPalettes() {
        ArrayList<Palette> palettes = new ArrayList();
        for (Palette palette : this.colorPalettes) {
            if (palette.isUsable()) {
                palettes.add(palette);
            }
        }
        for (Palette palette : this.patternPalettes) {
            if (palette.isUsable()) {
                palettes.add(palette);
            }
        }

        Collections.sort(palettes, new PaletteDateComparator());

        return palettes;
    }

    /**
     * Raw Comparator, so any non-Palette element causes a ClassCastException.
     */
    static class PaletteDateComparator implements Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            return compareByDate((Palette)object1, (Palette)object2);
        }

        /**
         * A null buy date, or one that fails to parse, counts as 0 ms, so such palettes sort
         * before those with a parsed date after the epoch, e.g. null against such a date returns
         * -1.
         */
        public int compareByDate(Palette palette1, Palette palette2)
        {
            long palette1Millis = 0;
            long palette2Millis = 0;

            if (!ObjectUtils.isNull(palette1.getBuyDate())) {
                try {
                    palette1Millis = DateInfo.parseToMillis(palette1.getBuyDate());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
            if (!ObjectUtils.isNull(palette2.getBuyDate())) {
                try {
                    palette2Millis = DateInfo.parseToMillis(palette2.getBuyDate());
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            if (palette1Millis < palette2Millis) {
                return -1;
            } else if (palette1Millis > palette2Millis) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Replaces both palette lists and adds or overwrites colorMap entries but removes none;
     * pageIndexes and the history stay as they were. A failure partway keeps whatever was already
     * reassigned.
     */
    public void reloadPalettes() {
        try {
            colorPalettes = GameDatabase.getInstance().getPalettesByType(Palette.PaletteColorType.COLOR);

            for (Palette palette : colorPalettes) {
                ArrayList<WorkColor> colors = palette.getWorks();
                for (WorkColor color : colors) {
                    colorMap.put(color.getColorSeq(), color);
                }
            }

            patternPalettes = GameDatabase.getInstance().getPalettesByType(Palette.PaletteColorType.IMAGE_PATTERN);

            for (Palette palette : patternPalettes) {
                ArrayList<WorkColor> colors = palette.getWorks();
                for (WorkColor color : colors) {
                    colorMap.put(color.getColorSeq(), color);
                }
            }

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
