/*
 * Plays the riffle shuffle as a stage machine: every end of a card's view animation calls
 * onAnimationEnd, which runs the current stage and then moves to the next. The side cards split
 * off and tilt, the center cards are dealt in repeatedly from alternating sides while count runs
 * down, then the side cards return and control goes back to the activity. advanceStage cuts the
 * dealing short.
 */
package com.misatra.tarot;

import android.animation.Animator;
import android.view.View;
import android.widget.ImageView;
import com.misatra.util.Util;

/**
 * Riffle animation handler for shuffle activity.
 */
class RiffleAnimListener implements Animator.AnimatorListener {
    final ShuffleAct act;

    RiffleAnimListener(ShuffleAct act) {
        this.act = act;
    }

    private int stage;
    /**
     * Computed in stage 0 and reused by every later stage as the split position of the side cards.
     */
    private int offsetX, offsetY;
    /**
     * Deals left in stage 3; its parity picks which center card is dealt next.
     */
    public int count;

    public void advanceStage() {
        // At odd count, setting it to 1 allows one more deal, of card 2, before stage 3 ends:
        // count 1 is odd, card 2 is relaunched and --count reaches 0. At even count the machine
        // jumps to stage 4 at once.
        if (stage == 3) {
            if ((count & 1) == 1) {
                count = 1;
            } else {
                stage = 4;
            }
        }
    }

    @Override
    public void onAnimationStart(Animator arg0) {
    }

    @Override
    public void onAnimationRepeat(Animator arg0) {
    }

    @Override
    public void onAnimationCancel(Animator arg0) {
    }

    @Override
    public void onAnimationEnd(Animator arg0) {
        switch (stage) {
        case 0:
            // Every card now reports to this listener, so each of their animation ends advances
            // the machine.
            for (int i = 0; i < 5; ++i)
                act.cardViews.get(i).animate().setListener(this);
            offsetX = Util.dpToPx(100);
            // The vertical offset lifts the split halves above the card row; landscape phones use
            // 120 dp instead of 200 dp, so a spacing of 40 there gives -80 dp, and 150 elsewhere
            // gives -50 dp.
            offsetY =
                Util.dpToPx(act.cardSpacing
                        -
                        (act.isLandscape && !Util.isTablet ? 120
                                : 200));
            act.cardViews.get(4).animate().translationX(offsetX)
                .translationY(offsetY).rotationY(60).setDuration(800);
            act.cardViews.get(3).animate().translationX(-offsetX)
                .translationY(offsetY).rotationY(-60).setDuration(800)
                .setStartDelay(300);
            // Center cards stay hidden until stage 2 deals them in.
            act.cardViews.get(2).setVisibility(View.INVISIBLE);
            act.cardViews.get(1).setVisibility(View.INVISIBLE);
            act.cardViews.get(0).setVisibility(View.INVISIBLE);
            break;

        // Card 4 starts 300 ms before card 3 with the same duration, so its end normally runs this
        // stage and card 3's end runs stage 2.
        case 1: {
            // Reset side cards
            ImageView view = act.cardViews.get(4);
            view.setTranslationX(offsetX);
            view.setTranslationY(offsetY);
            view.setRotationY(60);
            break;
        }

        case 2: {
            ImageView view;
            // Left side card
            view = act.cardViews.get(4);
            // The side cards swap sides here: card 4 is placed on the left and card 3 on the
            // right.
            view.setTranslationX(-offsetX);
            view.setTranslationY(offsetY);
            view.setRotationY(-60);
            // Right side card
            view = act.cardViews.get(3);
            view.setTranslationX(offsetX);
            view.setTranslationY(offsetY);
            view.setRotationY(60);
            // Show first two center cards to be shuffled
            view = act.cardViews.get(1);
            view.setTranslationX(offsetX);
            view.setTranslationY(offsetY);
            view.setRotationY(60);
            view.setVisibility(View.VISIBLE);
            view.animate().translationX(0)
                .translationY(Util.dpToPx(act.cardSpacing)).rotationY(0)
                .setDuration(400);
            view = act.cardViews.get(2);
            view.setTranslationX(-offsetX);
            view.setTranslationY(offsetY);
            view.setRotationY(-60);
            view.setVisibility(View.VISIBLE);
            // Card 2 starts 200 ms later, so the two deals end one after another.
            view.animate().translationX(0)
                .translationY(Util.dpToPx(act.cardSpacing)).rotationY(0)
                .setDuration(400).setStartDelay(200);
            count = 40;
        }
            break;

        case 3: {
            // Reset hidden card
            ImageView view = act.cardViews.get(0);
            view.setVisibility(View.VISIBLE);
            // Count 40 is even, so the first pass deals card 1 from the right, 39 deals card 2
            // from the left, and so on.
            if ((count & 1) > 0) {
                view = act.cardViews.get(2);
                view.setTranslationX(-offsetX);
                view.setTranslationY(offsetY);
                view.setRotationY(-60);
                view.animate().translationX(0)
                    .translationY(Util.dpToPx(act.cardSpacing))
                    .rotationY(0).setDuration(400).setStartDelay(0);
            } else {
                view = act.cardViews.get(1);
                view.setTranslationX(offsetX);
                view.setTranslationY(offsetY);
                view.setRotationY(60);
                view.animate().translationX(0)
                    .translationY(Util.dpToPx(act.cardSpacing))
                    .rotationY(0).setDuration(400);
            }

            // Returning before ++stage keeps the machine in stage 3 until count reaches 0.
            if (--count > 0)
                return;
        }
            break;

        case 4: {
            ImageView view = act.cardViews.get(3);
            view.animate().translationX(0)
                .translationY(Util.dpToPx(act.cardSpacing)).rotationY(0)
                .setDuration(400);
        }
            break;

        case 5: {
            ImageView view = act.cardViews.get(4);
            view.animate().translationX(0)
                .translationY(Util.dpToPx(act.cardSpacing)).rotationY(0)
                .setDuration(400);
        }
            break;

        case 6:
            for (int i = 0; i < 5; ++i)
                act.cardViews.get(i).animate().setListener(null);
            // Clearing the activity's riffle reference and stage, and re-enabling its buttons,
            // hands control back to it.
            act.riffleAnim = null;
            act.stage = 0;
            act.setButtonsActive(true);
        default:
            break;
        }

        // Stages past 6 fall to default, so any further animation end does nothing.
        ++stage;
    }

}
