/*
 * Runs a higher-or-lower card round inside the host activity's views. initGame lays out the views
 * and then either restores a saved round or charges one diamond and deals a fresh shuffled deck.
 * Each tap on high or low compares the rank of deck's first card with the face-up card. A strictly
 * correct guess pays coinLadder[level] into the saved coin balance, advances level, saves the
 * round, and plays a flip, a slide and a rising coin label. Any other outcome, ties included,
 * clears the saved flag, resets level and shows the frm_stover panel after the flip, while coin
 * amounts are drawn as bitmaps by joining one scaled glyph per character.
 */
package com.dorlario.rummy500;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import handlers.DelayedHandler;

import callbacks.Callback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import me.grantland.widget.AutofitTextView;

import statistics.AchievementManager;
import statistics.QuestManager;

import utility.CardImage;
import utility.GamePreferences;
import utility.GameUtils;
import utility.SoundManager;

/**
 * Hi-Lo mini game. The player guesses whether the next card from the shuffled deck ranks higher or
 * lower than the face-up card, and each correct guess climbs coinLadder one rung. deck holds the
 * unseen cards, with the next card at index 0. faceUpCards holds only the current face-up card.
 */
public class HiLoGame implements View.OnClickListener{
	/**
	 * Payout per correct guess, indexed by level: the nth win in a row pays coinLadder[n-1], so
	 * three wins pay 100 + 500 + 1000 = 1600. From the twentieth win on, level stays at the last
	 * index and each further win pays 10000.
	 */
	public int[] coinLadder = new int[] {100,500,1000,1500,2000, 2500,3000,3500,4000,4500,5000,5500,6000,6500,7000,7500,8000,8500,9000,10000,};
	/**
	 * Shows the card revealed on a losing guess. It stays in frmContentHilow after the loss, and
	 * is hidden by btn_start or blanked and dropped by initGame.
	 */
	ImageView flipCardView;
	/**
	 * Every card name from CardImage.CARD_NAMES, filled by initGame; dealBaseCard builds one
	 * CardImage per entry.
	 */
	private ArrayList<String> cardNames ;
	/**
	 * Both lists are replaced by initGame and persisted together by saveState. Cards are matched
	 * by toString throughout, both in containsCard and when looking up images.
	 */
	private ArrayList<CardImage> deck = new ArrayList<>(), faceUpCards = new ArrayList<>();
	/**
	 * Glyph drawables, aligned by position with glyphChars: the glyph for glyphChars[i] is
	 * greenGlyphs[i] or redGlyphs[i]. greenGlyphs ends before ':', so only redGlyphs has a glyph for it.
	 */
	public static int [] greenGlyphs = new int[] {R.drawable.tx_0_g,R.drawable.tx_1_g,R.drawable.tx_2_g,R.drawable.tx_3_g,R.drawable.tx_4_g,R.drawable.tx_5_g,R.drawable.tx_6_g,R.drawable.tx_7_g,R.drawable.tx_8_g,R.drawable.tx_9_g,R.drawable.tx_k_g,R.drawable.tx_m_g,R.drawable.tx_b_g,R.drawable.tx_t_g,R.drawable.tx_dot_g,R.drawable.tx_mns_g,R.drawable.tx_pls_g};
	public static int [] redGlyphs = new int[] {R.drawable.tx_0_r,R.drawable.tx_1_r,R.drawable.tx_2_r,R.drawable.tx_3_r,R.drawable.tx_4_r,R.drawable.tx_5_r,R.drawable.tx_6_r,R.drawable.tx_7_r,R.drawable.tx_8_r,R.drawable.tx_9_r,R.drawable.tx_k_r,R.drawable.tx_m_r,R.drawable.tx_b_r,R.drawable.tx_t_r,R.drawable.tx_dot_r,R.drawable.tx_mns_r,R.drawable.tx_pls_r,R.drawable.tx_colon_r};
	/**
	 * Characters renderCoinText can draw. A character's position here is its index into
	 * greenGlyphs and redGlyphs.
	 */
	public static char[] glyphChars={'0','1','2','3','4','5','6','7','8','9','K','M','B','T','.','-','+',':',};
    /**
     * Index into coinLadder of the next payout, kept within 0..coinLadder.length-1: wins raise it
     * until the last index, and a loss or a paid restart sets it to 0. restoreGame loads it from
     * the saved int, which is then used as an index, so the stored value must lie in that range.
     */
    int level = 0;
	/**
	 * Runs the delayed steps after animations and is created in initGame. While it is null, the
	 * post-win cleanup and the post-loss panel are never posted.
	 */
	public DelayedHandler handler;
	/**
	 * Card view size in pixels from getCardSize, set by layoutViews. createCard and the animated
	 * card views read it, so layoutViews must run before any card is built.
	 */
	int cardWidth,cardHeight;
    Activity activity;
	
	/**
	 * Only stores the activity; initGame must be called before any click or deal, since it sets
	 * the handler, sizes, lists and listeners.
	 */
	public HiLoGame(Activity parent)
	{
        activity = parent;

	}
	
