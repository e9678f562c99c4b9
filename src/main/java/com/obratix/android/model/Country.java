package com.obratix.android.model;

/**
 * One entry of the server's country list: id is what requests send, country_id the dialling
 * code shown as "+NNN".
 */
public class Country {
    private final int id;
    private final String cname;
    private final int country_id;

    public Country(int id, String cname, int country_id) {
        this.id = id;
        this.cname = cname;
        this.country_id = country_id;
    }

    public int getId() {
        return id;
    }

    public int getCountry_id() {
        return country_id;
    }
}
