/*
 * Immutable row of the gallery score list. It holds a score type, a name and a point count, set
 * once in the constructor with no null or range checks and only read through getters.
 */
package com.valravan.newcolorus.dto;

import com.valravan.newcolorus.info.ScoreInfo;

/**
 * 갤러리 상세의 점수 항목 한 줄 (점수 종류, 이름, 점수)
 */
public class ScoreEntry {

    private ScoreInfo.ScoreType type;
    private String name;
    private int points;

    public ScoreEntry(ScoreInfo.ScoreType type, String name, int points) {
        this.type = type;
        this.name = name;
        this.points = points;
    }

    public ScoreInfo.ScoreType getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public int getPoints() {
        return points;
    }
}
