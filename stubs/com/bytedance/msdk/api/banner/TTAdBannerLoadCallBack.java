// Stand-in for the GroMore mediation SDK: the outcome of loading a banner.
package com.bytedance.msdk.api.banner;

import com.bytedance.msdk.api.AdError;

public interface TTAdBannerLoadCallBack {
    void onAdLoaded();

    void onAdFailedToLoad(AdError adError);
}
