/*
 * Receives the native ad held when asked, or null while none has loaded.
 */
package TelriZa;

import com.google.android.gms.ads.nativead.NativeAd;

public interface NativeAdCallback {
    void onNativeAdReady(NativeAd nativeAd);
}
