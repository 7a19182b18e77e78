/*
 * Wraps one Retrofit client built from the Api interface: each public method enqueues the matching
 * call and hands the caller's Callback the Gson-parsed Base2Res. getInstance builds the singleton
 * on first use and reads the base URL from the qzm.server system property at that moment. The
 * property must therefore be set before the first call, and later changes to it are ignored.
 * Responses and failures are posted to the main looper through a Handler.
 */
package com.garvelix.qzm.server;

import android.os.Handler;
import android.os.Looper;

import com.garvelix.qzm.analysis.Base2Res;
import com.garvelix.qzm.analysis.GameInfoData;
import com.garvelix.qzm.analysis.LoginData;
import com.garvelix.qzm.param.LoginParam;
import com.garvelix.qzm.param.SettingPasswordParam;

import java.util.List;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * The app's backend. Its address is the system property qzm.server, this machine by default.
 * Callbacks run on the main thread.
 */
public class Http {

    /**
     * Set this system property before the first getInstance; StartExample sets it to a stub
     * server's URL.
     */
    public static final String SERVER = "qzm.server";

    private static Http sInstance;

    private final Api mApi;

    private Http() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        // Retrofit requires the base URL to end in a slash for the relative paths in Api to
        // resolve beneath it, and the default does.
        mApi = new Retrofit.Builder()
                .baseUrl(System.getProperty(SERVER, "http://localhost:8090/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        // Retrofit runs Callback methods through this executor, so onResponse and
                        // onFailure land on the main thread, where callers may touch views.
                        mainHandler.post(command);
                    }
                })
                .build()
                .create(Api.class);
    }

    /**
     * synchronized so two threads calling at once can't each build a client.
     */
    public static synchronized Http getInstance() {
        if (sInstance == null) {
            sInstance = new Http();
        }
        return sInstance;
    }

    public void postLogin(LoginParam param, Callback<Base2Res<LoginData>> callback) {
        mApi.postLogin(param).enqueue(callback);
    }

    public void postRegister(SettingPasswordParam param, Callback<Base2Res<LoginData>> callback) {
        mApi.postRegister(param).enqueue(callback);
    }

    public void postForgetPassword(SettingPasswordParam param, Callback<Base2Res<LoginData>> callback) {
        mApi.postForgetPassword(param).enqueue(callback);
    }

    public void getIsValidPhone(String phone, Callback<Base2Res<String>> callback) {
        mApi.getIsValidPhone(phone).enqueue(callback);
    }

    /**
     * Sends a code to the phone by SMS; isRegister is 0 for registering, 1 for a reset.
     */
    public void getValidateCode(String phone, int isRegister, Callback<Base2Res<String>> callback) {
        mApi.getValidateCode(phone, isRegister).enqueue(callback);
    }

    public void getGameList(String gameType, Callback<Base2Res<List<GameInfoData>>> callback) {
        mApi.getGameList(gameType).enqueue(callback);
    }

    interface Api {
        @POST("user/login")
        Call<Base2Res<LoginData>> postLogin(@Body LoginParam param);

        @POST("user/register")
        Call<Base2Res<LoginData>> postRegister(@Body SettingPasswordParam param);

        @POST("user/forgetPassword")
        Call<Base2Res<LoginData>> postForgetPassword(@Body SettingPasswordParam param);

        @GET("user/isValidPhone")
        Call<Base2Res<String>> getIsValidPhone(@Query("phone") String phone);

        @GET("user/validateCode")
        Call<Base2Res<String>> getValidateCode(@Query("phone") String phone, @Query("isRegister") int isRegister);

        @GET("game/list")
        Call<Base2Res<List<GameInfoData>>> getGameList(@Query("type") String gameType);
    }
}
