// Stand-in for the MetaAdApi ad SDK. There is no ad network here: each show plays at once, as to a
// viewer who watches the ad to the end. The last pos and callback are kept, so that a caller can
// answer as the SDK does when a show fails.
package com.meta.android.mpg.cm;

import com.meta.android.mpg.cm.api.IAdCallback;

public class MetaAdApi {
    private static final MetaAdApi instance = new MetaAdApi();
    public int pos;
    public IAdCallback callback;

    public static MetaAdApi get() {
        return instance;
    }

    public void showVideoAd(int pos, IAdCallback.IVideoIAdCallback callback) {
        keep(pos, callback);
        callback.onAdShow();
        callback.onAdReward();
        callback.onAdComplete();
        callback.onAdClose();
    }

    public void showInterstitialAd(int pos, IAdCallback callback) {
        keep(pos, callback);
        callback.onAdShow();
        callback.onAdClose();
    }

    public void showBannerAd(int pos, IAdCallback callback) {
        keep(pos, callback);
        callback.onAdShow();
        callback.onAdClose();
    }

    private void keep(int pos, IAdCallback callback) {
        this.pos = pos;
        this.callback = callback;
    }
}
