/*
 * Builds the score table shown after a round or after a finished game, and sends the player's
 * choice back to the game. onCreate puts the "dw", "cos" and "ws" extras into isGameOver,
 * canContinue and winnerSeat, then copies the round history into roundScores. setupScoreList then
 * pads the rows, fills the column totals, picks the layout for the player count, marks the winners
 * and loads the profiles. Button handlers close the screen and, depending on the mode, post
 * message code 112, 113 or 114 to the game. When seat 0 won, updateLevelProgress may also start an
 * in-app review.
 */
package com.dorlario.rummy500;

import TelriZa.RewardCallback;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import callbacks.Callback;
import app.dailybonus.LevelUpDialog;

import utility.GamePreferences;
import utility.GameConfig;
import utility.GameUtils;
import utility.SoundManager;
import utility.ScoreCard;
import utility.GameType;

/**
 * Score screen shown between rounds and at game end. It reads its mode from the launching intent
 * and the round history from the shared Playing instance. It then either returns to play or asks
 * the game to go home by posting a message to Playing.messageHandler.
 */
public class ScoreBoard extends Activity implements OnClickListener {
	/**
	 * Shared game instance. onCreate closes the screen if it or its roundHistory is null. It
	 * supplies the profile images and names by seat, and the buttons make it
	 * GameUtils.currentActivity before leaving.
	 */
	Playing playing = Playing.getInstance();
	/**
	 * Rows shown by the list. The first roundCount entries are the history's ScoreCard references,
	 * followed by blank ScoreCard rows that setupScoreList appends up to the game type's row
	 * limit.
	 */
	ArrayList<ScoreCard> roundScores = new ArrayList<>();
	/**
	 * Number of real rounds. Rows at this index and above are padding, so the totals, the row
	 * drawing and the delayed scroll all depend on it being set before setupScoreList runs.
	 */
	private int roundCount;
	/**
	 * Read once when the activity object is built. The values 2, 3 and 4 decide the layout, which
	 * seats map to which columns, and whether four players score as teams.
	 */
	int playerCount = GameConfig.getInstance().getTotalPlayers();
	/**
	 * Set from the "dw" extra and defaults to false. It decides which buttons and eye controls are
	 * visible and whether winner tags are drawn.
	 */
	private boolean isGameOver = false;
	/**
	 * Set from the "cos" extra. When true, continue-round just closes this screen. When false, it
	 * goes through the interstitial and sends message 112.
	 */
	private boolean canContinue = false;
	/**
	 * Set from the "ws" extra and stays -1 when the extra is absent. A value outside 0 to 3 lights
	 * no winner tag and adds no bonus.
	 */
	private int winnerSeat = -1;
	/**
	 * Shared by both continue buttons for the one-second repeat guard, so an accepted tap on
	 * either button blocks both for 1000 ms.
	 */
	private long lastClickTime = 0;
	/**
	 * Created in onCreate before updateLevelProgress can reach requestReviewInfo, which uses it
	 * without a null check.
	 */
	ReviewManager reviewManager;

	/**
	 * Asks for review info asynchronously. When the task completes, successfully or not, it is
	 * passed to launchReview, which decides whether to show anything.
	 */
	private void requestReviewInfo() {
		Task<ReviewInfo> request = reviewManager.requestReviewFlow();
		request.addOnCompleteListener(task -> {
			launchReview( task);
		});
	}

	/**
	 * Launches the review flow only when the task reports success. GameUtils.fullScreenAdShowing is set for
	 * the duration of the flow.
	 */
	private void launchReview(Task<ReviewInfo> task) {

		// The isFinishing check matters because a button tap may have closed the screen while the
		// request was pending. The flow needs a live activity to attach to.
		if (task.isSuccessful() && !isFinishing()) {
			GameUtils.fullScreenAdShowing = true;
			ReviewInfo reviewInfo = task.getResult();
			Task<Void> flow = reviewManager.launchReviewFlow(ScoreBoard.this, reviewInfo);
			// The flag is set back to false on completion and also on failure, so either outcome
			// ends the period during which fullScreenAdShowing is true.
			flow.addOnCompleteListener(task1 -> {
				GameUtils.fullScreenAdShowing = false;
			});
			flow.addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception e) {
					GameUtils.fullScreenAdShowing = false;
				}
			});
		}

	}
/**
 * Sets up the controls of the two- and four-player layout. While a round is in progress, btnEye2
 * and continue-round are shown. At game end, home, continue-game and btnEye are shown instead. It
 * finishes by offering the level-up reward if it has not yet been collected.
 */
