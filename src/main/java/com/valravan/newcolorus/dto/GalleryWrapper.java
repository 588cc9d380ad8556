/*
 * Groups gallery items into rows of up to three entries, where a 4x item is marked QUADRUPLE and a
 * row holds at most one. addItems takes a batch, ranks its items and first tops up rows left short
 * by earlier batches with plain items. It then packs the rest into new rows, deferring extra 4x
 * items to later rows. Short rows stay in pendingWraps between calls, and each call ends by
 * recomputing every row's type from where its quadruple sits.
 */
package com.valravan.newcolorus.dto;

import com.valravan.newcolorus.common.info.ObjectUtils;

import java.util.ArrayList;

public class GalleryWrapper {
    /**
     * The nested GalleryItem shares its simple name with com.valravan.newcolorus.dto.GalleryItem,
     * so the data class is written fully qualified throughout.
     */
    private ArrayList<com.valravan.newcolorus.dto.GalleryItem> items = new ArrayList<>();
    private ArrayList<GalleryWrap> wraps = new ArrayList<>();
    /**
     * Rows with fewer than three entries, waiting to be filled by the next addItems call.
     */
    private ArrayList<GalleryWrap> pendingWraps = new ArrayList<>();
    private int lastSeq;
    private String lastRegDate;

    public ArrayList<com.valravan.newcolorus.dto.GalleryItem> getItems() {
        return this.items;
    }

    public ArrayList<GalleryWrap> getWraps() {
        return this.wraps;
    }

    public int getLastSeq() {
        return this.lastSeq;
    }

    public String getLastRegDate() {
        return lastRegDate;
    }

    public void addItems(ArrayList<com.valravan.newcolorus.dto.GalleryItem> newItems) {
        if (ObjectUtils.isNull(newItems) || newItems.size() <= 0) {
            return;
        }

        // Set base rank
        for (int i = 0; i < newItems.size(); i++) {
            com.valravan.newcolorus.dto.GalleryItem work = newItems.get(i);
            // rank2 continues across batches: with 10 items already held, a batch of 3 gets ranks
            // 10, 11 and 12.
            work.setRank2(this.items.size() + i);
        }

        // Add items
        this.items.addAll(newItems);

        // update last seq & reg date
        this.lastSeq = newItems.get(newItems.size() - 1).getPointValue();
        this.lastRegDate = newItems.get(newItems.size() - 1).getRegDate();

        // Check pending
        ArrayList<GalleryWrap> pendingWrapsCopy = new ArrayList<>();
        for (GalleryWrap pendingWrap : this.pendingWraps) {
            if (pendingWrap.getItemCount() >= 3) {
                pendingWrapsCopy.add(pendingWrap);
            } else {
                ArrayList<com.valravan.newcolorus.dto.GalleryItem> addedItems = new ArrayList<>();
                for (com.valravan.newcolorus.dto.GalleryItem item : newItems) {
                    // Only plain items top up a short row; 4x items are skipped here and stay in
                    // newItems for the packing step.
                    if (!item.isFile4x()) {
                        pendingWrap.addItem(GalleryItem.GalleryItemType.NONE, item);
                        addedItems.add(item);
                    }
                    if (pendingWrap.getItemCount() >= 3) {
                        pendingWrapsCopy.add(pendingWrap);
                        break;
                    }
                }
                // Delete added item from newItems
                newItems.removeAll(addedItems);
            }
        }
        this.pendingWraps.removeAll(pendingWrapsCopy);

        // Build wrapper
        ArrayList<com.valravan.newcolorus.dto.GalleryItem> quadrupleItems = new ArrayList<>();
        // A new row is opened even if top-up used every new item; it then stays empty and pending
        // until a later batch.
        GalleryWrap wrap = new GalleryWrap();
        this.wraps.add(wrap);
        this.pendingWraps.add(wrap);
        for (int i = 0; i < newItems.size(); i++) {
            com.valravan.newcolorus.dto.GalleryItem item = newItems.get(i);

            // A deferred 4x item is placed only at the start of a fresh row. Example: [A4x, B,
            // C4x, D, E] gives [A*, B, D] with C deferred, then [C*, E].
            if (wrap.getItemCount() == 0 && quadrupleItems.size() > 0) {
                com.valravan.newcolorus.dto.GalleryItem quadrupleItem = quadrupleItems.get(0);
                quadrupleItems.remove(0);
                wrap.addItem(GalleryItem.GalleryItemType.QUADRUPLE, quadrupleItem);
            }

            if (wrap.hasQuadruple()) {
                if (item.isFile4x()) {
                    quadrupleItems.add(item);
                } else {
                    wrap.addItem(GalleryItem.GalleryItemType.NONE, item);
                }
            } else {
                if (item.isFile4x()) {
                    wrap.addItem(GalleryItem.GalleryItemType.QUADRUPLE, item);
                } else {
                    wrap.addItem(GalleryItem.GalleryItemType.NONE, item);
                }
            }

            if (wrap.getItemCount() >= 3) {
                this.pendingWraps.remove(wrap);
                // No empty row is opened after the batch's last item.
                if (i < newItems.size() - 1) {
                    wrap = new GalleryWrap();
                    this.wraps.add(wrap);
                    this.pendingWraps.add(wrap);
                }
            }
        }
        // Each 4x item still deferred gets a row of its own, left pending.
        for (com.valravan.newcolorus.dto.GalleryItem item : quadrupleItems) {
            wrap = new GalleryWrap();
            wrap.addItem(GalleryItem.GalleryItemType.QUADRUPLE, item);
            this.wraps.add(wrap);
            this.pendingWraps.add(wrap);
        }

        // Set all type
        for (GalleryWrap wrapTwo : this.wraps) {
            wrapTwo.updateType();
        }
    }

