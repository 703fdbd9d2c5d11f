package velbenia.pedidos.activity.utilview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class UtilAnim {

    /**
     * Toggles v between shown and hidden by animating its layout height over d milliseconds.
     */
    public static void expandOrCollapse(final View v, int d) {
        // isVisible is true when v is not currently VISIBLE, meaning this call expands it.
        boolean isVisible = v.getVisibility() != View.VISIBLE;
        int heightCurrent = v.getHeight();
        int heightToBe = 0;
        if (isVisible) {
            // The width is the parent's, so wrapping content measures as laid out. getSize(0)
            // yields a height spec of 0, which reads as UNSPECIFIED, so measure returns the
            // height the content wants.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
            v.measure(widthSpec, View.MeasureSpec.getSize(0));
            heightToBe = v.getMeasuredHeight();
        }
        ValueAnimator alphaAnimation = ValueAnimator.ofInt(heightCurrent, heightToBe);
        alphaAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // This leaves a fixed pixel height in the layout params once the animation ends.
                v.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                v.requestLayout();
            }
        });

        final boolean finalIsVisible = isVisible;
        alphaAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // v is made visible at the start so the growth can be seen.
                if (finalIsVisible)
                    v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After a collapse v is already 0 high, so INVISIBLE takes no space.
                if (!finalIsVisible)
                    v.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        alphaAnimation.setInterpolator(new DecelerateInterpolator());
        alphaAnimation.setDuration(d);
        alphaAnimation.start();
    }
}
