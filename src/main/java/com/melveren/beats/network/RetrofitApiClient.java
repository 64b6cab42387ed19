package com.melveren.beats.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Retrofit client of the content server; answers are handed to the main thread. The server's
 * address is the setting baseUrl (this machine by default; a run or a test points it at the
 * content server's port).
 */
public class RetrofitApiClient {

    public static String baseUrl = "http://127.0.0.1:8080/";
    private static Retrofit retrofit;

    public static synchronized Retrofit getClient(Context context) {
        if (retrofit == null || !retrofit.baseUrl().toString().equals(baseUrl)) {
            retrofit = new Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Executor() {
                        final Handler main = new Handler(Looper.getMainLooper());

                        @Override
                        public void execute(Runnable command) {
                            main.post(command);
                        }
                    }).build();
        }
        return retrofit;
    }

    public interface ApiInterface {
        @GET("category")
        Call<JsonObject> getCatwiseData(@Query("code") String code, @Query("id") String categoryId);

        @GET("theme")
        Call<JsonObject> getTheme(@Query("id") String id);

        @GET("banner")
        Call<JsonObject> getBanner(@Query("id") String id);

        @GET("sounds")
        Call<JsonObject> getAllSoundCat(@Query("key") String key);
    }
}
