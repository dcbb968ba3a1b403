/*
 * A plain View carrying label text, an icon and an icon size in public fields; the code shown
 * never draws or measures them.
 */
package ui.label;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

public class IconLabelView extends View {
  public CharSequence labelText;
  public Drawable labelIcon;
  public int labelIconSize;

  public IconLabelView(Context context) {
    super(context);
  }
}
