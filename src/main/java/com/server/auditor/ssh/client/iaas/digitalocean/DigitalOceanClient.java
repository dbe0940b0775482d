/*
 * Calls the DigitalOcean droplets endpoint through a Retrofit interface with a bearer token, and
 * gathers all pages into one list. The nested classes mirror the JSON that Gson maps, and only the
 * next-page link is used to decide when to stop.
 */
package com.server.auditor.ssh.client.iaas.digitalocean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

/**
 * Lists the droplets of a DigitalOcean account, page by page, with a personal access token. The
 * endpoint comes from the "digitalocean.base.url" setting.
 */
public class DigitalOceanClient {

    /**
     * Sent as per_page on every request; the page count needed is about the number of droplets
     * divided by this.
     */
    private static final int PAGE_SIZE = 200;

    interface Api {
        @GET("v2/droplets")
        Call<DropletsPage> getDroplets(@Header("Authorization") String authorization,
                                       @Query("page") int page, @Query("per_page") int perPage);
    }

    /**
     * Gson fills these fields from the response JSON; a field that is absent keeps its initializer
     * or stays null.
     */
    static class DropletsPage {
        List<Droplet> droplets = new ArrayList<>();
        Links links;
    }

    static class Links {
        Pages pages;
    }

    static class Pages {
        String next;
    }

    private final Api api;
    private final String token;

    /**
     * The base URL setting must end with "/" for Retrofit to accept it. It is resolved once per
     * client.
     */
    public DigitalOceanClient(String token) {
        this.token = token;
        api = new Retrofit.Builder()
                .baseUrl(System.getProperty("digitalocean.base.url", "https://api.digitalocean.com/"))
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(Api.class);
    }

    public List<Droplet> getDroplets() throws IOException {
        List<Droplet> droplets = new ArrayList<>();
        // Pages are requested from 1 until a page has no next link. For example, if page 3 has no
        // next link, three requests are made and their droplets are concatenated in order.
        for (int page = 1; ; page++) {
            Response<DropletsPage> response = api.getDroplets("Bearer " + token, page, PAGE_SIZE).execute();
            // A non-2xx answer, or a 2xx answer with no body, ends the whole listing with an
            // IOException, and droplets from earlier pages are discarded.
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("DigitalOcean answered " + response.code());
            }
            DropletsPage body = response.body();
            droplets.addAll(body.droplets);
            if (body.links == null || body.links.pages == null || body.links.pages.next == null) {
                return droplets;
            }
        }
    }
}
