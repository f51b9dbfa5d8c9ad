package com.ixvotec.tile2.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.ixvotec.tile2.ui.AppActivity;

/**
 * One global "loading" overlay over the game screen, shown while a link is resolved before the
 * store opens. It goes away on removeMessageToast or when its time runs out.
 */
public class ADLoadingTipsView extends FrameLayout {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static ADLoadingTipsView current;
    /** True from showMessageToast until the overlay is removed or times out. */
    private static volatile boolean showing = false;

    private static final Runnable TIMEOUT = new Runnable() {
        @Override
        public void run() {
            removeMessageToast();
        }
    };

    private ADLoadingTipsView(Context context, final boolean cancelOnTouch, boolean showProgress) {
        super(context);
        setBackgroundColor(Color.argb(0x80, 0, 0, 0));
        // Clickable, so taps do not reach the game below while it loads.
        setClickable(true);
        if (cancelOnTouch) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeMessageToast();
                }
            });
        }
        if (showProgress) {
            addView(new ProgressBar(context), new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
    }

    /**
     * Shows the overlay on the game activity, replacing one already shown, and removes it after
     * timeoutMs.
     *
     * @param cancelOnTouch a tap on the overlay closes it
     * @param showProgress  the overlay shows a spinner
     */
    public static void showMessageToast(final int timeoutMs, final boolean cancelOnTouch, final boolean showProgress) {
        showing = true;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                detach();
                Activity activity = AppActivity.getActivityRef();
                if (!showing || activity == null || activity.isFinishing()) {
                    showing = false;
                    return;
                }
                current = new ADLoadingTipsView(activity, cancelOnTouch, showProgress);
                activity.addContentView(current, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                MAIN.postDelayed(TIMEOUT, timeoutMs);
            }
        });
    }

    public static boolean hasLoadingTipsView() {
        return showing;
    }

    /**
     * Harmless when nothing is shown.
     */
    public static void removeMessageToast() {
        showing = false;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                if (!showing) {
                    detach();
                }
            }
        });
    }

    private static void detach() {
        MAIN.removeCallbacks(TIMEOUT);
        if (current != null) {
            ViewGroup parent = (ViewGroup) current.getParent();
            if (parent != null) {
                parent.removeView(current);
            }
            current = null;
        }
    }

    private static void runOnMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            MAIN.post(r);
        }
    }
}
