/*
 * Builds the five-card free-coins dialog from the stored claimed count, attaches one
 * ClaimClickListener to every claim button and shows itself from the constructor. A claim passes
 * from ClaimClickListener through the rewarded-ad dialog to ClaimCallback and then
 * AdRewardRunnable, which edits this dialog's views in place. After the fifth card's reward is
 * collected, CoinAndDiamondReward zeroes the count and calls resetClaimButtons. Every dismiss
 * reports to the caller's callback, and view sizes come from GameUtils scaling with fixed aspect
 * ratios.
 */
package app.dailybonus;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import callbacks.Callback;

import com.dorlario.rummy500.R;

import utility.GamePreferences;
import utility.GameUtils;
import utility.SoundManager;

/**
 * Daily free-coins dialog with five reward cards. GamePreferences.getFreeCoinsClaimed() is the number
 * of rewards already claimed: index n marks cards 1..n completed and unlocks card n+1. The
 * constructor builds and shows the dialog.
 */
public class FreeCoinsDialog extends Dialog {
    /**
     * Gets onComplete() on every dismiss. It may be null, which the dismiss listener checks.
     */
    Callback callback;

    /**
     * Creating the object is enough to display it; callers only keep the reference if they need it
     * later.
     */
    public FreeCoinsDialog(Activity activity, Callback callback) {
        // The dialog takes its look from this theme, and the Activity is also passed down so that
        // claims can open further dialogs on it.
        super(activity, R.style.Theme_Transparent11);
        this.callback = callback;
        // The callback is stored first, so the dismiss listener attached inside setupLayout sees
        // it once the dialog is on screen.
        setupLayout(activity);
    }

