// Stand-in for countrymaster's Country: one country of R.raw.countries, with its ISO code, English
// name, dial prefix ("+" and digits) and flag drawable.
package it.selretra.victorchoy.countrymaster;

public class Country {

    public final String mCountryIso;
    public final String mCountryName;
    public final String mDialPrefix;
    public final int mFlagResId;

    public Country(String countryIso, String countryName, String dialPrefix, int flagResId) {
        mCountryIso = countryIso;
        mCountryName = countryName;
        mDialPrefix = dialPrefix;
        mFlagResId = flagResId;
    }

    @Override
    public String toString() {
        return mCountryName + " (" + mDialPrefix + ")";
    }
}
