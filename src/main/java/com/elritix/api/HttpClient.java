package com.elritix.api;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import app.log.DebugLog;
import com.elritix.database.UserStoreManager;
import com.elritix.util.PrefsHelper;
import okhttp3.a0;

public class HttpClient {
    private static HttpClient instance;
    private retrofit2.m retrofit;

    private HttpClient() {
        initClient();
    }

    /**
     * Creation is lazy and synchronized, so concurrent first callers share one client and one
     * Retrofit instance.
     */
    public static synchronized HttpClient getInstance() {
        if (instance == null) {
            instance = new HttpClient();
        }
        return instance;
    }

    private void initClient() {
        okhttp3.w.b_2 builder = new okhttp3.w.b_2();
        builder.d(15L, TimeUnit.SECONDS);
        builder.e(20L, TimeUnit.SECONDS);
        builder.g(20L, TimeUnit.SECONDS);
        builder.f(true);
        // Adds the auth token and merchant id headers to every request
        builder.a(new okhttp3.t() {
            @Override
            public a0 a(okhttp3.t.a_2 chain) throws IOException {
                // Token and merId are read on every request, so a new login or store takes effect
                // without rebuilding the client.
                String authorized = UserStoreManager.getToken();
                String merId = PrefsHelper.getInstance().getString("merId");
                // Only "null" or "***" is logged, never the token itself.
                DebugLog.verbose("HttpManager", "header token\uff1a" + (authorized == null ? "null" : "***"));
                okhttp3.y.a_2 requestB = chain.b().g();
                // A missing token or merId is sent as an empty header rather than omitted.
                requestB.a("Authorization", authorized == null ? "" : authorized);
                requestB.a("merId", merId == null ? "" : merId);
                return chain.a(requestB.b());
            }
        });
        okhttp3.w client = builder.b();
        retrofit2.m.b_2 builder2 = new retrofit2.m.b_2();
        // Retrofit requires the base URL to end with a slash, and the ApiService paths resolve
        // relative to it.
        builder2.c("https://backend.example/api/");
        builder2.b(retrofit2.p.a.a_2.d());
        builder2.a(retrofit2.adapter.rxjava2.g.d());
        builder2.g(client);
        this.retrofit = builder2.e();
    }

    public <T> T createService(Class<T> clazz) {
        return this.retrofit.d(clazz);
    }
}
