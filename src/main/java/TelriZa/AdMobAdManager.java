/*
 * Holds at most one loaded AdMob ad of each format (rewarded, interstitial, rewarded
 * interstitial), where a null field means not ready. Load methods skip work while a field is set,
 * and the show paths clear it so the next load fetches a fresh ad. Each show installs a
 * FullScreenContentCallback that sets GameUtils.fullScreenAdShowing, which AppOpenManager reads,
 * and reports the outcome to the caller's RewardCallback. Rewarded and interstitial ads start
 * loading at construction; rewarded interstitials load only on request.
 */
package TelriZa;

import android.app.Activity;
import android.util.Log;

import com.dorlario.rummy500.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd;
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback;

import utility.AdPlacements;
import utility.GamePreferences;
import utility.GameUtils;

public class AdMobAdManager {

    private final Activity activity;
    /**
     * Set by showRewarded and read in its dismissal callback. A second showRewarded before the
     * first ad is dismissed replaces the callback the first ad reports to.
     */
    RewardCallback rewardCallback;
    String adType;
    private RewardedAd rewardedAd;
    /**
     * Shared by the rewarded and rewarded-interstitial flows. Each show resets it to null before
     * showing, so a reward from an earlier ad cannot count for the current one.
     */
    private RewardItem rewardItem;
    /**
     * True only once onUserEarnedReward fires during the current showRewarded.
     */
    private boolean rewardEarned;
    private RewardedInterstitialAd rewardedInterstitialAd;
    InterstitialAd interstitialAd;


    public AdMobAdManager(Activity activity) {
        this.activity = activity;

        loadRewarded();
        loadInterstitial();
    }

    public boolean isRewardedInterstitialReady() {
        return rewardedInterstitialAd != null;
    }

    public boolean isInterstitialReady() {
        return interstitialAd != null;
    }

    public boolean isRewardedReady() {
        return rewardedAd != null;
    }

