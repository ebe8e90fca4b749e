/*
 * Builds a Retrofit service for the radio backend's endpoints. getGeneralService creates a new
 * OkHttpClient and Retrofit on every call. The client uses 5-second connect and write timeouts and
 * a 10-second read timeout. Every endpoint returns a raw ResponseBody call, and JsonParser's
 * methods take that type as input.
 */
package ru.meldatro.radio.model.network;

import android.support.annotation.NonNull;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Класс для создания API
 */
public class ApiFactory {

  public static final String OS = "android";
  public static final String TYPE = "app";

  // The system property radio.api.url points the app at another server, such as a test's.
  private static final String BASE_URL = System.getProperty("radio.api.url", "https://api.example/");

  /**
   * Paths that begin with "/" resolve against the host root and drop any path in BASE_URL.
   * "gettags2/" and "likes" resolve relative to the base URL's path.
   */
  public interface GeneralService {

    @FormUrlEncoded
    @POST("/getnews/")
    Call<ResponseBody> getNews(@Field("type") String type);

    @FormUrlEncoded
    @POST("/getnews/")
    Call<ResponseBody> getMoreNews(@Field("type") String type, @Field("lastid") long lastId);

    @GET("gettags2/")
    Call<ResponseBody> getRadioTags2(@Query("type") String type, @Query("deviceid") String deviceId, @Query("deviceos") String deviceOs, @Query("status") int status, @Query("") long timestamp);

    @FormUrlEncoded
    @POST("likes")
    Call<ResponseBody> sendLikes(@Field("type") String type, @Field("deviceid") String deviceId, @Field("artist") String artist, @Field("track") String track, @Field("like") int like);

    @FormUrlEncoded
    @POST("/getbanners/")
    Call<ResponseBody> getBanners(@Field("type") String type);

    @FormUrlEncoded
    @POST("/getversion/")
    Call<ResponseBody> checkAppVersion(@Field("deviceos") String os, @Field("userversion") String version);
  }

  /**
   * Each call builds a new client and Retrofit, so callers that make many requests should keep the
   * returned service.
   */
  public static GeneralService getGeneralService() {
    return getRetrofit(BASE_URL).create(GeneralService.class);
  }

  /**
   * Возвращает {@link Retrofit}, используемый для создания запросов
   * @return {@link Retrofit}
   */
  @NonNull
  private static Retrofit getRetrofit(final String baseUrl) {
    // No converter factory is added, so only Retrofit's built-in ResponseBody conversion is
    // available. This is why every service method returns Call<ResponseBody>.
    return new Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(initHttpClient())
            .build();
  }

  /**
   * Возвращает {@link OkHttpClient}, используемый в {@link Retrofit}
   * @return {@link OkHttpClient}
   */
  @NonNull
  private static OkHttpClient initHttpClient() {
    OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
    HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
    // At level NONE the interceptor logs nothing. Raising the level here is what turns on request
    // and response logging.
    logging.setLevel(HttpLoggingInterceptor.Level.NONE);
    httpClientBuilder.addInterceptor(logging);

    // Connecting and sending must each finish within 5 seconds, and reading a response may take up
    // to 10 seconds.
    httpClientBuilder.connectTimeout(5, TimeUnit.SECONDS);
    httpClientBuilder.writeTimeout(5, TimeUnit.SECONDS);
    httpClientBuilder.readTimeout(10, TimeUnit.SECONDS);

    return httpClientBuilder.build();
  }

}
