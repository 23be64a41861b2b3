/*
 * Declares the driver endpoints as Retrofit form posts; RestClient builds the implementation
 * against its base URL. Each call returns the raw body, so callers read and parse the JSON
 * themselves.
 */
package com.obsator.taxi.driver.api;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/** The dispatch server's driver API. Every answer is JSON with api_status (1 or 0) and api_message. */
public interface APIInterface {

    @FormUrlEncoded
    @POST("driver/login")
    Call<ResponseBody> loginUser(@Field("email") String email, @Field("regid") String regId,
                                 @Field("type") String type, @Field("password") String password);

    @FormUrlEncoded
    @POST("driver/logout")
    Call<ResponseBody> logout(@Field("id_driver") String idDriver);

    @FormUrlEncoded
    @POST("driver/accept_order")
    Call<ResponseBody> acceptOrder(@Field("id_orders") String idOrder, @Field("id_driver") String idDriver,
                                   @Field("id_customers") String idCustomer);

    @FormUrlEncoded
    @POST("driver/check_order")
    Call<ResponseBody> checkOrder(@Field("id_driver") String idDriver);

    @FormUrlEncoded
    @POST("driver/history")
    Call<ResponseBody> history(@Field("id_driver") String idDriver);
}
