package com.soltebex.sdk.util;

/**
 * The macros that {@link DeviceUtils#replaceMacros} fills in ad URLs. The server writes them with
 * the "soltebex:" prefix, which is turned into "mngperf:" before they are matched.
 */
enum UrlMacro {
    ADID("mngperf:adid"),
    PUBLISHER_ID("mngperf:publisherid"),
    RANDOM_ID("mngperf:random"),
    CLICK("mngperf:click"),
    GENDER("mngperf:gender"),
    AGE("mngperf:age"),
    ZIP("mngperf:zip"),
    LAT("mngperf:lat"),
    LAN("mngperf:lon"),
    DEVICEID("mngperf:deviceid"),
    LOCAL("mngperf:locale"),
    OSVERSION("mngperf:osversion"),
    OS("mngperf:os"),
    PACKAGE_NAME("mngperf:package"),
    PLACEMENT_ID("mngperf:placementid"),
    CONNEXION("mngperf:connection"),
    CARRIER("mngperf:carrier");

    private final String macro;

    UrlMacro(String macro) {
        this.macro = macro;
    }

    String getMacro() {
        return macro;
    }
}