private void layoutScoreboard() {
		
		Button eyeButton=findViewById(R.id.btnEye2);
		if(isGameOver){
			eyeButton.setVisibility(View.GONE);
		}
		// Layout params are changed in place without requesting a new layout. This works because
		// the method runs from onCreate, before the first layout pass.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) eyeButton.getLayoutParams();
		params.width = GameUtils.scaleDimension( 54);  
		params.height =GameUtils.scaleDimension( 54);  
		// Pressing the eye makes the whole score panel fully transparent and releasing it restores
		// it. Returning false lets the event continue to the button's normal handling.
		eyeButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 
				switch (event.getActionMasked())  
	            {  
	                case MotionEvent.ACTION_DOWN: 
	                	SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
	                	// Alpha 0 hides the panel without changing layout, so the list keeps its
	                	// scroll position when it reappears.
	                	findViewById(R.id.frmScoreParent).setAlpha(0f);
	                break;

	                case MotionEvent.ACTION_UP:
	                	// onWindowFocusChanged also sets this alpha back to 1 whenever the window
	                	// regains focus.
	                	findViewById(R.id.frmScoreParent).setAlpha(1f);
	                	break;
	            }
				
				return false;
			}
		});
		
		Button btnHome=findViewById(R.id.btnHome);
		params = (LinearLayout.LayoutParams) btnHome.getLayoutParams();
		params.width = GameUtils.scaleDimension( 54);  
		params.height =GameUtils.scaleDimension( 54);  
		 
		if(!isGameOver){
			btnHome.setVisibility(View.GONE);
		}
		btnHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
				// Home acts only at game end. It sends 114 and closes, or leaves the screen open
				// if the game handler is null.
				if(isGameOver)
					sendResultAndFinish(114);
			}
		});
		
		// Keeps the background at a 555 by 377 ratio: the height is scaled and the width follows
		// it. For example, a scaled height of 754 gives a width of 1110 and side and bottom
		// padding of 40. Integer division truncates any fraction.
		params = (LinearLayout.LayoutParams) findViewById(R.id.llScoreBG).getLayoutParams();
		params.height = GameUtils.scaleDimension( 377);
		params.width =  555*params.height/377;
		findViewById(R.id.llScoreBG).setPadding((20*params.height/377),0 , 20*params.height/377, 20*params.height/377);
		
		params = (LinearLayout.LayoutParams) findViewById(R.id.ivBottomProfile).getLayoutParams();
		params.height = GameUtils.scaleDimension( 50);
		params.width =GameUtils.scaleDimension( 50);
		
		// Each winner tag gets only a scaled height, so its width comes from the layout.
		FrameLayout.LayoutParams tagParams = (FrameLayout.LayoutParams) findViewById(R.id.ivWinnerTagBottom).getLayoutParams();
		tagParams.height = GameUtils.scaleDimension( 17);
		
		params = (LinearLayout.LayoutParams) findViewById(R.id.ivTopProfile).getLayoutParams();
		params.height = GameUtils.scaleDimension( 50);
		params.width =GameUtils.scaleDimension( 50);
		
		tagParams = (FrameLayout.LayoutParams) findViewById(R.id.ivWinnerTagTop).getLayoutParams();
		tagParams.height = GameUtils.scaleDimension( 17);
		
		params = (LinearLayout.LayoutParams) findViewById(R.id.ivLeftProfile).getLayoutParams();
		params.height = GameUtils.scaleDimension( 50);
		params.width =GameUtils.scaleDimension( 50);
		
		tagParams = (FrameLayout.LayoutParams) findViewById(R.id.ivWinnerTagLeft).getLayoutParams();
		tagParams.height = GameUtils.scaleDimension( 17);
		
		params = (LinearLayout.LayoutParams) findViewById(R.id.ivRightProfile).getLayoutParams();
		params.height = GameUtils.scaleDimension( 50);
		params.width =GameUtils.scaleDimension( 50);
		
		tagParams = (FrameLayout.LayoutParams) findViewById(R.id.ivWinnerTagRight).getLayoutParams();
		tagParams.height = GameUtils.scaleDimension( 17);
		
		params = (LinearLayout.LayoutParams) findViewById(R.id.llLVscore).getLayoutParams();
		params.topMargin =GameUtils.scaleDimension( 15);
		
		params = (LinearLayout.LayoutParams) findViewById(R.id.llScoreTotal).getLayoutParams();
		params.height = GameUtils.scaleDimension( 27);
		// Every margin is 5/27 of the scaled row height. A height of 54 gives 10 on each side, and
		// a height of 40 gives 7 after truncation.
		params.setMargins(5*params.height/27, 5*params.height/27, 5*params.height/27, 5*params.height/27);
		 
		Button btnContinueRound=findViewById(R.id.btnContinueRound);
		params = (LinearLayout.LayoutParams) btnContinueRound.getLayoutParams();
		params.width = GameUtils.scaleDimension( 54);  
		params.height =GameUtils.scaleDimension( 54);  
		
		if(isGameOver){
			btnContinueRound.setVisibility(View.GONE);
		}
		// Without canContinue the button gets another background, and its tap takes the
		// interstitial path below instead of simply closing.
		if(!canContinue)
			btnContinueRound.setBackgroundResource(R.drawable.btn_continue_palyinggg);
			
		btnContinueRound.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {			
				// Ignores taps within 1000 ms of the last accepted tap on either continue button,
				// so one quick double tap cannot close twice or request two interstitials.
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
			        return;
			    }
			    lastClickTime = SystemClock.elapsedRealtime();
				
			   	SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
			   	
			   	// Disabled right after an accepted tap, so a tap arriving after the guard window
			   	// cannot run the handler again while the screen is closing.
			   	view.setEnabled(false);
			   	if(canContinue){
			   		// Closes with no message, which leaves the game to resume as it was.
			   		finish();
			   		overridePendingTransition(0, R.anim.intoright);
			   	}
			   	else{
			   		// Makes the game the current activity and closes this screen before asking for
			   		// the interstitial. Code 112 is posted from the ad callback, whatever the
			   		// shown and points values are.
			   		GameUtils.currentActivity=playing;
			   		finish();
			   		overridePendingTransition(0, R.anim.intoright);
			   		GameUtils.getInstance().adManager.showInterstitial(new RewardCallback() {
						@Override
						public void onRewardResult(boolean shown, int points) {
							// The try keeps an exception raised while dispatching, including one
							// from a null handler, out of the ad manager's callback.
							try{
								Message msg = new Message();
								msg.what = 112;
								Playing.messageHandler.dispatchGameMessage(msg);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					});
			   	}

			}
		});
		Button btnContinueGame=findViewById(R.id.btnContinueGame);
		params = (LinearLayout.LayoutParams) btnContinueGame.getLayoutParams();
		params.width = GameUtils.scaleDimension( 49);  
		params.height =GameUtils.scaleDimension( 49);  
		// Continue-game appears only at game end. Its tap also checks isGameOver, so it does
		// nothing in the middle of a game.
		if(!isGameOver)
			btnContinueGame.setVisibility(View.GONE);
		
		btnContinueGame.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
			        return;
			    }
			    lastClickTime = SystemClock.elapsedRealtime();
				
			   	SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
			   	if(isGameOver)
			   	{
			   		// Same path as continue-round without canContinue, but it posts code 113 from
			   		// the ad callback.
			   		GameUtils.currentActivity=playing;
			   		finish();
			   		overridePendingTransition(0, R.anim.intoright);
			   		GameUtils.getInstance().adManager.showInterstitial(new RewardCallback() {
						@Override
						public void onRewardResult(boolean shown, int points) {
							try{
								Message msg = new Message();
								msg.what = 113;
								Playing.messageHandler.dispatchGameMessage(msg);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					});
			   	}
			}
		});
		
		 // The second eye button sits in a FrameLayout and is shown only at game end, when btnEye2
		 // above is hidden. Its touch handling is the same.
		 eyeButton=findViewById(R.id.btnEye);
		if(!isGameOver)
			eyeButton.setVisibility(View.GONE);
		FrameLayout.LayoutParams eyeParams = (FrameLayout.LayoutParams) eyeButton.getLayoutParams();
		eyeParams.width = GameUtils.scaleDimension( 54);  
		eyeParams.height =GameUtils.scaleDimension( 54);  
		eyeButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 
				switch (event.getActionMasked())  
	            {  
	                case MotionEvent.ACTION_DOWN: 
	                	SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
	                	findViewById(R.id.frmScoreParent).setAlpha(0f);
	                break;

	                case MotionEvent.ACTION_UP:
	                	findViewById(R.id.frmScoreParent).setAlpha(1f);
	                	break;
	            }
				
				return false;
			}
		});
		
		//show levelUp
		if (!GamePreferences.isLevelRewardCollected()) {
			// The reward is the player level times 100 coins, so level 7 gives 700. Both collect
			// paths mark the reward collected before adding coins, which stops the dialog from
			// being offered again.
			LevelUpDialog levelUpDialog = new LevelUpDialog(this);
			levelUpDialog.setCoinAmount((int) GamePreferences.getPlayerLevel() * 100);
			levelUpDialog.setLevel((int) GamePreferences.getPlayerLevel());
			levelUpDialog.setBaseImage(R.drawable.reward_levelup);
			levelUpDialog.setCollectListener(dialog -> {
				SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.coinCollectionSoundId);
				GamePreferences.setLevelRewardCollected(true);
				GamePreferences.setCoins(GamePreferences.getCoins() + (int) GamePreferences.getPlayerLevel() * 100);
				dialog.dismiss();
			});
			levelUpDialog.setCollect2xListener(dialog -> {

				// The doubled amount is granted only inside onComplete of the rewarded-video
				// dialog. Until that runs, nothing here marks the reward collected or closes the
				// level-up dialog.
				GameUtils.getInstance().showRewardedVideoDialog(ScoreBoard.this, getResources().getString(R.string.hsWatchAdDoubleReward),
						getResources().getString(R.string.hsTitleLevelUp), new Callback() {
							@Override
							public void onComplete() {
								SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.coinCollectionSoundId);
								GamePreferences.setLevelRewardCollected(true);
								// The 2L operand makes the product long, so level 7 adds 1400
								// coins.
								GamePreferences.setCoins(GamePreferences.getCoins() + (int) GamePreferences.getPlayerLevel() * 100 * 2L);
								dialog.dismiss();
							}
						});
			});
			levelUpDialog.showAnimated();
		}
	}
