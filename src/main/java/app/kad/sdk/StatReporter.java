/*
 * Sends one statistics event per call through the API service, using the caller's fields plus
 * event_key and event_value. The call is queued without waiting, and a failure is only logged.
 */
package app.kad.sdk;

import android.content.Context;
import com.calnelor.cloudgame.bean.BaseModel;
import java.util.HashMap;
import java.util.Map;

/**
 * Stream statistics reports.
 */
public final class StatReporter {
    private StatReporter() {
    }

    /** Sends one statistics event and its fields to the server. */
    public static void report(Context context, String key, String value, Map<String, String> fields) {
        // Copying leaves the caller's map unchanged; a field already named event_key or
        // event_value is overwritten.
        Map<String, String> body = new HashMap<>(fields);
        body.put("event_key", key);
        body.put("event_value", value);
        ApiManager.getInstance().getApiService().reportStat(body).enqueue(new ResultCallback<BaseModel>() {
            @Override
            public void onSuccess(BaseModel model) {
            }

            @Override
            public void onError(ApiError error) {
                LogUtil.log("StatReporter", key + " not sent: " + error.getMessage());
            }
        });
    }
}
