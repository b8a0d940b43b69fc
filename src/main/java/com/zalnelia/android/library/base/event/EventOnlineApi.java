package com.zalnelia.android.library.base.event;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The backend's event route, as Retrofit calls it.
 */
public interface EventOnlineApi {

    @POST
    Call<Void> sendEvents(@Url String url, @Body EventRequestBody body);
}