	/**
	 * Plays the reward feedback after a win: an amount bitmap placed over the payout label rises,
	 * and on start the label counts up to the next rung. The caller must already have added the
	 * coins and raised level, because the counter reads coinLadder[level-1] as the rung just paid.
	 */
	private void showCoinChange(long value,boolean isPositive)
	{
		((TextView)activity.findViewById(R.id.txt_usercoin)).setText(GameUtils.formatCompactNumber(false,GamePreferences.getCoins()));
		
		
		int[] location = new int[2];

		// The amount bitmap starts at the payout label's window coordinates.
		activity.findViewById(R.id.tvhighlocoins).getLocationInWindow(location);

		int x = location[0];
		int y = location[1];
		
		
	
		// rendering of amount
		
		final ImageView coinView = new ImageView(activity);
        // The sign is chosen from value and the number is formatted from its absolute value. A
        // negative value therefore starts with '-' and renderCoinText draws it with red glyphs,
        // while a positive one starts with '+' and is drawn green.
        coinView.setImageBitmap(renderCoinText((value<0?"-":"+")+GameUtils.formatCompactNumber(false,value<0?(-value):value)));

		FrameLayout.LayoutParams coinParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT); 
		((FrameLayout)activity.findViewById(R.id.frmMain)).addView(coinView, coinParams);
		coinView.setX(x);
		coinView.setY(y);

		coinView.bringToFront();
		
		
		// The target is an absolute TRANSLATION_Y of y minus scaleWidth(50). setY(y) set the
		// translation to y minus the view's top, so the label rises by scaleWidth(50) when that
		// top is 0.
		ObjectAnimator rise = ObjectAnimator.ofFloat(coinView,
				View.TRANSLATION_Y,  y-GameUtils.scaleWidth(50));


		final ObjectAnimator alpha = ObjectAnimator.ofFloat(coinView,
					View.ALPHA, 1,1);


		
		
