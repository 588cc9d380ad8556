package com.valravan.newcolorus.common.util.glide;

import android.content.Context;

import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.b.d;
import com.squareup.okhttp.q;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class GlobalGlideModule implements com.bumptech.glide.e.a_2 {

    /**
     * Applies to every image load in the app; PREFER_ARGB_8888 asks for four bytes per pixel.
     */
    @Override
    public void a(Context context, h_2 builder) {
        builder.a(DecodeFormat.PREFER_ARGB_8888);
    }

    /**
     * One client instance is shared by every load registered below, so both 20-second settings
     * apply to all of them.
     */
    @Override
    public void a(Context context, g_2 glide) {
        q okHttpClient = new q();
        okHttpClient.a(20, TimeUnit.SECONDS);
        okHttpClient.b(20, TimeUnit.SECONDS);
        glide.a(d.class, InputStream.class, new com.bumptech.glide.integration.okhttp.b.a_2(okHttpClient));
    }
}
