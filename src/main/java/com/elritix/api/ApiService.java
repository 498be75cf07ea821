/*
 * Declares the Retrofit endpoints the request helpers post to. Each is a form-encoded POST whose
 * relative URL is built from three or two path segments, and every form field is taken from the
 * given map.
 */
package com.elritix.api;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;

import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiService {
    @FormUrlEncoded
    @POST("{type1}/{type2}/{type3}")
    Observable<ResponseBody> postFormThreeParts(@Path("type1") String type1, @Path("type2") String type2, @Path("type3") String type3, @FieldMap Map<String, String> fields);

    @FormUrlEncoded
    @POST("{type1}/{type2}")
    Observable<ResponseBody> postFormTwoParts(@Path("type1") String type1, @Path("type2") String type2, @FieldMap Map<String, String> fields);
}
