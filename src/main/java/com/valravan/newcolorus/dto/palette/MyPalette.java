/*
 * Keeps a "my palette" of recently used colors, capped at nine, that stays free and reports itself
 * as the user's own palette. It keeps its own list, which getWorks returns in place of the base
 * list, so colors added to it never reach the base list. A preview flag lets one trial color
 * occupy the last slot and be swapped out by the next preview.
 */
package com.valravan.newcolorus.dto.palette;

import static com.valravan.newcolorus.common.info.ObjectUtils.isNull;

import com.valravan.newcolorus.dto.WorkColor;

import java.util.ArrayList;

public class MyPalette extends Palette{

    private boolean previewing;
    /**
     * Separate from the base class list, and the one every override here reads and writes.
     */
    private ArrayList<WorkColor> works = new ArrayList<>();

    public MyPalette() {
        super();
        setTitle("palette_my_palette");
        setFree(true);
    }

    @Override
    public void addWork(WorkColor closeMarker) {
        // 최대 9개까지 쌓고, 이미 있는 색은 맨 뒤로 옮긴다.
        if(isNull(closeMarker)) return;
        // Any ordinary add ends preview mode, so the color just added is kept.
        previewing = false;
        WorkColor duplicatedWork = null;

        for(WorkColor work : works) {
            // Duplicates are matched only by colorSeq, not by object identity.
            if(work.getColorSeq() == closeMarker.getColorSeq()) {
                duplicatedWork = work;
                break;
            }
        }

        if(!isNull(duplicatedWork)) {
            works.remove(duplicatedWork);
        } else if(works.size() >= 9) {
            works.remove(0);
        }

        works.add(closeMarker);
    }

    @Override
    public ArrayList<WorkColor> getWorks() {
        return works;
    }

    @Override
    public boolean isMyPalette() {
        return true;
    }

    public void addPreviewWork(WorkColor workColor) {
        if(isNull(workColor)) {
            return;
        }
        // While previewing, the last entry is the previous preview, so it is removed before the
        // new color goes in; addWork clears the flag, which is then set again.
        if(previewing) {
            works.remove(works.size()-1);
        }
        addWork(workColor);
        previewing = true;
    }
}
