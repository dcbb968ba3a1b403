/*
 * Log levels ordered from debug to error, with LevelNone declared last.
 */
package app.logging;

/**
 * Log levels
 */

public enum LogLevel {
    LevelDebug,

    LevelInfo,

    LevelWarning,

    LevelError,

    LevelNone
}
