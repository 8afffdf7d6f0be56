/*
 * Declares two Retrofit GET calls to the same station list path, each parsed into Rss; the
 * personal call also sends a username and password as query parameters.
 */
package com.calririx.slooshaj.network;

import com.calririx.slooshaj.models.api.Rss;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SlooshajInterface {
    /**
     * Values meant for the v and d query parameters of both calls.
     */
    String VERSION = "14";
    String DOWNLOAD = "1";

    @GET("/iphone_services/radio_list.aspx")
    Call<Rss> radioStations(@Query("v") String version,
                            @Query("d") String download);

    @GET("/iphone_services/radio_list.aspx")
    Call<Rss> radioStationsPersonal(@Query("username") String username,
                                    @Query("password") String password,
                                    @Query("v") String version,
                                    @Query("d") String download);
}
