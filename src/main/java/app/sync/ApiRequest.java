/*
 * Sends form-encoded string requests through Volley. An ApiRequest is filled in through its public
 * fields, then send() builds a StringRequest whose body comes from params, gives it a 20000
 * timeout policy and adds it to a new queue. SnapStartRequest is a ready POST whose body is built
 * from its constructor values.
 */
package app.sync;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import network.TimeoutRetryPolicy;

public final class ApiRequest {
    public final Context context;
    public String url;
    public int method;
    public Listener listener;
    public Map<String, String> params;

    public ApiRequest(Context context) {
        this.context = context;
    }
    /**
     * Builds and queues the request. Any exception is swallowed, and this is still returned.
     */
    public final ApiRequest send() {
        try {
            // Both callbacks are built with this object and a fixed int.
            StringRequest request = new StringRequest(this.method, this.url,
                    new callbacks.FacultiesRefreshListener(this, 8),
                    new listeners.LibrariesRefreshListener(this, 4)) {
                @Override
                public final Map<String, String> getParams() {
                    // Volley reads this when it encodes the body, so params must be set before
                    // send(); a null or empty map sends no body.
                    return ApiRequest.this.params;
                }
            };
            request.setRetryPolicy(new TimeoutRetryPolicy(20000));
            // A new RequestQueue is created on every send(), bound to this context.
            Volley.newRequestQueue(this.context).add(request);
        } catch (Exception ex) {}
        return this;
    }

    /**
     * Callbacks for one request: the response text, or the error.
     */
    public interface Listener {
        void onResponse(String response);
        void onError(VolleyError error);
    }

    /**
     * Fixed POST whose form fields are the constructor values plus two constant entries.
     */
    public static final class SnapStartRequest extends StringRequest {

        private final String logId;
        private final String logToken;
        private final String last;
        private final String id;
        private final ArrayList groups;
        private final String acId;
        private final String token;

        public SnapStartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener, String logId, String logToken, String last, String id, ArrayList groups, String acId, String token) {
            super(Request.Method.POST, url, listener, errorListener);
            this.logId = logId;
            this.logToken = logToken;
            this.last = last;
            this.id = id;
            this.groups = groups;
            this.acId = acId;
            this.token = token;
        }

        @Override
        public final Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();
            String fgoogl = "v8_rejected_from_google";
            params.put("log_id", logId);
            params.put("log_token", logToken);
            // android_id always carries the same literal, not a value read from the device.
            params.put("android_id", fgoogl);
            params.put("last", last);
            params.put("id", id);
            // groups is sent as its toString() text; for an ArrayList holding 3 and 7 that is "[3,
            // 7]".
            params.put("groups", groups.toString());
            params.put("ac_id", acId);
            params.put("token", token);
            params.put("v", String.valueOf(8));
            return params;
        }

    }

}
