/*
 * Image view covered by an opaque mask bitmap that touch strokes erase, revealing the image drawn
 * beneath. onSizeChanged builds the mask at view size from a flat fill plus the scratch_part
 * image. Touch events build a path that commitStroke draws onto the mask with a CLEAR paint. After
 * each commit or full reveal, updateProgress crops the mask to the image bounds and measures it on
 * a background task, reporting progress to the listener and firing onRevealed when the value
 * reaches exactly 1. The mask exists only after the first size change, so strokes and reveals need
 * a laid-out view.
 */
package utility;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.concurrent.atomic.AtomicInteger;

import androidx.core.content.ContextCompat;

import com.dorlario.rummy500.R;

@SuppressLint("AppCompatCustomView")
public class ScratchCardView extends ImageView {

    /**
     * Both callbacks run on the UI thread when a measurement finishes; onRevealed fires at most
     * once, because progress stops updating after it reaches 1.
     */
    public interface ScratchRevealListener {
        void onRevealed(ScratchCardView scratchCardView);

        void onRevealPercentChanged(ScratchCardView scratchCardView, float percentage);
    }


    /**
     * A 30-pixel-radius circle around the last committed point, rebuilt after every move.
     */
    private Path cursorPath;

    /**
     * Overlay drawn over the image, where cleared pixels let the image show through; it is null
     * until onSizeChanged runs.
     */
    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Path strokePath;

    private Paint gradientPaint;
    private Paint strokePaint;
    private Paint bitmapPaint;

    private float lastX;
    private float lastY;
    /**
     * Last value returned by the background measurement; exactly 1.0 counts as revealed.
     */
    private float progress;
    /**
     * Measurement tasks in flight, incremented on the UI thread and decremented on the worker
     * thread.
     */
    private final AtomicInteger pendingTasks = new AtomicInteger();

    boolean scratchEnabled = true;

    private BitmapDrawable scratchDrawable;
    private ScratchRevealListener revealListener;
    /**
     * Closes the segment at the last point, burns it into the mask, then restarts the path there
     * so the next segment continues without a gap.
     */
    private void commitStroke() {
        strokePath.lineTo(lastX, lastY);
        maskCanvas.drawPath(strokePath, strokePaint);
        cursorPath.reset();
        strokePath.reset();
        strokePath.moveTo(lastX, lastY);
        updateProgress();
    }

    private void continueStroke(float x, float y) {
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Moves under 4 pixels on both axes are ignored, so small jitter neither draws nor
        // triggers a measurement; a larger move adds a curve to the midpoint of the old and new
        // points and commits it.
        if (dx >= 4.0f || dy >= 4.0f) {
            strokePath.quadTo(lastX, lastY, (x + lastX) / 2.0f, (y + lastY) / 2.0f);
            lastX = x;
            lastY = y;
            commitStroke();
        }
        cursorPath.reset();
        cursorPath.addCircle(lastX, lastY, 30.0f, Path.Direction.CW);
    }

    private void endStroke() {
        commitStroke();
    }

    public int getColor() {
        return strokePaint.getColor();
    }

    public Paint getErasePaint() {
        return strokePaint;
    }

