/*
 * Shows the player's profile screen: a header with picture, name, coins, diamonds and level,
 * per-game-type played/won/success-rate figures, highest coins and biggest hand won, and a
 * horizontal list of owned gift items. Static methods keep the statistics in a SharedPreferences
 * file under keys of the form "<gameType>_<STATNAME>": applyServerProfile fills them from a server
 * JSON object, and getStatValue and getProfileValue read them back for this screen and other
 * callers. onCreate builds the gift list, reads the "pfp" extra into openedForPhoto and then calls
 * applyScaling, which sizes views, wires listeners and ends in updateHeader and bindStats. When
 * openedForPhoto is set, the photo-change icon, version text, link text and buy button are hidden.
 * The gift adapter is only created the first time the luxury tab is checked.
 */
package com.dorlario.rummy500;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import org.json.JSONObject;

import utility.GamePreferences;
import utility.SoundManager;
import utility.GameUtils;

public class UserProfile extends Activity implements View.OnClickListener {
    /**
     * Name of the SharedPreferences file that holds the statistics and profile longs; it is opened
     * with mode 0, which is Context.MODE_PRIVATE.
     */
    static String prefsName = "pref_profile";
    /**
     * The order is load-bearing: bindStats maps index 0 to 4 onto fixed groups of view ids. Each
     * entry is also the prefix of its stored keys and of the server JSON keys.
     */
    public static String[] gameTypes = {"type_r500", "type_threePlayer", "type_teamPlayer", "type_persian", "type_dealersGamblit"};
    /**
     * Shared editor that putStatInt and putProfileLong replace with a fresh edit() on every write.
     */
    private static SharedPreferences.Editor prefsEditor;
    /**
     * Index 0 is answered by GamePreferences instead of this file. Index 1 defaults to 50000 when
     * absent and triggers a HomeScreen message when written. Index 2 defaults to 0.
     */
    private static String[] profileKeys = {"level", "highestCoins", "biggestHandWon"};
    /**
     * Cached lazily by getPrefs and also assigned directly in onCreate. Static, so it outlives any
     * one instance of the screen.
     */
    private static SharedPreferences prefs;
    /**
     * Time of the last accepted click, from elapsedRealtime. btnchangephoto and onClick share it,
     * so one 1000 ms window debounces both.
     */
    private long lastClickTime;
    /**
     * Horizontal RecyclerView of owned gifts. Its adapter stays null until the luxury tab is first
     * checked.
     */
    private RecyclerView giftList;
    /**
     * Set in onCreate from the "pfp" intent extra; it must be read before applyScaling, which uses
     * it to hide views.
     */
    boolean openedForPhoto = false;

    /**
     * For each game type this reads two ints and writes them through putStatInt, then copies the
     * three profileKeys longs through putProfileLong, then level, name and chips into
     * GamePreferences. Everything runs inside one try, so a missing or mistyped key throws a
     * JSONException part way. Values written before that point stay stored, and every later one is
     * skipped.
     */
    public static void applyServerProfile(JSONObject profileJson) {
        try {
            for (String gameType : gameTypes) {
                String statKey;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append(gameType);
                stringBuilder.append("_");
                // The enum does not override toString, so the suffix is the constant's name:
                // "type_persian" with WON gives "type_persian_WON", the same key getStatValue
                // reads.
                GameStat gameStat = GameStat.PLAYED;
                stringBuilder.append(gameStat.toString());
                statKey = stringBuilder.toString();
                // JSONObject.getInt throws when the key is absent or not numeric, which ends the
                // whole method through the catch below.
                putStatInt(gameType, gameStat, profileJson.getInt(statKey));
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append(gameType);
                stringBuilder2.append("_");
                gameStat = GameStat.WON;
                stringBuilder2.append(gameStat.toString());
                statKey = stringBuilder2.toString();
                putStatInt(gameType, gameStat, profileJson.getInt(statKey));
            }
            // Each key is stored under its own name. Writing profileKeys[1] here also makes
            // putProfileLong send the HomeScreen message.
            for (String key : profileKeys) {
                putProfileLong(key, profileJson.getLong(key));
            }
            // level is stored twice: once in this file by the loop above and once through
            // GamePreferences, as the level getProfileValue reads back.
            GamePreferences.setPlayerLevel(profileJson.getLong("level"));
            // Name and chips go only to GamePreferences; this file's preferences never hold them.
            GamePreferences.setPlayerName(profileJson.getString("name"));
            GamePreferences.setCoins(profileJson.getLong("chips"));
        } catch (Exception e) {
            // The exception is printed and swallowed, so the caller gets no sign that the profile
            // was applied only partly or not at all.
            e.printStackTrace();
        }
    }

