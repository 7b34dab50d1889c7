/*
 * Lazily builds one Retrofit client for the server API and sends playlist requests through it.
 * getInstance creates the singleton on its first call: it reads the base URL from a string
 * resource, parses JSON with Gson and passes every request through a call factory that rebuilds it
 * before running it. getPlaylistDataByDate gets a call from the generated ServerInterface, logs
 * its URL and enqueues it, so the result arrives asynchronously in the caller's Callback.
 */
package com.pelrivo.android.paloma.library.server;

import android.content.Context;
import android.util.Log;

import com.pelrivo.android.paloma.library.R;
import com.pelrivo.android.paloma.library.server.response.PlaylistResponse;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServerAPIManager
{
    private static final String TAG = ServerAPIManager.class.getSimpleName();

    private static ServerAPIManager instance;
    private ServerInterface consoleInterface;

    /**
     * The context is read only on the first call, for the base URL; later calls ignore it and
     * return the same instance.
     */
    public static ServerAPIManager getInstance(Context context)
    {
        if(instance == null)
        {
            instance = new ServerAPIManager();
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(context.getString(R.string.konsole_base_url))
                    .addConverterFactory(GsonConverterFactory.create());
            final OkHttpClient httpClient = new OkHttpClient.Builder()
                    .build();

            Retrofit retrofit = builder.client(httpClient)
                    .callFactory(new Call.Factory()
                {
                    @Override
                    public Call newCall(Request request)
                    {
                        // Each request is rebuilt with a tag of a one-element Integer array
                        // holding null, then run on the shared client.
                        Request modifiedRequest = request.newBuilder()
                            .tag(new Integer[] { null })
                            .build();
                        return httpClient.newCall(modifiedRequest);
                    }
                })
                    .build();
            instance.consoleInterface = retrofit.create(ServerInterface.class);
        }

        return instance;
    }

    public synchronized void getPlaylistDataByDate(String dateFormatted, String channel, Callback<PlaylistResponse> callback)
    {
        retrofit2.Call<PlaylistResponse> call = consoleInterface.getPlaylistDataByDate(dateFormatted, channel);
        Log.v(TAG, "getPlaylistDataByDate - url:" + call.request().url());
        call.enqueue(callback);
    }
}
