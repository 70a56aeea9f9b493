/*
 * Runs a full-screen prize wheel. A tap on either spin button spends a stored free spin, or else
 * sends a JSON message through spinHandler that checks the network and offers a rewarded-video
 * dialog, whose completion starts the spin. startSpin picks one random slot index, which selects
 * both the wheel's stop angle and its prize from two parallel arrays, then animates about ten
 * turns and shows a collect dialog that launches animateRewardFlyout. The flyout adds the coins or
 * diamonds to GamePreferences one time, when its first flying icon lands, and only then re-enables
 * the spin buttons; refreshCounters redraws the three counters after each balance change.
 * layoutViews sizes every view from the screen's short side and GameUtils scaling, and must run
 * before anything touches the wheel views.
 */
package com.dorlario.rummy500;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Path;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import com.makeramen.roundedimageview.RoundedImageView;

import app.dailybonus.LevelUpDialog;

import handlers.DelayedHandler;

import callbacks.Callback;
import callbacks.DialogCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import statistics.AchievementManager;
import statistics.QuestManager;

import utility.GamePreferences;
import utility.GameUtils;
import utility.SoundManager;

/**
 * Screen state lives in instance fields shared by the click listener, the spin animator's end
 * handler and the flyout callbacks, all started on the main thread.
 */
public class MySpinnerClass extends Activity {

	/**
	 * Time of the last accepted spin tap, in SystemClock.elapsedRealtime milliseconds; taps less
	 * than 1000 ms after it are ignored.
	 */
	public long lastClickTime =0;
    /**
     * Prize for each wheel slot, indexed in step with rotationAngles: values under 10 are
     * diamonds, 50 and above are coins. For example, index 2 (60°) pays 2 diamonds and index 3
     * (90°) pays 300 coins.
     */
    long rewardValues[] = new long[]{100, 2000, 2, 300, 50, 1000, 200, 800, 3, 1800, 1500, 500};
    /**
     * Stop angle in degrees for each slot, 30° apart. It has one entry more than rewardValues; the
     * last, 360, looks the same as 0 and is drawn only for the random start pose in onCreate,
     * since startSpin draws indexes from rewardValues.length.
     */
    int[] rotationAngles = new int[]{0, 30, 60, 90, 120, 150, 180, 210, 240, 270, 300, 330, 360};
    /**
     * Wheel image and its translucent overlay; the two are always rotated to the same angle.
     */
    RoundedImageView spinnerImage;
    ImageView alphaSpinnerImage;
    /**
     * Static, so it points at whichever instance ran initSpinHandler last; onDestroy clears it.
     */
    public static DelayedHandler spinHandler;
    /**
     * Values of the "sm" key in handler messages: 1 asks for an ad-backed spin, 2 starts spinning,
     * 3 pays a reward read from the "coins" key.
     */
    public static int MSG_REQUEST_SPIN = 1;
    public static int MSG_START_SPIN = 2;
    public static int MSG_REWARD = 3;
    Button spinButton, freeSpinButton;
    /**
     * Set false when a flyout starts and true when its first icon lands, so the balance is
     * credited once even though five or ten icons finish.
     */
    boolean rewardGiven;

