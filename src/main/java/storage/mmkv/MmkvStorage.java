/*
 * Stores values in the MMKV file "power_db" in multi-process mode, so several processes of the app
 * can share it. The runtime type of the default value chooses the decode call in get, and the
 * runtime type of the value chooses the encode call in put. init must run with a non-null context
 * before either call has any effect.
 */
package storage.mmkv;

import android.content.Context;

import app.log.Logger;
import com.tencent.mmkv.MMKV;

import kotlin.jvm.internal.Intrinsics;
import storage.api.Storage;
import storage.base.StorageBase;

/**
 * Storage backed by MMKV.
 */
public final class MmkvStorage extends StorageBase implements Storage {

  public MMKV mmkv;

  @Override
  @SuppressWarnings("unchecked")
  public <T> T get(String key, T defaultValue) {
    if (key == null) {
      Intrinsics.checkNotNullParameter(null, "key");
      throw null;
    } else {
      try {
        T result = defaultValue;
        MMKV helper = this.mmkv;
        if (helper != null) {
          // For example, get("k", 0) decodes an int while get("k", 0L) decodes a long, so a key
          // must be read with the same type it was written with; a default of any other type, or a
          // null default, comes back unchanged.
          if (defaultValue instanceof Integer) {
            result = (T) Integer.valueOf(helper.decodeInt(key, ((Number) defaultValue).intValue()));
          } else if (defaultValue instanceof Float) {
            result = (T) Float.valueOf(helper.decodeFloat(key, ((Number) defaultValue).floatValue()));
          } else if (defaultValue instanceof String) {
            result = (T) helper.decodeString(key, (String) defaultValue);
          } else if (defaultValue instanceof Boolean) {
            result = (T) Boolean.valueOf(helper.decodeBool(key, ((Boolean) defaultValue).booleanValue()));
          } else if (defaultValue instanceof Long) {
            result = (T) Long.valueOf(helper.decodeLong(key, ((Number) defaultValue).longValue()));
          }else{
            result = defaultValue;
          }
        }

        // decodeString can yield null, and this falls back to the caller's default.
        if (result != null) {
          return result;
        } else {
          return defaultValue;
        }
      } catch (Exception e) {
        // Decoding errors are logged with their stack trace and the default is returned instead of
        // throwing.
        Logger.instance.logException("mmkvProvide", e);
        return defaultValue;
      }
    }
  }

  @Override
  public <T> void put(String key, T value) {
    if (key == null) {
      Intrinsics.checkNotNullParameter(null, "key");
      throw null;
    } else {
      MMKV helper = this.mmkv;
      // Nothing is written before init has set mmkv.
      if (helper != null) {

        if (value instanceof Integer) {
          helper.encode(key, ((Number) value).intValue());
        } else if (value instanceof Float) {
          helper.encode(key, ((Number) value).floatValue());
        } else if (value instanceof String) {
          helper.encode(key, (String) value);
        } else if (value instanceof Boolean) {
          helper.encode(key, ((Boolean) value).booleanValue());
        } else if (value instanceof Long) {
          // Values of any other type, such as Double or a null value, are not stored and no error
          // is raised.
          helper.encode(key, ((Number) value).longValue());
        }
      }
    }
  }

  @Override
  public void init(Context context) {
    // With a null context mmkv stays null, so later get and put calls only return defaults or do
    // nothing.
    if (context != null) {
      try {
        this.mmkv = MMKV.mmkvWithID("power_db", MMKV.MULTI_PROCESS_MODE);
      } catch (Exception e) {
        // MMKV was not initialised yet: initialise it, then retry below.
        MMKV.initialize(context);
      } finally {
        // Runs after both a successful open and a failed one; if the first open succeeded it is
        // skipped, otherwise the retry comes after MMKV.initialize, and an exception from this
        // retry reaches the caller.
        if (this.mmkv == null) {
          this.mmkv = MMKV.mmkvWithID("power_db", MMKV.MULTI_PROCESS_MODE);
        }

      }

    }
  }
}
