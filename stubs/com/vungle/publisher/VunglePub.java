// Stand-in for the Vungle Publisher SDK 5.x: every placement has an ad ready, and playing one reports a fully watched view.
package com.vungle.publisher;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VunglePub {
    private static VunglePub instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<VungleAdEventListener> listeners = new ArrayList<>();

    private VunglePub() {
    }

    public static synchronized VunglePub getInstance() {
        if (instance == null) {
            instance = new VunglePub();
        }
        return instance;
    }

    public boolean isAdPlayable(String placementId) {
        return true;
    }

    public void loadAd(final String placementId) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (VungleAdEventListener listener : new ArrayList<>(listeners)) {
                    listener.onAdAvailabilityUpdate(placementId, true);
                }
            }
        });
    }

    /**
     * No video is shown: the listeners hear the start and then the end of a view watched to the end.
     */
    public void playAd(final String placementId, Object adConfig) {
        // adConfig is ignored here.
        handler.post(new Runnable() {
            @Override
            public void run() {
                for (VungleAdEventListener listener : new ArrayList<>(listeners)) {
                    listener.onAdStart(placementId);
                }
                for (VungleAdEventListener listener : new ArrayList<>(listeners)) {
                    listener.onAdEnd(placementId, true, false);
                }
            }
        });
    }

    public void clearAndSetEventListeners(VungleAdEventListener listener) {
        listeners.clear();
        listeners.add(listener);
    }

    public void clearEventListeners() {
        listeners.clear();
    }

    /**
     * Empty here, unlike the SDK, which needs these to follow the activity's lifecycle.
     */
    public void onPause() {
    }

    public void onResume() {
    }
}