    /**
     * Builds the handler that parses each message's obj text as JSON and dispatches on its "sm"
     * value; it must exist before sendSpinMessage or the ad dialog's callback posts to it.
     */
    private void initSpinHandler() {
        spinHandler = new DelayedHandler(this, "SpinHandler") {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // The senders here store a JSONObject in obj, and its text is parsed back into
                    // a new object. Malformed text or a missing key ends in the JSONException
                    // catch, and the message is dropped.
                    JSONObject receivedMessage = new JSONObject(msg.obj.toString());
                    int messageType = receivedMessage.getInt("sm");
                    if (messageType == MSG_REQUEST_SPIN) {
                        // With no connection, a toast is shown and no spin starts.
                        if (GamePreferences.isNetworkConnected(getApplicationContext())) {
                            showWatchAdDialog();
                        } else
                            Toast.makeText(MySpinnerClass.this, "Please cross check your internet connectivity and try again!", Toast.LENGTH_SHORT).show();
                    } else if (messageType == MSG_START_SPIN)
                        startSpin();
                    else if (messageType == MSG_REWARD) {
                        int rewardAmount = receivedMessage.getInt("coins");
                        // Same diamond/coin split as the wheel: 3 flies as diamond icons, 500 as
                        // coin icons.
                        if (rewardAmount < 10)
                            animateRewardFlyout(false, rewardAmount);
                        else animateRewardFlyout(true, rewardAmount);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Length in milliseconds of a whole spin, shared by both rotations and the overlay fade.
     */
    int spinDuration = 5000;
    /**
     * Kept so setSpinButtonsEnabled can refuse to re-enable the buttons while a spin is still
     * running; null before the first spin.
     */
    AnimatorSet spinAnimator = null;

    /**
     * Shows the ring around the wheel and plays its frame animation, keeping the drawable in
     * outerGlowAnimation so that onPause and onResume can stop and restart it.
     */
    private void startOuterGlow() {

        ImageView iv_outer = findViewById(R.id.rndouter_main);
        iv_outer.setVisibility(View.VISIBLE);

        iv_outer.setBackgroundResource(R.drawable.home_outer);

        outerGlowAnimation = (AnimationDrawable) iv_outer.getBackground();
        // setVisible(true, false) makes the drawable visible without restarting its frames;
        // start() then begins playback.
        outerGlowAnimation.setVisible(true, false);
        outerGlowAnimation.start();
    }

    /**
     * The prize is chosen first and the wheel is then animated to that slot, so the landing angle
     * always matches the paid reward.
     */
    private void startSpin() {
        // Turns off both clickable and enabled on both spin buttons. Only
        // setSpinButtonsEnabled(true), reached when a reward flyout ends, turns enabled back on.
        setSpinButtonsEnabled(false);
        SoundManager.getInstance(MySpinnerClass.this).playSound(SoundManager.spinnerSoundId);
        Random random = new Random();
        // Gives 0..11, one slot of rewardValues; rotationAngles[11] = 330 is the largest stop
        // angle used here.
        int rewardIndex = random.nextInt(rewardValues.length);
        // Adds ten full turns. Slot 3 gives 90 + 3600 = 3690 degrees, so from a resting rotation
        // of 60 the wheel turns 3630 degrees.
        long newRotation = rotationAngles[rewardIndex] + 360 * 10;
        ObjectAnimator wheelRotation = ObjectAnimator.ofFloat(spinnerImage, View.ROTATION, spinnerImage.getRotation(), newRotation);
        // The overlay gets the same start and end angles, so its highlight stays aligned with the
        // wheel throughout.
        ObjectAnimator overlayRotation = ObjectAnimator.ofFloat(alphaSpinnerImage, View.ROTATION, alphaSpinnerImage.getRotation(), newRotation);
        // Ten alpha keyframes, spread evenly over the duration (about 556 ms apart for 5000 ms),
        // fade the overlay in, hold it and fade it out by the stop. The set's interpolator then
        // reshapes their timing.
        ObjectAnimator alphaAnimation = ObjectAnimator.ofFloat(alphaSpinnerImage, View.ALPHA, 0, 0.5f, 1, 1, 1, 1, 1, 0.8f, 0.5f, 0);
        spinAnimator = new AnimatorSet();
        spinAnimator.playTogether(wheelRotation, overlayRotation, alphaAnimation);
        spinAnimator.setDuration(spinDuration);
        // With tension 0.25, the wheel backs up slightly before it starts and runs a little past
        // its target before settling on it.
        spinAnimator.setInterpolator(new AnticipateOvershootInterpolator(0.25f));
        spinAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animatorParam) {

            }

            // When the spin stops, the rotation is folded back to the slot angle and the prize is
            // shown by value range. The buttons' clickable flags and background are then restored,
            // and achievement a14 and quest q6 each get one progress step.
            @Override
            public void onAnimationEnd(Animator animatorParam) {
                refreshCounters();
                // 3690 and 90 look identical. Storing the small angle keeps the next spin's start
                // value small, so its travel stays near ten turns.
                spinnerImage.setRotation(rotationAngles[rewardIndex]);
                alphaSpinnerImage.setRotation(spinnerImage.getRotation());
                final long reward = rewardValues[rewardIndex];
                // Coins: for example, 1800 shows a coin dialog, and collecting it plays a sound
                // and starts the coin flyout that credits the amount.
                if (reward >= 50) {
                    LevelUpDialog rewardDialog = new LevelUpDialog(MySpinnerClass.this);
                    rewardDialog.setCoinAmount(reward);
                    rewardDialog.setBaseImage(R.drawable.reward_coins);
                    rewardDialog.setCollectListener(new DialogCallback() {
                        @Override
                        public void onClick(Dialog dialog) {
                            SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.coinCollectionSoundId);
                            animateRewardFlyout(true, reward);
                            dialog.dismiss();
                        }
                    });
                    rewardDialog.showAnimated();
                } else if (reward == -1) {
                    // Plays the popup sound and shows the rising free-spin badge, whose end adds
                    // one stored free spin.
                    SoundManager.getInstance(MySpinnerClass.this).playSound(SoundManager.rewardPopupSoundId);
                    animateFreeSpinText();
                } else if (reward < 10) {
                    LevelUpDialog rewardDialog = new LevelUpDialog(MySpinnerClass.this);
                    rewardDialog.setDiamondAmount(reward);
                    rewardDialog.setBaseImage(R.drawable.reward_diam);
                    rewardDialog.setCollectListener(new DialogCallback() {
                        @Override
                        public void onClick(Dialog dialog) {
                            SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.coinCollectionSoundId);
                            animateRewardFlyout(false, reward);
                            dialog.dismiss();
                        }
                    });
                    rewardDialog.showAnimated();
                }

                // Collects completion notices for GameUtils.showTaskCompletions, prefixed "a-" for
                // an achievement and "q-" for a quest, added only when incrementProgress returns
                // true.
                final List<String> messages = new ArrayList<String>();

                // Only clickable is restored here. Enabled stays false from startSpin until a
                // reward flyout ends and calls setSpinButtonsEnabled(true).
                spinButton.setClickable(true);
                // Redrawn because this spin may have used the last level free spin, which switches
                // the button back to the normal spin art.
                spinButton.setBackgroundResource(GamePreferences.getLevelFreeSpins()>0 ?R.drawable.cb_free_spinnn:R.drawable.cb_spin_btns);
                freeSpinButton.setClickable(true);
                findViewById(R.id.close).setClickable(true);

                if(AchievementManager.getInstance().incrementProgress("a14")){
                    messages.add("a-"+AchievementManager.getInstance().getTitle("a14"));
                }
                if(QuestManager.getInstance().incrementProgress("q6")){
                    messages.add("q-"+QuestManager.getInstance().getTitle("q6"));
                }

                // The counters are read again once the notices are done.
                GameUtils.showTaskCompletions(MySpinnerClass.this, messages, new Callback() {
                    @Override
                    public void onComplete() {
                        refreshCounters();
                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animatorParam) {

            }

            @Override
            public void onAnimationRepeat(Animator animatorParam) {

            }
        });
        // Close and both spin buttons stop taking taps before the animator starts; the end handler
        // makes them clickable again.
        spinButton.setClickable(false);
        freeSpinButton.setClickable(false);
        findViewById(R.id.close).setClickable(false);
        spinAnimator.start();
    }

    /**
     * Wraps a message type under "sm" in a JSONObject and posts it to spinHandler, which parses it
     * back in handleMessage. Any exception, including a null spinHandler, is caught and printed,
     * and then no message is sent.
     */
    private void sendSpinMessage(int messageType) {
        JSONObject spinObject = new JSONObject();
        try {
            spinObject.put("sm", messageType);
            Message message = new Message();
            message.obj = spinObject;
            spinHandler.postMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * On KitKat and later, hides the status and navigation bars in sticky immersive mode and lays
     * the content out beneath them.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Whenever the fullscreen flag is found cleared, for example after the system
                    // bars are revealed, the same flags are set again so the screen returns to
                    // full-screen.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            });
        }
    }

    /**
     * Null until startOuterGlow runs; onPause and onResume check for null before using it.
     */
    AnimationDrawable outerGlowAnimation = null;

    /**
     * Sizes and places every view from GameUtils scaling values, stores the wheel and button views
     * in fields and installs the click listeners. Most heights come from scaleDimension, and
     * widths follow each image's pixel ratio so the images keep their shape; integer division
     * truncates.
     */
    private void layoutViews() {
        findViewById(R.id.btn_spin).setBackgroundResource(GamePreferences.getLevelFreeSpins()>0 ?R.drawable.cb_free_spinnn:R.drawable.cb_spin_btns);
        ((TextView) findViewById(R.id.txt_diamond_amount_spin)).setText(GameUtils.formatCompactNumber(true,GamePreferences.getDiamonds()));
        spinnerImage = findViewById(R.id.roundspinner);
        FrameLayout.LayoutParams frm_round = (FrameLayout.LayoutParams) findViewById(R.id.roundspinner).getLayoutParams();
        // Wheel, overlay and glow ring get the same square, 90% of the screen's short side. The
        // wheel and overlay are further scaled to 0.89 so the ring frames them: a 720 px short
        // side gives a 648 px square drawn about 577 px wide.
        frm_round.width = frm_round.height = (int) (GameUtils.screenShortSide * 0.9);
        findViewById(R.id.roundspinner).setScaleX(0.89f);
        findViewById(R.id.roundspinner).setScaleY(0.89f);
        alphaSpinnerImage = findViewById(R.id.alpha_spinner);
        FrameLayout.LayoutParams frm_alpha_round = (FrameLayout.LayoutParams) findViewById(R.id.alpha_spinner).getLayoutParams();
        frm_alpha_round.width = frm_alpha_round.height = (int) (GameUtils.screenShortSide * 0.9);
        findViewById(R.id.alpha_spinner).setScaleX(0.89f);
        findViewById(R.id.alpha_spinner).setScaleY(0.89f);


        FrameLayout.LayoutParams frm_out = (FrameLayout.LayoutParams) findViewById(R.id.rndouter_main).getLayoutParams();
        frm_out.width = frm_out.height = (int) (GameUtils.screenShortSide * 0.9);

        FrameLayout.LayoutParams frm_blank = (FrameLayout.LayoutParams) findViewById(R.id.btn_blank_spin).getLayoutParams();
        frm_blank.width = frm_blank.height = GameUtils.scaleWidth(145);
        frm_blank.bottomMargin = GameUtils.scaleDimension(5);

        FrameLayout.LayoutParams frm_bottom = (FrameLayout.LayoutParams) findViewById(R.id.img_base_bottom).getLayoutParams();
        frm_bottom.height = GameUtils.scaleDimension(81);
        // Width keeps the 491:81 ratio, so a scaled height of 162 px gives 982 px.
        frm_bottom.width = (frm_bottom.height * 491) / 81;

        FrameLayout.LayoutParams frm_free = (FrameLayout.LayoutParams) findViewById(R.id.btn_free_spin).getLayoutParams();
        frm_free.height = GameUtils.scaleDimension(57);
        // Both spin buttons use a 183:57 shape with a bottom margin of 25/57 of their height: a
        // 114 px height gives 366 px width and a 50 px margin.
        frm_free.width = (frm_free.height * 183) / 57;
        frm_free.bottomMargin = (frm_free.height * 25) / 57;

        FrameLayout.LayoutParams frm_spin = (FrameLayout.LayoutParams) findViewById(R.id.btn_spin).getLayoutParams();
        frm_spin.height = GameUtils.scaleDimension(57);
        frm_spin.width = (frm_spin.height * 183) / 57;
        frm_spin.bottomMargin = (frm_spin.height * 25) / 57;

        LinearLayout.LayoutParams fl_coin = (LinearLayout.LayoutParams) findViewById(R.id.fl_coin).getLayoutParams();
        fl_coin.topMargin = GameUtils.scaleDimension(20);
        fl_coin.leftMargin = GameUtils.scaleDimension(15);

        FrameLayout.LayoutParams fl_bg_amount_coin = (FrameLayout.LayoutParams) findViewById(R.id.fl_bg_amount_coin).getLayoutParams();
        fl_bg_amount_coin.height = GameUtils.scaleDimension(20);
        fl_bg_amount_coin.width = (fl_bg_amount_coin.height * 108) / 20;
        fl_bg_amount_coin.topMargin = (fl_bg_amount_coin.height * 2) / 20;

        FrameLayout.LayoutParams txt_coin_spin_params = (FrameLayout.LayoutParams) findViewById(R.id.txt_coin_spin).getLayoutParams();
        txt_coin_spin_params.leftMargin = GameUtils.scaleDimension(25);


        TextView txt_coin_spin = findViewById(R.id.txt_coin_spin);
        // Size is given in pixels, so the system font scale is not applied on top of the scaled
        // value.
        txt_coin_spin.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        txt_coin_spin.setText(GameUtils.formatCompactNumber(true, GamePreferences.getCoins()));
        txt_coin_spin.setTypeface(GamePreferences.typeface);

        FrameLayout.LayoutParams iv_coin_spin = (FrameLayout.LayoutParams) findViewById(R.id.iv_coin_spin).getLayoutParams();
        iv_coin_spin.width = iv_coin_spin.height = GameUtils.scaleDimension(23);

        LinearLayout.LayoutParams fl_diamond_spin = (LinearLayout.LayoutParams) findViewById(R.id.fl_diamond_spin).getLayoutParams();
        fl_diamond_spin.topMargin = GameUtils.scaleDimension(15);
        fl_diamond_spin.leftMargin = GameUtils.scaleDimension(15);

        FrameLayout.LayoutParams fl_diamond_bg = (FrameLayout.LayoutParams) findViewById(R.id.fl_diamond_bg).getLayoutParams();
        fl_diamond_bg.height = GameUtils.scaleDimension(20);
        fl_diamond_bg.width = (fl_diamond_bg.height * 102) / 20;
        fl_diamond_bg.leftMargin = (fl_diamond_bg.height * 8) / 20;


        FrameLayout.LayoutParams frm_text_diamond = (FrameLayout.LayoutParams) findViewById(R.id.txt_diamond_amount_spin).getLayoutParams();
        frm_text_diamond.leftMargin = GameUtils.scaleDimension(31);
        TextView txt_diamond_amount_spin = findViewById(R.id.txt_diamond_amount_spin);
        txt_diamond_amount_spin.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        txt_diamond_amount_spin.setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.txt_diamond_amount_spin)).setText(GameUtils.formatCompactNumber(true,GamePreferences.getDiamonds()));

