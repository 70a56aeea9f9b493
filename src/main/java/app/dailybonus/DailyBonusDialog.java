/*
 * Builds and shows a seven-slot daily reward panel. It stores in GamePreferences the date it was
 * built and the slot it offered, so the static dueDayIndex can later work out which slot is due.
 * The constructor writes those preferences, picks rewardAmount from the rewards table, sizes every
 * view through updateLayout, marks earlier slots checked and the current one as today in
 * updateDayStates, and then shows itself unless the activity is finishing. Callers chain
 * setCollectListener and setDoubleCollectListener after construction, so the buttons get their
 * handlers while the dialog is already on screen. The plain button dismisses and reports
 * rewardAmount at once. The double button first runs a rewarded video through
 * DoubleRewardClickListener and AdCompleteListener, which then dismiss and report the same amount.
 */
package app.dailybonus;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlario.rummy500.R;

import java.util.Calendar;

import utility.GamePreferences;
import utility.GameUtils;
import utility.SoundManager;

public class DailyBonusDialog extends Dialog {
    /**
     * Package-private so DoubleRewardClickListener can read it. It is used for the click sound,
     * the finishing check, copying the system UI flags and loading the strings for the video
     * prompt.
     */
    final Activity activity;
    /**
     * Coin reward for each slot, indexed by day slot 0 to 6 to match the seven slot views. Any
     * slot past the end pays the last entry, so slot 9 still pays 2000.
     */
    int[] rewards = {100, 200, 500, 750, 1000, 1500, 2000};
    /**
     * Fixed in the constructor and never rescaled here. Both collect paths and AdCompleteListener
     * pass this same value to the callback, widened from the int table entry.
     */
    long rewardAmount;
    /**
     * Holds the slot as passed until updateDayStates clamps it to the last index. The
     * last-play-day preference written in the constructor keeps the unclamped value.
     */
    private int dayIndex;

