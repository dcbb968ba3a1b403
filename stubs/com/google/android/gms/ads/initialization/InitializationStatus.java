/*
 * Stand-in for the Google Mobile Ads SDK's InitializationStatus: it carries nothing.
 */
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