    /**
     * Returns left, top, right and bottom of the drawable inside the view, clamped to the content
     * area, and needs a drawable to be set. With CENTER, a 200x100 content area and an 80x60 image
     * give 60,20,140,80. Scale types other than the three listed return the whole content area
     * offset by padding.
     */
    public int[] getImageBounds() {
        int[] imageBounds = new int[4];
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int contentWidth = getWidth() - paddingLeft - paddingRight;
        int contentHeight = getHeight() - paddingBottom - paddingTop;
        int centerX = contentWidth / 2;
        int centerY = contentHeight / 2;
        Drawable drawable = getDrawable();
        Rect bounds = drawable.getBounds();
        int intrinsicWidth = drawable.getIntrinsicWidth();
        int intrinsicHeight = drawable.getIntrinsicHeight();
        // Drawables without an intrinsic size fall back to their bounds.
        if (intrinsicWidth <= 0) {
            intrinsicWidth = bounds.right - bounds.left;
        }
        if (intrinsicHeight <= 0) {
            intrinsicHeight = bounds.bottom - bounds.top;
        }
        if (intrinsicHeight > contentHeight) {
            intrinsicHeight = contentHeight;
        }
        if (intrinsicWidth > contentWidth) {
            intrinsicWidth = contentWidth;
        }
        int width = contentWidth;
        int height = contentHeight;
        switch (getScaleType()) {
            case FIT_START:
                paddingTop = centerY - (intrinsicHeight / 2);
                height = intrinsicHeight;
                width = intrinsicWidth;
                break;
            case FIT_END:
                paddingLeft += contentWidth - intrinsicWidth;
                paddingTop = centerY - (intrinsicHeight / 2);
                height = intrinsicHeight;
                width = intrinsicWidth;
                break;
            case CENTER:
                paddingLeft = centerX - (intrinsicWidth / 2);
                paddingTop = centerY - (intrinsicHeight / 2);
                height = intrinsicHeight;
                width = intrinsicWidth;
                break;
            default:
                break;
        }
        imageBounds[0] = paddingLeft;
        imageBounds[1] = paddingTop;
        imageBounds[2] = paddingLeft + width;
        imageBounds[3] = paddingTop + height;
        return imageBounds;
    }

    public boolean isScratchEnabled() {
        return scratchEnabled;
    }

