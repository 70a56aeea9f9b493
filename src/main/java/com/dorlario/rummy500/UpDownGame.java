/*
 * Runs a card-range betting mini-game inside the given activity. The player picks one of three
 * rank ranges, steps the stake through a fixed ladder and taps the draw pile. A draw deducts the
 * stake, then flips and slides the next card from a shuffled deck of CardImage views. A loss shows
 * a lost banner; a win shows a reward dialog whose collect button bursts coins, and the first coin
 * to finish calls settleBet, which credits 2x the stake, or 4x for a 7. selectedArea, betIndex,
 * deck and baseCards are shared by these callbacks, and startGame must run first because it
 * registers the click listener.
 */
package com.dorlario.rummy500;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import callbacks.Callback;
import callbacks.DialogCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import me.grantland.widget.AutofitTextView;

import app.dailybonus.CoinsConverterDialog;
import app.dailybonus.LevelUpDialog;

import handlers.DelayedHandler;

import utility.CardImage;
import utility.GamePreferences;
import utility.GameUtils;
import utility.SoundManager;

public class UpDownGame implements View.OnClickListener
{

    Activity activity;
    /**
     * The stake ladder, indexed by betIndex. onClick keeps the index within 0..8, so stakes run
     * from 100 to 10000.
     */
    final int[] betAmounts = {100, 200, 300, 400, 500, 1000, 2500, 5000, 10000};
    /**
     * selectedArea 0 means no choice yet. 1 means A to 6, 2 means rank exactly 7, 3 means 8 to
     * K. The win test, payout and coin-burst origin all read it.
     */
    int selectedArea = 0, betIndex = 0;
    /**
     * A mutable copy of the card names, read in full on each initDeck call to build a complete
     * deck.
     */
    private ArrayList<String> cardNames = new ArrayList<>(Arrays.asList(CardImage.CARD_NAMES));
    /**
     * Card views not yet drawn; playRound always takes the card at index 0 of the shuffled list.
     */
    private ArrayList<CardImage> deck = new ArrayList<>();
    /**
     * Index 0 holds the current card, which the flip image and the win test read. initDeck appends
     * to this list, and playRound clears it before each draw.
     */
    private ArrayList<CardImage> baseCards = new ArrayList<>();

    public UpDownGame(Activity activity)
    {
        this.activity = activity;
    }

    /**
     * Creates one view per card name, each already attached to frmMain by createCard. It then
     * shuffles and moves the first card out as the starting base card. Every call appends a full
     * set; startGame calls it, and playRound again once the deck is used up.
     */
    private void initDeck()
    {
        for (int i = 0; i < cardNames.size(); i++)
        {
            deck.add(createCard(cardNames.get(i)));
        }
        Collections.shuffle(deck);
        // Taking the base card out means the deck shrinks by one per draw until it is dealt
        // afresh.
        baseCards.add(deck.get(0));
        deck.remove(baseCards.get(0));
    }

    /**
     * Sizes each control from a base height given by GameUtils.scaleDimension, deriving widths and
     * margins by fixed ratios of that height with integer division. It then fills in the coin and
     * diamond counts and registers this object as the click listener for the six controls onClick
     * handles.
     */
    private void setupLayout()
    {
        ((ImageView) activity.findViewById(R.id.title_minigames)).setImageResource(R.drawable.txt_up_down_header);
        ((TextView) activity.findViewById(R.id.txt_usercoin)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));


        // Example: if scaleDimension(24) gave 48, the width is 48*150/24 = 300 and the bottom
        // margin 48*10/28 = 17, truncated from 17.14.
        int titleBgHeight = GameUtils.scaleDimension(24);
        LinearLayout.LayoutParams titleBgParams = (LinearLayout.LayoutParams) activity.findViewById(R.id.mtg_txt_ud_bg).getLayoutParams();
        titleBgParams.height = titleBgHeight;
        titleBgParams.width = titleBgHeight * 150 / 24;
        titleBgParams.bottomMargin = titleBgHeight * 10 / 28;


