/*
 * Declares the app's HTTP endpoints, each relative to the base URL set in ApiManager; a method
 * only builds a Call, which does nothing until it is executed or enqueued. GET methods pass their
 * arguments as query parameters. Most POST methods send a Gson-converted JSON body, but delete and
 * rename put their arguments in the query string.
 */
package app.kad.sdk;

import com.calnelor.cloudgame.bean.BaseHttpRes;
import com.calnelor.cloudgame.bean.BaseModel;
import com.calnelor.cloudgame.bean.TipRes;
import com.calnelor.cloudgame.http.model.BindKeyModel;
import com.calnelor.cloudgame.http.model.HandleModel;
import com.calnelor.cloudgame.http.model.KeyBoardModel;
import com.calnelor.cloudgame.http.model.MyControllerListModel;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's API: notices, controllers and their key layouts, the controller bound to a game.
 */
public interface ApiService {
    /**
     * Each map entry becomes one field of the JSON body.
     */
    @POST("stat")
    Call<BaseModel> reportStat(@Body Map<String, String> body);

    @GET("tip")
    Call<BaseHttpRes<TipRes>> getTip();

    @GET("controller/bind")
    Call<BindKeyModel> getBindKeyboard(@Query("game_id") String gameId);

    @POST("controller/bind")
    Call<BaseModel> bindGame(@Body BindGameRequest request);

    @POST("controller/used")
    Call<BaseModel> reportUsedController(@Body ControllerIdRequest request);

    /**
     * Same path as searchControllers; this form sends no keyword.
     */
    @GET("controller/list")
    Call<MyControllerListModel> listControllers(@Query("offset") int offset, @Query("limit") int limit, @Query("type") int type);

    /**
     * Identical to listControllers except for the extra keyword query parameter.
     */
    @GET("controller/list")
    Call<MyControllerListModel> searchControllers(@Query("offset") int offset, @Query("limit") int limit, @Query("type") int type,
                                                  @Query("keyword") String keyword);

    @POST("controller/collect")
    Call<BaseModel> collectFile(@Body CollectRequest request);

    @POST("controller/like")
    Call<BaseModel> likeFile(@Body LikeRequest request);

    /**
     * Although this is a POST, there is no body; the id travels in the query string.
     */
    @POST("controller/delete")
    Call<BaseModel> deleteController(@Query("id") int id);

    /**
     * Both the id and the new name go in the query string, not in a JSON body.
     */
    @POST("controller/rename")
    Call<BaseModel> updateControllerName(@Query("id") int id, @Query("name") String name);

    @POST("controller/upload")
    Call<BaseModel> uploadController(@Body UploadControllerRequest request);

    @GET("controller/keyboard")
    Call<KeyBoardModel> getKeyboard(@Query("id") int id);

    /**
     * The saved layout comes back as a full KeyBoardModel.
     */
    @POST("controller/keyboard")
    Call<KeyBoardModel> saveKeyboard(@Body KeyBoardModel.KeyBoardListBean keyboard);

    @GET("controller/handle")
    Call<HandleModel> getHandle(@Query("id") int id);

    @POST("controller/handle")
    Call<HandleModel> saveHandle(@Body HandleModel.HandleBean handle);
}
