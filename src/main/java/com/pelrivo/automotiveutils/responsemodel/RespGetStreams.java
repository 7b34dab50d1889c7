/*
 * Gson models for a stream-list response: the top-level fields map by their SerializedName keys,
 * and data holds a list of Data entries, each with a nested D record of string fields. The Java
 * field names need not match the JSON, because the annotations control the mapping; Data's detail
 * field, for example, is read from key "d". Every field has a plain getter and setter with no
 * validation, so whatever Gson produced or a caller sets is stored as is.
 */
package com.pelrivo.automotiveutils.responsemodel;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RespGetStreams implements Serializable {

    public List<Data> getData() {
        return data;
    }

    /**
     * Stays null when the response has no "data" key, so callers of getData must handle null as
     * well as an empty list.
     */
    @SerializedName("data")
    private List<Data> data;

    @SerializedName("del")
    private List<String> del;

    /**
     * A primitive int, so a missing "eof" key leaves it at 0 rather than null, and an absent key
     * cannot be told apart from an explicit 0.
     */
    @SerializedName("eof")
    private int eof;

    /**
     * Kept as a String, so values are stored exactly as sent, with no numeric parsing or
     * comparison.
     */
    @SerializedName("minver")
    private String minver;

    public String getSubtyp() {
        return subtyp;
    }

    @SerializedName("subtyp")
    private String subtyp;

    public String getTyp() {
        return typ;
    }

    @SerializedName("typ")
    private String typ;

    public String getVer() {
        return ver;
    }

    @SerializedName("ver")
    private String ver;

    public List<String> getDel() {
        return del;
    }

    public int getEof() {
        return eof;
    }

    public String getMinver() {
        return minver;
    }

    public void setData(List<Data> data) {
        this.data = data;
    }

    public void setDel(List<String> del) {
        this.del = del;
    }

    public void setEof(int eof) {
        this.eof = eof;
    }

    public void setMinver(String minver) {
        this.minver = minver;
    }
    public void setSubtyp(String subtyp) {
        this.subtyp = subtyp;
    }

    public void setTyp(String typ) {
        this.typ = typ;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public static class Data {

        /**
         * The getter and setter for this field are getD and setD, matching the JSON key rather
         * than the field name.
         */
        @SerializedName("d")
        private D detail;

        public String getI() {
            return i;
        }

        @SerializedName("i")
        private String i;

        public String getK1() {
            return k1;
        }

        @SerializedName("k1")
        private String k1;

        /**
         * Like v below, an int that stays 0 when its key is missing from the entry.
         */
        public int getS() {
            return s;
        }

        @SerializedName("s")
        private int s;

        public int getV() {
            return v;
        }

        @SerializedName("v")
        private int v;

        public D getD() {
            return detail;
        }

        public void setD(D detail) {
            this.detail = detail;
        }

        public void setI(String i) {
            this.i = i;
        }

        public void setK1(String k1) {
            this.k1 = k1;
        }

        public void setS(int s) {
            this.s = s;
        }

        public void setV(int v) {
            this.v = v;
        }
    }
    /**
     * All seven fields are Strings that stay null when their keys are absent; none has a default
     * value.
     */
    public static class D {

        public String getAac() {
            return aac;
        }

        @SerializedName("aac")
        private String aac;

        public String getKurz() {
            return kurz;
        }

        @SerializedName("kurz")
        private String kurz;

        public String getMp3hq() {
            return mp3hq;
        }

        @SerializedName("mp3hq")
        private String mp3hq;

        public String getMp3lq() {
            return mp3lq;
        }

        @SerializedName("mp3lq")
        private String mp3lq;

        public String getName() {
            return name;
        }

        @SerializedName("name")
        private String name;

        public String getPiclockscreen() {
            return piclockscreen;
        }

        @SerializedName("piclockscreen")
        private String piclockscreen;

        public String getPicplayer() {
            return picplayer;
        }

        @SerializedName("picplayer")
        private String picplayer;

        public void setAac(String aac) {
            this.aac = aac;
        }

        public void setKurz(String kurz) {
            this.kurz = kurz;
        }

        public void setMp3hq(String mp3hq) {
            this.mp3hq = mp3hq;
        }

        public void setMp3lq(String mp3lq) {
            this.mp3lq = mp3lq;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPiclockscreen(String piclockscreen) {
            this.piclockscreen = piclockscreen;
        }

        public void setPicplayer(String picplayer) {
            this.picplayer = picplayer;
        }
    }
}
