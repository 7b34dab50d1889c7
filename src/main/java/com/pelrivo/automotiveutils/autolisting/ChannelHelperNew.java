/*
 * Turns channel models into playable MediaBrowser items and keeps the last list it was given in a
 * static field. Lookup by id and next/previous navigation work on that list, so
 * createChildrenListing has to run first; until then the list is empty.
 */
package com.pelrivo.automotiveutils.autolisting;

import android.content.Context;
import android.media.MediaDescription;
import android.media.browse.MediaBrowser;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.pelrivo.automotiveutils.models.ChannelModel;
import com.pelrivo.automotiveutils.utils.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for list media items.
 */
@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class ChannelHelperNew {
    /**
     * Shared by every static method; createChildrenListing replaces the reference with the
     * caller's list.
     */
    private static List<ChannelModel> channels = new ArrayList<>();

    public static List<MediaBrowser.MediaItem>
    createChildrenListing(ArrayList<ChannelModel> channels, Context context) {
        ChannelHelperNew.channels = channels;
        ArrayList<MediaBrowser.MediaItem> channelList = new ArrayList<>();
        for (ChannelModel c : channels) {
            // The media id is the channel's uId, which is what the lookup and navigation methods
            // compare against; genre becomes the title and the channel title becomes the subtitle.
            MediaDescription description = new MediaDescription.Builder()
                    .setMediaId(c.getuId())
                    .setTitle(c.getGenre())
                    .setSubtitle(c.getTitle())
                    .setIconBitmap(Util.getBitmapImage(context, c.getKey()))
                    .build();

            channelList.add(new MediaBrowser.MediaItem(description, MediaBrowser.MediaItem.FLAG_PLAYABLE));

        }
        return channelList;
    }

    /**
     * Linear search that returns the first channel whose uId equals id, or null when none does.
     */
    public static ChannelModel getChannelForId(String id) {
        for (ChannelModel channel : channels) {
            if (channel.getuId().equals(id)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * Wraps from the last channel to the first. An unknown id gives index -1, so with three
     * channels it returns the first one. The list must not be empty.
     */
    public static String getNextMediaId(String currentId) {
        if (channels.indexOf(getChannelForId(currentId)) == channels.size() - 1) {
            return channels.get(0).getuId();
        } else {
            return channels.get(channels.indexOf(getChannelForId(currentId)) + 1).getuId();
        }
    }

    /**
     * Index 0 and an unknown id (-1) both wrap to the last channel.
     */
    public static String getPreviousMediaId(String currentId) {
        if (channels.indexOf(getChannelForId(currentId)) <= 0) {
            return channels.get(channels.size() - 1).getuId();
        } else {
            return channels.get(channels.indexOf(getChannelForId(currentId)) - 1).getuId();
        }
    }

}
