/*
 * Builds one shared Retrofit instance over an OkHttp client and hands out service proxies from it.
 * getInstance creates the instance on first use, and the constructor configures the client once.
 * createService turns an interface such as ApiService into a callable implementation. An
 * interceptor reads the stored token and merchant id on each request, so a new login takes effect
 * without rebuilding the client.
 */
package com.elritix.api;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.log.DebugLog;
import com.elritix.database.UserStoreManager;
import com.elritix.util.PrefsHelper;
import com.elritix.config.ApiConfig;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class HttpClient {
    private static HttpClient instance;
    private Retrofit retrofit;

    private HttpClient() {
        initClient();
    }

    /**
     * Synchronized so two threads calling at once cannot build two clients; later calls return the
     * cached instance.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    private void initClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(15L, TimeUnit.SECONDS);
        builder.readTimeout(20L, TimeUnit.SECONDS);
        builder.writeTimeout(20L, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        // Adds the auth token and merchant id headers to every request
        builder.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                String authorized = UserStoreManager.getToken();
                String merId = PrefsHelper.getInstance().getString("merId");
                DebugLog.verbose("HttpManager", "header token\uff1a" + (authorized == null ? "null" : "***"));
                Request.Builder requestB = chain.request().newBuilder();
                // A missing token or merchant id is sent as an empty header rather than left out.
                // The log line above prints only "***" or "null" in place of the token.
                requestB.addHeader("Authorization", authorized == null ? "" : authorized);
                requestB.addHeader("merId", merId == null ? "" : merId);
                return chain.proceed(requestB.build());
            }
        });
        OkHttpClient client = builder.build();
        Retrofit.Builder builder2 = new Retrofit.Builder();
        builder2.baseUrl(ApiConfig.url("https://backend.example/api/", ""));
        builder2.addConverterFactory(GsonConverterFactory.create());
        builder2.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder2.client(client);
        this.retrofit = builder2.build();
    }

    public <T> T createService(Class<T> clazz) {
        return this.retrofit.create(clazz);
    }
}
