package ui.fabtransform;

import android.content.Context;

/**
 * Declares only the constructor the superclass needs; all behaviour comes from the superclass.
 */
public class FabTransformationMotion extends com.google.android.material.circularreveal.cardview.CircularRevealCardView {
  public FabTransformationMotion(Context context) {
    super(context);
  }
}
