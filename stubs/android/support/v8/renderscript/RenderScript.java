// Stand-in for the RenderScript support library context: the scripts here run in plain Java, so it holds nothing.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /**
     * Does nothing here, while RenderScript's destroy releases its context.
     */
    public void destroy() {
    }
}
