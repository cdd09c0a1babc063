// Stand-in for the MetaAdApi ad SDK's callback: the events of one ad show.
package com.meta.android.mpg.cm.api;

public interface IAdCallback {
    void onAdShow();
    void onAdClick();
    void onAdShowFailed(int code, String message);
    void onAdClose();

    interface IVideoIAdCallback extends IAdCallback {
        void onAdClickSkip();
        void onAdComplete();
        void onAdClose(Boolean aBoolean);
        void onAdReward();
    }
}
