package com.welsatra.utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.welsatra.making.activity.Act_Home;

import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a form of the farmer, outlet and pin screens: the server's message is toasted, and a true
 * status restarts Act_Home.
 */
public class SubmitForm {

    public static void post(final Fragment fragment, String call, final Map<String, String> params) {
        final ProgressDialog dialog = new ProgressDialog(fragment.getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest sr = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + call,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            Toast.makeText(fragment.getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                            if (jsonObject.getBoolean("status")) {
                                fragment.startActivity(new Intent(fragment.getActivity(), Act_Home.class));
                                fragment.getActivity().finish();
                            }
                        } catch (Exception e) {
                            Toast.makeText(fragment.getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(fragment.getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ((App) fragment.getActivity().getApplication()).getRequestQueue().add(sr);
    }
}
