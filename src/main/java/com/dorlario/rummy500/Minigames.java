package com.dorlario.rummy500;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import utility.GamePreferences;
import utility.GameUtils;
import utility.SoundManager;

/**
 * Hosts one mini-game, chosen by the GameUtils.miniGameIndexExtra extra: 0 Hi-Lo, 1 scratch card, 2 7 Up/Down.
 * The controller is created once here; its start may take a diamond, so it never runs again on resume.
 */
public class Minigames extends Activity implements View.OnClickListener {
    HiLoGame hiLo;
    ScratchGameController scratch;
    UpDownGame upDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            getTheme().applyStyle(R.style.Theme_Transparent11, true);
        }
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_minigames);
        int index = getIntent().getIntExtra(GameUtils.miniGameIndexExtra, 0);
        findViewById(R.id.frmContentHilow).setVisibility(index == 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.frmContentScratch).setVisibility(index == 1 ? View.VISIBLE : View.GONE);
        findViewById(R.id.frmContentUpDown).setVisibility(index == 2 ? View.VISIBLE : View.GONE);
        // Wired before a controller starts: the controllers only lock and unlock Close.
        findViewById(R.id.btn_Close).setOnClickListener(this);
        findViewById(R.id.btn_over).setOnClickListener(this);
        if (index == 0) {
            hiLo = new HiLoGame(this);
            hiLo.initGame();
        } else if (index == 1) {
            scratch = new ScratchGameController(this);
            scratch.startGame();
        } else {
            upDown = new UpDownGame(this);
            upDown.startGame();
        }
    }

    @Override
    public void onClick(View v) {
        SoundManager.getInstance(this).playSound(SoundManager.buttonClickSoundId);
        finish();
        overridePendingTransition(0, R.anim.intoright);
    }

    /**
     * Back leaves only while Close could, so a round being settled is not cut short.
     */
    @Override
    public void onBackPressed() {
        View close = findViewById(R.id.btn_Close);
        if (close.isClickable() && close.isEnabled()) {
            onClick(close);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keeps the Hi-Lo deal just paid for, so a saved game never resumes an older one.
        if (hiLo != null) {
            hiLo.saveState();
        }
        SoundManager.pauseBackgroundMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The store may have changed both balances.
        refreshCounters();
        SoundManager.resumeBackgroundMusic();
        if (HomeScreen.getInstance() != null) {
            HomeScreen.getInstance().bannerAdManager.updateBannerVisibility(true, this);
        }
    }

    /**
     * The header's coins and diamonds, as the preferences hold them.
     */
    public void refreshCounters() {
        ((TextView) findViewById(R.id.txt_usercoin)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));
        ((TextView) findViewById(R.id.txt_d)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getDiamonds()));
    }
}
