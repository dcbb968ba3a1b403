package app.logging;

/**
 * Error handling policy
 */

public enum ErrorPolicy {
    /**
     * Declaration order fixes ordinal(): OnErrorDiscard is 0, OnErrorRecover is 1.
     */
    OnErrorDiscard,

    OnErrorRecover
}
