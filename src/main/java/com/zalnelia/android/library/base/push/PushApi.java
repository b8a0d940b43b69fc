package com.zalnelia.android.library.base.push;

import com.zalnelia.android.library.base.main.ConfigUtils;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The backend's device and push routes, as Retrofit calls them.
 */
interface PushApi {

    @POST
    Call<Void> addDevice(@Url String url, @Body DeviceBody body);

    @POST(ConfigUtils.DEFAULT_START_ROUTE + ConfigUtils.ROUTE_DEVICE_SEND_PUSH_FREE)
    Call<Void> sendPushFree(@Body PushBody body);
}
