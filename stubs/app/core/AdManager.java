/*
 * Stand-in for the ad network, which can't be had here. It shows no ads: the interstitial counts
 * as loaded once init has run, and showInterstitial shows nothing and reports it closed at once.
 */
package app.core;

import android.content.Context;

public class AdManager {
    private static AdManager instance;
    private boolean initialized;

    public interface InterstitialListener {
        void onAdClosed();
    }

    public static synchronized AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void init(Context context) {
        initialized = true;
    }

    public boolean isInterstitialLoaded() {
        return initialized;
    }

    public void showInterstitial(InterstitialListener listener) {
        listener.onAdClosed();
    }
}
