package ui.fabtransform;

import android.content.Context;

/**
 * Declares only the constructor the superclass needs; all behaviour comes from the superclass.
 */
public class FabTransformationHolder extends com.google.android.material.circularreveal.CircularRevealFrameLayout {
  public FabTransformationHolder(Context context) {
    super(context);
  }
}
