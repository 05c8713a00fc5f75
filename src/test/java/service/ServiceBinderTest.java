/*
 * Robolectric tests for the ServiceBinder singleton, run against a ContextWrapper that records
 * each bind and unbind instead of reaching the system. A plain ServiceConnection stays in
 * connections from a successful bind until unbind. A ManagedConnection is passed through without
 * tracking. A false or throwing bind, or a stopped package, leaves nothing tracked.
 * bindWithExecutor uses the executor overload only when an executor is given.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import common.ManagedConnection;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceBinderTest {
    /**
     * The shared instance persists across tests, so setUp clears its connections map.
     */
    private final ServiceBinder binder = ServiceBinder.getInstance();
    /**
     * Bind and unbind calls in the order they happened.
     */
    private final List<String> calls = new ArrayList<>();
    private Application app;
    /** A context that records its bind calls; bindResult of null makes bindService throw. */
    private Boolean bindResult = true;
    private ContextWrapper context;

    static class Connection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

    static class Managed extends Connection implements ManagedConnection {
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        binder.connections.clear();
        // Overrides both bind overloads and unbind, so the assertions can tell which overload ran
        // and with which flags.
        context = new ContextWrapper(app) {
            @Override
            public boolean bindService(Intent service, ServiceConnection conn, int flags) {
                calls.add("bind " + flags);
                if (bindResult == null) {
                    throw new SecurityException("not allowed");
                }
                return bindResult;
            }

            @Override
            public boolean bindService(Intent service, int flags, Executor executor, ServiceConnection conn) {
                calls.add("bind with executor " + flags);
                return true;
            }

            @Override
            public void unbindService(ServiceConnection conn) {
                calls.add("unbind " + conn.getClass().getSimpleName());
            }
        };
    }

    private static Intent intent(String pkg) {
        // An explicit component in the given package, so the package lookup for stopped apps
        // applies.
        return new Intent().setComponent(new ComponentName(pkg, pkg + ".Service"));
    }

    @Test
    public void bindTracksTheConnectionThatUnbindReaches() {
        Connection connection = new Connection();
        assertTrue(binder.bind(context, intent("com.example.svc"), connection, 1));
        // A tracked connection is stored under itself as key.
        assertSame(connection, binder.connections.get(connection));
        binder.unbind(context, connection);
        assertEquals(List.of("bind 1", "unbind Connection"), calls);
        assertTrue(binder.connections.isEmpty());
    }

    @Test
    public void failedOrThrowingBindLeavesNothingTracked() {
        bindResult = false;
        // A false result is returned, and the connection is not kept.
        assertFalse(binder.bind(context, intent("com.example.svc"), new Connection(), 1));
        bindResult = null;
        // A throwing bind passes the SecurityException through, and the connection is not kept
        // either.
        assertThrows(SecurityException.class, () -> binder.bind(context, intent("com.example.svc"), new Connection(), 1));
        assertTrue(binder.connections.isEmpty());
    }

    @Test
    public void stoppedPackageIsRefused() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.stopped";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // An installed package marked FLAG_STOPPED is refused before the context is asked to bind,
        // so no call is recorded.
        info.applicationInfo.flags = ApplicationInfo.FLAG_STOPPED;
        shadowOf(app.getPackageManager()).installPackage(info);
        assertFalse(binder.bind(context, intent("com.example.stopped"), new Connection(), 1));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void managedConnectionIsBoundAndUnboundDirectly() {
        Managed managed = new Managed();
        assertTrue(binder.bind(context, intent("com.example.svc"), managed, 1));
        // A ManagedConnection is bound but never stored.
        assertTrue(binder.connections.isEmpty());
        binder.unbind(context, managed);
        assertEquals(List.of("bind 1", "unbind Managed"), calls);
    }

    @Test
    public void bindWithExecutorUsesTheExecutorOnQAndLater() {
        assertTrue(binder.bindWithExecutor(context, "name", intent("com.example.svc"), new Connection(), 1, Runnable::run));
        // With a null executor, the call falls back to the three-argument bindService with the
        // same flags.
        assertTrue(binder.bindWithExecutor(context, "name", intent("com.example.svc"), new Connection(), 1, null));
        assertEquals(List.of("bind with executor 1", "bind 1"), calls);
    }
}
