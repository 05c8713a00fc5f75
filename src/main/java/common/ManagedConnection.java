package common;

import android.content.ServiceConnection;

/**
 * A connection whose binding its owner manages itself, so ServiceBinder does not track it.
 */
public interface ManagedConnection extends ServiceConnection {
}