/**
 * Three-player version of layoutScoreboard for layout_scoreboard3. It has no top seat, gives
 * continue-game a scaled text size and a size of 54 rather than 49, and handles ACTION_CANCEL on
 * btnEye2. It offers no level-up dialog.
 */
private void layoutThreePlayerScoreboard() {
		
		Button eyeButton=findViewById(R.id.btnEye2);
		if(isGameOver){
			eyeButton.setVisibility(View.GONE);
		}
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) eyeButton.getLayoutParams();
		params.width = GameUtils.scaleDimension( 54);  
		params.height =GameUtils.scaleDimension( 54);  
		eyeButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 
				switch (event.getActionMasked())  
	            {  
	                case MotionEvent.ACTION_DOWN: 
	                	SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
	                	findViewById(R.id.frmScoreParent).setAlpha(0f);
	                break;

	                // ACTION_CANCEL is handled like a release, so an interrupted press on btnEye2
	                // still shows the panel again.
	                case MotionEvent.ACTION_CANCEL:
	                case MotionEvent.ACTION_UP:
	                	findViewById(R.id.frmScoreParent).setAlpha(1f);
	                	break;
	            }
				
				return false;
			}
		});
		
		// Several sizes here are computed into a local once and reused, so width and height always
		// match.
		int homeSize=GameUtils.scaleDimension( 54);
		Button btnHome=findViewById(R.id.btnHome);
		params = (LinearLayout.LayoutParams) btnHome.getLayoutParams();
		params.width = homeSize;  
		params.height = homeSize;  
		 
		if(!isGameOver){
			btnHome.setVisibility(View.GONE);
		}
		btnHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
				if(isGameOver)
				sendResultAndFinish(114);
			}
		});
		
		params = (LinearLayout.LayoutParams) findViewById(R.id.llScoreBG).getLayoutParams();
		params.height = GameUtils.scaleDimension( 377);
		params.width =  555*params.height/377;
		findViewById(R.id.llScoreBG).setPadding((20*params.height/377),0 , 20*params.height/377, 20*params.height/377);
		
		int playerContainer= GameUtils.scaleDimension( 50);
		params = (LinearLayout.LayoutParams) findViewById(R.id.ivBottomProfile).getLayoutParams();
		params.height = playerContainer;
		params.width =playerContainer;
		
		FrameLayout.LayoutParams tagParams = (FrameLayout.LayoutParams) findViewById(R.id.ivWinnerTagBottom).getLayoutParams();
		tagParams.height = GameUtils.scaleDimension( 17);
		
		playerContainer= GameUtils.scaleDimension( 50);
		params = (LinearLayout.LayoutParams) findViewById(R.id.ivLeftProfile).getLayoutParams();
		params.height = playerContainer;
		params.width =playerContainer;
		
		tagParams = (FrameLayout.LayoutParams) findViewById(R.id.ivWinnerTagLeft).getLayoutParams();
		tagParams.height = GameUtils.scaleDimension( 17);
		
		playerContainer= GameUtils.scaleDimension( 50);
		params = (LinearLayout.LayoutParams) findViewById(R.id.ivRightProfile).getLayoutParams();
		params.height = playerContainer;
		params.width =playerContainer;
		
		tagParams = (FrameLayout.LayoutParams) findViewById(R.id.ivWinnerTagRight).getLayoutParams();
		tagParams.height = GameUtils.scaleDimension( 17);
		
		params = (LinearLayout.LayoutParams) findViewById(R.id.llLVscore).getLayoutParams();
		params.topMargin =GameUtils.scaleDimension( 15);
		
		params = (LinearLayout.LayoutParams) findViewById(R.id.llScoreTotal).getLayoutParams();
		params.height = GameUtils.scaleDimension( 27);
		params.setMargins(5*params.height/27, 5*params.height/27, 5*params.height/27, 5*params.height/27);
		 
		Button btnContinueRound=findViewById(R.id.btnContinueRound);
		params = (LinearLayout.LayoutParams) btnContinueRound.getLayoutParams();
		params.width = GameUtils.scaleDimension( 54);  
		params.height =GameUtils.scaleDimension( 54);  
		
		// Sets all game-over visibility in one place: home is shown, and continue-round and
		// btnEye2 are hidden.
		if(isGameOver){
			btnHome.setVisibility(View.VISIBLE);
			btnContinueRound.setVisibility(View.GONE);
			eyeButton.setVisibility(View.GONE);
		}
		if(!canContinue)
			btnContinueRound.setBackgroundResource(R.drawable.btn_continue_palyinggg);
		btnContinueRound.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
			        return;
			    }
			    lastClickTime = SystemClock.elapsedRealtime();

			   	SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
			   	// Here the button is not disabled after a tap, so the 1000 ms guard is its only
			   	// protection against repeats.
			   	if(canContinue){
			   		finish();
			   		overridePendingTransition(0, R.anim.intoright);
			   	}
			   	else{
			   		// In this layout the interstitial is requested before finish. The two-player
			   		// and four-player layout calls finish first.
			   		GameUtils.currentActivity=playing;
			   		GameUtils.getInstance().adManager.showInterstitial(new RewardCallback() {
							@Override
							public void onRewardResult(boolean shown, int points) {
								try{
									Message msg = new Message();
									msg.what = 112;
									Playing.messageHandler.dispatchGameMessage(msg);
								}catch (Exception e){
									e.printStackTrace();
								}
							}
						});
			   		finish();
			   		overridePendingTransition(0, R.anim.intoright);
			   	}
				
			}
		});
		Button btnContinueGame=findViewById(R.id.btnContinueGame);
		params = (LinearLayout.LayoutParams) btnContinueGame.getLayoutParams();
		params.width = GameUtils.scaleDimension( 54);  
		params.height =GameUtils.scaleDimension( 54);  
		// The label size uses scaleWidth, unlike the other text sizes on this screen, which use
		// scaleDimension.
		btnContinueGame.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleWidth( 15));
		if(!isGameOver)
			btnContinueGame.setVisibility(View.GONE);
		
		btnContinueGame.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
			        return;
			    }
			    lastClickTime = SystemClock.elapsedRealtime();
			   	SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
			   	if(isGameOver)
			   	{
			   		GameUtils.currentActivity=playing;
			   		finish();
			   		overridePendingTransition(0, R.anim.intoright);
			   		GameUtils.getInstance().adManager.showInterstitial(new RewardCallback() {
						@Override
						public void onRewardResult(boolean shown, int points) {
							try{
								Message msg = new Message();
								msg.what = 113;
								Playing.messageHandler.dispatchGameMessage(msg);
							}catch (Exception e){
								e.printStackTrace();
							}
						}
					});
			   	}
			}
		});
		
		 // The game-over eye uses the same scaled size as the profile pictures, 50, instead of 54.
		 eyeButton=findViewById(R.id.btnEye);
		if(!isGameOver)
			eyeButton.setVisibility(View.GONE);
		playerContainer= GameUtils.scaleDimension( 50);
		FrameLayout.LayoutParams eyeParams = (FrameLayout.LayoutParams) eyeButton.getLayoutParams();
		eyeParams.width = playerContainer;  
		eyeParams.height =playerContainer;  
		eyeButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 
				switch (event.getActionMasked())  
	            {  
	                case MotionEvent.ACTION_DOWN: 
	                	SoundManager.getInstance(getApplicationContext()).playSound(SoundManager.buttonClickSoundId);
	                	findViewById(R.id.frmScoreParent).setAlpha(0f);
	                break;

	                case MotionEvent.ACTION_UP:
	                	findViewById(R.id.frmScoreParent).setAlpha(1f);
	                	break;
	            }
				
				return false;
			}
		});
	}
