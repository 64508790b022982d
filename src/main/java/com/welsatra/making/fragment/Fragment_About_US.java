/*
 * Shows a fixed about layout and loads no data. Its only behavior is reporting pause and resume to
 * ClassGlobal, so a long stay in the background sends the user back to Act_Home.
 */
package com.welsatra.making.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.welsatra.ClassGlobal;
import com.welsatra.R;

/**
 * Static text about the app; it makes no network call.
 */
public class Fragment_About_US extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.xml_about_us, container, false);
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
