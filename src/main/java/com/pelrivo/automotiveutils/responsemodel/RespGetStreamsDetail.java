/*
 * Gson model whose only field is the cover string, which defaults to an empty string when the key
 * is absent.
 */
package com.pelrivo.automotiveutils.responsemodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RespGetStreamsDetail implements Serializable {
    public String getCover() {
        return cover;
    }

    /**
     * Expose matters only when Gson is built to exclude fields that lack it.
     */
    @Expose
    @SerializedName("cover")
    private String cover = "";

    public void setCover(String cover) {
        this.cover = cover;
    }
}