    /**
     * Runs once, from the constructor. The steps are in order: window setup, then the per-card
     * state from the claimed count, listeners, sizes, fonts and finally show.
     */
    private void setupLayout(Activity activity) {
        // Window features have to be requested before setContentView, or Android refuses the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_freecoins);
        // The back key and outside touches cannot cancel the dialog, so the close button is the
        // dialog's own way out.
        setCancelable(false);
        // The slide animation applies to this dialog's window when it appears and closes.
        getWindow().getAttributes().windowAnimations = R.style.SlideAnimation;
        GameUtils.enableImmersiveMode(getWindow());

        // A 15-unit top padding is the unclaimed button look; completed buttons drop it to 0, and
        // resetClaimButtons restores the same value.
        findViewById(R.id.btnClaim1).setPadding(0, GameUtils.scaleDimension(15), 0, 0);
        findViewById(R.id.btnClaim2).setPadding(0, GameUtils.scaleDimension(15), 0, 0);
        findViewById(R.id.btnClaim3).setPadding(0, GameUtils.scaleDimension(15), 0, 0);
        findViewById(R.id.btnClaim4).setPadding(0, GameUtils.scaleDimension(15), 0, 0);
        findViewById(R.id.btnClaim5).setPadding(0, GameUtils.scaleDimension(15), 0, 0);

        // Mark the rewards that were already claimed and unlock the next one
        if (GamePreferences.getFreeCoinsClaimed() == 0) {
            // At a count of 0 nothing is completed, and hiding only the first overlay leaves card
            // 1 as the one open claim.
            findViewById(R.id.ivOverlay1).setVisibility(View.GONE);
        } else if (GamePreferences.getFreeCoinsClaimed() == 1) {
            ((Button) findViewById(R.id.btnClaim1)).setText("COMPLETED");
            // A completed card loses its background and padding, the same look AdRewardRunnable
            // gives a button right after its claim.
            findViewById(R.id.btnClaim1).setBackgroundResource(0);
            findViewById(R.id.btnClaim1).setEnabled(false);
            findViewById(R.id.btnClaim1).setPadding(0, 0, 0, 0);
            findViewById(R.id.ivOverlay1).setVisibility(View.GONE);
            // Overlays 1 to n+1 are hidden for a count of n, so a count of 1 opens card 2 next.
            findViewById(R.id.ivOverlay2).setVisibility(View.GONE);
        } else if (GamePreferences.getFreeCoinsClaimed() == 2) {
            ((Button) findViewById(R.id.btnClaim1)).setText("COMPLETED");
            ((Button) findViewById(R.id.btnClaim2)).setText("COMPLETED");
            findViewById(R.id.btnClaim1).setEnabled(false);
            findViewById(R.id.btnClaim2).setEnabled(false);
            findViewById(R.id.btnClaim1).setBackgroundResource(0);
            findViewById(R.id.btnClaim2).setBackgroundResource(0);
            findViewById(R.id.btnClaim1).setPadding(0, 0, 0, 0);
            findViewById(R.id.btnClaim2).setPadding(0, 0, 0, 0);
            findViewById(R.id.ivOverlay1).setVisibility(View.GONE);
            findViewById(R.id.ivOverlay2).setVisibility(View.GONE);
            // A count of 2 marks buttons 1 and 2 completed and uncovers card 3.
            findViewById(R.id.ivOverlay3).setVisibility(View.GONE);
        } else if (GamePreferences.getFreeCoinsClaimed() == 3) {
            ((Button) findViewById(R.id.btnClaim1)).setText("COMPLETED");
            ((Button) findViewById(R.id.btnClaim2)).setText("COMPLETED");
            ((Button) findViewById(R.id.btnClaim3)).setText("COMPLETED");
            findViewById(R.id.btnClaim1).setEnabled(false);
            findViewById(R.id.btnClaim2).setEnabled(false);
            findViewById(R.id.btnClaim3).setEnabled(false);
            findViewById(R.id.btnClaim1).setBackgroundResource(0);
            findViewById(R.id.btnClaim2).setBackgroundResource(0);
            findViewById(R.id.btnClaim3).setBackgroundResource(0);
            findViewById(R.id.btnClaim1).setPadding(0, 0, 0, 0);
            findViewById(R.id.btnClaim2).setPadding(0, 0, 0, 0);
            findViewById(R.id.btnClaim3).setPadding(0, 0, 0, 0);
            findViewById(R.id.ivOverlay1).setVisibility(View.GONE);
            findViewById(R.id.ivOverlay2).setVisibility(View.GONE);
            findViewById(R.id.ivOverlay3).setVisibility(View.GONE);
            // A count of 3 uncovers card 4, the last card that pays coins only.
            findViewById(R.id.ivOverlay4).setVisibility(View.GONE);
        } else if (GamePreferences.getFreeCoinsClaimed() == 4) {
            ((Button) findViewById(R.id.btnClaim1)).setText("COMPLETED");
            ((Button) findViewById(R.id.btnClaim2)).setText("COMPLETED");
            ((Button) findViewById(R.id.btnClaim3)).setText("COMPLETED");
            ((Button) findViewById(R.id.btnClaim4)).setText("COMPLETED");
            findViewById(R.id.btnClaim1).setEnabled(false);
            findViewById(R.id.btnClaim2).setEnabled(false);
            findViewById(R.id.btnClaim3).setEnabled(false);
            findViewById(R.id.btnClaim4).setEnabled(false);
            findViewById(R.id.btnClaim1).setBackgroundResource(0);
            findViewById(R.id.btnClaim2).setBackgroundResource(0);
            findViewById(R.id.btnClaim3).setBackgroundResource(0);
            findViewById(R.id.btnClaim4).setBackgroundResource(0);
            findViewById(R.id.btnClaim1).setPadding(0, 0, 0, 0);
            findViewById(R.id.btnClaim2).setPadding(0, 0, 0, 0);
            findViewById(R.id.btnClaim3).setPadding(0, 0, 0, 0);
            findViewById(R.id.btnClaim4).setPadding(0, 0, 0, 0);
            findViewById(R.id.ivOverlay1).setVisibility(View.GONE);
            findViewById(R.id.ivOverlay2).setVisibility(View.GONE);
            findViewById(R.id.ivOverlay3).setVisibility(View.GONE);
            findViewById(R.id.ivOverlay4).setVisibility(View.GONE);
            // A count of 4 uncovers card 5, the coin-and-diamond card and the last claim of the
            // round.
            findViewById(R.id.ivOverlay5).setVisibility(View.GONE);
            // Card 5 sits at the far end of the strip, so the strip is scrolled right. The dialog
            // is not shown yet at this point, so the scroll is deferred.
            findViewById(R.id.hsvGetReward).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((HorizontalScrollView) findViewById(R.id.hsvGetReward)).fullScroll(View.FOCUS_RIGHT);
                }
            }, 100);

        } else {
            ((Button) findViewById(R.id.btnClaim1)).setText("COMPLETED");
            ((Button) findViewById(R.id.btnClaim2)).setText("COMPLETED");
            ((Button) findViewById(R.id.btnClaim3)).setText("COMPLETED");
            ((Button) findViewById(R.id.btnClaim4)).setText("COMPLETED");
            ((Button) findViewById(R.id.btnClaim5)).setText("COMPLETED");
            // Any other count, such as 5 after the fifth claim and before CoinAndDiamondReward
            // sets it back to 0, shows all five cards completed and disabled.
            findViewById(R.id.btnClaim1).setEnabled(false);
            findViewById(R.id.btnClaim2).setEnabled(false);
            findViewById(R.id.btnClaim3).setEnabled(false);
            findViewById(R.id.btnClaim4).setEnabled(false);
            findViewById(R.id.btnClaim5).setEnabled(false);
            findViewById(R.id.btnClaim1).setBackgroundResource(0);
            findViewById(R.id.btnClaim2).setBackgroundResource(0);
            findViewById(R.id.btnClaim3).setBackgroundResource(0);
            findViewById(R.id.btnClaim4).setBackgroundResource(0);
            findViewById(R.id.btnClaim5).setBackgroundResource(0);
            findViewById(R.id.btnClaim1).setPadding(0, 0, 0, 0);
            findViewById(R.id.btnClaim2).setPadding(0, 0, 0, 0);
            findViewById(R.id.btnClaim3).setPadding(0, 0, 0, 0);
            findViewById(R.id.btnClaim4).setPadding(0, 0, 0, 0);
            findViewById(R.id.btnClaim5).setPadding(0, 0, 0, 0);
            findViewById(R.id.ivOverlay1).setVisibility(View.GONE);
            findViewById(R.id.ivOverlay2).setVisibility(View.GONE);
            findViewById(R.id.ivOverlay3).setVisibility(View.GONE);
            findViewById(R.id.ivOverlay4).setVisibility(View.GONE);
            findViewById(R.id.ivOverlay5).setVisibility(View.GONE);
            // With all cards done, the strip ends scrolled to card 5, the same as after a fourth
            // claim.
            findViewById(R.id.hsvGetReward).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((HorizontalScrollView) findViewById(R.id.hsvGetReward)).fullScroll(View.FOCUS_RIGHT);
                }
            }, 100);
        }

        // One listener serves all five buttons. It picks the reward from the claimed count, not
        // from which button was clicked.
        ClaimClickListener clickListener = new ClaimClickListener(this, activity);

        // Disabled buttons deliver no clicks, so completed cards cannot be claimed a second time
        // even though every button has the listener.
        findViewById(R.id.btnClaim1).setOnClickListener(clickListener);
        findViewById(R.id.btnClaim2).setOnClickListener(clickListener);
        findViewById(R.id.btnClaim3).setOnClickListener(clickListener);
        findViewById(R.id.btnClaim4).setOnClickListener(clickListener);
        findViewById(R.id.btnClaim5).setOnClickListener(clickListener);

        {
            // The panel's height is scaled and its width keeps a 640:350 ratio. For example, a
            // scaled height of 700 gives a width of 700 * 640 / 350 = 1280; integer division
            // truncates, so 351 gives 641.
            FrameLayout.LayoutParams frp = (FrameLayout.LayoutParams) findViewById(R.id.frmGetReward).getLayoutParams();
            frp.width = (frp.height = GameUtils.scaleDimension(350)) * 640 / 350;

            frp = (FrameLayout.LayoutParams) findViewById(R.id.hsvGetReward).getLayoutParams();
            // The margins keep the scrolling strip inside the panel's artwork, 110 units below the
            // top and 40 from the other edges.
            frp.topMargin = GameUtils.scaleDimension(110);
            frp.bottomMargin = GameUtils.scaleDimension(40);
            frp.leftMargin = frp.rightMargin = GameUtils.scaleDimension(40);

            {
                // Each card is 172 units tall, and its width and left gap follow from its height.
                // A height of 344 gives a width of 258 and a gap of 20. Multiplying before
                // dividing keeps integer precision.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(R.id.clrs1).getLayoutParams();
                lp.height = GameUtils.scaleDimension(172);
                lp.width = lp.height * 129 / 172;
                lp.leftMargin = lp.height * 10 / 172;

                ConstraintLayout.LayoutParams cp = (ConstraintLayout.LayoutParams) findViewById(R.id.ivCoin1).getLayoutParams();
                // The coin icon is a square of 25 scaled units.
                cp.width = cp.height = GameUtils.scaleDimension(25);

                cp = (ConstraintLayout.LayoutParams) findViewById(R.id.btnClaim1).getLayoutParams();
                cp.height = GameUtils.scaleDimension(44);
                // The button keeps a 77:44 shape; a scaled height of 88 gives a width of 154.
                cp.width = cp.height * 77 / 44;
            }

            {
                // Cards 2, 3 and 4 repeat card 1's sizes, so a change to one card's sizes has to
                // be copied to the others.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(R.id.clrs2).getLayoutParams();
                lp.height = GameUtils.scaleDimension(172);
                lp.width = lp.height * 129 / 172;
                lp.leftMargin = lp.height * 10 / 172;

                ConstraintLayout.LayoutParams cp = (ConstraintLayout.LayoutParams) findViewById(R.id.ivCoin2).getLayoutParams();
                cp.width = cp.height = GameUtils.scaleDimension(25);

                cp = (ConstraintLayout.LayoutParams) findViewById(R.id.btnClaim2).getLayoutParams();
                cp.height = GameUtils.scaleDimension(44);
                cp.width = cp.height * 77 / 44;
            }
            {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(R.id.clrs3).getLayoutParams();
                lp.height = GameUtils.scaleDimension(172);
                lp.width = lp.height * 129 / 172;
                lp.leftMargin = lp.height * 10 / 172;

                ConstraintLayout.LayoutParams cp = (ConstraintLayout.LayoutParams) findViewById(R.id.ivCoin3).getLayoutParams();
                cp.width = cp.height = GameUtils.scaleDimension(25);

                cp = (ConstraintLayout.LayoutParams) findViewById(R.id.btnClaim3).getLayoutParams();
                cp.height = GameUtils.scaleDimension(44);
                cp.width = cp.height * 77 / 44;
            }

            {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(R.id.clrs4).getLayoutParams();
                lp.height = GameUtils.scaleDimension(172);
                lp.width = lp.height * 129 / 172;
                lp.leftMargin = lp.height * 10 / 172;

                ConstraintLayout.LayoutParams cp = (ConstraintLayout.LayoutParams) findViewById(R.id.ivCoin4).getLayoutParams();
                cp.width = cp.height = GameUtils.scaleDimension(25);

                cp = (ConstraintLayout.LayoutParams) findViewById(R.id.btnClaim4).getLayoutParams();
                cp.height = GameUtils.scaleDimension(44);
                cp.width = cp.height * 77 / 44;
            }

            {
                // Card 5 uses the same card and button sizes and adds a diamond icon the same size
                // as its coin icon.
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) findViewById(R.id.clrs5).getLayoutParams();
                lp.height = GameUtils.scaleDimension(172);
                lp.width = lp.height * 129 / 172;
                lp.leftMargin = lp.height * 10 / 172;

                ConstraintLayout.LayoutParams cp = (ConstraintLayout.LayoutParams) findViewById(R.id.ivCoin5).getLayoutParams();
                cp.width = cp.height = GameUtils.scaleDimension(25);

                // Card 5 pays coins plus one diamond, so its icon row has two icons.
                cp = (ConstraintLayout.LayoutParams) findViewById(R.id.ivDiamond5).getLayoutParams();
                cp.width = cp.height = GameUtils.scaleDimension(25);

                cp = (ConstraintLayout.LayoutParams) findViewById(R.id.btnClaim5).getLayoutParams();
                cp.height = GameUtils.scaleDimension(44);
                cp.width = cp.height * 77 / 44;
            }

            {
                frp = (FrameLayout.LayoutParams) findViewById(R.id.btnClose).getLayoutParams();
                // The close button is square. Its right margin goes through scaleWidth rather
                // than scaleDimension.
                frp.width = frp.height = GameUtils.scaleDimension(50);
                frp.topMargin = GameUtils.scaleDimension(15);
                // The close button sits 15 units below the panel's top edge.
                frp.rightMargin = GameUtils.scaleWidth(5);
            }
        }

        // The close button plays the click sound before dismissing, and dismiss() then triggers
        // the listener below.
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                dismiss();
            }
        });

        // This runs for every dismiss, whether from the close button or anywhere else, so the
        // caller's onComplete() fires once per close.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // A null callback only skips the notice; the dialog still closes.
                if (callback != null) {
                    callback.onComplete();
                }
            }
        });

        ((TextView) findViewById(R.id.tvCoinValue1)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvCoinValue2)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvCoinValue3)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvCoinValue4)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvCoinValue5)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvDiamondValue5)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvCoinValue1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(18));
        ((TextView) findViewById(R.id.tvCoinValue2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(18));
        ((TextView) findViewById(R.id.tvCoinValue3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(18));
        ((TextView) findViewById(R.id.tvCoinValue4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(18));
        ((TextView) findViewById(R.id.tvCoinValue5)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(16));
        ((TextView) findViewById(R.id.tvDiamondValue5)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(16));

        ((Button) findViewById(R.id.btnClaim1)).setTypeface(GamePreferences.typeface);
        ((Button) findViewById(R.id.btnClaim2)).setTypeface(GamePreferences.typeface);
        ((Button) findViewById(R.id.btnClaim3)).setTypeface(GamePreferences.typeface);
        ((Button) findViewById(R.id.btnClaim4)).setTypeface(GamePreferences.typeface);
        ((Button) findViewById(R.id.btnClaim5)).setTypeface(GamePreferences.typeface);
        ((Button) findViewById(R.id.btnClaim1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));
        ((Button) findViewById(R.id.btnClaim2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));
        ((Button) findViewById(R.id.btnClaim3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));
        ((Button) findViewById(R.id.btnClaim4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));
        ((Button) findViewById(R.id.btnClaim5)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));

        // Show without focus first so the window keeps the current system UI flags
        if (!isShowing()) {
            // The not-focusable flag set just before show() is the first half of the sequence the
            // comment above describes.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            show();
            // The decor's current system UI visibility is written back to itself while the window
            // still lacks focus, so the immersive flags are applied again.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility());
            // Clearing the flag after show() lets the dialog take focus and key input again.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }

    /**
     * Returns the dialog to its starting look: all five buttons read CLAIM, only the first is
     * unlocked (and enabled once the cooldown is over), and cards 2 to 5 are covered. The claimed
     * count is not changed here.
     */
    final void resetClaimButtons() {
        ((Button) findViewById(R.id.btnClaim1)).setText("CLAIM");
        ((Button) findViewById(R.id.btnClaim2)).setText("CLAIM");
        ((Button) findViewById(R.id.btnClaim3)).setText("CLAIM");
        ((Button) findViewById(R.id.btnClaim4)).setText("CLAIM");
        ((Button) findViewById(R.id.btnClaim5)).setText("CLAIM");
        // Button 1 is enabled only while the stored reward time is 0. After a fifth claim
        // AdRewardRunnable has just set that time, so here button 1 stays disabled.
        findViewById(R.id.btnClaim1).setEnabled(GamePreferences.getRewardTime() == 0);
        // Buttons 2 to 5 stay disabled because the claimed count is 0, and each later card unlocks
        // only through its own claim.
        findViewById(R.id.btnClaim2).setEnabled(false);
        findViewById(R.id.btnClaim3).setEnabled(false);
        findViewById(R.id.btnClaim4).setEnabled(false);
        findViewById(R.id.btnClaim5).setEnabled(false);
        // Restores the claim drawable that completed buttons lost through
        // setBackgroundResource(0).
        findViewById(R.id.btnClaim1).setBackgroundResource(R.drawable.btn_claim_2x_acm);
        findViewById(R.id.btnClaim2).setBackgroundResource(R.drawable.btn_claim_2x_acm);
        findViewById(R.id.btnClaim3).setBackgroundResource(R.drawable.btn_claim_2x_acm);
        findViewById(R.id.btnClaim4).setBackgroundResource(R.drawable.btn_claim_2x_acm);
        findViewById(R.id.btnClaim5).setBackgroundResource(R.drawable.btn_claim_2x_acm);
        // Same 15-unit top padding as the initial setup, undoing the 0 padding of completed
        // buttons.
        findViewById(R.id.btnClaim1).setPadding(0, GameUtils.scaleDimension(15), 0, 0);
        findViewById(R.id.btnClaim2).setPadding(0, GameUtils.scaleDimension(15), 0, 0);
        findViewById(R.id.btnClaim3).setPadding(0, GameUtils.scaleDimension(15), 0, 0);
        findViewById(R.id.btnClaim4).setPadding(0, GameUtils.scaleDimension(15), 0, 0);
        findViewById(R.id.btnClaim5).setPadding(0, GameUtils.scaleDimension(15), 0, 0);
        // Only card 1 is uncovered, the same state setupLayout builds for a count of 0.
        findViewById(R.id.ivOverlay1).setVisibility(View.GONE);
        findViewById(R.id.ivOverlay2).setVisibility(View.VISIBLE);
        findViewById(R.id.ivOverlay3).setVisibility(View.VISIBLE);
        findViewById(R.id.ivOverlay4).setVisibility(View.VISIBLE);
        findViewById(R.id.ivOverlay5).setVisibility(View.VISIBLE);
        // Both scrolls are posted with the same 100 ms delay, so they run in the order posted:
        // right first, then left.
        findViewById(R.id.hsvGetReward).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((HorizontalScrollView) findViewById(R.id.hsvGetReward)).fullScroll(View.FOCUS_RIGHT);
            }
        }, 100);
        // Running second, this scroll leaves the strip at its left edge, where card 1 is the next
        // claim.
        findViewById(R.id.hsvGetReward).postDelayed(new Runnable() {
            @Override
            public void run() {
                ((HorizontalScrollView) findViewById(R.id.hsvGetReward)).fullScroll(View.FOCUS_LEFT);
            }
        }, 100);
    }
}
