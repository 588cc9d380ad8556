/*
 * Bundles what one drawing session carries: a Canvas2, the MyWork being edited, a PaletteManager,
 * palette and mask int arrays, a ScoreCalculator, a QuestRewardStack and an integer zoom. The
 * fields are only stored and returned, with no checks and no links between them. Zoom is 0 until
 * setZoom is called.
 */
package com.valravan.newcolorus.dto;

import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.manager.PaletteManager;
import com.valravan.newcolorus.manager.QuestRewardStack;
import com.valravan.newcolorus.manager.ScoreCalculator;

public class GameSession {

    private Canvas2 filter;
    private MyWork work;
    private PaletteManager toolSetting;
    private int[] palette;
    private int[] mask;
    private ScoreCalculator brush;
    private QuestRewardStack eraser;
    private int zoom;

    /**
     * The tool setting can only be written, because no getter exposes it.
     */
    public void setToolSetting(PaletteManager current) {
        toolSetting = current;
    }

    public MyWork getWork() {
        return work;
    }

    public void setWork(MyWork work) {
        this.work = work;
    }

    public ScoreCalculator getBrush() {
        return brush;
    }

    public void setBrush(ScoreCalculator brush) {
        this.brush = brush;
    }

    public QuestRewardStack getEraser() {
        return eraser;
    }

    public void setEraser(QuestRewardStack eraser) {
        this.eraser = eraser;
    }

    public int[] getPalette() {
        return palette;
    }

    /**
     * Stores the caller's array reference, so later writes to that array show through getPalette.
     * setMask behaves the same way.
     */
    public void setPalette(int[] palette) {
        this.palette = palette;
    }

    public int[] getMask() {
        return mask;
    }

    public void setMask(int[] mask) {
        this.mask = mask;
    }

    public Canvas2 getFilter() {
        return filter;
    }

    public void setFilter(Canvas2 filter) {
        this.filter = filter;
    }

    public int getZoom() {
        return zoom;
    }

    public void setZoom(int value) {
        zoom = value;
    }

}
