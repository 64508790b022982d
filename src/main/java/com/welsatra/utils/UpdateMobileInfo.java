package com.welsatra.utils;

import android.content.Context;
import android.os.Build;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.welsatra.ClassGlobal;

import java.util.HashMap;
import java.util.Map;

/** Posts the device model and OS for a logged-in user; the answer is ignored. */
public class UpdateMobileInfo {

    public UpdateMobileInfo(Context context, final String userId, final String userType) {
        if (userId == null || userId.isEmpty()) {
            return;
        }
        StringRequest request = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "update_mobile_info", null, null) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("user_type", userType);
                params.put("mobileInfo", "MODEL_" + Build.MODEL + "#API_" + Build.VERSION.SDK_INT + "#OS_" + Build.VERSION.RELEASE);
                return params;
            }
        };
        ((App) context.getApplicationContext()).getRequestQueue().add(request);
    }
}
