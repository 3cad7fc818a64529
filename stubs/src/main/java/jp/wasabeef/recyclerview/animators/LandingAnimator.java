// Stand-in for wasabeef recyclerview-animators' LandingAnimator: an inserted item lands in place,
// shrinking from one and a half times its size while it fades in.
package jp.wasabeef.recyclerview.animators;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

public class LandingAnimator extends RecyclerView.ItemAnimator {

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        View view = holder.itemView;
        view.animate().cancel();
        view.setAlpha(0);
        view.setScaleX(1.5f);
        view.setScaleY(1.5f);
        view.animate()
                .alpha(1)
                .scaleX(1)
                .scaleY(1)
                .setDuration(getAddDuration())
                .setInterpolator(new DecelerateInterpolator())
                .start();
        return true;
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder item) {
        View view = item.itemView;
        view.animate().cancel();
        view.setAlpha(1);
        view.setScaleX(1);
        view.setScaleY(1);
    }
}