        FrameLayout.LayoutParams iv_diamond_spin = (FrameLayout.LayoutParams) findViewById(R.id.iv_diamond_spin).getLayoutParams();
        iv_diamond_spin.height = GameUtils.scaleDimension(22);
        iv_diamond_spin.width = (iv_diamond_spin.height * 30) / 22;
        // Height times -1 over 22 gives a small negative margin that nudges the icon left: -1 px
        // at 22 or 30 px, -2 px at 44 px.
        iv_diamond_spin.leftMargin = (iv_diamond_spin.height * -1) / 22;


        LinearLayout.LayoutParams fl_freespin_bg = (LinearLayout.LayoutParams) findViewById(R.id.fl_freespin_bg).getLayoutParams();
        fl_freespin_bg.topMargin = GameUtils.scaleDimension(10);
        fl_freespin_bg.leftMargin = GameUtils.scaleDimension(15);

        FrameLayout.LayoutParams fl_freespin_bg_amount = (FrameLayout.LayoutParams) findViewById(R.id.fl_freespin_bg_amount).getLayoutParams();
        fl_freespin_bg_amount.height = GameUtils.scaleDimension(20);
        fl_freespin_bg_amount.width = (fl_freespin_bg_amount.height * 108) / 20;
        fl_freespin_bg_amount.topMargin = (fl_freespin_bg_amount.height * 5) / 20;

