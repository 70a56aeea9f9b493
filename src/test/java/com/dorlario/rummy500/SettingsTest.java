/*
 * Tests that change settings and check the effect on music playback, the stock reshuffle and
 * vibration. The preferences go through GamePreferences; music is checked on the MediaPlayer the
 * app creates, and the other two through a Playing game started with PlayingTest's start.
 */
package com.dorlario.rummy500;

import static com.dorlario.rummy500.StoreTest.launch;
import static com.dorlario.rummy500.StoreTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import utility.GamePreferences;
import utility.GameType;

/**
 * The settings screen, opened from HomeScreen.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void musicSwitchOffPausesTheMusic() {
        GamePreferences.setMusicOn(true);
        List<MediaPlayer> players = new ArrayList<>();
        // Every data source is given a 60-second length so the app's player can prepare and play;
        // the create listener records each player in creation order.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));

        HomeScreen home = launch().get();
        Intent intent = open(home, R.id.btnHomeSettings);
        assertEquals(HomeScreenSetting.class.getName(), intent.getComponent().getClassName());
        HomeScreenSetting settings = Robolectric.buildActivity(HomeScreenSetting.class, intent).setup().get();
        // The most recently created player is taken as the one playing the music.
        MediaPlayer music = players.get(players.size() - 1);
        assertTrue(music.isPlaying());

        ((CheckBox) settings.findViewById(R.id.cb_music)).setChecked(false);

        assertFalse(GamePreferences.isMusicOn());
        assertFalse(music.isPlaying());
    }

    @Test
    public void reshuffleSwitchTurnsThePileIntoANewStock() {
        // Set before start so the round uses it; the stock is then cut to one card, and the user's
        // draw empties it.
        GamePreferences.setReshuffleEnabled(true);
        Playing playing = PlayingTest.start(GameType.NORMAL);
        String firstPileCard = playing.discardedCards.get(0).toString();
        playing.stackCardNames.subList(1, playing.stackCardNames.size()).clear();
        playing.findViewById(R.id.ivStack).performClick();
        PlayingTest.idle(2);

        PlayingTest.dragToPile(playing, playing.bottomCards.get(0));

        // The robot's draw follows at once, from the new stock or from the pile's top card.
        assertFalse(playing.isGameOver);
        // The old pile card either went back into the new stock or was taken by the robot from the
        // top of the pile.
        assertTrue(playing.stackCardNames.contains(firstPileCard) || playing.topCards.stream().anyMatch(card -> card.toString().equals(firstPileCard)));
    }

    @Test
    public void vibrateSwitchOnVibratesAtTheUsersTurn() {
        // With vibration off, the vibrator's recorded duration stays at 0 through the deal and the
        // start of the user's turn.
        GamePreferences.setVibrationOn(false);
        Vibrator vibrator = (Vibrator) PlayingTest.start(GameType.NORMAL).getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(0, shadowOf(vibrator).getMilliseconds());

        GamePreferences.setVibrationOn(true);
        vibrator = (Vibrator) PlayingTest.start(GameType.NORMAL).getSystemService(Context.VIBRATOR_SERVICE);
        // With vibration on, a fresh game records a 100 ms vibration when the user's turn starts.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
    }
}