    /**
     * Runs from the constructor before any size is known, so it scales scratch_part to the field
     * defaults of 50 by 100, which are set before the constructor body runs; onSizeChanged
     * replaces that image at the real size.
     */
    public void init() {
        cursorPath = new Path();
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setColor(Color.RED);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.BEVEL);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        // The erase width is 3 times 12, that is 36 pixels.
        setStrokeWidth(3);
        gradientPaint = new Paint();
        strokePath = new Path();
        bitmapPaint = new Paint(Paint.DITHER_FLAG);
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.scratch_part), scratchWidth, scratchHeight, false);
        scratchDrawable = new BitmapDrawable(getResources(), scaledBitmap);
        // The stroke paint clears mask pixels rather than painting red.
        setEraseMode();
        invalidate();
    }

    public boolean isRevealed() {
        // Only an exact 1.0 counts, so a measurement just under 1 leaves the card unrevealed.
        return progress == 1.0f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The mask covers the image drawn by super, and the in-progress stroke is drawn on top
        // with the erase paint.
        canvas.drawBitmap(maskBitmap, 0.0f, 0.0f, bitmapPaint);
        canvas.drawPath(strokePath, strokePaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        // Recreating the mask discards any earlier scratches.
        maskBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas(maskBitmap);
        scratchWidth = w;
        scratchHeight = h;

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.scratch_part), scratchWidth, scratchHeight, false);
        scratchDrawable = new BitmapDrawable(getResources(), scaledBitmap);

        Rect maskRect = new Rect(0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
        scratchDrawable.setBounds(maskRect);

        int color1 = ContextCompat.getColor(getContext(), R.color.grayNonSeenTipluUser);
        int color2 = ContextCompat.getColor(getContext(), R.color.grayNonSeenTipluUser);

        // Both gradient colors come from the same resource, so the fill is uniform; scratch_part
        // is then drawn over it.
        gradientPaint.setShader(new LinearGradient(0.0f, 0.0f, 0.0f, getHeight(), color1, color2, Shader.TileMode.MIRROR));
        maskCanvas.drawRect(maskRect, gradientPaint);
        scratchDrawable.draw(maskCanvas);
    }

    /**
     * Rescales the current scratch image, then rebuilds the mask at the new size through
     * onSizeChanged, which decodes scratch_part again.
     */
    public void resize(int width, int height) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(scratchDrawable.getBitmap(), width, height, true);
        scratchDrawable = new BitmapDrawable(getResources(), scaledBitmap);
        onSizeChanged(width, height, 0, 0);
    }

    private void startStroke(float x, float y) {
        strokePath.reset();
        strokePath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        float x = motionEvent.getX();
        float y = motionEvent.getY();
        if (!isScratchEnabled()) {
            return false;
        }
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                continueStroke(x, y);
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                endStroke();
                invalidate();
                break;
        }
        return true;
    }

    public void reveal() {
        revealAll();
    }

    /**
     * Clears the whole image-bounds rectangle of the mask, then measures so the listener learns of
     * the reveal.
     */
    public void revealAll() {
        int imageLeft, imageTop, imageWidth, imageHeight;

        int[] bounds = getImageBounds();
        imageLeft = bounds[0];
        imageTop = bounds[1];
        imageWidth = bounds[2] - imageLeft;
        imageHeight = bounds[3] - imageTop;

        imageLeft += imageWidth / 2 - imageWidth / 2;
        imageTop += imageHeight / 2 - imageHeight / 2;

        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        maskCanvas.drawRect(imageLeft, imageTop, imageWidth + imageLeft, imageTop + imageHeight, paint);
        updateProgress();
        invalidate();
    }

    public void setEraseMode() {
        getErasePaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }


    public void setRevealListener(ScratchRevealListener scratchRevealListener) {
        revealListener = scratchRevealListener;

    }

    public void setScratchEnabled(boolean enabled) {
        scratchEnabled = enabled;
    }

    public void setStrokeWidth(int width) {
        strokePaint.setStrokeWidth(width * 12.0f);
    }

    private int scratchWidth = 50;
    private int scratchHeight = 100;

    /**
     * Does nothing once the card is revealed or when no listener is set, so progress changes only
     * while a listener is attached.
     */
    private void updateProgress() {
        if (!isRevealed() && revealListener != null) {
            //Not fully revealed yet, measure how much has been revealed so far.
            int x, y, width, height;

            int[] bgBounds = getImageBounds();
            x = bgBounds[0];
            y = bgBounds[1];
            width = bgBounds[2] - x;
            height = bgBounds[3] - y;
            //Height and width of the reveal image
            if (pendingTasks.get() > 1) {
                Log.d("Captcha", "Count greater than 1");
                //Too many requests in the background, skip this update

            } else {
                //Create the chunk we are interested in, here on the UI thread that draws on the mask
                final Bitmap maskChunk = Bitmap.createBitmap(maskBitmap, x, y, width, height);
                //Increase the pending tasks count
                pendingTasks.incrementAndGet();
                // doInBackground runs on a worker thread, while onPostExecute runs on the UI
                // thread, so progress and listener calls stay there.
                new AsyncTask<Integer, Void, Float>() {
                    @Override
                    protected Float doInBackground(Integer... bounds) {
                        try {
                            //Check the ratio for the given chunk
                            return BitmapUtils.blackPixelRatio(maskChunk);
                        } finally {
                            //Always decrease the pending count
                            pendingTasks.decrementAndGet();
                        }
                    }

                    //Task completed, update the progress
                    @Override
                    public void onPostExecute(Float progressAmount) {

                        // A task that finishes after another has already reported 1.0 is ignored.
                        if (!isRevealed()) {
                            float oldProgress = progress;
                            progress = progressAmount;

                            // The listener hears only changes, not repeated equal values.
                            if (oldProgress != progressAmount) {
                                revealListener.onRevealPercentChanged(ScratchCardView.this, progressAmount);
                            }

                            if (isRevealed()) {
                                //After updating the progress revealed has completed
                                revealListener.onRevealed(ScratchCardView.this);
                            }
                        }
                    }
                }.execute();
            }
        }
    }

    public int getScratchHeight() {
        return scratchHeight;
    }

    public int getScratchWidth() {
        return scratchWidth;
    }

    public ScratchCardView(Context context) {
        super(context);
        init();
    }


}