    /**
     * Skipped for rated players or while an ad is already held. A failed load only logs and leaves
     * the field null, so the next call tries again.
     */
    public void loadRewardedInterstitial() {
        if (!GamePreferences.isRated() && rewardedInterstitialAd == null) {
            rewardedInterstitialAd = null;
            RewardedInterstitialAd.load(activity, activity.getString(R.string.id_RewardedInt_admob),
                    new AdRequest.Builder().build(), new RewardedInterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(RewardedInterstitialAd ad) {
                            rewardedInterstitialAd = ad;
                            Log.v("AdMobRewardAd___", "RewardedInterstitialAd________onAdLoaded");

                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            Log.v("AdMobRewardAd___", "RewardedInterstitialAd________onAdFailedToLoad: " + loadAdError.getMessage());
                        }
                    });
        }
    }

    /**
     * The early return keeps a loaded but unshown ad from being replaced. It is also why the show
     * callbacks clear the field before calling this again.
     */
    public void loadInterstitial() {
        if (interstitialAd != null) {
            return;
        }
        InterstitialAd.load(activity, activity.getResources().getString(R.string.id_InterstitialAd_admob), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                Log.i("AdMobRewardAd___", adError.getMessage());
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                AdMobAdManager.this.interstitialAd = interstitialAd;
                Log.i("AdMobRewardAd___", "onAdLoaded");
            }
        });
    }

    /**
     * Package-private; AdController calls it when neither network has a rewarded video ready.
     */
    void loadRewarded() {
        if (rewardedAd == null) {

            RewardedAd.load(activity, activity.getString(R.string.id_RewardedAd_admob), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d("AdMobRewardAd___", loadAdError.getMessage());
                    rewardedAd = null;
                    Log.d("AdMobRewardAd___", "onAdFailedToLoad: ");
                }

                @Override
                public void onAdLoaded(RewardedAd ad) {
                    rewardedAd = ad;
                    Log.d("AdMobRewardAd___", "onAdLoaded");
                }
            });
        }
    }

    //To Show Rewarded Interstitial
    public void showRewardedInterstitial(Activity activity, final RewardCallback rewardCallback) {
        // With no ad held the call does nothing and rewardCallback is never invoked.
        if (rewardedInterstitialAd != null) {
            rewardItem = null;
            rewardedInterstitialAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.v("AdMobRewardAd___", "RewardedInterstitialAd________onUserEarnedReward: " + rewardItem.getAmount());
                    AdMobAdManager.this.rewardItem = rewardItem;
                }
            });
            rewardedInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {

                    Log.v("AdMobRewardAd___", "RewardedInterstitialAd________onAdDismissedFullScreenContent");

                    // The callback runs only when a reward was earned, so a dismissal without a
                    // reward, or a failed show, sends nothing to the caller.
                    int amount = -1;
                    if (rewardItem != null) {
                        amount = rewardItem.getAmount();
                        rewardCallback.onRewardResult(true, amount);
                    }
                    GameUtils.fullScreenAdShowing = false;
                    rewardedInterstitialAd = null;
                    rewardItem = null;

                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    Log.v("AdMobRewardAd___", "RewardedInterstitialAd________onAdFailedToShowFullScreenContent");

                    rewardItem = null;
                    rewardedInterstitialAd = null;
                    GameUtils.fullScreenAdShowing = false;

                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // GameUtils.fullScreenAdShowing is set true while this ad is on screen, and dismissal sets
                    // it back to false.
                    GameUtils.fullScreenAdShowing = true;
                    Log.v("AdMobRewardAd___", "RewardedInterstitialAd________onAdShowedFullScreenContent");

                }
            });
        }
    }

    //To Show Interstitial
    public void showInterstitial(final RewardCallback rewardCallback) {

        Log.d("AdMobRewardAd___", "ShowInterstitialAd: ");

        // Returns without calling rewardCallback; AdController only calls this after
        // isInterstitialReady is true.
        if (interstitialAd == null) {
            Log.d("AdMobRewardAd___", "The interstitial ad wasn't ready yet.");
            return;
        }
        interstitialAd.show(activity);

        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                GameUtils.fullScreenAdShowing = false;
                // Dismissal reports (false, -1) and a failed show reports (false, 1). AdController
                // passes these straight to its caller.
                if (rewardCallback != null) {
                    rewardCallback.onRewardResult(false, -1);
                }

                // The field must be cleared first, otherwise loadInterstitial would return early
                // and no new ad would load.
                interstitialAd = null;
                loadInterstitial();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                if (rewardCallback != null) {
                    rewardCallback.onRewardResult(false, 1);
                }

                interstitialAd = null;
                GameUtils.fullScreenAdShowing = false;
                loadInterstitial();
            }

            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
                GameUtils.fullScreenAdShowing = true;

            }
        });
    }

    public void showRewarded(final String adType, final RewardCallback rewardCallback) {
        this.rewardCallback = rewardCallback;
        this.adType = adType;
        // Per-show state is reset here and read later by the dismissal callback.
        rewardItem = null;
        rewardEarned = false;
        // With no rewarded ad held, this only logs, and the caller's callback is not invoked.
        if (rewardedAd != null) {
            rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // For the diamond placement the amount is always 1. Otherwise it is the earned
                    // item's amount, or 300 when none arrived. Example: a player closes a
                    // non-diamond ad early, so rewardItem is null and rewardEarned is false, and
                    // the callback gets (false, 300).
                    Log.d("AdMobRewardAd___", "Ad was dismissed.");
                    GameUtils.fullScreenAdShowing = false;
                    // when dismissed, load a new ad.
                    if (AdMobAdManager.this.adType.contentEquals(AdPlacements.getDiamondAction)) {
                        AdMobAdManager.this.rewardCallback.onRewardResult(rewardEarned, 1);
                    } else {
                        if (rewardItem != null) {
                            AdMobAdManager.this.rewardCallback.onRewardResult(rewardEarned, rewardItem.getAmount());
                        } else {
                            AdMobAdManager.this.rewardCallback.onRewardResult(rewardEarned, 300);
                        }
                    }
                    // rewardedAd was already cleared in onAdShowedFullScreenContent, so this call
                    // passes the null check and fetches a new ad.
                    loadRewarded();
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    rewardEarned = false;
                    GameUtils.fullScreenAdShowing = false;
                    // rewardItem was reset before show, so a failed show normally reports (false,
                    // 300), even for the diamond placement.
                    AdMobAdManager.this.rewardCallback.onRewardResult(rewardEarned, rewardItem != null ? rewardItem.getAmount() : 300);
                    // The ad that failed is dropped, so loadRewarded fetches a new one.
                    rewardedAd = null;
                    loadRewarded();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    Log.d("AdMobRewardAd___", "Ad was shown.");
                    // Clearing the ad as soon as it appears makes isRewardedReady false while it
                    // plays, so the same ad is never offered twice.
                    rewardedAd = null;
                    GameUtils.fullScreenAdShowing = true;
                }
            });
            rewardedAd.show(activity, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Stored for the dismissal callback, which is where the amount is actually
                    // reported.
                    AdMobAdManager.this.rewardItem = rewardItem;
                    rewardEarned = true;
                    Log.d("AdMobRewardAd___", "onUserEarnedReward: --->    mRewardItem   " + AdMobAdManager.this.rewardItem.toString());
                }
            });
        } else {
            Log.d("TAG", "The rewarded ad wasn't ready yet.");
        }
    }
}
