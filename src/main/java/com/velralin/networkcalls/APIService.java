/*
 * Declares the Retrofit endpoints: a GET of FBData posts against the base URL, form-encoded POSTs,
 * and multipart uploads, each returning a Call.
 */
package com.velralin.networkcalls;

import com.velralin.main.models.FBData;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

public interface APIService {
    /**
     * "." resolves to the base URL itself, so no extra path segment is appended.
     */
    @GET(".")
    Call<List<FBData>> getPosts();

    //API with form url encode param
    @FormUrlEncoded
    @POST
    Call<String> coreApiResult(
            @Url String url,
            @FieldMap Map<String, String> params
    );

    //API with form url encode param
    @FormUrlEncoded
    @POST
    Call<String> getApiResult(
            @Url String url,
            @FieldMap Map<String, String> params
    );

    @Multipart
    @POST
    Call<String> uploadRequest(
            @Url String url,
            @Part MultipartBody.Part file1,
            @Part MultipartBody.Part file2,
            @Part MultipartBody.Part file3,
            @Part MultipartBody.Part file4,
            @PartMap Map<String, String> params
    );

    /**
     * Same as uploadRequest but carries exactly one file part.
     */
    @Multipart
    @POST
    Call<String> uploadImage(
            @Url String url,
            @Part MultipartBody.Part file1,
            @PartMap Map<String, String> params
    );
}
