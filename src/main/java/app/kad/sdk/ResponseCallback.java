/*
 * Retrofit callback for answers shaped as BaseHttpRes<T>. onResponse sends an empty body or a
 * nonzero code to onFailure(ApiError) and otherwise passes the data to onSuccess. A transport
 * failure becomes an ApiError with code -1.
 */
package app.kad.sdk;

import com.calnelor.cloudgame.bean.BaseHttpRes;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The answer to an API call that wraps its data: code 0 hands the data to onSuccess, anything else reaches onFailure.
 */
public abstract class ResponseCallback<T> implements Callback<BaseHttpRes<T>> {
    public abstract void onSuccess(T data);

    public void onFailure(ApiError error) {
        LogUtil.log("ResponseCallback", "failed: " + error.code + " " + error.getMessage());
    }

    @Override
    public void onResponse(Call<BaseHttpRes<T>> call, Response<BaseHttpRes<T>> response) {
        // Retrofit gives a null body for non-2xx answers, so the HTTP status code and message fill
        // the error instead.
        BaseHttpRes<T> body = response.body();
        if (body == null) {
            onFailure(new ApiError(response.code(), response.message()));
        } else if (body.code != 0) {
            onFailure(new ApiError(body.code, body.msg));
        } else {
            onSuccess(body.data);
        }
    }

    @Override
    public void onFailure(Call<BaseHttpRes<T>> call, Throwable t) {
        // String.valueOf turns a null exception message into the text "null", so the error message
        // is never null.
        onFailure(new ApiError(-1, String.valueOf(t.getMessage())));
    }
}
