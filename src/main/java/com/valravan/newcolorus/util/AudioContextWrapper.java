/*
 * Wraps a Context so that audio service lookups are answered by the application context, while
 * every other system service name goes to the wrapped base as usual.
 */
package com.valravan.newcolorus.util;

import android.content.Context;
import android.content.ContextWrapper;

public class AudioContextWrapper extends ContextWrapper {
    public AudioContextWrapper(Context base) {
        super(base);
    }

    @Override
    public Object getSystemService(String name) {
        return AUDIO_SERVICE.equals(name) ? getApplicationContext().getSystemService(name) : super.getSystemService(name);
    }

    public static ContextWrapper wrap(Context context) {
        return new AudioContextWrapper(context);
    }
}
