/*
 * Shows the settings popup over the home screen. It lets the player switch five preferences and
 * open the tutorial or instructions, the privacy page, a feedback email or the store rating page,
 * and it can close itself. onCreate must inflate the layout before scaleLayouts resizes views from
 * GameUtils.scaleDimension and bindButtonListeners attaches handlers. Each checkbox writes its
 * state straight to GamePreferences. The four link buttons share one lastClickTime debounce
 * window. Background music follows the activity lifecycle, and the immersive flags are re-applied
 * whenever the system clears them or the window regains focus.
 */
package com.dorlario.rummy500;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import callbacks.DialogCallback;

import app.dailybonus.AlertPopupDialog;
import app.dailybonus.TitleImage;

import utility.GamePreferences;
import utility.GameType;
import utility.GameUtils;
import utility.SoundManager;

public class HomeScreenSetting extends Activity {
    /**
     * Filled in by bindButtonListeners, so they stay null until onCreate has called it.
     */
    CheckBox musicCheckBox;
    CheckBox soundFxCheckBox;
    CheckBox notificationCheckBox;
    CheckBox vibrateCheckBox;
    CheckBox reShuffleCheckBox;
    /**
     * Elapsed-realtime time, in ms, of the last accepted tap on the help, privacy, feedback or
     * rate button. All four share it, so a tap on any of them blocks the others for one second.
     */
    private long lastClickTime;

    /**
     * finish must come first, because the transition override applies to the exit that finish
     * starts. Without the override the default exit animation would play instead of
     * R.anim.gototop.
     */
    private void closeWithAnimation() {
        finish();
        overridePendingTransition(0, R.anim.gototop);
    }

