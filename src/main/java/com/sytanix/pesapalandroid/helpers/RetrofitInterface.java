/*
 * Declares four form-encoded POST calls to one server script, each choosing its action through the
 * task query parameter. Retrofit parses each response body into a Gson JsonObject, so callers read
 * the results by field name.
 */
package com.sytanix.pesapalandroid.helpers;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RetrofitInterface {
    // Paybill
    @FormUrlEncoded
    @POST("index.php?option=com_users&task=paybill.setup")
    Call<JsonObject> signup(
            @Field("req") String req
    );

    @FormUrlEncoded
    @POST("index.php?option=com_users&task=paybill.pay")
    Call<JsonObject> pay(
            @Field("id") int id,
            @Field("req") String req
    );

    @FormUrlEncoded
    @POST("index.php?option=com_users&task=paybill.getSettings")
    Call<JsonObject> getSettings(
            @Field("id") int id
    );

    /**
     * The status call identifies a transaction by a guid string, whereas pay and getSettings take
     * the numeric id.
     */
    @FormUrlEncoded
    @POST("index.php?option=com_users&task=paybill.status")
    Call<JsonObject> status(
            @Field("guid") String guid
    );
}