    /**
     * Passes the picture and name views to HomeScreen.showUserProfile, then rebinds the
     * statistics. It runs at the end of applyScaling and again in every onResume, so figures
     * changed on another screen show up when this one returns.
     */
    private void updateHeader() {
        RoundedImageView roundedImageView = findViewById(R.id.ivUserProfile);
        TextView username = findViewById(R.id.tvUsername);
        HomeScreen.showUserProfile(roundedImageView, username);
        bindStats();
    }

    /**
     * For each game type it reads played and won, derives a whole-number success rate and writes
     * all three into that type's views. Example: played 8 and won 3 give 3/8*100 = 37.5, cast to
     * int 37, shown as "37%".
     */
    private void bindStats() {
        for (int i = 0; i < gameTypes.length; i++) {
            int played = getStatValue(gameTypes[i], GameStat.PLAYED);
            int won = getStatValue(gameTypes[i], GameStat.WON);
            ((TextView) findViewById(R.id.tv_item_scrollGamePlayed_title)).setTypeface(GamePreferences.typeface);
            ((TextView) findViewById(R.id.tv_item_scrollGameWon_title)).setTypeface(GamePreferences.typeface);
            ((TextView) findViewById(R.id.tv_item_scrollGameSuccessRate_title)).setTypeface(GamePreferences.typeface);


            // Stays 0 when no games were played, so an unplayed type shows "0%" instead of a
            // division by zero.
            float wonPercent = 0.0f;
            if (played != 0) {
                wonPercent = ((float) won / (float) played) * 100.0f;
            }

            // Index i selects the view ids by the position of the type in gameTypes. A type added
            // to gameTypes without its own branch here has its values computed but never shown.
            if (i==0){
                TextView played_value=findViewById(R.id.tv_item_scrollGamePlayed_value );
                played_value.setText(String.valueOf(played));
                played_value.setTypeface(GamePreferences.typeface);
                TextView won_value=findViewById(R.id.tv_item_scrollGameWon_value );
                won_value.setText(String.valueOf(won));
                won_value.setTypeface(GamePreferences.typeface);
                TextView successrate_value=findViewById(R.id.tv_item_scrollGameSuccessRate_value );
                // In "%s%%" the doubled percent sign prints one literal "%" after the number.
                successrate_value.setText(String.format("%s%%", String.valueOf((int) wonPercent)));
                successrate_value.setTypeface(GamePreferences.typeface);

            }else if(i==1){
                TextView played_value=findViewById(R.id.gameplayedvalue );
                played_value.setText(String.valueOf(played));
                played_value.setTypeface(GamePreferences.typeface);
                TextView won_value=findViewById(R.id.three_player_gamewon_value );
                won_value.setText(String.valueOf(won));
                won_value.setTypeface(GamePreferences.typeface);
                TextView successrate_value=findViewById(R.id.three_player_successrate_value );
                successrate_value.setText(String.format("%s%%", String.valueOf((int) wonPercent)));
                successrate_value.setTypeface(GamePreferences.typeface);
            }else if(i==2){
                TextView played_value=findViewById(R.id.gameplayed_teamplay );
                played_value.setText(String.valueOf(played));
                played_value.setTypeface(GamePreferences.typeface);
                TextView won_value=findViewById(R.id.team_play_gamewon_value );
                won_value.setText(String.valueOf(won));
                won_value.setTypeface(GamePreferences.typeface);
                TextView successrate_value=findViewById(R.id.team_play_successrate_value );
                successrate_value.setText(String.format("%s%%", String.valueOf((int) wonPercent)));
                successrate_value .setTypeface(GamePreferences.typeface);
            }else if(i==3){
                TextView played_value=findViewById(R.id.persian_value );
                played_value.setText(String.valueOf(played));
                played_value.setTypeface(GamePreferences.typeface);
                TextView won_value=findViewById(R.id.persian_gamewon_value );
                won_value.setText(String.valueOf(won));
                won_value.setTypeface(GamePreferences.typeface);
                TextView successrate_value=findViewById(R.id.persian_successrate_value );
                successrate_value.setText(String.format("%s%%", String.valueOf((int) wonPercent)));
                successrate_value.setTypeface(GamePreferences.typeface);
            }else if(i==4){
                TextView played_value=findViewById(R.id.d_gambit_gameplayed_value );
                played_value.setText(String.valueOf(played));
                played_value.setTypeface(GamePreferences.typeface);
                TextView won_value=findViewById(R.id.dealers_gambit_gamewon_value );
                won_value.setText(String.valueOf(won));
                won_value.setTypeface(GamePreferences.typeface);
                TextView successrate_value=findViewById(R.id.d_gambit_successrate_value );
                successrate_value.setText(String.format("%s%%", String.valueOf((int) wonPercent)));
                successrate_value.setTypeface(GamePreferences.typeface);
            }



        }
    }

