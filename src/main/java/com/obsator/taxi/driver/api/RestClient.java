package com.obsator.taxi.driver.api;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

public class RestClient {
    /** The dispatch server's address: this machine by default; a run or a test may point it elsewhere. */
    public static String BASE_URL = "http://localhost:8080/";

    /** One HTTP client, with its threads and connections, for every call. */
    private static final OkHttpClient HTTP = new OkHttpClient();

    /** Answers are handed back on the main thread, where the screens that ask use them. */
    public static APIInterface getClient() {
        Handler mainThread = new Handler(Looper.getMainLooper());
        // BASE_URL is read at every call, so a change affects only later calls. Retrofit requires
        // it to end in "/" before it joins paths like "driver/login".
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .client(HTTP)
                .callbackExecutor(mainThread::post)
                .build();
        return retrofit.create(APIInterface.class);
    }
}
