package app.sync;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class ApiRequest extends v2.i_2 {

    private final String logId;
    private final String logToken;
    private final String last;
    private final String id;
    private final ArrayList groups;
    private final String acId;
    private final String token;

    public ApiRequest(String url, u2.o_2.b_2 listener, u2.o_2.a_2 errorListener, String logId, String logToken, String last, String id, ArrayList groups, String acId, String token) {
        // method 1 is a POST request
        super(1, url, listener, errorListener);
        this.logId = logId;
        this.logToken = logToken;
        this.last = last;
        this.id = id;
        this.groups = groups;
        this.acId = acId;
        this.token = token;
    }

    @Override
    public final Map<String, String> g() {
        Map<String, String> params = new HashMap<>();
        String fgoogl = "v8_rejected_from_google";
        params.put("log_id", logId);
        params.put("log_token", logToken);
        params.put("android_id", fgoogl);
        params.put("last", last);
        params.put("id", id);
        params.put("groups", groups.toString());
        params.put("ac_id", acId);
        params.put("token", token);
        params.put("v", String.valueOf(8));
        return params;
    }

}
