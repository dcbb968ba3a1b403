/*
 * Reads and writes typed values in the multi-process MMKV store with the ID "VolumePower". The
 * runtime class of the default or the value picks the MMKV call. get and put open the store the
 * same way: if the first open throws, they initialize MMKV with the context and retry once.
 * Callers share the stateless INSTANCE.
 */
package app.util;

import android.content.Context;

import com.tencent.mmkv.MMKV;

public final class KeyValueStore {

    /**
     * 获取本地key-value的缓存
     */
    public final <T> T get(Context context, String key, T defaultValue) {

        // Starting from the default means a null key, a store that failed to open, or an
        // unsupported type all return the default unchanged.
        T result = defaultValue;
        if (key == null) return result;
        MMKV mmkv = null;
        try {
            mmkv = MMKV.mmkvWithID("VolumePower", MMKV.MULTI_PROCESS_MODE);
        } catch (Exception e) {
            // If the first MMKV.mmkvWithID("VolumePower", 2) call throws, MMKV.initialize(context)
            // runs and the finally block repeats the call once. A second failure is swallowed and
            // mmkv stays null.
            MMKV.initialize(context);
        } finally {
            if (mmkv == null) {
                try {
                    mmkv = MMKV.mmkvWithID("VolumePower", MMKV.MULTI_PROCESS_MODE);
                } catch (Exception e) {
                }
            }
        }
       if (mmkv != null) {
            // Example: get(ctx, "k", 0) takes the Integer branch and returns decodeInt(key, 0). A
            // null or Double default matches no branch and is returned as given.
            if (defaultValue instanceof Integer) {
                result = (T) Integer.valueOf(mmkv.decodeInt(key, ((Number) defaultValue).intValue()));
            } else if (defaultValue instanceof Float) {

                result = (T) Float.valueOf(mmkv.decodeFloat(key, ((Number) defaultValue).floatValue()));
            } else if (defaultValue instanceof String) {

                result = (T) mmkv.decodeString(key, (String) defaultValue);
            } else if (defaultValue instanceof Boolean) {
                result = (T) Boolean.valueOf(mmkv.decodeBool(key, ((Boolean) defaultValue).booleanValue()));
            } else if (defaultValue instanceof Long) {
                result = (T) Long.valueOf(mmkv.decodeLong(key, ((Number) defaultValue).longValue()));
            }
        }
        return result;
    }



    /**
     * A null key returns before the store is opened.
     */
    public final <T> void put(Context context, String key, T value) {
        if (key == null) return;
        MMKV mmkv = null;
        try {
            mmkv = MMKV.mmkvWithID("VolumePower", MMKV.MULTI_PROCESS_MODE);
        } catch (Exception e) {
            // This is the same initialize-then-retry-once step as in get. If the retry also fails,
            // mmkv stays null and nothing is written.
            MMKV.initialize(context);
        } finally {
            if (mmkv == null) {
                try {
                    mmkv = MMKV.mmkvWithID("VolumePower", MMKV.MULTI_PROCESS_MODE);
                } catch (Exception e) {
                }
            }
        }
        if (mmkv != null) {
            // Only Integer, Float, String, Boolean and Long are written. A null value or any other
            // type matches no branch and is silently dropped.
            if (value instanceof Integer) {
                mmkv.encode(key, ((Number) value).intValue());
            } else if (value instanceof Float) {
                mmkv.encode(key, ((Number) value).floatValue());
            } else if (value instanceof String) {
                mmkv.encode(key, (String) value);
            } else if (value instanceof Boolean) {
                mmkv.encode(key, ((Boolean) value).booleanValue());
            } else if (value instanceof Long) {
                mmkv.encode(key, ((Number) value).longValue());
            }

        }
    }
    /**
     * KeyValueStore has no other fields, so this single instance can be used from any caller.
     */
    public static final KeyValueStore INSTANCE = new KeyValueStore();
}
