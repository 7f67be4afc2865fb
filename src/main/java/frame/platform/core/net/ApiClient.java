package frame.platform.core.net;

import android.text.TextUtils;

import com.quaralia.core.util.security.SecurityParam;

import core.config.AppConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit service factory. createService sends the stored access token (config key
 * "access_token") as a Bearer header; createServiceInternal is for calls made before login.
 * Both return null when the base URL is unusable.
 */
public class ApiClient {
    public static final String TOKEN_KEY = "access_token";

    private static OkHttpClient internalClient;
    private static OkHttpClient tokenClient;

    public static <T> T createService(String baseUrl, Class<T> service) {
        return build(baseUrl, service, true);
    }

    public static <T> T createServiceInternal(String baseUrl, Class<T> service) {
        return build(baseUrl, service, false);
    }

    /** A service with the security options of param (the token, as createService). */
    public static <T> T createSecure(String baseUrl, Class<T> service, SecurityParam param) {
        return build(baseUrl, service, true);
    }

    private static <T> T build(String baseUrl, Class<T> service, boolean withToken) {
        try {
            return new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(client(withToken))
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(service);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /** The shared client; withToken adds the stored access token as a Bearer header. */
    public static synchronized OkHttpClient client(boolean withToken) {
        if (internalClient == null) {
            internalClient = new OkHttpClient.Builder()
                    .connectTimeout(30, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
            tokenClient = internalClient.newBuilder().addInterceptor(chain -> {
                Request request = chain.request();
                String token = AppConfig.getString(TOKEN_KEY);
                if (!TextUtils.isEmpty(token)) {
                    request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                }
                return chain.proceed(request);
            }).build();
        }
        return withToken ? tokenClient : internalClient;
    }
}
