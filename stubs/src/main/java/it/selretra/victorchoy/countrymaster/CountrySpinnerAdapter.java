// Stand-in for countrymaster's CountrySpinnerAdapter: a spinner adapter of countries, each row (and
// drop-down row) inflated from R.layout.view_country_list_item with its flag in R.id.iv_flag and
// its name and dial prefix in R.id.tv_country_name.
package it.selretra.victorchoy.countrymaster;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class CountrySpinnerAdapter extends ArrayAdapter<Country> {

    private final LayoutInflater mInflater;

    public CountrySpinnerAdapter(Context context, int textViewResourceId, List<Country> objects) {
        super(context, textViewResourceId, objects);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCountryView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCountryView(position, convertView, parent);
    }

    private View getCountryView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : mInflater.inflate(R.layout.view_country_list_item, parent, false);
        Country country = getItem(position);
        ImageView flagImageView = (ImageView) view.findViewById(R.id.iv_flag);
        if (country.mFlagResId != 0) {
            flagImageView.setImageResource(country.mFlagResId);
        } else {
            flagImageView.setImageDrawable(null);
        }
        ((TextView) view.findViewById(R.id.tv_country_name)).setText(country.toString());
        return view;
    }
}
