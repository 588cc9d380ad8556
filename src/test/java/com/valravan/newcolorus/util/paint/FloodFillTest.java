/*
 * Checks FloodFill.fill on a 5×4 mask split by a wall: filled pixels get the colour, the filled
 * part of the mask is cleared, and one span callback fires per row.
 */
package com.valravan.newcolorus.util.paint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class FloodFillTest {
    // 5x4 mask: a wall in column 2 splits the left region from the right one
    private static final int W = 5, H = 4;

    private static byte[] mask() {
        byte[] m = new byte[W * H];
        for (int i = 0; i < m.length; i++) {
            // The wall is column 2, so every row reads 1 1 0 1 1.
            m[i] = (byte) (i % W == 2 ? 0 : 1);
        }
        return m;
    }

    @Test
    public void fillReachesExactlyItsRegionAndClearsTheMask() {
        byte[] m = mask();
        int[] pixels = new int[W * H];
        final int[] spans = {0};
        new FloodFill().fill(0, 0, W, H, m, pixels, 0xff00ff00, (start, end) -> spans[0]++);
        for (int i = 0; i < pixels.length; i++) {
            int col = i % W;
            assertEquals("pixel " + i, col < 2 ? 0xff00ff00 : 0, pixels[i]);
            // The filled left columns and the wall end up 0, while the untouched right columns
            // keep 1.
            assertEquals(col == 2 || col < 2 ? 0 : 1, m[i]);
        }
        // The left region is two pixels wide in each of 4 rows, giving exactly H callbacks.
        assertEquals(H, spans[0]);
    }

    @Test
    public void fillWithoutColourPaintsBlackAndIsUnmaskedAfterwards() {
        byte[] m = mask();
        int[] pixels = new int[W * H];
        FloodFill fill = new FloodFill();
        // Seeds the bottom-right corner with no colour and no callback; pixel (3,3), index 18,
        // must come out opaque black.
        fill.fill(4, 3, W, H, m, pixels, null, null);
        assertEquals(0xff000000, pixels[3 * W + 3]);
        assertEquals(0, pixels[0]);
        // (3,0) lies in the filled right region and (0,0) in the untouched left one; (0,H) lies
        // one row below the mask and still reads as unmasked.
        assertEquals(true, fill.isUnmasked(3, 0, W, m));
        assertEquals(false, fill.isUnmasked(0, 0, W, m));
        assertEquals(true, fill.isUnmasked(0, H, W, m));
    }
}
