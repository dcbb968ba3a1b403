package ui.fabtransform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.drawable.Drawable;

import com.google.android.material.transformation.FabTransformationBehavior;

import f.b.b.b.o.d_2;

/**
 * Shows the overlay drawable only while the animation runs.
 */
public class CircularRevealOverlayListener extends AnimatorListenerAdapter {
  public final d_2 revealView;
  public final Drawable overlayDrawable;

  public CircularRevealOverlayListener(
      FabTransformationBehavior fabTransformationBehavior,
      d_2 revealWidget,
      Drawable drawable
  ) {
    this.revealView = revealWidget;
    this.overlayDrawable = drawable;
  }

  @Override
  public void onAnimationEnd(Animator animator) {
    // Cleared on end so the overlay does not outlive the animation.
    revealView.setCircularRevealOverlayDrawable(null);
  }

  @Override
  public void onAnimationStart(Animator animator) {
    // Set on start, not in the constructor, so a reused animator attaches it again.
    revealView.setCircularRevealOverlayDrawable(overlayDrawable);
  }
}
