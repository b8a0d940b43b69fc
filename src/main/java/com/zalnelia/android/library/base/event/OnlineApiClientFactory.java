package com.zalnelia.android.library.base.event;

import android.support.annotation.NonNull;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class OnlineApiClientFactory {

    private OnlineApiClientFactory() {
        // Unused
    }

    /**
     * @param baseUrl      The API domain, ending with "/".
     * @param debugEnabled Logs every request and response when true.
     */
    @NonNull
    public static Retrofit createRetrofit(@NonNull final String baseUrl, final boolean debugEnabled) {
        final OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (debugEnabled) {
            client.addInterceptor(new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY));
        }
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client.build())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
