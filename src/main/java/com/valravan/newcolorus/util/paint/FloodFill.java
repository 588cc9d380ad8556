/*
 * Fills a connected region of a row-major pixel buffer with a queue-driven scanline fill guided by
 * a byte mask, where 1 marks a fillable pixel and 0 marks a blocked or already filled one. fill
 * widens each dequeued seed to its full horizontal run and paints that run with a solid color, or
 * with a tiled pattern through fillTiled. It then zeroes the run in the mask so it is never
 * painted twice, reports it to a SpanListener, and queues one seed per open run in the rows above
 * and below. The fill consumes the mask, so callers that need it afterwards pass a copy.
 */
package com.valravan.newcolorus.util.paint;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class FloodFill {

    /**
     * Fills the masked area around a point with a solid color or a tiled pattern, span by span
     */
    public void fill(int x, int y, int width, int height, byte[] fillMask, int[] pixels, Object source, SpanListener listener) {
        Queue<QueueNode> queue = new LinkedList<QueueNode>();
        queue.add(new QueueNode(x, y));

        // Mode 1 paints an Integer ARGB color and mode 2 tiles a Bitmap; any other source falls
        // back to opaque black.
        int mode = 0;
        PatternSource pat = null;

        if (source instanceof Integer) {
            mode = 1;
        } else if (source instanceof Bitmap) {
            mode = 2;
            pat = new PatternSource((Bitmap) source);
        }

        while (!queue.isEmpty()) {

            boolean spanLeft, spanRight;
            QueueNode root = queue.remove();

            x = root.x;
            y = root.y;

            int rowStart = y * width;
            int index = rowStart + x;
            // A seed can be queued more than once, or can land in a run that an earlier span
            // already cleared, so cells that are not 1 are skipped instead of being repainted.
            if (fillMask[index] != 1) {
                continue;
            }
            int x1 = x;
            int x2 = x;
            while (x1 >= 0 && fillMask[rowStart + x1] == 1) {
                x1--;
            }
            // x1 stopped one cell past the run's left edge, so stepping it back points at the
            // first fillable cell; x2 is an exclusive end.
            x1++;
            while (x2 < width && fillMask[rowStart + x2] != 0) {
                x2++;
            }
            if (mode == 1) {
                //fill color
                Arrays.fill(pixels, rowStart + x1, rowStart + x2, (Integer) source);
            } else if (mode == 2) {
                //fill pattern
                fillTiled(pixels, rowStart + x1, rowStart + x2, x1, y, pat);
            } else {
                //fill color(Default)
                Arrays.fill(pixels, rowStart + x1, rowStart + x2, 0xff000000);
            }
            int start = rowStart + x1;
            int end = rowStart + x2;
            // Clearing the run marks it done, which stops neighbouring rows from queueing it
            // again.
            Arrays.fill(fillMask, start, end, (byte) 0x00);
            if (listener != null) {
                listener.onSpanFilled(start, end);
            }
            int aboveStart = rowStart - width;
            int belowStart = rowStart + width;
            spanLeft = spanRight = false;
            // spanLeft and spanRight hold whether the previous cell above and below was open, so
            // each contiguous open run gets a single seed; for an above row of 0 1 1 0 1, seeds go
            // at x=1 and x=4.
            for (; x1 < x2; x1++) {
                if (y > 0) {
                    boolean open = fillMask[aboveStart + x1] != 0;
                    if (open && !spanLeft) {
                        queue.add(new QueueNode(x1, y - 1));
                    }
                    spanLeft = open;
                }
                int below = y + 1;
                if (below < height) {
                    boolean open = fillMask[belowStart + x1] != 0;
                    if (open && !spanRight) {
                        queue.add(new QueueNode(x1, below));
                    }
                    spanRight = open;
                }
            }
        }
    }

    public boolean isUnmasked(int x, int y, int width, byte[] fillMask) {
        int idx = y*width+x;
        // Indexes past the end of the mask count as unmasked, the same as line or already filled
        // pixels whose mask value is 0.
        if (idx >= fillMask.length) return true;
        return fillMask[idx] != 0x00 ? false : true;
    }

    /**
     * Fills a span with a tiled pattern
     */
    public void fillTiled(int[] pixels, int start, int end, int x, int y, PatternSource pat) {
        int patWidth = pat.getWidth();
        int patHeight = pat.getHeight();

        while (start < end) {
            // Pattern coordinates wrap on the image position, so tiles line up across spans; with
            // an 8-pixel-wide pattern, x=10 reads column 2.
            pixels[start++] = pat.pixelAt(x % patWidth, y % patHeight);
            x++;
        }
    }

    private class PatternSource
    {
        private int width, height;
        private int[] pixels;

        public PatternSource(Bitmap bmp) {
            width = bmp.getWidth();
            height = bmp.getHeight();
            pixels = new int[width * height];
            // Copies the whole bitmap once into a row-major array, so pixelAt is a plain array
            // lookup during the fill.
            bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public int pixelAt(int x, int y) {
            if (pixels != null) {
                return pixels[y * getWidth() + x];
            } else {
                return 0xff000000;
            }
        }
    }

    /**
     * Notified with the index range of each filled span
     */
    public interface SpanListener
    {
        public void onSpanFilled(int start, int end);
    }

    private class QueueNode {
        public int x, y;

        public QueueNode(int x, int y) {
            this.x = x;
            this.y = y;
        }
    }
}
