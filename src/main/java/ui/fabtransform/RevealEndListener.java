package ui.fabtransform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import com.google.android.material.transformation.FabTransformationBehavior;

import f.b.b.b.o.d_2;

/**
 * On end, writes Float.MAX_VALUE into the reveal info.
 */
public class RevealEndListener extends AnimatorListenerAdapter {
  public final d_2 revealView;

  public RevealEndListener(FabTransformationBehavior fabTransformationBehavior, d_2 revealWidget) {
    this.revealView = revealWidget;
  }

  @Override
  public void onAnimationEnd(Animator animator) {
    d_2.e_2 revealInfo = revealView.getRevealInfo();
    revealInfo.c = Float.MAX_VALUE;
    // Passed back through the setter, not only mutated, so the view applies the change.
    revealView.setRevealInfo(revealInfo);
  }
}