    /**
     * Walks the parallel GiftStore arrays by index and keeps only items whose stored count is
     * above zero, in GiftStore order. The title, price label and icon arrays must be at least as
     * long as itemKeys. The result is empty when nothing is owned, and the tab listener relies on
     * that case.
     */
    private ArrayList<GiftItem> loadGifts() {
        ArrayList<GiftItem> giftItems = new ArrayList<>();
        for (int i = 0; i < GiftStore.itemKeys.length; i++) {
            if (GamePreferences.getStoredInt(GiftStore.itemKeys[i]) > 0) {
                giftItems.add(new GiftItem(GiftStore.itemTitles[i], GiftStore.priceLabels[i], GiftStore.itemIcons[i], GamePreferences.getStoredInt(GiftStore.itemKeys[i])));
            }
        }
        return giftItems;
    }

    /**
     * Builds the same "<gameType>_<STATNAME>" key that putStatInt writes. A stat never written
     * reads as 0.
     */
    public static int getStatValue(String gameType, GameStat gameStat) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(gameType);
        stringBuilder.append("_");
        stringBuilder.append(gameStat.toString());

       return getPrefs().getInt(stringBuilder.toString(), 0);
    }

    /**
     * Opens the preferences file through the application context held by GamePreferences instead
     * of an Activity. Static callers such as applyServerProfile can therefore use it before or
     * without this screen.
     */
    private static SharedPreferences getPrefs() {
        if (prefs == null) {
            prefs = GamePreferences.getInstance().getApplicationContext().getSharedPreferences(prefsName, 0);
        }
        return prefs;
    }

    /**
     * Reads a profile long from this file, except for the level key, which the existing note
     * covers.
     */
    public static long getProfileValue(String key) {
                // The first profile key is never read from this file. Its value comes from
                // GamePreferences.getPlayerLevel(), cast to long.
                if (key.contentEquals(profileKeys[0])) {
                   return (long) GamePreferences.getPlayerLevel();
                }
               // When nothing is stored, "highestCoins" reads 50000 and any other key reads 0. A
               // stored value always wins over the default.
               return getPrefs().getLong(key, key.contentEquals(profileKeys[1]) ? 50000L : 0L);
    }

    /**
     * On API 19 and later this sets the decor view's flags and installs a listener that puts them
     * back. onWindowFocusChanged sets the same flags again when focus returns.
     */
    private void applySystemUi() {
        if (Build.VERSION.SDK_INT >= 19) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                public void onSystemUiVisibilityChange(int visibility) {
                    // Whenever the reported visibility has the fullscreen flag cleared, the full
                    // flag set is applied again.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(5894);
                    }
                }
            });
        }
    }

    /**
     * Writes one stat int. apply() updates the in-memory preferences at once and saves to disk in
     * the background, so a following getStatValue already sees the new value.
     */
    public static void putStatInt(String gameType, GameStat gameStat, int value) {
        prefsEditor = getPrefs().edit();
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(gameType);
        stringBuilder.append("_");
        stringBuilder.append(gameStat.toString());
        prefsEditor.putInt(stringBuilder.toString(), value);
        prefsEditor.apply();
    }

    /**
     * Sizes views from base values through GameUtils.scaleDimension, derives related sizes by
     * fixed ratios to keep shapes, sets fonts and texts, registers listeners and applies the
     * photo-mode visibility. It needs setContentView and openedForPhoto to be done first, and it
     * ends by binding the header and statistics.
     */
    private void applyScaling() {
        LinearLayout.LayoutParams llParams = (LinearLayout.LayoutParams) findViewById(R.id.ffheader).getLayoutParams();
        llParams.height = GameUtils.scaleDimension(67);
        FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) findViewById(R.id.txt_profile_img).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(30);
        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.btnClose).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(40);
        // Keeps a 56:40 shape with integer division: a scaled height of 40 gives width 56, and 50
        // gives 70.
        frameParams.width = (frameParams.height * 56) / 40;

        llParams = (LinearLayout.LayoutParams) findViewById(R.id.ll_bg1).getLayoutParams();
        llParams.height = GameUtils.scaleDimension(41);
        // Bottom margin is 10/41 of the height: height 82 gives margin 20.
        llParams.bottomMargin = (llParams.height * 10) / 41;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.fl_userimage).getLayoutParams();
        frameParams.rightMargin = GameUtils.scaleDimension(10);
        int size = GameUtils.scaleDimension(105);
        ImageView userImage = findViewById(R.id.ivUserProfile);
        frameParams = (FrameLayout.LayoutParams) userImage.getLayoutParams();
        frameParams.height = size;
        frameParams.width = size;
        int padding = GameUtils.scaleDimension(6);
        userImage.setPadding(padding, padding, padding, padding);


        size = GameUtils.scaleDimension(40);
        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ivchange_photo).getLayoutParams();
        frameParams.height = size;
        frameParams.width = size;

        LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) findViewById(R.id.ll_edit_username).getLayoutParams();
        linearParams.leftMargin = GameUtils.scaleDimension(8);

        EditText etName = findViewById(R.id.etName);
        linearParams = (LinearLayout.LayoutParams) etName.getLayoutParams();
        etName.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(15));
        etName.setTypeface(GamePreferences.typeface);

        TextView tvUsername = findViewById(R.id.tvUsername);
        linearParams = (LinearLayout.LayoutParams) tvUsername.getLayoutParams();
        // This field first shows the formatted coin count; onResume, which always follows
        // onCreate, overwrites it with the player name.
        tvUsername.setText(GameUtils.formatCompactNumber(true, GamePreferences.getCoins()));
        tvUsername.setTypeface(GamePreferences.typeface);
        tvUsername.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(15));
        GameUtils.enableMarquee(tvUsername);

        size = GameUtils.scaleDimension(20);
        linearParams = (LinearLayout.LayoutParams) findViewById(R.id.ivCoins).getLayoutParams();
        linearParams.width = size;
        linearParams.height = size;
        // Left margin is 75/20 of the icon size: a size of 20 gives 75 and 40 gives 150.
        linearParams.leftMargin = (size * 75) / 20;

        AutofitTextView tvUserCoins = findViewById(R.id.tvUserCoins);
        linearParams = (LinearLayout.LayoutParams) tvUserCoins.getLayoutParams();
        linearParams.leftMargin = GameUtils.scaleDimension(10);
        tvUserCoins.setText(GameUtils.formatCompactNumber(true, GamePreferences.getCoins()));
        tvUserCoins.setTypeface(GamePreferences.typeface);
        tvUserCoins.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(15));
        tvUserCoins.setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(15));


        ((RadioButton) findViewById(R.id.rb_statistics)).setTypeface(GamePreferences.typeface);
        ((RadioButton) findViewById(R.id.rb_statistics)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(15));

        ((RadioButton) findViewById(R.id.rb_luxury_collection)).setTypeface(GamePreferences.typeface);
        ((RadioButton) findViewById(R.id.rb_luxury_collection)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(15));



        linearParams = (LinearLayout.LayoutParams) findViewById(R.id.ll_bg2).getLayoutParams();
        linearParams.height = GameUtils.scaleDimension(41);
        // Width follows a 494:41 ratio to the scaled height.
        linearParams.width = (linearParams.height * 494) / 41;


        size = GameUtils.scaleDimension(20);
        linearParams = (LinearLayout.LayoutParams) findViewById(R.id.ivDiamonds).getLayoutParams();
        linearParams.width = size;
        linearParams.height = size;
        linearParams.leftMargin = (size * 75) / 20;


        AutofitTextView tvUserDiamonds = findViewById(R.id.tvUserDiamonds);
        linearParams = (LinearLayout.LayoutParams) tvUserDiamonds.getLayoutParams();
        linearParams.leftMargin = GameUtils.scaleDimension(10);
        tvUserDiamonds.setText(GameUtils.formatCompactNumber(true, GamePreferences.getDiamonds()));
        tvUserDiamonds.setTypeface(GamePreferences.typeface);
        tvUserDiamonds.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(15));
        tvUserDiamonds.setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(15));


        size = GameUtils.scaleDimension(20);
        linearParams = (LinearLayout.LayoutParams) findViewById(R.id.ivstar).getLayoutParams();
        linearParams.width = size;
        linearParams.height = size;


        AutofitTextView tvUserStar = findViewById(R.id.tvUserstar);
        linearParams = (LinearLayout.LayoutParams) tvUserStar.getLayoutParams();
        linearParams.leftMargin = GameUtils.scaleDimension(10);
        // The level is cast to int before being turned into text, so any fractional part is
        // dropped.
        tvUserStar.setText(String.valueOf((int) GamePreferences.getPlayerLevel()));
        tvUserStar.setTypeface(GamePreferences.typeface);
        tvUserStar.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(15));
        tvUserStar.setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(15));

        linearParams = (LinearLayout.LayoutParams) findViewById(R.id.ll_main_statistics).getLayoutParams();
        linearParams.bottomMargin = GameUtils.scaleDimension(20);

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.llbg_statistics).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(170);
        // Panel shape is 607:170, and the padding on the next line scales with the height: height
        // 340 gives padding of 10 left, 6 top, 10 right and 10 bottom.
        frameParams.width = (frameParams.height * 607) / 170;
        findViewById(R.id.llbg_statistics).setPadding(5 * frameParams.height / 170, 3 * frameParams.height / 170, 5 * frameParams.height / 170, 5 * frameParams.height / 170);

        TextView tv_nocollection = findViewById(R.id.tv_NoCollection);
        tv_nocollection.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(18));
        tv_nocollection.setTypeface(GamePreferences.typeface);


        TextView btn_buynow = findViewById(R.id.btn_BuyNow);
        linearParams = (LinearLayout.LayoutParams) btn_buynow.getLayoutParams();
        linearParams.height = GameUtils.scaleDimension(45);
        linearParams.width = (linearParams.height * 110) / 45;
        linearParams.topMargin = (linearParams.height * 10) / 45;
        btn_buynow.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        btn_buynow.setTypeface(GamePreferences.typeface);
        findViewById(R.id.btn_BuyNow).setOnClickListener(this);

        ((TextView) findViewById(R.id.tvrummy)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        ((TextView) findViewById(R.id.tvthreeplayer)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        ((TextView) findViewById(R.id.tvteamplay)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        ((TextView) findViewById(R.id.tvpersian)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        ((TextView) findViewById(R.id.tvdealresgambit)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));

        ((TextView) findViewById(R.id.tv_item_scrollGamePlayed_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        ((TextView) findViewById(R.id.tv_item_scrollGameWon_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        ((TextView) findViewById(R.id.tv_item_scrollGameSuccessRate_title)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));

        ((TextView) findViewById(R.id.tvhighestcionlevel)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        ((TextView) findViewById(R.id.tvbigesthandwon)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));


        ((TextView) findViewById(R.id.tvrummy)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvthreeplayer)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvteamplay)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvpersian)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvdealresgambit)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tv_item_scrollGamePlayed_title)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tv_item_scrollGameWon_title)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tv_item_scrollGameSuccessRate_title)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvhighestcionlevel)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvbigesthandwon)).setTypeface(GamePreferences.typeface);

        ((LinearLayout.LayoutParams) findViewById(R.id.tvrummy).getLayoutParams()).leftMargin = GameUtils.scaleDimension(25);
        ((LinearLayout.LayoutParams) findViewById(R.id.tvthreeplayer).getLayoutParams()).leftMargin = GameUtils.scaleDimension(25);
        ((LinearLayout.LayoutParams) findViewById(R.id.tvteamplay).getLayoutParams()).leftMargin = GameUtils.scaleDimension(25);
        ((LinearLayout.LayoutParams) findViewById(R.id.tvpersian).getLayoutParams()).leftMargin = GameUtils.scaleDimension(25);
        ((LinearLayout.LayoutParams) findViewById(R.id.tvdealresgambit).getLayoutParams()).leftMargin = GameUtils.scaleDimension(25);


        ((LinearLayout.LayoutParams) findViewById(R.id.llhighestcoin).getLayoutParams()).topMargin = GameUtils.scaleDimension(20);

        linearParams = (LinearLayout.LayoutParams) findViewById(R.id.fl_highestcoin).getLayoutParams();
        linearParams.height = GameUtils.scaleDimension(29);
        // The badge keeps a 64:29 shape, and the biggest-hand badge below uses the same ratio.
        linearParams.width = (linearParams.height * 64) / 29;


        AutofitTextView tvHighestCoin = findViewById(R.id.atvhighestcion);
        tvHighestCoin.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        tvHighestCoin.setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        tvHighestCoin.setTypeface(GamePreferences.typeface);
        // Reads through getProfileValue, so a player with no stored value sees the 50000 default.
        tvHighestCoin.setText(GameUtils.formatCompactNumber(false, getProfileValue(profileKeys[1])));


        ((LinearLayout.LayoutParams) findViewById(R.id.llbiggest).getLayoutParams()).topMargin = GameUtils.scaleDimension(10);


        linearParams = (LinearLayout.LayoutParams) findViewById(R.id.fl_biggest).getLayoutParams();
        linearParams.height = GameUtils.scaleDimension(29);
        linearParams.width = (linearParams.height * 64) / 29;


        AutofitTextView tvBiggestHandWon = findViewById(R.id.atvbiggesthand);
        tvBiggestHandWon.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        tvBiggestHandWon.setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        tvBiggestHandWon.setTypeface(GamePreferences.typeface);
        tvBiggestHandWon.setText(GameUtils.formatCompactNumber(false, getProfileValue(profileKeys[2])));

        ((TextView) findViewById(R.id.tvversion)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvlink)).setTypeface(GamePreferences.typeface);


        ((TextView) findViewById(R.id.tvversion)).setText("V-" + "1.9.0");

        // A profile opened for its photo shows no photo-change icon. Version and link are made
        // invisible, not gone, so they still take up space.
        if (openedForPhoto) {
            findViewById(R.id.ivchange_photo).setVisibility(View.GONE);
            findViewById(R.id.tvversion).setVisibility(View.INVISIBLE);
            findViewById(R.id.tvlink).setVisibility(View.INVISIBLE);
        }

        findViewById(R.id.btnClose).setOnClickListener(this);

        ((RadioGroup) findViewById(R.id.rg_profile)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // Plays the click sound and switches the statistics and luxury panels. The adapter is
            // built from loadGifts only on the first switch to luxury; later switches reuse it, so
            // owned counts are not reloaded while this screen stays open.
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
                if (checkedId == R.id.rb_statistics) {
                    findViewById(R.id.llbg_lining).setVisibility(View.VISIBLE);
                    findViewById(R.id.lin_luxuryCollections).setVisibility(View.GONE);

                } else if (checkedId == R.id.rb_luxury_collection) {
                    findViewById(R.id.llbg_lining).setVisibility(View.GONE);
                    findViewById(R.id.lin_luxuryCollections).setVisibility(View.VISIBLE);
                    if (giftList.getAdapter() == null) {
                        giftList.setAdapter(new GiftAdapter(loadGifts()));

                        findViewById(R.id.mRecyclerView).setVisibility(View.VISIBLE);
                        // With fewer than 3 items a message is shown. With 0, the list is hidden
                        // and the text says no collection exists. With 1 or 2, the buy-more text
                        // appears, or in photo mode the text is hidden. With 3 or more, text and
                        // buy button are both hidden.
                        if (giftList.getAdapter().getItemCount() < 3) {
                            findViewById(R.id.tv_NoCollection).setVisibility(View.VISIBLE);
                            if (openedForPhoto) {
                                findViewById(R.id.btn_BuyNow).setVisibility(View.GONE);
                            } else {
                                findViewById(R.id.btn_BuyNow).setVisibility(View.VISIBLE);

                            }
                            findViewById(R.id.tv_NoCollection).setVisibility(View.VISIBLE);
                            // Only an empty list hides the RecyclerView; with 1 or 2 items it
                            // stays visible beside the message.
                            if (giftList.getAdapter().getItemCount() == 0) {
                                findViewById(R.id.mRecyclerView).setVisibility(View.GONE);
                                ((TextView) findViewById(R.id.tv_NoCollection)).setText("No collection available.");
                            } else {
                                if (!openedForPhoto) {
                                    ((TextView) findViewById(R.id.tv_NoCollection)).setText("Buy more luxury collections\n and keep safe your coins");
                                } else {
                                    findViewById(R.id.tv_NoCollection).setVisibility(View.GONE);
                                }
                            }
                        } else {
                            findViewById(R.id.tv_NoCollection).setVisibility(View.GONE);
                            findViewById(R.id.btn_BuyNow).setVisibility(View.GONE);
                        }
                    }
                }
            }
        });

        // Sets the starting state of the buy button. The tab listener may hide it later, and in
        // photo mode it never shows.
        if (openedForPhoto) {
            findViewById(R.id.btn_BuyNow).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_BuyNow).setVisibility(View.VISIBLE);
        }
        // Called last so the statistics are bound after all views have been sized and styled.
        updateHeader();


    }


    /**
     * Writes one profile long through apply(). When the key is profileKeys[1] and
     * HomeScreen.messageHandler is set, it also sends that handler a message with what set to 7;
     * if the handler is null, the write still happens and no message is sent.
     */
    public static void putProfileLong(String key, long value) {
        prefsEditor = getPrefs().edit();
        prefsEditor.putLong(key, value);
        prefsEditor.apply();
        if (key.contentEquals(profileKeys[1]) && HomeScreen.messageHandler != null) {
            Message message = new Message();
            message.what = 7;
            HomeScreen.messageHandler.sendMessage(message);
        }
    }


    /**
     * Ignores taps less than 1000 ms after the last accepted click, then plays the click sound and
     * opens EditProfile with a slide-from-top animation. This screen stays open underneath, and
     * onResume refreshes it when the user comes back.
     */
    public void btnchangephoto(View view) {
        if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
            lastClickTime = SystemClock.elapsedRealtime();
            SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
            startActivity(new Intent(UserProfile.this, EditProfile.class));
            overridePendingTransition(R.anim.comefromtop, 0);
        }
    }

    /**
     * Sets HomeScreen.showAdAfterPlay before finishing, then plays the exit animation.
     */
    public void closeScreen() {
        HomeScreen.showAdAfterPlay = true;
        finish();
        overridePendingTransition(0, R.anim.intoright);
    }

    /**
     * Uses the same 1000 ms debounce as btnchangephoto and matches the clicked view by identity
     * against findViewById results. Buy now opens GiftStore and finishes this screen, so going
     * back from the store does not return here.
     */
    public void onClick(View v) {
        if (SystemClock.elapsedRealtime() - lastClickTime >= 1000) {
            lastClickTime = SystemClock.elapsedRealtime();
            if (v == findViewById(R.id.btnClose)) {
                SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
                closeScreen();
                overridePendingTransition(0, R.anim.intoright);
            } else if (v == findViewById(R.id.btn_BuyNow)) {
                startActivity(new Intent(UserProfile.this, GiftStore.class));
                finish();
                overridePendingTransition(R.anim.outfromleft, R.anim.intoright);
            }
        }
    }


    /**
     * The theme style must be applied before super.onCreate and setContentView, and only API 26
     * and API 19/20 get one. After that come list setup, system UI, the photo-mode extra,
     * preferences and applyScaling, which depends on the extra already being read.
     */
    protected void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT == 26) {
            getTheme().applyStyle(R.style.Theme_Transparent11, true);
        } else if (Build.VERSION.SDK_INT == 19 || Build.VERSION.SDK_INT == 20) {
            getTheme().applyStyle(android.R.style.Theme_Translucent_NoTitleBar_Fullscreen, true);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_userprofile);
        ImageView ivchange_photo = findViewById(R.id.ivchange_photo);
        RoundedImageView ivUserProfile = findViewById(R.id.ivUserProfile);
        TextView tvUsername = findViewById(R.id.tvUsername);
        EditText etName = findViewById(R.id.etName);

        // The layout manager and spacing are attached now, but the adapter waits for the luxury
        // tab.
        giftList = findViewById(R.id.mRecyclerView);

        giftList.setLayoutManager(new LinearLayoutManager(getApplicationContext(), RecyclerView.HORIZONTAL, false));

        // Every item gets 5 scaled units on its left and right and none above or below, so two
        // neighbouring cards are 10 scaled units apart.
        giftList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = GameUtils.scaleDimension(5);
                outRect.right = GameUtils.scaleDimension(5);
                outRect.top = 0;
                outRect.bottom = 0;
            }
        });

        applySystemUi();
        // Defaults to false when the extra is missing, which gives the full profile with buy
        // button, version and link.
        openedForPhoto = getIntent().getBooleanExtra("pfp", false);
        // Opens the same file getPrefs would and stores it in the static field directly.
        prefs = GamePreferences.getInstance().getApplicationContext().getSharedPreferences(prefsName, 0);
        applyScaling();
        // Logs every stored key and value at debug level.
        Log.d("UserProfile", "onCreate: --->   " + prefs.getAll().toString());
    }


    /**
     * Background music pauses whenever this screen leaves the foreground.
     */
    protected void onPause() {
        super.onPause();
        SoundManager.pauseBackgroundMusic();
    }


    /**
     * Rebinds header and statistics, and resumes music unless in photo mode. It then sets the name
     * view to the stored player name and the coin view to the current coin count, so edits from
     * EditProfile appear on return.
     */
    protected void onResume() {
        super.onResume();
        updateHeader();
        if (!openedForPhoto)
            SoundManager.resumeBackgroundMusic();
        ((TextView) findViewById(R.id.tvUsername)).setText(GamePreferences.getPlayerName());
        ((TextView) findViewById(R.id.tvUserCoins)).setText(GameUtils.formatCompactNumber(true, GamePreferences.getCoins()));
    }


    /**
     * Only forwards to the superclass.
     */
    protected void onStop() {
        super.onStop();
    }

    // Preference keys use the constant's name as suffix; the code argument is not stored.
    public enum GameStat {
        /**
         * The constant names form the stored keys and the server JSON keys, so renaming a constant
         * loses access to the stored values and stops applyServerProfile from finding its keys.
         */
        PLAYED("p"),
        WON("w");

        GameStat(String code) {
        }
    }

    /**
     * Puts the same system UI flags back whenever the window regains focus on API 19 or later.
     */
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (Build.VERSION.SDK_INT >= 19 && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    /**
     * The body is empty and super is not called, so the back key does nothing; the screen is left
     * only through the close or buy buttons.
     */
    public void onBackPressed() {

    }

    /**
     * Holds one owned gift as built by loadGifts: title, price label text, background drawable
     * resource and owned count, all set once in the constructor.
     */
    private static class GiftItem {
        private String coinsText;
        private String title;
        private int backgroundRes;
        private int ownedCount;
        public GiftItem(String title, String coinsText, int backgroundRes, int ownedCount) {
            this.title = title;
            this.coinsText = coinsText;
            this.backgroundRes = backgroundRes;
            this.ownedCount = ownedCount;
        }

        public int getOwnedCount() {
            return ownedCount;
        }

        public String coinsText() {
            return this.coinsText;
        }

        public int backgroundRes() {
            return this.backgroundRes;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Inner, non-static adapter, so it can reach the Activity's getLayoutInflater. It keeps the
     * list it is given and reports that list's size as the item count.
     */
    class GiftAdapter extends RecyclerView.Adapter<GiftAdapter.GiftViewHolder> {
        ArrayList<GiftItem> gifts;

        public GiftAdapter(ArrayList<GiftItem> gifts) {
            this.gifts = gifts;
        }

        public int getItemCount() {
            return gifts.size();
        }

        /**
         * Sizes each card to a 114:125 shape and draws it at 90% scale. The text reads, for
         * example, "You Own 2 " followed by the title when the count is 2.
         */
        public void onBindViewHolder(GiftViewHolder holder, int position) {
            LinearLayout.LayoutParams cardParams = (LinearLayout.LayoutParams) holder.itemView.findViewById(R.id.frm_mainlayout).getLayoutParams();
            cardParams.height = GameUtils.scaleDimension(125);
            cardParams.width = (cardParams.height * 114) / 125;
            // Scaling changes only how the card is drawn, not its measured size, so the card keeps
            // its full layout slot with a margin around the smaller image.
            holder.itemView.findViewById(R.id.frm_mainlayout).setScaleX(0.9f);
            holder.itemView.findViewById(R.id.frm_mainlayout).setScaleY(0.9f);
            ((TextView) holder.itemView.findViewById(R.id.tvcoins_shop)).setText(gifts.get(position).coinsText());
            ((TextView) holder.itemView.findViewById(R.id.tvcoins_shop)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
            ((TextView) holder.itemView.findViewById(R.id.tvcoins_shop)).setTypeface(GamePreferences.typeface);
            holder.ownedText.setText("You Own " + gifts.get(position).getOwnedCount() + " " + gifts.get(position).getTitle());
            holder.ownedText.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(11));
            holder.ownedText.setTypeface(GamePreferences.typeface);
            GameUtils.enableMarquee(holder.ownedText);
            holder.itemView.findViewById(R.id.frm_mainlayout).setBackgroundResource(gifts.get(position).backgroundRes());
        }

        public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with attachToRoot false because RecyclerView attaches item views itself.
            return new GiftViewHolder(getLayoutInflater().inflate(R.layout.item_gift, parent, false));
        }

        /**
         * Holds the owned-count text view, found once per inflated item.
         */
        public class GiftViewHolder extends RecyclerView.ViewHolder {
            TextView ownedText;

            /**
             * Looks up the owned-count text once, so onBindViewHolder can reuse it for every
             * position.
             */
            public GiftViewHolder(View view) {
                super(view);
                ImageView btnRoom = view.findViewById(R.id.btnRoom);
                ownedText = view.findViewById(R.id.tvdisc);
            }

        }
    }

}
