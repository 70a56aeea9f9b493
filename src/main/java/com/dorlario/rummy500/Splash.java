/*
 * Shows a centred logo on the home background, runs the shared setup calls during onCreate and
 * discards their results, then after SPLASH_TIME posts a switch to HomeScreen.
 */
package com.dorlario.rummy500;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import statistics.AchievementManager;
import statistics.QuestManager;
import utility.GameUtils;
import utility.SoundManager;

/**
 * The launcher: prepares the screen scale, the sounds and the progress tables that every screen
 * uses, then opens the home screen.
 */
public class Splash extends Activity {
    /**
     * Delay in milliseconds before the home screen opens.
     */
    private static final long SPLASH_TIME = 1500;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView logo = new ImageView(this);
        logo.setImageResource(R.drawable.img_hint);
        logo.setBackgroundResource(R.drawable.home_outer);
        logo.setScaleType(ImageView.ScaleType.CENTER);
        setContentView(logo);

        GameUtils.init(this);
        SoundManager.getInstance(this);
        AchievementManager.getInstance();
        QuestManager.getInstance();

        // Posted to the main looper, so startActivity runs on the UI thread.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            // If the user left during the delay, the home screen is not opened.
            if (!isFinishing()) {
                startActivity(new Intent(Splash.this, HomeScreen.class));
                // Finishing the splash keeps Back on the home screen from returning here.
                finish();
            }
        }, SPLASH_TIME);
    }
}
