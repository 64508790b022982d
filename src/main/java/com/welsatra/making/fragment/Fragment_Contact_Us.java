/*
 * Contact screen that shows a map marker at fixed coordinates and lets the user tap one of four
 * phone numbers to place a call. onCreateView forwards creation to the MapView and requests the
 * map asynchronously; onMapReady then drops a titled marker and zooms in. Each number's tap builds
 * an ACTION_CALL intent from the text the view displays and starts it only when CALL_PHONE is
 * already granted; otherwise a toast shows.
 */
package com.welsatra.making.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.welsatra.ClassGlobal;
import com.welsatra.R;

public class Fragment_Contact_Us extends Fragment implements OnMapReadyCallback {

    View myview;
    /**
     * Set in onCreateView and read by onMapReady to place the marker.
     */
    Double location_latitude, location_longitude;
    TextView tv_link1, tv_mobile1, tv_mobile2, tv_mobile3, tv_mobile4;
    ImageView iv_phone_contact;
    String location_name;
    private GoogleMap mMap;
    MapView mapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        myview = inflater.inflate(R.layout.xml_contact_us, container, false);
        // The same activity-level app bar, logo and menu that other screens show are made visible
        // here.
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        LinearLayout ll_logo = (LinearLayout) getActivity().findViewById(R.id.ll_logo);
        LinearLayout ll_menu = (LinearLayout) getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);
        tv_mobile1 = (TextView) myview.findViewById(R.id.tv_mobile1);
        tv_mobile2 = (TextView) myview.findViewById(R.id.tv_mobile2);
        tv_mobile3 = (TextView) myview.findViewById(R.id.tv_mobile3);
        tv_mobile4 = (TextView) myview.findViewById(R.id.tv_mobile4);
        TextView tv_logo = (TextView) getActivity().findViewById(R.id.tv_logo);
        mapView = (MapView) myview.findViewById(R.id.mapView);
        // A MapView needs its host's lifecycle forwarded to it: onCreate here with the saved
        // state, then onResume, onPause, onDestroy (with this view) and onLowMemory below. Without
        // these calls the map does not render or release its resources.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        location_latitude = 20.01717;
        location_longitude = 73.7948533;
        location_name = "Sample Agro Works";
        iv_phone_contact = (ImageView) myview.findViewById(R.id.iv_phone_contact);

        // Each of the four number views gets the same tap handler, which reads its own text when
        // tapped.
        setCallListener(tv_mobile1);
        setCallListener(tv_mobile2);
        setCallListener(tv_mobile3);
        setCallListener(tv_mobile4);
        return myview;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;
        LatLng location = new LatLng(location_latitude, location_longitude);
        mMap.addMarker(new MarkerOptions().position(location)
                .title(location_name)).showInfoWindow();
        // Centers the camera first, then animates the zoom to level 14 around that center.
        mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
        mMap.animateCamera(CameraUpdateFactory.zoomTo(14.0f));
    }

    @Override
    public void onResume() {
        ClassGlobal.getOnResumeBackground(getActivity());
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        // Unlike onResume, super runs first here and the MapView is paused last.
        super.onPause();
        ClassGlobal.getOnPauseBackground();
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Attaches a call handler that reads the view's current text at tap time, not when the handler
     * is set.
     */
    public void setCallListener(final TextView phoneNumberTV) {
        phoneNumberTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    String contactnumber = phoneNumberTV.getText().toString();
                    Intent callintent = new Intent(Intent.ACTION_CALL);
                    // The displayed text becomes the tel: URI as is, including any spaces or other
                    // characters it contains.
                    callintent.setData(Uri.parse("tel:" + contactnumber));
                    int permissionCheck = ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
                    // When the permission is not granted, only a toast shows and no call is
                    // placed.
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        Toast.makeText(getActivity(), "Unable to call..", Toast.LENGTH_SHORT).show();
                    } else {
                        startActivity(callintent);
                    }
                } catch (Exception e) {
                    // Any exception, such as a failure to start the call activity, ends in the
                    // same toast.
                    Toast.makeText(getActivity(), "Unable to call..", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
