/*
 * Validates a four-field dealer enquiry form and, when a network is up, posts it through
 * SubmitForm with the user id read from the MULTIMOL preferences. onClick trims each input into
 * the fragment's own fields and stops at the first empty one in form order, with a toast and focus
 * on that box. addOutletDetails reads those same fields, so it relies on onClick having filled
 * them first. Unlike the farmer form, no position is attached.
 */
package com.welsatra.making.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.welsatra.utils.Class_ConnectionDetector;
import com.welsatra.utils.SubmitForm;

import java.util.HashMap;
import java.util.Map;


/**
 * Dealer enquiry form (outlet, person, mobile, address) posted to add_outlet_details.
 */
public class Fragment_Outlet_Details extends Fragment implements View.OnClickListener {

    Class_ConnectionDetector cd;
    EditText et_outlet_name, et_outlet_person, et_mobile_no, et_address;
    String user_id, outlet_name, outlet_person, mobile_no, address;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.xml_outlet_details, container, false);
        cd = new Class_ConnectionDetector(getActivity());
        // Empty string when no user id is stored; the request still sends it.
        user_id = getActivity().getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE).getString("user_id", "");

        et_outlet_name = rootview.findViewById(R.id.et_outlet_name);
        et_outlet_person = rootview.findViewById(R.id.et_outlet_person);
        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        et_address = rootview.findViewById(R.id.et_address);
        rootview.findViewById(R.id.btn_submit).setOnClickListener(this);
        return rootview;
    }

    @Override
    public void onClick(View v) {
        // Trimmed, so a field of only spaces fails the empty check below.
        outlet_name = et_outlet_name.getText().toString().trim();
        outlet_person = et_outlet_person.getText().toString().trim();
        mobile_no = et_mobile_no.getText().toString().trim();
        address = et_address.getText().toString().trim();

        // Checks run in form order, so with both outlet name and mobile empty only the outlet name
        // message shows.
        if (outlet_name.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter Outlet Name..!", Toast.LENGTH_SHORT).show();
            et_outlet_name.requestFocus();
        } else if (outlet_person.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter Person Name..!", Toast.LENGTH_SHORT).show();
            et_outlet_person.requestFocus();
        } else if (mobile_no.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter Mobile No..!", Toast.LENGTH_SHORT).show();
            et_mobile_no.requestFocus();
        } else if (address.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter Address..!", Toast.LENGTH_SHORT).show();
            et_address.requestFocus();
        } else if (cd.isConnectingToInternet()) {
            addOutletDetails();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void addOutletDetails() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("outlet_name", outlet_name);
        params.put("outlet_person", outlet_person);
        params.put("mobile_no", mobile_no);
        params.put("address", address);
        SubmitForm.post(this, "add_outlet_details", params);
    }

    @Override
    public void onResume() {
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPauseBackground();
        super.onPause();
    }
}
