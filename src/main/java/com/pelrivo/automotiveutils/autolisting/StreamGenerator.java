/*
 * Loads stream data over Retrofit for one of two known project names, each mapped to its own base
 * URL resource. generateUrl is static and blocking and returns channel models built from the
 * stream list. generateAlbumDetail is asynchronous and reports a cover and title model, or a
 * failure, to the listener given to the constructor.
 */
package com.pelrivo.automotiveutils.autolisting;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.pelrivo.automotiveutils.R;
import com.pelrivo.automotiveutils.interfaces.StreamListener;
import com.pelrivo.automotiveutils.models.ChannelModel;
import com.pelrivo.automotiveutils.responsemodel.RespGetStreams;
import com.pelrivo.automotiveutils.responsemodel.RespGetStreamsDetail;
import com.pelrivo.automotiveutils.retrofit.RetrofitClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StreamGenerator {

    /**
     * May be null; the callbacks then skip reporting.
     */
    private StreamListener.Stream listener;

    public StreamGenerator(StreamListener.Stream listener) {
        this.listener = listener;
    }

    /**
     * call.execute() blocks, so this must run off the Android main thread. A non-200 response, a
     * null body or an IOException gives an empty or partial list instead of an error.
     */
    public static List<ChannelModel> generateUrl(Context context, String project) {
        List<ChannelModel> channelModels = new ArrayList<>();
        // Stays empty when the project name matches neither known name.
        String baseUrl = "";
        if (project.equalsIgnoreCase("defjay")) {
            baseUrl = context.getString(R.string.project_url_defjay);
        } else if (project.equalsIgnoreCase("paloma")) {
            baseUrl = context.getString(R.string.project_url_paloma);
        }

        Call<RespGetStreams> call = RetrofitClient.getInstance().setupApiInterface(baseUrl).getStreamUrl("stream");
        try {
            Response<RespGetStreams> response = call.execute();
            if (response.code() == 200 && response.body() != null) {
                for (int i = 0; i < response.body().getData().size(); i++) {
                    ChannelModel model = new ChannelModel();
                    model.setKey(response.body().getData().get(i).getK1());
                    // The same value serves as key and uId, so the uId used for media ids also
                    // names the drawable used for the image.
                    model.setuId(response.body().getData().get(i).getK1());
                    model.setGenre(response.body().getData().get(i).getD().getName());
                    model.setUrl(response.body().getData().get(i).getD().getMp3hq());

                    if (response.body().getData().get(i).getD().getKurz().equalsIgnoreCase("X-Mas")) {
                        model.setImageUrl(Uri.parse("http://cdn.example/covers/cover-xmas-400.png").toString());
                    } else {
                        model.setImageUrl(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                                context.getPackageName() + "/drawable/" +
                                model.getKey()).toString());
                    }
                    channelModels.add(model);
                }

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return channelModels;
    }

    @RequiresApi(api = Build.VERSION_CODES.GINGERBREAD)
    public void generateAlbumDetail(Context context, final String artist, final String title, final ChannelModel channel, String project) {
        String baseUrl = "";
        if (project.equalsIgnoreCase("defjay")) {
            baseUrl = context.getString(R.string.project_url_defjay1);
        } else if (project.equalsIgnoreCase("paloma")) {
            baseUrl = context.getString(R.string.project_url_paloma1);
        }
        Call<RespGetStreamsDetail> call = RetrofitClient.getInstance().setupApiInterface(baseUrl).getStreamCover(artist, title);
        call.enqueue(new Callback<RespGetStreamsDetail>() {
            @Override
            public void onResponse(Call<RespGetStreamsDetail> call, Response<RespGetStreamsDetail> response) {
                // A non-200 response calls neither listener method.
                if (response.code() == 200) {
                    ChannelModel model = new ChannelModel();
                    // With a null body the listener still gets a model, but with no fields set.
                    if (response.body() != null) {
                        // A cover value of "false" (any case) means no cover was found, so the
                        // channel's own image is used.
                        if (response.body().getCover().equalsIgnoreCase("false")) {
                            model.setImageUrl(channel.getImageUrl());
                        } else {
                            model.setImageUrl(response.body().getCover());
                        }
                        model.setTitle(title);
                        model.setArtist(artist);
                        model.setGenre(channel.getGenre());

                    }
                    if (listener != null) {
                        listener.onFetchUrl(model);
                    }

                }

            }

            @Override
            public void onFailure(Call<RespGetStreamsDetail> call, Throwable t) {
                if (listener != null) {
                    listener.onFailureFetchAlbumInfo(channel);
                }
            }
        });
    }
}
