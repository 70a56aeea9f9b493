/*
 * Builds a non-cancelable exit dialog that holds a native ad slot, a message, a title image and
 * optional left, right and close buttons. The constructor inflates the layout, then initViews
 * sizes every view in proportion to scaled heights, requests a native ad and shows the dialog at
 * once unless the activity is finishing. The setters run after that: each reveals a hidden view,
 * wires its click, and returns this for chaining. When the ad arrives, populateNativeAd fills a
 * separately inflated NativeAdView, which is then placed in the nativAd frame.
 */
package app.dailybonus;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorlario.rummy500.R;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import TelriZa.NativeAdCallback;
import callbacks.DialogCallback;
import utility.GamePreferences;
import utility.GameUtils;
import utility.SoundManager;

public class ExitAdDialog extends Dialog {

    private ImageView titleImage;
    private TextView messageText;
    private TextView leftButton, rightButton;
    private Button closeButton;
    private Activity activity;

    public ExitAdDialog(Activity activity) {
        super(activity, R.style.Theme_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_exit_ad);
        // Back presses and outside taps do not close the dialog, so it closes only through what
        // the button callbacks do.
        setCancelable(false);
        getWindow().getAttributes().windowAnimations = R.style.SlideAnimation;
        this.activity = activity;
        // initViews needs activity to be set first, because it inflates the ad view with the
        // activity's inflater and checks whether the activity is finishing.
        initViews();
    }

