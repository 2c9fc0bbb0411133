/*
 * Subclasses implement only onAnimEnd, which onAnimationEnd forwards to; the other callbacks keep
 * the empty bodies of AnimatorListenerAdapter.
 */
package anim;

import android.animation.AnimatorListenerAdapter;
import android.animation.Animator;

/**
 * Animator listener that only cares about the end of an animation.
 */
public abstract class AnimEndListener extends AnimatorListenerAdapter {

    public abstract void onAnimEnd(Animator animation);

    @Override
    public void onAnimationEnd(Animator animation) {
        onAnimEnd(animation);
    }
}
