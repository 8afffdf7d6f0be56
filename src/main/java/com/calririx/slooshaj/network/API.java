/*
 * Creates the SlooshajInterface client once, when the class loads, using the base URL from
 * resources and Simple XML conversion. SlooshajApplication.onCreate must already have stored the
 * context.
 */
package com.calririx.slooshaj.network;

import com.calririx.slooshaj.R;
import com.calririx.slooshaj.activities.SlooshajApplication;

import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;

public class API {

    public static final SlooshajInterface slooshaj = new Retrofit.Builder()
            .baseUrl(SlooshajApplication.getContext().getString(R.string.slooshaj_base_url))
            .addConverterFactory(SimpleXmlConverterFactory.create())
            .build()
            .create(SlooshajInterface.class);
}
