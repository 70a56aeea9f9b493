/*
 * Renders a signed amount or other short text as a bitmap built from per-character image
 * resources, and can float that bitmap briefly above a view. showFloatingAmount formats the amount
 * and hands it to buildAmountBitmap. That method looks up each character in the symbol table,
 * picks the matching image from the green or red table, shrinks it with scaleBitmap, and draws the
 * images side by side on one canvas. The activity passed to buildAmountBitmap replaces the stored
 * one, so later floating labels go into that activity's layout.
 */
package utility;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dorlario.rummy500.R;

import java.util.ArrayList;

public class AmountDrawer {
    /**
     * Used to decode resources and to find the frmTemp overlay; buildAmountBitmap overwrites it on
     * every call.
     */
    private Activity activity;
    /**
     * Characters that can be drawn; position j here selects position j in both drawable tables, so
     * the three arrays must keep the same order and length.
     */
    private char[] symbols;

    /**
     * Image resource ids per symbol in green and red variants; the ':' slot holds the same red
     * image in both.
     */
    private int[] greenDrawables, redDrawables;

    /**
     * Forces the text color; passing null to buildAmountBitmap instead lets the leading sign pick
     * the color.
     */
    public enum AmountColor {
        RED,
        GREEN
    }

    public AmountDrawer(Activity activity) {
        char[] symbolChars = new char[18];
        symbolChars[0] = '0';
        symbolChars[1] = '1';
        symbolChars[2] = '2';
        symbolChars[3] = '3';
        symbolChars[4] = '4';
        symbolChars[5] = '5';
        symbolChars[6] = '6';
        symbolChars[7] = '7';
        symbolChars[8] = '8';
        symbolChars[9] = '9';
        symbolChars[10] = 'K';
        symbolChars[11] = 'M';
        symbolChars[12] = 'B';
        symbolChars[13] = 'T';
        symbolChars[14] = '.';
        symbolChars[15] = '-';
        symbolChars[16] = '+';
        symbolChars[17] = ':';
        symbols = symbolChars;
        greenDrawables = new int[]{R.drawable.tx_0_g, R.drawable.tx_1_g, R.drawable.tx_2_g, R.drawable.tx_3_g, R.drawable.tx_4_g, R.drawable.tx_5_g, R.drawable.tx_6_g, R.drawable.tx_7_g, R.drawable.tx_8_g, R.drawable.tx_9_g, R.drawable.tx_k_g, R.drawable.tx_m_g, R.drawable.tx_b_g, R.drawable.tx_t_g, R.drawable.tx_dot_g, R.drawable.tx_mns_g, R.drawable.tx_pls_g, R.drawable.tx_colon_r};
        redDrawables = new int[]{R.drawable.tx_0_r, R.drawable.tx_1_r, R.drawable.tx_2_r, R.drawable.tx_3_r, R.drawable.tx_4_r, R.drawable.tx_5_r, R.drawable.tx_6_r, R.drawable.tx_7_r, R.drawable.tx_8_r, R.drawable.tx_9_r, R.drawable.tx_k_r, R.drawable.tx_m_r, R.drawable.tx_b_r, R.drawable.tx_t_r, R.drawable.tx_dot_r, R.drawable.tx_mns_r, R.drawable.tx_pls_r, R.drawable.tx_colon_r};
        this.activity = activity;
    }

