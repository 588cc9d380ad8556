/*
 * Holds the state of one canvas editing screen in plain fields: the editing and saved flags, the
 * user's GameSession, the applied Filter, a ScoreCalculator, and the Canvas2 and Library being
 * drawn. The accessors read or write their field directly with no checks, so any of them accepts
 * null. Only hasFilter and getFilterIndex derive a value, and both derive it from the filter
 * field.
 */
package com.valravan.newcolorus.dto;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.canvas.Canvas2;
import com.valravan.newcolorus.info.FilterInfo;
import com.valravan.newcolorus.manager.ScoreCalculator;

public class CanvasState {

    // 편집 상태
    private boolean editing;
    // 사용자 작업 내용
    private GameSession work;
    private boolean saved;
    // 적용한 필터
    private Filter filter;
    // 계산 담당
    private ScoreCalculator manager;

    private Canvas2 canvasSet;
    private Library canvas;

    public ScoreCalculator getManager() {
        return manager;
    }

    public void setManager(ScoreCalculator manager) {
        this.manager = manager;
    }

    public Canvas2 getCanvasSet() {
        return canvasSet;
    }

    public void setCanvasSet(Canvas2 canvasSet) {
        this.canvasSet = canvasSet;
    }

    public Library getCanvas() {
        return canvas;
    }

    public void setCanvas(Library canvas) {
        this.canvas = canvas;
    }

    public Filter getFilter() {
        return filter;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }

    public boolean isEditing() {
        return editing;
    }

    public void setEditing(boolean editing) {
        this.editing = editing;
    }

    public GameSession getWork() {
        return work;
    }

    public void setWork(GameSession work) {
        this.work = work;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    /**
     * Is true only when a filter is set and its type is not FilterType.NONE. A null filter gives
     * false rather than throwing.
     */
    public boolean hasFilter() {
        return !ObjectUtils.isNull(this.filter) && this.filter.getFilterType() != FilterInfo.FilterType.NONE;
    }

    /**
     * Returns the filter's seq, or -1 when no filter is set. A filter of type NONE still returns
     * its own seq here, so code that checks for "no filter" should call hasFilter rather than
     * compare with -1.
     */
    public int getFilterIndex() {
        if (!ObjectUtils.isNull(this.filter)) {
            return this.filter.getFilterSeq();
        } else {
            return -1;
        }
    }
}
