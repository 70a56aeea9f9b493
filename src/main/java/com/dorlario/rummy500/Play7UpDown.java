/*
 * Runs the 7 Up Down screen. The player sets a stake from a fixed ladder with the plus and minus
 * buttons, picks a range, then taps the deck to draw. playRound deducts the stake, flips and
 * slides the drawn card, then compares its rank with selectedOption. A loss goes to showLostTitle,
 * and a win goes to showRewardDialog, whose Collect button starts the coin burst whose first
 * landing calls collectWinnings. betIndex and selectedOption are the shared round state, and the
 * controls stay disabled from the draw until one of those paths turns them back on.
 */
package com.dorlario.rummy500;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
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

import handlers.DelayedHandler;
import app.dailybonus.TitleImage;
import app.dailybonus.AlertPopupDialog;
import app.dailybonus.CoinsConverterDialog;
import app.dailybonus.LevelUpDialog;

import me.grantland.widget.AutofitTextView;

import utility.CardImage;
import utility.GamePreferences;
import utility.GameUtils;
import utility.SoundManager;

/**
 * A single-screen wager on one drawn card. The player picks A to 6 (option 1), exactly 7
 * (option 2) or 8 to K (option 3). Options 1 and 3 pay twice the stake and option 2 pays four
 * times. The stake is taken at the draw, and a win gives it back with the payout.
 */
public class Play7UpDown extends Activity implements View.OnClickListener {
    /**
     * This is set in hideSystemUi and read only there.
     */
    private int sdkVersion;
    /**
     * The stake ladder. betIndex picks from it, and the plus and minus cases in onClick keep
     * betIndex in 0..8.
     */
    final int[] betAmounts = {100, 200, 300, 400, 500, 1000, 2500, 5000, 10000};
    int betIndex = 0;

    /**
     * 0 means nothing is chosen, and the deck then refuses to deal. 1, 2 and 3 are A to 6, 7, and
     * 8 to K.
     */
    int selectedOption = 0;
    private ArrayList<String> cardNames = new ArrayList<>(Arrays.asList(CardImage.CARD_NAMES));
    /**
     * These are the cards still to draw, and each draw removes the front card.
     */
    private ArrayList<CardImage> deck = new ArrayList<>();
    /**
     * Element 0 is read as the drawn card by playRound's listeners. It holds the last draw, or the
     * card initDeck set aside.
     */
    private ArrayList<CardImage> baseCards = new ArrayList<>();

    /**
     * Builds one card view per name in CARD_NAMES and shuffles them. It then moves the first card
     * from the deck into baseCards. playRound calls it again once the deck is used up.
     */
    private void initDeck() {
        // Each createCard call also adds a new card view to the root frame, so every redeal adds a
        // full new set of views.
        for (int i = 0; i < cardNames.size(); i++) {
            deck.add(createCard(cardNames.get(i)));
        }
        Collections.shuffle(deck);
        // baseCards is not cleared here, so a redeal from playRound appends to it, and playRound
        // clears it right after. With N names, N-1 cards remain to draw.
        baseCards.add(deck.get(0));
        deck.remove(baseCards.get(0));
    }

    /**
     * Every size is derived from a design height through scaleDimension, and widths and margins keep
     * the design ratio. Integer division truncates, so odd sizes lose a pixel. Must run after
     * setContentView because every view is looked up here. It also registers this activity as the
     * click listener.
     */
    private void sizeViews() {
        ((TextView) findViewById(R.id.tvUserCoin)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));
        ((FrameLayout.LayoutParams) findViewById(R.id.fl_headerr).getLayoutParams()).height = GameUtils.scaleDimension(67);
        // Design height 40. If scaleDimension(40) is 80, the width is 80*56/40 = 112 and both
        // margins are 80*5/40 = 10.
        int btnCloseHeight = GameUtils.scaleDimension(40);

        FrameLayout.LayoutParams btnCloseParam = (FrameLayout.LayoutParams) findViewById(R.id.btn_u_d_close).getLayoutParams();
        btnCloseParam.height = btnCloseHeight;
        btnCloseParam.width = (btnCloseHeight * 56 / 40);
        btnCloseParam.rightMargin = btnCloseParam.topMargin = (btnCloseHeight * 5 / 40);

