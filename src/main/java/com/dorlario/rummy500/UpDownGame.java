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

/**
 * Up/down mini-game. The player picks a range for the next card and stakes a bet. The stake is
 * taken when the card is drawn. A winning round credits twice the stake, or four times for the "7"
 * area.
 */
public class UpDownGame implements View.OnClickListener
{

    Activity activity;
    /**
     * Bet ladder, which betIndex indexes. The +/- buttons keep betIndex within 0..length-1.
     */
    final int[] betAmounts = {100, 200, 300, 400, 500, 1000, 2500, 5000, 10000};
    /**
     * selectedArea 0 means no choice yet. 1 means A to 6, 2 means rank exactly 7, 3 means 8 to
     * K. The win test, payout and coin-burst origin all read it.
     */
    int selectedArea = 0, betIndex = 0;
    /**
     * A separate list seeded from CARD_NAMES, so the deck can be built without touching the shared
     * array.
     */
    private ArrayList<String> cardNames = new ArrayList<>(Arrays.asList(CardImage.CARD_NAMES));
    private ArrayList<CardImage> deck = new ArrayList<>();
    /**
     * Holds at most one card: the one drawn last. playRound clears it before each draw.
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
        // Shuffling once here lets every later draw simply take index 0.
        Collections.shuffle(deck);
        // Taking the base card out means the deck shrinks by one per draw until it is dealt
        // afresh.
        baseCards.add(deck.get(0));
        deck.remove(baseCards.get(0));
    }

    /**
     * Sizes and spaces the board from scaled design units. Each width and margin is derived from
     * the element's scaled height to keep its aspect. Integer division truncates.
     */
    private void setupLayout()
    {
        ((ImageView) activity.findViewById(R.id.title_minigames)).setImageResource(R.drawable.txt_up_down_header);
        ((TextView) activity.findViewById(R.id.txt_usercoin)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));


        int scaleImageH = GameUtils.scaleDimension(24);
        LinearLayout.LayoutParams imgLayoutParams = (LinearLayout.LayoutParams) activity.findViewById(R.id.mtg_txt_ud_bg).getLayoutParams();
        imgLayoutParams.height = scaleImageH;
        // Width follows a 150:24 aspect. If scaleDimension(24) gives 48, the width is 300 and the
        // bottom margin is 48*10/28 = 17.
        imgLayoutParams.width = scaleImageH * 150 / 24;
        imgLayoutParams.bottomMargin = scaleImageH * 10 / 28;


        int scaleImageH1 = GameUtils.scaleDimension(140);
        FrameLayout.LayoutParams imgLayoutParams1 = (FrameLayout.LayoutParams) activity.findViewById(R.id.fl_a_to_6).getLayoutParams();
        imgLayoutParams1.height = scaleImageH1;
        // The area panels keep a 100:140 aspect. A scaled height of 280 gives a width of 200.
        imgLayoutParams1.width = scaleImageH1 * 100 / 140;


        int scaleImageH2 = GameUtils.scaleDimension(140);
        FrameLayout.LayoutParams imgLayoutParams2 = (FrameLayout.LayoutParams) activity.findViewById(R.id.fl_btn_a_to_6).getLayoutParams();
        imgLayoutParams2.height = scaleImageH2;
        imgLayoutParams2.width = scaleImageH2 * 100 / 140;


        FrameLayout.LayoutParams imgLayoutParams3 = (FrameLayout.LayoutParams) activity.findViewById(R.id.ll_txt_coin).getLayoutParams();
        imgLayoutParams3.bottomMargin = GameUtils.scaleDimension(21);



        int scaleImageH3 = GameUtils.scaleDimension(13);
        LinearLayout.LayoutParams imgLayoutParams4 = (LinearLayout.LayoutParams) activity.findViewById(R.id.coin).getLayoutParams();
        imgLayoutParams4.height = scaleImageH3;
        imgLayoutParams4.width = scaleImageH3;


