/*
 * Groups the row kinds of each list as enums; list items return a constant's ordinal as their view
 * type, so reordering constants changes those numbers, e.g. SETTINGS_LIST gives TOGGLE_ITEM 0 and
 * DETAILS_ITEM 1.
 */
package com.pelrivo.android.paloma.library.listitem;

/**
 * Helper for the ListItemType
 */
public interface ListItemType {
    public enum SINGLE_ITEM_TYPE_LIST {
        ENTRY
    }

    public enum PODCAST_DETAIL_LIST {
        HEADER_ITEM,
        EPISODE_ITEM
    }

    public enum RADIO_LIST {
        ITEM_LEFT,
        ITEM_RIGHT
    }

    public enum SETTINGS_LIST {
        TOGGLE_ITEM,
        DETAILS_ITEM,
        FACEBOOK_TOGGLE_ITEM,
        TWITTER_TOGGLE_ITEM
    }

    public enum VOTING_ANSWER_LIST {
        VOTING_ANSWER_ITEM
    }

    public enum SOCIAL_LIST {
        FACEBOOK_ITEM,
        TWITTER_ITEM,
        INSTAGRAM_ITEM,
        SOUND_CLOUD_ITEM
    }
}