    /**
     * dayIndex must be zero or more. Only the upper end is guarded before rewards[dayIndex], so a
     * negative value, such as the -1 that dueDayIndex returns when today's bonus is collected,
     * throws ArrayIndexOutOfBoundsException there, after the preferences have already been
     * written.
     */
    public DailyBonusDialog(Activity activity, int dayIndex) {
        super(activity, R.style.Theme_Transparent);
        // Window features have to be requested before setContentView adds content, otherwise
        // Android throws AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflates the layout that every findViewById in updateLayout, updateDayStates and the
        // listener setters relies on, so it has to run before any of them.
        this.setContentView(R.layout.layout_dailybonus);
        // Back presses and outside touches do not close the dialog. In this code dismiss() is
        // called only from the plain collect click and from AdCompleteListener after the video.
        this.setCancelable(false);

        Window window = this.getWindow();
        // The animation style goes on the window attributes before show(), so it applies when the
        // window appears and when it is dismissed.
        window.getAttributes().windowAnimations = R.style.SlideAnimation;

        this.activity = activity;
        this.dayIndex = dayIndex;

        // Set current date/time values
        Calendar calendar = Calendar.getInstance();
        // These writes happen on every construction, even when the early return below skips
        // showing. Calendar.MONTH is zero-based, so January is stored as 0. Today's bonus stays
        // uncollected until a collect listener marks it collected.
        GamePreferences.setBonusDay(calendar.get(Calendar.DAY_OF_MONTH));
        // dueDayIndex rebuilds the date by passing this year, month and day straight to
        // Calendar.set. Both sides therefore use the same zero-based month and need no conversion.
        GamePreferences.setBonusMonth(calendar.get(Calendar.MONTH));
        GamePreferences.setBonusYear(calendar.get(Calendar.YEAR));
        // This runs on every construction. Building the dialog a second time on a day whose bonus
        // was marked collected makes dueDayIndex report that slot as due again instead of -1.
        GamePreferences.setDailyBonusCollected(false);
        // The day slot shown today, so tomorrow's dueDayIndex can continue the streak.
        GamePreferences.setLastPlayDay(dayIndex);

        // Prevent IndexOutOfBounds
        rewardAmount = (dayIndex < rewards.length) ? rewards[dayIndex] : rewards[rewards.length - 1];
        // Runs before updateDayStates, which overwrites the four value texts this call sets, so
        // the later write wins. With 5000 coins, a 200 reward and 300 offerwall coins,
        // updateLayout shows a total of 5500. updateDayStates then replaces it with 5200, because
        // its total leaves out offerwall coins.
        updateLayout(rewardAmount);

        // Prepare UI
        updateDayStates();

        // When the activity is finishing, the dialog stays built, with its preferences already
        // written, but is not shown. Showing a window over an activity that is going away can fail
        // with a BadTokenException.
        if (activity.isFinishing() || isShowing()) {
            return;
        }

        // The window is non-focusable only around show() and the system UI copy below, and becomes
        // focusable again at the end of the constructor. This way, showing it does not move input
        // focus away from the activity before the dialog has copied the activity's system UI
        // flags.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // show() runs inside the constructor, so callers receive an already visible dialog and
        // attach the button listeners afterwards.
        this.show();

        final View decorView = window.getDecorView();
        // The dialog's decor view takes the activity's current system UI flags, so the dialog
        // matches the activity's bar visibility rather than using its own default.
        decorView.setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        // Re-applies the activity's flags each time the fullscreen bit drops. It reads the
        // activity's flags at that moment, not a copy taken here.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            // Zero after the mask means SYSTEM_UI_FLAG_FULLSCREEN is no longer set for the dialog.
            // Other visibility changes are ignored.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                decorView.setSystemUiVisibility(
                        activity.getWindow().getDecorView().getSystemUiVisibility()
                );
            }
        });

        // Cleared after show() and the flag copy, so the dialog can take input focus from here on.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * The day slot due on the given day, from the date the last bonus was shown (stored by the
     * constructor): when that was today, the same slot again while it is uncollected, else -1; the
     * slot after the last one when it was yesterday, else 0 (the streak starts again).
     */
    public static int dueDayIndex(Calendar today) {
        Calendar last = Calendar.getInstance();
        // clear() wipes the current time fields, so last holds only the stored date at midnight
        // before the date is set.
        last.clear();
        last.set(GamePreferences.getBonusYear(), GamePreferences.getBonusMonth(), GamePreferences.getBonusDay());
        // Matches a same calendar day at any hour, which means the bonus was already offered
        // today.
        if (isSameDay(last, today)) {
            // If slot 2 was offered earlier today and not collected, this returns 2 and the same
            // reward is offered again. Once collected, it returns -1, meaning nothing is due.
            return GamePreferences.isDailyBonusCollected() ? -1 : GamePreferences.getLastPlayDay();
        }
        // add rolls across month and year ends, so a stored last day of a year becomes the first
        // day of the next year and the comparison still holds.
        last.add(Calendar.DAY_OF_YEAR, 1);
        // Yesterday continues the streak: a stored slot 2 gives 3. The result has no upper bound,
        // so after slot 6 it returns 7, 8 and so on, which the constructor pays at the last reward
        // and shows on slot 6. Any date other than today or yesterday, including one later than
        // today, resets to 0.
        return isSameDay(last, today) ? GamePreferences.getLastPlayDay() + 1 : 0;
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        // Two calendars match when their own year and day of the year agree. Hours and minutes are
        // ignored.
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    // Marks the current day and checks off the days before it
    private void updateDayStates() {
        // Clamps so the slot views, which stop at index 6, always have one to mark. A dayIndex of
        // 9 becomes 6, while rewardAmount was already picked before this.
        if (dayIndex >= rewards.length) {
            dayIndex = rewards.length - 1;
        }
        // Each level either marks slot k as today, or checks slot k off and moves on to k+1.
        // Marking hides the lock, sets the label to "TODAY" and swaps in the new_db_bg_green
        // background. For dayIndex 3, slots 0 to 2 show the check image, slot 3 is today, and
        // slots 4 to 6 keep their images from the layout. Labels are one-based: tvday1 belongs to
        // slot 0.
        if (dayIndex == 0) {
            findViewById(R.id.ivLock0).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(R.id.tvday1)).setText("TODAY");
            ((ImageView) findViewById(R.id.ivcoinsBack0)).setImageResource(R.drawable.new_db_bg_green);
        } else {
            ((ImageView) findViewById(R.id.ivLock0)).setImageResource(R.drawable.check_daily_reward);

            if (dayIndex == 1) {
                findViewById(R.id.ivLock1).setVisibility(View.INVISIBLE);
                ((TextView) findViewById(R.id.tvday2)).setText("TODAY");
                ((ImageView) findViewById(R.id.ivcoinsBack1)).setImageResource(R.drawable.new_db_bg_green);
            } else {
                ((ImageView) findViewById(R.id.ivLock1)).setImageResource(R.drawable.check_daily_reward);

                if (dayIndex == 2) {
                    findViewById(R.id.ivLock2).setVisibility(View.INVISIBLE);
                    ((TextView) findViewById(R.id.tvday3)).setText("TODAY");
                    ((ImageView) findViewById(R.id.ivcoinsBack2)).setImageResource(R.drawable.new_db_bg_green);
                } else {
                    ((ImageView) findViewById(R.id.ivLock2)).setImageResource(R.drawable.check_daily_reward);

                    if (dayIndex == 3) {
                        findViewById(R.id.ivLock3).setVisibility(View.INVISIBLE);
                        ((TextView) findViewById(R.id.tvday4)).setText("TODAY");
                        ((ImageView) findViewById(R.id.ivcoinsBack3)).setImageResource(R.drawable.new_db_bg_green);
                    } else {
                        ((ImageView) findViewById(R.id.ivLock3)).setImageResource(R.drawable.check_daily_reward);

                        if (dayIndex == 4) {
                            findViewById(R.id.ivLock4).setVisibility(View.INVISIBLE);
                            ((TextView) findViewById(R.id.tvday5)).setText("TODAY");
                            ((ImageView) findViewById(R.id.ivcoinsBack4)).setImageResource(R.drawable.new_db_bg_green);
                        } else {
                            ((ImageView) findViewById(R.id.ivLock4)).setImageResource(R.drawable.check_daily_reward);

                            if (dayIndex == 5) {
                                findViewById(R.id.ivLock5).setVisibility(View.INVISIBLE);
                                ((TextView) findViewById(R.id.tvday6)).setText("TODAY");
                                ((ImageView) findViewById(R.id.ivcoinsBack5)).setImageResource(R.drawable.new_db_bg_green);
                            } else {
                                ((ImageView) findViewById(R.id.ivLock5)).setImageResource(R.drawable.check_daily_reward);

                                if (dayIndex == 6) {
                                    findViewById(R.id.ivLock6).setVisibility(View.INVISIBLE);
                                    ((TextView) findViewById(R.id.tvday7)).setText("TODAY");
                                    ((ImageView) findViewById(R.id.ivcoinsBack6)).setImageResource(R.drawable.new_db_bg_green);
                                } else {
                                    ((ImageView) findViewById(R.id.ivLock6)).setImageResource(R.drawable.check_daily_reward);
                                }
                            }
                        }
                    }
                }
            }
        }

        // Overwrites the values updateLayout wrote. The offerwall count becomes compact-formatted
        // like the others, and the collect total becomes coins plus rewardAmount, without
        // offerwall coins. Coins are read from GamePreferences again, not reused.
        long coinAmount = GamePreferences.getCoins();
        ((TextView) findViewById(R.id.tv_userCoin_value))
                .setText(GameUtils.formatCompactNumber(false, coinAmount));
        ((TextView) findViewById(R.id.tv_yougot_value))
                .setText(GameUtils.formatCompactNumber(false, rewardAmount));
        ((TextView) findViewById(R.id.tv_offerwall_value))
                .setText(GameUtils.formatCompactNumber(false, GamePreferences.getOfferwallCoins()));
        ((TextView) findViewById(R.id.tv_collect_value))
                .setText(GameUtils.formatCompactNumber(false, coinAmount + rewardAmount));
    }

    /**
     * Returns this so calls can be chained after the constructor. Calling it again replaces the
     * handler on btn_Collect2x with a new DoubleRewardClickListener; until it is called, that
     * button has no handler from this code.
     */
    public DailyBonusDialog setDoubleCollectListener(RewardCallback listener) {
        findViewById(R.id.btn_Collect2x).setOnClickListener(new DoubleRewardClickListener(this, listener));
        return this;
    }

    /**
     * Returns this for chaining, and a repeated call replaces the previous handler. The handler
     * dismisses before calling the callback, the same order AdCompleteListener uses, so the
     * callback runs after dismiss() has been requested.
     */
    public DailyBonusDialog setCollectListener(RewardCallback listener) {
        findViewById(R.id.btn_Collect).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                dismiss();
                listener.onRewardClaimed(rewardAmount);
            }
        });
        return this;
    }

    /**
     * Sizes each view from a design value through GameUtils.scaleDimension. Widths and margins
     * come from the scaled height through integer ratios, so each image keeps its design shape. If
     * scaleDimension(116) returns 150, the day-0 left margin is 150 * 5 / 116 = 6, because integer
     * division drops the 0.47. collectedCoins fills the "you got" text; the constructor passes
     * rewardAmount.
     */
    public void updateLayout(long collectedCoins) {
        ((FrameLayout.LayoutParams)
                findViewById(R.id.frmtitle).getLayoutParams())
                .height = GameUtils.scaleDimension(60);

        ((FrameLayout.LayoutParams)
                findViewById(R.id.tvTitle).getLayoutParams())
                .height = GameUtils.scaleDimension(25);

        LinearLayout.LayoutParams params;

        // Each LayoutParams cast has to match the view's parent type in the layout: LinearLayout
        // for the slots and FrameLayout for their images. A mismatch throws ClassCastException at
        // the cast.
        params = (LinearLayout.LayoutParams) findViewById(R.id.frm_day_0).getLayoutParams();
        params.height = GameUtils.scaleDimension(116);
        // Day 0 gets only a left margin, day 1 gets both, and days 2 to 6 get only a right one.
        // Every gap between slots and at both ends is therefore 5 design units.
        params.leftMargin = params.height * 5 / 116;

        FrameLayout.LayoutParams frameParams;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.iv_bg_day_0).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(48);
        // Width follows the 58:48 drawable shape. A scaled height of 96 gives a width of 116 and a
        // top margin of 20.
        frameParams.width = frameParams.height * 58 / 48;
        frameParams.topMargin = frameParams.height * 10 / 48;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ll_hader_day_0).getLayoutParams();
        frameParams.topMargin = GameUtils.scaleDimension(12);

        // A 16 by 16 coin icon with 2/16 of its width on every side, so a 32-pixel icon gets
        // 4-pixel margins.
        params = (LinearLayout.LayoutParams) findViewById(R.id.iv_coin_day_0).getLayoutParams();
        params.width = GameUtils.scaleDimension(16);
        params.height = GameUtils.scaleDimension(16);
        params.setMargins(
                params.width * 2 / 16,
                params.width * 2 / 16,
                params.width * 2 / 16,
                params.width * 2 / 16
        );

        TextView tv;
        tv = findViewById(R.id.tv_coinValue_day0);
        // The sizes from scaleDimension are used as pixel layout values, so text size is given in
        // px too rather than as sp, which would be scaled a second time.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));
        tv.setTypeface(GamePreferences.typeface);

        params = (LinearLayout.LayoutParams) findViewById(R.id.frm_day_1).getLayoutParams();
        params.height = GameUtils.scaleDimension(116);
        params.rightMargin = params.height * 5 / 116;
        params.leftMargin = params.height * 5 / 116;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.iv_bg_day_1).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(41);
        frameParams.width = frameParams.height * 59 / 41;
        frameParams.topMargin = frameParams.height * 15 / 41;

        // The seven coin backgrounds share one 97:35 size. updateDayStates changes only today's
        // image, and the image keeps these params.
        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ivcoinsBack0).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(35);
        frameParams.width = frameParams.height * 97 / 35;
        frameParams.topMargin = frameParams.height * 13 / 35;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ivcoinsBack1).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(35);
        frameParams.width = frameParams.height * 97 / 35;
        frameParams.topMargin = frameParams.height * 13 / 35;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ivcoinsBack2).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(35);
        frameParams.width = frameParams.height * 97 / 35;
        frameParams.topMargin = frameParams.height * 13 / 35;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ivcoinsBack3).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(35);
        frameParams.width = frameParams.height * 97 / 35;
        frameParams.topMargin = frameParams.height * 13 / 35;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ivcoinsBack4).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(35);
        frameParams.width = frameParams.height * 97 / 35;
        frameParams.topMargin = frameParams.height * 13 / 35;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ivcoinsBack5).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(35);
        frameParams.width = frameParams.height * 97 / 35;
        frameParams.topMargin = frameParams.height * 13 / 35;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ivcoinsBack6).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(35);
        frameParams.width = frameParams.height * 97 / 35;
        frameParams.topMargin = frameParams.height * 13 / 35;

        // The seven lock images fill the full 116 slot height at 97:116. updateDayStates hides
        // today's lock and puts the check image into earlier ones inside these bounds.
        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ivLock0).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(116);
        frameParams.width = frameParams.height * 97 / 116;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ivLock1).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(116);
        frameParams.width = frameParams.height * 97 / 116;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ivLock2).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(116);
        frameParams.width = frameParams.height * 97 / 116;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ivLock3).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(116);
        frameParams.width = frameParams.height * 97 / 116;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ivLock4).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(116);
        frameParams.width = frameParams.height * 97 / 116;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ivLock5).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(116);
        frameParams.width = frameParams.height * 97 / 116;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ivLock6).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(116);
        frameParams.width = frameParams.height * 97 / 116;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ll_hader_day_1).getLayoutParams();
        // Days 1 to 6 use a header offset of 13 units, while day 0 uses 12.
        frameParams.topMargin = GameUtils.scaleDimension(13);

        params = (LinearLayout.LayoutParams) findViewById(R.id.iv_coin_day_1).getLayoutParams();
        params.width = GameUtils.scaleDimension(16);
        params.height = GameUtils.scaleDimension(16);
        params.setMargins(
                params.width * 2 / 16,
                params.width * 2 / 16,
                params.width * 2 / 16,
                params.width * 2 / 16
        );

        tv = findViewById(R.id.tv_coinValue_day1);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));
        tv.setTypeface(GamePreferences.typeface);

        params = (LinearLayout.LayoutParams) findViewById(R.id.frm_day_2).getLayoutParams();
        params.height = GameUtils.scaleDimension(116);
        params.rightMargin = params.height * 5 / 116;

        // Each day's background image has its own design size and ratio, so these numbers differ
        // from day to day and are not interchangeable.
        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.iv_bg_day_2).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(46);
        frameParams.width = frameParams.height * 72 / 46;
        frameParams.topMargin = frameParams.height * 15 / 46;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ll_hader_day_2).getLayoutParams();
        frameParams.topMargin = GameUtils.scaleDimension(13);

        params = (LinearLayout.LayoutParams) findViewById(R.id.iv_coin_day_2).getLayoutParams();
        params.width = GameUtils.scaleDimension(16);
        params.height = GameUtils.scaleDimension(16);
        params.setMargins(
                params.width * 2 / 16,
                params.width * 2 / 16,
                params.width * 2 / 16,
                params.width * 2 / 16
        );

        tv = findViewById(R.id.tv_coinValue_day2);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));
        tv.setTypeface(GamePreferences.typeface);

        params = (LinearLayout.LayoutParams) findViewById(R.id.frm_day_3).getLayoutParams();
        params.height = GameUtils.scaleDimension(116);
        params.rightMargin = params.height * 5 / 116;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.iv_bg_day_3).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(44);
        frameParams.width = frameParams.height * 55 / 44;
        frameParams.topMargin = frameParams.height * 15 / 44;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ll_hader_day_3).getLayoutParams();
        frameParams.topMargin = GameUtils.scaleDimension(13);

        params = (LinearLayout.LayoutParams) findViewById(R.id.iv_coin_day_3).getLayoutParams();
        params.width = GameUtils.scaleDimension(16);
        params.height = GameUtils.scaleDimension(16);
        params.setMargins(
                params.width * 2 / 16,
                params.width * 2 / 16,
                params.width * 2 / 16,
                params.width * 2 / 16
        );

        tv = findViewById(R.id.tv_coinValue_day3);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));
        tv.setTypeface(GamePreferences.typeface);

        params = (LinearLayout.LayoutParams) findViewById(R.id.frm_day_4).getLayoutParams();
        params.height = GameUtils.scaleDimension(116);
        params.rightMargin = params.height * 5 / 116;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.iv_bg_day_4).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(45);
        frameParams.width = frameParams.height * 54 / 45;
        frameParams.topMargin = frameParams.height * 13 / 45;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ll_hader_day_4).getLayoutParams();
        frameParams.topMargin = GameUtils.scaleDimension(13);

        params = (LinearLayout.LayoutParams) findViewById(R.id.iv_coin_day_4).getLayoutParams();
        params.width = GameUtils.scaleDimension(16);
        params.height = GameUtils.scaleDimension(16);
        params.setMargins(
                params.width * 2 / 16,
                params.width * 2 / 16,
                params.width * 2 / 16,
                params.width * 2 / 16
        );

        tv = findViewById(R.id.tv_coinValue_day4);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));
        tv.setTypeface(GamePreferences.typeface);

        params = (LinearLayout.LayoutParams) findViewById(R.id.frm_day_5).getLayoutParams();
        params.height = GameUtils.scaleDimension(116);
        params.rightMargin = params.height * 5 / 116;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.iv_bg_day_5).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(48);
        frameParams.width = frameParams.height * 73 / 48;
        frameParams.topMargin = frameParams.height * 15 / 48;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ll_hader_day_5).getLayoutParams();
        frameParams.topMargin = GameUtils.scaleDimension(13);

        params = (LinearLayout.LayoutParams) findViewById(R.id.iv_coin_day_5).getLayoutParams();
        params.width = GameUtils.scaleDimension(16);
        params.height = GameUtils.scaleDimension(16);
        params.setMargins(
                params.width * 2 / 16,
                params.width * 2 / 16,
                params.width * 2 / 16,
                params.width * 2 / 16
        );

        tv = findViewById(R.id.tv_coinValue_day5);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));
        tv.setTypeface(GamePreferences.typeface);

        params = (LinearLayout.LayoutParams) findViewById(R.id.frm_day_6).getLayoutParams();
        params.height = GameUtils.scaleDimension(116);
        params.rightMargin = params.height * 5 / 116;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.iv_bg_day_6).getLayoutParams();
        frameParams.height = GameUtils.scaleDimension(48);
        frameParams.width = frameParams.height * 58 / 48;
        frameParams.topMargin = frameParams.height * 15 / 48;

        frameParams = (FrameLayout.LayoutParams) findViewById(R.id.ll_hader_day_6).getLayoutParams();
        frameParams.topMargin = GameUtils.scaleDimension(13);

        params = (LinearLayout.LayoutParams) findViewById(R.id.iv_coin_day_6).getLayoutParams();
        params.width = GameUtils.scaleDimension(16);
        params.height = GameUtils.scaleDimension(16);
        params.setMargins(
                params.width * 2 / 16,
                params.width * 2 / 16,
                params.width * 2 / 16,
                params.width * 2 / 16
        );

        tv = findViewById(R.id.tv_coinValue_day6);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));
        tv.setTypeface(GamePreferences.typeface);

        tv = findViewById(R.id.tv_userCoin);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        tv.setTypeface(GamePreferences.typeface);

        // The four info boxes for coins, reward, offerwall and total share a height of 37, a
        // 113:37 width and a 5/37 margin. A scaled height of 74 gives a width of 226 and margins
        // of 10.
        params = (LinearLayout.LayoutParams) findViewById(R.id.ll_userCoin).getLayoutParams();
        params.height = GameUtils.scaleDimension(37);
        params.width = params.height * 113 / 37;
        params.setMargins(
                params.height * 5 / 37,
                params.height * 5 / 37,
                params.height * 5 / 37,
                params.height * 5 / 37
        );

        params = (LinearLayout.LayoutParams) findViewById(R.id.iv_coin_img1).getLayoutParams();
        params.width = GameUtils.scaleDimension(16);
        params.height = GameUtils.scaleDimension(16);
        // Here the right margin is derived from the icon's width. For the other three icons it is
        // scaled directly from 5, and the two can differ through rounding.
        params.rightMargin = params.width * 5 / 16;

        tv = findViewById(R.id.tv_userCoin_value);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        tv.setTypeface(GamePreferences.typeface);

        tv = findViewById(R.id.tv_yougot);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        tv.setTypeface(GamePreferences.typeface);

        params = (LinearLayout.LayoutParams) findViewById(R.id.ll_tv_yougot).getLayoutParams();
        params.height = GameUtils.scaleDimension(37);
        params.width = params.height * 113 / 37;
        params.setMargins(
                params.height * 5 / 37,
                params.height * 5 / 37,
                params.height * 5 / 37,
                params.height * 5 / 37
        );

        params = (LinearLayout.LayoutParams) findViewById(R.id.iv_coin_img2).getLayoutParams();
        // The chained assignment gives width and height the same scaled 16.
        params.width = params.height = GameUtils.scaleDimension(16);
        params.rightMargin = GameUtils.scaleDimension(5);

        tv = findViewById(R.id.tv_yougot_value);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        tv.setTypeface(GamePreferences.typeface);

        tv = findViewById(R.id.tv_offerwall);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        tv.setTypeface(GamePreferences.typeface);

        params = (LinearLayout.LayoutParams) findViewById(R.id.ll_offerwall).getLayoutParams();
        params.height = GameUtils.scaleDimension(37);
        params.width = params.height * 113 / 37;
        params.setMargins(
                params.height * 5 / 37,
                params.height * 5 / 37,
                params.height * 5 / 37,
                params.height * 5 / 37
        );

        params = (LinearLayout.LayoutParams) findViewById(R.id.iv_coin_img3).getLayoutParams();
        params.width = params.height = GameUtils.scaleDimension(16);
        params.rightMargin = GameUtils.scaleDimension(5);

        tv = findViewById(R.id.tv_offerwall_value);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        tv.setTypeface(GamePreferences.typeface);

        tv = findViewById(R.id.tv_collect);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        tv.setTypeface(GamePreferences.typeface);

        params = (LinearLayout.LayoutParams) findViewById(R.id.ll_collect).getLayoutParams();
        params.height = GameUtils.scaleDimension(37);
        params.width = params.height * 113 / 37;
        params.setMargins(
                params.height * 5 / 37,
                params.height * 5 / 37,
                params.height * 5 / 37,
                params.height * 5 / 37
        );

        params = (LinearLayout.LayoutParams) findViewById(R.id.iv_coin_img4).getLayoutParams();
        params.width = params.height = GameUtils.scaleDimension(16);
        params.rightMargin = GameUtils.scaleDimension(5);

        tv = findViewById(R.id.tv_collect_value);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
        tv.setTypeface(GamePreferences.typeface);

        params = (LinearLayout.LayoutParams) findViewById(R.id.ll_btn_bottom).getLayoutParams();
        params.setMargins(
                GameUtils.scaleDimension(10),
                GameUtils.scaleDimension(10),
                GameUtils.scaleDimension(10),
                GameUtils.scaleDimension(10)
        );

        // The plain collect button is 43 high at 129:43, so a height of 86 gives a width of 258.
        Button btn = findViewById(R.id.btn_Collect);
        params = (LinearLayout.LayoutParams) btn.getLayoutParams();
        params.height = GameUtils.scaleDimension(43);
        params.width = params.height * 129 / 43;
        btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(15));
        btn.setTypeface(GamePreferences.typeface);

        // The double button is 58 high, taller than the plain one, with a left gap of 20/58 of its
        // height. A height of 116 gives a width of 258 and a gap of 40.
        params = (LinearLayout.LayoutParams) findViewById(R.id.btn_Collect2x).getLayoutParams();
        params.height = GameUtils.scaleDimension(58);
        params.width = params.height * 129 / 58;
        params.leftMargin = params.height * 20 / 58;

        // 15 units of top padding lower the label inside the taller button. The value texts set
        // after this are overwritten by updateDayStates when called from the constructor. When
        // updateLayout is called on its own later, its texts stay, including a total that counts
        // offerwall coins.
        findViewById(R.id.btn_Collect2x).setPadding(0, GameUtils.scaleDimension(15), 0, 0);
        ((Button) findViewById(R.id.btn_Collect2x)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                GameUtils.scaleDimension(15)
        );
        ((Button) findViewById(R.id.btn_Collect2x)).setTypeface(GamePreferences.typeface);

        ((TextView) findViewById(R.id.tv_userCoin_value))
                .setText(GameUtils.formatCompactNumber(false, GamePreferences.getCoins()));
        ((TextView) findViewById(R.id.tv_yougot_value))
                .setText(GameUtils.formatCompactNumber(false, collectedCoins));
        ((TextView) findViewById(R.id.tv_offerwall_value))
                .setText(String.valueOf(GamePreferences.getOfferwallCoins()));
        ((TextView) findViewById(R.id.tv_collect_value))
                .setText(GameUtils.formatCompactNumber(
                        true,
                        GamePreferences.getCoins() + collectedCoins + GamePreferences.getOfferwallCoins())
                );
        ((TextView) findViewById(R.id.tvday1)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                GameUtils.scaleDimension(15)
        );
        ((TextView) findViewById(R.id.tvday2)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                GameUtils.scaleDimension(15)
        );
        ((TextView) findViewById(R.id.tvday3)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                GameUtils.scaleDimension(15)
        );
        ((TextView) findViewById(R.id.tvday4)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                GameUtils.scaleDimension(15)
        );
        ((TextView) findViewById(R.id.tvday5)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                GameUtils.scaleDimension(15)
        );
        ((TextView) findViewById(R.id.tvday6)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                GameUtils.scaleDimension(15)
        );
        ((TextView) findViewById(R.id.tvday7)).setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                GameUtils.scaleDimension(15)
        );

        ((TextView) findViewById(R.id.tvday1)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvday2)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvday3)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvday4)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvday5)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvday6)).setTypeface(GamePreferences.typeface);
        ((TextView) findViewById(R.id.tvday7)).setTypeface(GamePreferences.typeface);
    }

    // Callback for reward interaction
    public interface RewardCallback {
        /**
         * Receives the base reward of the current slot from both buttons, after dismiss(). The
         * double button passes the same amount, and nothing here doubles it.
         */
        void onRewardClaimed(long amount);
    }
}
