/*
 * Declares the Retrofit calls used at start-up: a system-key check and a login that both parse
 * into UserEntity, an update-info request, and an APK download from a URL the caller gives.
 * Because downloadApp is @Streaming, the ResponseBody is not buffered, so the caller must read and
 * close it.
 */
package cn.milevio.qujingdata.api.core;

import cn.milevio.qujingdata.api.entity.RESTEntity;
import cn.milevio.qujingdata.api.entity.UpdateEntity;
import cn.milevio.qujingdata.api.entity.UserEntity;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 启动相关页面
 */
public interface ReadyService {

    //判断应用的标识key是否正确
    @FormUrlEncoded
    @POST("Api/SiteAuth/checkSystem")
    Call<UserEntity> ckeckSys(@Field("sysKey") String key);

    /**
     * Sends the credentials as form fields, together with the same sysKey field that ckeckSys
     * checks.
     */
    @FormUrlEncoded
    @POST("Api/SiteAuth/login")
    Call<UserEntity> login(@Field("username") String username, @Field("password") String password, @Field("sysKey") String sysKey);

    //获取更新版本信息
    @POST("Api/SiteAuth/updateVersion")
    Call<RESTEntity<UpdateEntity>> updateApp();

    //通过url下载最新的apk
    @Streaming
    @GET
    Call<ResponseBody> downloadApp(@Url String url);

}
