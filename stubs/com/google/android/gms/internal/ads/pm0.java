// Stand-in for an ads SDK internal: futures that hold a value from the start.
package com.google.android.gms.internal.ads;

import java.util.concurrent.TimeUnit;

public final class pm0 {

    public static <V> x1.d_2<V> h(final V value) {
        return new x1.d_2<V>() {
            @Override
            public boolean cancel(boolean mayInterruptIfRunning) {
                return false;
            }

            @Override
            public boolean isCancelled() {
                return false;
            }

            @Override
            public boolean isDone() {
                return true;
            }

            @Override
            public V get() {
                return value;
            }

            @Override
            public V get(long timeout, TimeUnit unit) {
                return value;
            }
        };
    }
}
