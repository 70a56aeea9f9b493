/*
 * Runs a scratch-card round of five cards: one is worth zero and four take values from the
 * shuffled prize list, and a new round costs one diamond. dealCards builds the card views and
 * their listeners. The first touch on a card locks the other cards and credits that card's value
 * to the coin balance. Once 70% of a card is scratched, ScratchRevealListener reveals every card,
 * flies coins to the wallet if the card won, and posts RevealResultTask. That task shows the
 * result and brings back the play button. The classes share scratchCards, revealCount and
 * flyingCoins, along with the balances and the scratched flag in GamePreferences.
 */
package com.dorlario.rummy500;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import handlers.DelayedHandler;

import callbacks.DialogCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import app.dailybonus.TitleImage;
import app.dailybonus.AlertPopupDialog;

import utility.GamePreferences;
import utility.GameUtils;
import utility.ScratchCardView;
import utility.SoundManager;

public class PlayScratch extends Activity implements View.OnClickListener {
    /**
     * Created in onCreate; ScratchRevealListener posts the delayed result task on it, and skips
     * the post while it is null.
     */
    public DelayedHandler gameHandler;
    /**
     * Holds 500, 1000 … 9500 (19 values) after onCreate; it is reshuffled each deal, and the first
     * cardCount entries supply the winning values.
     */
    public ArrayList<Integer> prizeValues = new ArrayList<>();
    private int sdkVersion;
    /**
     * Indexed by rank after sorting by value: entry 0 goes to the zero card, and entries 1 to 4 go
     * to the winners from lowest to highest, so cardCount must not exceed its length.
     */
    public int[] coinImages = {R.drawable.text_betterluck, R.drawable.coins_stack11, R.drawable.coins_stack22, R.drawable.coins_stack33, R.drawable.coins_stack44};
    /**
     * One horizontal scatter offset per flying coin, paired by index with coinOffsetY; both must
     * have at least as many entries as there are coins (seven).
     */
    int[] coinOffsetX = {10, 10, 25, -10, -18, -10, 5};
    int[] coinOffsetY = {5, -5, 10, -8, 5, 15, 15};
    /**
     * The seven coin images, created on the first win and reused afterwards.
     */
    ArrayList<ImageView> flyingCoins = new ArrayList<>();
    /**
     * Zero until the first card passes the reveal threshold in a deal, which makes the coin flight
     * and the result task happen only once per deal.
     */
    int revealCount = 0;
    /**
     * The number of cards dealt; the losing index is drawn from 0 to 4 whatever this holds.
     */
    int cardCount = 5;
    ArrayList<ScratchCard> scratchCards = new ArrayList<>();
    /**
     * Time of the last accepted click, on the elapsedRealtime clock, used to debounce onClick.
     */
    private long lastClickTime = 0;

    @SuppressLint("WrongViewCast")
    private void setupViews() {

        findViewById(R.id.play_scratch).setOnClickListener(this);
        findViewById(R.id.btn__Close).setOnClickListener(this);
        findViewById(R.id.txt_d).setOnClickListener(this);
        findViewById(R.id.tvUserCoin).setOnClickListener(this);

        ((TextView) findViewById(R.id.tvUserCoin)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));



        // Each header view gets a scaled height, and its width comes from a fixed aspect ratio;
        // for example, if scaleDimension(30) returns 30, the coin counter is 30 × 147 / 30 = 147
        // wide.
        int height = GameUtils.scaleDimension(67);
        final FrameLayout.LayoutParams headerParams = (FrameLayout.LayoutParams) findViewById(R.id.fl_h_scratch).getLayoutParams();
        headerParams.height =  height;

        FrameLayout.LayoutParams coinParams = (FrameLayout.LayoutParams) findViewById(R.id.tvUserCoin).getLayoutParams();
        int coinHeight = GameUtils.scaleDimension(30);
        coinParams.height = coinHeight;
        coinParams.width = coinHeight * 147 / 30;
        TextView coinText = findViewById(R.id.tvUserCoin);
        coinText.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        coinText.setTypeface(GamePreferences.typeface);


        FrameLayout.LayoutParams diamondParams = (FrameLayout.LayoutParams) findViewById(R.id.txt_d).getLayoutParams();
        int diamondHeight = GameUtils.scaleDimension(30);
        diamondParams.height = diamondHeight;
        diamondParams.width = diamondHeight * 147 / 30;
        TextView diamondText = findViewById(R.id.txt_d);
        diamondText.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        diamondText.setTypeface(GamePreferences.typeface);