        FrameLayout.LayoutParams tvUserCoinParam = (FrameLayout.LayoutParams) findViewById(R.id.tvUserCoin).getLayoutParams();
        tvUserCoinParam.height = GameUtils.scaleDimension(30);
        // The coin label keeps a 147:30 ratio, so a height of 60 gives a width of 294.
        tvUserCoinParam.width = (tvUserCoinParam.height * 147 / 30);
        ((TextView) findViewById(R.id.tvUserCoin)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        ((TextView) findViewById(R.id.tvUserCoin)).setTypeface(GamePreferences.typeface);

        FrameLayout.LayoutParams txtDParam = (FrameLayout.LayoutParams) findViewById(R.id.txt_d).getLayoutParams();
        txtDParam.height = GameUtils.scaleDimension(30);
        // The diamond label is sized exactly like the coin label.
        txtDParam.width = (txtDParam.height * 147 / 30);
        ((TextView) findViewById(R.id.txt_d)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        ((TextView) findViewById(R.id.txt_d)).setTypeface(GamePreferences.typeface);

        int mtgHeight = GameUtils.scaleDimension(28);
        FrameLayout.LayoutParams mtgParam = (FrameLayout.LayoutParams) findViewById(R.id.mtg_txt_ud_bg).getLayoutParams();
        mtgParam.height = mtgHeight;
        mtgParam.width = (mtgHeight * 110 / 28);
        // The top margin is 70/28 of the height, so a height of 56 gives 140.
        mtgParam.topMargin = (mtgHeight * 70 / 28);

        ((FrameLayout.LayoutParams) findViewById(R.id.ll_imgs_btn).getLayoutParams()).bottomMargin = GameUtils.scaleDimension(20);

        int frameAToSixHeight = GameUtils.scaleDimension(129);
        FrameLayout.LayoutParams flAToSixParam = (FrameLayout.LayoutParams) findViewById(R.id.fl_a_to_6).getLayoutParams();
        flAToSixParam.height = frameAToSixHeight;
        flAToSixParam.width = (frameAToSixHeight * 92 / 129);

        // This uses the same 129 design size as fl_a_to_6, so the frame that selectOption shows
        // matches the button beneath it.
        int frameAToSixBtnHeight = GameUtils.scaleDimension(129);
        FrameLayout.LayoutParams flAToSixBtnParam = (FrameLayout.LayoutParams) findViewById(R.id.fl_btn_a_to_6).getLayoutParams();
        flAToSixBtnParam.height = frameAToSixBtnHeight;
        flAToSixBtnParam.width = (frameAToSixBtnHeight * 92 / 129);


        ((FrameLayout.LayoutParams) findViewById(R.id.ll_txt_coin).getLayoutParams()).bottomMargin = GameUtils.scaleDimension(20);

        int coinHeight = GameUtils.scaleDimension(12);
        LinearLayout.LayoutParams coinParam = (LinearLayout.LayoutParams) findViewById(R.id.coin).getLayoutParams();
        coinParam.height = coinHeight;
        coinParam.width = coinHeight;

        LinearLayout.LayoutParams atosixTxtParam = (LinearLayout.LayoutParams) findViewById(R.id.txt_a_to_6).getLayoutParams();
        ((TextView) findViewById(R.id.txt_a_to_6)).setText(GameUtils.formatCompactNumber(true, betAmounts[0]));
        ((TextView) findViewById(R.id.txt_a_to_6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
        ((TextView) findViewById(R.id.txt_a_to_6)).setTypeface(GamePreferences.typeface);

        int checkImgSize = GameUtils.scaleDimension(20);
        FrameLayout.LayoutParams checkImgParam = (FrameLayout.LayoutParams) findViewById(R.id.check_img3).getLayoutParams();
        checkImgParam.height = checkImgSize;
        checkImgParam.width = checkImgSize;
        // Both margins are fractions of the check size, 28/20 and 6/20. A size of 40 gives 56 and
        // 12.
        checkImgParam.topMargin = (checkImgSize * 28 / 20);
        checkImgParam.rightMargin = (checkImgSize * 6 / 20);

        int frame7Height = GameUtils.scaleDimension(129);
        FrameLayout.LayoutParams fl7Param = (FrameLayout.LayoutParams) findViewById(R.id.fl_img_7).getLayoutParams();
        fl7Param.height = frame7Height;
        fl7Param.width = (frame7Height * 92 / 129);
        // Side margins of 20/129 of the height space the 7 frame from the two frames beside it.
        fl7Param.rightMargin = fl7Param.leftMargin = (frame7Height * 20 / 129);


        int frame7BtnHeight = GameUtils.scaleDimension(129);
        FrameLayout.LayoutParams fl7BtnParam = (FrameLayout.LayoutParams) findViewById(R.id.fl_img_btn_7).getLayoutParams();
        fl7BtnParam.height = frame7BtnHeight;
        fl7BtnParam.width = (frame7BtnHeight * 92 / 129);
        fl7BtnParam.rightMargin = fl7BtnParam.leftMargin = (frame7BtnHeight * 20 / 129);

        ((FrameLayout.LayoutParams) findViewById(R.id.ll_txt_coin2).getLayoutParams()).bottomMargin = GameUtils.scaleDimension(20);

        int coin7Height = GameUtils.scaleDimension(12);
        LinearLayout.LayoutParams coin7Param = (LinearLayout.LayoutParams) findViewById(R.id.coin_7_ud).getLayoutParams();
        coin7Param.height = coin7Height;
        coin7Param.width = coin7Height;

        LinearLayout.LayoutParams txt7Param = (LinearLayout.LayoutParams) findViewById(R.id.txt_7).getLayoutParams();
        ((TextView) findViewById(R.id.txt_7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
        ((TextView) findViewById(R.id.txt_7)).setTypeface(GamePreferences.typeface);

        int checkImgSize2 = GameUtils.scaleDimension(20);
        FrameLayout.LayoutParams checkImgParam2 = (FrameLayout.LayoutParams) findViewById(R.id.check_img2).getLayoutParams();
        checkImgParam2.height = checkImgSize2;
        checkImgParam2.width = checkImgSize2;
        checkImgParam2.topMargin = (checkImgSize2 * 28 / 20);
        checkImgParam2.rightMargin = (checkImgSize2 * 6 / 20);


        int frame8ToKHeight = GameUtils.scaleDimension(129);


        FrameLayout.LayoutParams fl8ToKParam = (FrameLayout.LayoutParams) findViewById(R.id.fl_img_8_to_k).getLayoutParams();
        fl8ToKParam.height = frame8ToKHeight;
        fl8ToKParam.width = (frame8ToKHeight * 92 / 129);

        int frame8ToKBtnHeight = GameUtils.scaleDimension(129);
        FrameLayout.LayoutParams fl8ToKBtnParam = (FrameLayout.LayoutParams) findViewById(R.id.fl_btn_img_8_to_king).getLayoutParams();
        fl8ToKBtnParam.height = frame8ToKBtnHeight;
        fl8ToKBtnParam.width = (frame8ToKBtnHeight * 92 / 129);



        ((FrameLayout.LayoutParams) findViewById(R.id.ll_txt_coin3).getLayoutParams()).bottomMargin = GameUtils.scaleDimension(20);

        int coin8ToKHeight = GameUtils.scaleDimension(12);
        LinearLayout.LayoutParams coin8ToKParam = (LinearLayout.LayoutParams) findViewById(R.id.coin_8_to_k).getLayoutParams();
        coin8ToKParam.height = coin8ToKHeight;
        coin8ToKParam.width = coin8ToKHeight;

        LinearLayout.LayoutParams txt8ToKParam = (LinearLayout.LayoutParams) findViewById(R.id.txt_8_to_k).getLayoutParams();
        ((TextView) findViewById(R.id.txt_8_to_k)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
        ((TextView) findViewById(R.id.txt_8_to_k)).setTypeface(GamePreferences.typeface);

        int checkImgSize3 = GameUtils.scaleDimension(20);
        FrameLayout.LayoutParams checkImgParam3 = (FrameLayout.LayoutParams) findViewById(R.id.check_img).getLayoutParams();
        checkImgParam3.height = checkImgSize3;
        checkImgParam3.width = checkImgSize3;
        checkImgParam3.topMargin = (checkImgSize3 * 28 / 20);
        checkImgParam3.rightMargin = (checkImgSize3 * 6 / 20);


        int betTextSize = GameUtils.scaleDimension(15);
        FrameLayout.LayoutParams betTextParam = (FrameLayout.LayoutParams) findViewById(R.id.bet_text_img).getLayoutParams();
        betTextParam.height = betTextSize;
        betTextParam.width = (betTextSize * 75 / 15);
        // The bottom margin is 20/15 of the height, so 30 gives 40.
        betTextParam.bottomMargin = (betTextSize * 20 / 15);


        int fLBetSize = GameUtils.scaleDimension(26);
        FrameLayout.LayoutParams llFlBetParam = (FrameLayout.LayoutParams) findViewById(R.id.fl_bet_value).getLayoutParams();
        llFlBetParam.height = fLBetSize;
        llFlBetParam.width = (fLBetSize * 155 / 26);
        // 05 has a leading zero, so Java reads it as octal. Octal 05 is still 5.
        llFlBetParam.topMargin = (fLBetSize * 05 / 26);

        int coinSize = GameUtils.scaleDimension(16);
        FrameLayout.LayoutParams imgCoinParam = (FrameLayout.LayoutParams) findViewById(R.id.img_coin_bet).getLayoutParams();
        imgCoinParam.height = coinSize;
        imgCoinParam.width = coinSize;
        imgCoinParam.rightMargin = (coinSize * 20 / 16);
        // coinSize / 16 truncates, so any scaled size under 16 gives a margin of 0.
        imgCoinParam.bottomMargin = coinSize / 16;

        FrameLayout.LayoutParams tvHighBetParam = (FrameLayout.LayoutParams) findViewById(R.id.tvhighlocoins_bet).getLayoutParams();
        tvHighBetParam.leftMargin = (GameUtils.scaleDimension(73));
        tvHighBetParam.bottomMargin = GameUtils.scaleDimension(1);
        ((AutofitTextView) findViewById(R.id.tvhighlocoins_bet)).setText(GameUtils.formatCompactNumber(true, betAmounts[0]));
        ((AutofitTextView) findViewById(R.id.tvhighlocoins_bet)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));
        ((AutofitTextView) findViewById(R.id.tvhighlocoins_bet)).setMaxTextSize(0, GameUtils.scaleDimension(14));
        ((AutofitTextView) findViewById(R.id.tvhighlocoins_bet)).setTypeface(GamePreferences.typeface);

        int minusSize = GameUtils.scaleDimension(61);
        FrameLayout.LayoutParams minParam = (FrameLayout.LayoutParams) findViewById(R.id.btn_min).getLayoutParams();
        minParam.height = minusSize;
        minParam.height = minusSize;
        minParam.width = minusSize;
        minParam.topMargin = (minusSize * 05 / 61);
        // Minus is pushed left by 65/61 of its size and plus is pushed right by the same amount,
        // which places them either side of the bet value.
        minParam.rightMargin = (minusSize * 65 / 61);

        int plusSize = GameUtils.scaleDimension(61);
        FrameLayout.LayoutParams plusParam = (FrameLayout.LayoutParams) findViewById(R.id.btn_plus).getLayoutParams();
        plusParam.height = plusSize;
        plusParam.height = plusSize;
        plusParam.width = plusSize;
        plusParam.topMargin = (plusSize * 05 / 61);
        plusParam.leftMargin = (plusSize * 65 / 61);

        int throwPileHeight = GameUtils.scaleDimension(70);
        FrameLayout.LayoutParams throwPileParam = (FrameLayout.LayoutParams) findViewById(R.id.ivBaseCardThrowhighloo).getLayoutParams();
        throwPileParam.height = throwPileHeight;
        // The throw pile and the deck are both 50:70 card shapes, with margins of 30/70 of the
        // height on opposite sides.
        throwPileParam.width = (throwPileHeight * 50 / 70);
        throwPileParam.rightMargin = (throwPileHeight * 30 / 70);

        int stackHeight = GameUtils.scaleDimension(70);
        FrameLayout.LayoutParams ivBaseCardStackLp = (FrameLayout.LayoutParams) findViewById(R.id.ivBaseCardStackhighloo).getLayoutParams();
        ivBaseCardStackLp.height = stackHeight;
        ivBaseCardStackLp.width = stackHeight * 50 / 70;
        ivBaseCardStackLp.leftMargin = stackHeight * 30 / 70;


        // Both counters are redrawn, which also fills the diamond label that nothing above sets.
        refreshCounters();

        // Every click below goes to onClick, which switches on the view id.
        findViewById(R.id.btn_u_d_close).setOnClickListener(this);
        findViewById(R.id.tvUserCoin).setOnClickListener(this);
        findViewById(R.id.txt_d).setOnClickListener(this);

        findViewById(R.id.fl_btn_a_to_6).setOnClickListener(this);
        findViewById(R.id.fl_img_btn_7).setOnClickListener(this);
        findViewById(R.id.fl_btn_img_8_to_king).setOnClickListener(this);


        findViewById(R.id.btn_plus).setOnClickListener(this);
        findViewById(R.id.btn_min).setOnClickListener(this);

        findViewById(R.id.ivBaseCardStackhighloo).setOnClickListener(this);
    }


    /**
     * Each card is added to the root frame at 72 by 101 design units as soon as it is built.
     */
    private CardImage createCard(String name) {
        CardImage card = new CardImage(this);
        card.setValue(name);
        FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(GameUtils.scaleWidth(72), GameUtils.scaleDimension(101));
        ((FrameLayout) findViewById(R.id.frmParentLayout1)).addView(card, cardParams);
        return card;
    }

    /**
     * If diamondsToCover reports a positive deficit, a CoinsConverterDialog is configured with that
     * amount. Otherwise a popup offers the coin store.
     */
    private void showInsufficientCoins() {
        // A positive result is passed on as a diamond count, and zero or less takes the store
        // path.
        int deficit = GameUtils.diamondsToCover(betAmounts[betIndex]);

        if (deficit > 0) {
            CoinsConverterDialog converterDialog = new CoinsConverterDialog(this);
            converterDialog.setDiamondCount(deficit);
            // Closing the converter redraws the coin and diamond labels.
            converterDialog.setCloseListener(new Callback() {
                @Override public void onComplete() {
                    refreshCounters();
                }
            });
        } else {
            AlertPopupDialog popup = new AlertPopupDialog(this);
            popup.setTitleImage(TitleImage.OUT_OF_COINS.getResId());
            popup.setMessage("You don't have enough Coins,Let's purchase and continue");

            popup.setRightButton("BUY COINS", R.drawable.btn_okk, new DialogCallback() {
                @Override public void onClick(Dialog dialog) {
                    Intent intent = new Intent(Play7UpDown.this, SuperMarket.class);
                    // This is the same extra value that the coin counter's click sends in onClick.
                    intent.putExtra(GameUtils.coinStoreExtra, true);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });

            popup.setLeftButton("CANCEL", R.drawable.btn_okk, new DialogCallback() {
                @Override public void onClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });

            popup.show();
        }
    }



    private void hideSystemUi() {
        sdkVersion = Build.VERSION.SDK_INT;
        // The flags need API 19 (KITKAT). Older devices keep the default system bars.
        if (sdkVersion >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            final View decorView = getWindow().getDecorView();

            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // When the bars come back, the FULLSCREEN bit is clear, so the same flags are
                    // applied again.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                    }
                }
            });
        }
    }


    /**
     * Locks the stake buttons, the option buttons, Close and the deck before animating. The result
     * is judged at the end from betIndex and selectedOption, so neither may change mid-round. An
     * empty deck is dealt afresh first.
     */
    void playRound() {
        // Disable controls during animation
        findViewById(R.id.ivBaseCardStackhighloo).setEnabled(false);
        findViewById(R.id.btn_u_d_close).setEnabled(false);
        findViewById(R.id.btn_min).setEnabled(false);
        findViewById(R.id.btn_plus).setEnabled(false);

        findViewById(R.id.fl_btn_a_to_6).setEnabled(false);
        findViewById(R.id.fl_img_btn_7).setEnabled(false);
        findViewById(R.id.fl_btn_img_8_to_king).setEnabled(false);

        // baseCards holds exactly one card: the top of the remaining shuffled deck, removed
        // from the deck as it is drawn. A used-up deck is dealt afresh.
        if (deck.isEmpty()) initDeck();
        // After a redeal this is true unless CARD_NAMES holds a single name.
        if (deck.size() > 0) {
            // The stake is taken at the draw, so leaving mid-round or changing it cannot undo a loss.
            GamePreferences.setCoins(GamePreferences.getCoins() - betAmounts[betIndex]);
            ((TextView) findViewById(R.id.tvUserCoin)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));
            // Clearing first keeps element 0 as this round's card.
            baseCards.clear();
            baseCards.add(deck.get(0));
            deck.remove(baseCards.get(0));

            // A temporary back-faced image placed over the deck carries the animation. It takes
            // the deck's own layout params object, so it lands where the deck is.
            final ImageView imageView = new ImageView(this);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)
                    findViewById(R.id.ivBaseCardStackhighloo).getLayoutParams();

            // Add ImageView to parent FrameLayout
            FrameLayout parentLayout = findViewById(R.id.frmCd);
            // It goes into frmCd rather than the root frame, alongside the deck view whose params
            // it reuses.
            parentLayout.addView(imageView, layoutParams);

            imageView.setImageResource(R.drawable.blind_7_up_down_card);

            // Animate rotation: -180° → -90°
            ObjectAnimator flipToBack = ObjectAnimator.ofFloat(imageView, View.ROTATION_Y, -180f, -90f);
            flipToBack.setDuration(200);

            // Animate rotation: → 0° (reveal new image)
            ObjectAnimator flipToFront = ObjectAnimator.ofFloat(imageView, View.ROTATION_Y, 0f);
            flipToFront.setDuration(200);

            // Combine both into an AnimatorSet
            AnimatorSet flipAnimation = new AnimatorSet();
            // The set's 500 ms is applied to both children and overrides their own 200 ms, so each
            // half lasts 500 ms.
            flipAnimation.setDuration(500);
            flipAnimation.play(flipToBack).before(flipToFront);

            flipAnimation.start();

            // Set the card face when the first half of the flip ends
            flipToBack.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // indexOfCard turns the drawn card's name into its position in CARD_NAMES, and
                    // that position indexes CARD_IMAGES.
                    imageView.setImageResource(CardImage.CARD_IMAGES[indexOfCard(baseCards.get(0).toString())]);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            // This runs after both halves, so the slide starts only once the card faces up.
            flipAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    final int[] location = new int[2];
                    findViewById(R.id.ivBaseCardThrowhighloo).getLocationInWindow(location);
                    // The card slides left by 43/50 of the 70-unit card height. If
                    // scaleDimension(70) is 140, that is 140*43/50 = 120 px.
                    ObjectAnimator animationTranslateX = ObjectAnimator.ofFloat(imageView,
                            View.TRANSLATION_X, -(GameUtils.scaleDimension(70) * 43 / 50));

                    AnimatorSet animatorSet = new AnimatorSet();
                    animatorSet.setDuration(500);
                    animatorSet.playTogether(animationTranslateX);
                    animatorSet.start();


                    // The result is judged after the slide, so the outcome appears once the card
                    // sits on the pile.
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Wins if the rank matches the chosen range; an ace (rank 14) is in
                            // the low range A to 6. On a win, selectedOption must stay set because
                            // showRewardDialog and collectWinnings read it. On a loss it is
                            // cleared here.
                            if ((selectedOption == 1 && (baseCards.get(0).getRank() < 7 || baseCards.get(0).getRank() == CardImage.ACE)) ||
                                    (selectedOption == 2 && baseCards.get(0).getRank() == 7) ||
                                    (selectedOption == 3 && baseCards.get(0).getRank() > 7 && baseCards.get(0).getRank() < CardImage.ACE)) {
                                // The controls stay off until collectWinnings has paid.
                                showRewardDialog();
                            } else {
                                selectedOption = 0;
                                showLostTitle();
                                // Only the stake buttons come back here. showLostTitle turns the
                                // deck, Close and the options back on when its animation ends.
                                findViewById(R.id.btn_min).setEnabled(true);
                                findViewById(R.id.btn_plus).setEnabled(true);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        }
    }

    void animateCoins(int[] location) {
        // One sound plays per burst, not one per coin.
        SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.coinCollectionSoundId);
        boolean[] finished = new boolean[]{false};

        final int coinCount = 8; // Number of coins to show

        for (int i = 0; i < coinCount; i++) {
            // Coins start at 0, 50, up to 350 ms, and all share location and finished. new
            // Handler() binds to the calling thread's looper, which is the UI thread when called
            // from the Collect click.
            new Handler().postDelayed(new CoinBurstTask(this, location, finished), i * 50);
        }
    }

    public int indexOfCard(String card) {
        // Returns -1 for a name that is not in CARD_NAMES.
        return Arrays.asList(CardImage.CARD_NAMES).indexOf(card);
    }

    /**
     * Shows a dimmed full-screen overlay with a popping title. When the animation ends, it removes
     * both views, hides the selection and re-enables the controls.
     */
    void showLostTitle() {
        final ImageView veil = new ImageView(this);
        final ImageView lostView = new ImageView(this);
        lostView.bringToFront();
        veil.bringToFront();
        // A semi-transparent black dims the screen behind the banner without hiding it.
        veil.setBackgroundColor(Color.parseColor("#8c000000"));
        lostView.setImageResource(R.drawable.lost_title_up_down);

        FrameLayout.LayoutParams veilParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        // The banner is centred at 305 by 83 design units and is added after the veil, so it draws
        // on top.
        FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(GameUtils.scaleWidth(305), GameUtils.scaleDimension(83), Gravity.CENTER);

        ((FrameLayout) findViewById(R.id.frmParentLayout1)).addView(veil, veilParams);
        ((FrameLayout) findViewById(R.id.frmParentLayout1)).addView(lostView, bannerParams);

        lostView.setScaleX(0.8f);
        lostView.setScaleY(0.8f);

        // Animate pop effect
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(lostView, View.SCALE_X, 0.8f, 1.2f, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(lostView, View.SCALE_Y, 0.8f, 1.2f, 1f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(1000);
        animatorSet.setStartDelay(300);
        animatorSet.playTogether(scaleX, scaleY);
        animatorSet.start();

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    veil.setVisibility(View.GONE);
                    lostView.setVisibility(View.GONE);

                    ((FrameLayout) findViewById(R.id.frmParentLayout1)).removeView(veil);
                    ((FrameLayout) findViewById(R.id.frmParentLayout1)).removeView(lostView);

                    findViewById(R.id.ivBaseCardStackhighloo).setEnabled(true);
                    findViewById(R.id.btn_u_d_close).setEnabled(true);


                    // These views use GONE here, while selectOption uses INVISIBLE. selectedOption
                    // was already cleared in playRound.
                    findViewById(R.id.fl_a_to_6).setVisibility(View.GONE);
                    findViewById(R.id.fl_img_7).setVisibility(View.GONE);
                    findViewById(R.id.fl_img_8_to_k).setVisibility(View.GONE);
                    findViewById(R.id.check_img3).setVisibility(View.GONE);
                    findViewById(R.id.check_img2).setVisibility(View.GONE);
                    findViewById(R.id.check_img).setVisibility(View.GONE);
                    // The options come back only now, so no new range can be picked while the
                    // banner plays.
                    findViewById(R.id.fl_btn_a_to_6).setEnabled(true);
                    findViewById(R.id.fl_img_btn_7).setEnabled(true);
                    findViewById(R.id.fl_btn_img_8_to_king).setEnabled(true);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    /**
     * Credits the same amount showRewardDialog displayed: 4x for option 2, otherwise 2x, plus the
     * stake taken at the draw. A 2500 stake on 7 adds 10000 + 2500. Called once per win through
     * the coin listener, which also brings the controls back on.
     */
    void collectWinnings() {
        long winAmount;
        if (selectedOption == 2) { // "7"
            winAmount = betAmounts[betIndex] * 4;
        } else {
            winAmount = betAmounts[betIndex] * 2;
        }

        // The stake returns on top of the payout, so 100 on A to 6 adds 100 + 200 = 300.
        GamePreferences.setCoins(GamePreferences.getCoins() + betAmounts[betIndex] + winAmount);
        ((TextView) findViewById(R.id.tvUserCoin)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));

        // Reset to default
        selectedOption = 0;
        // betIndex is left unchanged, so the labels show the same stake for the next round.
        updateBetLabels();
        // selectOption(0) also writes 0 to selectedOption again.
        selectOption(0); // hides all checkmarks
        findViewById(R.id.fl_btn_a_to_6).setEnabled(true);
        findViewById(R.id.fl_img_btn_7).setEnabled(true);
        findViewById(R.id.fl_btn_img_8_to_king).setEnabled(true);
        findViewById(R.id.btn_min).setEnabled(true);
        findViewById(R.id.btn_plus).setEnabled(true);
    }

    /**
     * Only the chosen range's frame and check become visible, and option 0 hides all three pairs.
     * The value is stored as given, so callers pass 0 to 3.
     */
    void selectOption(int option) {
        findViewById(R.id.fl_a_to_6).setVisibility(option == 1 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.check_img3).setVisibility(option == 1 ? View.VISIBLE : View.INVISIBLE);

        findViewById(R.id.fl_img_7).setVisibility(option == 2 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.check_img2).setVisibility(option == 2 ? View.VISIBLE : View.INVISIBLE);

        findViewById(R.id.fl_img_8_to_k).setVisibility(option == 3 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.check_img).setVisibility(option == 3 ? View.VISIBLE : View.INVISIBLE);

        selectedOption = option;
    }

    void updateBetLabels() {
        ((TextView) findViewById(R.id.tvhighlocoins_bet)).setText(GameUtils.formatCompactNumber(true, betAmounts[betIndex]));
        ((TextView) findViewById(R.id.txt_a_to_6)).setText(GameUtils.formatCompactNumber(true, betAmounts[betIndex] * 2));
        ((TextView) findViewById(R.id.txt_7)).setText(GameUtils.formatCompactNumber(true, betAmounts[betIndex] * 4));
        ((TextView) findViewById(R.id.txt_8_to_k)).setText(GameUtils.formatCompactNumber(true, betAmounts[betIndex] * 2));

        ((TextView) findViewById(R.id.txt_a_to_6)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
        ((TextView) findViewById(R.id.txt_7)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
        ((TextView) findViewById(R.id.txt_8_to_k)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
    }

    void showRewardDialog() {
        // The dialog shows the payout without the stake that collectWinnings also returns.
        int reward = selectedOption == 2 ? betAmounts[betIndex] * 4 : betAmounts[betIndex] * 2;
        LevelUpDialog rewardDialog = new LevelUpDialog(this);
        rewardDialog.setBaseImage(R.drawable.reward_coins);
        rewardDialog.setCoinAmount(reward);
        rewardDialog.setCollectListener(new DialogCallback() {
            @Override public void onClick(Dialog dialog) {
                SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
                int[] location = new int[2];
                // Coins fly from the winning range's payout label, and any option other than 1 or
                // 3 uses the 7 label.
                if (selectedOption == 1) {
                    findViewById(R.id.txt_a_to_6).getLocationInWindow(location);
                } else if (selectedOption == 3) {
                    findViewById(R.id.txt_8_to_k).getLocationInWindow(location);
                } else {
                    findViewById(R.id.txt_7).getLocationInWindow(location);
                }
                animateCoins(location);
                dialog.dismiss();
            }
        });
        rewardDialog.showAnimated();
    }

    @Override
    public void onClick(View v) {

        SoundManager.getInstance(this).playSound(SoundManager.buttonClickSoundId);
        switch (v.getId()) {
            case R.id.btn_u_d_close:
                // The diamond label is written only when the count is at least one, just before
                // the screen closes.
                if (GamePreferences.getDiamonds() >= 1) {
                    ((TextView) findViewById(R.id.txt_d)).setText(GameUtils.formatCompactNumber(false, GamePreferences.getDiamonds()));
                }
                finish();
                overridePendingTransition(0, R.anim.intoright);
                break;
            case R.id.btn_plus:
                // Presses at the top of the ladder leave betIndex unchanged and only relabel. The
                // minus case below does the same at 0.
                if (betIndex < betAmounts.length - 1)
                    betIndex++;
                updateBetLabels();
                break;
            case R.id.btn_min:
                if (betIndex > 0) betIndex--;
                updateBetLabels();
                break;
            case R.id.fl_btn_a_to_6:
                selectOption(1);
                break;
            case R.id.fl_img_btn_7:
                selectOption(2);
                break;
            case R.id.fl_btn_img_8_to_king:
                selectOption(3);
                break;
            case R.id.tvUserCoin:
                startActivity(new Intent(this, SuperMarket.class).putExtra(GameUtils.coinStoreExtra, true));
                overridePendingTransition(R.anim.outfromleft, 0);
                break;
            case R.id.txt_d:
                startActivity(new Intent(this, SuperMarket.class).putExtra(GameUtils.coinStoreExtra, false));
                overridePendingTransition(R.anim.outfromleft, 0);
                break;
            case R.id.ivBaseCardStackhighloo:
                // Coins are checked before the option, so a player short of coins gets the
                // shortage offer even with no range chosen.
                if (GamePreferences.getCoins() < betAmounts[betIndex]) {
                    showInsufficientCoins();
                } else if(selectedOption == 0){
                    Toast.makeText(this, "Please Select option first", Toast.LENGTH_SHORT)
                            .show();
              } else {
                    // This is reached only with coins at or above the stake, so the deduction in
                    // playRound cannot go below zero from this path.
                    playRound();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate, so it is in place when the window is built.
        // Only API 26 (O) gets it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
            getTheme().applyStyle(R.style.Theme_Transparent11, true);
        }

        super.onCreate(savedInstanceState);
        // Keeps the screen awake while this activity is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        hideSystemUi();
        setContentView(R.layout.activity_play7updown);
        sizeViews();
        updateBetLabels();
        // This must follow setContentView, because createCard adds each card to frmParentLayout1.
        initDeck();
        new DelayedHandler(this, "GameHandler");
    }

    @Override
    protected void onResume() {
        super.onResume();
        SoundManager.resumeBackgroundMusic();
        // Coins and diamonds may change in the store, so both labels are read again on every
        // resume.
        refreshCounters();
    }

    /**
     * Called from sizeViews, onResume, the converter's close listener and the coin listener's
     * completion callback.
     */
    public void refreshCounters() {
        ((TextView) findViewById(R.id.tvUserCoin))
                .setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));
        ((TextView) findViewById(R.id.txt_d))
                .setText(GameUtils.formatCompactNumber(true, GamePreferences.getDiamonds()));
    }
}
