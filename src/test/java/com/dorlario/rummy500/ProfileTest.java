/*
 * Tests that walk from HomeScreen into the profile, the avatar and name editor, and the gift
 * store. Stats, coins, name and avatar live in GamePreferences and UserProfile's stat store, and
 * the tests check what each screen then shows. Each screen is built with Robolectric from the
 * intent the previous click started, using StoreTest's launch, open and idle. A screen in the
 * background shows new values only after a pause and a resume.
 */
package com.dorlario.rummy500;

import static com.dorlario.rummy500.StoreTest.idle;
import static com.dorlario.rummy500.StoreTest.launch;
import static com.dorlario.rummy500.StoreTest.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import utility.GamePreferences;
import utility.GameUtils;

/**
 * The profile, the avatar editor and the gift store, opened from HomeScreen and the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static UserProfile openProfile(HomeScreen home) {
        // The intent is checked for UserProfile before that activity is built from it.
        Intent intent = open(home, R.id.btnHomeProfile);
        assertEquals(UserProfile.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(UserProfile.class, intent).setup().get();
    }

    @Test
    public void profileShowsStoredStats() {
        GamePreferences.setCoins(4321);
        HomeScreen home = launch().get();
        Intent intent = open(home, R.id.btnHomeProfile);
        // setup runs the profile's first resume before any stats exist; the later pause and resume
        // show the values written in between.
        ActivityController<UserProfile> controller = Robolectric.buildActivity(UserProfile.class, intent).setup();
        // Games played while the profile is in the background show when it comes back.
        UserProfile.putStatInt("type_r500", UserProfile.GameStat.PLAYED, 3);
        UserProfile.putStatInt("type_r500", UserProfile.GameStat.WON, 2);
        UserProfile.putStatInt("type_persian", UserProfile.GameStat.PLAYED, 4);
        UserProfile.putStatInt("type_persian", UserProfile.GameStat.WON, 1);
        UserProfile profile = controller.pause().resume().get();

        assertEquals("3", text(profile, R.id.tv_item_scrollGamePlayed_value));
        assertEquals("2", text(profile, R.id.tv_item_scrollGameWon_value));
        // 2 won of 3 played shows 66%, so the rate is truncated rather than rounded to 67.
        assertEquals("66%", text(profile, R.id.tv_item_scrollGameSuccessRate_value));
        assertEquals("4", text(profile, R.id.persian_value));
        // 1 won of 4 played gives 25%; a game type with nothing stored shows 0.
        assertEquals("25%", text(profile, R.id.persian_successrate_value));
        assertEquals("0", text(profile, R.id.gameplayedvalue));
        // The expected text uses the app's own compact formatter, so the check does not depend on
        // that format.
        assertEquals(GameUtils.formatCompactNumber(true, 4321), text(profile, R.id.tvUserCoins));
    }

    @Test
    public void savedNameAndAvatarShowOnHomeScreen() {
        ActivityController<HomeScreen> home = launch();
        UserProfile profile = openProfile(home.get());
        profile.findViewById(R.id.ivchange_photo).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(EditProfile.class.getName(), intent.getComponent().getClassName());
        EditProfile editor = Robolectric.buildActivity(EditProfile.class, intent).setup().get();

        ((EditText) editor.findViewById(R.id.etName)).setText("Bob");
        // Avatar choices are found by tag through the whole window, not by id.
        editor.getWindow().getDecorView().findViewWithTag("avatar2").performClick();
        editor.findViewById(R.id.btnSave).performClick();

        assertEquals("avatar2", GamePreferences.getImageName());
        home.pause().resume();
        // The saved name shows upper-cased once HomeScreen is paused and resumed.
        assertEquals("BOB", text(home.get(), R.id.tvHomeName));
    }

    @Test
    public void giftBoughtInGiftStoreShowsAsOwned() {
        GamePreferences.setCoins(100000);
        HomeScreen home = launch().get();
        UserProfile profile = openProfile(home);
        profile.findViewById(R.id.rb_luxury_collection).performClick();
        profile.findViewById(R.id.btn_BuyNow).performClick();
        Intent intent = shadowOf(profile).getNextStartedActivity();
        assertEquals(GiftStore.class.getName(), intent.getComponent().getClassName());
        // Only the store's setup is needed; its buy list opens as a dialog that the idle lets
        // appear.
        Robolectric.buildActivity(GiftStore.class, intent).setup();
        idle();

        // The first gift of the store's buy list, then the confirmation's buy button.
        RecyclerView gifts = ShadowDialog.getLatestDialog().findViewById(R.id.mRecyclerView);
        // The row at adapter position 0 is the first gift, matching index 0 of giftPrices and
        // giftNames.
        gifts.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btnBuySell).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btnRight).performClick();
        // Confirming deducts exactly that gift's price from the stored coins.
        assertEquals(100000 - GiftStore.giftPrices[0], GamePreferences.getCoins());

        // A fresh profile is opened so its owned list is built after the purchase.
        UserProfile again = openProfile(home);
        again.findViewById(R.id.rb_luxury_collection).performClick();
        idle();
        RecyclerView owned = again.findViewById(R.id.mRecyclerView);
        TextView ownedText = owned.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvdisc);
        assertEquals("You Own 1 " + GiftStore.giftNames[0], ownedText.getText().toString());
    }
}
