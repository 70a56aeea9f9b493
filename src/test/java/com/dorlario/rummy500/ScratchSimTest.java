package com.dorlario.rummy500;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import utility.GamePreferences;
import utility.GameType;
import utility.MeldFrame;

@RunWith(RobolectricTestRunner.class)
public class ScratchSimTest {
    @Test
    public void autoplayAllModes() {
        for (int r = 0; r < 3; r++)
        for (GameType type : new GameType[]{GameType.DEALERS_GAMBLIT}) {
            Intent intent = new Intent().putExtra("gt", GameType.toIndex(type)).putExtra("bv", 100L)
                    .putExtra("gs", GamePreferences.getVolume()).putExtra("resume", false).putExtra("tutorial", true);
            Playing playing = Robolectric.buildActivity(Playing.class, intent).setup().get();
            for (int k = 0; k < 3; k++) {
            if (k > 0) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); playing.roundHistory.add(new utility.ScoreCard()); android.os.Message m = new android.os.Message(); m.what = 112; Playing.audioPlayer.dispatchGameMessage(m); }
            int t = 0;
            while (!playing.isGameOver && t < 900) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
                t += 5;
            }
 StringBuilder sb = new StringBuilder(type + " " + utility.GameConfig.getInstance().getJokerType() + " dealer=" + playing.dealerSeat + " t=" + t + " stock=" + playing.stackCardNames.size() + " hands=");
            for (int s = 0; s < 4; s++) sb.append(playing.handOf(s).size()).append(',');
            sb.append(" pile=").append(playing.discardedCards.size()).append(" melds=");
            for (MeldFrame f : playing.meldManager.collectMelds()) sb.append(f.getCards()).append(' ');
            System.out.println("SIM " + sb);
            assertTrue(sb.toString(), playing.isGameOver);
        }}
    }
}
