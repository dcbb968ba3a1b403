/*
 * Invalidates one view on every animation frame, so anything it draws from animated values is
 * redrawn as each frame is produced.
 */
package ui.fabtransform;

import android.animation.ValueAnimator;
import android.view.View;

import com.google.android.material.transformation.FabTransformationBehavior;

public class InvalidateUpdateListener implements ValueAnimator.AnimatorUpdateListener {
  public final View view;

  public InvalidateUpdateListener(FabTransformationBehavior fabTransformationBehavior, View view) {
    this.view = view;
  }

  @Override
  public void onAnimationUpdate(ValueAnimator valueAnimator) {
    view.invalidate();
  }
}
