/*
 * Draws a round close control of fixed square size: either a downloaded bitmap or a drawn ring
 * with a cross, and, while a timer runs, a countdown ring with the seconds left. When given a URL,
 * the constructor downloads the image on a background thread, and until that succeeds or fails the
 * close state draws nothing. startCountDown sets max to the duration, disables clicks and feeds
 * elapsed milliseconds into progress every 50 ms. onDraw picks the countdown or the close drawing
 * from countingDown, and clicks return once the timer finishes.
 */
package com.soltebex.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextPaint;
import android.view.View;

import com.soltebex.sdk.util.DeviceUtils;
import com.soltebex.sdk.util.SdkLogger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MNGCloseButton extends View {
    private Paint circlePaint;
    private Paint crossPaint;

    private Paint backgroundPaint;

    private int borderColor = Color.argb(150, 204, 204, 204);
    private int backgroundColor = Color.argb(200, 0, 0, 0);
    private int crossColor = Color.rgb(255, 255, 255);
    private int progressTrackColor = Color.rgb(204, 204, 204);
    private int progressColor =  Color.rgb(66, 145, 241);
    private int textColor = Color.rgb(66, 145, 241);

    private float textSize;
    private float strokeWidth;
    /**
     * Field initializers run after super(context), so getContext is available here; the value is
     * in pixels and is also applied as view padding.
     */
    private int padding = (int) DeviceUtils.dpToPx(9, getContext());

    private Paint progressTrackPaint;
    private Paint progressPaint;
    private Paint textPaint;

    private RectF ringBounds = new RectF();
    private RectF progressBounds = new RectF();

    /**
     * Once startCountDown runs, progress and max are both in milliseconds; max starts at 100.
     */
    private int progress = 0;
    private int max = 100;
    /**
     * False while a download is pending; drawContent draws nothing until it turns true, on success
     * or on failure.
     */
    private boolean imageReady;
    private Handler handler;
    private Bitmap closeBitmap;
    private RectF bitmapBounds;

    /**
     * In Canvas angles 270 degrees is the top of the circle, so the countdown arcs start at twelve
     * o'clock.
     */
    private int startAngle = 270;
    private int size;

    private boolean countingDown;

    public MNGCloseButton(Context context, String closeUrl) {
        // Defaults: a 45 dp square, 12 dp text and a 3 dp stroke.
        this(context, closeUrl,45,12,3);
    }

    public MNGCloseButton(Context context, String bgImageUrl,
                   int size, int textSize, int strokeWidth) {
        super(context);
        setPadding(padding, padding, padding, padding);

        this.textSize = DeviceUtils.dpToPx(textSize, getContext());
        this.strokeWidth = DeviceUtils.dpToPx(strokeWidth, getContext());
        this.size = (int) DeviceUtils.dpToPx(size, getContext());
        // A null URL means no download, so the drawn cross is ready at once.
        if (bgImageUrl == null) {
            imageReady = true;
        } else {
            loadImage(bgImageUrl);
        }
        initPaints();
    }
    private void drawImage(Canvas canvas) {
        // Bounds are computed on the first draw and then reused, inset by padding plus twice the
        // stroke so the bitmap sits where the cross would.
        if (bitmapBounds == null) {
            float margin = padding + strokeWidth * 2;
            bitmapBounds = new RectF();
            bitmapBounds.set(margin,
                    margin,
                    getWidth() - margin,
                    getHeight() - margin);
        }
        canvas.drawBitmap(closeBitmap, null, bitmapBounds, null);
    }

    private void drawDefaultClose(Canvas canvas) {
        ringBounds.set(padding,
                padding,
                getWidth() - padding,
                getHeight() - padding);

        // The filled disk's radius stops half a stroke inside the ring, so the disk edge meets the
        // inner edge of the ring's stroke.
        canvas.drawCircle(getWidth()/2f,
                getHeight()/2f,
                getWidth()/2 - padding - strokeWidth/2,
                backgroundPaint);

        canvas.drawArc(ringBounds,
                0,
                360,
                false,
                circlePaint);

        // The cross joins opposite corners of a square inset by padding plus two strokes. Example
        // with a 45 dp view, 9 dp padding and a 3 dp stroke: the lines span 15 dp to 30 dp on each
        // axis.
        float margin = padding + strokeWidth*2;
        canvas.drawLine(
            margin, margin,
            getWidth() - margin, getHeight() - margin, crossPaint);
        canvas.drawLine(
                getWidth() - margin, margin,
                margin, getHeight() - margin, crossPaint);
    }

    private int getMax() {
        return max;
    }

    private int getProgress() {
        return progress;
    }

    private float getProgressAngle() {
        // Elapsed share as degrees. Example: progress 1250 of max 5000 gives 90.
        return (getProgress() / (float) max) * 360f;
    }

    private String getText(){
        // Whole seconds left plus one, by integer division. Example: max 5000 and progress 1200
        // leave 3800 ms, giving 3 + 1 = 4; at progress 4999 it shows 1.
        return ""+((getMax() - getProgress())/1000+1);
    }

    private void setCountingDown(boolean countingDown) {
        // Clicks are disabled for the length of the countdown and restored when it ends.
        setClickable(!countingDown);
        this.countingDown = countingDown;
        invalidate();
    }
    private void setMax(int max) {
        // Non-positive values are ignored and the previous max is kept, so getProgressAngle never
        // divides by zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    private void setProgress(int progress) {
        this.progress = progress;
        // Clamped to max so the arcs never pass a full circle.
        if (this.progress > getMax()) {
            this.progress = getMax();
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!countingDown) {
            drawContent(canvas);
        } else {
            drawCountdown(canvas);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Ignores the parent's constraints and always measures as a square of size pixels;
        // drawCountdown relies on this when it uses the width for vertical centering.
        super.onMeasure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
    }

    private void drawContent(Canvas canvas) {
        if (!imageReady) {
            return;
        }
        if (closeBitmap != null) {
            drawImage(canvas);
        } else {
            drawDefaultClose(canvas);
        }
    }

    private void loadImage(final String bgImageUrl) {
        // The handler targets the main looper so that the redraw after the download runs on the UI
        // thread.
        handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(bgImageUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    // A stream that does not decode leaves closeBitmap null, and drawContent then
                    // draws the default cross.
                    closeBitmap = BitmapFactory.decodeStream(input);
                    imageReady = true;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            invalidate();
                            MNGCloseButton.this.removeCallbacks(this);
                            handler = null;
                        }
                    });
                } catch (IOException e) {
                    SdkLogger.log("MNGCloseButtonTAG", "close image load failed: " + e);
                    // On a network failure the button still becomes ready and is redrawn from the
                    // worker thread with postInvalidate, showing the default cross.
                    imageReady = true;
                    postInvalidate();
                }
            }
        }).start();
    }

    private void initPaints() {
        SdkLogger.log("MNGCloseButtonTAG", "close");
        setBackgroundColor(Color.TRANSPARENT);
        circlePaint = new Paint();
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(borderColor);
        circlePaint.setAntiAlias(true);
        circlePaint.setStrokeWidth(strokeWidth);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setAntiAlias(true);

        crossPaint = new Paint();
        crossPaint.setColor(borderColor);
        crossPaint.setAntiAlias(true);
        crossPaint.setStyle(Paint.Style.FILL);
        // The cross uses half the ring's stroke width; its color is set twice, and the white cross
        // color is the one kept.
        crossPaint.setStrokeWidth(strokeWidth/2);
        crossPaint.setColor(crossColor);

        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        progressTrackPaint = new Paint();
        progressTrackPaint.setColor(progressTrackColor);
        progressTrackPaint.setStyle(Paint.Style.STROKE);
        progressTrackPaint.setAntiAlias(true);
        progressTrackPaint.setStrokeWidth(strokeWidth);

        progressPaint = new Paint();
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(strokeWidth);
    }

    private void drawCountdown(Canvas canvas) {
        progressBounds.set(padding, padding, getWidth() - padding, getHeight() - padding);

        // The elapsed share is drawn first from the top in the track color, then the remaining
        // share continues from its end in the progress color, so the blue arc shrinks as time
        // passes.
        canvas.drawArc(progressBounds,
                startAngle,
                getProgressAngle(),
                false,
                progressTrackPaint);
        canvas.drawArc(progressBounds,
                startAngle + getProgressAngle(),
                360 - getProgressAngle(),
                false,
                progressPaint);

        // ascent is negative, so subtracting the sum of descent and ascent centers the text's
        // baseline vertically; horizontal centering uses the measured text width.
        float textHeight = (textPaint.descent() + textPaint.ascent());
        canvas.drawText(
                getText(),
                (getWidth() - textPaint.measureText(getText())) / 2.0f,
                (getWidth() - textHeight) / 2.0f,
                textPaint);
    }

    /**
     * Package-private and called by MNGCloseableContainer; duration is in milliseconds and also
     * becomes max.
     */
    void startCountDown(final int duration, final CountDownListener countDownListener) {
        setMax(duration);
        setCountingDown(true);
        new CountDownTimer(duration, 50) {

            public void onTick(long millisUntilFinished) {
                // Elapsed time in ms. Example: duration 5000 with 3800 left sets progress to 1200.
                setProgress((int) (duration - millisUntilFinished));
            }

            public void onFinish() {
                // Countdown drawing and click blocking end before the listener is told.
                setCountingDown(false);
                if (countDownListener != null) {
                    countDownListener.onCountDownFinish();
                }
            }
        }.start();
    }

    interface CountDownListener {
        void onCountDownFinish();
    }

}
