/*
 * Signs the player into Google Play Games and opens the game's leaderboard. startSignIn launches
 * the games sign-in screen with request code 1000, and handleSignInResult reads the intent that
 * screen returns. On success, handleSignInResult stores the account and calls showLeaderboard.
 * showLeaderboard fetches the leaderboard intent for the id held in string resources and starts it
 * with request code 9004. A failed or cancelled sign-in shows a dialog instead. isSignedIn asks
 * the sign-in library for the last account rather than reading the stored field.
 */
package utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.dorlario.rummy500.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;

public class GoogleSignInHelper {
    private Activity activity;
    /**
     * Set only by a successful handleSignInResult, so it stays null until then, even when
     * isSignedIn already reports true from an earlier session.
     */
    private GoogleSignInAccount account;

    public GoogleSignInHelper(Activity activity) {
        this.activity = activity;
    }

    public GoogleSignInAccount getAccount() {
        return account;
    }

    public boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(activity) != null;
    }

    public void handleSignInResult(Intent intent) {
        GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(intent);
        // No result intent (the user backed out) gives a null result: a failure too.
        if (signInResult != null && signInResult.isSuccess()) {
            // Signed in successfully, show the leaderboard
            account = signInResult.getSignInAccount();
            showLeaderboard(account);
        } else {
            // Sign-in failed
            String errorMessage = signInResult == null ? null : signInResult.getStatus().getStatusMessage();
            // The status message may be null or empty, so the string resource text is shown in its
            // place.
            if (errorMessage == null || errorMessage.isEmpty()) {
                errorMessage = activity.getString(R.string.signin_other_error);
            }

            new AlertDialog.Builder(activity)
                    .setMessage(errorMessage)
                    .setNeutralButton(android.R.string.ok, null)
                    .show();
        }
    }
    public  void showLeaderboard( GoogleSignInAccount account) {
        // Any exception while building the client or the request is printed and swallowed, so the
        // caller gets no error back.
        try {
            Games.getLeaderboardsClient(activity, account)
                    .getLeaderboardIntent(activity.getString(R.string.google_leaderboard_id))
                    .addOnSuccessListener(new OnSuccessListener<Intent>() {
                        @Override
                        public void onSuccess(Intent intent) {
                            activity.startActivityForResult(intent, 9004);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Uses the default games sign-in options; its result arrives under request code 1000.
     */
    public void startSignIn() {
        // Get the sign-in intent for the given options
        GoogleSignInOptions gso = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;
        Intent intent = GoogleSignIn.getClient(activity, gso).getSignInIntent();

        // Start the activity with result handling
        activity.startActivityForResult(intent, 1000);
    }
}
