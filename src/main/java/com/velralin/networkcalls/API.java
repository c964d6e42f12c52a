/*
 * Declares a Retrofit GET returning a list of FBData posts.
 */
package com.velralin.networkcalls;

import com.velralin.main.models.FBData;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface API {

    @GET(".")
    Call<List<FBData>> getPosts();
}