        int scratchBgHeight = GameUtils.scaleDimension(25);
        FrameLayout.LayoutParams scratchBgParams = (FrameLayout.LayoutParams) findViewById(R.id.txt_scratch_bg).getLayoutParams();
        scratchBgParams.height = scratchBgHeight;
        scratchBgParams.width = scratchBgHeight * 391 / 25;
        // Margin is 90/25 of the banner height; a 25 px height gives 90 px on every side.
        int margin = scratchBgHeight * 90 / 25;
        scratchBgParams.setMargins(margin, margin, margin, margin);


        int playHeight = GameUtils.scaleDimension(43);
        FrameLayout.LayoutParams playParams = (FrameLayout.LayoutParams) findViewById(R.id.play_scratch).getLayoutParams();
        playParams.height = playHeight;
        playParams.width = playHeight * 116 / 43;
        margin = playHeight * 20 / 43;
        playParams.setMargins(margin, margin, margin, margin);

        int closeHeight = GameUtils.scaleDimension(40);
        FrameLayout.LayoutParams closeParams = (FrameLayout.LayoutParams) findViewById(R.id.btn__Close).getLayoutParams();
        closeParams.height = closeHeight;
        closeParams.width = closeHeight * 56 / 40;
        margin = closeHeight * 5 / 40;
        closeParams.setMargins(margin, margin, margin, margin);

    }

    @SuppressLint("ClickableViewAccessibility")
    private void dealCards() {

        // Hidden during a round; RevealResultTask makes it visible again after the result shows.
        findViewById(R.id.play_scratch).setVisibility(View.GONE);

        revealCount = 0;
        // The shuffle changes which prize values land in the first five positions, so winning
        // amounts vary between deals.
        Collections.shuffle(prizeValues);


        //prepare layout
        ((LinearLayout) findViewById(R.id.ll_scratch)).removeAllViews();
        // Drops the cards of the previous round, whose views were removed from the row just above.
        scratchCards.clear();

        // Card size is 100 scaled units wide with a 1.3 height ratio; a width of 100 gives 130
        // high.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                GameUtils.scaleWidth(100),
                GameUtils.scaleWidth(100) * 130 / 100
        );

        // Exactly one card per deal is worth zero; the others take prizeValues at their own index.
        int losingCardIndex = new Random().nextInt(5);
        for (int i = 0; i < cardCount; i++) {
            ScratchCard scratchCard = new ScratchCard();
            scratchCard.setValue(i == losingCardIndex ? 0 : prizeValues.get(i));

            ScratchCardView scratchView = new ScratchCardView(this);
            // Each card gets its own params, so the middle cards' top margin stays theirs.
            params = new LinearLayout.LayoutParams(params.width, params.height);
            // Only the inner cards (1 to 3 of 5) are pushed down, so the first and last sit higher
            // than the rest.
            if (i != 0 && i != (cardCount - 1))
                params.topMargin = GameUtils.scaleDimension(40);

            ((LinearLayout) findViewById(R.id.ll_scratch)).addView(scratchView, params);
            scratchCard.setView(scratchView);

            scratchCards.add(scratchCard);
        }


        //now sort cards
        Collections.sort(scratchCards, new Comparator<ScratchCard>() {
            @Override
            public int compare(ScratchCard s1, ScratchCard s2) {
                // Sorts ascending by value, so the zero card always ends up first and receives the
                // "better luck" image.
                if (s1.getValue() > s2.getValue()) {
                    return 1;
                }
                return -1;
            }
        });

        // now assign images to cards
        for (int i = 0; i < scratchCards.size(); i++) {
            scratchCards.get(i).setIndex(i);
            // Images follow rank: the lowest winner gets coins_stack11 and the highest gets
            // coins_stack44, and the list is shuffled afterwards so on-screen position no longer
            // matches rank.
            scratchCards.get(i).setImageRes(coinImages[i]);
        }


        //now shuffle cards
        Collections.shuffle(scratchCards);


        //now render images to cards
        renderCardFaces();

        //now set scratchables views of cards
        for (int i = 0; i < scratchCards.size(); i++) {
            // Every card starts out scratchable; the first touch on any card turns the others off.
            scratchCards.get(i).getView().setScratchEnabled(true);

        }

        //now set scratchlistner to card views
        for (int i = 0; i < scratchCards.size(); i++) {
            // Passes the card's position in the list after the shuffle, which the listener uses to
            // look up the same card.
            scratchCards.get(i).getView().setRevealListener(new ScratchRevealListener(this, i));

            // A one-element array lets the anonymous listener flip the flag, so a card credits its
            // value at most once.
            final boolean[] prizeReceived = {false};
            final int index = i;
            scratchCards.get(i).getView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {

                    // Touching one card disables scratching and touch handling on all the others,
                    // so only one card can be played and credited per deal.
                    for (int i = 0; i < scratchCards.size(); i++) {
                        if (view != scratchCards.get(i).getView()) {
                            scratchCards.get(i).getView().setScratchEnabled(false);
                            scratchCards.get(i).getView().setOnTouchListener(null);
                        }
                    }

                    if (!prizeReceived[0]) {
                        prizeReceived[0] = true;
                        // Coins are credited at the first touch, before anything is revealed; a
                        // losing card adds 0.
                        GamePreferences.setCoins(GamePreferences.getCoins() + scratchCards.get(index).getValue());
                        // Clears the paid flag: the diamond charged for this round is considered
                        // spent.
                        GamePreferences.setScratched(false);
                    }

                    // Returning false leaves the event unconsumed, so the ScratchCardView still
                    // receives it and performs the scratch.
                    return false;
                }
            });

        }

    }

    /**
     * Only on API 19 and above: hides the status and navigation bars in sticky immersive mode.
     */
    private void hideSystemBars() {
        sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            final View decorView = getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // If the system shows the bars again and clears the fullscreen flag, the same
                    // flags are reapplied at once.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });
        }
    }


    /**
     * Builds two animator sets per flying coin and starts them all together. The scatter set moves
     * the coin by its offsets over 300 ms, and the collect set flies it to the coin counter over
     * 700 ms after a delay. Each coin is hidden when its flight ends, and the counter is refreshed
     * after the last flight.
     */
    void animateCoinsToWallet() {
        SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.coinCollectionSoundId);
        ArrayList<AnimatorSet> animatorSets = new ArrayList<>();

        int[] location = {0, 0};
        // The counter's window position is the shared destination of every coin.
        findViewById(R.id.tvUserCoin).getLocationInWindow(location);


        for (int i = 0; i < flyingCoins.size(); i++) {
            ImageView coin = flyingCoins.get(i);

            // For coin 0 the offsets (10, 5) × 5 move it by scaleWidth(50) horizontally and
            // scaleWidth(25) vertically from the card.
            ObjectAnimator scatterX = ObjectAnimator.ofFloat(coin, View.X, coin.getX() + GameUtils.scaleWidth(coinOffsetX[i] * 5));
            ObjectAnimator scatterY = ObjectAnimator.ofFloat(coin, View.Y, coin.getY() + GameUtils.scaleWidth(coinOffsetY[i] * 5));
            AnimatorSet scatter = new AnimatorSet();

            scatter.playTogether(scatterX, scatterY);
            scatter.setDuration(300);
            // Inserting scatters at the front and appending flights at the end gives [scatter6 …
            // scatter0, flight0 … flight6], the layout that the end listener below depends on.
            animatorSets.add(0, scatter);


            ObjectAnimator coinCollectX = ObjectAnimator.ofFloat(coin, View.X, location[0]);
            ObjectAnimator coinCollectY = ObjectAnimator.ofFloat(coin, View.Y, location[1]);
            AnimatorSet collectAnim = new AnimatorSet();
            collectAnim.playTogether(coinCollectX, coinCollectY);
            collectAnim.setDuration(700);
            // The anticipate curve makes each coin pull back slightly before it heads for the
            // counter.
            collectAnim.setInterpolator(new AnticipateInterpolator(1.5f));
            // Starts once the 300 ms scatter is over and staggers arrivals by 50 ms per coin. For
            // example, coin 6 starts 300 ms after coin 0.
            collectAnim.setStartDelay(300 + i * 50);
            animatorSets.add(collectAnim);
        }

        // With seven coins, total is 14, so indexes 7 to 13 are the flight sets.
        final int total = animatorSets.size();
        for (int i = 0; i < animatorSets.size(); i++) {
            // Every set starts at once; the flights wait only because of their start delay.
            animatorSets.get(i).start();
            final int index = i;
            animatorSets.get(i).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only the second half of the list holds flight sets. index - total / 2
                    // maps back to coin i, so index 7 maps to coin 0.
                    if (index >= total / 2) {
                        flyingCoins.get(index - total / 2).setVisibility(View.GONE);
                        // Index 13 is the flight of coin 6, which has the longest delay and so
                        // finishes last; the counter is updated then.
                        if (index == total - 1) {
                            ((TextView) findViewById(R.id.tvUserCoin)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));
                        }
                    }
                }
            });
        }
    }


    /**
     * Draws each card's face into a bitmap. The face is the card's image scaled to a fixed ratio,
     * with the value printed in yellow below the middle. The finished bitmap is handed to the
     * ScratchCardView to show under the scratch layer.
     */
    public void renderCardFaces() {
        for (int i = 0; i < scratchCards.size(); i++) {
            Bitmap resourceBitmap = BitmapFactory.decodeResource(getResources(), scratchCards.get(i).getImageRes());
            int width = GameUtils.scaleDimension(122);
            int height = width;
            // Height is scaleDimension(122) and width keeps a 93:122 ratio; a height of 122 gives
            // a 93 × 122 face.
            width = height * 93 / 122;
            resourceBitmap = Bitmap.createScaledBitmap(resourceBitmap, width, height, false);

            // A mutable ARGB_8888 copy is needed because Canvas can only draw into a mutable
            // bitmap.
            Bitmap bitmap = resourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Each card view is shrunk to 90% of its layout size.
            scratchCards.get(i).getView().setScaleX(0.9f);
            scratchCards.get(i).getView().setScaleY(0.9f);

            Canvas canvas = new Canvas(bitmap);


            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(255, 212, 2));
            float scale = getResources().getDisplayMetrics().density;
            paint.setTextSize(GameUtils.scaleDimension(15));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(GamePreferences.typeface);
            paint.setFakeBoldText(true);


            float coords[] = {bitmap.getWidth() / 2, bitmap.getHeight() / 2};
            // A zero card prints nothing, so only its "better luck" image shows.
            String value = scratchCards.get(i).getValue() == 0 ? "" : String.valueOf(scratchCards.get(i).getValue());
            // The baseline sits 30/122 of the face height below the centre; with a 122 px face
            // that is 30 px.
            canvas.drawText(value, coords[0], coords[1] + (GameUtils.scaleDimension(122) * 30 / 122), paint);


            scratchCards.get(i).getView().setImageBitmap(bitmap);

        }

    }

    /**
     * Places seven coin images at the scratched card's window position and starts their flight.
     * The first call creates the coins and adds them to the root layout, and later calls reuse the
     * same seven.
     */
    void spawnFlyingCoins(int[] location) {
        // After the first win the list already holds seven coins, so they are only moved back and
        // shown again.
        if (flyingCoins.size() >= 7) {
            for (int i = 0; i < flyingCoins.size(); i++) {
                ImageView coin = flyingCoins.get(i);
                coin.setX(location[0]);
                coin.setY(location[1]);
                coin.setVisibility(View.VISIBLE);
            }
        } else {
            for (int i = 0; i < 7; i++) {
                ImageView coin = new ImageView(this);
                FrameLayout.LayoutParams coinParams = new FrameLayout.LayoutParams(GameUtils.scaleDimension(25), GameUtils.scaleDimension(25));
                coin.setLayoutParams(coinParams);
                coin.setX(location[0]);
                coin.setY(location[1]);
                coin.setImageResource(R.drawable.coin);
                ((FrameLayout) findViewById(R.id.frmParentLayout)).addView(coin);
                flyingCoins.add(coin);
            }
        }
        animateCoinsToWallet();
    }

    @Override
    public void onBackPressed() {
        // Closes the screen with the slide-out animation, the same as the close button.
        finish();
        overridePendingTransition(0, R.anim.intoright);
    }

    @Override
    public void onClick(View view) {
        // Clicks less than 300 ms after the last accepted one are ignored; ignored clicks do not
        // reset the timer.
        if (SystemClock.elapsedRealtime() - lastClickTime < 300) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();

        // Each branch looks up the view by id and compares it by identity with the clicked view.
        if (view == findViewById(R.id.btn__Close)) {
            SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
            finish();
            overridePendingTransition(0, R.anim.intoright);
        } else if (view == findViewById(R.id.txt_d)) {
            SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
            Intent intent = new Intent(getApplicationContext(), SuperMarket.class);
            startActivity(intent);
            overridePendingTransition(R.anim.outfromleft, 0);
        } else if (view == findViewById(R.id.tvUserCoin)) {
            SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
            Intent intent = new Intent(getApplicationContext(), SuperMarket.class);
            // This extra separates the coin-counter tap from the diamond-counter tap, which starts
            // the same activity without it.
            intent.putExtra(GameUtils.coinStoreExtra, true);
            startActivity(intent);
            overridePendingTransition(R.anim.outfromleft, 0);
        } else if (view == findViewById(R.id.play_scratch)) {

            SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
            // Each new round costs one diamond, deducted before dealing and marked paid until a
            // card is touched.
            if (GamePreferences.getDiamonds() >= 1) {
                GamePreferences.setDiamonds(GamePreferences.getDiamonds() - 1);
                GamePreferences.setScratched(true);

                ((TextView) findViewById(R.id.txt_d)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getDiamonds()));
                // Only reached after the diamond is deducted, so each deal from this button is
                // paid for first.
                dealCards();
            } else {

                //PopupDialog builder
                AlertPopupDialog popup = new AlertPopupDialog(this);
                // Shown when the balance is below one diamond; nothing is deducted and no cards
                // are dealt.
                popup.setTitleImage(TitleImage.OUT_OF_DIAMONDS.getResId());
                popup.setMessage("Sorry,You don't have enough Diamonds to continue/play this game.You need to have at least " + 1 + " Diamonds to play");
                popup.setRightButton("BUY Diamonds", R.drawable.btn_okk, new DialogCallback() {
                    @Override
                    public void onClick(Dialog dialog) {
                        // Opens the store, then closes the popup.
                        Intent intent = new Intent(PlayScratch.this, SuperMarket.class);
                        startActivity(intent);
                        dialog.dismiss();
                    }
                });


                popup.setLeftButton("CANCEL", R.drawable.btn_okk, new DialogCallback() {
                    @Override
                    public void onClick(Dialog dialog) {
                        dialog.dismiss();
                    }
                });

                popup.show();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Only on API 26 exactly: the transparent theme is applied before the window content is
        // created.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            getTheme().applyStyle(R.style.Theme_Transparent11, true);
        }

        super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideSystemBars();
        setContentView(R.layout.playing_scratch);
        // Must be created before any reveal callback, since ScratchRevealListener posts the result
        // task on it.
        gameHandler = new DelayedHandler(this, "GameHandler");

        //seed prizes
        for (int i = 500; i < 10000; i += 500) {
            // The prizes must be seeded before dealCards, which reads the first cardCount of them.
            prizeValues.add(i);
        }


        //setup scratch cards
        dealCards();


        // The flag is false after a card was touched (and initially, if the preference defaults to
        // false), so opening the screen then charges one diamond for the deal just made. A paid
        // deal from the play button leaves it true.
        if (!GamePreferences.isScratched()) {
            // deduct one diamond
            GamePreferences.setScratched(true);
            GamePreferences.setDiamonds(GamePreferences.getDiamonds() - 1);
        }


        // size and bind the header views
        setupViews();

        // Also reset inside dealCards; this resets the reveal guard again once setup is done.
        revealCount = 0;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Background music stops while the screen is not in front and resumes in onResume.
        SoundManager.pauseBackgroundMusic();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the diamond count on return, for example from the store. The raw number is
        // shown here, while other places use formatCompactNumber.
        SoundManager.resumeBackgroundMusic();
        ((TextView) findViewById(R.id.txt_d)).setText(GamePreferences.getDiamonds() + "");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * One dealt card: its view, the image resource chosen by rank, and its coin value, where 0
     * means a losing card.
     */
    class ScratchCard {
        ScratchCardView view;
        int imageRes;
        long value;

        ScratchCardView getView() {
            return view;
        }

        public int getImageRes() {
            return imageRes;
        }

        long getValue() {
            return value;
        }

        void setView(ScratchCardView view) {
            this.view = view;
        }

        public void setImageRes(int imageRes) {
            this.imageRes = imageRes;
        }

        void setValue(long value) {
            this.value = value;
        }

        // the index is not stored
        public void setIndex(int index) {
        }
    }

    /**
     * Called through ResultCallback once the completion popups finish, so both counters show the
     * balances after the round.
     */
    public void refreshCounters() {
        ((TextView) findViewById(R.id.tvUserCoin)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));
        ((TextView) findViewById(R.id.txt_d)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getDiamonds()));
    }
}
