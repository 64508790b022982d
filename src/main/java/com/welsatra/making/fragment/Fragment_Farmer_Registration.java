/*
 * Validates a three-field farmer form, then, when a network is up, tags it with the device's
 * current position and posts it through SubmitForm. onClick trims the inputs into fields, stops at
 * the first empty one with a toast and focus, and only then reads the position. addFarmerDetails
 * builds the request from those same fields, so it must run after onClick has filled them. The
 * user id comes from the MULTIMOL preferences at view creation.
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
import com.welsatra.making.activity.Act_Home;
import com.welsatra.utils.Class_ConnectionDetector;
import com.welsatra.utils.SubmitForm;

import java.util.HashMap;
import java.util.Map;


/**
 * Farmer form (name, mobile, village) posted to add_farmer_details with the current fix.
 */
public class Fragment_Farmer_Registration extends Fragment implements View.OnClickListener {

    Class_ConnectionDetector cd;
    EditText et_farmer_name, et_mobile_no, et_village;
    String user_id, farmer_name, mobile_no, village;
    double latitude, longitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.xml_farmer_registration, container, false);
        cd = new Class_ConnectionDetector(getActivity());
        // Empty string when no user id is stored; it is still sent as is.
        user_id = getActivity().getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE).getString("user_id", "");

        et_farmer_name = rootview.findViewById(R.id.et_farmer_name);
        et_mobile_no = rootview.findViewById(R.id.et_mobile_no);
        et_village = rootview.findViewById(R.id.et_village);
        rootview.findViewById(R.id.btn_submit).setOnClickListener(this);
        return rootview;
    }

    @Override
    public void onClick(View v) {
        // Trimming makes input of only spaces count as empty.
        farmer_name = et_farmer_name.getText().toString().trim();
        mobile_no = et_mobile_no.getText().toString().trim();
        village = et_village.getText().toString().trim();

        if (farmer_name.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter Farmer Name..!", Toast.LENGTH_SHORT).show();
            et_farmer_name.requestFocus();
        } else if (mobile_no.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter Mobile No..!", Toast.LENGTH_SHORT).show();
            et_mobile_no.requestFocus();
        } else if (village.length() == 0) {
            Toast.makeText(getActivity(), "Please Enter Village..!", Toast.LENGTH_SHORT).show();
            et_village.requestFocus();
        } else if (cd.isConnectingToInternet()) {
            // GPS fix first; the network one when GPS has none.
            latitude = Act_Home.gpsTracker.getGPSLatitude();
            longitude = Act_Home.gpsTracker.getGPSLongitude();
            // GPSTracker returns 0 when it has no fix, so 0 moves the read to the network
            // provider; with neither fix, 0.0 and 0.0 are posted.
            if (latitude == 0) {
                latitude = Act_Home.gpsTracker.getNetworkLatitude();
                longitude = Act_Home.gpsTracker.getNetworkLongitude();
            }
            addFarmerDetails();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    private void addFarmerDetails() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", user_id);
        params.put("farmer_name", farmer_name);
        params.put("mobile_no", mobile_no);
        params.put("village", village);
        // String.valueOf gives the full double text, such as "12.9716" or "0.0".
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        SubmitForm.post(this, "add_farmer_details", params);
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