    public static class GalleryItem {
        GalleryItemType type;
        com.valravan.newcolorus.dto.GalleryItem item;

        public enum GalleryItemType {
            NONE,
            QUADRUPLE
        }

        public GalleryItem(GalleryItemType type, com.valravan.newcolorus.dto.GalleryItem item) {
            this.type = GalleryItemType.NONE;
            this.type = type;
            this.item = item;
        }

        public com.valravan.newcolorus.dto.GalleryItem getItem() {
            return this.item;
        }

        public boolean isQuadruple() {
            return this.type == GalleryItemType.QUADRUPLE;
        }
    }

    public static class GalleryWrap {
        ArrayList<GalleryItem> items = new ArrayList<>();
        GalleryWrapType type = GalleryWrapType.NONE;

        public enum GalleryWrapType {
            NONE,
            LEFT,
            RIGHT1,
            RIGHT2
        }

        public ArrayList<GalleryItem> getItems() {
            return this.items;
        }

        public GalleryWrapType getType() {
            return this.type;
        }

        /**
         * The type comes from the index of the first quadruple: 0 gives LEFT, 1 gives RIGHT1, 2 or
         * later gives RIGHT2, and no quadruple gives NONE.
         */
        private void updateType() {
            if (hasQuadruple()) {
                for (int i = 0; i < getItemCount(); i++) {
                    if (this.items.get(i).isQuadruple()) {
                        if (i == 0) {
                            this.type = GalleryWrapType.LEFT;
                        } else if (i == 1) {
                            this.type = GalleryWrapType.RIGHT1;
                        } else {
                            this.type = GalleryWrapType.RIGHT2;
                        }
                        return;
                    }
                }
                return;
            }
            this.type = GalleryWrapType.NONE;
        }

        private int getItemCount() {
            return this.items.size();
        }

        private void addItem(GalleryItem.GalleryItemType type, com.valravan.newcolorus.dto.GalleryItem item) {
            this.items.add(new GalleryItem(type, item));
        }

        private boolean hasQuadruple() {
            for (GalleryItem item : this.items) {
                if (item.isQuadruple()) {
                    return true;
                }
            }
            return false;
        }
    }
}
