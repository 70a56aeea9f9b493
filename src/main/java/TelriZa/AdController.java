/*
 * Routes the game's ad requests to three managers: AdMob (Google Mobile Ads), IronSource, and a
 * native-ad manager. Interstitials try AdMob first and fall back to IronSource. Rewarded videos
 * try IronSource first and fall back to AdMob. Rewarded interstitials go only to AdMob. Every show
 * path reports back through a RewardCallback. The interstitial path still answers its caller when
 * no ad can be shown.
 */
package TelriZa;

import android.app.Activity;
import android.widget.Toast;

import utility.AdPlacements;
import utility.GamePreferences;

public class AdController {
    Activity activity;
    IronSourceAdManager ironSourceManager;
    AdMobAdManager adMobManager;
    RewardCallback rewardCallback;
    NativeAdManager nativeAdManager;

    /**
     * The AdMob and IronSource constructors start SDK setup and the first AdMob rewarded and
     * interstitial loads, so building the managers here begins that work at once. The native
     * manager loads nothing until it is asked.
     */
    public AdController(Activity activity) {
        this.activity = activity;
        ironSourceManager = new IronSourceAdManager(activity);
        adMobManager = new AdMobAdManager(activity);
        nativeAdManager = new NativeAdManager(this.activity);
    }

    public void reloadNativeAd() {
        nativeAdManager.refreshNativeAd();
    }

    /**
     * Preloads an interstitial on both networks for a later showInterstitial.
     */
    public void loadAd() {
        adMobManager.loadInterstitial();
        ironSourceManager.loadInterstitial();
    }

    public boolean isRewardedInterstitialReady() {
        return adMobManager.isRewardedInterstitialReady();
    }

    public boolean isNativeAdReady() {
        if (nativeAdManager != null)
            return nativeAdManager.hasNativeAd();
        else
            return false;
    }

    public void loadRewardedInterstitial() {
        adMobManager.loadRewardedInterstitial();
    }

    public void requestNativeAd(final NativeAdCallback nativeAdCallback) {
        // Starts a load when none is held; the callback also gets the ad once it loads.
        nativeAdManager.hasNativeAd();
        nativeAdManager.requestNativeAd(nativeAdCallback);
    }

    public void showRewardedVideo(final RewardCallback rewardCallback) {
        showRewardedVideoOfType(AdPlacements.defaultRewardedVideo, rewardCallback);
    }

    /**
     * IronSource is checked first, the same order showRewardedVideoOfType uses to pick a network,
     * so true here means that method will show an ad.
     */
    public boolean isRewardedVideoReady() {
        if (ironSourceManager.isRewardedVideoAvailable()) {
            return true;
        } else if (adMobManager.isRewardedReady()) {
            return true;
        }
        return false;
    }

    public void showRewardedInterstitial(Activity activity, final RewardCallback rewardCallback) {
        adMobManager.showRewardedInterstitial(activity, rewardCallback);
    }

    public void showInterstitial(final RewardCallback rewardCallback) {
        this.rewardCallback = rewardCallback;
        // Offline or rated players see no ad and get (false, 1) at once. When both networks hold
        // an interstitial, AdMob wins.
        if (GamePreferences.isNetworkConnected(activity) && !GamePreferences.isRated()) {
            if (adMobManager != null && adMobManager.isInterstitialReady()) {
                adMobManager.showInterstitial(this.rewardCallback);
            } else if (ironSourceManager != null && ironSourceManager.isInterstitialReady()) {
                ironSourceManager.showInterstitial(this.rewardCallback);
            } else {
                // Both networks are asked to load so a later call can find an ad. AdMob's
                // loadInterstitial returns at once if it already holds one.
                if (ironSourceManager != null)
                    ironSourceManager.loadInterstitial();
                if (adMobManager != null)
                    adMobManager.loadInterstitial();

                // The caller gets an immediate (true, 1), so its flow goes on without an ad.
                rewardCallback.onRewardResult(true, 1);
            }

        } else {
            rewardCallback.onRewardResult(false, 1);
        }
    }

    /**
     * Unlike showInterstitial, the offline and no-ad cases only show a toast and never call
     * rewardCallback, so callers must not wait on it in those cases.
     */
    public void showRewardedVideoOfType(String adType, RewardCallback rewardCallback) {
        this.rewardCallback = rewardCallback;
        if (GamePreferences.isNetworkConnected(activity)) {
            if (ironSourceManager.isRewardedVideoAvailable()) {
                ironSourceManager.showRewardedVideo(adType, this.rewardCallback);
            } else if (adMobManager.isRewardedReady()) {
                adMobManager.showRewarded(adType, this.rewardCallback);
            } else {
                // Only AdMob is asked for a new rewarded ad here; the IronSource SDK is only
                // queried for availability in this class.
                adMobManager.loadRewarded();
                Toast.makeText(activity, "Video ad is not available, please try again.", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(activity, "Cross check your internet connectivity and try again.", Toast.LENGTH_SHORT).show();
        }
    }
}
