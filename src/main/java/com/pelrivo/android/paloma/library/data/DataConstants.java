/*
 * Shared string keys and defaults: record types, value keys, config and form keys, loader
 * defaults, and templates for dynamic request parameters. Interface fields are implicitly public,
 * static and final, so classes use them as DataConstants.NAME.
 */
package com.pelrivo.android.paloma.library.data;

public interface DataConstants {
    // database stuff
    static final String DATASOURCEKEY_DB = "db";
    /**
     * Value key under which each data object holds its JSON payload. The data object classes parse
     * it in their constructors, and VotingDataObject also passes it to insertData.
     */
    static final String DATAKEY_GENERAL = "data";
    static final String DATAVALUEKEY_SUBTYP = "subtyp";

    // database defines (types)
    static final String DATAKEY_NEWS = "news";
    static final String DATAKEY_WEATHER = "weather";
    static final String DATAKEY_WEATHER_RADAR = "weather_radar";
    static final String DATAKEY_ALARM = "alarm";
    static final String DATAKEY_TEXTS = "texts";
    /**
     * Record type that ConfigData passes to the data manager for every config lookup.
     */
    static final String DATAKEY_CONFIG = "config";
    static final String DATAKEY_SOCIALHEAD = "socialhead";
    static final String DATAKEY_SOCIAL = "socialv2";
    static final String DATAKEY_FAVOURITE = "favourite";
    static final String DATAKEY_STREAM = "stream";
    static final String DATAKEY_PLAYLIST = "playlist";
    static final String DATAKEY_EVENTS = "events";
    static final String DATAKEY_PODCAST_PREFIX = "podcast";
    static final String DATAKEY_PODCAST_GROUP = "podcast_group";
    static final String DATAKEY_TABCONFIG = "tabconfig";
    static final String DATAKEY_ACTION = "action";

    // defaults for loader strategy
    static final String DEFAULT_DATA_LOADER = "http";
    static final String DEFAULT_DATA_UPDATE_STRATEGY = "paloma";
    static final String DEFAULT_DATA_ENCODING = "UTF-8";
    static final String DEFAULT_DATA_WRITER = "com.pelrivo.android.library.data.writer.impl.DataWriter";
    static final long DEFAULT_DATA_UPDATE_REFRESH = 60L;
    /**
     * This is Integer.MAX_VALUE widened to long, 2147483647, not Long.MAX_VALUE.
     */
    static final long DEFAULT_DATA_UPDATE_TTL = Integer.MAX_VALUE; // as long as possible

    // config keys
    static final String DATAVIEWKEY_CONFIG_UPLOADURL = "config_uploadUrl";
    static final String DATAVIEWKEY_CONFIG_STREAM_LQ = "config_stream_lq_0";
    static final String DATAVIEWKEY_CONFIG_STREAM_HQ = "config_stream_hq_0";
    static final String DATAVIEWKEY_CONFIG_PLAYLIST_URL = "config_playlistDayUrl";
    static final String DATAVIEWKEY_CONFIG_STREAM_META_URL = "config_actualShowInfo";
    static final String DATAVIEWKEY_CONFIG_URL_DATA = "config_dataurl";
    static final String DATAVIEWKEY_CONFIG_URL_IMAGE = "coverUrl";
    static final String DATAVIEWKEY_CONFIG_PUSHURL = "config_pushurl";
    static final String DATAVIEWKEY_CONFIG_RATING_MSG_URL = "config_ratingMsgUrl";
    static final String DATAVIEWKEY_CONFIG_SHARE = "config_share";
    static final String DATAVIEWKEY_CONFIG_PROMO = "config_promo";
    static final String DATAVIEWKEY_CONFIG_PLAYER_BACKGROUND = "config_playerBackground";
    static final String DATAVIEWKEY_CONFIG_UPLOAD_LIMIT = "upload_limit";

    // dataview keys
    static final String DATAVIEWKEY_CONTACT_NAME_MANDATORY = "contact_need_name";
    /**
     * These keys go to ConfigData.isMandatory, where a config value other than 0 makes the field
     * required.
     */
    static final String DATAVIEWKEY_CONTACT_EMAIL_MANDATORY = "contact_need_email";
    static final String DATAVIEWKEY_CONTACT_MESSAGE_MANDATORY = "contact_need_message";
    static final String DATAVIEWKEY_CONTACT_PHONE_MANDATORY = "contact_need_phone";
    static final String DATAVIEWKEY_CONTACT_CITY_MANDATORY = "contact_need_city";

    /**
     * These hold the same strings as the contact keys, so the reporter form reads the very same
     * config entries and one setting governs both forms.
     */
    static final String DATAVIEWKEY_REPORTER_NAME_MANDATORY = "contact_need_name";
    static final String DATAVIEWKEY_REPORTER_EMAIL_MANDATORY = "contact_need_email";
    static final String DATAVIEWKEY_REPORTER_MESSAGE_MANDATORY = "contact_need_message";
    static final String DATAVIEWKEY_REPORTER_PHONE_MANDATORY = "contact_need_phone";

    static final String DATAVIEWKEY_STREAM_LIVESTREAM_URL = "livestream_url";
    static final String DATAVIEWKEY_STREAM_PRIVACY_URL = "privacy_url";
    static final String DATAVIEWKEY_STREAM_IMPRINT_CONFIG_URL = "config_imprintlink";
    static final String DATAVIEWKEY_STREAM_PRIVACY_CONFIG_URL = "config_privacylink";

    /**
     * Equal to DATAKEY_TABCONFIG, just as DATAVIEWKEY_ACTION equals DATAKEY_ACTION, so either name
     * finds the same entries.
     */
    static final String DATAVIEWKEY_TABCONFIG = "tabconfig";
    static final String DATAVIEWKEY_ACTION = "action";

    static final String DATAVIEWKEY_TEXTS_PRIVACY = "texts_privacy";
    static final String DATAVIEWKEY_TEXTS_IMPRINT = "texts_imprint";
    static final String DATAVIEWKEY_TEXTS_UPLOAD_TERM = "texts_upload_term";
    static final String DATAVIEWKEY_TEXTS_UPLOAD_DISCLAIMER = "texts_upload_disclaimer";

    static final String DATAVIEWKEY_PODCAST_GROUP_SINGLE = "podcast_group_single";

    // replacer
    static final String PARAM_PARA = "{para}";
    // dynamic URL parameters
    static final String PARAM_REPLACE_DYNAMIC = "typ={DATATYP}&subtyp={DATASUBTYP}&ver={ver}";
    // placeholders for typ and subtyp
    static final String PARAM_REPLACE_DYNAMIC_DATASUBTYP = "{DATASUBTYP}";
    /**
     * Filling both placeholders in PARAM_REPLACE_DYNAMIC with news and x gives
     * typ=news&subtyp=x&ver={ver}, and the {ver} placeholder has no constant here.
     */
    static final String PARAM_REPLACE_DYNAMIC_DATATYP = "{DATATYP}";
}
