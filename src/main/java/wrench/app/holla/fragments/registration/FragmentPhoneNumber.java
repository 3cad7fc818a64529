package wrench.app.holla.fragments.registration;

import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import it.selretra.victorchoy.countrymaster.Country;
import it.selretra.victorchoy.countrymaster.CountryMaster;
import it.selretra.victorchoy.countrymaster.CountrySpinnerAdapter;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Random;

import org.json.JSONObject;

import wrench.app.holla.R;
import wrench.app.holla.helping_material.PrefManager;
import wrench.app.holla.viewpagers.RegistrationViewPager;

/**
 * Contains the SpinnerSearch , PhoneNumber input , Verify Button
 */
public class FragmentPhoneNumber extends Fragment implements AdapterView.OnItemSelectedListener {

    PrefManager prefs;

    EditText phoneNumberEditText,
            countryCodeSearchEditText;

    Spinner countryCodeSpinner;

    TextInputLayout phoneNumberInputLayout;

    Button verifyButton;


    /**
     * Builds the phone page. The picker is first set from the device's country ISO, then from the
     * stored number if that number parses as valid. Verify saves the number and a new code, then
     * asks the user to confirm before sending.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //change statusbar color *using given method below for LOLLIPOP and above versions
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setStatusBarColor only exists from Lollipop. The color only shows when
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and translucent status is cleared.
            Window w = getActivity().getWindow();
            w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            w.setStatusBarColor(getActivity().getResources().getColor(R.color.graySmoke));
        }

        prefs = new PrefManager(getActivity());


        View rootview = inflater.inflate(R.layout.fragment_phone_number, container, false);

        ImageButton backButton = (ImageButton) rootview.findViewById(R.id.framelayout);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                RegistrationViewPager mViewPager = (RegistrationViewPager) getActivity().findViewById(R.id.addgroup);
                int curpos = mViewPager.getCurrentItem() - 1;
                mViewPager.setCurrentItem(curpos, true);
            }
        });


        countryCodeSpinner = (Spinner) rootview.findViewById(R.id.fast_scroller);
        phoneNumberEditText = (EditText) rootview.findViewById(R.id.holla_show_record);

        countryCodeSearchEditText =  (EditText) rootview.findViewById(R.id.invites_recyclerview);

        verifyButton = (Button) rootview.findViewById(R.id.make_your_own_relativelayout);

        // Final so the dialog listener and the send task can still move the pager after this
        // method has returned.
        final RegistrationViewPager mViewPager = (RegistrationViewPager) getActivity().findViewById(R.id.addgroup);

        //Loading from memory
        final CountryMaster cm = CountryMaster.getInstance(getActivity());
        //Gettin the list of Countries
        final ArrayList<Country> countries = cm.getCountries();
        //Get the user phone's currently active ISO
        String countryISO = cm.getDefaultCountryIso();
        //Getting the country we're currently in
        final Country country = (cm.getCountryByIso(countryISO));
        //Sorting countries by their ISO code
        Collections.sort(countries, new Comparator<Country>() {
            // Spinner positions are indices into this sorted list. The search loop, both indexOf
            // lookups and the verify handler all depend on the adapter getting the list only after
            // this sort.
            @Override
            public int compare(Country country, Country country2) {
                return country.mCountryIso.compareTo(country2.mCountryIso);
            }
        });
        //Instantiating our custom Adapter
        CountrySpinnerAdapter mCountrySpinnerAdapter = new CountrySpinnerAdapter(getActivity(), R.layout.trending_sticker_listview_entity_layout, countries);
        //Setting the Adapter for Spinner
        countryCodeSpinner.setAdapter(mCountrySpinnerAdapter);

        //Setting the text watcher for our search box
        countryCodeSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // contains() already covers startsWith(), so any substring matches. The first hit in
            // ISO order wins, not in name order. An empty box matches index 0, and no match leaves
            // the current selection as it is.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                //Looping through all items in spinner
                for (int level = 0; level < countries.size(); level++) {
                    //Retrieving name of the country at the given index
                    String countryName = countries.get(level).mCountryName;
                    //Making sure the item starts with / contains the ssearchTerm
                    if (countryName.toLowerCase().startsWith(charSequence.toString().toLowerCase()) || countryName.toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        //Setting the corresponding item in the spinner to be selected.
                        countryCodeSpinner.setSelection(level, true);
                        //Breaking out of the for loop
                        break;
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        //Turning the country we selected into an index
        final int defaultSelected = countries.indexOf(country);
        //If the default country is valid
        if (defaultSelected != -1) {
            //Setting the Spinner to select the current country in the spinner, smoothy.
            countryCodeSpinner.setSelection(defaultSelected, true);
        }


        /**
         * Prefilling the spinner and the number field from the stored mobile number
         *
         */
        if(prefs.getUserNUmber() != null )
        {
            //Retrieving the phone number string from memory
            String numberPhone = prefs.getUserNUmber();
            //Gettin an instance of libphonenumber
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            // This runs after the device-ISO default, so a valid stored number overrides it. No
            // default region is passed, so only a number stored with its '+' country code parses.
            // Anything else lands in the catch and leaves the fields as they are.
            try {
                //1. Defining the PhoneNumber object
                Phonenumber.PhoneNumber phoneNumber = null;

                //2. Parsing our string into the PhoneNumber object
                phoneNumber = phoneUtil.parse(numberPhone, "");

                //Checking for validity of the number
                boolean isValid = phoneUtil.isValidNumber(phoneNumber);

                // The country is looked up by dial prefix, not by region, so regions that share a
                // prefix resolve to whatever country getCountryByPrefix returns for that prefix.
                if (isValid) {
                    //This block runs if and only if the phone number is valid

                    //Retrieving the ISO of the region we got the number from.
                    String isoCodeOfRegion = phoneUtil.getRegionCodeForNumber(phoneNumber);

                    //Retrieving the country Object given the ISO of the country (removes the need to use all those for loops :) )
                    Country countryForPhoneNumber = cm.getCountryByPrefix(String.valueOf(phoneUtil.getCountryCodeForRegion(isoCodeOfRegion)));

                    //Turning the country we selected into an index
                    final int listIndex = countries.indexOf(countryForPhoneNumber);
                    //If the default country is valid
                    if (listIndex != -1) {
                        //Setting the Spinner to select the current country in the spinner, smoothy.
                        countryCodeSpinner.setSelection(listIndex, true);
                    }
                    //Removing the country prefix (e.g. 44 for UK) and retrieving only the national number

                    String localSignificantNumber = phoneUtil.getNationalSignificantNumber(phoneNumber);
                    //Update the phone number editText
                    phoneNumberEditText.setText(localSignificantNumber);
                }

            } catch (NumberParseException e) {
                //This block runs if an error is encountered at the parsing stage, eg. no GSM symbol, two / in a number, etc
                //Is a special error which we wouldn't want happening
                Log.e("Error", "NumberParseException was thrown: " + e.toString());
            }
        }
        // Added only after prefilling, so setting the stored number does not fire the empty-field
        // toast.
        phoneNumberEditText.addTextChangedListener(new MyTextWatcher(phoneNumberEditText));



        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Runtime failures below fall to the catch and show "Insert the number". Examples
                // are an empty dial prefix, an empty or all-zero number, or no spinner selection
                // (position -1).
                try {

                    //Getting the dial prefix of the selected country
                    String CountryCode=countries.get(countryCodeSpinner.getSelectedItemPosition()).mDialPrefix;

                    //adding the + symbol if it's not there
                    if(CountryCode.charAt(0)!='+'){CountryCode="+"+CountryCode;}


                    // Leading zeros are stripped so a trunk zero is not kept after the dial code.
                    // For example, "+44" with "0123" gives "+44123". An empty or all-zero entry
                    // makes charAt(0) throw.
                    String initialID= phoneNumberEditText.getText().toString();

                    //removing leading 0 in the phone Number
                    while(initialID.charAt(0)=='0'){initialID=initialID.substring(1);}
                    //Creating the phone number of the user
                    final String finalNumber=CountryCode+initialID;


                    if(validateNumber(finalNumber))
                    {
                        // Saved before the dialog, so answering No still leaves this number and
                        // the new code stored. The code page resends from these values.
                        prefs.setUserNumber(finalNumber);
                        //Creating the random 6-digit verification code
                        Random rand = new SecureRandom();
                        int min =100000, max= 999999;
                        // nextInt's bound is exclusive, so codes run from 100000 to 999998. They
                        // are always six digits, which matches the length check on the code page.
                        int verificationCode = min + rand.nextInt(max - min);

                        final String code=String.valueOf(verificationCode);

                        // The code page compares the typed code against this stored value.
                        prefs.setVerificationCode(code);

                        JSONObject requestJSONObject = new JSONObject();

                        try {
                            requestJSONObject.put("_to", finalNumber);
                            requestJSONObject.put("_code", code);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which){
                                    case DialogInterface.BUTTON_POSITIVE:

                                        // Taken here: the page may be left or turned before the text goes out.
                                        final Context context = getActivity().getApplicationContext();
                                        new AsyncTask<Void, Void, Boolean>() {
                                            @Override
                                            protected Boolean doInBackground(Void... voids) {

                                                try {

                                                    SmsManager sm = SmsManager.getDefault();
                                                    // The distinct actions keep the sent and delivered
                                                    // PendingIntents apart, even though both use request
                                                    // code 0.
                                                    Intent intent = new Intent("SMS_SENT");
                                                    Intent intentDEL = new Intent("SMS_DELIVERED");
                                                    PendingIntent sentPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
                                                    PendingIntent deliveredPendingIntent = PendingIntent.getBroadcast(context, 0, intentDEL, 0);
                                                    // The code goes as a text from this device's default
                                                    // SMS subscription to the user's own number, which
                                                    // is why the dialog asks about SIM credit.
                                                    sm.sendTextMessage(finalNumber, null, code, sentPendingIntent, deliveredPendingIntent);
                                                }catch (Exception e){
                                                    // Any send failure, including a missing SMS
                                                    // permission, ends as false and is handled in
                                                    // onPostExecute.
                                                    return false;
                                                }

                                                Log.e("Verification Response", "Verification code requested");
                                                return true;
                                            }

                                            @Override
                                            protected void onPostExecute(Boolean sent) {
                                                // The pager went on to the code page at once; a code that was not sent takes it back.
                                                if (!sent) {
                                                    Toast.makeText(context, "The verification code could not be sent", Toast.LENGTH_SHORT).show();
                                                    mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1);
                                                }
                                            }
                                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                                        mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1);
                                        dialog.dismiss();
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        //No button clicked
                                        break;
                                }
                            }
                        };



                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage("Is this your number:"+finalNumber+"?"+"\n\nPlease check that the default SIM card has credit.\nThanks alot" +
                                "\nHappy Hollafying ").setPositiveButton("Yes", dialogClickListener)
                                .setNegativeButton("No", dialogClickListener).show();

                    }else {

                        Toast.makeText(getActivity(),"The number you have entered is not valid",Toast.LENGTH_SHORT).show();
                    }
                }
                catch(Exception e)
                {
                    Log.d("chaterror",e.toString());
                    Toast.makeText(getActivity(),"Insert the number ",Toast.LENGTH_SHORT).show();
                }
            }

        });


        return rootview;
    }

    /**
     * True only when the full '+'-prefixed number parses and libphonenumber judges it valid. A
     * parse failure gives false rather than an exception.
     */
    private boolean validateNumber(String number) {

        //Gettin an instance of libphonenumber
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        try {
            //1. Defining the PhoneNumber object
            Phonenumber.PhoneNumber phoneNumber = null;

            //2. Parsing our string into the PhoneNumber object, Helpfull trying to retrieve or determine the Country Prefix of a phone number
            phoneNumber = phoneUtil.parse(number, "");

            //3. Retrieving the ISO of our number - The basic solution to determine the country/ region of phone numbers
            String isoCodeOfRegion = phoneUtil.getRegionCodeForNumber(phoneNumber);
            Log.e("Region", "Number is of region - " + isoCodeOfRegion);

            //4. determine if the phone number is valid
            boolean isValid = phoneUtil.isValidNumber(phoneNumber);
            Log.e("Valid", "Is the input number valid - " + (isValid ? "Yes" : "No"));

            return isValid;

        } catch (NumberParseException e) {

            //This block runs if an error is encountered at the parsing stage, eg. no GSM symbol, two / in a number, etc
            //Is a special error which we wouldn't want happening
            Log.e("Error", "NumberParseException was thrown: " + e.toString());

            return false;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }


    /**
     * The keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Reacts after every edit. It is keyed by view id, so a single class can serve several fields.
     */
    private class MyTextWatcher implements TextWatcher {

        private View view;

        private MyTextWatcher(View view) {
            this.view = view;
        }

        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        public void afterTextChanged(Editable editable) {
            switch (view.getId()) {
                case R.id.holla_show_record:
                    validatePhoneNumber();
                    break;

            }
        }
    }

    /**
     * Shows a toast and refocuses the field each time it becomes empty, for example after deleting
     * the last digit.
     */
    private boolean validatePhoneNumber() {
        if (phoneNumberEditText.getText().toString().trim().isEmpty()) {
            Toast.makeText(getActivity(),"Please enter a valid phone number!",Toast.LENGTH_SHORT).show();
            requestFocus(phoneNumberEditText);
            return false;
        }

        return true;
    }




}