        ((TextView) activity.findViewById(R.id.txt_a_to_6)).setText(GameUtils.formatCompactNumber(true, betAmounts[0]));
        ((TextView) activity.findViewById(R.id.txt_a_to_6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
        ((TextView) activity.findViewById(R.id.txt_a_to_6)).setTypeface(GamePreferences.typeface);


        int scaleImageH4 = GameUtils.scaleDimension(20);
        FrameLayout.LayoutParams imgLayoutParams5 = (FrameLayout.LayoutParams) activity.findViewById(R.id.check_img3).getLayoutParams();
        imgLayoutParams5.height = scaleImageH4;
        imgLayoutParams5.width = scaleImageH4;
        // The check mark's top margin is 1.5 times its size and its right margin 0.3 times. A size
        // of 40 gives 60 and 12.
        imgLayoutParams5.topMargin = scaleImageH4 * 30 / 20;
        imgLayoutParams5.rightMargin = scaleImageH4 * 6 / 20;



        int scaleImageH5 = GameUtils.scaleDimension(140);
        FrameLayout.LayoutParams imgLayoutParams6 = (FrameLayout.LayoutParams) activity.findViewById(R.id.fl_img_7).getLayoutParams();
        imgLayoutParams6.height = scaleImageH5;
        imgLayoutParams6.width = scaleImageH5 * 100 / 140;
        // The side margins are equal, so the middle "7" panel is centred between its neighbours. A
        // height of 140 gives margins of 20.
        imgLayoutParams6.leftMargin = scaleImageH5 * 20 / 140;
        imgLayoutParams6.rightMargin =   imgLayoutParams6.leftMargin;


        int scaleImageH6 = GameUtils.scaleDimension(140);
        FrameLayout.LayoutParams imgLayoutParams7 = (FrameLayout.LayoutParams) activity.findViewById(R.id.fl_img_btn_7).getLayoutParams();
        imgLayoutParams7.height = scaleImageH6;
        imgLayoutParams7.width = scaleImageH6 * 100 / 140;
        imgLayoutParams7.leftMargin = scaleImageH6 * 20 / 140;
        imgLayoutParams7.rightMargin =   imgLayoutParams7.leftMargin;


        FrameLayout.LayoutParams imgLayoutParams8 = (FrameLayout.LayoutParams) activity.findViewById(R.id.ll_txt_coin2).getLayoutParams();
        imgLayoutParams8.bottomMargin = GameUtils.scaleDimension(21);


        int scaleImageH7 = GameUtils.scaleDimension(13);
        LinearLayout.LayoutParams imgLayoutParams9 = (LinearLayout.LayoutParams) activity.findViewById(R.id.coin_7_ud).getLayoutParams();
        imgLayoutParams9.height = scaleImageH7;
        imgLayoutParams9.width = scaleImageH7;


        ((TextView) activity.findViewById(R.id.txt_7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
        ((TextView) activity.findViewById(R.id.txt_7)).setTypeface(GamePreferences.typeface);


        int scaleImageH10 = GameUtils.scaleDimension(20);
        FrameLayout.LayoutParams imgLayoutParams10 = (FrameLayout.LayoutParams) activity.findViewById(R.id.check_img2).getLayoutParams();
        imgLayoutParams10.height = scaleImageH10;
        imgLayoutParams10.width = scaleImageH10;
        imgLayoutParams10.topMargin = scaleImageH10 * 30 / 20;
        imgLayoutParams10.rightMargin = scaleImageH10 * 6 / 20;


        int scaleImageH11 = GameUtils.scaleDimension(140);
        FrameLayout.LayoutParams imgLayoutParams12 = (FrameLayout.LayoutParams) activity.findViewById(R.id.fl_img_8_to_k).getLayoutParams();
        imgLayoutParams12.height = scaleImageH11;
        imgLayoutParams12.width = scaleImageH11 * 100 / 140;


        int scaleImageH12 = GameUtils.scaleDimension(140);
        FrameLayout.LayoutParams imgLayoutParams13 = (FrameLayout.LayoutParams) activity.findViewById(R.id.fl_btn_img_8_to_king).getLayoutParams();
        imgLayoutParams13.height = scaleImageH12;
        imgLayoutParams13.width = scaleImageH12 * 100 / 140;


        FrameLayout.LayoutParams imgLayoutParams14 = (FrameLayout.LayoutParams) activity.findViewById(R.id.ll_txt_coin3).getLayoutParams();
        imgLayoutParams14.bottomMargin = GameUtils.scaleDimension(21);


        int scaleImageH13 = GameUtils.scaleDimension(13);
        LinearLayout.LayoutParams imgLayoutParams15 = (LinearLayout.LayoutParams) activity.findViewById(R.id.coin_8_to_k).getLayoutParams();
        imgLayoutParams15.height = scaleImageH13;
        imgLayoutParams15.width = scaleImageH13;


        ((TextView) activity.findViewById(R.id.txt_8_to_k)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
        ((TextView) activity.findViewById(R.id.txt_8_to_k)).setTypeface(GamePreferences.typeface);

        int scaleImageH14 = GameUtils.scaleDimension(20);
        FrameLayout.LayoutParams imgLayoutParams16 = (FrameLayout.LayoutParams) activity.findViewById(R.id.check_img).getLayoutParams();
        imgLayoutParams16.height = scaleImageH14;
        imgLayoutParams16.width = scaleImageH14;
        imgLayoutParams16.topMargin = scaleImageH14 * 30 / 20;
        imgLayoutParams16.rightMargin = scaleImageH14 * 6 / 20;





        LinearLayout.LayoutParams imgLayoutParams17 = (LinearLayout.LayoutParams) activity.findViewById(R.id.linAmt).getLayoutParams();
        imgLayoutParams17.leftMargin = GameUtils.scaleDimension(30);


        int scaleImageH15 = GameUtils.scaleDimension(21);
        FrameLayout.LayoutParams imgLayoutParams18 = (FrameLayout.LayoutParams) activity.findViewById(R.id.bet_text_img).getLayoutParams();
        imgLayoutParams18.height = scaleImageH15;
        imgLayoutParams18.width = scaleImageH15 * 90 / 21;
        imgLayoutParams18.bottomMargin  = scaleImageH15 * 40 / 21;


        int scaleImageH16 = GameUtils.scaleDimension(26);
        FrameLayout.LayoutParams imgLayoutParams19 = (FrameLayout.LayoutParams) activity.findViewById(R.id.fl_bet_value).getLayoutParams();
        imgLayoutParams19.height = scaleImageH16;
        imgLayoutParams19.width = scaleImageH16 * 155 / 26;
        imgLayoutParams19.topMargin  = scaleImageH16 * 5 / 26;



        int scaleImageH17 = GameUtils.scaleDimension(16);
        FrameLayout.LayoutParams imgLayoutParams21 = (FrameLayout.LayoutParams) activity.findViewById(R.id.img_coin_bet).getLayoutParams();
        imgLayoutParams21.height = scaleImageH17;
        imgLayoutParams21.width = scaleImageH17;
        imgLayoutParams21.rightMargin = scaleImageH17 * 20 / 16;
        // Collapses to 0 whenever the scaled size is below 16. 16 to 31 gives 1.
        imgLayoutParams21.bottomMargin = scaleImageH17 /16;


        FrameLayout.LayoutParams imgLayoutParams20 = (FrameLayout.LayoutParams) activity.findViewById(R.id.tvhighlocoins_bet).getLayoutParams();
        imgLayoutParams20.leftMargin = GameUtils.scaleDimension(73);
        imgLayoutParams20.bottomMargin = GameUtils.scaleDimension(1);



        int scaleImageH18 = GameUtils.scaleDimension(94);
        LinearLayout.LayoutParams imgLayoutParams11 = (LinearLayout.LayoutParams) activity.findViewById(R.id.frmCd).getLayoutParams();
        imgLayoutParams11.height = scaleImageH18;
        // The card frame keeps a 145:94 aspect. A height of 94 gives a width of 145 and a top
        // margin of 10.
        imgLayoutParams11.width = scaleImageH18 * 145 / 94;
        imgLayoutParams11.topMargin  = scaleImageH18 * 10 / 94;


        ((AutofitTextView) activity.findViewById(R.id.tvhighlocoins_bet)).setText(GameUtils.formatCompactNumber(true, betAmounts[0]));
        ((AutofitTextView) activity.findViewById(R.id.tvhighlocoins_bet)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));
        ((AutofitTextView) activity.findViewById(R.id.tvhighlocoins_bet)).setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));
        ((AutofitTextView) activity.findViewById(R.id.tvhighlocoins_bet)).setTypeface(GamePreferences.typeface);


        int scaleImageH19 = GameUtils.scaleDimension(61);
        FrameLayout.LayoutParams imgLayoutParams22 = (FrameLayout.LayoutParams) activity.findViewById(R.id.btn_min).getLayoutParams();
        imgLayoutParams22.height = scaleImageH19;
        imgLayoutParams22.height = scaleImageH19;
        imgLayoutParams22.width = scaleImageH19;
        // The minus button sits on the left and the plus button on the right, with mirrored
        // margins of 65/61 of their size.
        imgLayoutParams22.topMargin  = scaleImageH19 * 5 / 61;
        imgLayoutParams22.rightMargin  = scaleImageH19 * 65 / 61;


        int scaleImageH20 = GameUtils.scaleDimension(61);
        FrameLayout.LayoutParams imgLayoutParams23 = (FrameLayout.LayoutParams) activity.findViewById(R.id.btn_plus).getLayoutParams();
        imgLayoutParams23.height = scaleImageH20;
        imgLayoutParams23.height = scaleImageH20;
        imgLayoutParams23.width = scaleImageH20;
        imgLayoutParams23.topMargin  = scaleImageH20 * 5 / 61;
        imgLayoutParams23.leftMargin  = scaleImageH20 * 65 / 61;



        int scaleImageH22 = GameUtils.scaleDimension(75);
        FrameLayout.LayoutParams imgLayoutParams24 = (FrameLayout.LayoutParams) activity.findViewById(R.id.ivBaseCardThrowhighloo).getLayoutParams();
        imgLayoutParams24.height = scaleImageH22;
        // Both piles are 53:75 cards. The throw pile is pushed left by rightMargin and the stack
        // right by leftMargin, by the same 33/75 amount.
        imgLayoutParams24.width = scaleImageH22 *  53/75;
        imgLayoutParams24.rightMargin  = scaleImageH22 * 33  / 75;


        int scaleImageH23 = GameUtils.scaleDimension(75);
        FrameLayout.LayoutParams imgLayoutParams25 = (FrameLayout.LayoutParams) activity.findViewById(R.id.ivBaseCardStackhighloo).getLayoutParams();
        imgLayoutParams25.height = scaleImageH23;
        imgLayoutParams25.width = scaleImageH23 *  53/75;
        imgLayoutParams25.leftMargin  = scaleImageH23 * 33  / 75;


        ((TextView) activity.findViewById(R.id.txt_usercoin)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));
        ((TextView) activity.findViewById(R.id.txt_d)).setText(GameUtils.formatCompactNumber(true,GamePreferences.getDiamonds()));


        // Only these six views route into onClick. btn_Close is handled elsewhere and is only
        // enabled or disabled here.
        activity.findViewById(R.id.fl_btn_a_to_6).setOnClickListener(this);
        activity.findViewById(R.id.fl_img_btn_7).setOnClickListener(this);
        activity.findViewById(R.id.fl_btn_img_8_to_king).setOnClickListener(this);
        activity.findViewById(R.id.btn_plus).setOnClickListener(this);
        activity.findViewById(R.id.btn_min).setOnClickListener(this);
        activity.findViewById(R.id.ivBaseCardStackhighloo).setOnClickListener(this);
    }

