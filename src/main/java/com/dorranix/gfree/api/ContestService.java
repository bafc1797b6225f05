/*
 * Fetches the contest taxonomy terms under a locale path segment; the request carries a Skip-Auth:
 * true header.
 */
package com.dorranix.gfree.api;

import com.dorranix.gfree.models.Contest;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface ContestService {

    @Headers("Skip-Auth: true")
    @GET("{locale}/jsonapi/taxonomy_term/otg_contest")
    Call<ArrayList<Contest>> getContests(@Path("locale") String locale);
}
