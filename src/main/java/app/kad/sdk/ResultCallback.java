package app.kad.sdk;

import com.calnelor.cloudgame.bean.BaseModel;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The answer to an API call that returns a model: code 0 reaches onSuccess, anything else onFailure, then onError.
 */
public abstract class ResultCallback<T extends BaseModel> implements Callback<T> {
    public abstract void onSuccess(T model);

    /** Every failure comes here first; by default it goes on to onError. */
    public void onFailure(ApiError error) {
        onError(error);
    }

    public void onError(ApiError error) {
        onError((RequestError) error);
    }

    public void onError(RequestError error) {
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (body == null) {
            onFailure(new ApiError(response.code(), response.message()));
        } else if (body.code != 0) {
            onFailure(new ApiError(body.code, body.msg));
        } else {
            onSuccess(body);
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFailure(new ApiError(-1, String.valueOf(t.getMessage())));
    }
}
