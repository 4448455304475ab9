/*
 * Shows the first page of a profile form with name, email, phone and address, and prefills each
 * field from the matching field of the host EmptyScreen activity. Save copies all four values back
 * into that activity. It moves the pager to page 1 only when none of them is empty and otherwise
 * shows a toast. The host activity therefore serves as the shared store that keeps values when
 * this page's view is rebuilt.
 */
package com.misaza.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.misaza.activities.EmptyScreen;
import com.indiependent.hero.R;

public class ProfileFragment extends Fragment {
    private EditText edtFullName;
    private EditText edtEmail;
    private EditText edtPhone;
    private EditText edtAddress;
    private Button btnSave;
    private EmptyScreen emptyScreen;

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host is not an EmptyScreen; onAttach runs
        // before onCreateView, so the field is set before setupUI reads it.
        emptyScreen = (EmptyScreen) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_profile, container, false);
        setupUI(rootView);
        return rootView;
    }

    /**
     * <p>
     * Method to initialize the UI and to set the listeners
     *
     * @param view holds the reference to root view of file R.layout.fragment_profile
     */
    private void setupUI(View view) {
        edtFullName = (EditText) view.findViewById(R.id.edtFullName);
        edtEmail = (EditText) view.findViewById(R.id.edtEmail);
        edtPhone = (EditText) view.findViewById(R.id.edtPhone);
        edtAddress = (EditText) view.findViewById(R.id.edtAddress);

        // Only non-empty stored values are written, so an empty field keeps the layout's own hint
        // or text.
        if (!TextUtils.isEmpty(emptyScreen.address)) {
            edtAddress.setText(emptyScreen.address);
        }

        if (!TextUtils.isEmpty(emptyScreen.phone)) {
            edtPhone.setText(emptyScreen.phone);
        }

        if (!TextUtils.isEmpty(emptyScreen.email)) {
            edtEmail.setText(emptyScreen.email);
        }

        if (!TextUtils.isEmpty(emptyScreen.fullName)) {
            edtFullName.setText(emptyScreen.fullName);
        }

        btnSave = (Button) view.findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerUser();
            }
        });
    }

    /**
     * <p>
     * Method to store the entered profile details and move to the next page
     * when all fields are filled
     */
    private void registerUser() {
        // Values are stored before validation, so partial input is kept in the activity and
        // refills the form when the view is built again.
        emptyScreen.fullName = edtFullName.getText().toString();
        emptyScreen.email = edtEmail.getText().toString();
        emptyScreen.phone = edtPhone.getText().toString();
        emptyScreen.address = edtAddress.getText().toString();

        // TextUtils.isEmpty only tests for null or zero length, so a field of only spaces, such as
        // " ", passes this check.
        if ((!TextUtils.isEmpty(emptyScreen.fullName)) && (!TextUtils.isEmpty(emptyScreen.email)) && (!TextUtils.isEmpty(emptyScreen.phone)) && (!TextUtils.isEmpty(emptyScreen.address))) {
            // Index 1 is the next page; the preferences page's Save button then moves on to index
            // 2.
            emptyScreen.setFragmentInPager(1);
        } else {
            Toast.makeText(getActivity(), "All fields are compulsary", Toast.LENGTH_LONG).show();
        }
    }
}
