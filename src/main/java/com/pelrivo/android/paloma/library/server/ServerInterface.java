/*
 * Declares the Retrofit GET endpoints of the server; ServerAPIManager builds the implementation
 * with Retrofit.create and exposes the playlist endpoint.
 */
package com.pelrivo.android.paloma.library.server;

import com.pelrivo.android.paloma.library.server.response.ActiveSongResponse;
import com.pelrivo.android.paloma.library.server.response.PlaylistResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ServerInterface {

    @GET("/api/getSong")
    Call<ActiveSongResponse> getSong();

    /**
     * ServerAPIManager passes the date string as d and the channel as c.
     */
    @GET("/backend/get/get-playlist-day.php")
    Call<PlaylistResponse> getPlaylistDataByDate(@Query("d") String d, @Query("c") String c);
}
