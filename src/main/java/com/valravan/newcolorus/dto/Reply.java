/*
 * Holds one reply read from a server JSON object: its writer, the file it belongs to, its text,
 * registration date, reply seq and blocked flag. The writer is built from the same JSON object as
 * the reply, not from a nested key. The other keys are optional, and their fields keep their
 * defaults when a key is absent or null.
 */
package com.valravan.newcolorus.dto;

import com.valravan.newcolorus.dto.user.User;

import org.json.JSONException;
import org.json.JSONObject;

public class Reply {

    private User writer;
    private int fileSeq;
    private String content;
    private String regDate;
    private int replySeq;
    private boolean blocked;

    public Reply() {
    }

    public Reply(JSONObject json) throws JSONException {

        this.writer = new User(json);

        if (!json.isNull("file_seq")) {
            this.fileSeq = json.getInt("file_seq");
        }
        if (!json.isNull("content")) {
            this.content = json.getString("content");
        }
        if (!json.isNull("reg_date")) {
            this.regDate = json.getString("reg_date");
        }
        if (!json.isNull("reply_seq")) {
            this.replySeq = json.getInt("reply_seq");

        }
        // Only is_block equal to 1 marks the reply as blocked. There is no setter, so the flag
        // keeps its value from construction.
        if (!json.isNull("is_block")) {
            this.blocked = json.getInt("is_block") == 1;

        }
    }

    public User getWriter() {
        return this.writer;
    }

    public void setWriter(User user) {
        this.writer = user;
    }

    public void setFileSeq(int fileSeq) {
        this.fileSeq = fileSeq;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public int getReplySeq() {
        return replySeq;
    }

    public void setReplySeq(int replySeq) {
        this.replySeq = replySeq;
    }

    public boolean isBlocked() {
        return blocked;
    }
}