    /**
     * Places the label at the view's window position, shifted right by 7 scaled units; the bitmap
     * is built on the calling thread and only the view work is posted to the UI thread.
     */
    public void showFloatingAmount(View view, long amount) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        final ImageView imageView = new ImageView(this.activity);
        final int x = location[0];
        final int y = location[1];
        // Formats only the magnitude, so -250 and 250 both format 250; the sign is prepended next.
        String formatCompactNumber = GameUtils.formatCompactNumber(false, amount > 0 ? amount : -amount);
        // Zero is not greater than zero, so it gets a "-" sign.
        String sign = amount > 0 ? "+" : "-";
        // A null color lets the sign choose red for "-" and green for "+".
        imageView.setImageBitmap(buildAmountBitmap(null, sign + formatCompactNumber, this.activity));
        GameUtils.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // -2 is WRAP_CONTENT for both dimensions, so the frame sizes the view to the
                // bitmap.
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
                ((FrameLayout) activity.findViewById(R.id.frmTemp)).addView(imageView, layoutParams);
                imageView.setX((float) (x + GameUtils.scaleDimension(7)));
                imageView.setY((float) y);
                // Floats the label upward by 25 scaled units over 1.5 s, then removes it.
                ObjectAnimator ofFloat = ObjectAnimator.ofFloat(imageView, View.TRANSLATION_Y, y - GameUtils.scaleWidth(25));
                ofFloat.setDuration(1500);
                ofFloat.addListener(new Animator.AnimatorListener() {
                    public void onAnimationRepeat(Animator animator) {
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    public void onAnimationStart(Animator animator) {
                    }

                    // Removing the view from its parent when the animation ends keeps finished
                    // labels from piling up in frmTemp.
                    public void onAnimationEnd(Animator animator) {
                        imageView.setVisibility(View.GONE);
                        ((FrameLayout) imageView.getParent()).removeView(imageView);
                    }
                });
                ofFloat.start();
            }
        });
    }

    /**
     * Returns null for empty text. Otherwise every character must appear in symbols, because an
     * unknown one leaves symbolIndex at -1 and the drawable lookup throws.
     */
    public Bitmap buildAmountBitmap(AmountColor amountColor, String text, Activity activity) {
        int[] drawables;
        this.activity = activity;
        ArrayList<Bitmap> glyphs = new ArrayList<>();
        Bitmap amountBitmap = null;
        // Color implied by the first character: red for a leading '-', green for '+' or anything
        // else.
        int[] signDrawables = greenDrawables;
        if (!text.equals("")) {
            char[] charArray = text.toCharArray();
            int i = 0;
            if (charArray[0] == '-') {
                signDrawables = redDrawables;
            } else if (charArray[0] == '+') {
                signDrawables = greenDrawables;
            }
            // An explicit color overrides the sign, and text containing ':' is then forced to red
            // regardless of both.
            if (amountColor != null) {
                drawables = amountColor == AmountColor.GREEN ? greenDrawables : redDrawables;
            } else {
                drawables = signDrawables;
            }
            if (text.contains(":")) {
                drawables = redDrawables;
            }
            for (char c : charArray) {
                // Linear search of the 18 symbols; -1 means not found.
                int symbolIndex = -1;
                int j = 0;
                while (true) {
                    if (j >= this.symbols.length) {
                        break;
                    }
                    if (c == this.symbols[j]) {
                        symbolIndex = j;
                        break;
                    }
                    j++;
                }
                // The glyph box is 10:12 of the scaled 12-unit height, using integer division;
                // e.g. if scaleDimension(12) is 24, the box is 20 by 24.
                int glyphWidth = (GameUtils.scaleDimension(12) * 10) / 12;
                // Each decoded resource is scaled to fit that box while keeping its aspect ratio.
                glyphs.add(scaleBitmap(BitmapFactory.decodeResource(activity.getResources(), drawables[symbolIndex]), glyphWidth, GameUtils.scaleDimension(12)));
            }
            // Canvas width sums each glyph width plus a scaleWidth(5) gap, and the gap also
            // follows the last glyph; e.g. three 20-pixel glyphs with a 5-pixel gap give 75.
            int totalWidth = 0;
            int maxHeight = 0;
            for (int k = 0; k < glyphs.size(); k++) {
                totalWidth += glyphs.get(k).getWidth() + GameUtils.scaleWidth(5);
                if (glyphs.get(k).getHeight() > maxHeight) {
                    // Height becomes the tallest glyph so far plus 8 pixels; a later glyph
                    // replaces it only when it is taller than that sum.
                    maxHeight = glyphs.get(k).getHeight() + 8;
                }
            }
            // A failure while creating the bitmap is printed and leaves the result null; a failure
            // while drawing returns the partly drawn bitmap.
            try {
                amountBitmap = Bitmap.createBitmap(totalWidth, maxHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(amountBitmap);
                int left = 0;
                while (i < glyphs.size()) {
                    canvas.drawBitmap(glyphs.get(i), (float) left, 0.0f, null);
                    left += glyphs.get(i).getWidth() + GameUtils.scaleWidth(5);
                    i++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return amountBitmap;
    }

    /**
     * Returns a bitmap whose longer side equals the matching target and whose other side keeps the
     * aspect ratio; a square source gets exactly the targets.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int targetWidth, int targetHeight) {
        int width;
        int height;
        int scaledWidth;
        int scaledHeight;
        // A missing or empty source falls back to the target size for the ratio math.
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            width = targetWidth;
            height = targetHeight;
        } else {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
        Log.v("Pictures", "Width and height are " + width + "--" + height);
        // Example: a 40x60 image with target 20x24 is taller, so ratio 60/24 = 2.5 gives 16x24.
        if (width > height) {
            float widthF = (float) width;
            float ratio = widthF / ((float) targetWidth);
            scaledWidth = targetWidth;
            scaledHeight = (int) (((float) height) / ratio);
        } else if (height > width) {
            float heightF = (float) height;
            float ratio = heightF / ((float) targetHeight);
            scaledWidth = (int) (((float) width) / ratio);
            scaledHeight = targetHeight;
        } else {
            scaledHeight = targetHeight;
            scaledWidth = targetWidth;
        }
        Log.v("Pictures", "after scaling Width and height are " + scaledWidth + "--" + scaledHeight);
        // If rounding drives either side to zero, the unmodified target size is used instead.
        if (scaledWidth > 0 && scaledHeight > 0) {
            targetWidth = scaledWidth;
            targetHeight = scaledHeight;
        }
        return Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true);
    }
}
