// Stand-in for the country picker library (not served here): countries and their dialing codes,
// from a small table. Flags are not drawn (flag 0).
package com.sahooz.library;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Country {
    static final List<Country> ALL = Arrays.asList(
            new Country(1, "United States", "US"), new Country(1, "Canada", "CA"),
            new Country(44, "United Kingdom", "GB"), new Country(33, "France", "FR"),
            new Country(49, "Germany", "DE"), new Country(61, "Australia", "AU"),
            new Country(81, "Japan", "JP"), new Country(82, "South Korea", "KR"),
            new Country(86, "China", "CN"), new Country(852, "Hong Kong", "HK"),
            new Country(855, "Cambodia", "KH"), new Country(856, "Laos", "LA"),
            new Country(60, "Malaysia", "MY"), new Country(63, "Philippines", "PH"),
            new Country(65, "Singapore", "SG"), new Country(66, "Thailand", "TH"),
            new Country(84, "Vietnam", "VN"), new Country(91, "India", "IN"));

    public final int code;
    public final String name;
    public final String locale;
    public final int flag = 0;

    Country(int code, String name, String locale) {
        this.code = code;
        this.name = name;
        this.locale = locale;
    }

    /** The country of the device's locale, or null when the table has none for it. */
    public static Country getDefaultCountry(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        for (Country c : ALL) {
            if (c.locale.equalsIgnoreCase(locale.getCountry())) {
                return c;
            }
        }
        return null;
    }
}
