package com.dorlario.rummy500;

import static com.dorlario.rummy500.StoreTest.launch;
import static com.dorlario.rummy500.StoreTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.media.MediaPlayer;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import utility.GamePreferences;

/**
 * The settings screen, opened from HomeScreen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void musicSwitchOffPausesTheMusic() {
        GamePreferences.setMusicOn(true);
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        HomeScreen home = launch().get();
        Intent intent = open(home, R.id.btnHomeSettings);
        assertEquals(HomeScreenSetting.class.getName(), intent.getComponent().getClassName());
        HomeScreenSetting settings = Robolectric.buildActivity(HomeScreenSetting.class, intent).setup().get();
        MediaPlayer music = players.get(players.size() - 1);
        assertTrue(music.isPlaying());

        ((CheckBox) settings.findViewById(R.id.cb_music)).setChecked(false);

        assertFalse(GamePreferences.isMusicOn());
        assertFalse(music.isPlaying());
    }
}