    /**
     * Each card view is added to frmMain at creation, so building the deck also places all its
     * views on screen.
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
            // The coin and diamond labels are refreshed only when the converter is dismissed,
            // since that is when balances can change.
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

        if (deck.isEmpty()) initDeck();
        if (deck.size() > 0) {
            // The stake is deducted up front. onClick has already checked that coins cover it, so
            // the balance cannot go below zero here.
            GamePreferences.setCoins(GamePreferences.getCoins() - betAmounts[betIndex]);
            ((TextView) activity.findViewById(R.id.txt_usercoin)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));
            baseCards.clear();
            baseCards.add(deck.get(0));
            deck.remove(baseCards.get(0));
            // A temporary card view is placed in frmCd using the stack's layout params, so it
            // starts exactly over the stack.
            final ImageView cardImage = new ImageView(activity);
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) activity.findViewById(R.id.ivBaseCardStackhighloo).getLayoutParams();
            ((FrameLayout) activity.findViewById(R.id.frmCd)).addView(cardImage, layoutParams);
            cardImage.setImageResource(R.drawable.blind_7_up_down_card);
            // The first half turns the card from -180 to -90 degrees, which is edge-on. The second
            // half turns it on to 0.
            ObjectAnimator flip1 = ObjectAnimator.ofFloat(cardImage, View.ROTATION_Y, -180f, -90f).setDuration(200);
            ObjectAnimator flip2 = ObjectAnimator.ofFloat(cardImage, View.ROTATION_Y, 0f).setDuration(200);

            AnimatorSet flipAnimatorSet = new AnimatorSet();
            // AnimatorSet.setDuration applies to every child, so each half actually runs 500 ms
            // rather than 200.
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
                    // The face is swapped while the card is edge-on, so the change is not seen.
                    // The base card's toString must match an entry in CARD_NAMES. Otherwise
                    // indexOfCard returns -1 and the array lookup throws.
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
                    int[] iCoord2 = new int[2];
                    ((ImageView) activity.findViewById(R.id.ivBaseCardThrowhighloo)).getLocationInWindow(iCoord2);
                    // The slide distance is 65.5 design units, scaled. If scaleDimension(74) is
                    // 148, the card moves 131 px left onto the throw pile.
                    double constant = 65.5 ;
                    float x = (float) (-  (GameUtils.scaleDimension(74)  *constant / 74));
                    ObjectAnimator tErx = ObjectAnimator.ofFloat(cardImage, View.TRANSLATION_X, x);
                    AnimatorSet jset = new AnimatorSet();
                    jset.setDuration(500);
                    jset.playTogether(tErx);
                    jset.start();
                    jset.addListener(new Animator.AnimatorListener()
                    {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                            // Win when the drawn card falls in the chosen range; an ace (rank 14) is in A to 6
                            if ((selectedArea == 1 && (baseCards.get(0).getRank() < 7 || baseCards.get(0).getRank() == 14)) || (selectedArea == 2 && baseCards.get(0).getRank() == 7) || (selectedArea == 3 && baseCards.get(0).getRank() > 7 && baseCards.get(0).getRank() < 14))
                            {
                                // On a win every control stays disabled until the coin burst
                                // settles the bet, so the stake and area it pays on cannot change.
                                showRewardDialog();
                            }
                            else
                            {
                                // Clearing the choice on a loss forces a new selection before the
                                // next draw.
                                selectedArea = 0;
                                showLostBanner();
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
     * Launches eight coins at 50 ms steps (0 to 350 ms). They share one finished flag, so only the
     * first coin to finish credits the win. new Handler() binds to the calling thread's looper.
     */
    void burstCoins(final int[] pos)
    {
        SoundManager.getInstance(activity).playSound(SoundManager.coinCollectionSoundId);
        int i = 0;
        final boolean[] finished = {false};
        for (i = 0; i < 8; i++)
        {
            Runnable coinBurstRunnable = new CoinBurstRunnable(this, pos, finished);
            new Handler().postDelayed(coinBurstRunnable, 50 * i);
        }
    }

