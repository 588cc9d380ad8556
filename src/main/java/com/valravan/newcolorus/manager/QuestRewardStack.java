/*
 * Holds PaintSlot values, each wrapped in a RewardEntry, as a last-in, first-out stack over a
 * list. push appends at the end, pop takes the last entry off, and a null list turns push into a
 * no-op and pop into null.
 */
package com.valravan.newcolorus.manager;

import com.valravan.newcolorus.common.info.ObjectUtils;
import com.valravan.newcolorus.dto.PaintSlot;

import java.util.ArrayList;

public class QuestRewardStack {

    private ArrayList<RewardEntry> entries = new ArrayList<>();

    public ArrayList<RewardEntry> getEntries() {
        return entries;
    }

    public void setEntries(final ArrayList<RewardEntry> entries) {
        this.entries = entries;
    }

    public void push(final PaintSlot quest) {
        if (ObjectUtils.isNull(entries)) {
            return;
        }

        entries.add(new RewardEntry(quest));
    }

    public RewardEntry pop() {
        if (!hasEntries()) {
            return null;
        }

        RewardEntry entry = entries.get(entries.size() - 1);
        // Removal is by object; each push makes a new RewardEntry, so this takes out the entry
        // just read.
        entries.remove(entry);

        return entry;
    }

    public boolean hasEntries() {
        return !ObjectUtils.isNull(entries) && entries.size() > 0;
    }

    public static class RewardEntry {

        private PaintSlot quest;

        public RewardEntry(PaintSlot quest) {
            this.quest = quest;
        }

        public PaintSlot getQuest() {
            return quest;
        }
    }
}
