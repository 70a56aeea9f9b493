/*
 * Stores coins and a name, runs Splash until, after two seconds of looper time, it starts
 * HomeScreen, then checks that the HomeScreen built from that intent shows the coins as 12345 and
 * the name upper-cased.
 */
package com.dorlario.rummy500;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import utility.GamePreferences;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensHomeScreenWithStoredHeader() {
        GamePreferences.setCoins(12345);
        GamePreferences.setPlayerName("Alice");

        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());

        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, next).setup().get();
        assertEquals("12345", ((TextView) home.findViewById(R.id.tvHomeCoins)).getText().toString());
        assertEquals("ALICE", ((TextView) home.findViewById(R.id.tvHomeName)).getText().toString());
    }
}
