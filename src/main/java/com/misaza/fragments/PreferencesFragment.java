package com.misaza.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.misaza.activities.EmptyScreen;
import com.indiependent.hero.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Preferences page of the pager. It fills three spinners, restores earlier choices from
 * EmptyScreen, and on save writes them back, registers the user and moves the pager to page 2.
 */
public class PreferencesFragment extends Fragment {
    private EmptyScreen emptyScreen;
    private Spinner airlineSpinner;
    private Spinner cabSpinner;
    private Spinner hotelSpinner;
    private Button btnSave;
    List<String> listAirline = new ArrayList<>();
    List<String> listCab = new ArrayList<>();
    List<String> listHotels = new ArrayList<>();

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be an EmptyScreen, or this cast throws ClassCastException. setupUI reads
        // emptyScreen, so the cast must happen before onCreateView.
        emptyScreen = (EmptyScreen) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_preference, container, false);
        setupUI(rootView);
        return rootView;
    }

    /**
     * <p>
     * Method to initialize the UI and to set the listeners
     *
     * @param rootView holds the reference to root view of file R.layout.fragment_preference
     */
    private void setupUI(View rootView) {
        airlineSpinner = (Spinner) rootView.findViewById(R.id.spinnerAirline);
        cabSpinner = (Spinner) rootView.findViewById(R.id.spinnerCab);
        hotelSpinner = (Spinner) rootView.findViewById(R.id.spinnerHotel);
        // The lists must be filled before the restore steps below, because the position lookups
        // search them. With an empty list every lookup returns 0.
        setAirlineSpinner();
        setCabSpinner();
        setHotelSpinner();

        btnSave = (Button) rootView.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selections are copied into emptyScreen before registerUser is called and before
                // the pager moves on.
                setValues();
                emptyScreen.registerUser();
                emptyScreen.setFragmentInPager(2);
            }
        });

        // setValues stores the prompt text when nothing was picked, and every prompt contains
        // "Select". Skipping such values leaves the spinner on index 0, which is the prompt. The
        // isEmpty check also guards the null that equalsIgnoreCase would reject.
        if (!TextUtils.isEmpty(emptyScreen.airline) && !emptyScreen.airline.contains("Select")) {
            int pos = getPreferredAirlinePosition(emptyScreen.airline);
            airlineSpinner.setSelection(pos);
        }

        if (!TextUtils.isEmpty(emptyScreen.cab) && !emptyScreen.cab.contains("Select")) {
            int pos = getPreferredCabPosition(emptyScreen.cab);
            cabSpinner.setSelection(pos);
        }

        if (!TextUtils.isEmpty(emptyScreen.hotel) && !emptyScreen.hotel.contains("Select")) {
            int pos = getPreferredHotelPosition(emptyScreen.hotel);
            hotelSpinner.setSelection(pos);
        }

    }

    /**
     * <p>
     * Method that returns the preffered airline position
     *
     * @param name holds the reference to user preffered name.
     * @return the position of the airline in the list, or 0 if not found
     */
    private int getPreferredAirlinePosition(String name) {
        // Defaults to 0, the prompt entry, so a name not in the list shows the prompt. The match
        // ignores case and the first match wins.
        int position = 0;
        for (int i = 0; i < listAirline.size(); i++) {
            if (name.equalsIgnoreCase(listAirline.get(i))) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * <p>
     * Method that returns the preffered cab position
     *
     * @param name holds the reference to user preffered name.
     * @return the position of the cab in the list, or 0 if not found
     */
    private int getPreferredCabPosition(String name) {
        // Same rule as the airline lookup: ignores case, first match wins, 0 (the prompt) when not
        // found.
        int position = 0;
        for (int i = 0; i < listCab.size(); i++) {
            if (name.equalsIgnoreCase(listCab.get(i))) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * <p>
     * Method that returns the preffered hotel position
     *
     * @param name holds the reference to user preffered name.
     * @return the position of the hotel in the list, or 0 if not found
     */
    private int getPreferredHotelPosition(String name) {
        // Same rule as the airline lookup: ignores case, first match wins, 0 (the prompt) when not
        // found.
        int position = 0;
        for (int i = 0; i < listHotels.size(); i++) {
            if (name.equalsIgnoreCase(listHotels.get(i))) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * <p>
     * Method to setup the airline spinner
     */
    private void setAirlineSpinner() {
        // Index 0 must stay the prompt, and its text must contain "Select" so the check in setupUI
        // skips it. The pager can build this page's view again for the same fragment, so the
        // list starts empty each time.
        listAirline.clear();
        listAirline.add("Select preferred airline");
        listAirline.add("Air India");
        listAirline.add("Air India Express");
        listAirline.add("Air India Regional");
        listAirline.add("AirAsia India");
        listAirline.add("Air Costa");
        listAirline.add("Air Pegasus");
        listAirline.add("Air Odisha");
        listAirline.add("Blue Dart Aviation");
        listAirline.add("Club One Air");
        listAirline.add("Chhattisgarh Air Link");
        listAirline.add("Deccan Charters");
        listAirline.add("Fly Easy");
        listAirline.add("GoAir");
        listAirline.add("IndiGo");
        listAirline.add("Invision Air");
        listAirline.add("Jagson Airlines");
        listAirline.add("JetKonnect");
        listAirline.add("Jet Airways");
        listAirline.add("Pinnacle Air");
        listAirline.add("Quikjet Cargo");
        listAirline.add("SpiceJet");
        listAirline.add("TajAir");
        listAirline.add("TruJet");
        listAirline.add("Ventura Airconnect");
        listAirline.add("Vistara");

        // The adapter displays listAirline directly, so list order equals spinner position. For
        // example, "IndiGo" is position 14.
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, listAirline);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        airlineSpinner.setAdapter(dataAdapter);
    }

    /**
     * <p>
     * Method to setup the cab spinner
     */
    private void setCabSpinner() {
        // Index 0 is the prompt. "Uber" is position 1 and "Meru" is position 4.
        listCab.clear();
        listCab.add("Select preferred cab");
        listCab.add("Uber");
        listCab.add("OLA");
        listCab.add("TFS");
        listCab.add("Meru");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, listCab);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        cabSpinner.setAdapter(dataAdapter);
    }

    /**
     * <p>
     * Method to setup the hotel spinner
     */
    private void setHotelSpinner() {
        // Index 0 is the prompt, and its text must contain "Select" for the restore check.
        listHotels.clear();
        listHotels.add("Select preferred hotel");
        listHotels.add("Bawa International");
        listHotels.add("The Orchid");
        listHotels.add("Hyatt Regency Mumbai");
        listHotels.add("Grand Hyatt Mumbai");
        listHotels.add("Hotel Sea Princess");
        listHotels.add("Vivanta by Taj - President");
        listHotels.add("Holiday Inn Mumbai International Airport");
        listHotels.add("The Lalit Mumbai");
        listHotels.add("The Leela Mumbai");
        listHotels.add("Sahara Star");
        listHotels.add("Novotel Mumbai Juhu Beach");
        listHotels.add("Courtyard by Marriott Mumbai International Airport");
        listHotels.add("ITC Grand Central, a Luxury Collection Hotel, Mumbai");
        listHotels.add("Trident Bandra Kurla");
        listHotels.add("Trident Nariman Point");
        listHotels.add("Sofitel Mumbai Bkc");
        listHotels.add("The Westin Mumbai Garden City");
        listHotels.add("Four Seasons Hotel Mumbai");
        listHotels.add("InterContinental Marine Drive-Mumbai");
        listHotels.add("Taj Lands End");
        listHotels.add("Palladium Hotel");
        listHotels.add("Taj Mahal Palace Mumbai");
        listHotels.add("JW Marriott Hotel Mumbai");
        listHotels.add("The Oberoi Mumbai");

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, listHotels);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        hotelSpinner.setAdapter(dataAdapter);
    }

    /**
     * <p>
     * Method to set user selected values
     */
    private void setValues() {
        // Each list holds at least its prompt, so getSelectedItem is never null here. An untouched
        // spinner stores the prompt text.
        emptyScreen.airline = airlineSpinner.getSelectedItem().toString();
        emptyScreen.cab = cabSpinner.getSelectedItem().toString();
        emptyScreen.hotel = hotelSpinner.getSelectedItem().toString();
    }
}
