/*
 * Builds one Retrofit client lazily, on the first getInstance call. It reads the base URL from a
 * string resource and converts JSON with Gson. The ApiService proxy is created once and shared by
 * every caller.
 */
package app.kad.sdk;

import android.os.Handler;
import android.os.Looper;
import com.calnelor.cloudgame.R;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The API client: one Retrofit on the base URL setting (api_base_url); answers arrive on the main thread.
 */
public final class ApiManager {
    private static ApiManager instance;
    private final Retrofit retrofit;
    private final ApiService apiService;

    private ApiManager() {
        retrofit = new Retrofit.Builder()
                .baseUrl(ResUtil.getString(R.string.api_base_url))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .build();
        apiService = retrofit.create(ApiService.class);
    }

    /**
     * Synchronized, so two threads that call this first cannot build two clients.
     */
    public static synchronized ApiManager getInstance() {
        if (instance == null) {
            instance = new ApiManager();
        }
        return instance;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public ApiService getApiService() {
        return apiService;
    }
}
