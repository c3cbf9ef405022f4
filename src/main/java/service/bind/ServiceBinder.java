/*
 * Binds and unbinds Android services. Binding goes through an executor when the platform supports
 * one and an executor is given. Unbinding looks up the connection in a map that links a caller's
 * connection to the one actually bound. If one is found, the bound connection is unbound and the
 * entry is removed. Otherwise the given connection is unbound directly. Unbind errors from the
 * platform are swallowed in both cases.
 */
package service.bind;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;

import java.util.NoSuchElementException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import common.ForwardingConnection;

/**
 * @see Context#bindService(Intent, ServiceConnection, int)
 */
public final class ServiceBinder {

    public static final Object lock = new Object();
    @Nullable
    public static volatile ServiceBinder instance;
    /**
     * Maps a caller's connection to the connection to unbind in its place; unbindService removes
     * entries from it.
     */
    public ConcurrentHashMap<ServiceConnection, ServiceConnection> connections = new ConcurrentHashMap<>();

    public static final boolean bindService(
            Context context,
            Intent service,
            ServiceConnection connection,
            int flags,
            @Nullable Executor executor) {
        // The executor overload exists from API 29 only; on older platforms, or with no executor,
        // the executor is ignored and callbacks use the default thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && executor != null) {
            return context.bindService(service, flags, executor, connection);
        }

        return context.bindService(service, connection, flags);
    }


    /**
     * Unbinds the connection registered for the given one, if there is such, else the given one.
     */
    public final void unbindService(
            Context context,
            ServiceConnection connection) {
        // Forwarding connections and connections with no entry are unbound as given.
        if (connection instanceof ForwardingConnection || !connections.containsKey(connection)) {
            try {
                // Unbinding a connection that is not bound throws, and that is ignored here, so
                // repeated unbinds are harmless.
                context.unbindService(connection);
            } catch (IllegalArgumentException ignored) {

            } catch (IllegalStateException ignored) {

            } catch (NoSuchElementException ignored) {

            }
            return;
        }

        try {
            ServiceConnection registered = connections.get(connection);
            try {
                context.unbindService(registered);
            } catch (IllegalArgumentException ignored) {

            } catch (IllegalStateException ignored) {

            } catch (NoSuchElementException ignored) {

            }
        } finally {
            // The entry is removed even if unbinding throws something not caught above.
            connections.remove(connection);
        }
    }

}
