/*
 * When an animation ends, widens the reveal circle of a circular-reveal widget to the largest
 * float radius, so the circle no longer hides any part of the view.
 */
package ui.fabtransform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.transformation.FabTransformationBehavior;

import com.google.android.material.circularreveal.CircularRevealWidget;

public class RevealEndListener extends AnimatorListenerAdapter {
  public final CircularRevealWidget revealView;

  public RevealEndListener(FabTransformationBehavior fabTransformationBehavior, CircularRevealWidget revealWidget) {
    this.revealView = revealWidget;
  }

  @Override
  public void onAnimationEnd(Animator animator) {
    // The info is changed and then passed back through setRevealInfo, which is what applies the
    // new radius to the widget.
    CircularRevealWidget.RevealInfo revealInfo = revealView.getRevealInfo();
    revealInfo.radius = Float.MAX_VALUE;
    revealView.setRevealInfo(revealInfo);
  }
}
