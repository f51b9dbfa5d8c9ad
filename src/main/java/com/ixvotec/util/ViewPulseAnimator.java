/*
 * Makes a view bob upward repeatedly by animating its bottom margin from 0 up to a fixed amplitude
 * and back, added to the margin the view had at the first frame. Several animators can be
 * staggered through order and distance, which set the start delay. initIfNecessary creates and
 * starts the animator once, and teardown cancels it and removes its listeners.
 */
package com.ixvotec.util;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup.MarginLayoutParams;

/**
 * View上的跳动动画实现（改变bottomMargin）
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ViewPulseAnimator implements AnimatorUpdateListener {

    private class CosineInterpolator implements TimeInterpolator {

        /**
         * Fraction of each cycle spent moving, stored as an absolute value.
         */
        private float limit;

        public CosineInterpolator(float limit) {
            this.limit = Math.abs(limit);
        }

        @Override
        public float getInterpolation(float input) {
            // Over [0, limit] the curve eases from 0 to 1, e.g. limit 0.5 at input 0.25 gives
            // cos(1.5π)/2+0.5 = 0.5; after limit it holds at 1, so the 0→20→0 keyframes finish
            // early and the view rests at its base for the rest of the cycle.
            if (input <= limit) {
                return  (float) (Math.cos((input / limit + 1) * Math.PI) / 2.0f) + 0.5f;
            } else {
                return 1.0f;
            }
        }

    }

    private View targetView;
    private int duration;
    private int startDelay;
    private float period;
    private int amplitude;
    private ValueAnimator animator;
    private int originalBottomMargin = -1;

    public ViewPulseAnimator(View targetView, int durationMillis, int order, int distance, float period) {
        this.targetView = targetView;
        // E.g. order 2 and distance 150 give a 300 ms delay, which applies before the first cycle
        // only, not to repeats.
        this.startDelay = distance * order;
        this.duration = durationMillis;
        this.period = period;
    }

    public void initIfNecessary() {
        if (null == animator) {
            amplitude = 20; //TODO 直接参数化
            animator = ValueAnimator.ofInt(0, amplitude, 0);
            animator.setDuration(duration).setStartDelay(startDelay);
            animator.setInterpolator(new CosineInterpolator(period));
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setRepeatMode(ValueAnimator.RESTART);
            animator.addUpdateListener(this);
            animator.start();
        }
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        int value = (int) valueAnimator.getAnimatedValue();
        MarginLayoutParams params = (MarginLayoutParams) targetView.getLayoutParams();
        // -1 marks an uncaptured baseline; it is captured on the first update so later updates add
        // to the original margin instead of compounding.
        if (-1 == originalBottomMargin) {
            originalBottomMargin = params.bottomMargin;
        }
        params.bottomMargin = value + originalBottomMargin;
        targetView.setLayoutParams(params);
    }

    public void teardown() {
        if (null != animator) {
            animator.cancel();
            animator.removeAllListeners();
        }
    }

}
