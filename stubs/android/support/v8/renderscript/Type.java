// Stand-in for the RenderScript Type: the size and element of an allocation.
package android.support.v8.renderscript;

public class Type {
    final int width;
    final int height;

    Type(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Element getElement() {
        return Element.PIXEL;
    }
}
