/*
 * Keeps a grid cell's row and column with two paints: the one set by setPaint as its default and
 * the one currently selected. setPaint resets both to the same paint, while setSelectedPaint
 * changes only the selection, so the default stays in place for isDefaultPaintEnabled.
 */
package com.valravan.newcolorus.dto;

import android.content.Context;

import com.valravan.newcolorus.common.info.ObjectUtils;

public class PaintSlot {

	public int row;
	public int col;

	public WorkColor defaultPaint;
	public WorkColor selectedPaint;

	public int getRow() { return this.row; }
	public int getCol() { return this.col; }
	public WorkColor getSelectedPaint() { return selectedPaint; }

	public void setPaint(WorkColor paint) {
		this.defaultPaint = paint;
		this.selectedPaint = paint;
	}

	public void setSelectedPaint(WorkColor paint) {
		this.selectedPaint = paint;
	}

	public void setPosition(int row, int col) {
		this.row = row;
		this.col = col;
	}

	/**
	 * Returns a boxed color int for COLOR or the bitmap from loadBitmap for IMAGE_PATTERN; with no
	 * selection, no color type or any other type the result is null.
	 */
	public Object resolvePaint(Context context)
	{
		Object result = null;

		if (!ObjectUtils.isNull(this.selectedPaint) && !ObjectUtils.isNull(this.selectedPaint.getColorType())) {
			switch (this.selectedPaint.getColorType()) {
				case COLOR:result = this.selectedPaint.getColorInt();break;
				case IMAGE_PATTERN:result = this.selectedPaint.loadBitmap(context);break;
			}
		}

		return result;
	}

	/**
	 * Returns 0 when no paint is selected.
	 */
	public int getSelectedPaintId()
	{
		int result = 0;
		if (!ObjectUtils.isNull(this.selectedPaint)) {
			result = this.selectedPaint.getColorSeq();
		}

		return result;
	}

	public boolean isDefaultPaintEnabled()
	{
		boolean result = false;
		if (!ObjectUtils.isNull(this.defaultPaint)) {
			result = this.defaultPaint.isEnabled();
		}

		return result;
	}

	public String toString()
	{
		// Builds row|col followed by the default paint's color seq written twice; defaultPaint
		// must be non-null here.
		String result = "" + this.row + "|" + this.col + "|" + this.defaultPaint.getColorSeq() + "|" + this.defaultPaint.getColorSeq();
		return result;
	}
}
