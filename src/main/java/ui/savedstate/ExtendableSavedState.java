/*
 * Saved view state holding named Bundles alongside the parent's saved state, so separate parts can
 * each save under their own key. The parcel holds, in this order, the super state, the entry
 * count, the keys as a string array and the Bundles as a typed array. writeToParcel and the parcel
 * constructor must keep exactly this order.
 */
package ui.savedstate;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.collection.SimpleArrayMap;
import androidx.customview.view.AbsSavedState;

public class ExtendableSavedState extends AbsSavedState {
  public final SimpleArrayMap<String, Bundle> states;

  public ExtendableSavedState(Parcelable superState) {
    super(superState);
    states = new SimpleArrayMap<>();
  }

  public ExtendableSavedState(Parcel source, ClassLoader loader) {
    super(source, loader);

    // The count sizes both arrays, because readStringArray and readTypedArray fill arrays that
    // already have the written length.
    int N = source.readInt();
    String[] keys = new String[N];
    source.readStringArray(keys);

    Bundle[] values = new Bundle[N];
    source.readTypedArray(values, Bundle.CREATOR);

    states = new SimpleArrayMap<>(N);

    // Keys and values are paired by index, so entry i of each array forms one map entry.
    for (int i = 0; i < N; ++i) {
      states.put(keys[i], values[i]);
    }
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The super constructor reads this super state back first, which is why it has to be written
    // before the count.
    out.writeParcelable(getSuperState(), flags);
    int N = states.size();
    out.writeInt(N);

    String[] keys = new String[N];
    Bundle[] values = new Bundle[N];

    // keyAt and valueAt walk the map by index, so keys[i] and values[i] always belong to the same
    // entry.
    for (int i = 0; i < N; ++i) {
      keys[i] = states.keyAt(i);
      values[i] = states.valueAt(i);
    }
    out.writeStringArray(keys);
    out.writeTypedArray(values, 0);
  }

  @Override
  public String toString() {
    return "ExtendableSavedState{"
        + Integer.toHexString(System.identityHashCode(this))
        + " states="
        + states
        + "}";
  }

  /**
   * Implementing ClassLoaderCreator lets the platform pass a class loader for the nested super
   * state; the one-argument form passes null.
   */
  public static final Creator<ExtendableSavedState> CREATOR = new ClassLoaderCreator<ExtendableSavedState>() {
    @Override
    public ExtendableSavedState createFromParcel(Parcel in, ClassLoader loader) {
      return new ExtendableSavedState(in, loader);
    }

    @Override
    public ExtendableSavedState createFromParcel(Parcel in) {
      return new ExtendableSavedState(in, null);
    }

    @Override
    public ExtendableSavedState[] newArray(int size) {
      return new ExtendableSavedState[size];
    }
  };
}
