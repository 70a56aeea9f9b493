package utility;

import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.s0;

/**
 * Every override only forwards to the superclass with the same arguments, so behaviour matches
 * FirebaseMessagingService.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void d(Intent intent) {
        super.d(intent);
    }

    @Override
    public boolean e(Intent intent) {
        return super.e(intent);
    }

    @Override
    protected Intent c(Intent intent) {
        return super.c(intent);
    }

    @Override
    public void p() {
        super.p();
    }

    @Override
    public void q(s0 message) {
        super.q(message);
    }

    @Override
    public void r(String str) {
        super.r(str);
    }

    @Override
    public void s(String str) {
        super.s(str);
    }

    @Override
    public void t(String str, Exception exc) {
        super.t(str, exc);
    }
}
