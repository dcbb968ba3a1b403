package app.ads;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

/**
 * Handed to the ads SDK's initialize; the app needs nothing from the result.
 */
public final class NoopAdEventListener implements OnInitializationCompleteListener {
    public static final NoopAdEventListener INSTANCE = new NoopAdEventListener();

    @Override
    public void onInitializationComplete(InitializationStatus status) {
    }
}
