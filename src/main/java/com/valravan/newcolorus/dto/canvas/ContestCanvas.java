/*
 * Adds a contest sequence read from "contest_seq" on top of the base canvas parsing; it stays 0
 * when the key is absent or null and has no setter.
 */
package com.valravan.newcolorus.dto.canvas;

import org.json.JSONException;
import org.json.JSONObject;

public class ContestCanvas extends Canvas2 {

    private int contestSeq;

    public ContestCanvas() {
    }

    public ContestCanvas(JSONObject canvasData) throws JSONException {
        super(canvasData);
        if (!canvasData.isNull("contest_seq")) {
            contestSeq = canvasData.getInt("contest_seq");
        }
    }

    public int getContestSeq() {
        return contestSeq;
    }
}
