/*
 * Wraps the static IronSource SDK for interstitials and rewarded videos. The constructor sets up
 * the SDK for both ad units, uses the advertising id (or the app name when there is none) as the
 * user id, and registers one shared rewarded listener. Per-show state lives in fields (adType,
 * rewardGranted, lastPlacement, rewardCallback), so only one rewarded video is tracked at a time.
 * Results go to the callback from the latest show call, and GameUtils.fullScreenAdShowing is set
 * on open and cleared on close or failure.
 */
package TelriZa;

import android.app.Activity;

import com.dorlario.rummy500.R;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import utility.AdPlacements;
import utility.GameUtils;

public class IronSourceAdManager {
    private boolean rewardGranted = false;
    private Placement lastPlacement;
    String adType;
    private RewardCallback rewardCallback;

    public IronSourceAdManager(Activity activity) {
        // Client-side callbacks deliver the reward event to rewardedVideoListener on the device,
        // which is where rewardGranted gets set.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

        String userId = activity.getResources().getString(R.string.app_name);
        String advertisingId = IronSource.getAdvertiserId(activity);
        // A null or empty advertising id falls back to the app name string.
        if (advertisingId == null || advertisingId.contentEquals("")) {
            advertisingId = userId;
        }
        IronSource.setUserId(advertisingId);

        IronSource.init(activity, activity.getString(R.string.id_Ironsource_App_key),
                IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);

        IronSource.setRewardedVideoListener(rewardedVideoListener);

        IronSource.getOfferwallCredits();
        IntegrationHelper.validateIntegration(activity);
    }

    public boolean isInterstitialReady() {
        return IronSource.isInterstitialReady();
    }

    public boolean isRewardedVideoAvailable() {
        return IronSource.isRewardedVideoAvailable();
    }

    public void loadInterstitial() {
        IronSource.loadInterstitial();
    }

    public void showInterstitial(final RewardCallback rewardCallback) {
        // A new listener is set on each show so it captures this call's rewardCallback, replacing
        // the listener from any earlier show.
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {

            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {

            }

            @Override
            public void onInterstitialAdOpened() {
                GameUtils.fullScreenAdShowing = true;
            }

            @Override
            public void onInterstitialAdClosed() {
                loadInterstitial();
                GameUtils.fullScreenAdShowing = false;

                // Closing reports (true, -1) and a failed show reports (true, 1). Both report
                // true, unlike AdMob's interstitial path, which reports false.
                rewardCallback.onRewardResult(true, -1);
            }

            @Override
            public void onInterstitialAdShowSucceeded() {

            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                loadInterstitial();
                GameUtils.fullScreenAdShowing = false;
                rewardCallback.onRewardResult(true, 1);
            }

            @Override
            public void onInterstitialAdClicked() {

            }
        });
        IronSource.showInterstitial();

    }

    public void showRewardedVideo(final String adType, final RewardCallback rewardCallback) {
        this.adType = adType;
        // Reset before each show so a reward from the previous video cannot carry over.
        rewardGranted = false;
        this.rewardCallback = rewardCallback;
        IronSource.setRewardedVideoListener(rewardedVideoListener);
        IronSource.showRewardedVideo(adType);
    }

    public RewardedVideoListener rewardedVideoListener = new RewardedVideoListener() {

        @Override
        public void onRewardedVideoAdOpened() {
            GameUtils.fullScreenAdShowing = true;
        }

        @Override
        public void onRewardedVideoAdStarted() {
            rewardGranted = false;
        }

        @Override
        public void onRewardedVideoAdEnded() {

        }

        @Override
        public void onRewardedVideoAdRewarded(Placement placement) {
            lastPlacement = placement;
            rewardGranted = true;
        }

        @Override
        public void onRewardedVideoAdClosed() {

            GameUtils.fullScreenAdShowing = false;

            // rewardCallback is null only until the first showRewardedVideo, so events before that
            // are ignored.
            if (rewardCallback != null) {
                // The amount comes from the last rewarded placement. With none recorded, the
                // diamond placement falls back to 1 and others to 300. Example: a first
                // non-diamond video closed before any reward gives (false, 300).
                if (adType.contentEquals(AdPlacements.getDiamondAction)) {

                    rewardCallback.onRewardResult(rewardGranted, lastPlacement != null ? lastPlacement.getRewardAmount() : 1);
                } else {
                    rewardCallback.onRewardResult(rewardGranted, lastPlacement != null ? lastPlacement.getRewardAmount() : 300);
                }
            }
        }

        @Override
        public void onRewardedVideoAvailabilityChanged(boolean available) {
        }

        @Override
        public void onRewardedVideoAdShowFailed(IronSourceError ironSourceError) {
            // A failed show always reports false, with the same fallback amounts as closing.
            rewardGranted = false;
            GameUtils.fullScreenAdShowing = false;

            if (rewardCallback != null) {

                if (adType.contentEquals(AdPlacements.getDiamondAction)) {

                    rewardCallback.onRewardResult(rewardGranted, lastPlacement != null ? lastPlacement.getRewardAmount() : 1);
                } else {

                    rewardCallback.onRewardResult(rewardGranted, lastPlacement != null ? lastPlacement.getRewardAmount() : 300);
                }
            }
        }

        @Override
        public void onRewardedVideoAdClicked(Placement placement) {
        }
    };

}
