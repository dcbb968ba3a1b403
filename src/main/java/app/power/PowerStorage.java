/*
 * Exposes one process-wide key-value store that forwards every read and write to a storage
 * delegate, which init sets to an MMKV-backed store. Callers get the single instance through
 * holder.getInstance() and must call init before values are read or written.
 */
package app.power;

import android.content.Context;
import android.util.Log;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import storage.api.Storage;
import storage.mmkv.MmkvStorage;

/**
 * Process-wide storage that forwards to an MMKV-backed delegate.
 */
public final class PowerStorage implements Storage {

  /**
   * Written only inside the synchronized block in InstanceHolder; volatile lets other threads see
   * the finished object without locking.
   */
  public static volatile PowerStorage instance = null;
  /**
   * Static, so it is shared by every PowerStorage; until init runs, get returns defaultValue and
   * put does nothing.
   */
  public static Storage delegate;
  public static final InstanceHolder holder = new InstanceHolder(null);

  @Override
  public <T> T get(String key, T defaultValue) {
    if (key == null) {
      Intrinsics.checkNotNullParameter(null, "key");
      throw null;
    }
    try {

      T result = null;
      if (delegate != null) {
        result = delegate.get(key, defaultValue);
      }

      // A null result from the delegate falls back to defaultValue, so callers get null only when
      // they passed null as the default.
      if (result != null) {
        return result;
      } else {
        return defaultValue;
      }

    } catch (Exception e) {
      // Failures while reading are logged and swallowed, and the caller receives defaultValue
      // instead.
      Log.e("VolumePower:DBHelper", String.valueOf(e.getMessage()));
      return defaultValue;
    }
  }

  @Override
  public <T> void put(String key, T value) {
    if (key == null) {
      Intrinsics.checkNotNullParameter(null, "key");
      throw null;
    }
    if (delegate != null) {
      delegate.put(key, value);
    }
  }

  @Override
  public void init(Context context) {
    // Each call replaces the shared delegate with a new MMKV store.
    delegate = new MmkvStorage();
    delegate.init(context);
  }

  /**
   * The marker parameter is ignored; the holder exists only to run getInstance.
   */
  public static final class InstanceHolder {
    public InstanceHolder(DefaultConstructorMarker marker) {
    }

    // Lazily creates the singleton with double-checked locking.
    public PowerStorage getInstance() {
      PowerStorage current = instance;
      if (current == null) {
        synchronized (this) {
          current = instance;
          if (current == null) {
            PowerStorage created = new PowerStorage();
            instance = created;
            current = created;
          }
        }
      }

      return current;
    }
  }

}