		// Both animators run together for 500 ms. The listener below starts the payout counter
		// when the set starts and schedules the cleanup when it ends.
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(rise, alpha);
		animatorSet.setDuration(500);
		animatorSet.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator arg0) {
				SoundManager.getInstance(activity).playSound(SoundManager.coinCollectionSoundId);
				((TextView)activity.findViewById(R.id.txt_usercoin)).setText(GameUtils.formatCompactNumber(false,GamePreferences.getCoins()));
				// level was raised before this call. After the first win, for example, level is 1
				// and the label counts from 100 to 500. At the last rung no count runs and the
				// label is set straight to the top payout.
				if(level!=coinLadder.length-1)
				{
					ValueAnimator counterAnimator = new ValueAnimator();
					// The animated values are shown with String.valueOf, so during the one-second
					// count the label shows plain numbers. The delayed runnable below then
					// rewrites the label in compact form.
					counterAnimator.setObjectValues(coinLadder[level-1], coinLadder[level]);
				
					counterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							
							((TextView)activity.findViewById(R.id.tvhighlocoins)).setText(String.valueOf(animation.getAnimatedValue()));
						}
					});
					counterAnimator.setDuration(1000);
					counterAnimator.start();
				}else{
					((TextView)activity.findViewById(R.id.txt_usercoin)).setText(GameUtils.formatCompactNumber(false,GamePreferences.getCoins()));
					((TextView)activity.findViewById(R.id.tvhighlocoins)).setText(GameUtils.formatCompactNumber(true,coinLadder[level]));
				}
			}
			
			@Override
			public void onAnimationRepeat(Animator arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator arg0) {

				// The amount view is hidden at once and removed from its parent 500 ms later in
				// the runnable.
				coinView.setVisibility(View.GONE);
				ViewGroup coinParent = (ViewGroup) coinView.getParent();
				if(handler!=null)
				{
					// This runnable makes close, high and low clickable again after a win. Until
					// it runs, taps on them start no new guess while the card and coin animations
					// play.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// Removal failures are printed and ignored, so the buttons are still
							// unlocked and the labels refreshed below.
							try {

								coinView.setVisibility(View.GONE);

								try{
									ViewGroup parent = (ViewGroup) coinView.getParent();

									parent.removeView(coinView);
								}catch (Exception e) {
									e.printStackTrace();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}
							
							
							activity.findViewById(R.id.btn_Close).setClickable(true);
							activity.findViewById(R.id.btn_high).setClickable(true);
							activity.findViewById(R.id.btn_low).setClickable(true);
							((TextView)activity.findViewById(R.id.txt_usercoin)).setText(GameUtils.formatCompactNumber(false,GamePreferences.getCoins()));
							((TextView)activity.findViewById(R.id.tvhighlocoins)).setText(GameUtils.formatCompactNumber(true,coinLadder[level]));
							
						}
					}, 500);
				}
			}
			
			@Override
			public void onAnimationCancel(Animator arg0) {
				
			}
		});
		animatorSet.start();
	
	

	}
	/**
	 * Linear search comparing toString values, so two distinct CardImage objects with the same
	 * name count as equal. An empty list gives false.
	 */
	public static boolean containsCard(ArrayList<CardImage> cards, CardImage card) {
		boolean found=false;
		for(int i=0;i<cards.size();i++){
			if(cards.get(i).toString().equals(card.toString()))
				{found=true;break;}		
				}
		
		return found;
		}

    /**
     * Appends one new CardImage per name, each also added to frmMain by createCard, then shuffles
     * and moves the first card to faceUpCards. It appends rather than replaces, so callers clear
     * both lists first. It also needs layoutViews to have set the card size.
     */
    private void dealBaseCard() {
        for(int i=0;i<cardNames.size();i++)
        {
            deck.add(createCard(cardNames.get(i)));

        }
        Collections.shuffle(deck);
		// After the shuffle, index 0 becomes the face-up card and the rest keep their shuffled
		// order, so deck.get(0) is always the next card to reveal.
		faceUpCards.add(deck.get(0));
		deck.remove(deck.get(0));
        ((ImageView)activity.findViewById(R.id.ivBaseCardThrowhighlo)).setImageResource(CardImage.CARD_RESOURCES[indexOfCard(faceUpCards.get(0).toString())]);

    }
    /**
     * Reloads the round written by saveState; the same three keys hold the unseen cards, the
     * face-up card and level. When no face-up card was saved, the face-up slot keeps whatever
     * image it already had.
     */
    private void restoreGame() {
        deck.addAll(GamePreferences.loadCardImages("distributeCards", activity));
        faceUpCards.addAll(GamePreferences.loadCardImages("Usercards", activity));
        level = GamePreferences.getSavedInt("inicoins");
        if(faceUpCards.size()>0)
        {
            for(int i=0;i<deck.size();i++)
            {
                if(containsCard(deck, faceUpCards.get(0)))
                    deck.remove(deck.get(i));
            }
            ((ImageView)activity.findViewById(R.id.ivBaseCardThrowhighlo)).setImageResource(CardImage.CARD_RESOURCES[indexOfCard(faceUpCards.get(0).toString())]);
        }

        ((TextView)activity.findViewById(R.id.tvhighlocoins)).setText(GameUtils.formatCompactNumber(true,coinLadder[level]));

    }

	/**
	 * Sizes and places the views from scaled design units. Each block scales one design size with
	 * GameUtils and derives the rest by its design ratio, so the proportions hold on any screen.
	 * For example, if scaleDimension(28) gives 56 px, txt_hi_lo_main becomes 788 by 56 with a 30
	 * px top margin. It also sets cardWidth and cardHeight, which every card view uses.
	 */
	@SuppressLint("WrongViewCast")
	private void layoutViews() {

		cardWidth = (int) getCardSize()[0];
		cardHeight = (int) getCardSize()[1];
		
		// title
		((ImageView)activity.findViewById(R.id.title_minigames)).setImageResource(R.drawable.hi_lo);
		
		
		((TextView)activity.findViewById(R.id.txt_usercoin)).setText(GameUtils.formatCompactNumber(false,GamePreferences.getCoins()));

		int h=(GameUtils.scaleDimension(28));
		{
			FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) activity.findViewById(R.id.txt_hi_lo_main)
					.getLayoutParams();
			layout.height =h;
			layout.width =(h*394)/28;
			layout.topMargin = (h*15)/28;
		}

		int w=(GameUtils.scaleDimension(97));
		{

			FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) activity.findViewById(R.id.ivBaseCardStackhighlo)
					.getLayoutParams();
			layout.height = cardHeight;
			layout.width =cardWidth;
			layout.leftMargin = GameUtils.scaleWidth(105);
			layout.topMargin = GameUtils.scaleDimension(20);

		}
		
		{
			
			FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) activity.findViewById(R.id.frmcoin_highlo).getLayoutParams();
			layout.topMargin=GameUtils.scaleDimension(20);
			
		}
		

		
		{
			
			w=(GameUtils.scaleDimension(37));
			FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) activity.findViewById(R.id.viewdimonds)
					.getLayoutParams();
			layout.height = w;
			layout.width =(w*110)/37;
			
		}


		{
			w=(GameUtils.scaleDimension(20));
			FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) activity.findViewById(R.id.highlocoins)
					.getLayoutParams();
			
			layout.width =w;
			layout.height = w;
			layout.rightMargin =(w*12)/20;

		}

		{
			// Gives the payout label a scaled left margin of 55 units. The lines after this block
			// start it at coinLadder[0] and cap its autofit text at the same scaled 14 units it
			// starts with.
			FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) activity.findViewById(R.id.tvhighlocoins).getLayoutParams();
			
			layout.leftMargin=GameUtils.scaleDimension(55);


		}
		((AutofitTextView)activity.findViewById(R.id.tvhighlocoins)).setText(GameUtils.formatCompactNumber(true,coinLadder[0]));
		((AutofitTextView)activity.findViewById(R.id.tvhighlocoins)).setTextSize(TypedValue.COMPLEX_UNIT_PX,  GameUtils.scaleDimension(14));
		((AutofitTextView)activity.findViewById(R.id.tvhighlocoins)).setMaxTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));

		((AutofitTextView)activity.findViewById(R.id.tvhighlocoins)).setTypeface(GamePreferences.typeface);

		
		{
			h=(GameUtils.scaleDimension(59));
			// The high and low buttons are squares of 59 scaled units. High sits 30 units above
			// its bottom edge and low 70 units below its top, so with h = 118 px those margins are
			// 60 and 140 px.
			FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) activity.findViewById(R.id.btn_high)
					.getLayoutParams();
			layout.width = h;
			layout.height =h;
			layout.bottomMargin =(h*30)/59;

		}
		
		{
			FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) activity.findViewById(R.id.tv_high).getLayoutParams();
			layout.bottomMargin=GameUtils.scaleDimension(75);
			((TextView)activity.findViewById(R.id.tv_high)).setTextSize(TypedValue.COMPLEX_UNIT_PX,  GameUtils.scaleDimension(18));
			((TextView)activity.findViewById(R.id.tv_high)).setTypeface(GamePreferences.typeface);
		}
	
		
		{
			h=(GameUtils.scaleDimension(59));
			FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) activity.findViewById(R.id.btn_low)
					.getLayoutParams();
			layout.width = h;
			layout.height =h;
			 
			layout.topMargin = (h*70)/59;

		}
		
	
			FrameLayout.LayoutParams layout1 = (FrameLayout.LayoutParams) activity.findViewById(R.id.tv_low).getLayoutParams();
			layout1.topMargin=GameUtils.scaleDimension(110);
			((TextView)activity.findViewById(R.id.tv_low)).setTextSize(TypedValue.COMPLEX_UNIT_PX,  GameUtils.scaleDimension(18));
			((TextView)activity.findViewById(R.id.tv_low)).setTypeface(GamePreferences.typeface);

		
		w=(GameUtils.scaleDimension(97));
			{
			FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) activity.findViewById(R.id.ivBaseCardThrowhighlo)
					.getLayoutParams();
			layout.height = cardHeight;
			layout.width =cardWidth;
			layout.rightMargin =  GameUtils.scaleWidth(105);
			layout.topMargin =GameUtils.scaleDimension(20);

		}
		{
			// frm_stover_second keeps a 300:192 width-to-height ratio, for example 300 by 192 px
			// when h is 192.
			h=(GameUtils.scaleDimension(192));
			FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) activity.findViewById(R.id.frm_stover_second)
					.getLayoutParams();
			layout.height =h;
			layout.width =(300*h)/192;
			

		}
		
			{
				h=(GameUtils.scaleDimension(15));
				FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) activity.findViewById(R.id.tv_frm_text)
						.getLayoutParams();
				layout.height = h;
				layout.topMargin=(h*6)/15;
				
			}
		
		
		h=(GameUtils.scaleDimension(37));
		{
			// btn_start and btn_over both use a 112:37 shape; with h = 74 px each is 224 px wide.
			FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) activity.findViewById(R.id.btn_start)
					.getLayoutParams();
			layout.height =h;
			layout.width =(112*h)/37 ;
			layout.bottomMargin = (h*15)/37;

			((Button)activity.findViewById(R.id.btn_start)).setTextSize(TypedValue.COMPLEX_UNIT_PX,  GameUtils.scaleDimension(15));
			((Button)activity.findViewById(R.id.btn_start)).setTypeface(GamePreferences.typeface);
		}
		{
			
			h=(GameUtils.scaleDimension(37));
			
			FrameLayout.LayoutParams layout = (FrameLayout.LayoutParams) activity.findViewById(R.id.btn_over)
					.getLayoutParams();
			layout.height = h;
			layout.width =(h*112)/37;
			layout.topMargin = (h*45)/37;
			((Button)activity.findViewById(R.id.btn_over)).setTextSize(TypedValue.COMPLEX_UNIT_PX,  GameUtils.scaleDimension(15));
			((Button)activity.findViewById(R.id.btn_over)).setTypeface(GamePreferences.typeface);
		}
		
		
	}
	
	

	/**
	 * Builds a card view for cardName at the current cardWidth by cardHeight and adds it to
	 * frmMain at once. Each card in deck is therefore both a list entry and a child view of
	 * frmMain.
	 */
	private CardImage createCard(String cardName) {

		CardImage imageView = new CardImage(activity);
		imageView.setValue(cardName);// set card name
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				cardWidth, cardHeight);
		((FrameLayout) activity.findViewById(R.id.frmMain)).addView(imageView, params);
		return imageView;
	}
	/**
	 * Returns width then height. Height is 1.5 times scaleDimension(75), and width keeps a 54:75
	 * ratio to it. For example, if scaleDimension(75) is 150, height is 225 and width is 150 * 54
	 * / 75 * 1.5 = 162.
	 */
	public float[] getCardSize(){
		float cardHeight = GameUtils.scaleDimension(75);
		float cardWidth = (cardHeight * 54) / 75;
		cardWidth = cardWidth * 1.5f;
		cardHeight = cardHeight* 1.5f;
		return new float[] { cardWidth, cardHeight };
	}
	/**
	 * Gives the position of a name in CardImage.CARD_NAMES, or -1 when absent. Callers use the
	 * result directly as an index into CARD_RESOURCES, so every name passed in must be in
	 * CARD_NAMES or the array access throws.
	 */
	public int indexOfCard(String card){
		return Arrays.asList(CardImage.CARD_NAMES).indexOf(card);
	}
	/**
	 * Dispatches by comparing v with views looked up by id. A click on any other registered view,
	 * such as frm_stover or frm_stover_second, matches no branch and does nothing. The high and
	 * low branches mirror each other except for the rank comparison and the flag passed to
	 * showCoinChange.
	 */
	@Override
	public void onClick(View v) {
		// Each guess locks close, high and low first. A win unlocks them at the end of its
		// animation chain, while a loss or an empty deck leaves them locked until a paid restart.
		if(v==activity.findViewById(R.id.btn_high)) {
			SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
			activity.findViewById(R.id.btn_Close).setClickable(false);
			activity.findViewById(R.id.btn_high).setClickable(false);
			activity.findViewById(R.id.btn_low).setClickable(false);


			// With no unseen card left, the frm_stover panel is shown, nothing is paid and the
			// buttons stay locked.
			if (deck.size() == 0) {
				activity.findViewById(R.id.frm_stover).setVisibility(View.VISIBLE);
			} else if (deck.get(0).getRank() > faceUpCards.get(0).getRank()) {

				// Only a strictly higher rank reaches here; equal ranks fall to the losing branch
				// under both buttons. The payout is read before level advances, so at level 2 a
				// win pays 1000 and the label then counts on to 1500.
				final int paid = coinLadder[level];
				GamePreferences.setCoins(GamePreferences.getCoins() + paid);
				if (level != coinLadder.length - 1)
					level++;

				// The model changes and is saved before any animation starts, so the stored round
				// already reflects this win even if the animation never completes.
				faceUpCards.clear();
				faceUpCards.add(deck.get(0));
				final CardImage card = deck.get(0);
				deck.remove(card);
				saveState();
				// A temporary view stands in for the card being revealed. It starts at the stack's
				// position showing the card back.
				final ImageView dealtCard = new ImageView(activity);
				int[] location = new int[2];

				activity.findViewById(R.id.ivBaseCardStackhighlo).getLocationInWindow(location);

				FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(
						cardWidth, cardHeight);
				((FrameLayout) activity.findViewById(R.id.frmContentHilow)).addView(dealtCard, cardParams);
				dealtCard.setVisibility(View.VISIBLE);
				dealtCard.setX(activity.findViewById(R.id.ivBaseCardStackhighlo).getX());
				dealtCard.setY(activity.findViewById(R.id.ivBaseCardStackhighlo).getY());
				dealtCard.setImageResource(R.drawable.blind_hi_lo_card);

				// flipToEdge turns the back from -180 to -90 degrees, where the card is edge-on. flipToEdge's
				// end listener swaps in the face there, hiding the change, and flipToFace turns it to 0.
				// flipSet.setDuration(500) applies to each child, so each half runs 500 ms rather
				// than 200.
				ObjectAnimator flipToEdge = ObjectAnimator.ofFloat(dealtCard, View.ROTATION_Y, -180f, -90f)
						.setDuration(200);
				ObjectAnimator flipToFace = ObjectAnimator.ofFloat(dealtCard, View.ROTATION_Y, 0f)
						.setDuration(200);
				AnimatorSet flipSet = new AnimatorSet();

				flipSet.setDuration(500);
				flipSet.play(flipToEdge).before(flipToFace);
				flipToEdge.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator anim1) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						dealtCard.setImageResource(CardImage.CARD_RESOURCES[indexOfCard(card.toString())]);
					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});

				// When the whole flip set ends, the face is set again and the slide starts.
				// showCoinChange runs only after the slide, so the coin feedback follows the card
				// movement.
				flipSet.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator anim1) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						dealtCard.setImageResource(CardImage.CARD_RESOURCES[indexOfCard(card.toString())]);
						// The card slides from the stack to the face-up slot. At the end, the
						// temporary view is blanked and the slot shows faceUpCards, which
						// already holds this card.
						ObjectAnimator slideX = ObjectAnimator.ofFloat(dealtCard, View.X,
								activity.findViewById(R.id.ivBaseCardThrowhighlo).getX());
						ObjectAnimator slideY = ObjectAnimator.ofFloat(dealtCard, View.Y,
								activity.findViewById(R.id.ivBaseCardThrowhighlo).getY());

						AnimatorSet slideSet = new AnimatorSet();
						slideSet.setDuration(500);
						slideSet.playTogether(slideX, slideY);
						slideSet.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator anim1) {
								// While the card slides away, the stack view is made visible with
								// its stack image. The 500 ms slide moves X and Y together.
								activity.findViewById(R.id.ivBaseCardStackhighlo).setVisibility(View.VISIBLE);
								((ImageView)activity.findViewById(R.id.ivBaseCardStackhighlo))
										.setImageResource(R.drawable.bunch_hi_lo);
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								// Blanking the moving view leaves it in frmContentHilow with no
								// image. The throw slot then shows faceUpCards.get(0), which is
								// this same card.
								dealtCard.setImageResource(0);

								((ImageView)activity.findViewById(R.id.ivBaseCardThrowhighlo))
										.setImageResource(CardImage.CARD_RESOURCES[indexOfCard(faceUpCards.get(0).toString())]);
								showCoinChange(paid, true);
							}

							@Override
							public void onAnimationCancel(Animator animation) {

							}

							@Override
							public void onAnimationRepeat(Animator animation) {

							}
						});
						slideSet.start();

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
				flipSet.start();


			} else {

                // A loss clears the saved flag, so the next initGame deals a new charged round
                // instead of restoring this one, and level returns to 0. The losing card is not
                // moved to faceUpCards; it stays at deck.get(0) and is only shown on flipCardView.
                GamePreferences.setMiniGamesSaved(false);
				level = 0;
				activity.findViewById(R.id.btn_Close).setClickable(false);
				activity.findViewById(R.id.btn_high).setClickable(false);
				activity.findViewById(R.id.btn_low).setClickable(false);
				flipCardView = new ImageView(activity);
				int[] location = new int[2];
				activity.findViewById(R.id.ivBaseCardStackhighlo).getLocationInWindow(location);


				FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(
						cardWidth, cardHeight);
				((FrameLayout) activity.findViewById(R.id.frmContentHilow)).addView(flipCardView, cardParams);
				flipCardView.setVisibility(View.VISIBLE);
				flipCardView.setX(activity.findViewById(R.id.ivBaseCardStackhighlo).getX());
				flipCardView.setY(activity.findViewById(R.id.ivBaseCardStackhighlo).getY());
				flipCardView.setImageResource(R.drawable.blind_hi_lo_card);

				ObjectAnimator flipToEdge = ObjectAnimator.ofFloat(flipCardView, View.ROTATION_Y, -180f, -90f)
						.setDuration(200);
				ObjectAnimator flipToFace = ObjectAnimator.ofFloat(flipCardView, View.ROTATION_Y, 0f)
						.setDuration(200);
				AnimatorSet flipSet = new AnimatorSet();

				flipSet.setDuration(500);
				flipSet.play(flipToEdge).before(flipToFace);
				flipToEdge.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// deck is not changed on a loss, so deck.get(0) is still the card that
						// decided the guess.
						flipCardView.setImageResource(CardImage.CARD_RESOURCES[indexOfCard(deck.get(0).toString())]);

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});

				flipSet.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// The loss panel and the a17 and q8 progress updates all run in this
						// delayed runnable, 350 ms after the flip, so they are skipped while
						// handler is null.
						if (handler != null) {
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									activity.findViewById(R.id.frm_stover).setVisibility(View.VISIBLE);

									// Each manager's incrementProgress result decides whether its
									// title is queued, with an a- or q- prefix.
									// showTaskCompletions gets the list even when it is empty. Its
									// callback casts activity to Minigames, so the host activity
									// must be that class.
									ArrayList<String> unlockedMsgs = new ArrayList<>();
									if (AchievementManager.getInstance().incrementProgress("a17")) {
										unlockedMsgs.add("a-" + AchievementManager.getInstance().getTitle("a17"));
									}

									if (QuestManager.getInstance().incrementProgress("q8")) {
										unlockedMsgs.add("q-" + QuestManager.getInstance().getTitle("q8"));
									}
									GameUtils.showTaskCompletions(activity, unlockedMsgs, new Callback() {
										@Override
										public void onComplete() {
											((Minigames) activity).refreshCounters();
										}
									});
								}
							}, 350);
						}

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
				flipSet.start();


			}
		}else if(v==activity.findViewById(R.id.btn_low)) {
			SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
			activity.findViewById(R.id.btn_Close).setClickable(false);
			activity.findViewById(R.id.btn_high).setClickable(false);
			activity.findViewById(R.id.btn_low).setClickable(false);


			if (deck.size() == 0) {
				activity.findViewById(R.id.frm_stover).setVisibility(View.VISIBLE);
			} else if (deck.get(0).getRank() < faceUpCards.get(0).getRank()) {

				// Only a strictly lower next rank reaches here. With a face-up 9, for example, a
				// next 4 wins under low, while a next 9 loses under either button.
				final int paid = coinLadder[level];
				GamePreferences.setCoins(GamePreferences.getCoins() + paid);
				if (level != coinLadder.length - 1)
					level++;

				faceUpCards.clear();
				faceUpCards.add(deck.get(0));
				final CardImage card = deck.get(0);
				deck.remove(card);
				saveState();
				final ImageView dealtCard = new ImageView(activity);
				int[] location = new int[2];

				activity.findViewById(R.id.ivBaseCardStackhighlo).getLocationInWindow(location);

				FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(
						cardWidth, cardHeight);
				((FrameLayout) activity.findViewById(R.id.frmContentHilow)).addView(dealtCard, cardParams);
				dealtCard.setVisibility(View.VISIBLE);
				dealtCard.setX(activity.findViewById(R.id.ivBaseCardStackhighlo).getX());
				dealtCard.setY(activity.findViewById(R.id.ivBaseCardStackhighlo).getY());
				dealtCard.setImageResource(R.drawable.blind_hi_lo_card);

				ObjectAnimator flipToEdge = ObjectAnimator.ofFloat(dealtCard, View.ROTATION_Y, -180f, -90f)
						.setDuration(200);
				ObjectAnimator flipToFace = ObjectAnimator.ofFloat(dealtCard, View.ROTATION_Y, 0f)
						.setDuration(200);
				AnimatorSet flipSet = new AnimatorSet();

				flipSet.setDuration(500);
				flipSet.play(flipToEdge).before(flipToFace);
				flipToEdge.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator arg0) {

					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						dealtCard.setImageResource(CardImage.CARD_RESOURCES[indexOfCard(card.toString())]);
					}

					@Override
					public void onAnimationCancel(Animator arg0) {

					}

					@Override
					public void onAnimationRepeat(Animator arg0) {

					}
				});

				flipSet.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator anim1) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						dealtCard.setImageResource(CardImage.CARD_RESOURCES[indexOfCard(card.toString())]);
						ObjectAnimator slideX = ObjectAnimator.ofFloat(dealtCard, View.X,
								activity.findViewById(R.id.ivBaseCardThrowhighlo).getX());
						ObjectAnimator slideY = ObjectAnimator.ofFloat(dealtCard, View.Y,
								activity.findViewById(R.id.ivBaseCardThrowhighlo).getY());

						AnimatorSet slideSet = new AnimatorSet();
						slideSet.setDuration(500);
						slideSet.playTogether(slideX, slideY);
						slideSet.addListener(new Animator.AnimatorListener() {
							@Override
							public void onAnimationStart(Animator anim1) {
								activity.findViewById(R.id.ivBaseCardStackhighlo).setVisibility(View.VISIBLE);
								((ImageView)activity.findViewById(R.id.ivBaseCardStackhighlo))
										.setImageResource(R.drawable.bunch_hi_lo);
							}

							@Override
							public void onAnimationEnd(Animator arg0) {
								dealtCard.setImageResource(0);
								((ImageView)activity.findViewById(R.id.ivBaseCardThrowhighlo))
										.setImageResource(CardImage.CARD_RESOURCES[indexOfCard(faceUpCards.get(0).toString())]);
								showCoinChange(paid, false);
							}

							@Override
							public void onAnimationCancel(Animator arg0) {

							}

							@Override
							public void onAnimationRepeat(Animator arg0) {

							}
						});
						slideSet.start();

					}

					@Override
					public void onAnimationCancel(Animator arg0) {

					}

					@Override
					public void onAnimationRepeat(Animator arg0) {

					}
				});
				flipSet.start();


			} else {
				// As with a losing high guess, the saved flag is cleared and level reset; the
				// buttons were already locked at the top of this branch.
				GamePreferences.setMiniGamesSaved(false);
				level = 0;
				flipCardView = new ImageView(activity);
				int[] location = new int[2];

				activity.findViewById(R.id.ivBaseCardStackhighlo).getLocationInWindow(location);


				FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(
						cardWidth, cardHeight);
				((FrameLayout) activity.findViewById(R.id.frmContentHilow)).addView(flipCardView, cardParams);
				flipCardView.setVisibility(View.VISIBLE);
				flipCardView.setX(activity.findViewById(R.id.ivBaseCardStackhighlo).getX());
				flipCardView.setY(activity.findViewById(R.id.ivBaseCardStackhighlo).getY());
				flipCardView.setImageResource(R.drawable.blind_hi_lo_card);

				ObjectAnimator flipToEdge = ObjectAnimator.ofFloat(flipCardView, View.ROTATION_Y, -180f, -90f)
						.setDuration(200);
				ObjectAnimator flipToFace = ObjectAnimator.ofFloat(flipCardView, View.ROTATION_Y, 0f)
						.setDuration(200);
				AnimatorSet flipSet = new AnimatorSet();

				flipSet.setDuration(500);
				flipSet.play(flipToEdge).before(flipToFace);
				flipToEdge.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animation) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						flipCardView.setImageResource(CardImage.CARD_RESOURCES[indexOfCard(deck.get(0).toString())]);

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});

				flipSet.addListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator animator) {

					}

					@Override
					public void onAnimationEnd(Animator animation) {
						if (handler != null) {
							handler.postDelayed(new Runnable() {

								@Override
								public void run() {
									activity.findViewById(R.id.frm_stover).setVisibility(View.VISIBLE);

									ArrayList<String> unlockedMsgs = new ArrayList<>();
									if (AchievementManager.getInstance().incrementProgress("a17")) {
										unlockedMsgs.add("a-" + AchievementManager.getInstance().getTitle("a17"));
									}

									if (QuestManager.getInstance().incrementProgress("q8")) {
										unlockedMsgs.add("q-" + QuestManager.getInstance().getTitle("q8"));
									}
									GameUtils.showTaskCompletions(activity, unlockedMsgs, new Callback() {
										@Override
										public void onComplete() {
											((Minigames) activity).refreshCounters();
										}
									});
								}
							}, 350);
						}

					}

					@Override
					public void onAnimationCancel(Animator animation) {

					}

					@Override
					public void onAnimationRepeat(Animator animation) {

					}
				});
				flipSet.start();


			}


		}else if(v==activity.findViewById(R.id.btn_start)) {
			SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
			// The previous losing card is hidden but stays a child of frmContentHilow.
			if(flipCardView !=null)
				flipCardView.setVisibility(View.GONE);

			// A new round costs one diamond; with none, the shop opens and nothing resets. level
			// is reset too, as an emptied deck ends a round without a losing guess.
			if(GamePreferences.getDiamonds()>=1){
				GamePreferences.setDiamonds(GamePreferences.getDiamonds()-1);
				level = 0;
				((TextView)activity.findViewById(R.id.txt_d)).setText(GameUtils.formatCompactNumber(false,GamePreferences.getDiamonds()));
				
				((TextView)activity.findViewById(R.id.tvhighlocoins)).setText(GameUtils.formatCompactNumber(true,coinLadder[level]));
				activity.findViewById(R.id.btn_Close).setClickable(true);
				activity.findViewById(R.id.btn_low).setClickable(true);
				activity.findViewById(R.id.btn_high).setClickable(true);
				((TextView)activity.findViewById(R.id.txt_usercoin)).setText(GameUtils.formatCompactNumber(false,GamePreferences.getCoins()));
				// Both lists are cleared first, because dealBaseCard appends a whole new deck and
				// a new face-up card.
				deck.clear();
				faceUpCards.clear();
                // Marking the round saved makes the next initGame restore from the saved keys
                // instead of dealing and charging again.
                GamePreferences.setMiniGamesSaved(true);
				dealBaseCard();


				((ImageView) activity.findViewById(R.id.ivBaseCardStackhighlo)).setImageResource(R.drawable.bunch_hi_lo);
				activity.findViewById(R.id.frm_stover).setVisibility(View.GONE);

			}else{
				// Without a diamond the shop activity opens, and the guess buttons stay locked.
				Intent shop = new Intent(activity,SuperMarket.class);
				activity.startActivity(shop);

			}

		}
		
	}
	/**
	 * Draws coinString as a row of glyphs: red when it starts with '-', green otherwise. Every
	 * character must appear in glyphChars, since an unknown one gives index -1 and glyphs[-1]
	 * throws. Returns null for an empty string or if the bitmap cannot be created.
	 */
	public Bitmap renderCoinText(String coinString) {

		ArrayList<Bitmap> digitList = new ArrayList<Bitmap>();

		int glyphs[] = greenGlyphs;
		
		if(!coinString.equals("")){
		
			char[] digits = coinString.toCharArray();
				// Only the first character picks the colour; a string that starts with neither
				// sign stays green.
				if(digits[0]=='-'){
			glyphs = redGlyphs;
			}else if(digits[0]=='+'){
			glyphs = greenGlyphs;
			}
		
		
		for (char digit : digits) {
			int index = -1;

			for (int i = 0; i < glyphChars.length; i++) {
				if (digit == glyphChars[i]) {
					index = i;
					break;
				}
			}
			Bitmap glyph = BitmapFactory.decodeResource(activity.getResources(),
					glyphs[index]);
			// Each glyph is fitted to a box scaleWidth(45) wide and scaleDimension(20) tall,
			// keeping its aspect ratio.
			glyph=scaleBitmap(glyph, GameUtils.scaleWidth(45), GameUtils.scaleDimension(20));
			digitList.add(glyph);
		}

		int totalHeight = 0;
		int totalWidth = 0;

		// Width adds 9 px after every glyph, the last included. Height is the last glyph's height
		// plus 10, since each pass overwrites it. For example, '+100' drawn with four glyphs of 20
		// by 20 px gives a 116 by 30 bitmap.
		for (int i = 0; i < digitList.size(); i++) {
			totalWidth = totalWidth + digitList.get(i).getWidth()+9;
			totalHeight = digitList.get(i).getHeight() + 10;
		}

		Bitmap coinBitmap;
		try {
			// An ARGB_8888 bitmap starts fully transparent, so the 9 px gaps and the bottom 10 px
			// stay clear. Glyphs are drawn along the top edge, each x advancing by the glyph's
			// width plus 9.
			coinBitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(coinBitmap);
			int x=0;
			for (int i = 0; i < digitList.size(); i++) {
	
				canvas.drawBitmap(digitList.get(i), x, 0f, null);
				x=x+digitList.get(i).getWidth()+9;
			}
	
			return coinBitmap;
	
		} catch (Exception e) {
			e.printStackTrace();
		}

		}
		return null;
	}
	
	/**
	 * Scales one side to its wanted size and derives the other from the source's aspect ratio. A
	 * wider source matches wantedWidth, so 90 by 40 with 45 wanted gives ratio 2 and 45 by 20. A
	 * taller one matches wantedHeight, so 30 by 60 with 20 wanted gives 10 by 20. The derived side
	 * is not capped (90 by 80 gives 45 by 40), and a square source takes both wanted sizes as
	 * passed.
	 */
	public Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth, int wantedHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Log.v("Pictures", "Width and height are " + width + "--" + height);
		
		if(width>height)
		{
			// landscape
			float ratio = (float)width/wantedWidth;
			int scaledHeight = (int)(height/ratio);
			wantedHeight=scaledHeight;
			
		}
		else if(height>width)
		{
			// portrait
			float ratio = (float)height/wantedHeight;
			int scaledWidth = (int)(width/ratio);
			wantedWidth=scaledWidth;
		}
		Log.v("Pictures","after scaling Width and height are " + wantedWidth +"--" + wantedHeight);	

		   // A derived side that truncates to 0 makes Bitmap.createScaledBitmap throw, since it
		   // rejects non-positive sizes.
		   return Bitmap.createScaledBitmap(bitmap, wantedWidth, wantedHeight, true);
	}

    /**
     * Writes deck, the face-up list and level under the keys restoreGame reads; it is called right
     * after each win changes them. Any exception is printed and swallowed, so callers get no
     * signal that the save failed.
     */
    public void saveState()
    {
        try {
            GamePreferences.saveCardImages(deck, "distributeCards");
            GamePreferences.saveCardImages(faceUpCards, "Usercards");
            GamePreferences.saveInt("inicoins",level);

        }catch (Exception ex){ex.printStackTrace();}
    }

    /**
     * Prepares a fresh screen: it resets level, the lists and the handler, lays out the views and
     * attaches the click listeners. It then restores the saved round or deals a new charged one,
     * and finally shows the diamond count.
     */
    public void initGame()
    {

        level = 0;
        // The old losing card view is blanked and dropped, so btn_start no longer reaches it.
        if(flipCardView!=null)
            flipCardView.setImageResource(0);
        flipCardView = null;
        cardNames = new ArrayList<>();
        deck = new ArrayList<>();
        faceUpCards = new ArrayList<>();
        handler = new DelayedHandler(activity, "GameHandler");
        // layoutViews sets cardWidth and cardHeight before dealBaseCard's createCard calls use
        // them.
        layoutViews();
        activity.findViewById(R.id.btn_high).setOnClickListener(this);
        activity.findViewById(R.id.btn_low).setOnClickListener(this);
        activity.findViewById(R.id.btn_start).setOnClickListener(this);
        // Attaching a listener makes these two frames clickable; onClick matches neither of them,
        // so their taps are taken and do nothing.
        activity.findViewById(R.id.frm_stover).setOnClickListener(this);
        activity.findViewById(R.id.frm_stover_second).setOnClickListener(this);
        cardNames = new ArrayList<String>(Arrays.asList(CardImage.CARD_NAMES));
        // A saved round is restored with no diamond charge. Otherwise one diamond is taken, the
        // round is marked saved and a new deck is dealt, as a paid restart through btn_start does.
        if(GamePreferences.isMiniGamesSaved())
        {
            restoreGame();
        }else{

            GamePreferences.setDiamonds(GamePreferences.getDiamonds()-1);
            GamePreferences.setMiniGamesSaved(true);
            dealBaseCard();
        }
        ((TextView)activity.findViewById(R.id.txt_d)).setText(GameUtils.formatCompactNumber(false,GamePreferences.getDiamonds()));


    }
}