        FrameLayout.LayoutParams txt_freespin_spinner_params = (FrameLayout.LayoutParams) findViewById(R.id.txt_freespin_spinner).getLayoutParams();
        txt_freespin_spinner_params.leftMargin = GameUtils.scaleDimension(27);


        TextView txt_freespin_spinner = findViewById(R.id.txt_freespin_spinner);
        txt_freespin_spinner.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        txt_freespin_spinner.setTypeface(GamePreferences.typeface);

        FrameLayout.LayoutParams iv_freespin_small = (FrameLayout.LayoutParams) findViewById(R.id.iv_freespin_small).getLayoutParams();
        iv_freespin_small.height = GameUtils.scaleDimension(30);
        iv_freespin_small.width = (iv_freespin_small.height * 25) / 30;


        FrameLayout.LayoutParams iv_megaspinner = (FrameLayout.LayoutParams) findViewById(R.id.iv_megaspinner).getLayoutParams();
        iv_megaspinner.height = GameUtils.scaleDimension(82);
        iv_megaspinner.width = (iv_megaspinner.height * 151) / 82;
        iv_megaspinner.bottomMargin = (iv_megaspinner.height * 60) / 82;
        iv_megaspinner.rightMargin = (iv_megaspinner.height * 10) / 82;

        FrameLayout.LayoutParams iv_close = (FrameLayout.LayoutParams) findViewById(R.id.close).getLayoutParams();
        iv_close.width = GameUtils.scaleWidth(56);
        // The close button is sized from its width (56:40), unlike the height-first views above.
        iv_close.height = (iv_close.width * 40) / 56;
        iv_close.topMargin = GameUtils.scaleDimension(10);
        iv_close.rightMargin = GameUtils.scaleWidth(10);

