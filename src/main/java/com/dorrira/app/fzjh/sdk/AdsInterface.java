/*
 * Contract for an ads backend: check whether an ad is ready, then show one by name.
 */
package com.dorrira.app.fzjh.sdk;

public interface AdsInterface {
    public void showAds(String adsName);

    public boolean isReady();
}
