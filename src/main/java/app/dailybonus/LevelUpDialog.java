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
import android.widget.TextView;

import com.dorlario.rummy500.R;

import callbacks.DialogCallback;
import utility.GamePreferences;
import utility.GameUtils;

/**
 * Reward popup: a base image with the coin and/or diamond amounts (and the level, when given) and
 * a Collect button, plus a Collect 2x button when a listener is set for it. It credits nothing
 * itself; the listeners get the dialog and credit and dismiss. Nothing shows until showAnimated().
 */
public class LevelUpDialog extends Dialog {

    final Activity activity;

    public LevelUpDialog(Activity activity) {
        super(activity, R.style.Theme_Transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_levelup);
        setCancelable(false);
        this.activity = activity;

        FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) findViewById(R.id.ivBase).getLayoutParams();
        param.height = GameUtils.scaleDimension(260);
        param.width = param.height * 360 / 260;
        for (int id : new int[]{R.id.tvCoinAmount, R.id.tvDiamondAmount, R.id.tvLevel, R.id.btnCollect, R.id.btnCollect2x}) {
            ((TextView) findViewById(id)).setTextSize(TypedValue.COMPLEX_UNIT_PX, GameUtils.scaleDimension(20));
            ((TextView) findViewById(id)).setTypeface(GamePreferences.typeface);
        }
    }

    public LevelUpDialog setCoinAmount(long amount) {
        ((TextView) findViewById(R.id.tvCoinAmount)).setText(GameUtils.formatCompactNumber(false, amount));
        findViewById(R.id.llCoin).setVisibility(View.VISIBLE);
        return this;
    }

    public LevelUpDialog setDiamondAmount(long amount) {
        ((TextView) findViewById(R.id.tvDiamondAmount)).setText(String.valueOf(amount));
        findViewById(R.id.llDiamond).setVisibility(View.VISIBLE);
        return this;
    }

    public LevelUpDialog setBaseImage(int drawableRes) {
        ((ImageView) findViewById(R.id.ivBase)).setImageResource(drawableRes);
        return this;
    }

    public LevelUpDialog setLevel(int level) {
        ((TextView) findViewById(R.id.tvLevel)).setText("LEVEL " + level);
        findViewById(R.id.tvLevel).setVisibility(View.VISIBLE);
        return this;
    }

    public LevelUpDialog setCollectListener(final DialogCallback listener) {
        setButton(findViewById(R.id.btnCollect), listener);
        return this;
    }

    public LevelUpDialog setCollect2xListener(final DialogCallback listener) {
        setButton(findViewById(R.id.btnCollect2x), listener);
        return this;
    }

    private void setButton(Button button, final DialogCallback listener) {
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(LevelUpDialog.this);
            }
        });
    }

    /**
     * Shows the popup with its content growing from the centre.
     */
    public void showAnimated() {
        if (activity.isFinishing() || isShowing()) {
            return;
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        show();
        getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        View content = findViewById(R.id.frmmain);
        content.setScaleX(0f);
        content.setScaleY(0f);
        content.animate().scaleX(1f).scaleY(1f).setDuration(300).start();
    }
}