        spinButton = findViewById(R.id.btn_spin);
        freeSpinButton = findViewById(R.id.btn_free_spin);
        
        View.OnClickListener spinListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
            	// Taps within 1000 ms of the last accepted tap are dropped before any sound or
            	// state change, so a double tap cannot spend two spins.
            	if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                 	return;
                 	}
            	 	lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(MySpinnerClass.this).playSound(SoundManager.buttonClickSoundId);
                // With free spins left for the tapped button (btn_free_spin: the counter beside the
                // wheel; btn_spin: the level's), one is consumed and the spin starts at once. Otherwise the request goes through the handler to the network check and the ad
                // dialog.
                if (v == freeSpinButton && GamePreferences.getFreeSpins() > 0) {
                    // refreshCounters shows the free-spin count, so it is redrawn here. The level
                    // count appears only as the spin button's background, which the spin's end
                    // handler updates.
                    GamePreferences.setFreeSpins(GamePreferences.getFreeSpins() - 1);
                    refreshCounters();
                    startSpin();
                } else if (v == spinButton && GamePreferences.getLevelFreeSpins() > 0) {// Untilized current level free spin
                    GamePreferences.setLevelFreeSpins(GamePreferences.getLevelFreeSpins() - 1); //Subtitute the free spin done for current level
                    startSpin();
                } else sendSpinMessage(MSG_REQUEST_SPIN);
            }
        };
        // One listener serves both buttons and tells them apart by object identity.
        spinButton.setOnClickListener(spinListener);
        freeSpinButton.setOnClickListener(spinListener);


        findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SoundManager.getInstance(MySpinnerClass.this).playSound(SoundManager.buttonClickSoundId);
                // Leaves with no enter animation and the intoright exit animation.
                finish();
                MySpinnerClass.this.overridePendingTransition(0, R.anim.intoright);

            }
        });
    }

    /**
     * Launches 10 coin or 5 diamond icons near the screen centre and flies each to the top-left;
     * each icon removes itself from frmTemp when done. Called from both collect dialogs and from
     * MSG_REWARD messages.
     */
    void animateRewardFlyout(final boolean isCoin, final long amount) {
        setSpinButtonsEnabled(false);
        findViewById(R.id.close).setClickable(false);
        rewardGiven = false;
        // Icon i starts after i * 50 ms, so coin icons start over 0..450 ms and diamond icons over
        // 0..200 ms.
        for (int index = 0; index < (isCoin ? 10 : 5); index++) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // nextInt(120) - 60 gives an offset of -60..59 px that scatters the icons
                    // round the centre; x is taken from the long side and y from the short side.
                    int random = new Random().nextInt(120);
                    final int x = GameUtils.screenLongSide / 2 + random - 60;
                    random = new Random().nextInt(120);
                    final int y = GameUtils.screenShortSide / 2 + random - 60;
                    ImageView rewardIcon = new ImageView(MySpinnerClass.this);
                    if (isCoin) {
                        rewardIcon.setImageResource(R.drawable.coin);
                        rewardIcon.setLayoutParams(new FrameLayout.LayoutParams(GameUtils.scaleWidth(30), GameUtils.scaleDimension(30)));
                    } else {
                        rewardIcon.setImageResource(R.drawable.icn_diamond);
                        rewardIcon.setLayoutParams(new FrameLayout.LayoutParams(GameUtils.scaleWidth(30), GameUtils.scaleDimension(30)));
                    }
                    rewardIcon.setX(x);
                    // Placed 50 px above its point; the first animation drops it to y + 50, where
                    // the curved path begins.
                    rewardIcon.setY(y - 50);
                    ((FrameLayout) findViewById(R.id.frmTemp)).addView(rewardIcon);

                    // ObjectAnimator.ofFloat with a Path needs API 21, so older devices take a
                    // straight move to the same end point instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ObjectAnimator drop = ObjectAnimator.ofFloat(rewardIcon, View.TRANSLATION_Y, y + 50);

                        Path path = new Path();
                        path.moveTo(x, y + 50);
                        // The second control point pulls the curve toward the left edge at
                        // mid-height before it ends at a scaled (10, 10) for coins or (10, 50) for
                        // diamonds.
                        path.cubicTo(x, y + 50, 0, GameUtils.screenShortSide / 2, GameUtils.scaleWidth(10), GameUtils.scaleDimension(isCoin ? 10 : 50));
                        path.setFillType(Path.FillType.EVEN_ODD);
                        ObjectAnimator curve = ObjectAnimator.ofFloat(rewardIcon, View.X, View.Y, path).setDuration(1000);

                        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(rewardIcon, View.ALPHA, 0.0f);

                        AnimatorSet flyoutSet = new AnimatorSet();
                        // Drop, curve and fade run one after another, and the interpolator set on
                        // the AnimatorSet applies to each. Drop and fade keep the default animator
                        // duration, while the curve takes 1000 ms.
                        flyoutSet.playSequentially(drop, curve, fadeOut);
                        flyoutSet.setInterpolator(new FastOutSlowInInterpolator());
                        flyoutSet.start();
                        flyoutSet.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator arg0) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animator arg0) {
                                // Only the first icon to land credits the amount and re-enables
                                // the buttons; later icons just remove themselves. A 2000-coin
                                // prize is added once, not ten times.
                                if (!rewardGiven) {
                                    setSpinButtonsEnabled(true);
                                    findViewById(R.id.close).setClickable(true);
                                    // Diamonds are stored as int, so the long sum is narrowed
                                    // before saving.
                                    if (isCoin)
                                        GamePreferences.setCoins(GamePreferences.getCoins() + amount);
                                    else
                                        GamePreferences.setDiamonds((int) (GamePreferences.getDiamonds() + amount));
                                    refreshCounters();
                                    rewardGiven = true;
                                }
                                // Removal failures are printed rather than thrown out of the
                                // animation callback.
                                try {
                                    rewardIcon.setVisibility(View.GONE);
                                    ((FrameLayout) findViewById(R.id.frmTemp)).removeView(rewardIcon);
                                } catch (Exception e) {
                                    e.printStackTrace();

                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator arg0) {

                            }
                        });
                    } else {
                        // Pre-Lollipop: the drop runs first, and its end handler starts a straight
                        // 1000 ms move of X and Y together.
                        ObjectAnimator drop = ObjectAnimator.ofFloat(rewardIcon, View.TRANSLATION_Y, y + 50);
                        drop.start();
                        drop.addListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                ObjectAnimator moveX = ObjectAnimator.ofFloat(rewardIcon, View.X, GameUtils.scaleDimension(10));
                                ObjectAnimator moveY = ObjectAnimator.ofFloat(rewardIcon, View.Y, GameUtils.scaleDimension(isCoin ? 10 : 50));
                                AnimatorSet moveSet = new AnimatorSet();
                                moveSet.playTogether(moveX, moveY);
                                moveSet.setInterpolator(new AccelerateDecelerateInterpolator());
                                moveSet.setDuration(1000);
                                moveSet.start();
                                moveSet.addListener(new Animator.AnimatorListener() {

                                    @Override
                                    public void onAnimationStart(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {

                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        if (!rewardGiven) {
                                            setSpinButtonsEnabled(true);
                                            findViewById(R.id.close).setClickable(true);
                                            if (isCoin)
                                                GamePreferences.setCoins(GamePreferences.getCoins() + amount);
                                            else
                                                GamePreferences.setDiamonds((int) (GamePreferences.getDiamonds() + amount));
                                            refreshCounters();
                                            rewardGiven = true;
                                        }
                                        try {
                                            rewardIcon.setVisibility(View.GONE);
                                            ((FrameLayout) findViewById(R.id.frmTemp)).removeView(rewardIcon);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {

                                    }
                                });
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }
                        });
                    }
                }
            }, index * 50);
        }
    }

    /**
     * Floats a small free-spin badge 15 scaled px upward over 2 seconds after a 100 ms delay, then
     * removes it from frmTemp.
     */
    public void animateFreeSpinText() {
        final ImageView freeSpinText = new ImageView(MySpinnerClass.this);
        freeSpinText.setLayoutParams(new FrameLayout.LayoutParams(GameUtils.scaleDimension(11), GameUtils.scaleWidth(11), Gravity.LEFT));
        freeSpinText.setBackgroundResource(R.drawable.txt_freespin);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) freeSpinText.getLayoutParams();
        lp.leftMargin = GameUtils.scaleWidth(45);
        lp.topMargin = GameUtils.scaleDimension(120);
        ObjectAnimator rise = ObjectAnimator.ofFloat(freeSpinText, View.TRANSLATION_Y, GameUtils.scaleDimension(-15));
        ((FrameLayout) findViewById(R.id.frmTemp)).addView(freeSpinText);
        rise.setDuration(2000);
        rise.setStartDelay(100);
        rise.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                freeSpinText.setVisibility(View.GONE);
                // The free spin is credited when the rise ends, and the counters are redrawn to
                // show it.
                GamePreferences.setFreeSpins(GamePreferences.getFreeSpins() + 1);
                refreshCounters();
                try {
                    ((FrameLayout) findViewById(R.id.frmTemp)).removeView(freeSpinText);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        rise.start();
    }

    /**
     * Shows GameUtils' rewarded-video dialog with the spin texts. Its completion callback posts
     * MSG_START_SPIN, so startSpin runs through the handler like any other request.
     */
    public void showWatchAdDialog() {
        GameUtils.getInstance().showRewardedVideoDialog(MySpinnerClass.this, getResources().getString(R.string.hsWatchAdSpin), getResources().getString(R.string.hsTitleSpin), new Callback() {
            @Override
            public void onComplete() {
                JSONObject spinObject = new JSONObject();
                try {
                    spinObject.put("sm", MSG_START_SPIN);
                    Message message = new Message();
                    message.obj = spinObject;
                    spinHandler.postMessage(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Switches both spin buttons' clickable and enabled flags together. A request to enable is
     * ignored while spinAnimator is running, so a flyout ending mid-spin leaves them off;
     * disabling always goes through.
     */
    void setSpinButtonsEnabled(boolean value) {
        if (value && spinAnimator != null && spinAnimator.isRunning())
            return;
        findViewById(R.id.btn_free_spin).setClickable(value);
        findViewById(R.id.btn_spin).setClickable(value);
        findViewById(R.id.btn_free_spin).setEnabled(value);
        findViewById(R.id.btn_spin).setEnabled(value);
    }

    /**
     * Rereads coins, diamonds and free spins from GamePreferences; coins and diamonds go through
     * GameUtils.formatCompactNumber, while the free-spin count is shown as a plain number.
     */
    public void refreshCounters() {
        ((TextView) findViewById(R.id.txt_coin_spin)).setText(GameUtils.formatCompactNumber(true,GamePreferences.getCoins()));
        ((TextView) findViewById(R.id.txt_diamond_amount_spin)).setText(GameUtils.formatCompactNumber(true,GamePreferences.getDiamonds()));
        ((TextView) findViewById(R.id.txt_freespin_spinner)).setText(String.valueOf(GamePreferences.getFreeSpins()));
    }

    /**
     * Order matters here. The theme style goes in before super.onCreate and setContentView,
     * layoutViews must fill spinnerImage and alphaSpinnerImage before they are rotated, and the
     * handler is built before any tap can post to it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            getTheme().applyStyle(R.style.Theme_Transparent11, true);
        }
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_spinner);
        ImageView btn_blank_spin = findViewById(R.id.btn_blank_spin);
        SoundManager.pauseBackgroundMusic();
        hideSystemUi();
        layoutViews();
        initSpinHandler();

        // The overlay copies the wheel's random start angle, so both begin aligned.
        spinnerImage.setRotation(rotationAngles[new Random().nextInt(rotationAngles.length)]);
        alphaSpinnerImage.setRotation(spinnerImage.getRotation());
        startOuterGlow();
    }

    /**
     * Empty, so the back key is swallowed; the close button finishes the screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The glow and the music are handled only when the glow exists, which it does once
        // onCreate has finished.
        if (outerGlowAnimation != null) {
            if (outerGlowAnimation.isRunning())
                outerGlowAnimation.stop();
            SoundManager.pauseBackgroundMusic();
        }
    }

    @Override
    protected void onDestroy() {
        // The static handler holds this screen, so it is let go with it.
        spinHandler.removeCallbacksAndMessages(null);
        // A post attempted after this meets a null handler, which both posting sites catch and
        // print.
        spinHandler = null;
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Counters are reread from GamePreferences on each return to the foreground, and the glow
        // stopped in onPause restarts.
        refreshCounters();
        if (outerGlowAnimation != null)
            outerGlowAnimation.start();
        SoundManager.resumeBackgroundMusic();
    }

    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Reapplies the immersive flags whenever the window regains focus, for example after a
        // dialog closes, so the bars are hidden again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            if (hasFocus)
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