    /**
     * Returns -1 when the name is not in CARD_NAMES.
     */
    public int indexOfCard(String card)
    {
        return Arrays.asList(CardImage.CARD_NAMES).indexOf(card);
    }

    /**
     * Dims the board with a translucent black veil and pops the lost banner from 0.8 to 1.2 and
     * back to 1. This runs over 1000 ms after a 300 ms delay. Afterwards both views are removed
     * and the controls disabled by playRound come back.
     */
    void showLostBanner()
    {
        final ImageView veil = new ImageView(activity);
        final ImageView lostView = new ImageView(activity);
        lostView.bringToFront();
        veil.bringToFront();
        veil.setBackgroundColor(Color.parseColor("#8c000000"));
        lostView.setImageResource(R.drawable.lost_title_up_down);

        FrameLayout.LayoutParams lpv = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(GameUtils.scaleWidth(305),GameUtils.scaleDimension(83), Gravity.CENTER);
        ((FrameLayout) activity.findViewById(R.id.frmMain)).addView(veil, lpv);
        ((FrameLayout) activity.findViewById(R.id.frmMain)).addView(lostView, lp);
        (activity.findViewById(R.id.frm_AdView)).bringToFront();
        lostView.setScaleX(0.8f);
        lostView.setScaleY(0.8f);

        ObjectAnimator scaleDownX = ObjectAnimator.ofFloat(lostView, View.SCALE_X, 0.8f, 1.2f, 1f);
        ObjectAnimator scaleDownY = ObjectAnimator.ofFloat(lostView, View.SCALE_Y, 0.8f, 1.2f, 1f);

        AnimatorSet resultAnimSet = new AnimatorSet();
        resultAnimSet.setDuration(1000);
        resultAnimSet.setStartDelay(300);
        resultAnimSet.playTogether(scaleDownX, scaleDownY);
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

                    // Area highlights become GONE here, whereas showArea uses INVISIBLE. A later
                    // showArea call makes them visible again either way.
                    activity.findViewById(R.id.fl_a_to_6).setVisibility(View.GONE);
                    activity.findViewById(R.id.fl_img_7).setVisibility(View.GONE);
                    activity.findViewById(R.id.fl_img_8_to_k).setVisibility(View.GONE);
                    activity.findViewById(R.id.check_img3).setVisibility(View.GONE);
                    activity.findViewById(R.id.check_img2).setVisibility(View.GONE);
                    activity.findViewById(R.id.check_img).setVisibility(View.GONE);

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
        if (addReward)
        {
            GamePreferences.setCoins(GamePreferences.getCoins() + betWinning);
        }
        ((TextView) activity.findViewById(R.id.txt_usercoin)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));
        selectedArea = 0;
        refreshBetTexts();
        showArea(0);
        activity.findViewById(R.id.fl_btn_a_to_6).setEnabled(true);
        activity.findViewById(R.id.fl_img_btn_7).setEnabled(true);
        activity.findViewById(R.id.fl_btn_img_8_to_king).setEnabled(true);
        activity.findViewById(R.id.btn_min).setEnabled(true);
        activity.findViewById(R.id.btn_plus).setEnabled(true);
    }

    /**
     * Shows the highlight and check mark for the chosen area and hides the other two. 0 hides all
     * three. This is the only place that sets a non-zero selectedArea.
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
     * The labels show the gross payout for each area. They use the same 2x/4x factors as settleBet
     * and showRewardDialog.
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
     * The payout formula duplicates settleBet's and must stay in step with it, or the dialog would
     * show a different amount from what is credited.
     */
    void showRewardDialog()
    {
        final int betWinning = (selectedArea == 2 ? (betAmounts[betIndex] * 4) : (betAmounts[betIndex] * 2));
        LevelUpDialog luDlg = new LevelUpDialog(activity);
        luDlg.setBaseImage(R.drawable.reward_coins);
        luDlg.setCoinAmount(betWinning);
        luDlg.setCollectListener(
                new DialogCallback()
                {
                    @Override
                    public void onClick(Dialog d)
                    {
                        SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                        int[] iCoord2 = new int[2];
                        // The burst starts at the label of the winning area. Any value other than
                        // 1 or 3 uses the "7" label.
                        if (selectedArea == 1)
                        {
                            ((TextView) activity.findViewById(R.id.txt_a_to_6)).getLocationInWindow(iCoord2);
                        }
                        else if (selectedArea == 3)
                        {
                            ((TextView) activity.findViewById(R.id.txt_8_to_k)).getLocationInWindow(iCoord2);
                        }
                        else
                        {
                            ((TextView) activity.findViewById(R.id.txt_7)).getLocationInWindow(iCoord2);
                        }
                        burstCoins(iCoord2);
                        d.dismiss();
                    }
                }
        );
        luDlg.showAnimated();
    }


    /**
     * Resets the selection and bet, then clears any highlight via settleBet(false), which credits
     * nothing. Layout sizing and the deck follow, so the deck is built once per game.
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

    @Override
    public void onClick(View v)
    {
        SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
        switch (v.getId()){
            case R.id.btn_min:
                // Clamped at the lowest bet. The labels are refreshed even when the index does not
                // move.
                if (betIndex>0){
                    betIndex --;
                }
                refreshBetTexts();
                break;
            case R.id.btn_plus:
                // Clamped at the highest bet.
                if (betIndex<betAmounts.length-1){
                    betIndex ++;
                }
                refreshBetTexts();
                break;
            case R.id.ivBaseCardStackhighloo:
                // Coins are checked before the area choice. A player short of coins is sent to top
                // up even with nothing selected.
                if (GamePreferences.getCoins()<betAmounts[betIndex]){
                    requestMoreCoins();
                } else {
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
