// Stand-in for countrymaster's CountryMaster: reads the countries from R.raw.countries (lines
// "ISO;name;dial prefix digits[;flag drawable name]", '#' starts a comment; the flag defaults to the
// drawable named by the lower-case ISO code) and finds them by ISO code or dial prefix.
package it.selretra.victorchoy.countrymaster;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Locale;

public class CountryMaster {

    private static CountryMaster sInstance;

    private final Context mContext;
    private final ArrayList<Country> mCountries = new ArrayList<Country>();

    private CountryMaster(Context context) {
        mContext = context.getApplicationContext();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    mContext.getResources().openRawResource(R.raw.countries), StandardCharsets.UTF_8));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] fields = line.split(";");
                    String iso = fields[0].trim().toUpperCase(Locale.US);
                    String flag = fields.length > 3 ? fields[3].trim() : iso.toLowerCase(Locale.US);
                    mCountries.add(new Country(iso, fields[1].trim(), "+" + fields[2].trim(), flagResId(flag)));
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the countries", e);
        }
    }

    public static synchronized CountryMaster getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new CountryMaster(context);
        }
        return sInstance;
    }

    /**
     * All countries, in a new list on each call (sorting it leaves this master unchanged).
     */
    public ArrayList<Country> getCountries() {
        return new ArrayList<Country>(mCountries);
    }

    /**
     * The upper-case ISO code of the SIM's country, else of the network's, else of the locale.
     */
    public String getDefaultCountryIso() {
        String iso = null;
        TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager != null) {
            iso = telephonyManager.getSimCountryIso();
            if (iso == null || iso.isEmpty()) {
                iso = telephonyManager.getNetworkCountryIso();
            }
        }
        if (iso == null || iso.isEmpty()) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.US);
    }

    public Country getCountryByIso(String countryIso) {
        for (Country country : mCountries) {
            if (country.mCountryIso.equalsIgnoreCase(countryIso)) {
                return country;
            }
        }
        return null;
    }

    /**
     * The first country with this dial prefix (with or without '+'), the main one for a shared
     * prefix (United States for 1).
     */
    public Country getCountryByPrefix(String dialPrefix) {
        if (dialPrefix == null) {
            return null;
        }
        String digits = dialPrefix.startsWith("+") ? dialPrefix.substring(1) : dialPrefix;
        for (Country country : mCountries) {
            if (country.mDialPrefix.substring(1).equals(digits)) {
                return country;
            }
        }
        return null;
    }

    private static int flagResId(String drawableName) {
        try {
            return R.drawable.class.getField(drawableName).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return 0;
        }
    }
}
