/*
 * Runs a scratch-card minigame on an Activity. startGame fills a prize pool, deals five cards and,
 * unless a paid round is already pending, charges a diamond; the play button then deals again for
 * a diamond or opens SuperMarket when none are left. Each deal gives one random card no prize and
 * pairs the face images with prize rank. The first touch locks play to one card and credits its
 * prize. Scratching 70% reveals all cards, flies coins to the wallet or shows a better-luck
 * banner, then after 2.5 s shows play again and advances achievement and quest progress. The
 * scratched flag in GamePreferences ties charging to crediting.
 */
package com.dorlario.rummy500;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import handlers.DelayedHandler;

import callbacks.Callback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import statistics.AchievementManager;
import statistics.QuestManager;

import utility.GamePreferences;
import utility.GameUtils;
import utility.SoundManager;
import utility.ScratchCardView;

/**
 * Serves as click listener for the play button only; onClick ignores any other view.
 */
public class ScratchGameController implements View.OnClickListener {
    /**
     * Null until startGame runs; the reveal listener checks it before scheduling the delayed
     * follow-up.
     */
    public DelayedHandler gameHandler;
    /**
     * Holds 500 to 9500 in steps of 500 (19 values), reshuffled on every deal; dealCards reads
     * only the first five entries, one per card.
     */
    public ArrayList<Integer> prizeValues = new ArrayList<>();
    Activity activity;
    /**
     * Indexed by prize rank: dealCards gives index 0 to the lowest prize, which is always the
     * zero-prize card, and index 4 to the highest, so the array needs at least cardCount entries.
     */
    public int[] coinImages = {R.drawable.text_betterluck, R.drawable.coins_stack11, R.drawable.coins_stack22, R.drawable.coins_stack33, R.drawable.coins_stack44};
    /**
     * One burst offset per coin for the seven coins; animateCoinsToWallet multiplies each by 5
     * before scaling, so coin 0 moves scaleWidth(50) right and scaleWidth(25) down.
     */
    int[] coinOffsetX = {10, 10, 25, -10, -18, -10, 5};
    int[] coinOffsetY = {5, -5, 10, -8, 5, 15, 15};
    /**
     * Created by spawnCoins on the first win and reused later; after each flight they are hidden,
     * not removed.
     */
    ArrayList<ImageView> coinViews = new ArrayList<ImageView>();
    /**
     * Zero until a card first crosses the reveal threshold in a round, so the win or loss
     * animation and the delayed follow-up run once per round even if the threshold callback fires
     * again.
     */
    int revealCount = 0;
    int cardCount = 5;
    ArrayList<ScratchCard> cards = new ArrayList<>();
    /**
     * Time of the last accepted click, used by onClick to drop clicks less than 300 ms apart.
     */
    private long lastClickTime = 0;

    public ScratchGameController(Activity activity) {
        this.activity = activity;
    }