    /**
     * With a non-null ad, hides the progress view, sizes the ad's views, fills each asset and
     * binds the ad; with null, shows the progress view and makes the content invisible instead.
     */
    private void populateNativeAd(NativeAd nativeAd, NativeAdView adView) {
        if (nativeAd != null) {
            adView.findViewById(R.id.frm_main).setVisibility(View.VISIBLE);
            adView.findViewById(R.id.prsAd).setVisibility(View.GONE);
            // The progress view is sized here even though it is hidden, so it already has the
            // right size if it is shown later.
            FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) adView.findViewById(R.id.prsAd).getLayoutParams();
            param.width = param.height = GameUtils.scaleDimension(40);
            param = (FrameLayout.LayoutParams) adView.findViewById(R.id.frm_main).getLayoutParams();
            param.height = GameUtils.scaleDimension(95);
            // Width keeps a 260:95 ratio to the height; if scaleDimension(95) returned 190, the
            // width would be 190 * 260 / 95 = 520.
            param.width = param.height * 260 / 95;

            LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) adView.findViewById(R.id.tv_ad).getLayoutParams();
            linearParam.width = linearParam.height = GameUtils.scaleDimension(15);
            linearParam.rightMargin = GameUtils.scaleDimension(3);
            linearParam = (LinearLayout.LayoutParams) adView.findViewById(R.id.ad_app_icon).getLayoutParams();
            linearParam.width = linearParam.height = GameUtils.scaleDimension(68);
            // Integer math on the icon width: a width of 136 gives a left margin of 136 * 5 / 68 =
            // 10.
            linearParam.leftMargin = linearParam.width * 5 / 68;
            linearParam = (LinearLayout.LayoutParams) adView.findViewById(R.id.lintext).getLayoutParams();
            linearParam.setMargins(GameUtils.scaleDimension(5), GameUtils.scaleDimension(2), GameUtils.scaleDimension(15), GameUtils.scaleDimension(3));
            linearParam = (LinearLayout.LayoutParams) adView.findViewById(R.id.ad_call_to_action).getLayoutParams();
            linearParam.height = GameUtils.scaleDimension(25);
            linearParam.topMargin = GameUtils.scaleDimension(3);
            ((TextView) adView.findViewById(R.id.tv_ad)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(10));
            ((TextView) adView.findViewById(R.id.ad_headline)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(13));
            ((Button) adView.findViewById(R.id.ad_call_to_action)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(12));
            // Each asset view is registered with the NativeAdView before it is filled, so the
            // getters below return these same views.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
            // An absent icon is hidden rather than left showing an empty image; the call-to-action
            // and rating below follow the same rule.
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
            if (nativeAd.getCallToAction() == null) {
                adView.getCallToActionView().setVisibility(View.GONE);
            } else {
                adView.getCallToActionView().setVisibility(View.VISIBLE);
                ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
            }
            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.GONE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
            // Called last, after every asset view is registered and filled, to bind the ad to this
            // view.
            adView.setNativeAd(nativeAd);
        } else {
            adView.findViewById(R.id.prsAd).setVisibility(View.VISIBLE);
            adView.findViewById(R.id.frm_main).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sizes the dialog's views, hides all buttons, requests the ad and shows the dialog; the
     * setters must therefore find their views already hidden and the dialog already on screen.
     */
    private void initViews() {

        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) findViewById(R.id.frmmain).getLayoutParams();
        param.height = GameUtils.scaleDimension(290);
        // The main frame keeps a 450:290 ratio: a scaled height of 580 gives a width of 580 * 450
        // / 290 = 900.
        param.width = param.height * 450 / 290;

        param = (FrameLayout.LayoutParams) findViewById(R.id.tvTitle).getLayoutParams();
        param.height = GameUtils.scaleDimension(20);
        // Each title margin is height * 10 / 20, that is half the title height, using integer
        // division.
        param.setMargins(param.height * 10 / 20,
                param.height * 10 / 20,
                param.height * 10 / 20,
                param.height * 10 / 20);

        param = (FrameLayout.LayoutParams) findViewById(R.id.frmContent).getLayoutParams();
        param.height = GameUtils.scaleDimension(150);
        param.width = param.height * 390 / 150;
        // The bottom margin is 3/150 of the height, so a height of 300 gives 6.
        param.bottomMargin = param.height * 3 / 150;

        LinearLayout.LayoutParams linearParam = (LinearLayout.LayoutParams) findViewById(R.id.nativAd).getLayoutParams();
        linearParam.height = GameUtils.scaleDimension(95);
        linearParam.width = linearParam.height * 260 / 95;
        // The top margin is 5/95 of the ad frame's height: a height of 190 gives 10.
        linearParam.topMargin = linearParam.height * 5 / 95;

        ((FrameLayout.LayoutParams) findViewById(R.id.llbottombutton).getLayoutParams()).bottomMargin = GameUtils.scaleDimension(30);

        param = (FrameLayout.LayoutParams) findViewById(R.id.btnClose).getLayoutParams();
        param.height = GameUtils.scaleDimension(50);
        param.width = param.height;
        // Margins follow the button height: a height of 100 gives a top margin of 26 and a right
        // margin of 8.
        param.topMargin = (param.height * 13) / 50;
        param.rightMargin = (param.height * 4) / 50;

        TextView textView = findViewById(R.id.tvMessage);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(18));
        textView.setTypeface(GamePreferences.typeface);
        textView.setPadding(GameUtils.scaleDimension(2), GameUtils.scaleDimension(2), GameUtils.scaleDimension(2), GameUtils.scaleDimension(2));

        textView = findViewById(R.id.btnleft);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));
        textView.setTypeface(GamePreferences.typeface);

        textView = findViewById(R.id.btnRight);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));
        textView.setTypeface(GamePreferences.typeface);

        linearParam = (LinearLayout.LayoutParams) findViewById(R.id.btnleft).getLayoutParams();
        linearParam.height = GameUtils.scaleDimension(37);
        linearParam.width = linearParam.height * 112 / 37;

        linearParam = (LinearLayout.LayoutParams) findViewById(R.id.btnRight).getLayoutParams();
        linearParam.height = GameUtils.scaleDimension(37);
        linearParam.width = linearParam.height * 112 / 37;
        // Only the right button gets a left margin, which is the gap between the two buttons; a
        // height of 74 gives 74 * 20 / 37 = 40.
        linearParam.leftMargin = linearParam.height * 20 / 37;

        titleImage = findViewById(R.id.tvTitle);
        messageText = findViewById(R.id.tvMessage);
        messageText.setTypeface(GamePreferences.typeface);
        leftButton = findViewById(R.id.btnleft);
        leftButton.setTypeface(GamePreferences.typeface);
        // The buttons start hidden and are shown only by setLeftButton, setRightButton or
        // setCloseAction.
        leftButton.setVisibility(View.GONE);
        rightButton = findViewById(R.id.btnRight);
        rightButton.setTypeface(GamePreferences.typeface);
        rightButton.setVisibility(View.GONE);
        closeButton = findViewById(R.id.btnClose);
        closeButton.setVisibility(View.GONE);
        rightButton.setVisibility(View.GONE);
        leftButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        FrameLayout frameLayout = findViewById(R.id.nativAd);
        // Inflated with no parent so that the callback below can add it to the ad frame later.
        final NativeAdView adView = (NativeAdView) activity.getLayoutInflater().inflate(R.layout.nativead_exit_popup, null);
        // The callback can run after the constructor has returned and the dialog is on screen, so
        // the ad appears in a dialog that is already visible.
        GameUtils.getInstance().adManager.requestNativeAd(new NativeAdCallback() {

            @Override
            public void onNativeAdReady(NativeAd nativeAd) {
                // On success, removeAllViews drops whatever the frame held before the filled ad
                // view is added.
                if (nativeAd != null) {
                    populateNativeAd(nativeAd, adView);
                    frameLayout.removeAllViews();
                    frameLayout.addView(adView);
                } else {
                    // Without an ad, the view is added with only its progress indicator visible;
                    // the frame is not cleared first.
                    adView.findViewById(R.id.frm_main).setVisibility(View.GONE);
                    adView.findViewById(R.id.prsAd).setVisibility(View.VISIBLE);
                    frameLayout.addView(adView);
                }
            }
        });

        // Skip if the activity is finishing or the dialog is already showing
        if (!activity.isFinishing() && !isShowing()) {
            // The window is made unfocusable while it is shown so it does not take focus before
            // the activity's system-UI flags are copied onto it; clearing the flag afterwards lets
            // its buttons take input again.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // Display the dialog
            show();
            // Copy the activity's system UI visibility to the dialog
            getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            activity.overridePendingTransition(R.anim.outfromleft, 0);
        }
    }

    /**
     * Shows the close button; a tap plays the click sound and passes this dialog to the callback,
     * which decides whether to dismiss it.
     */
    public ExitAdDialog setCloseAction(final DialogCallback action) {
        if (closeButton != null) {
            closeButton.setVisibility(View.VISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                    action.onClick(ExitAdDialog.this);
                }
            });
        }
        return this;
    }

    /**
     * The text is shown in upper case; a null message throws before anything is shown.
     */
    public ExitAdDialog setMessage(String message) {
        if (messageText != null) {
            messageText.setText(message.toUpperCase());
            messageText.setVisibility(View.VISIBLE);
        }
        return this;
    }

    /**
     * The button disables itself before calling the callback, so repeated taps cannot run it
     * twice; nothing here enables it again.
     */
    public ExitAdDialog setLeftButton(String buttonText, int buttonBackground, final DialogCallback action) {
        if (leftButton != null) {
            leftButton.setText(buttonText.toUpperCase());
            leftButton.setBackgroundResource(buttonBackground);
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                    leftButton.setEnabled(false);
                    action.onClick(ExitAdDialog.this);
                }
            });
        }
        return this;
    }

    /**
     * Same as setLeftButton, for the right button.
     */
    public ExitAdDialog setRightButton(String buttonText, final int buttonBackground, final DialogCallback action) {
        if (rightButton != null) {
            rightButton.setText(buttonText.toUpperCase());
            rightButton.setBackgroundResource(buttonBackground);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                    rightButton.setEnabled(false);
                    action.onClick(ExitAdDialog.this);
                }
            });
        }
        return this;
    }

    /**
     * Shows the dialog with the same unfocusable-window step the constructor uses, and skips it if
     * the activity is finishing or the dialog is already up; with no activity it just calls
     * show().
     */
    public void showSafely() {
        if (activity != null) {
            if (!activity.isFinishing() && !isShowing()) {
                if (getWindow() != null) {
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
                show();
                if (getWindow() != null) {
                    getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
                GameUtils.enableImmersiveMode(ExitAdDialog.this.getWindow());
                activity.overridePendingTransition(R.anim.outfromleft, 0);
            }
        } else {
            show();
        }
    }

    /**
     * Sets the given drawable resource on the title image, makes it visible and returns this.
     */
    public ExitAdDialog setTitleImage(int titleImageResId) {
        if (messageText != null) {
            titleImage.setImageResource(titleImageResId);
            titleImage.setVisibility(View.VISIBLE);
        }
        return this;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the dialog gains focus on API 19 or later, the flags are set again to hide the
        // status and navigation bars in sticky immersive mode and to lay content out behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
