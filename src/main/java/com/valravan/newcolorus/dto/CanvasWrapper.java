/*
 * Flattens canvas sets into a list of rows. Each set gets a header row, then rows of up to two
 * canvas items, with a download placeholder appended after the set's last item. Each row keeps its
 * set and a value taken from library.getColor(), stored as seq. getCanvasWraps returns the list
 * produced by the latest buildWraps call.
 */
package com.valravan.newcolorus.dto;

import com.valravan.newcolorus.dto.canvas.Canvas2;

import java.util.ArrayList;

public class CanvasWrapper {
    private ArrayList<CanvasWrap> canvasWraps = new ArrayList<>();

    public ArrayList<CanvasWrap> getCanvasWraps() {
        return this.canvasWraps;
    }

    public void buildWraps(Library library, ArrayList<CanvasSet> canvasSets) {
        // Each call starts a new list, so a list obtained earlier from getCanvasWraps is left
        // unchanged.
        this.canvasWraps = new ArrayList<>();
        for (CanvasSet canvas : canvasSets) {
            this.canvasWraps.add(new CanvasWrap(canvas, library.getColor()));
            ArrayList<Canvas2> items = canvas.getItems();
            ArrayList<CanvasItem> currentWrapItems = new ArrayList<>();
            for (int i = 0; i < items.size(); i++) {
                CanvasItem citem = new CanvasItem(canvas, items.get(i));
                currentWrapItems.add(citem);
                if (currentWrapItems.size() == 2) {
                    this.canvasWraps.add(new CanvasWrap(canvas, library.getColor(), currentWrapItems));
                    currentWrapItems = new ArrayList<>();
                }
                // Runs after the pair check, so the placeholder joins a leftover single item or
                // sits alone: 3 items give [a,b],[c,download], and 2 items give [a,b],[download].
                // A set with no items gets only its header row.
                if (i == items.size() - 1) {
                    currentWrapItems.add(new CanvasItem(canvas));
                    this.canvasWraps.add(new CanvasWrap(canvas, library.getColor(), currentWrapItems));
                }
            }
        }
    }

    public static class CanvasWrap {
        CanvasSet canvas;
        int seq;
        ArrayList<CanvasItem> items = new ArrayList<>();
        CanvasWrapType type;

        public enum CanvasWrapType {
            SECTION,
            ITEM
        }

        public CanvasWrap(CanvasSet canvas, int seq) {
            this.type = CanvasWrapType.SECTION;
            this.canvas = canvas;
            this.seq = seq;
        }

        /**
         * The list is stored by reference; buildWraps starts a fresh list after handing one over,
         * so rows never share it.
         */
        public CanvasWrap(CanvasSet canvas, int seq, ArrayList<CanvasItem> items) {
            this.type = CanvasWrapType.ITEM;
            this.canvas = canvas;
            this.seq = seq;
            this.items = items;
        }

        public CanvasSet getCanvas() {
            return this.canvas;
        }

        public ArrayList<CanvasItem> getItems() {
            return this.items;
        }

        public CanvasWrapType getType() {
            return this.type;
        }

        public int getSeq() {
            return this.seq;
        }
    }

    public static class CanvasItem {
        CanvasSet canvas;
        Canvas2 item;
        CanvasItemType type;

        public enum CanvasItemType {
            CANVAS,
            DOWNLOAD
        }

        public CanvasItem(CanvasSet canvas, Canvas2 item) {
            this.type = CanvasItemType.CANVAS;
            this.canvas = canvas;
            this.item = item;
        }

        /**
         * Placeholder entry whose item stays null; getType tells it apart from a real canvas.
         */
        public CanvasItem(CanvasSet canvas) {
            this.type = CanvasItemType.DOWNLOAD;
            this.canvas = canvas;
        }

        public CanvasItemType getType() {
            return this.type;
        }

        public CanvasSet getCanvas() {
            return this.canvas;
        }

        public Canvas2 getItem() {
            return this.item;
        }
    }
}