    /**
     * Registers this as the play button's listener and sizes three views from one scaled base
     * height each, keeping fixed aspect ratios. For example, a scratch background base of 25 units
     * gives a width of 391 units and a top margin of 20 units.
     */
    @SuppressLint("WrongViewCast")
    private void setupLayout() {
        activity.findViewById(R.id.play_scratch).setOnClickListener(this);


        ((ImageView) activity.findViewById(R.id.title_minigames)).setImageResource(R.drawable.title_scratchgame);
        ((TextView) activity.findViewById(R.id.txt_usercoin)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));
        int height = GameUtils.scaleDimension(25);
        FrameLayout.LayoutParams scratchBgParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.txt_scratch_bg).getLayoutParams();
        scratchBgParams.height = height;
        scratchBgParams.width = height * 391 / 25;
        scratchBgParams.setMargins(0, height * 20 / 25, 0, 0);


        // The play button keeps a 116:43 ratio, with side and top margins of 10/43 of its height
        // and a bottom margin of 5/43.
        height = GameUtils.scaleDimension(43);
        FrameLayout.LayoutParams playParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.play_scratch).getLayoutParams();
        playParams.height = height;
        playParams.width = height * 116 / 43;
        int margin = height * 10 / 43;
        playParams.setMargins(margin, margin, margin, height * 05 / 43);


        height = GameUtils.scaleDimension(33);
        LinearLayout.LayoutParams betterParams = (LinearLayout.LayoutParams) activity.findViewById(R.id.imgBetter).getLayoutParams();
        betterParams.height = height;
        betterParams.width = height * 350 / 33;


    }

    /**
     * Starts a fresh round: clears the old cards, builds five new card views with prizes from the
     * shuffled pool, assigns faces by prize rank, draws the faces and installs the reveal and
     * touch listeners.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void dealCards() {
        // Stays hidden during the round; the delayed follow-up makes it visible again.
        activity.findViewById(R.id.play_scratch).setVisibility(View.GONE);
        revealCount = 0;
        Collections.shuffle(prizeValues);
        ((LinearLayout) activity.findViewById(R.id.ll_scratch)).removeAllViews();
        cards.clear();

        LinearLayout.LayoutParams cardParams = new LinearLayout.LayoutParams(GameUtils.scaleWidth(100), GameUtils.scaleWidth(100) * 130 / 100);
        // Picks the slot that pays nothing, and that slot's pool value is skipped. With the pool
        // [3000, 500, 7500, 1500, 9000, ...] and losingIndex 2, the prizes are 3000, 500, 0, 1500,
        // 9000.
        int losingIndex = new Random().nextInt(5);
        for (int i = 0; i < cardCount; i++) {
            ScratchCard scratchCard = new ScratchCard();
            scratchCard.setPrize(i == losingIndex ? 0 : prizeValues.get(i));

            final ScratchCardView view = new ScratchCardView(activity);
            ((LinearLayout) activity.findViewById(R.id.ll_scratch)).addView(view, cardParams);
            scratchCard.setView(view);

            view.resize(GameUtils.scaleWidth(100), GameUtils.scaleWidth(100) * 130 / 100);
            cards.add(scratchCard);

        }
        // Sorts ascending by prize so that list position equals prize rank. In the example the
        // order becomes 0, 500, 1500, 3000, 9000, which gets text_betterluck and then
        // coins_stack11 through coins_stack44.
        Collections.sort(cards, new Comparator<ScratchCard>() {
            @Override
            public int compare(ScratchCard o1, ScratchCard o2) {
                if (o1.getPrize() > o2.getPrize()) {
                    return 1;

                } else
                    return -1;
            }
        });
        for (int i = 0; i < cards.size(); i++) {
            cards.get(i).setPosition(i);
            cards.get(i).setImageRes(coinImages[i]);
        }
        // Reorders only the list; the listeners below capture indexes into this shuffled order.
        Collections.shuffle(cards);
        // Has to run after the faces are assigned, because it draws each card's imageRes.
        renderCardFaces();

        //enable scratch function
        for (int i = 0; i < cards.size(); i++) {
            cards.get(i).getView().setScratchEnabled(true);
        }
        for (int i = 0; i < cards.size(); i++) {
            // cardIndex indexes the list after the shuffle, which is the same list order used here,
            // so it refers to this card.
            int cardIndex = i;
            cards.get(i).getView().setRevealListener(new ScratchCardView.ScratchRevealListener() {
                @Override
                public void onRevealPercentChanged(ScratchCardView view, float percent) {
                    // once 70% of a card is scratched, every card is revealed
                    if (percent >= 0.7) {
                        for (int i = 0; i < cards.size(); i++) {
                            cards.get(i).getView().reveal();
                        }

                        if (revealCount == 0) {
                            revealCount += 1;
                            // The animation follows the card whose threshold was crossed: coins
                            // start from its window position, or the zero-prize card shows the
                            // better-luck banner.
                            if (cards.get(cardIndex).getPrize() != 0) {
                                int[] cardLocation = new int[2];
                                cards.get(cardIndex).getView().getLocationInWindow(cardLocation);
                                spawnCoins(cardLocation);
                            } else {
                                showBetterLuckAnimation();
                            }


                            // The follow-up runs only after startGame has created gameHandler. The
                            // 2500 ms delay lets the coin or "better luck" animation finish first.
                            if (gameHandler != null) {
                                gameHandler.runDelayed(new Runnable() {
                                    public void run() {


                                        activity.findViewById(R.id.play_scratch).setVisibility(View.VISIBLE);
                                        ArrayList<String> achievements = new ArrayList<>();

                                        // Each finished round counts once toward a17 and q8. A
                                        // title, prefixed "a-" or "q-", is listed only when
                                        // incrementProgress returns true, and the counters refresh
                                        // after the completions are shown, which needs the
                                        // activity to be a Minigames.
                                        if (AchievementManager.getInstance().incrementProgress("a17")) {
                                            achievements.add("a-" + AchievementManager.getInstance().getTitle("a17"));
                                        }

                                        if (QuestManager.getInstance().incrementProgress("q8")) {
                                            achievements.add("q-" + QuestManager.getInstance().getTitle("q8"));
                                        }
                                        GameUtils.showTaskCompletions(activity, achievements, new Callback() {
                                            @Override
                                            public void onComplete() {
                                                ((Minigames) activity).refreshCounters();
                                            }
                                        });

                                    }
                                }, 2500);
                            }
                        }
                    }
                }

                @Override
                public void onRevealed(ScratchCardView view) {

                }
            });
            // A one-element array lets the anonymous listener change the flag. Each card gets its
            // own flag, so repeated touch events on one card credit its prize only once.
            boolean[] prizeReceived = {false};
            cards.get(i).getView().setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // The first touch ties the round to this card: every other card stops
                    // scratching and loses its touch listener, so only this card can pay.
                    for (int i = 0; i < cards.size(); i++) {
                        if (v != cards.get(i).getView()) {
                            cards.get(i).getView().setScratchEnabled(false);
                            cards.get(i).getView().setOnTouchListener(null);
                        }

                    }

                    if (!prizeReceived[0]) {
                        prizeReceived[0] = true;
                        // Coins are credited on the first touch, before any reveal; for a winning
                        // card the wallet text refreshes only when the last coin flight ends.
                        GamePreferences.setCoins(GamePreferences.getCoins() + cards.get(cardIndex).getPrize());
                        // Clearing the flag marks the paid round as used. startGame only charges a
                        // diamond when this flag is false.
                        GamePreferences.setScratched(false);
                    }
                    // Returning false passes the event on to the view's own touch handling, so
                    // scratching continues.
                    return false;
                }
            });

        }
    }

    /**
     * Bursts each coin outward for 300 ms, then flies it to the window position of the wallet
     * counter. Bursts are inserted at the front and flights appended, so seven coins give bursts
     * of coins 6 down to 0, then flights of coins 0 to 6; the end listener relies on this split.
     */
    void animateCoinsToWallet() {
        SoundManager.getInstance(activity).playSound(SoundManager.coinCollectionSoundId);
        final ArrayList<AnimatorSet> animatorSets = new ArrayList<>();
        int[] location = new int[2];
        activity.findViewById(R.id.txt_usercoin).getLocationInWindow(location);
        for (int i = 0; i < coinViews.size(); i++) {
            final ImageView imageView = coinViews.get(i);
            // Reads coinOffsetX[i], so coinViews may hold at most seven coins; spawnCoins keeps it
            // at seven.
            ObjectAnimator burstX = ObjectAnimator.ofFloat(imageView, ImageView.X, imageView.getX() + GameUtils.scaleWidth(coinOffsetX[i] * 5));
            ObjectAnimator burstY = ObjectAnimator.ofFloat(imageView, ImageView.Y, imageView.getY() + GameUtils.scaleWidth(coinOffsetY[i] * 5));
            AnimatorSet burstSet = new AnimatorSet();
            burstSet.playTogether(burstX, burstY);
            burstSet.setDuration(300);
            animatorSets.add(0, burstSet);

            ObjectAnimator flightX = ObjectAnimator.ofFloat(imageView, ImageView.X, location[0]);
            ObjectAnimator flightY = ObjectAnimator.ofFloat(imageView, ImageView.Y, location[1]);
            AnimatorSet flightSet = new AnimatorSet();
            flightSet.playTogether(flightX, flightY);
            flightSet.setDuration(700);
            // The interpolator pulls each coin back briefly before it flies toward the wallet.
            flightSet.setInterpolator(new AnticipateInterpolator(1.5f));
            // Flights start once the 300 ms burst is over, 50 ms apart so coins arrive one after
            // another.
            flightSet.setStartDelay(300 + i * 50);
            animatorSets.add(flightSet);
        }

        final int count = animatorSets.size();
        for (int i = 0; i < animatorSets.size(); i++) {
            animatorSets.get(i).start();
            final int index = i;
            animatorSets.get(i).addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only flight sets (second half) hide a coin: with count 14, index 9 hides
                    // coin 2. Index 13 has the longest delay (600 ms), so it ends last and updates
                    // the wallet.
                    if (index >= count / 2) {
                        coinViews.get(index - count / 2).setVisibility(View.GONE);
                        if (index == count - 1) {//Wallet
                            ((TextView) activity.findViewById(R.id.txt_usercoin)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));
                            // Re-enables the close button that spawnCoins disabled.
                            activity.findViewById(R.id.btn_Close).setClickable(true);
                        }

                    }
                }
            });
        }
    }

    /**
     * Disables close and shows the banner, scaling it from 0.8 to 1 over 1200 ms with overshoot.
     * After 1650 ms, which is 450 ms after the scale ends, it hides the banner and re-enables
     * close.
     */
    void showBetterLuckAnimation() {
        activity.findViewById(R.id.btn_Close).setClickable(false);
        activity.findViewById(R.id.linluck).setVisibility(View.VISIBLE);
        // Resets rotation so the banner starts upright.
        activity.findViewById(R.id.imgBetter).setRotation(0);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(activity.findViewById(R.id.imgBetter), ImageView.SCALE_X, 0.8f, 1.f).setDuration(1200);

        scaleX.setInterpolator(new AnticipateOvershootInterpolator(2.5f));
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(activity.findViewById(R.id.imgBetter), ImageView.SCALE_Y, .8f, 1.f).setDuration(1200);
        scaleY.setInterpolator(new AnticipateOvershootInterpolator(2.5f));
        AnimatorSet scaleSet = new AnimatorSet();
        scaleSet.playTogether(scaleX, scaleY);
        scaleSet.start();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                activity.findViewById(R.id.linluck).setVisibility(View.INVISIBLE);
                activity.findViewById(R.id.btn_Close).setClickable(true);
                // getAnimation only returns a view Animation, not the ObjectAnimators started
                // above.
                if (activity.findViewById(R.id.imgBetter).getAnimation() != null) {
                    activity.findViewById(R.id.imgBetter).clearAnimation();
                }
            }
        }, 1650);

    }


    /**
     * For each card, decodes its face image, scales it to 93:122 at a scaled height of 122, and
     * draws the prize in yellow, centred horizontally with its baseline 30/122 of the height below
     * the centre.
     */
    public void renderCardFaces() {
        for (int k = 0; k < cards.size(); k++) {
            Bitmap decodedBitmap = BitmapFactory.decodeResource(activity.getResources(), cards.get(k).getImageRes());
            int height = GameUtils.scaleDimension(122);
            int width = GameUtils.scaleDimension(122) * 93 / 122;
            // The copy is mutable ARGB_8888 because Canvas can draw only into a mutable bitmap.
            Bitmap faceBitmap = Bitmap.createScaledBitmap(decodedBitmap, width, height, false).copy(Bitmap.Config.ARGB_8888, true);
            cards.get(k).getView().setScaleX(.9f);
            cards.get(k).getView().setScaleY(.9f);
            Canvas canvas = new Canvas(faceBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(255, 212, 2));
            float coefficient = activity.getResources().getDisplayMetrics().density;

            paint.setTextSize(GameUtils.scaleDimension(15));
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTypeface(GamePreferences.typeface);
            paint.setFakeBoldText(true);


            float[] location = new float[2];
            location[0] = faceBitmap.getWidth() / 2;
            location[1] = faceBitmap.getHeight() / 2;
            // The zero-prize card gets empty text, so its face shows no number.
            String prizeText = cards.get(k).getPrize() == 0 ? "" : String.valueOf(cards.get(k).getPrize());
            canvas.drawText(prizeText, location[0], location[1] + GameUtils.scaleDimension(122) * 30 / 122, paint);
            cards.get(k).getView().setImageBitmap(faceBitmap);
        }
    }


    /**
     * Places the coins at the given window location, creating seven on first use and reusing them
     * afterward, then starts their flight. Close stays disabled until the last flight ends.
     */
    void spawnCoins(final int[] location) {
        activity.findViewById(R.id.btn_Close).setClickable(false);
        // When seven or more coins are cached, all of them are reset and shown; otherwise seven
        // new 25-unit coins are added to frmMain.
        if (coinViews.size() >= 7) {
            for (int k = 0; k < coinViews.size(); k++) {
                ImageView imageView = coinViews.get(k);
                imageView.setX(location[0]);
                imageView.setY(location[1]);
                imageView.setVisibility(View.VISIBLE);
            }
        } else
            for (int k = 0; k < 7; k++) {
                ImageView imageView = new ImageView(activity);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(GameUtils.scaleDimension(25), GameUtils.scaleDimension(25));
                imageView.setLayoutParams(lp);
                imageView.setX(location[0]);
                imageView.setY(location[1]);
                imageView.setImageResource(R.drawable.coin);
                ((FrameLayout) activity.findViewById(R.id.frmMain)).addView(imageView);
                coinViews.add(imageView);
            }
        animateCoinsToWallet();
    }

    /**
     * Ignores clicks within 300 ms of the last accepted one; ignored clicks do not move the
     * timestamp.
     */
    @Override
    public void onClick(View view) {

        if (SystemClock.elapsedRealtime() - lastClickTime < 300)
            return;
        lastClickTime = SystemClock.elapsedRealtime();

        if (view == activity.findViewById(R.id.play_scratch)) {
            SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
            // Each deal costs one diamond. setScratched(true) marks a round as paid but not yet
            // played until a card is touched. With no diamonds, the shop opens instead.
            if (GamePreferences.getDiamonds() >= 1) {
                GamePreferences.setDiamonds(GamePreferences.getDiamonds() - 1);
                GamePreferences.setScratched(true);
                ((TextView) activity.findViewById(R.id.txt_d)).setText(
                        GameUtils.formatCompactNumber(false, GamePreferences.getDiamonds())
                );
                dealCards();
            } else {
                Intent intent = new Intent(activity, SuperMarket.class);
                activity.startActivity(intent);
            }

        }

    }

    /**
     * Entry point for the screen. The pool must be filled before dealCards reads its first five
     * entries, and the play button responds only after setupLayout registers its listener.
     */
    public void startGame() {
        prizeValues.clear();

        activity.findViewById(R.id.play_scratch).setVisibility(View.GONE);
        gameHandler = new DelayedHandler(activity, "GameHandler");
        // Produces 500, 1000, ..., 9500, which is 19 values.
        for (int i = 500; i < 10000; i += 500
                ) {
            prizeValues.add(i);
        }
        dealCards();
        // Setting the flag here marks the round just dealt as the paid one, so this charge covers
        // it.
        if (!GamePreferences.isScratched()) {
            GamePreferences.setScratched(true);
            GamePreferences.setDiamonds(GamePreferences.getDiamonds() - 1);
        }
        setupLayout();
        revealCount = 0;
        ((TextView) activity.findViewById(R.id.txt_d)).setText(
                GameUtils.formatCompactNumber(false, GamePreferences.getDiamonds())
        );
    }

    /**
     * Pairs a card view with its prize and its face image resource; the int pool values are
     * widened to long when they are stored.
     */
    private class ScratchCard {
        ScratchCardView view;
        long prize;
        int imageRes;

        ScratchCard() {
        }

        ScratchCardView getView() {
            return view;
        }

        public void setPosition(int index) {
        }

        public int getImageRes() {
            return imageRes;
        }

        long getPrize() {
            return prize;
        }

        void setView(ScratchCardView view) {
            this.view = view;
        }

        public void setImageRes(int imageRes) {
            this.imageRes = imageRes;
        }

        void setPrize(long prize) {
            this.prize = prize;
        }
    }
}
