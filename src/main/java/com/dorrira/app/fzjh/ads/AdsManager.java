/*
 * Routes all ad calls in the app to one ad network chosen from AdIds.platform when the singleton
 * is first built. init2 must run before any show call, because it stores the activity and starts
 * the chosen SDK. showAd and showRewardedAd then branch on the same platform value. For youmi,
 * showing is handed to a handler on the main looper. Each network's callbacks go to a listener
 * object created with this manager.
 */
package com.dorrira.app.fzjh.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;
import com.dorrira.app.fzjh.AdIds;
import com.dorrira.app.fzjh.sdk.AndroidSdkProvider;
import com.dorrira.app.fzjh.util.Logger;

import net.youmi.android.AdManager;
import net.youmi.android.normal.video.VideoAdListener;
import net.youmi.android.normal.video.VideoAdManager;

public class AdsManager {
    private final AdPlatform platform;
    /**
     * Lazily created in getInstance; synchronization keeps two threads from building two managers.
     */
    private static AdsManager instance;
    /**
     * Null until init2 runs, so showing an ad before then passes a null activity to the SDK.
     */
    Activity activity;
    private Context appContext;
    private Handler handler;
    long lastAdTime;
    public static synchronized AdsManager getInstance(){
        if (instance == null) {
            instance = new AdsManager();
        }
        return instance;
    }

    private AdsManager() {
        Logger.log("AdsManager", "ads = " + AdIds.platform);
        // valueOf is case-sensitive and throws IllegalArgumentException if the string names no
        // constant; for example "Vungle" fails and "vungle" succeeds.
        this.platform = AdPlatform.valueOf(AdIds.platform);
        // A main-looper handler lets showAd be called from any thread for youmi.
        this.handler = new PlatHandler(this, Looper.getMainLooper());
    }

    public void init2(Activity app){
        // The youmi AdManager gets the application context, while the video manager and Unity get
        // the activity itself.
        this.appContext = app.getApplicationContext();
        this.activity = app;
        switch (platform){
            case unityads:
                UnityAds.setDebugMode(false);
                UnityAds.initialize(activity, AdIds.unityGameId, unityAdsListener, false);
                break;
            case youmi:
                AdManager.getInstance(appContext).init(AdIds.youmiAppId, AdIds.youmiAppSecret, false, false);
                // The user id is set before the first video request so that this request carries
                // it.
                VideoAdManager.getInstance(activity).setUserId(AndroidSdkProvider.getIdfv());
                VideoAdManager.getInstance(activity).requestVideoAd(activity);
                break;
            case vungle:
                final VunglePub vunglePub = VunglePub.getInstance();
                vunglePub.init(app, AdIds.vungleAppId);
                vunglePub.setEventListeners(vungleEventListener);
                break;
            case none:
                break;
        }
    }

    /**
     * Returns true when the ad was shown or handed off. For youmi and vungle it returns true
     * without checking whether an ad is available. It returns false for none, and for Unity when
     * the SDK is not ready.
     */
    public boolean showAd(){
        boolean ret = true;
        switch (platform){
            case unityads:
                if (UnityAds.isReady()){
                    UnityAds.show(activity);
                } else {
                    ret = false;
                }
                break;
            case youmi:
                // The video ad is shown on the main thread by the handler
                Message message = handler.obtainMessage();
                message.what = 6001;
                // arg1 carries youmi's ordinal, which is 1 given the declaration order in
                // AdPlatform.
                message.arg1 = AdPlatform.youmi.ordinal();
                handler.sendMessage(message);
                break;
            case vungle:
                final VunglePub vunglePub = VunglePub.getInstance();
                // Create a configuration object for the ad play
                AdConfig overrideConfig = new AdConfig();
                // Incentivized play shows a confirmation dialog when the user cancels; the four
                // texts below fill its title, body and two buttons.
                overrideConfig.setIncentivized(true);
                overrideConfig.setIncentivizedCancelDialogTitle("注意");
                overrideConfig.setIncentivizedCancelDialogBodyText("退出视频播放将无法获得奖励\n确定要退出吗？");
                overrideConfig.setIncentivizedCancelDialogCloseButtonText("确定");
                overrideConfig.setIncentivizedCancelDialogKeepWatchingButtonText("取消");
                vunglePub.playAd(overrideConfig);
                break;
            case none:
                ret = false;
                break;
        }

        return ret;
    }

    /**
     * Only Unity uses a separate rewarded placement; youmi and vungle fall back to showAd and
     * return its result.
     */
    public boolean showRewardedAd() {
        boolean ret = false;
        switch (platform){
            case unityads:
                UnityAds.PlacementState state = UnityAds.getPlacementState("rewardedVideo");
                Logger.log("AdsManager", "state = " + state.name());
                // Only READY shows the ad and returns true; any other state, such as
                // NOT_AVAILABLE, leaves ret false and shows nothing.
                switch (state){
                    case READY:
                        UnityAds.show(activity, "rewardedVideo");
                        ret = true;
                        break;
                }
                break;
            case youmi:
                ret = showAd();
                break;
            case vungle:
                ret = showAd();
                break;
            case none:
                break;
        }
        return ret;
    }

    /**
     * Field initializers run before the constructor body, so each listener is built when the
     * singleton is created, before init2.
     */
    private IUnityAdsListener unityAdsListener = new UnityAdsCallback(this);

    VideoAdListener videoAdListener = new VideoAdCallback(this);

    private EventListener vungleEventListener = new VungleEventListener(this);
}
