package com.dorlario.rummy500;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import utility.SoundManager;

/**
 * Instructions screen opened from Settings ("Instructions"): the rules text and a close button.
 */
public class Help extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_help);
        findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
                finish();
                overridePendingTransition(0, R.anim.intoright);
            }
        });
    }
}
