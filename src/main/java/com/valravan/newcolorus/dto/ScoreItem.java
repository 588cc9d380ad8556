/*
 * Pairs a name with a score, and the constructor used sets the type. The two-argument form gives
 * DEFAULT with an empty colors list; the three-argument form gives COLORS with the list passed in.
 * That list is stored as given rather than copied, so later changes to it show here.
 */
package com.valravan.newcolorus.dto;

import java.util.ArrayList;

public class ScoreItem {

    public enum ScoreItemType {
        DEFAULT,
        COLORS,
    }

    private ScoreItemType type;
    private String name;
    private int score;
    private ArrayList<WorkColor> colors = new ArrayList<WorkColor>();

    public ScoreItem(String name, int score) {
        this.name = name;
        this.score = score;
        this.type = ScoreItemType.DEFAULT;
    }

    public ScoreItem(String name, int score, ArrayList<WorkColor> colors) {
        this.name = name;
        this.score = score;
        this.colors = colors;
        this.type = ScoreItemType.COLORS;
    }

    public ArrayList<WorkColor> getColors() {
        return colors;
    }

    public int getScore() {
        return score;
    }

    public ScoreItemType getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
