/*
 * Describes a service API through a ClientBuilder that creates a Client for the option type O,
 * together with marker types for client keys and options. Options can expose an Account or a
 * GoogleSignInAccount through the two nested option interfaces. A caller gets a client from the
 * builder; the Client interface then sets the contract for connecting, disconnecting, reporting
 * scopes and version needs, and reaching the remote service.
 */
package app.common.api;

import android.accounts.Account;
import android.content.Context;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import common.Feature;

import connection.ConnectionCallbacks;
import connection.OnConnectionFailedListener;

import internal.AccountAccessor;
import internal.BaseGmsClient;
import internal.ClientSettings;

import java.util.Set;

public final class Api<O extends Api.ApiOptions> {
    /**
     * Every instance carries this same fixed tag string, whatever builder it wraps.
     */
    public final String tag = "ClientTelemetry.API";
    public final ClientBuilder<?, O> builder;

    public static final class ClientKey<C extends Api.Client> extends Api.AnyClientKey<C> {
    }

    public static class AnyClientKey<C extends Api.BaseClient> {
    }

    public interface ApiOptions {
        public interface HasAccountOptions extends Api.ApiOptions {
            Account getAccount();
        }

        public interface HasGoogleSignInOptions extends Api.ApiOptions {
            GoogleSignInAccount getGoogleSignInAccount();
        }
    }

    /**
     * Subclasses must override buildClient: the base version throws UnsupportedOperationException,
     * and buildLegacyClient ends in that same throw unless buildClient is overridden.
     */
    public static abstract class ClientBuilder<T extends Client, O> extends Api.BaseClientBuilder<T, O> {
        @Deprecated
        public T buildLegacyClient(Context context, Looper looper, ClientSettings clientSettings,
                                   O o, ApiClient.ConnectionCallbacks legacyClientCallbacks,
                                   ApiClient.OnConnectionFailedListener legacyOnConnectionFailedListener) {
            // The legacy callbacks are handed straight to buildClient, so the legacy path returns
            // whatever the overriding buildClient builds.
            return buildClient(context, looper, clientSettings, o, legacyClientCallbacks, legacyOnConnectionFailedListener);
        }

        public T buildClient(final Context context, final Looper looper, final ClientSettings clientSettings, final O o, final ConnectionCallbacks connectionCallbacks, final OnConnectionFailedListener onConnectionFailedListener) {
            throw new UnsupportedOperationException("buildClient must be implemented");
        }
    }

    public static abstract class BaseClientBuilder<T extends BaseClient, O> {
    }

    public interface BaseClient {
    }

    public interface Client extends Api.BaseClient {
        void connect(BaseGmsClient.ConnectionProgressReportCallbacks connectionProgressReportCallbacks);

        boolean isConnected();

        boolean isConnecting();

        void disconnect(final BaseGmsClient.SignOutCallbacks signOutCallbacks);

        Set<Scope> getScopes();

        void setAttributionTag(String s);

        boolean requiresSignIn();

        boolean requiresAccount();

        int getMinApkVersion();

        String getServiceDescriptor();

        String getStartServiceAction();

        void getRemoteService(final AccountAccessor accountAccessor, final Set<Scope> set);

        Feature[] getAvailableFeatures();
    }

    public Api(final ClientBuilder<?, O> builder, final ClientKey<?> clientKey) {
        this.builder = builder;
    }
}
