// Stand-in for RenderScript's ScriptIntrinsicColorMatrix: applies a colour matrix (here: greyscale) to ARGB pixels in plain Java.
package android.support.v8.renderscript;

public class ScriptIntrinsicColorMatrix {
    // Row-major 3x3 matrix on red, green, blue; alpha is kept. Starts as identity.
    private final float[] matrix = {
            1, 0, 0,
            0, 1, 0,
            0, 0, 1};

    private ScriptIntrinsicColorMatrix() {
    }

    public static ScriptIntrinsicColorMatrix create(RenderScript rs, Element element) {
        // The element is not checked here, while RenderScript throws for an element it does not
        // support.
        return new ScriptIntrinsicColorMatrix();
    }

    /**
     * Each colour channel becomes the luminance 0.299 R + 0.587 G + 0.114 B.
     */
    public void setGreyscale() {
        for (int row = 0; row < 3; row++) {
            matrix[row * 3] = 0.299f;
            matrix[row * 3 + 1] = 0.587f;
            matrix[row * 3 + 2] = 0.114f;
        }
    }

    public void forEach(Allocation input, Allocation output) {
        for (int i = 0; i < input.pixels.length; i++) {
            int c = input.pixels[i];
            int red = (c >> 16) & 0xff;
            int green = (c >> 8) & 0xff;
            int blue = c & 0xff;
            output.pixels[i] = (c & 0xff000000) | (channel(0, red, green, blue) << 16)
                    | (channel(1, red, green, blue) << 8) | channel(2, red, green, blue);
        }
    }

    private int channel(int row, int red, int green, int blue) {
        float v = matrix[row * 3] * red + matrix[row * 3 + 1] * green + matrix[row * 3 + 2] * blue;
        return Math.min(255, Math.max(0, Math.round(v)));
    }

    public void destroy() {
    }
}
