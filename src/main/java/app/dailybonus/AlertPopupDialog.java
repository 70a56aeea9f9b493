package app.dailybonus;

import android.app.Activity;
import android.app.Dialog;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorlario.rummy500.R;

import callbacks.DialogCallback;
import utility.GamePreferences;
import utility.GameUtils;
import utility.SoundManager;

/**
 * A non-cancelable popup with a title image, a message and up to two buttons. Like ExitAdDialog
 * without the ad, it shows itself from the constructor, so show() afterwards is a safe no-op. The
 * button actions receive the dialog and decide on the dismiss themselves.
 */
public class AlertPopupDialog extends Dialog {

    final Activity activity;
    private ImageView titleImage;
    private TextView messageText;
    private TextView leftButton, rightButton;

    public AlertPopupDialog(Activity activity) {
        super(activity, R.style.Theme_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_alert_popup);
        setCancelable(false);
        getWindow().getAttributes().windowAnimations = R.style.SlideAnimation;
        this.activity = activity;

        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) findViewById(R.id.frmmain).getLayoutParams();
        param.height = GameUtils.scaleDimension(290);
        param.width = param.height * 450 / 290;
        param = (FrameLayout.LayoutParams) findViewById(R.id.tvTitle).getLayoutParams();
        param.height = GameUtils.scaleDimension(40);
        param.topMargin = GameUtils.scaleDimension(15);
        ((FrameLayout.LayoutParams) findViewById(R.id.llbottombutton).getLayoutParams()).bottomMargin = GameUtils.scaleDimension(30);

        titleImage = findViewById(R.id.tvTitle);
        messageText = findViewById(R.id.tvMessage);
        messageText.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(18));
        messageText.setTypeface(GamePreferences.typeface);
        leftButton = findViewById(R.id.btnleft);
        rightButton = findViewById(R.id.btnRight);
        for (TextView button : new TextView[]{leftButton, rightButton}) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(14));
            button.setTypeface(GamePreferences.typeface);
            LinearLayout.LayoutParams buttonParam = (LinearLayout.LayoutParams) button.getLayoutParams();
            buttonParam.height = GameUtils.scaleDimension(37);
            buttonParam.width = buttonParam.height * 112 / 37;
            buttonParam.leftMargin = buttonParam.rightMargin = buttonParam.height * 10 / 37;
            button.setVisibility(View.GONE);
        }
        show();
    }

    public AlertPopupDialog setTitleImage(int titleImageResId) {
        titleImage.setImageResource(titleImageResId);
        titleImage.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertPopupDialog setMessage(String message) {
        messageText.setText(message.toUpperCase());
        return this;
    }

    public AlertPopupDialog setLeftButton(String buttonText, int buttonBackground, final DialogCallback action) {
        setButton(leftButton, buttonText, buttonBackground, action);
        return this;
    }

    public AlertPopupDialog setRightButton(String buttonText, int buttonBackground, final DialogCallback action) {
        setButton(rightButton, buttonText, buttonBackground, action);
        return this;
    }

    private void setButton(final TextView button, String buttonText, int buttonBackground, final DialogCallback action) {
        button.setText(buttonText.toUpperCase());
        button.setBackgroundResource(buttonBackground);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SoundManager.getInstance(activity).playSound(SoundManager.buttonClickSoundId);
                action.onClick(AlertPopupDialog.this);
            }
        });
    }

    /**
     * Shows the popup unless the activity is finishing or it is already showing, keeping the
     * activity's system UI flags as the other dialogs do.
     */
    @Override
    public void show() {
        if (!activity.isFinishing() && !isShowing()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            super.show();
            getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        }
    }
}
