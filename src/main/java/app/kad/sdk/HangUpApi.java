/*
 * Requests of the hang-up API: reading its current state and starting it, both answered with the
 * same state body.
 */
package app.kad.sdk;

import com.calnelor.cloudgame.bean.BaseHttpRes;
import com.calnelor.cloudgame.bean.HangUpStateRes;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;

/**
 * The hang-up API: its state and starting it.
 */
public interface HangUpApi {
    @GET("hangup/state")
    Call<BaseHttpRes<HangUpStateRes>> getHangUpState();

    @POST("hangup/start")
    Call<BaseHttpRes<HangUpStateRes>> startHangUp();
}
