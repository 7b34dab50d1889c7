/*
 * Callback contracts: Notify is a bare signal, and Stream receives the channel when its URL is
 * fetched or its album lookup fails.
 */
package com.pelrivo.automotiveutils.interfaces;

import com.pelrivo.automotiveutils.models.ChannelModel;

public interface StreamListener {
    interface Notify {
        void notifyChildren();
    }

    interface Stream {
        void onFetchUrl(ChannelModel channel);
        void onFailureFetchAlbumInfo(ChannelModel channel);
    }
}
