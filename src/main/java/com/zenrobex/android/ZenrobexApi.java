/*
 * Declares Retrofit calls that post to the same inbox-saving endpoint, one with a body map and one
 * as a multipart form carrying an image file, each sending the session token in a WFSessionToken
 * header and asking for JSON.
 */
package com.zenrobex.android;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ZenrobexApi {
    @Headers({"Accept: application/json", "X-Requested-With: XMLHttpRequest"})
    @POST("api/projects/save_to_inbox/")
    Call<ResponseBody> saveToInbox(@Header("WFSessionToken") String sessionToken,
                                   @Body Map<String, Object> data);

    /**
     * The description array is sent as one part per element, each under the name description[].
     */
    @Headers({"Accept: application/json", "X-Requested-With: XMLHttpRequest"})
    @Multipart
    @POST("api/projects/save_to_inbox/")
    Call<ResponseBody> saveImageToInbox(@Header("WFSessionToken") String sessionToken,
                                        @Part("project_id") RequestBody projectId,
                                        @Part("title") RequestBody title,
                                        @Part("description[]") RequestBody[] description,
                                        @Part MultipartBody.Part file);
}
