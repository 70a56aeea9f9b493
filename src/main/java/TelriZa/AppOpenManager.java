/*
 * Keeps one AdMob app-open ad and shows it when the app process returns to the foreground.
 * Activity callbacks track the current activity, which show() needs, and the ProcessLifecycleOwner
 * observer runs onStart on each foreground return. onStart skips the splash screen, rated players,
 * and times when another full-screen ad is up, then randomly skips about half of the remaining
 * cases. loadAd runs again after a dismissal, a failed show, or an attempt with no ad, so an ad is
 * usually ready for the next return.
 */
package TelriZa;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.dorlario.rummy500.HomeScreen;
import com.dorlario.rummy500.R;
import com.dorlario.rummy500.Splash;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

import java.util.Random;

import utility.GamePreferences;
import utility.GameUtils;

public class AppOpenManager implements LifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Static, so it is shared by all instances; it is set in the shown callback and blocks a
     * second show until dismissal resets it.
     */
    private static boolean isShowingAd = false;
    private final GamePreferences application;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private AppOpenAd appOpenAd = null;
    private Activity currentActivity;

    /**
     * Each instance registers itself with the application and the process lifecycle, so two
     * instances would both react to every foreground event.
     */
    public AppOpenManager(GamePreferences application) {
        this.application = application;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        appOpenAd = null;
        loadAd();
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    /**
     * Returns early while an ad is held; otherwise every call starts a new request.
     */
    public void loadAd() {
        if (isAdAvailable()) {
            return;
        }
        loadCallback =
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd appOpenAd) {
                        Log.d("AppOpenManager", "onAdLoaded:  loadCallback");
                        AppOpenManager.this.appOpenAd = appOpenAd;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                    }
                };
        AdRequest request = buildAdRequest();
        // The int argument of this AppOpenAd.load overload is the ad's orientation.
        AppOpenAd.load(
                this.application, this.application.getResources().getString(R.string.id_open_app_ad), request,
                2, loadCallback);
    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void showAdIfAvailable() {
        if (!isShowingAd && isAdAvailable()) {
            Log.d("AppOpenManager", "Will show ad.");
            FullScreenContentCallback fullScreenContentCallback =
                    new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            appOpenAd = null;
                            isShowingAd = false;
                            loadAd();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // The failed ad is dropped so a fresh one loads.
                            appOpenAd = null;
                            loadAd();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            isShowingAd = true;
                        }
                    };
            appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
            // currentActivity is whatever onActivityStarted or onActivityResumed last recorded,
            // and is null after any activity is destroyed until another starts.
            appOpenAd.show(currentActivity);

        } else {
            Log.d("AppOpenManager", "Can not show ad.");
            loadAd();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Destroying the home screen drops the held ad, so after that a new one must load before
        // anything can show.
        if (activity instanceof HomeScreen)
            appOpenAd = null;

        // Cleared when any activity is destroyed, not only the current one.
        currentActivity = null;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        // No app-open ad is ever shown over the splash activity.
        if (currentActivity instanceof Splash) {
            return;
        }
        // Shown on about half of foreground returns, and only when not rated. GameUtils.fullScreenAdShowing is
        // true between another full-screen ad's shown and dismissed callbacks, and no app-open ad
        // is shown in that window.
        if (!GameUtils.fullScreenAdShowing && !GamePreferences.isRated() && new Random().nextBoolean()) {
            // showAdIfAvailable also starts a load when no ad is held, so a skipped foreground
            // return can still prepare one for the next.
            showAdIfAvailable();
        }
        Log.d("AppOpenManager", "onRESUME" + GameUtils.fullScreenAdShowing + GamePreferences.isRated());
    }
}
