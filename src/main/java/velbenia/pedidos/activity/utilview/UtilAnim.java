package velbenia.pedidos.activity.utilview;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class UtilAnim {

    /**
     * Toggles v between shown and hidden by animating its layout height over duration milliseconds.
     */
    public static void expandOrCollapse(final View v, int duration) {
        // expanding is true when v is not currently VISIBLE, meaning this call expands it.
        boolean expanding = v.getVisibility() != View.VISIBLE;
        int heightCurrent = v.getHeight();
        int heightToBe = 0;
        if (expanding) {
            // The width is the parent's, so wrapping content measures as laid out. The height is
            // UNSPECIFIED, so measure returns the height the content wants.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
            v.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            heightToBe = v.getMeasuredHeight();
        }
        ValueAnimator heightAnimation = ValueAnimator.ofInt(heightCurrent, heightToBe);
        heightAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // This leaves a fixed pixel height in the layout params once the animation ends.
                v.getLayoutParams().height = (int) valueAnimator.getAnimatedValue();
                v.requestLayout();
            }
        });

        heightAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // v is made visible at the start so the growth can be seen.
                if (expanding)
                    v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After a collapse v is already 0 high, so INVISIBLE takes no space.
                if (!expanding)
                    v.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        heightAnimation.setInterpolator(new DecelerateInterpolator());
        heightAnimation.setDuration(duration);
        heightAnimation.start();
    }
}
