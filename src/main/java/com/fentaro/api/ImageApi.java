/*
 * Retrofit interface for the face-style service: the form-encoded calls send map entries as form
 * fields, the multipart calls send prepared parts, and each returns a JsonObject reply.
 */
package com.fentaro.api;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface ImageApi {
    /**
     * Paths have no leading slash, so Retrofit resolves them relative to the base URL it is built
     * with.
     */
    @FormUrlEncoded
    @POST("airia/facetrans/styleimage")
    Call<JsonObject> style(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("airia/facetrans/styleimagesticker")
    Call<JsonObject> styleSticker(@FieldMap Map<String, String> params);

    @Multipart
    @POST("airia/facetrans/uploadimage")
    Call<JsonObject> upload(@Part List<MultipartBody.Part> params);

    @Multipart
    @POST("airia/facetrans/uploadsticker")
    Call<JsonObject> uploadSticker(@Part List<MultipartBody.Part> params);

}
