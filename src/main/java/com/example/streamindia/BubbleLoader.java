/*
 * Draws three evenly spaced filled circles in one colour and scales them from a phase between 0
 * and 3. After start, a repeating 900 ms linear animator advances that phase and redraws each
 * frame. Detaching from the window stops the animator, so a removed view leaves none running.
 */
package com.example.streamindia;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * The loading indicator: three bubbles that grow and shrink in turn while started.
 */
public class BubbleLoader extends View {
    private static final int BUBBLES = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator animator;
    private float phase;

    public BubbleLoader(Context context) {
        this(context, null);
    }

    public BubbleLoader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleLoader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#A6D928"));
    }

    public void start() {
        // A second start while the animator runs keeps that one animator instead of stacking
        // listeners.
        if (animator != null && animator.isRunning()) return;
        animator = ValueAnimator.ofFloat(0f, BUBBLES);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            phase = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void stop() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stop();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The width is split into four equal gaps and the centres sit at step, 2·step and 3·step;
        // a width of 200 gives step 50 and centres at 50, 100 and 150.
        float step = getWidth() / (float) (BUBBLES + 1);
        // Capped by half the gap and half the height, then shrunk by 0.8 so neighbours and edges
        // never touch.
        float maxRadius = Math.min(step / 2f, getHeight() / 2f) * 0.8f;
        for (int i = 0; i < BUBBLES; i++) {
            // The bubble whose turn it is is the largest; the others shrink with distance.
            float distance = Math.abs(phase - i);
            // min(distance, 3 − distance) is the distance around a ring of three, so after the
            // last bubble the first grows again. At phase 0.5, bubble 0 gets 1 − 0.2 = 0.8, and
            // bubble 2 has distance 1.5, so it gets 1 − 0.6 = 0.4, the floor.
            float scale = Math.max(0.4f, 1f - Math.min(distance, BUBBLES - distance) * 0.4f);
            canvas.drawCircle(step * (i + 1), getHeight() / 2f, maxRadius * scale, paint);
        }
    }
}