        // The highlight frame and the tap area below it get the same 140-based size, 100/140 as
        // wide as tall.
        int aTo6HighlightHeight = GameUtils.scaleDimension(140);
        FrameLayout.LayoutParams aTo6HighlightParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.fl_a_to_6).getLayoutParams();
        aTo6HighlightParams.height = aTo6HighlightHeight;
        aTo6HighlightParams.width = aTo6HighlightHeight * 100 / 140;


        int aTo6ButtonHeight = GameUtils.scaleDimension(140);
        FrameLayout.LayoutParams aTo6ButtonParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.fl_btn_a_to_6).getLayoutParams();
        aTo6ButtonParams.height = aTo6ButtonHeight;
        aTo6ButtonParams.width = aTo6ButtonHeight * 100 / 140;


        FrameLayout.LayoutParams aTo6CoinRowParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.ll_txt_coin).getLayoutParams();
        aTo6CoinRowParams.bottomMargin = GameUtils.scaleDimension(21);



        int aTo6CoinHeight = GameUtils.scaleDimension(13);
        LinearLayout.LayoutParams aTo6CoinParams = (LinearLayout.LayoutParams) activity.findViewById(R.id.coin).getLayoutParams();
        aTo6CoinParams.height = aTo6CoinHeight;
        aTo6CoinParams.width = aTo6CoinHeight;


        ((TextView) activity.findViewById(R.id.txt_a_to_6)).setText(GameUtils.formatCompactNumber(true, betAmounts[0]));
        ((TextView) activity.findViewById(R.id.txt_a_to_6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
        ((TextView) activity.findViewById(R.id.txt_a_to_6)).setTypeface(GamePreferences.typeface);


        // Check marks are square. At height 20 the top margin is 30 and the right margin 6, and
        // all three areas use these same ratios.
        int aTo6CheckHeight = GameUtils.scaleDimension(20);
        FrameLayout.LayoutParams aTo6CheckParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.check_img3).getLayoutParams();
        aTo6CheckParams.height = aTo6CheckHeight;
        aTo6CheckParams.width = aTo6CheckHeight;
        aTo6CheckParams.topMargin = aTo6CheckHeight * 30 / 20;
        aTo6CheckParams.rightMargin = aTo6CheckHeight * 6 / 20;



        int sevenHighlightHeight = GameUtils.scaleDimension(140);
        FrameLayout.LayoutParams sevenHighlightParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.fl_img_7).getLayoutParams();
        sevenHighlightParams.height = sevenHighlightHeight;
        sevenHighlightParams.width = sevenHighlightHeight * 100 / 140;
        // Only the 7 area gets equal left and right margins, each 20/140 of its height.
        sevenHighlightParams.leftMargin = sevenHighlightHeight * 20 / 140;
        sevenHighlightParams.rightMargin =   sevenHighlightParams.leftMargin;


        int sevenButtonHeight = GameUtils.scaleDimension(140);
        FrameLayout.LayoutParams sevenButtonParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.fl_img_btn_7).getLayoutParams();
        sevenButtonParams.height = sevenButtonHeight;
        sevenButtonParams.width = sevenButtonHeight * 100 / 140;
        sevenButtonParams.leftMargin = sevenButtonHeight * 20 / 140;
        sevenButtonParams.rightMargin =   sevenButtonParams.leftMargin;


        FrameLayout.LayoutParams sevenCoinRowParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.ll_txt_coin2).getLayoutParams();
        sevenCoinRowParams.bottomMargin = GameUtils.scaleDimension(21);


        int sevenCoinHeight = GameUtils.scaleDimension(13);
        LinearLayout.LayoutParams sevenCoinParams = (LinearLayout.LayoutParams) activity.findViewById(R.id.coin_7_ud).getLayoutParams();
        sevenCoinParams.height = sevenCoinHeight;
        sevenCoinParams.width = sevenCoinHeight;


        ((TextView) activity.findViewById(R.id.txt_7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
        ((TextView) activity.findViewById(R.id.txt_7)).setTypeface(GamePreferences.typeface);


        int sevenCheckHeight = GameUtils.scaleDimension(20);
        FrameLayout.LayoutParams sevenCheckParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.check_img2).getLayoutParams();
        sevenCheckParams.height = sevenCheckHeight;
        sevenCheckParams.width = sevenCheckHeight;
        sevenCheckParams.topMargin = sevenCheckHeight * 30 / 20;
        sevenCheckParams.rightMargin = sevenCheckHeight * 6 / 20;


        int eightToKHighlightHeight = GameUtils.scaleDimension(140);
        FrameLayout.LayoutParams eightToKHighlightParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.fl_img_8_to_k).getLayoutParams();
        eightToKHighlightParams.height = eightToKHighlightHeight;
        eightToKHighlightParams.width = eightToKHighlightHeight * 100 / 140;


        int eightToKButtonHeight = GameUtils.scaleDimension(140);
        FrameLayout.LayoutParams eightToKButtonParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.fl_btn_img_8_to_king).getLayoutParams();
        eightToKButtonParams.height = eightToKButtonHeight;
        eightToKButtonParams.width = eightToKButtonHeight * 100 / 140;


        FrameLayout.LayoutParams eightToKCoinRowParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.ll_txt_coin3).getLayoutParams();
        eightToKCoinRowParams.bottomMargin = GameUtils.scaleDimension(21);


        int eightToKCoinHeight = GameUtils.scaleDimension(13);
        LinearLayout.LayoutParams eightToKCoinParams = (LinearLayout.LayoutParams) activity.findViewById(R.id.coin_8_to_k).getLayoutParams();
        eightToKCoinParams.height = eightToKCoinHeight;
        eightToKCoinParams.width = eightToKCoinHeight;


        ((TextView) activity.findViewById(R.id.txt_8_to_k)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
        ((TextView) activity.findViewById(R.id.txt_8_to_k)).setTypeface(GamePreferences.typeface);

        int eightToKCheckHeight = GameUtils.scaleDimension(20);
        FrameLayout.LayoutParams eightToKCheckParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.check_img).getLayoutParams();
        eightToKCheckParams.height = eightToKCheckHeight;
        eightToKCheckParams.width = eightToKCheckHeight;
        eightToKCheckParams.topMargin = eightToKCheckHeight * 30 / 20;
        eightToKCheckParams.rightMargin = eightToKCheckHeight * 6 / 20;





        LinearLayout.LayoutParams amountRowParams = (LinearLayout.LayoutParams) activity.findViewById(R.id.linAmt).getLayoutParams();
        amountRowParams.leftMargin = GameUtils.scaleDimension(30);


        int betTitleHeight = GameUtils.scaleDimension(21);
        FrameLayout.LayoutParams betTitleParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.bet_text_img).getLayoutParams();
        betTitleParams.height = betTitleHeight;
        betTitleParams.width = betTitleHeight * 90 / 21;
        betTitleParams.bottomMargin  = betTitleHeight * 40 / 21;


        int betValueHeight = GameUtils.scaleDimension(26);
        FrameLayout.LayoutParams betValueParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.fl_bet_value).getLayoutParams();
        betValueParams.height = betValueHeight;
        betValueParams.width = betValueHeight * 155 / 26;
        betValueParams.topMargin  = betValueHeight * 5 / 26;



        // betCoinHeight / 16 is 1 for heights 16 to 31 and 0 below 16.
        int betCoinHeight = GameUtils.scaleDimension(16);
        FrameLayout.LayoutParams betCoinParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.img_coin_bet).getLayoutParams();
        betCoinParams.height = betCoinHeight;
        betCoinParams.width = betCoinHeight;
        betCoinParams.rightMargin = betCoinHeight * 20 / 16;
        betCoinParams.bottomMargin = betCoinHeight /16;


        FrameLayout.LayoutParams betTextParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.tvhighlocoins_bet).getLayoutParams();
        betTextParams.leftMargin = GameUtils.scaleDimension(73);
        betTextParams.bottomMargin = GameUtils.scaleDimension(1);



        // frmCd receives each drawn card's image in playRound; its width is 145/94 of its height.
        int cardFrameHeight = GameUtils.scaleDimension(94);
        LinearLayout.LayoutParams cardFrameParams = (LinearLayout.LayoutParams) activity.findViewById(R.id.frmCd).getLayoutParams();
        cardFrameParams.height = cardFrameHeight;
        cardFrameParams.width = cardFrameHeight * 145 / 94;
        cardFrameParams.topMargin  = cardFrameHeight * 10 / 94;


        ((AutofitTextView) activity.findViewById(R.id.tvhighlocoins_bet)).setText(GameUtils.formatCompactNumber(true, betAmounts[0]));
        ((AutofitTextView) activity.findViewById(R.id.tvhighlocoins_bet)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));
        ((AutofitTextView) activity.findViewById(R.id.tvhighlocoins_bet)).setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));
        ((AutofitTextView) activity.findViewById(R.id.tvhighlocoins_bet)).setTypeface(GamePreferences.typeface);


        // The minus and plus buttons are square and mirror each other: the minus has a right
        // margin and the plus a left margin, each 65/61 of the height.
        int minusButtonHeight = GameUtils.scaleDimension(61);
        FrameLayout.LayoutParams minusButtonParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.btn_min).getLayoutParams();
        minusButtonParams.height = minusButtonHeight;
        minusButtonParams.height = minusButtonHeight;
        minusButtonParams.width = minusButtonHeight;
        minusButtonParams.topMargin  = minusButtonHeight * 5 / 61;
        minusButtonParams.rightMargin  = minusButtonHeight * 65 / 61;


        int plusButtonHeight = GameUtils.scaleDimension(61);
        FrameLayout.LayoutParams plusButtonParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.btn_plus).getLayoutParams();
        plusButtonParams.height = plusButtonHeight;
        plusButtonParams.height = plusButtonHeight;
        plusButtonParams.width = plusButtonHeight;
        plusButtonParams.topMargin  = plusButtonHeight * 5 / 61;
        plusButtonParams.leftMargin  = plusButtonHeight * 65 / 61;



        // Both piles share a 53/75 aspect ratio. The throw pile's right margin and the stack
        // pile's left margin are both 33/75 of the height.
        int throwPileHeight = GameUtils.scaleDimension(75);
        FrameLayout.LayoutParams throwPileParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.ivBaseCardThrowhighloo).getLayoutParams();
        throwPileParams.height = throwPileHeight;
        throwPileParams.width = throwPileHeight *  53/75;
        throwPileParams.rightMargin  = throwPileHeight * 33  / 75;


        int stackPileHeight = GameUtils.scaleDimension(75);
        FrameLayout.LayoutParams stackPileParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.ivBaseCardStackhighloo).getLayoutParams();
        stackPileParams.height = stackPileHeight;
        stackPileParams.width = stackPileHeight *  53/75;
        stackPileParams.leftMargin  = stackPileHeight * 33  / 75;


        ((TextView) activity.findViewById(R.id.txt_usercoin)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));
        ((TextView) activity.findViewById(R.id.txt_d)).setText(GameUtils.formatCompactNumber(true,GamePreferences.getDiamonds()));


        // Each of these ids has a case in onClick. btn_Close gets no listener from this class and
        // is only enabled and disabled.
        activity.findViewById(R.id.fl_btn_a_to_6).setOnClickListener(this);
        activity.findViewById(R.id.fl_img_btn_7).setOnClickListener(this);
        activity.findViewById(R.id.fl_btn_img_8_to_king).setOnClickListener(this);
        activity.findViewById(R.id.btn_plus).setOnClickListener(this);
        activity.findViewById(R.id.btn_min).setOnClickListener(this);
        activity.findViewById(R.id.ivBaseCardStackhighloo).setOnClickListener(this);
    }

    /**
     * Builds a CardImage for the name and adds it to frmMain at 72 by 101 scaled units. Each deck
     * card is therefore a child of that frame from the moment initDeck creates it.
     */
    private CardImage createCard(String name)
    {
        CardImage card = new CardImage(activity);
        card.setValue(name);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(GameUtils.scaleWidth(72), GameUtils.scaleDimension(101));
        ((FrameLayout) activity.findViewById(R.id.frmMain)).addView(card, lp);
        return card;
    }

    /**
     * Handles a stake the player cannot cover. If diamondsToCover for the current bet is positive,
     * the diamond converter is prepared. Otherwise the store activity opens with the coinStoreExtra
     * flag set.
     */
    private void requestMoreCoins()
    {
        int diamonds = GameUtils.diamondsToCover(betAmounts[betIndex]);
        if (diamonds > 0)
        {
            CoinsConverterDialog dialog = new CoinsConverterDialog(activity);
            dialog.setDiamondCount(diamonds);
            // Once the converter closes, both the coin and diamond counters are redrawn from
            // GamePreferences.
            dialog.setCloseListener(
                    new Callback() {
                        @Override
                        public void onComplete()
                        {
                            ((TextView) activity.findViewById(R.id.txt_usercoin)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));
                            ((TextView) activity.findViewById(R.id.txt_d)).setText(GameUtils.formatCompactNumber(true, GamePreferences.getDiamonds()));
                        }
                    }
            );
        }
        else
        {
            Intent supermarket = new Intent(activity, SuperMarket.class);
            supermarket.putExtra(GameUtils.coinStoreExtra, true);
            activity.startActivity(supermarket);
        }
    }

    /**
     * Plays one draw. Every control is disabled first, so the bet, the area or a second draw
     * cannot change while animations run. The lost banner re-enables them; after a win, the first
     * finished coin of the burst does. A used-up deck is dealt afresh first.
     */
    void playRound() {

        activity.findViewById(R.id.ivBaseCardStackhighloo).setEnabled(false);
        activity.findViewById(R.id.ivBaseCardStackhighloo).setEnabled(false);
        activity.findViewById(R.id.btn_min).setEnabled(false);
        activity.findViewById(R.id.btn_plus).setEnabled(false);
        activity.findViewById(R.id.btn_Close).setEnabled(false);
        activity.findViewById(R.id.fl_btn_a_to_6).setEnabled(false);
        activity.findViewById(R.id.fl_img_btn_7).setEnabled(false);
        activity.findViewById(R.id.fl_btn_img_8_to_king).setEnabled(false);

        // An empty deck is refilled with a freshly shuffled full set. The refill also appends a
        // base card, which the clear below discards.
        if (deck.isEmpty()) initDeck();
        if (deck.size() > 0) {
            // The stake is taken now, before the outcome is known. For example, 1000 coins and a
            // 200 stake leave 800, and a win on area 3 then credits 400 for a total of 1200.
            GamePreferences.setCoins(GamePreferences.getCoins() - betAmounts[betIndex]);
            ((TextView) activity.findViewById(R.id.txt_usercoin)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));
            // baseCards is emptied so the drawn card sits alone at index 0, where the flip and the
            // win test read it.
            baseCards.clear();
            baseCards.add(deck.get(0));
            deck.remove(baseCards.get(0));
            final ImageView cardImage = new ImageView(activity);
            // The new image reuses the draw pile's layout params, so inside frmCd it takes that
            // pile's size and margins.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.ivBaseCardStackhighloo).getLayoutParams();
            ((FrameLayout) activity.findViewById(R.id.frmCd)).addView(cardImage, layoutParams);
            cardImage.setImageResource(R.drawable.blind_7_up_down_card);
            // flip1 turns the card from -180 to -90 degrees, edge-on to the viewer, so the face
            // can be swapped unseen; flip2 finishes at 0. The set's setDuration(500) overrides
            // both 200 ms values, so each half takes 500 ms.
            ObjectAnimator flip1 = ObjectAnimator.ofFloat(cardImage, View.ROTATION_Y, -180f, -90f).setDuration(200);
            ObjectAnimator flip2 = ObjectAnimator.ofFloat(cardImage, View.ROTATION_Y, 0f).setDuration(200);

            AnimatorSet flipAnimatorSet = new AnimatorSet();
            flipAnimatorSet.setDuration(500);
            flipAnimatorSet.play(flip1).before(flip2);
            flipAnimatorSet.start();

            flip1.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    // The face comes from CARD_IMAGES at the drawn name's position in CARD_NAMES,
                    // so the two arrays must keep the same order.
                    cardImage.setImageResource(CardImage.CARD_IMAGES[indexOfCard(baseCards.get(0).toString())]);
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
            flipAnimatorSet.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animation)
                {

                }

                @Override
                public void onAnimationEnd(Animator animation)
                {
                    int[] location = new int[2];
                    activity.findViewById(R.id.ivBaseCardThrowhighloo).getLocationInWindow(location);
                    // The card slides left by 65.5/74 of scaleDimension(74); if that gave 148, x
                    // is -131.
                    double slideDistance = 65.5 ;
                    float x = (float) (-  (GameUtils.scaleDimension(74)  *slideDistance / 74));
                    ObjectAnimator slide = ObjectAnimator.ofFloat(cardImage, View.TRANSLATION_X, x);
                    AnimatorSet slideSet = new AnimatorSet();
                    slideSet.setDuration(500);
                    slideSet.playTogether(slide);
                    slideSet.start();
                    slideSet.addListener(new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        // Runs once the slide ends. Examples: area 1 with a 5 wins, area 3 with a
                        // 7 loses, and area 2 with a king loses.
                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // Win when the drawn card falls in the chosen range; an ace (rank 14) is in A to 6
                            if ((selectedArea == 1 && (baseCards.get(0).getRank() < 7 || baseCards.get(0).getRank() == CardImage.ACE)) || (selectedArea == 2 && baseCards.get(0).getRank() == 7) || (selectedArea == 3 && baseCards.get(0).getRank() > 7 && baseCards.get(0).getRank() < CardImage.ACE))
                            {
                                // On a win every control stays disabled until the coin burst
                                // settles the bet, so the stake and area it pays on cannot change.
                                showRewardDialog();
                            }
                            else
                            {
                                // On a loss the choice is cleared, so the next draw needs a new
                                // area; settleBet does the same after a win.
                                selectedArea = 0;
                                showLostBanner();
                                // Only the stake buttons come back now. The banner's end restores
                                // the draw pile, the close button and the area buttons.
                                activity.findViewById(R.id.btn_min).setEnabled(true);
                                activity.findViewById(R.id.btn_plus).setEnabled(true);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation)
                        {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation)
                        {

                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animation)
                {

                }
            });
        }
    }

    /**
     * Plays the collect sound and schedules eight coins at 0, 50, ..., 350 ms on the calling
     * thread's looper. They share one finished flag, so only the first coin to end settles the bet
     * and re-enables the draw pile.
     */
    void burstCoins(final int[] location)
    {
        SoundManager.getInstance(activity).playSound(SoundManager.coinCollectionSoundId);
        int i = 0;
        // A one-element array, so every runnable and listener of this burst shares the same flag
        // by reference.
        final boolean[] finished = {false};
        for (i = 0; i < 8; i++)
        {
            new Handler().postDelayed(new CoinBurstRunnable(this, location, finished), 50 * i);
        }
    }

    /**
     * Returns the name's position in CARD_NAMES, or -1 if it is absent; playRound uses it to pick
     * the face image.
     */
    public int indexOfCard(String card)
    {
        return Arrays.asList(CardImage.CARD_NAMES).indexOf(card);
    }

    /**
     * Dims the screen with a full-size veil and pops the lost title from 0.8 to 1.2 and back to 1
     * over 1000 ms, after a 300 ms delay. It then removes both views and restores the controls.
     */
    void showLostBanner()
    {
        final ImageView veil = new ImageView(activity);
        final ImageView lostView = new ImageView(activity);
        lostView.bringToFront();
        veil.bringToFront();
        // A semi-transparent black fills the whole frame behind the title.
        veil.setBackgroundColor(Color.parseColor("#8c000000"));
        lostView.setImageResource(R.drawable.lost_title_up_down);

        FrameLayout.LayoutParams veilParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(GameUtils.scaleWidth(305),GameUtils.scaleDimension(83), Gravity.CENTER);
        ((FrameLayout) activity.findViewById(R.id.frmMain)).addView(veil, veilParams);
        ((FrameLayout) activity.findViewById(R.id.frmMain)).addView(lostView, bannerParams);
        (activity.findViewById(R.id.frm_AdView)).bringToFront();
        // The start scale matches the animation's first value, so the title does not jump during
        // the 300 ms delay.
        lostView.setScaleX(0.8f);
        lostView.setScaleY(0.8f);

        ObjectAnimator scaleX = ObjectAnimator.ofFloat(lostView, View.SCALE_X, 0.8f, 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(lostView, View.SCALE_Y, 0.8f, 1.2f, 1f);

        AnimatorSet resultAnimSet = new AnimatorSet();
        resultAnimSet.setDuration(1000);
        resultAnimSet.setStartDelay(300);
        resultAnimSet.playTogether(scaleX, scaleY);
        resultAnimSet.start();
        resultAnimSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation)
            {

            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                try
                {
                    veil.setVisibility(View.GONE);
                    lostView.setVisibility(View.GONE);
                    ((FrameLayout) activity.findViewById(R.id.frmMain)).removeView(veil);
                    ((FrameLayout) activity.findViewById(R.id.frmMain)).removeView(lostView);

                    activity.findViewById(R.id.ivBaseCardStackhighloo).setEnabled(true);
                    activity.findViewById(R.id.ivBaseCardStackhighloo).setEnabled(true);
                    activity.findViewById(R.id.btn_Close).setEnabled(true);

                    ((TextView) activity.findViewById(R.id.txt_usercoin)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));

                    // Hides every area highlight and check mark; selectedArea was already reset to
                    // 0 before this banner was shown.
                    activity.findViewById(R.id.fl_a_to_6).setVisibility(View.GONE);
                    activity.findViewById(R.id.fl_img_7).setVisibility(View.GONE);
                    activity.findViewById(R.id.fl_img_8_to_k).setVisibility(View.GONE);
                    activity.findViewById(R.id.check_img3).setVisibility(View.GONE);
                    activity.findViewById(R.id.check_img2).setVisibility(View.GONE);
                    activity.findViewById(R.id.check_img).setVisibility(View.GONE);

                    // The area buttons come back last, once the coin count shows the deducted
                    // stake.
                    activity.findViewById(R.id.fl_btn_a_to_6).setEnabled(true);
                    activity.findViewById(R.id.fl_img_btn_7).setEnabled(true);
                    activity.findViewById(R.id.fl_btn_img_8_to_king).setEnabled(true);

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {

            }

            @Override
            public void onAnimationRepeat(Animator animation)
            {

            }
        });
    }

    /**
     * Credits the winnings when asked, then clears the selection and the highlights. The amount
     * must be computed before selectedArea is reset. Example: a 500 stake on area 2 credits 2000,
     * a net gain of 1500 after the draw's deduction. The largest product is 10000*4 = 40000, so
     * the int multiply cannot overflow. The area and stake controls come back on here.
     */
    void settleBet(boolean addReward)
    {
        final long betWinning = (selectedArea == 2 ? (betAmounts[betIndex] * 4) : (betAmounts[betIndex] * 2));
        // When false, as from startGame, only the selection and the controls are reset and the
        // coins are left unchanged.
        if (addReward)
        {
            GamePreferences.setCoins(GamePreferences.getCoins() + betWinning);
        }
        ((TextView) activity.findViewById(R.id.txt_usercoin)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));
        selectedArea = 0;
        refreshBetTexts();
        // showArea(0) hides all three highlights and check marks and writes 0 to selectedArea
        // again.
        showArea(0);
        activity.findViewById(R.id.fl_btn_a_to_6).setEnabled(true);
        activity.findViewById(R.id.fl_img_btn_7).setEnabled(true);
        activity.findViewById(R.id.fl_btn_img_8_to_king).setEnabled(true);
        activity.findViewById(R.id.btn_min).setEnabled(true);
        activity.findViewById(R.id.btn_plus).setEnabled(true);
    }

    /**
     * Shows only the highlight and check mark for the given area, 1 to 3, and stores it as the
     * choice; 0 hides all of them. INVISIBLE keeps each view's layout space.
     */
    void showArea(int area)
    {
        activity.findViewById(R.id.fl_a_to_6).setVisibility(area == 1 ? View.VISIBLE : View.INVISIBLE);
        activity.findViewById(R.id.check_img3).setVisibility(area == 1 ? View.VISIBLE : View.INVISIBLE);

        activity.findViewById(R.id.fl_img_7).setVisibility(area == 2 ? View.VISIBLE : View.INVISIBLE);
        activity.findViewById(R.id.check_img2).setVisibility(area == 2 ? View.VISIBLE : View.INVISIBLE);

        activity.findViewById(R.id.fl_img_8_to_k).setVisibility(area == 3 ? View.VISIBLE : View.INVISIBLE);
        activity.findViewById(R.id.check_img).setVisibility(area == 3 ? View.VISIBLE : View.INVISIBLE);

        selectedArea = area;
    }



    /**
     * Redraws the stake and the three payout labels: 2x on the two outer ranges and 4x on 7. For
     * example, betIndex 5 gives a 1000 stake and labels of 2000, 4000 and 2000. These multipliers
     * must match settleBet and showRewardDialog.
     */
    void refreshBetTexts()
    {
        ((TextView) activity.findViewById(R.id.tvhighlocoins_bet)).setText(GameUtils.formatCompactNumber(true, betAmounts[betIndex]));

        ((TextView) activity.findViewById(R.id.txt_a_to_6)).setText(GameUtils.formatCompactNumber(true, betAmounts[betIndex] * 2));
        ((TextView) activity.findViewById(R.id.txt_7)).setText(GameUtils.formatCompactNumber(true, betAmounts[betIndex] * 4));
        ((TextView) activity.findViewById(R.id.txt_8_to_k)).setText(GameUtils.formatCompactNumber(true, betAmounts[betIndex] * 2));

        ((TextView) activity.findViewById(R.id.txt_a_to_6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
        ((TextView) activity.findViewById(R.id.txt_7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
        ((TextView) activity.findViewById(R.id.txt_8_to_k)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
    }

    /**
     * Shows the win amount, computed as in settleBet, in a LevelUpDialog. selectedArea still holds
     * the choice here, because only settleBet clears it, and that runs later from the coin burst.
     */
    void showRewardDialog()
    {
        final int betWinning = (selectedArea == 2 ? (betAmounts[betIndex] * 4) : (betAmounts[betIndex] * 2));
        LevelUpDialog rewardDialog = new LevelUpDialog(activity);
        rewardDialog.setBaseImage(R.drawable.reward_coins);
        rewardDialog.setCoinAmount(betWinning);
        rewardDialog.setCollectListener(
                new DialogCallback()
                {
                    @Override
                    public void onClick(Dialog dialog)
                    {
                        SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                        int[] location = new int[2];
                        // The burst starts at the chosen area's payout label; area 2 takes the
                        // else branch.
                        if (selectedArea == 1)
                        {
                            activity.findViewById(R.id.txt_a_to_6).getLocationInWindow(location);
                        }
                        else if (selectedArea == 3)
                        {
                            activity.findViewById(R.id.txt_8_to_k).getLocationInWindow(location);
                        }
                        else
                        {
                            activity.findViewById(R.id.txt_7).getLocationInWindow(location);
                        }
                        burstCoins(location);
                        dialog.dismiss();
                    }
                }
        );
        rewardDialog.showAnimated();
    }


    /**
     * Resets the stake to 100 and clears the choice, then sets up the screen and deals.
     * settleBet(false) re-enables the area and stake controls without crediting. setupLayout must
     * run before any click because it registers the listeners, and initDeck adds the first deck
     * and base card.
     */
    public void startGame()
    {
        selectedArea = 0;
        betIndex = 0;
        ((TextView) activity.findViewById(R.id.txt_a_to_6)).setText(GameUtils.formatCompactNumber(true, betAmounts[betIndex] * 2));
        ((TextView) activity.findViewById(R.id.txt_7)).setText(GameUtils.formatCompactNumber(true, betAmounts[betIndex] * 4));
        ((TextView) activity.findViewById(R.id.txt_8_to_k)).setText(GameUtils.formatCompactNumber(true, betAmounts[betIndex] * 2));
        settleBet(false);
        setupLayout();
        refreshBetTexts();
        initDeck();
        new DelayedHandler(activity, "GameHandler");
    }

    /**
     * Routes the six controls registered in setupLayout.
     */
    @Override
    public void onClick(View v)
    {
        SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
        switch (v.getId()){
            case R.id.btn_min:
                // The stake clamps at both ends; for example, plus at index 8 leaves the stake at
                // 10000.
                if (betIndex>0){
                    betIndex --;
                }
                refreshBetTexts();
                break;
            case R.id.btn_plus:
                if (betIndex<betAmounts.length-1){
                    betIndex ++;
                }
                refreshBetTexts();
                break;
            case R.id.ivBaseCardStackhighloo:
                // A draw needs coins at least equal to the stake: 150 coins against a 200 stake
                // calls requestMoreCoins, while 200 against 200 goes on to the area check.
                if (GamePreferences.getCoins()<betAmounts[betIndex]){
                    requestMoreCoins();
                } else {
                // Without an area, a toast asks for one and nothing is deducted.
                if (selectedArea == 0)
                {
                    Toast.makeText(activity, "Please Select option first", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    playRound();
                }
                }
                break;
            case R.id.fl_btn_a_to_6:
                showArea(1);
                break;
            case R.id.fl_img_btn_7:
                showArea(2);
                break;
            case R.id.fl_btn_img_8_to_king:
                showArea(3);
                break;
        }
    }
}
