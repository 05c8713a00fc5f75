/*
 * Binds Android services through one process-wide instance and records each bound
 * ServiceConnection in a concurrent map; ManagedConnection instances pass through untracked.
 * Binding adds the connection first and drops it if the bind fails or throws; unbind removes it
 * and unbinds, ignoring errors from a connection that is already gone. Binding to a stopped
 * package returns false without calling the platform.
 */
package service;

import common.ManagedConnection;
import common.ServiceInit;

import util.VersionUtil;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import wrapper.PackageUtil;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

public class ServiceBinder {
    private static final Object LOCK = new Object();
    /**
     * Keyed and valued by the same connection, so putIfAbsent works as a set insert that reports
     * whether the connection was already tracked.
     */
    public final ConcurrentHashMap<ServiceConnection, ServiceConnection> connections = new ConcurrentHashMap<>();
    private static volatile ServiceBinder instance;

    private static void unbindQuietly(final Context context, final ServiceConnection serviceConnection) {
        try {
            context.unbindService(serviceConnection);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException ex) {
            // the connection is already gone; nothing to do
        }
    }

    private ServiceBinder() {
    }

    public static ServiceBinder getInstance() {
        // Double-checked locking: the lock is taken only while no instance exists, and the second
        // check stops two threads from both creating one.
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new ServiceBinder();
                }
            }
        }

        ServiceBinder binder = instance;
        ServiceInit.checkNotNull(binder);
        return binder;
    }

    private boolean bindInternal(final Context context, final String bindingName, final Intent intent,
            final ServiceConnection serviceConnection, int flags, final boolean doTrack,
            final Executor executor) {
        final ComponentName component = intent.getComponent();

        // Intents without an explicit component skip the stopped-package check, and a package that
        // cannot be found is bound anyway.
        if (component != null) {
            final String packageName = component.getPackageName();
            try {
                int i = PackageUtil.of(context).getApplicationInfo(packageName, 0).flags;
                // the target package is in the stopped state
                if ((ApplicationInfo.FLAG_STOPPED & i) != 0) {
                    return false;
                }
            } catch (PackageManager.NameNotFoundException skip) {
            }
        }
        boolean bindState = false;
        if (shouldTrack(serviceConnection)) {
            final ServiceConnection existingServiceConnection = connections
                    .putIfAbsent(serviceConnection, serviceConnection);
            if (existingServiceConnection != null && serviceConnection != existingServiceConnection) {
                String.format("Duplicate binding with the same ServiceConnection: %s, %s, %s.", serviceConnection,
                        bindingName, intent.getAction());
            }
            // If bindService throws, the tracking entry is removed before rethrowing, so a failed
            // bind does not stay in the map.
            try {
                bindState = bindService(context, intent, serviceConnection, flags, executor);
            } catch (Throwable e) {
                connections.remove(serviceConnection, serviceConnection);

                throw e;
            }

            if (!bindState) {
                connections.remove(serviceConnection, serviceConnection);
            }
        } else {
            bindState = bindService(context, intent, serviceConnection, flags, executor);
        }

        return bindState;
    }

    private static boolean shouldTrack(ServiceConnection serviceConnection) {
        return !(serviceConnection instanceof ManagedConnection);
    }

    private static boolean bindService(Context context, Intent intent, ServiceConnection serviceConnection, int flags,
            Executor executor) {
        // The Executor overload needs Android Q (API 29); without an executor or on older versions
        // the plain three-argument bindService is used.
        return VersionUtil.isAtLeastQ() && executor != null ?
                context.bindService(intent, flags, executor, serviceConnection)
                : context.bindService(intent, serviceConnection, flags);
    }

    public boolean bind(Context context, Intent intent, ServiceConnection serviceConnection, int flags) {
        // The context's class name serves as the binding name, and with no executor the plain
        // bindService form is chosen.
        return bindInternal(context, context.getClass().getName(), intent, serviceConnection, flags, true, null);
    }

    public void unbind(Context context, ServiceConnection serviceConnection) {
        // A tracked connection found in the map is unbound through its map entry, and the finally
        // block drops the entry even if unbinding throws something unbindQuietly does not catch;
        // untracked or unknown connections are unbound directly.
        if (shouldTrack(serviceConnection) && connections.containsKey(serviceConnection)) {
            try {
                unbindQuietly(context, connections.get(serviceConnection));
            } finally {
                connections.remove(serviceConnection);
            }
        } else {
            unbindQuietly(context, serviceConnection);
        }

    }

    public final boolean bindWithExecutor(Context context, String bindingName, Intent intent,
            ServiceConnection serviceConnection, int flags, Executor executor) {
        return bindInternal(context, bindingName, intent, serviceConnection, flags, true, executor);
    }
}
