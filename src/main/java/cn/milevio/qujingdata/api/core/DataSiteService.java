/*
 * Declares the Retrofit calls for the data-site backend. Every method is a form-encoded POST whose
 * body Retrofit builds from its @Field parameters, and each one sends the app signature as "sign".
 * Every method except getSites and getSiteIndex also sends a site id "sid". Four methods take an
 * @Url argument, so the caller supplies the endpoint on each call; the rest post to fixed relative
 * paths resolved against the Retrofit base URL. Calling a method only builds a Call: nothing is
 * sent until execute or enqueue, and the configured converter then parses the response into
 * RESTEntity, RESTIndexEntity or CatIdEntity.
 */
package cn.milevio.qujingdata.api.core;

import cn.milevio.qujingdata.api.entity.RESTEntity;
import cn.milevio.qujingdata.api.entity.RESTIndexEntity;
import cn.milevio.qujingdata.widget.greendao.MenuEntity;
import cn.milevio.qujingdata.widget.greendao.Site;
import cn.milevio.qujingdata.widget.retrofit.CatIdEntity;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface DataSiteService {
    //菜单列表
    @FormUrlEncoded
    @POST
    Call<RESTEntity<MenuEntity>> getMenuList(@Url String url,
                                             @Field("sign") String sign,
                                             @Field("sid") String sid,
                                             @Field("catid") String catid,
                                             @Field("mtype") String mtype,
                                             @Field("page") String page
            , @Field("year") String years,
                                             @Field("month") String months,
                                             @Field("sort") String sort
    );

    //菜单数据
    @FormUrlEncoded
    @POST
    Call<RESTEntity<MenuEntity>> getMenuData(@Url String url,
                                             @Field("sign") String sign,
                                             @Field("sid") String sid,
                                             @Field("catid") String catid
    );

    //自定义列表
    @FormUrlEncoded
    @POST
    Call<RESTEntity<MenuEntity>> getCustomList(@Url String url,
                                               @Field("sign") String sign,
                                               @Field("sid") String sid,
                                               @Field("catid") String catid
            , @Field("year") String years,
                                               @Field("month") String months
    );


    //五普、六普、县市辖区
    @FormUrlEncoded
    @POST
    Call<RESTEntity<MenuEntity>> getThenList(@Url String url,
                                             @Field("sign") String sign,
                                             @Field("sid") String sid,
                                             @Field("year") String years,
                                             @Field("month") String months,
                                             @Field("id") String id,
                                             @Field("areaid") String areaid
    );

    //根据areacode获取当前站点的信息
    @FormUrlEncoded
    @POST("Api/Site/getSiteIndex")
    Call<RESTIndexEntity> getSiteIndex(@Field("sign") String sign,
                                       @Field("areacode") String areacode
    );

    //地区选择列表
    @FormUrlEncoded
    @POST("Api/SiteManage/getAreaSelectList")
    Call<RESTEntity<MenuEntity>> getAreaSelectList(@Field("sign") String sign,
                                                   @Field("sid") String sid
    );

    //模糊搜索字典
    @FormUrlEncoded
    @POST("Api/SiteManage/searchDictList")
    Call<RESTEntity<MenuEntity>> searchDictList(@Field("sign") String sign,
                                                @Field("sid") String sid
    );

    //模糊搜索
    @FormUrlEncoded
    @POST("Api/SiteManage/searchList")
    Call<RESTEntity<MenuEntity>> searchList(@Field("sign") String sign,
                                            @Field("sid") String sid, @Field("q") String q,
                                            @Field("page") String page
    );

    //站点列表
    @FormUrlEncoded
    @POST("Api/SiteManage/getSites")
    Call<RESTEntity<Site>> getSites(@Field("sign") String sign
    );

    //站点信息
    @FormUrlEncoded
    @POST("Api/Site/getSiteInfoList")
    Call<RESTEntity<MenuEntity>> getSiteInfo(@Field("sign") String sign,
                                             @Field("sid") String sid,
                                             @Field("catid") String catId
    );

    /**
     * Takes the same three fields as getSiteInfo and differs only in its path, getCityInfoList
     * instead of getSiteInfoList. Field names are sent exactly as written: these send "catid",
     * while getSiteCat sends "catId", and a server that matches names case-sensitively treats them
     * as different fields.
     */
    @FormUrlEncoded
    @POST("Api/Site/getCityInfoList")
    Call<RESTEntity<MenuEntity>> getCityInfo(@Field("sign") String sign,
                                             @Field("sid") String sid,
                                             @Field("catid") String catId
    );

    //切换城区
    @FormUrlEncoded
    @POST("Api/SiteManage/getAreaIntroSelect")
    Call<RESTEntity<MenuEntity>> changeAreaSelect(@Field("sign") String sign,
                                                  @Field("sid") String sid,
                                                  @Field("catid") String catId
    );

    //站点栏目
    @FormUrlEncoded
    @POST("Api/EachSiteNews/getCat")
    Call<CatIdEntity> getSiteCat(@Field("sign") String sign,
                                 @Field("sid") String sid,
                                 @Field("catId") String catId
    );

}
