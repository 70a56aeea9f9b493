package com.dorlario.rummy500;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import utility.GamePreferences;
import utility.GameUtils;
import utility.SoundManager;

/**
 * Avatar editor, opened from the profile: the player's name and one of the avatars shown in the
 * layout (each avatar view carries its drawable name as its tag). Save stores both where
 * HomeScreen, UserProfile and ScoreBoard read them back; Close leaves them unchanged.
 */
public class EditProfile extends Activity implements View.OnClickListener {
    private String selectedAvatar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT == 26) {
            getTheme().applyStyle(R.style.Theme_Transparent11, true);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_editprofile);
        GameUtils.enableImmersiveMode(getWindow());
        EditText etName = findViewById(R.id.etName);
        etName.setTypeface(GamePreferences.typeface);
        etName.setText(GamePreferences.getPlayerName());
        // A photo path is kept until another avatar is picked.
        selectedAvatar = GamePreferences.getImageName();
        markSelected();
        findViewById(R.id.btnClose).setOnClickListener(this);
        findViewById(R.id.btnSave).setOnClickListener(this);
    }

    /**
     * android:onClick of the avatar views.
     */
    public void selectAvatar(View view) {
        SoundManager.getInstance(this).playSound(SoundManager.buttonClickSoundId);
        selectedAvatar = (String) view.getTag();
        markSelected();
    }

    private void markSelected() {
        ViewGroup avatars = findViewById(R.id.llAvatars);
        for (int i = 0; i < avatars.getChildCount(); i++) {
            View avatar = avatars.getChildAt(i);
            avatar.setBackgroundColor(avatar.getTag().equals(selectedAvatar) ? Color.YELLOW : Color.TRANSPARENT);
        }
    }

    @Override
    public void onClick(View v) {
        SoundManager.getInstance(this).playSound(SoundManager.buttonClickSoundId);
        if (v.getId() == R.id.btnSave) {
            String name = ((EditText) findViewById(R.id.etName)).getText().toString().trim();
            if (name.length() > 0) {
                GamePreferences.setPlayerName(name);
            }
            if (!selectedAvatar.equals(GamePreferences.getImageName())) {
                GamePreferences.setImageName(selectedAvatar, true);
            }
        }
        finish();
        overridePendingTransition(0, R.anim.gototop);
    }
}
