/*
 * Contract for listeners that are asked for items for a Canvas2, told to refresh, and told when a
 * GalleryItem is added or changed.
 */
package com.valravan.newcolorus.callbacks;

import com.valravan.newcolorus.dto.GalleryItem;
import com.valravan.newcolorus.dto.canvas.Canvas2;

public interface ItemListener {

    public void requestItems(Canvas2 canvas);

    public void onRefresh();

    public void onItemAdded(GalleryItem item);

    public void onItemChanged(GalleryItem item);

}
