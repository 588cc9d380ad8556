// Stand-in for the RenderScript Element: the only element here is a 4-byte ARGB pixel.
package android.support.v8.renderscript;

public class Element {
    static final Element PIXEL = new Element();

    private Element() {
    }
}
