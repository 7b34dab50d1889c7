/*
 * Declares the remote GET endpoints: stream data by type, and a cover by artist and track.
 */
package com.pelrivo.automotiveutils.retrofit;

import com.pelrivo.automotiveutils.responsemodel.RespGetStreams;
import com.pelrivo.automotiveutils.responsemodel.RespGetStreamsDetail;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CarRadioApi {

    /**
     * Paths resolve against the base URL given to RetrofitClient.setupApiInterface.
     */
    @GET("backend/get/")
    Call<RespGetStreams> getStreamUrl (@Query("typ") String id);

    @GET("songCover.php")
    Call<RespGetStreamsDetail> getStreamCover (@Query("a") String artist, @Query("t") String track);


}
