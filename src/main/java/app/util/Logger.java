package app.util;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;

public final class Logger {
    /**
     * Every tagged call prefixes this, e.g. tag "KLReceiverImpl" logs as
     * "VolumePower:KLReceiverImpl".
     */
    private static final String TAG = "VolumePower:";

    /**
     * Debug-level Android log
     *
     * @param tag Tag appended to the common prefix
     * @param msg Message to log
     */
    public static final void logDebug(String tag,Object msg) {
        // A null tag never reaches Log: either the helper throws, or the throw null raises a
        // NullPointerException.
        if(tag==null){
            Intrinsics.checkNotNullParameter(null, "tag");
            throw null;
        }
        // A null msg is logged as the text "null".
        Log.d(TAG + tag, String.valueOf(msg));
    }
    /**
     * Warning-level Android log
     *
     * @param tag Tag appended to the common prefix
     * @param msg Message to log
     */
    public static final void logWarning(String tag,Object msg) {
        if(tag==null){
            Intrinsics.checkNotNullParameter(null, "tag");
            throw null;
        }
        Log.w( TAG + tag, String.valueOf(msg));
    }

    /**
     * Error-level Android log
     *
     * @param tag Tag appended to the common prefix
     * @param msg Message to log
     */
    public static final void logError(String tag,Object msg){
        if(tag==null){
            Intrinsics.checkNotNullParameter(null, "tag");
            throw null;
        }
        Log.e(TAG + tag, String.valueOf(msg));
    }

    /**
     * Error-level Android log of a throwable's message
     *
     * @param tag Tag appended to the common prefix
     * @param msg Throwable whose message is logged
     */
    public static final void logDebug(String tag,Throwable msg) {
        // Any Exception argument binds here rather than to the Object overload, so it logs at
        // error level.
        if(tag==null){
            Intrinsics.checkNotNullParameter(null, "tag");
            throw null;
        }
        // Only the message is logged, and a null throwable or null message appears as "null".
        Log.e(TAG + tag, String.valueOf(msg != null ? msg.getMessage() : null));
    }
    /**
     * Warning-level Android log of a throwable's message
     *
     * @param tag Tag appended to the common prefix
     * @param msg Throwable whose message is logged
     */
    public static final void logWarning(String tag,Throwable msg){
        if(tag==null){
            Intrinsics.checkNotNullParameter(null, "tag");
            throw null;
        }
        Log.w( TAG + tag,String.valueOf(msg != null ? msg.getMessage() : null));
    }

    /**
     * Error-level Android log of a throwable's message, with its stack trace printed
     *
     * @param msg Throwable whose message is logged
     */
    public static final void logError(Throwable msg) {
        // No tag parameter, so there is no null check; the stack trace is printed before the
        // message is logged.
        if (msg != null) msg.printStackTrace();
        Log.e(TAG, String.valueOf(msg != null ? msg.getMessage() : null));
    }
    /**
     * Warning-level Android log of a throwable's message
     *
     * @param msg Throwable whose message is logged
     */
    public static final void logWarning(Throwable msg){
        Log.w( TAG,String.valueOf(msg != null ? msg.getMessage() : null));
    }
}
