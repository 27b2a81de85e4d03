/*
 * Plays the wash shuffle as a stage machine: each call to onAnimationEnd runs the current stage
 * and increments stage. The row collapses into card 4, the cards shrink onto a tilted card layer,
 * 40 small cards travel random closed paths, then card 4 is lifted and laid flat and the five-card
 * row is restored. Property animations of card 4 drive most stages; the path animations instead
 * report through CountdownListener, which counts remaining down and calls onAnimationEnd when it
 * reaches zero.
 */
package com.misatra.tarot;

import android.animation.Animator;
import android.graphics.Path;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import com.misatra.util.Util;

/**
 * Wash animation handler for shuffle activity: the cards are spread over the cloth and gathered again.
 */
class WashAnimListener implements Animator.AnimatorListener {
    final ShuffleAct act;

    WashAnimListener(ShuffleAct act) {
        this.act = act;
    }

    public int stage;
    public int remaining;

    public void onAnimationStart(Animator arg0) {
    }

    public void onAnimationRepeat(Animator arg0) {
    }

    public void onAnimationCancel(Animator arg0) {
    }

    @Override
    public void onAnimationEnd(Animator arg0) {
        switch (stage) {
        case 0:

            for (int i = 0; i < 4; ++i) {
                ImageView view = act.cardViews.get(i);
                view.setVisibility(View.INVISIBLE);
            }

            // Only card 4 reports its end here, so its slide into place starts stage 1.
            ImageView view = act.cardViews.get(4);
            view.animate().setListener(this);
            view.animate().translationY(0).setDuration(350);
            break;

        case 1:
            // The layer, not each card, stays tilted while the paths run; stage 4 sets it back to
            // 0.
            act.cardLayer.setRotationX(30);
            // Reset positions
            for (int i = 0; i < 5; ++i) {
                view = act.cardViews.get(i);
                view.setRotationX(0);
                if (i < 4) {
                    view.setScaleX(0.1f);
                    view.setScaleY(0.1f);
                } else {
                    view.animate().setListener(this);
                    view.animate().scaleX(0.1f).scaleY(0.1f)
                        .translationY(Util.dpToPx(act.cardSpacing / 2));
                }
            }
            break;

        case 2:
            // Set before any path starts so CountdownListener counts exactly these 40 animations.
            remaining = 40;

            for (int i = 0; i < 40; ++i) {

                // Views beyond the existing ones are created with the card back and kept in
                // cardViews, so later washes reuse them.
                if (i >= act.cardViews.size()) {
                    view = new ImageView(act);
                    view.setImageBitmap(act.cardBack);
                    view.setCameraDistance(2500 * Util.density);
                    view.setScaleX(0.1f);
                    view.setScaleY(0.1f);
                    view.setTranslationY(Util.dpToPx(act.cardSpacing / 2));
                    act.cardViews.add(view);
                    act.cardLayer.addView(view);
                } else {
                    act.cardViews.get(i).setTranslationY(
                        Util.dpToPx(act.cardSpacing / 2));
                    act.cardViews.get(i).setVisibility(View.VISIBLE);
                }

                // Path points are random in a box of 90% of the smaller screen side centered on
                // the start: with size 900, offset is 450 and a draw of 100 becomes -350.
                int size = (int) (Util.screenMinSize * 0.9f);
                int offset = size / 2;
                Path path = new Path();
                path.moveTo(0, 0);
                int endY;

                endY = Util.nextRandomInt(size) - offset;
                // The control point 20 above or below the origin, on the side of endY, makes the
                // path leave vertically.
                path.quadTo(0, endY < 0 ? -20 : 20, Util.nextRandomInt(size)
                        - offset,
                    endY);

                path.quadTo(Util.nextRandomInt(size) - offset,
                    Util.nextRandomInt(size) - offset,
                    Util.nextRandomInt(size) - offset,
                    Util.nextRandomInt(size) - offset);

                endY = Util.nextRandomInt(size) - offset;
                path.quadTo(Util.nextRandomInt(size) - offset,
                    Util.nextRandomInt(size) - offset,
                    Util.nextRandomInt(size) - offset,
                    endY);

                // Returning to 0,0 makes every card end where it began.
                path.quadTo(0, endY < 0 ? -20 : 20, 0, 0);

                path.close();
                // The path is centered on the layer's middle, shifted down by the same half card
                // spacing as the cards.
                Animation anim =
                    new PathAnimation(path,
                        act.cardLayer.getWidth() / 2, act.cardLayer
                                .getHeight()
                                / 2 + Util.dpToPx(act.cardSpacing / 2));
                anim.setDuration(Util.nextRandomInt(1500) + 5500);
                anim.setAnimationListener(new CountdownListener(this));

                act.cardViews.get(i).startAnimation(anim);
            }
            break;

        // Runs once, from CountdownListener, after all 40 paths; cards beyond the first five stay
        // hidden afterwards.
        case 3:
            for (int i = 0; i < 40; ++i) {
                if (i != 4)
                    act.cardViews.get(i).setVisibility(View.INVISIBLE);
            }

            // Lift center card
            view = act.cardViews.get(4);
            // Card 4 still has this listener from stage 1, so the end of this lift runs stage 4.
            view.animate().scaleX(0.3f).scaleY(0.3f).translationY(0);
            break;

        case 4:
            act.cardLayer.setRotationX(0);
            view = act.cardViews.get(4);
            view.setRotationX(30);
            // Set flat
            view.animate().translationY(Util.dpToPx(act.cardSpacing));
            break;

        case 5:
            for (int i = 0; i < 5; ++i) {
                view = act.cardViews.get(i);
                view.setScaleX(0.3f);
                view.setScaleY(0.3f);
                view.setTranslationY(Util.dpToPx(act.cardSpacing));
                view.setRotationX(30);
                view.setVisibility(View.VISIBLE);
            }
            // Removing the listener stops further ends of card 4 from advancing the machine.
            act.cardViews.get(4).animate().setListener(null);
            act.stage = 0;
            act.setButtonsActive(true);
        default:
            break;
        }

        ++stage;
    }
}
