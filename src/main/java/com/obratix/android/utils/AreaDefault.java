package com.obratix.android.utils;

import com.obratix.android.model.Country;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The country list the server last sent (filled by ObraTixAuth.parseGetCountry, read by the
 * screens' dialling-code pickers), and the dialling code used when a screen has no picker.
 */
public class AreaDefault {
    public static final List<Country> mCountries = new CopyOnWriteArrayList<Country>();
    public static int index = 886;

    /**
     * The id of the country with that dialling code, 0 when the list has none.
     */
    public static int getId(int countryId) {
        for (Country country : mCountries) {
            if (country.getCountry_id() == countryId) {
                return country.getId();
            }
        }
        return 0;
    }
}
