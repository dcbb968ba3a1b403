/*
 * Attaches an overlay drawable to a circular-reveal widget for exactly as long as an animation
 * runs: it is set when the animation starts and cleared when it ends.
 */
package ui.fabtransform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.google.android.material.transformation.FabTransformationBehavior;

import com.google.android.material.circularreveal.CircularRevealWidget;

public class CircularRevealOverlayListener extends AnimatorListenerAdapter {
  public final CircularRevealWidget revealView;
  public final Drawable overlayDrawable;

  /**
   * The behaviour argument is not stored; only the widget and the drawable are kept.
   */
  public CircularRevealOverlayListener(
      FabTransformationBehavior fabTransformationBehavior,
      CircularRevealWidget revealWidget,
      Drawable drawable
  ) {
    this.revealView = revealWidget;
    this.overlayDrawable = drawable;
  }

  @Override
  public void onAnimationEnd(Animator animator) {
    // Clearing the overlay here stops the drawable from staying drawn over the content once the
    // animation has finished.
    revealView.setCircularRevealOverlayDrawable(null);
  }

  @Override
  public void onAnimationStart(Animator animator) {
    revealView.setCircularRevealOverlayDrawable(overlayDrawable);
  }
}
