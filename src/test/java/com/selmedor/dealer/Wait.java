package com.selmedor.dealer;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while the app's network work goes on on its own threads. */
final class Wait {
    /**
     * Up to 500 rounds 20 ms apart, about 10 s. It gives up silently on timeout or interrupt, so
     * callers must assert afterwards.
     */
    static void until(BooleanSupplier done) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
