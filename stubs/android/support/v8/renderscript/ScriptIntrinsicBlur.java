// Stand-in for RenderScript's ScriptIntrinsicBlur: a Gaussian blur of ARGB pixels in plain Java.
package android.support.v8.renderscript;

public class ScriptIntrinsicBlur {
    private float radius = 5f;
    private Allocation input;

    private ScriptIntrinsicBlur() {
    }

    /**
     * Both arguments are ignored. RenderScript's own create throws RSIllegalArgumentException when
     * the element is neither U8 nor U8_4, while this stub accepts any element.
     */
    public static ScriptIntrinsicBlur create(RenderScript rs, Element element) {
        return new ScriptIntrinsicBlur();
    }

    /**
     * Radius in pixels, 0 < radius <= 25.
     */
    public void setRadius(float radius) {
        // There is no range check here. RenderScript throws RSIllegalArgumentException for a
        // radius outside 0 < radius <= 25, while this stub stores any value.
        this.radius = radius;
    }

    public void setInput(Allocation input) {
        this.input = input;
    }

    /**
     * Blurs the input into output: premultiplied channels, one horizontal and one vertical pass,
     * edge pixels repeated past the border.
     */
    public void forEach(Allocation output) {
        int width = input.getWidth();
        int height = input.getHeight();
        float[] kernel = kernel();
        int r = kernel.length / 2;

        int size = width * height;
        float[][] channels = new float[4][size];
        for (int i = 0; i < size; i++) {
            int c = input.pixels[i];
            float a = (c >>> 24) / 255f;
            channels[0][i] = a;
            channels[1][i] = ((c >> 16) & 0xff) * a;
            channels[2][i] = ((c >> 8) & 0xff) * a;
            channels[3][i] = (c & 0xff) * a;
        }

        float[] tmp = new float[size];
        for (float[] ch : channels) {
            for (int y = 0; y < height; y++) {
                int row = y * width;
                for (int x = 0; x < width; x++) {
                    float sum = 0;
                    for (int k = -r; k <= r; k++) {
                        int xx = Math.min(width - 1, Math.max(0, x + k));
                        sum += ch[row + xx] * kernel[k + r];
                    }
                    tmp[row + x] = sum;
                }
            }
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    float sum = 0;
                    for (int k = -r; k <= r; k++) {
                        int yy = Math.min(height - 1, Math.max(0, y + k));
                        sum += tmp[yy * width + x] * kernel[k + r];
                    }
                    ch[y * width + x] = sum;
                }
            }
        }

        for (int i = 0; i < size; i++) {
            float a = channels[0][i];
            int alpha = clamp(Math.round(a * 255));
            if (alpha == 0) {
                output.pixels[i] = 0;
                continue;
            }
            int red = clamp(Math.round(channels[1][i] / a));
            int green = clamp(Math.round(channels[2][i] / a));
            int blue = clamp(Math.round(channels[3][i] / a));
            output.pixels[i] = (alpha << 24) | (red << 16) | (green << 8) | blue;
        }
    }

    private float[] kernel() {
        int r = (int) Math.ceil(radius);
        float sigma = radius * 0.4f + 0.6f;
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        return kernel;
    }

    private static int clamp(int value) {
        return Math.min(255, Math.max(0, value));
    }

    public void destroy() {
        input = null;
    }
}
