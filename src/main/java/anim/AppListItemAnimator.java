/*
 * Turning change animations off in the constructor makes RecyclerView rebind a changed row's
 * ViewHolder in place, while add, remove and move keep DefaultItemAnimator's behaviour.
 */
package anim;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the app list: rows are added and removed with the default animations, while a
 * row whose check box changes is redrawn in place instead of cross-faded.
 */
public class AppListItemAnimator extends DefaultItemAnimator {
    public AppListItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