    /**
     * Must run after setContentView, since every findViewById here expects the settings layout.
     * The close button is the only button without the debounce.
     */
    private void bindButtonListeners() {
        findViewById(R.id.btnHTP).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click sound plays before the debounce check, so a tap that is then ignored
                // still makes a sound.
                SoundManager.getInstance(HomeScreenSetting.this).playSound(SoundManager.buttonClickSoundId);
                // Debounce example: with an accepted tap at 5000 ms and another at 5600 ms, 600 <
                // 1000, so the second tap returns early and lastClickTime stays 5000.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                // Offers two paths: the right button starts a tutorial game and the left button
                // opens the help screen. Both close this settings screen afterwards.
                AlertPopupDialog popup = new AlertPopupDialog(HomeScreenSetting.this);
                popup.setTitleImage(TitleImage.ALERT.getResId());
                popup.setMessage(" Do you want to launch the interactive tutorial or just instructions?");
                popup.setRightButton("Tutorial", R.drawable.btn_okk, new DialogCallback() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // Built from GameUtils.currentActivity rather than this activity, so the
                        // new screen is started from that context.
                        Intent intent = new Intent(GameUtils.currentActivity, Playing.class);
                        intent.putExtra("tutorial", true);
                        intent.putExtra("gs", GamePreferences.getGameSpeed());
                        // The cast makes "bv" a long extra. A reader calling getLongExtra would
                        // get its default for an int extra.
                        intent.putExtra("bv", (long) 100);
                        intent.putExtra("resume", false);
                        // The game type is passed as an index produced by GameType.toIndex, not as
                        // the enum itself.
                        intent.putExtra("gt", GameType.toIndex(GameType.NORMAL));
                        GameUtils.currentActivity.startActivity(intent);
                        // The settings screen closes after the new game starts. The next line then
                        // sets its own transition.
                        closeWithAnimation();
                        overridePendingTransition(R.anim.outfromleft, 0);
                    }
                });
                popup.setLeftButton("Instructions", R.drawable.btn_okk, new DialogCallback() {

                    @Override
                    public void onClick(Dialog dialog) {
                        // Opens the Help screen, then closes settings the same way the tutorial
                        // path does.
                        Intent intent = new Intent(GameUtils.currentActivity, Help.class);
                        GameUtils.currentActivity.startActivity(intent);
                        closeWithAnimation();
                        overridePendingTransition(R.anim.outfromleft, 0);

                    }
                });
                popup.show();
            }
        });
        findViewById(R.id.btnprivacy).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SoundManager.getInstance(HomeScreenSetting.this).playSound(SoundManager.buttonClickSoundId);
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                // Opens the privacy page through an ACTION_VIEW intent, which is handled by
                // whatever app the system picks for that link.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://studio.example/privacypolicy.html"));
                startActivity(intent);
            }
        });
        findViewById(R.id.btnfeedback).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SoundManager.getInstance(HomeScreenSetting.this).playSound(SoundManager.buttonClickSoundId);
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                // ACTION_SENDTO with a bare mailto: URI narrows the handlers to email apps. The
                // recipient and subject are passed as extras.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(Uri.parse("mailto:"));
                String[] recipients = {"support@studio.example"};
                emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);

                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Rummy 500 For Android v - 1.9.0");

                // If no app can handle the email intent, a short toast is shown instead of letting
                // the exception end the click.
                try {
                    startActivity(emailIntent);
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(HomeScreenSetting.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
            }
        });
        vibrateCheckBox = findViewById(R.id.cb_vibrate);
        // The saved state is set before the listener is attached, so the initial setChecked plays
        // no sound and writes nothing back. Every checkbox below keeps this order.
        vibrateCheckBox.setChecked(GamePreferences.isVibrationOn());
        vibrateCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SoundManager.getInstance(HomeScreenSetting.this).playSound(SoundManager.buttonClickSoundId);
                // The new state is saved on every toggle, with no separate save step.
                GamePreferences.setVibrationOn(isChecked);
            }
        });
        // This box reads and writes the reshuffle preference.
        reShuffleCheckBox = findViewById(R.id.cb_ReShuffle);
        reShuffleCheckBox.setChecked(GamePreferences.isReshuffleEnabled());
        reShuffleCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SoundManager.getInstance(HomeScreenSetting.this).playSound(SoundManager.buttonClickSoundId);
                GamePreferences.setReshuffleEnabled(isChecked);
            }
        });
        musicCheckBox = findViewById(R.id.cb_music);
        musicCheckBox.setChecked(GamePreferences.isMusicOn());
        musicCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SoundManager.getInstance(HomeScreenSetting.this).playSound(SoundManager.buttonClickSoundId);
                GamePreferences.setMusicOn(isChecked);
                // Besides saving the flag, the music is resumed or paused right away, so the
                // change is heard before the screen closes.
                if (isChecked)
                    SoundManager.resumeBackgroundMusic();
                else
                    SoundManager.pauseBackgroundMusic();
            }
        });
        soundFxCheckBox = findViewById(R.id.cb_soundfx);
        soundFxCheckBox.setChecked(GamePreferences.isCardSoundOn());
        soundFxCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SoundManager.getInstance(HomeScreenSetting.this).playSound(SoundManager.buttonClickSoundId);
                // Stored as the card-sound preference; this box only writes the flag.
                GamePreferences.setCardSoundOn(isChecked);
            }
        });

        notificationCheckBox = findViewById(R.id.cb_notification);
        notificationCheckBox.setChecked(GamePreferences.isNotificationEnabled());
        notificationCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SoundManager.getInstance(HomeScreenSetting.this).playSound(SoundManager.buttonClickSoundId);
                GamePreferences.setNotificationEnabled(isChecked);
            }
        });

        findViewById(R.id.brate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other three debounced buttons, this one checks the debounce before
                // playing the sound, so an ignored tap stays silent.
                if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();
                SoundManager.getInstance(HomeScreenSetting.this).playSound(SoundManager.buttonClickSoundId);
                try {
                    // First tries the market: URI handled by an installed store app. If no app
                    // handles it, the catch opens the same package's page over http instead.
                    Intent playStoreRate = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GameUtils.currentActivity.getPackageName()));
                    GameUtils.currentActivity.startActivity(playStoreRate);
                } catch (ActivityNotFoundException unused) {
                    Intent playStoreRate = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + GameUtils.currentActivity.getPackageName()));
                    GameUtils.currentActivity.startActivity(playStoreRate);
                }
            }
        });

        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not debounced. The sound plays through the application context, and the screen
                // then closes with the slide-up exit.
                SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
                closeWithAnimation();
            }
        });
    }

    /**
     * Below API 19 nothing is set. At 19 and above the listener below restores the flags each time
     * the system changes them.
     */
    private void enableImmersiveMode() {
        if (Build.VERSION.SDK_INT >= 19) {
            // 5894: immersive sticky fullscreen with hidden navigation
            getWindow().getDecorView().setSystemUiVisibility(5894);
            final View decorView = this.getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // Runs when the fullscreen bit is cleared, for example when the bars are
                    // shown. Setting the same value again hides them.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(5894);
                    }
                }
            });
        }
    }

    /**
     * Each height comes from GameUtils.scaleDimension, and each width keeps a fixed ratio to it.
     * The params objects are edited in place during onCreate, before the first layout pass, so no
     * setLayoutParams call follows.
     */
    private void scaleLayouts() {


        FrameLayout.LayoutParams main_bg_lay = (FrameLayout.LayoutParams) findViewById(R.id.flmain).getLayoutParams();
        main_bg_lay.height = GameUtils.scaleDimension(348);
        // Width keeps the 555:348 ratio with integer division. For example, a scaled height of 696
        // gives 696 * 555 / 348 = 1110.
        main_bg_lay.width = (main_bg_lay.height * 555) / 348;


        ConstraintLayout.LayoutParams setting_title_lay = (ConstraintLayout.LayoutParams) findViewById(R.id.txt_setting).getLayoutParams();
        setting_title_lay.height = GameUtils.scaleDimension(22);


        ConstraintLayout.LayoutParams set_main_lay = (ConstraintLayout.LayoutParams) findViewById(R.id.ll_main_setting).getLayoutParams();
        set_main_lay.height = GameUtils.scaleDimension(53);
        // The two setting rows use a 490:53 ratio, so a height of 106 gives a width of 980.
        set_main_lay.width = (set_main_lay.height * 490) / 53;


        ConstraintLayout.LayoutParams set_main_lay1 = (ConstraintLayout.LayoutParams) findViewById(R.id.ll_main_setting1).getLayoutParams();
        set_main_lay1.height = GameUtils.scaleDimension(53);
        set_main_lay1.width = (set_main_lay1.height * 490) / 53;


        ConstraintLayout.LayoutParams vibrate_lay = (ConstraintLayout.LayoutParams) findViewById(R.id.cb_vibrate).getLayoutParams();
        vibrate_lay.height = GameUtils.scaleDimension(22);
        // Every checkbox uses 54:22. A height of 44 gives 44 * 54 / 22 = 108, and a height of 45
        // truncates 110.45 to 110.
        vibrate_lay.width = (vibrate_lay.height * 54) / 22;

        ConstraintLayout.LayoutParams music_lay = (ConstraintLayout.LayoutParams) findViewById(R.id.cb_music).getLayoutParams();
        music_lay.height = GameUtils.scaleDimension(22);
        music_lay.width = (music_lay.height * 54) / 22;

        ConstraintLayout.LayoutParams notification_lay = (ConstraintLayout.LayoutParams) findViewById(R.id.cb_notification).getLayoutParams();
        notification_lay.height = GameUtils.scaleDimension(22);
        notification_lay.width = (notification_lay.height * 54) / 22;

        ConstraintLayout.LayoutParams reshuffle_lay = (ConstraintLayout.LayoutParams) findViewById(R.id.cb_ReShuffle).getLayoutParams();
        reshuffle_lay.height = GameUtils.scaleDimension(22);
        reshuffle_lay.width = (reshuffle_lay.height * 54) / 22;

        ConstraintLayout.LayoutParams sound_lay = (ConstraintLayout.LayoutParams) findViewById(R.id.cb_soundfx).getLayoutParams();
        sound_lay.height = GameUtils.scaleDimension(22);
        sound_lay.width = (sound_lay.height * 54) / 22;


        ConstraintLayout.LayoutParams btn_htp_lay = (ConstraintLayout.LayoutParams) findViewById(R.id.btnHTP).getLayoutParams();
        btn_htp_lay.height = GameUtils.scaleDimension(37);
        // The four link buttons share 112:37. A height of 74 gives a width of 224.
        btn_htp_lay.width = (btn_htp_lay.height * 112) / 37;

        ConstraintLayout.LayoutParams btn_feedback_lay = (ConstraintLayout.LayoutParams) findViewById(R.id.btnfeedback).getLayoutParams();
        btn_feedback_lay.height = GameUtils.scaleDimension(37);
        btn_feedback_lay.width = (btn_feedback_lay.height * 112) / 37;

        ConstraintLayout.LayoutParams btn_rate_lay = (ConstraintLayout.LayoutParams) findViewById(R.id.brate).getLayoutParams();
        btn_rate_lay.height = GameUtils.scaleDimension(37);
        btn_rate_lay.width = (btn_rate_lay.height * 112) / 37;

        ConstraintLayout.LayoutParams btn_privacy_lay = (ConstraintLayout.LayoutParams) findViewById(R.id.btnprivacy).getLayoutParams();
        btn_privacy_lay.height = GameUtils.scaleDimension(37);
        btn_privacy_lay.width = (btn_privacy_lay.height * 112) / 37;


        ConstraintLayout.LayoutParams btn_htp_iv_lay = (ConstraintLayout.LayoutParams) findViewById(R.id.ivHTP).getLayoutParams();
        btn_htp_iv_lay.height = GameUtils.scaleDimension(20);
        // The button icons are square, with the width copied from the scaled height.
        btn_htp_iv_lay.width = btn_htp_iv_lay.height;

        ConstraintLayout.LayoutParams btn_feedback_iv_lay = (ConstraintLayout.LayoutParams) findViewById(R.id.ivfeedback).getLayoutParams();
        btn_feedback_iv_lay.height = GameUtils.scaleDimension(20);
        btn_feedback_iv_lay.width = btn_feedback_iv_lay.height;

        ConstraintLayout.LayoutParams btn_rate_iv_lay = (ConstraintLayout.LayoutParams) findViewById(R.id.ivrate).getLayoutParams();
        btn_rate_iv_lay.height = GameUtils.scaleDimension(20);
        btn_rate_iv_lay.width = btn_rate_iv_lay.height;

        ConstraintLayout.LayoutParams btn_privacy_iv_lay = (ConstraintLayout.LayoutParams) findViewById(R.id.ivprivacy).getLayoutParams();
        btn_privacy_iv_lay.height = GameUtils.scaleDimension(20);
        btn_privacy_iv_lay.width = btn_privacy_iv_lay.height;




        ((TextView) findViewById(R.id.tvHTP)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
        ((TextView) findViewById(R.id.tvfeedback)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
        ((TextView) findViewById(R.id.tvrate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
        ((TextView) findViewById(R.id.tvprivacy)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(9));



        ((TextView) findViewById(R.id.tvHTP)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvfeedback)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvrate)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvprivacy)).setTypeface(GamePreferences.typeface);




        // The close button is square but is sized from its width, which the height then copies.
        ConstraintLayout.LayoutParams close_lay = (ConstraintLayout.LayoutParams) findViewById(R.id.btnClose).getLayoutParams();
        close_lay.width = GameUtils.scaleDimension(62);
        close_lay.height = close_lay.width;

        ((TextView) findViewById(R.id.tv_vibrate)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tv_music)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tv_notfication)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tv_ReShuffle)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tv_soundfx)).setTypeface(GamePreferences.typeface);


        ((TextView) findViewById(R.id.tv_vibrate)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(15));
        ((TextView) findViewById(R.id.tv_music)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(15));
        ((TextView) findViewById(R.id.tv_notfication)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(15));
        ((TextView) findViewById(R.id.tv_ReShuffle)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(15));
        ((TextView) findViewById(R.id.tv_soundfx)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(15));




    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only on API 26 is the transparent theme style applied. It has to happen before
        // super.onCreate and setContentView so the window is built with it.
        if (Build.VERSION.SDK_INT == 26) {
            getTheme().applyStyle(R.style.Theme_Transparent11, true);
        }
        super.onCreate(savedInstanceState);
        // The layout must exist before scaleLayouts and bindButtonListeners, which look up its
        // views.
        setContentView(R.layout.layout_homesetting);
        enableImmersiveMode();
        scaleLayouts();
        bindButtonListeners();


    }

    /**
     * Music pauses whenever this screen leaves the foreground.
     */
    protected void onPause() {
        super.onPause();
        SoundManager.pauseBackgroundMusic();
    }

    /**
     * Music resumes when the screen returns, as well as in onStart.
     */
    protected void onResume() {
        super.onResume();
        SoundManager.resumeBackgroundMusic();
    }

    protected void onStart() {
        super.onStart();
        // Each return to the foreground runs resumeBackgroundMusic here and again in onResume.
        SoundManager.resumeBackgroundMusic();
    }

    /**
     * Re-applies the immersive flags when focus returns, for example after a popup dialog closes.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= 19 && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }
}
