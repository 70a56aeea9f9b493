/*
 * Owns one AdMob banner view and moves it into the frm_AdView container of whichever activity asks
 * for it. loadBanner builds a fresh AdView and requests an ad only for online players who have not
 * rated, and records in loadRequested whether a request went out. updateBannerVisibility uses
 * rating, connectivity and the isShow flag to attach, hide, rebuild or destroy that view.
 */
package TelriZa;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dorlario.rummy500.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import utility.GamePreferences;

public class BannerAdManager {
    AdView bannerView;
    Activity activity;
    boolean loadRequested;

    public BannerAdManager(Activity activity) {
        this.activity = activity;
        loadBanner();
    }

    /**
     * Each call makes a new AdView without touching the old one, so callers destroy any previous
     * view first, as updateBannerVisibility does.
     */
    private void loadBanner() {

        bannerView = new AdView(activity);
        loadRequested = false;
        bannerView.setAdSize(AdSize.BANNER);
        bannerView.setAdUnitId(activity.getResources().getString(R.string.id_BannerAd_admob));

        AdRequest adRequest = new AdRequest.Builder().build();

        if (!GamePreferences.isRated() && GamePreferences.isNetworkConnected(activity)) {
            bannerView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    Log.d("Banner", "onAdLoaded: ");
                }
            });
            bannerView.loadAd(adRequest);
            loadRequested = true;
        }
    }

    /**
     * Adopts screen as the current activity, whose layout receives the banner.
     */
    public void updateBannerVisibility(Boolean isShow, Activity screen) {
        activity = screen;
        if (!GamePreferences.isRated() && GamePreferences.isNetworkConnected(activity) && isShow) {
            screen.findViewById(R.id.frm_AdView).setVisibility(View.VISIBLE);
            // A banner built while offline was never loaded, so a loaded one replaces it.
            if (!loadRequested) {
                loadBanner();
            }
            // A view can have only one parent, so the banner is detached from the previous
            // screen's container before it is added here.
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
            FrameLayout adContainer = screen.findViewById(R.id.frm_AdView);
            adContainer.addView(bannerView);

        } else {
            // Once a rated player's banner is destroyed the field is null, and later hide calls
            // change nothing, not even the container's visibility.
            if (bannerView != null) {
                if (GamePreferences.isRated()) {
                    if (bannerView != null) {
                        bannerView.destroy();
                        if (bannerView.getParent() != null) {
                            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                        }
                        bannerView = null;
                    }
                    screen.findViewById(R.id.frm_AdView).setVisibility(View.GONE);
                } else {
                    // For players who have not rated, the banner is rebuilt so a fresh one is
                    // ready for the next show. INVISIBLE keeps the slot's layout space, while the
                    // rated branch uses GONE.
                    if (bannerView != null) {
                        bannerView.destroy();
                        if (bannerView.getParent() != null) {
                            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
                        }
                        bannerView = null;
                        loadBanner();
                    }
                    screen.findViewById(R.id.frm_AdView).setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
