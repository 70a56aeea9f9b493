/*
 * Holds at most one AdMob native ad and hands it to the most recently registered NativeAdCallback.
 * Loads start lazily from hasNativeAd or refreshNativeAd, and are skipped for rated players, while
 * a load is in flight, or while an ad is held. A successful load replaces the held ad and calls
 * requestNativeAd again so the waiting callback receives it. isLoading is cleared on success, on
 * failure, and when a result is discarded.
 */
package TelriZa;

import android.app.Activity;
import android.os.Build;
import android.util.Log;

import com.dorlario.rummy500.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;

import utility.GamePreferences;

public class NativeAdManager {
    private NativeAd nativeAd = null;
    private boolean isLoading;
    Activity activity;
    AdLoader.Builder adLoaderBuilder;
    AdLoader adLoader;
    NativeAdCallback nativeAdCallback;

    public NativeAdManager(Activity activity) {
        this.activity = activity;

    }

    private void loadNativeAd() {
        if (!GamePreferences.isRated() && !isLoading && nativeAd == null) {
            isLoading = true;
            adLoaderBuilder = new AdLoader.Builder(activity, activity.getResources().getString(R.string.id_NativeAd_admob));

            adLoaderBuilder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd nativeAd) {
                    Log.d("_NativeAdView", "onNativeAdLoaded: ");
                    // isDestroyed exists only from API 17; on older versions only isFinishing is
                    // checked. An ad arriving for a closed activity is destroyed rather than kept.
                    boolean isDestroyed = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        isDestroyed = activity.isDestroyed();
                    }
                    if (isDestroyed || activity.isFinishing()) {
                        nativeAd.destroy();
                        isLoading = false;
                        return;
                    }
                    if (adLoaderBuilder.build().isLoading()) {

                    } else {
                        if (NativeAdManager.this.nativeAd != null) {
                            NativeAdManager.this.nativeAd.destroy();
                            NativeAdManager.this.nativeAd = null;
                        }
                        NativeAdManager.this.nativeAd = nativeAd;
                        isLoading = false;
                        // Delivers the new ad to the callback registered last; if none is set,
                        // nothing is delivered.
                        requestNativeAd(nativeAdCallback);
                    }
                }
            });

            adLoader = adLoaderBuilder.withAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    String error = String.format("domain: %s, code: %d, message: %s", loadAdError.getDomain(),
                            loadAdError.getCode(),
                            loadAdError.getMessage());
                    Log.d("_NativeAdView", "onAdFailedToLoad: " + error);

                    isLoading = false;
                }
            }).build();
            adLoader.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * When an ad is held, it and the stored callback are both dropped, so the next ad goes only to
     * a callback registered afterward. With no ad held, the callback is kept.
     */
    public void refreshNativeAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
            nativeAdCallback = null;
        }
        loadNativeAd();
    }

    protected boolean hasNativeAd() {
        if (nativeAd == null) {
            loadNativeAd();
        }
        return nativeAd != null;
    }

    /**
     * The callback is answered at once, with the held ad or with null while none is loaded. It is
     * also kept so a later successful load can deliver again. A null argument just clears the
     * stored callback.
     */
    public void requestNativeAd(NativeAdCallback nativeAdCallback) {
        this.nativeAdCallback = nativeAdCallback;
        if (nativeAd != null && nativeAdCallback != null) {
            nativeAdCallback.onNativeAdReady(nativeAd);
        } else if (nativeAdCallback != null) {
            nativeAdCallback.onNativeAdReady(null);
        }
    }
}