/**
 * With two players only the bottom and left seats are used. Top and right are removed, and the
 * remaining two get weight 2 to take the freed space. Three and four players keep the layout as
 * inflated.
 */
private void hideEmptyContainers() {// hidding null container--------------
	if(playerCount==2){
	findViewById(R.id.llTopContainer).setVisibility(View.GONE);
	findViewById(R.id.llRightContainer).setVisibility(View.GONE);  
	
	((LinearLayout.LayoutParams)findViewById(R.id.llBottomContainer).getLayoutParams()).weight=2;
	((LinearLayout.LayoutParams)findViewById(R.id.llLeftContainer).getLayoutParams()).weight=2;
	}
}
	/**
	 * Sums the points of one seat (with 4 players its team) over the real rounds only. Padding rows at index
	 * roundCount and above are never counted.
	 */
	private int totalScore(int seat) {
		int score = 0;
		// Padding is only appended after the history, so roundCount never exceeds the list size
		// and get(i) stays in range.
		for (int i = 0; i < roundCount; i++) {
			score += roundScores.get(i).getSeatScore(seat);
		} 
		return score;
	}
	/**
	 * Builds all the screen content, once, from onCreate, after roundScores holds the history and
	 * roundCount is set. Rows are padded before the adapter is attached. Totals are filled before
	 * the layout method runs, and winner tags, names and profiles come after it.
	 */
	private void setupScoreList(ArrayList<ScoreCard> roundScores) {
		ListView lvScore = findViewById(R.id.lvScore);
		lvScore.setItemsCanFocus(false);
		// Persian games show 3 rows and the others 6. Two Persian rounds get one blank row, and
		// six rounds of another game type get none. If roundCount is already at or above the
		// limit, the loop adds nothing.
		int maximumRounds = GameConfig.getInstance().getGameType()==GameType.PERSIAN? 3:  6;
		for (int i = 0; i < maximumRounds - roundCount; i++) {
			roundScores.add(new ScoreCard());
		}
		// The adapter holds this same list, so rows and totals read the same ScoreCards.
		lvScore.setAdapter(new ScoreAdapter(roundScores));
		((TextView) findViewById(R.id.tvRoundNoTotal)).setText(R.string.total);
		
		
		// The totals row uses a fixed scaled height of 21, separate from the 27 used for list
		// rows.
		int totalRowHeight=GameUtils.scaleDimension( 21);
		TextView scoreTotalSeat1=findViewById(R.id.tvScore_1Total);
		((LinearLayout.LayoutParams)scoreTotalSeat1.getLayoutParams()).height=totalRowHeight;
		scoreTotalSeat1.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension( 18));
		scoreTotalSeat1.setTypeface(GamePreferences.typeface);
				
		TextView scoreTotalSeat2=findViewById(R.id.tvScore_2Total);
		scoreTotalSeat2.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension( 18));
		((LinearLayout.LayoutParams)scoreTotalSeat2.getLayoutParams()).height=totalRowHeight;
		scoreTotalSeat2.setTypeface(GamePreferences.typeface);
		
		// The third total column exists only in the three-player layout.
		if(playerCount==3){
			TextView scoreTotalSeat3=findViewById(R.id.tvScore_3Total);
			scoreTotalSeat3.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension( 18));	
			((LinearLayout.LayoutParams)scoreTotalSeat3.getLayoutParams()).height=totalRowHeight;
			scoreTotalSeat3.setTypeface(GamePreferences.typeface);
			
		}
		
		TextView scoreRoundTotal=findViewById(R.id.tvRoundNoTotal);
		scoreRoundTotal.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension( 18));
		((LinearLayout.LayoutParams)scoreRoundTotal.getLayoutParams()).height=totalRowHeight;
		scoreRoundTotal.setTypeface(GamePreferences.typeface);
		
		// Columns map to seats by player count. Two players use seats 0 and 2, and three use 0, 1
		// and 3, matching the per-row mapping in getView.
		switch (playerCount) {
		case 2:
			((TextView) findViewById(R.id.tvScore_1Total)).setText(String.valueOf(totalScore(0)));
			((TextView) findViewById(R.id.tvScore_2Total)).setText(String.valueOf(totalScore(2)));
			break;
		case 3:
			
			((TextView) findViewById(R.id.tvScore_1Total)).setText(String.valueOf(totalScore(0)));
			((TextView) findViewById(R.id.tvScore_2Total)).setText(String.valueOf(totalScore(1)));
			((TextView) findViewById(R.id.tvScore_3Total)).setText(String.valueOf(totalScore(3)));
			
			break;
		
		case 4:
			// Four players score as teams: seats 0/2 in the first column and 1/3 in the second.
			// A Persian game won before its third round adds 50 to the winning team's total, the
			// 50 its empty third row shows; a third round holds it in its score. For example, 320
			// for a 0/2 win shows 370. With no winner, both totals are plain.
			if(GameConfig.getInstance().getGameType()==GameType.PERSIAN && roundCount < 3) {
				if(winnerSeat == 0 || winnerSeat == 2){
					((TextView) findViewById(R.id.tvScore_1Total)).setText(String.valueOf(totalScore(0)+50));
					((TextView) findViewById(R.id.tvScore_2Total)).setText(String.valueOf(totalScore(1)));
				}else if(winnerSeat == 1 || winnerSeat == 3){
					((TextView) findViewById(R.id.tvScore_1Total)).setText(String.valueOf(totalScore(0)));
					((TextView) findViewById(R.id.tvScore_2Total)).setText(String.valueOf(totalScore(1)+50));
				}else{
					((TextView) findViewById(R.id.tvScore_1Total)).setText(String.valueOf(totalScore(0)));
					((TextView) findViewById(R.id.tvScore_2Total)).setText(String.valueOf(totalScore(1)));
				}
			}else {
				((TextView) findViewById(R.id.tvScore_1Total)).setText(String.valueOf(totalScore(0)));
				((TextView) findViewById(R.id.tvScore_2Total)).setText(String.valueOf(totalScore(1)));
			}
			break;
		}
		
		// The layout is chosen by the same player count that chose the content view in onCreate.
		if(playerCount==3)
		layoutThreePlayerScoreboard();
		else
		layoutScoreboard();
				
		// At density 2 or more the whole panel is drawn at 95 percent. View scaling does not
		// change the measured size, so the layout is unaffected.
		if(GameUtils.density>=2){
			findViewById(R.id.frmScoreParent).setScaleX(.95f);
			findViewById(R.id.frmScoreParent).setScaleY(.95f);
		}
		
		// Tags change only at game end and otherwise keep their inflated visibility. Two players:
		// bottom for seat 0, left for seat 2. Three players: bottom for 0, left for 1, right for
		// 3. Four players: both seats of the winning team, so winnerSeat 2 lights bottom and top.
		if(isGameOver){
			if (playerCount==2){
					ImageView winnerTagLeft=findViewById(R.id.ivWinnerTagLeft);
					ImageView winnerTagBottom=findViewById(R.id.ivWinnerTagBottom);
					winnerTagBottom.setVisibility(winnerSeat==0 ? View.VISIBLE : View.INVISIBLE);
					winnerTagLeft.setVisibility(winnerSeat==2 ? View.VISIBLE : View.INVISIBLE);
			}
			else if(playerCount==3){
				if (winnerSeat==0)
					((ImageView) findViewById(R.id.ivWinnerTagBottom)).setVisibility(View.VISIBLE);
				else
					((ImageView) findViewById(R.id.ivWinnerTagBottom)).setVisibility(View.INVISIBLE);
				ImageView winnerTagLeft=findViewById(R.id.ivWinnerTagLeft);
				ImageView winnerTagRight=findViewById(R.id.ivWinnerTagRight);
				if (winnerSeat==1)
					((ImageView) findViewById(R.id.ivWinnerTagLeft)).setVisibility(View.VISIBLE);
				else
					winnerTagLeft.setVisibility(View.INVISIBLE);
				if (winnerSeat==3)
					((ImageView) findViewById(R.id.ivWinnerTagRight)).setVisibility(View.VISIBLE);
				else
					winnerTagRight.setVisibility(View.INVISIBLE);
			}else if(playerCount==4){
				// With four players and no winner, neither block runs and every tag keeps its
				// inflated visibility.
				if (winnerSeat==0 || winnerSeat==2){
					((ImageView) findViewById(R.id.ivWinnerTagBottom)).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.ivWinnerTagTop)).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.ivWinnerTagLeft)).setVisibility(View.INVISIBLE);
					((ImageView) findViewById(R.id.ivWinnerTagRight)).setVisibility(View.INVISIBLE);
				}
				if (winnerSeat==1 || winnerSeat==3){
					((ImageView) findViewById(R.id.ivWinnerTagLeft)).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.ivWinnerTagRight)).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.ivWinnerTagBottom)).setVisibility(View.INVISIBLE);
					((ImageView) findViewById(R.id.ivWinnerTagTop)).setVisibility(View.INVISIBLE);
				}
			}
		}
		
		
		// The title image shows whether this is a game-over or a round-over screen.
		if(isGameOver)
			((ImageView) findViewById(R.id.iv_scoreRoundGameOver)).setImageResource(R.drawable.title_game_over);
		else 
			((ImageView) findViewById(R.id.iv_scoreRoundGameOver)).setImageResource(R.drawable.title_round_over);
		
		
		styleNameLabels();
		
		// Runs after the layout methods, which sized all four seats, so only the two-player
		// weights change.
		hideEmptyContainers();
		
		// Profiles are loaded last, and their final refreshProfile replaces seat 0's picture and
		// name with the local player's own.
		setPlayerProfiles();
		
		// The scroll is delayed by 100 ms so the list has laid out its rows. It targets the last
		// real round, so five rounds scroll to index 4.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				ListView lvScore = findViewById(R.id.lvScore);
				lvScore.smoothScrollToPosition(roundCount-1);
			}
		}, 100);
	}

	/**
	 * Draws one row per ScoreCard, real or padding. Recycled rows keep their looked-up views in a
	 * ScoreViewHolder stored as the view's tag.
	 */
	class ScoreAdapter extends BaseAdapter {
		ArrayList<ScoreCard> roundScores;
		LayoutInflater inflater;

		ScoreAdapter(ArrayList<ScoreCard> roundScores) {
			this.roundScores = roundScores;
			inflater = LayoutInflater.from(ScoreBoard.this);
		}

		@Override
		public int getCount() {
			return roundScores.size();
		}

		@Override
		public Object getItem(int position) {
			return roundScores.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ScoreViewHolder vh;
			// playerCount does not change while the screen is open, so a recycled view always has
			// the layout this branch would inflate.
			if (convertView == null) {
				vh = new ScoreViewHolder();
				
				if(playerCount==3){
					convertView = inflater.inflate(R.layout.item_scoreboard3, null); 
				}
				else{
					convertView = inflater.inflate(R.layout.item_scoreboard2, null); 
					// In Persian games the bonus line under each score row is shown. For other
					// game types it keeps its inflated visibility.
					if(GameConfig.getInstance().getGameType()==GameType.PERSIAN)
						convertView.findViewById(R.id.llItemContainerbonus).setVisibility(View.VISIBLE);
					
					vh.tvBonus1 = convertView.findViewById(R.id.tvBonus_1); 
					vh.tvBonus2 = convertView.findViewById(R.id.tvBonus_2); 
					vh.tvBonus1 = convertView.findViewById(R.id.tvBonus_1);
					vh.tvBonus1.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension( 18));
					vh.tvBonus2 = convertView.findViewById(R.id.tvBonus_2);
					vh.tvBonus2.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension( 18));
					vh.tvBonus1.setTypeface(GamePreferences.typeface);
					vh.tvBonus2.setTypeface(GamePreferences.typeface);
					
					vh.tvBonusText = convertView.findViewById(R.id.bonustext); 
					vh.tvBonusText.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension( 18));
					vh.tvBonusText.setTypeface(GamePreferences.typeface);
				}
				vh.tvRoundNo = convertView.findViewById(R.id.tvRoundNo); 
				vh.tvScore1 = convertView.findViewById(R.id.tvScore_1); 
				vh.tvScore2 = convertView.findViewById(R.id.tvScore_2);
				vh.tvScore1 = convertView.findViewById(R.id.tvScore_1);
				vh.tvScore1.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension( 18));
				
				vh.tvScore2 = convertView.findViewById(R.id.tvScore_2);
				vh.tvScore2.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension( 18));
				
				vh.tvRoundNo = convertView.findViewById(R.id.tvRoundNo); 
				vh.tvRoundNo.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension( 18));
				
				vh.tvRoundNo.setTypeface(GamePreferences.typeface);
				vh.tvScore1.setTypeface(GamePreferences.typeface);
				vh.tvScore2.setTypeface(GamePreferences.typeface);
				if(playerCount==3){
					vh.tvScore3 = convertView.findViewById(R.id.tvScore_3); 
					vh.tvScore3.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension( 18));
					vh.tvScore3.setTypeface(GamePreferences.typeface);
				}
				convertView.setTag(vh);
			} else {
				vh = (ScoreViewHolder) convertView.getTag();
				// A recycled row shows the bonus line again for Persian games, the same as a newly
				// inflated one.
				if(GameConfig.getInstance().getGameType()==GameType.PERSIAN)
					convertView.findViewById(R.id.llItemContainerbonus).setVisibility(View.VISIBLE);
			}
			
			// Disabled so the score rows do not react to taps.
			convertView.setEnabled(false);
		
			// The sizes are set again on every bind, so recycled rows keep the 27-unit height.
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) convertView.findViewById(R.id.llItemContainerscore).getLayoutParams();
			params.height = GameUtils.scaleDimension( 27); 
			if(playerCount!=3){
				params = (LinearLayout.LayoutParams) convertView.findViewById(R.id.llItemContainerbonus).getLayoutParams();
				params.height = GameUtils.scaleDimension( 27); 
			}
			
			// Real rounds are numbered from one, so position 0 shows "#1".
			if (position < roundCount) {
				 vh.tvRoundNo.setText(String.format("#%s", String.valueOf(position + 1)));
				ScoreCard roundScore = (ScoreCard) getItem(position); 
				switch (playerCount) {
				case 3:
					vh.tvScore1.setText(String.valueOf(roundScores.get(position).getSeatScore(0)));
					vh.tvScore2.setText(String.valueOf(roundScores.get(position).getSeatScore(1)));
					vh.tvScore3.setText(String.valueOf(roundScores.get(position).getSeatScore(3)));
					break;
				case 2:
					vh.tvScore1.setText(String.valueOf(roundScores.get(position).getSeatScore(0)));
					vh.tvScore2.setText(String.valueOf(roundScores.get(position).getSeatScore(2)));	
					break;
				case 4: 
					// In a four-player Persian round, the team of the going-out seat shows its
					// score minus 25 and the 25 in its bonus cell. For example, seat 0 went out
					// with 140: the row shows 115 and bonus 25, and the other column shows seat
					// 3's score with "-".
					if (roundScore.isGoingOut() && GameConfig.getInstance().getGameType()==GameType.PERSIAN) {
						convertView.findViewById(R.id.llItemContainerbonus).setVisibility(View.VISIBLE);
						vh.tvBonusText.setText("BONUS");
						if(roundScore.getGoingOutSeat() == 0 || roundScore.getGoingOutSeat() == 2){
							int value = roundScores.get(position).getSeatScore(0) - 25;
							if(winnerSeat == 0 || winnerSeat == 2){
								vh.tvScore1.setText(String.valueOf(value));	
								vh.tvBonus1.setText("25");
								
							}else{
								vh.tvScore1.setText(String.valueOf(value));	
								vh.tvBonus1.setText("25");
							}
							vh.tvScore2.setText(String.valueOf(roundScores.get(position).getSeatScore(3)));
							vh.tvBonus2.setText("-");	
						}else if(roundScore.getGoingOutSeat() == 3 || roundScore.getGoingOutSeat() == 1){
							// For seat 1 or 3 going out, the second column takes seat 1's score
							// minus 25, so 90 shows as 65 with bonus 25.
							int value = roundScores.get(position).getSeatScore(1) - 25;
							if(winnerSeat == 1 || winnerSeat == 3){
								vh.tvScore2.setText(String.valueOf(value));	
								vh.tvBonus2.setText("25");
							}else{
								vh.tvScore2.setText(String.valueOf(value));	
								vh.tvBonus2.setText("25");
							}
							vh.tvScore1.setText(String.valueOf(roundScores.get(position).getSeatScore(0)));
							vh.tvBonus1.setText("-");
							
						}else{
							vh.tvScore1.setText(String.valueOf(roundScores.get(position).getSeatScore(0)));
							vh.tvScore2.setText(String.valueOf(roundScores.get(position).getSeatScore(1)));	
							vh.tvBonus1.setText("-");
							vh.tvBonus2.setText("-");
						}
					} else {
						// Persian rounds without a going-out show dashes in both bonus cells.
						if(GameConfig.getInstance().getGameType()==GameType.PERSIAN){
							vh.tvBonusText.setText("BONUS");
							vh.tvBonus1.setText("-");
							vh.tvBonus2.setText("-");
							convertView.findViewById(R.id.llItemContainerbonus).setVisibility(View.VISIBLE);
						}
						vh.tvScore1.setText(String.valueOf(roundScores.get(position).getSeatScore(0)));
						vh.tvScore2.setText(String.valueOf(roundScores.get(position).getSeatScore(1)));
					}
					break;
				}
			} else {
				// Padding rows stay blank except for the third row of a Persian game that has
				// exactly two rounds. In that row, the winning team's bonus cell shows 50 and the
				// other shows "-".
				if (position == 2) {
					if(position==roundCount && GameConfig.getInstance().getGameType()==GameType.PERSIAN){
						vh.tvBonusText = convertView.findViewById(R.id.bonustext); 
						vh.tvBonusText.setText("BONUS");
						vh.tvBonusText.setTypeface(GamePreferences.typeface);
						if(winnerSeat == 0 || winnerSeat == 2){
							vh.tvBonus1.setText("50");
							vh.tvBonus2.setText("-");
						}else if(winnerSeat == 1 || winnerSeat == 3){
							vh.tvBonus2.setText("50");
							vh.tvBonus1.setText("-");	
						}
					}
				}
			}

			return convertView;
		}
		/**
		 * Only delegates to the base class; the rows are refreshed in the usual way.
		 */
		@Override
		public void notifyDataSetChanged() { 
			super.notifyDataSetChanged();
		}
	}
	
	/**
	 * Cached row views. tvScore3 is set only for three players, and the bonus views only for the
	 * other layouts.
	 */
	static class ScoreViewHolder {
		TextView tvRoundNo;
		TextView tvScore1;
		TextView tvScore2;
		TextView tvScore3;
		TextView tvBonus1;
		TextView tvBonus2;
		TextView tvBonusText;
	}
	
	/**
	 * Posts the given message to the game's handler and closes. If Playing.messageHandler is null,
	 * nothing is sent and the screen stays open.
	 */
	private void sendResultAndFinish(int what) {
		if(Playing.messageHandler!=null){
			Message msg = new Message(); 
			msg.what = what;
			Playing.messageHandler.sendMessage(msg);
			finish();
			overridePendingTransition(0, R.anim.intoright);
		}
	}
	
	/**
	 * Profile pictures come from the game by seat, using the same seat-to-column mapping as the
	 * scores, with seat 2 at the top for four players. The frame images are drawn over the
	 * background picture. It ends with refreshProfile, which replaces seat 0's picture and name.
	 */
	private void setPlayerProfiles() {
		if (playerCount == 2) {
			findViewById(R.id.ivBottomProfile).setBackgroundResource(playing.getProfileImage(0));
			findViewById(R.id.ivLeftProfile).setBackgroundResource(playing.getProfileImage(2));
			
			((RoundedImageView) findViewById(R.id.ivBottomProfile)).setImageResource(R.drawable.ivuserframe_green);
			((RoundedImageView) findViewById(R.id.ivLeftProfile)).setImageResource(R.drawable.ivuserframe_red);
			
			((TextView) findViewById(R.id.tvBottomName)).setText(playing.getPlayerName(0));	
			((TextView) findViewById(R.id.tvLeftName)).setText(playing.getPlayerName(2));
			
			// Marquee lets long names scroll inside the fixed label width.
			GameUtils.enableMarquee(findViewById(R.id.tvBottomName));	
			GameUtils.enableMarquee(findViewById(R.id.tvLeftName));
		}
		else if (playerCount == 3) {
			findViewById(R.id.ivBottomProfile).setBackgroundResource(playing.getProfileImage(0));
			((RoundedImageView) findViewById(R.id.ivBottomProfile)).setImageResource(R.drawable.ivuserframe_green);
			findViewById(R.id.ivLeftProfile).setBackgroundResource(playing.getProfileImage(1));
			((RoundedImageView) findViewById(R.id.ivLeftProfile)).setImageResource(R.drawable.ivuserframe_red);
			findViewById(R.id.ivRightProfile).setBackgroundResource(playing.getProfileImage(3));	
			((RoundedImageView) findViewById(R.id.ivRightProfile)).setImageResource(R.drawable.ivuserframe_blue);
			
			((TextView) findViewById(R.id.tvBottomName)).setText(playing.getPlayerName(0));	
			((TextView) findViewById(R.id.tvRightName)).setText(playing.getPlayerName(3));
			((TextView) findViewById(R.id.tvLeftName)).setText(playing.getPlayerName(1));
			
			GameUtils.enableMarquee(findViewById(R.id.tvRightName));
			GameUtils.enableMarquee(findViewById(R.id.tvLeftName));
			GameUtils.enableMarquee(findViewById(R.id.tvBottomName));
		}
		
		else if (playerCount == 4) {
			findViewById(R.id.ivBottomProfile).setBackgroundResource(playing.getProfileImage(0));
			findViewById(R.id.ivTopProfile).setBackgroundResource(playing.getProfileImage(2));
			((RoundedImageView) findViewById(R.id.ivTopProfile)).setImageResource(R.drawable.ivuserframe_green);
			findViewById(R.id.ivLeftProfile).setBackgroundResource(playing.getProfileImage(1));
			((RoundedImageView) findViewById(R.id.ivLeftProfile)).setImageResource(R.drawable.ivuserframe_red);
			findViewById(R.id.ivRightProfile).setBackgroundResource(playing.getProfileImage(3));
			((RoundedImageView) findViewById(R.id.ivRightProfile)).setImageResource(R.drawable.ivuserframe_red);
			
			((TextView) findViewById(R.id.tvTopName)).setText(playing.getPlayerName(2));	
			((TextView) findViewById(R.id.tvBottomName)).setText(playing.getPlayerName(0));	
			((TextView) findViewById(R.id.tvRightName)).setText(playing.getPlayerName(3));
			((TextView) findViewById(R.id.tvLeftName)).setText(playing.getPlayerName(1));
			
			GameUtils.enableMarquee(findViewById(R.id.tvRightName));
			GameUtils.enableMarquee(findViewById(R.id.tvLeftName));
			GameUtils.enableMarquee(findViewById(R.id.tvTopName));
			GameUtils.enableMarquee(findViewById(R.id.tvBottomName));
		}
		
		refreshProfile();
	}
	
	/**
	 * Called only when seat 0 won. If the sum of WON over all game types is exactly 1, a review is
	 * requested. A stored counter also counts these calls: at 10 it resets to 1 and requests a
	 * review, and otherwise it goes up by one. Both requests can happen on the same call.
	 */
	private void updateLevelProgress() {
		int winCount = 0;
		for (int i = 0; i < UserProfile.gameTypes.length; i++) {
			winCount+=UserProfile.getStatValue(UserProfile.gameTypes[i], UserProfile.GameStat.WON);
		}
		if(winCount==1)
			requestReviewInfo();
		
		// Starting from 1 after a reset, nine calls raise the counter to 10 and the tenth call
		// requests a review, so a review is asked on every tenth call.
		if (GamePreferences.getAppReviewState() == 10) {
			GamePreferences.setAppReviewState(1);
			requestReviewInfo();
		} else {
			GamePreferences.setAppReviewState(GamePreferences.getAppReviewState() + 1);
		}
	}
	
	/**
	 * Required by OnClickListener. Every button on this screen has its own listener, so this
	 * method does nothing.
	 */
	@Override
	public void onClick(View v) {  
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// On API 26 the transparent theme is applied before super.onCreate, so the window created
		// there uses it.
		if (Build.VERSION.SDK_INT==26)
			getTheme().applyStyle(R.style.Theme_Transparent11, true);

		super.onCreate(savedInstanceState);
		
		// Uses the same GameConfig value as playerCount, so the layout and the adapter's row
		// layouts agree.
		if(GameConfig.getInstance().getTotalPlayers() == 3)
			setContentView(R.layout.layout_scoreboard3);
		else 
			setContentView(R.layout.layout_scoreboard2);
		
		// Hides the system bars right after the content is set.
		enableImmersiveMode();  

		isGameOver = getIntent().getBooleanExtra("dw", false);
		
		canContinue = getIntent().getBooleanExtra("cos", false);
		
		winnerSeat = getIntent().getIntExtra("ws", -1);

		reviewManager=ReviewManagerFactory.create(this);

		// The review check runs before the null check below, so it happens even if the screen then
		// closes at once.
		if(winnerSeat != -1){
			if(winnerSeat == 0){
				updateLevelProgress();
			}
		}
		
		// With no game or no history, the screen closes before any view is set up.
		if (playing==null || playing.roundHistory==null){
			finish();
			return;
		}
			
		ArrayList<ScoreCard> roundHistory = playing.roundHistory;
		
		if (roundHistory != null) {
			// Copies references into this activity's list. The padding added later goes only to
			// this list, leaving the game's roundHistory unchanged.
			roundCount = roundHistory.size();
			for (int i = 0; i < roundCount; i++) {
				this.roundScores.add(playing.roundHistory.get(i));
			}
			
			setupScoreList(this.roundScores);
		}
		else {
			Toast.makeText(getApplicationContext(), "Something went wrong", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onPause() { 
		super.onPause();
	}
	
	@Override
	protected void onResume() { 
		super.onResume();
	} 

	@Override
	protected void onStart() { 
		super.onStart();
	}
	
	@Override
	protected void onStop() { 
		super.onStop();
	}
	
	/**
	 * Whenever the window regains focus, the panel's alpha goes back to 1 and the immersive flags
	 * are applied again.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
	    super.onWindowFocusChanged(hasFocus);
	    if(hasFocus)
	    	findViewById(R.id.frmScoreParent).setAlpha(1f);
	    	
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) 
			getWindow().getDecorView().setSystemUiVisibility(5894); 
	}
	
	private void enableImmersiveMode() {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 5894: immersive sticky, full screen, hidden navigation, stable layout
			getWindow().getDecorView().setSystemUiVisibility(5894); 
			// Snippet for Immersive FullScreen Mode
			final View decorView = getWindow().getDecorView();
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// Puts back the immersive flags whenever the full-screen bit is cleared, so
					// the system bars hide again.
					if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						decorView.setSystemUiVisibility(5894);
					}
				}
			});
		}
	}
	
	/**
	 * Applies the 12-unit size and the shared typeface to the seat names. tvTopName is styled only
	 * outside the three-player layout.
	 */
	private void styleNameLabels() {
		TextView tvBottomName = findViewById(R.id.tvBottomName);
		tvBottomName.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension( 12));
		tvBottomName.setTypeface(GamePreferences.typeface);

		TextView tvRightName = findViewById(R.id.tvRightName);
		tvRightName.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension( 12));
		tvRightName.setTypeface(GamePreferences.typeface);
		
		TextView tvLeftName = findViewById(R.id.tvLeftName);
		tvLeftName.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension( 12));
		tvLeftName.setTypeface(GamePreferences.typeface);
		
		if (playerCount != 3) {
			TextView tvTopName = findViewById(R.id.tvTopName);
			tvTopName.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension( 12));
			tvTopName.setTypeface(GamePreferences.typeface);			
		}
	}
	
	/**
	 * Back is ignored, so the screen closes only through its buttons or the early finish in
	 * onCreate.
	 */
	@Override
	public void onBackPressed() {
		
	}
	
	/**
	 * The avatar comes either from a drawable resource found by the stored image name, or from an
	 * image file at that path. A file is re-encoded as JPEG at quality 20 and scaled to a quarter
	 * of its width and height, so 800 by 600 becomes 200 by 150. Any failure is printed and seat 0
	 * keeps the picture set earlier.
	 */
	private void loadAvatar() { 
		try {
			if (GamePreferences.isAvatarResource()) { 
				Drawable avatar = getResources().getDrawable(getResources().getIdentifier(GamePreferences.getImageName(), "drawable", this.getPackageName()));
				// setBackground needs API 16. Below that the resource avatar is not applied.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					findViewById(R.id.ivBottomProfile).setBackground(avatar);
					((RoundedImageView) findViewById(R.id.ivBottomProfile)).setImageResource(R.drawable.ivuserframe_green);
				}
			} else {    
				// decodeFile returns null for a missing or unreadable file. The next line then
				// throws, and the catch below handles it.
				Bitmap bitmap = BitmapFactory.decodeFile(GamePreferences.getImageName());
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream);
				byte[] byteArray = stream.toByteArray();
				Bitmap compressedBitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
				Bitmap scaledBitmap = Bitmap.createScaledBitmap(compressedBitmap, (compressedBitmap.getWidth()/4), (compressedBitmap.getHeight()/4), true);                                
				BitmapDrawable drawable = new BitmapDrawable(getResources(), scaledBitmap);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
					findViewById(R.id.ivBottomProfile).setBackground(drawable);
				((RoundedImageView) findViewById(R.id.ivBottomProfile)).setImageResource(R.drawable.ivuserframe_green);
			}
		} catch (Exception | OutOfMemoryError e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Replaces seat 0's picture and name with the local player's stored avatar and upper-cased
	 * name. It runs at the end of setPlayerProfiles, after seat 0's game-supplied values have been
	 * set.
	 */
	public void refreshProfile() {
		loadAvatar();

		((TextView) findViewById(R.id.tvBottomName)).setText(GamePreferences.getPlayerName().toUpperCase());	
	}
}
