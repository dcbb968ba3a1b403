/*
 * Dialog click listener that dismisses the clicked dialog, with two shared constant instances for
 * modes 0 and 1 that behave the same.
 */
package unnamed;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public static final DismissClickListener dismissPrimary = new DismissClickListener(0);
    public static final DismissClickListener dismissSecondary = new DismissClickListener(1);

    public final int mode;

    public DismissClickListener(final int mode) {
        this.mode = mode;
    }

    @Override
    public void onClick(final DialogInterface dialogInterface, final int i) {
        switch (mode) {
            case 0:
                dialogInterface.dismiss();
                break;
            case 1:
                dialogInterface.dismiss();
                break;
            default:
                // Throwing null raises a NullPointerException, so a listener built with any mode
                // besides 0 or 1 fails on its first click.
                throw null;
        }
    }
}
