/*
 * Lets the user pick a dealer outlet from a server list and pin the device's current position and
 * street address to it. At view creation the fragment shows the current fix and, when online,
 * loads dealers with Retrofit into the autocomplete box; choosing an entry stores its outlet id in
 * strDealerId. The pin button needs that id and a network, then reads the fix again,
 * reverse-geocodes it and posts both. readLocation writes latitude and longitude, which
 * updateOutletLocation later sends, so it must run first.
 */
package com.welsatra.making.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.welsatra.making.activity.Act_Home;
import com.welsatra.model.BaseRetroResponse;
import com.welsatra.model.DealerName;
import com.welsatra.utils.Class_ConnectionDetector;
import com.welsatra.utils.MyRetrofit;
import com.welsatra.utils.SubmitForm;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Pins the current fix to a picked dealer's outlet through update_outlet_location.
 */
public class Fragment_Pin_Location extends Fragment {

    Class_ConnectionDetector cd;
    AutoCompleteTextView atvDealerName;
    TextView tvLatitude, tvLongitude;
    String strUserId = "";
    /**
     * Set only by picking from the dropdown; typing in the box afterwards leaves the last picked
     * id in place.
     */
    String strDealerId = "";
    String geoAddress = "";
    double latitude, longitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.xml_pin_location, container, false);
        cd = new Class_ConnectionDetector(getActivity());
        strUserId = getActivity().getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE).getString("user_id", "");

        atvDealerName = rootView.findViewById(R.id.atvDealerName);
        tvLatitude = rootView.findViewById(R.id.tvLatitude);
        tvLongitude = rootView.findViewById(R.id.tvLongitude);
        // Runs before the dealer list loads, so the screen shows a position even when offline.
        readLocation();

        atvDealerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DealerName selectedDealer = (DealerName) parent.getItemAtPosition(position);
                // The dropdown shows DealerName.toString, the outlet name, while the id sent is
                // outlet_id.
                strDealerId = selectedDealer != null ? selectedDealer.getOutlet_id() : "";
            }
        });

        rootView.findViewById(R.id.btnPin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (strDealerId == null || strDealerId.isEmpty()) {
                    Toast.makeText(getActivity(), "Please select dealer.!", Toast.LENGTH_SHORT).show();
                } else if (cd.isConnectingToInternet()) {
                    // Reading again here sends the position at press time, not the one shown when
                    // the screen opened.
                    readLocation();
                    // An empty string is sent when no address is found.
                    geoAddress = ClassGlobal.getGeoAddress(getActivity(), latitude, longitude, false);
                    updateOutletLocation();
                } else {
                    Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The list loads only once; if offline at creation nothing can be picked, and every press
        // shows the select-dealer message.
        if (cd.isConnectingToInternet()) {
            getDealerDetails();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        return rootView;
    }

    /** GPS fix first; the network one when GPS has none. */
    private void readLocation() {
        latitude = Act_Home.gpsTracker.getGPSLatitude();
        longitude = Act_Home.gpsTracker.getGPSLongitude();
        // 0 marks a missing GPS fix; with neither provider fixed, both values stay 0.0.
        if (latitude == 0) {
            latitude = Act_Home.gpsTracker.getNetworkLatitude();
            longitude = Act_Home.gpsTracker.getNetworkLongitude();
        }
        tvLatitude.setText("Latitude : " + latitude);
        tvLongitude.setText("Longitude : " + longitude);
    }

    private ProgressDialog showProgress() {
        ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(R.string.app_name);
        pd.setMessage("Wait while loading..!!");
        pd.setCancelable(false);
        pd.show();
        return pd;
    }

    private void getDealerDetails() {
        final ProgressDialog pd = showProgress();
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id", strUserId);

        // Retrofit delivers these callbacks on the main thread, so they can dismiss the dialog and
        // touch views directly.
        Call<BaseRetroResponse<ArrayList<DealerName>>> result = MyRetrofit.getRetrofitAPI().get_dealer_details(params);
        result.enqueue(new Callback<BaseRetroResponse<ArrayList<DealerName>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Response<BaseRetroResponse<ArrayList<DealerName>>> response) {
                pd.dismiss();
                // Retrofit leaves body null for a non-success HTTP code, which falls to the
                // generic error toast.
                if (response.body() != null && response.body().getStatus()) {
                    // ArrayAdapter filters on toString, so typing matches outlet names.
                    ArrayAdapter<DealerName> dealerAdapter = new ArrayAdapter<>(getActivity(),
                            R.layout.spinner_dropdown, response.body().getResult());
                    dealerAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                    atvDealerName.setAdapter(dealerAdapter);
                } else if (response.body() != null) {
                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Throwable t) {
                pd.dismiss();
                Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void updateOutletLocation() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", strUserId);
        params.put("outlet_id", strDealerId);
        params.put("latitude", String.valueOf(latitude));
        params.put("longitude", String.valueOf(longitude));
        params.put("geoAddress", geoAddress);
        SubmitForm.post(this, "update_outlet_location", params);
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
