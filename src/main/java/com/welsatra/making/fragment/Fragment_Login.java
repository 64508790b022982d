/*
 * Signs a user in. onCreateView wires the form, asks for any missing runtime permissions and
 * builds a device description string before the user can submit anything. The button runs sign_up,
 * which checks the trimmed fields and connectivity and then calls LoginUser to POST the
 * credentials and device string through the app's shared Volley queue. On a "success" status, the
 * reply's user and location settings are written to the "MULTIMOL" preferences and to static
 * fields of GetLocationUsingGoogleApi; then Act_Home is started and the hosting activity is
 * finished. Other statuses and failures leave the user on the form with a toast.
 */
package com.welsatra.making.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.welsatra.making.activity.Act_Home;
import com.welsatra.utils.App;
import com.welsatra.utils.Class_ConnectionDetector;
import com.welsatra.utils.GetLocationUsingGoogleApi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Login extends Fragment {

    View rootView;
    LinearLayout xml_login;
    EditText et_username, et_password;
    private ImageView imgPassword;
    Button btn_sign_up;

    Class_ConnectionDetector cd;
    ArrayList<HashMap<String, Object>> MyArrList_Login;

    /**
     * Request code passed to requestPermissions, so the host activity can tell this batch's result
     * apart from other permission requests.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    /**
     * Each piece starts as an empty string, so a step of getMobileInfo that throws just leaves its
     * piece out of mobileInfo.
     */
    private String mobileInfo = "", model = "", apkVersion = "", apiVersion = "", sdkVersion = "", firebaseToken = "";
    /**
     * Set by sign_up just before LoginUser and read later by the request's getParams, so they hold
     * the values of the latest attempt.
     */
    String str_username, str_password;
    /**
     * Kept in a field so that both Volley callbacks can dismiss the dialog that LoginUser opened.
     */
    ProgressDialog dialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_login, container, false);
        cd = new Class_ConnectionDetector(getActivity());
        MyArrList_Login = new ArrayList<>();
        // init needs rootView and cd in place. getMobileInfo runs here so that mobileInfo is
        // filled before the user can press the button.
        init();
        // The permission request does not block: the form stays usable whatever the user answers.
        allowPermissions();
        getMobileInfo();
        return rootView;
    }

    private void init() {
        xml_login = rootView.findViewById(R.id.xml_login);
        et_password = rootView.findViewById(R.id.et_password);
        et_username = rootView.findViewById(R.id.et_username);
        imgPassword = rootView.findViewById(R.id.imgPassword);
        btn_sign_up = rootView.findViewById(R.id.btn_sign_up);

        // Show the password while the eye icon is held down, hide it again on release or cancel
        imgPassword.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only DOWN, UP and CANCEL change the field; other actions leave the current input
                // type.
                // Returning true consumes the whole gesture, so the icon never receives click
                // events.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        et_password.setInputType(InputType.TYPE_CLASS_TEXT);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        break;
                }
                return true;
            }
        });

        btn_sign_up.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sign_up();
            }
        });
    }

    /**
     * Checks the fields in order, so an empty username is reported before the password is looked
     * at, and each press shows only one toast. Focus moves to the first empty field.
     * Whitespace-only input counts as empty because of the trim. No request is sent unless both
     * fields are non-empty and a connection is present.
     */
    public void sign_up() {

        str_username = et_username.getText().toString().trim();
        str_password = et_password.getText().toString().trim();

        if (str_username.length() == 0) {

            Toast.makeText(getActivity(), "Please Enter Username", Toast.LENGTH_SHORT).show();
            et_username.requestFocus();
        } else if (str_password.length() == 0) {

            Toast.makeText(getActivity(), "Please Enter Password", Toast.LENGTH_SHORT).show();
            et_password.requestFocus();
        } else {
            if (cd.isConnectingToInternet()) {
                LoginUser();
            } else {
                Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void LoginUser() {
        // A new dialog is made for each attempt. It cannot be cancelled, so the form cannot be
        // submitted again until one of the callbacks dismisses it.
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading please wait..");
        dialog.setCancelable(false);
        dialog.show();

        // Volley delivers either onResponse or onErrorResponse on the main thread, which is why
        // both can touch views directly.
        StringRequest sr = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url +"user_login",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        dialog.dismiss();
                        // The answer can arrive after the user left the screen, when getActivity()
                        // is null: nothing is stored or shown then.
                        if (getActivity() == null) {
                            return;
                        }
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // If "status" is missing, the catch below shows the server-error
                            // toast. A status value not listed here ends without any message.
                            String status = jsonObject.getString("status");
                            if (status.equals("success")) {

                                String user_id = jsonObject.getString("user_id");
                                String user_name = jsonObject.getString("user_name");
                                String user_type = jsonObject.getString("user_type");

                                // These keys are required on success. If any is missing or not
                                // numeric, an exception is thrown before anything is stored, and
                                // the user stays on this screen with the server-error toast.
                                int minLocationRadius = jsonObject.getInt("minLocationRadius");
                                int minLocationCheckCount = jsonObject.getInt("minLocationCheckCount");
                                int locationTryTimeout = jsonObject.getInt("locationTryTimeout");
                                double lastLatitude = jsonObject.getDouble("lastLatitude");
                                double lastLongitude = jsonObject.getDouble("lastLongitude");

                                // These static fields are set before the preferences are written,
                                // so location code in this process sees the server values at once.
                                // The same values are also stored below.
                                GetLocationUsingGoogleApi.MIN_LOCATION_RADIUS = minLocationRadius;
                                GetLocationUsingGoogleApi.MIN_LOCATION_CHECK_COUNT = minLocationCheckCount;

                                // When the reply has no "inPunch" key, isAttend stays false and
                                // attend_date stays empty. When the key is present, attend_date is
                                // today's device date in day-month-year form, whether or not the
                                // punch is "true". Only the exact text "true" after trimming sets
                                // isAttend, so "TRUE" or "1" leave it false.
                                boolean isAttend = false;
                                String attendDate = "";
                                if(jsonObject.has("inPunch")) {
                                    String userPresent = jsonObject.getString("inPunch");
                                    if (userPresent != null && userPresent.trim().equals("true")) {
                                        isAttend = true;
                                    }
                                    Calendar c = Calendar.getInstance();
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
                                    String formattedDate = dateFormat.format(c.getTime());
                                    attendDate = formattedDate;
                                }

                                /** store data  permantly in preferences */
                                SharedPreferences.Editor editor = getActivity().getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE).edit();
                                editor.putString("user_id", user_id);
                                editor.putString("user_name", user_name);
                                editor.putString("user_type", user_type);

                                editor.putBoolean("isAttend", isAttend);
                                editor.putString("attend_date", attendDate);
                                editor.putString("is_login", "yes");
                                editor.putInt("minLocationRadius", minLocationRadius);
                                editor.putInt("minLocationCheckCount", minLocationCheckCount);
                                editor.putInt("locationTryTimeout", locationTryTimeout);
                                // SharedPreferences has no double setter, so the coordinates are
                                // narrowed to float, which keeps about seven significant digits.
                                editor.putFloat("lastLatitude", (float) lastLatitude);
                                editor.putFloat("lastLongitude", (float) lastLongitude);
                                // commit writes synchronously, so every value is in place before
                                // the home screen is started on the next line.
                                editor.commit();

                                Intent i = new Intent(getActivity(), Act_Home.class);
                                startActivity(i);
                                // Finishing the host activity means Back from the home screen does
                                // not return to this form.
                                getActivity().finish();

                            } else if (status.equals("invalid_user")) {
                                Toast.makeText(getActivity(), "Invalid Username or password..!!", Toast.LENGTH_SHORT).show();
                            } else if (status.equals("error")) {
                                Toast.makeText(getActivity(), "Invalid Username or password..!!", Toast.LENGTH_SHORT).show();
                            } else if (status.equals("deactive_user")) {
                                Toast.makeText(getActivity(), "Account Activation is required by Admin.!!", Toast.LENGTH_SHORT).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The dialog is dismissed before the null check, so it is closed even when
                        // no toast can be shown.
                        dialog.dismiss();
                        error.printStackTrace();
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as form fields. Volley calls getParams when the request goes out, so it
                // picks up str_username, str_password and mobileInfo as they are at that moment.
                Map<String, String> params = new HashMap<String, String>();
                params.put("username", str_username);
                params.put("password", str_password);
                params.put("mobileInfo", mobileInfo);

                return params;
            }
        };
        // Each try waits up to 25000 ms. Volley's default retry count and backoff multiplier
        // decide how many more tries follow and how the timeout grows.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ((App) getActivity().getApplication()).getRequestQueue().add(sr);

    }

    /**
     * Checks six permissions and collects only those not yet granted, so a later run asks only for
     * what is still missing, and nothing is requested when all are granted. The request is made on
     * the activity, so the answer arrives in the activity's permission callback with
     * REQUEST_ID_MULTIPLE_PERMISSIONS, not in this fragment.
     */
    private void allowPermissions() {
        int callPhonePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
        int readPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readSmsPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_SMS);
        int fineLocationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION);
        int coarseLocationPermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION);

        List<String> listPermissionsNeeded = new ArrayList<>();
        if (readPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (callPhonePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        if (readSmsPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }
        if (fineLocationPermission != PackageManager.PERMISSION_GRANTED) {

            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (coarseLocationPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(),
                    listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                    REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Builds mobileInfo by joining four tagged pieces, and each step has its own try, so one
     * failure leaves only its own piece empty. For manufacturer "Maker" and model "Z5", the model
     * piece is "MODEL_Maker Z5". If the model already starts with the manufacturer, as in "Maker
     * Z5", it is used alone and gives the same text. A full value looks like "MODEL_Maker
     * Z5#APK_<versionName>#API_<SDK_INT>#OS_<release>".
     */
    public void getMobileInfo() {
        try {
            String manufacturer = Build.MANUFACTURER;
            // This local hides the field of the same name, hence the use of this.model below.
            String model = Build.MODEL;
            if (model.startsWith(manufacturer)) {
                this.model = "MODEL_" + model;
            } else {
                this.model = "MODEL_" + manufacturer + " " + model;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PackageManager manager = getActivity().getPackageManager();
            PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);
            apkVersion = "#APK_" + info.versionName;

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            apiVersion = "#API_" + String.valueOf(Build.VERSION.SDK_INT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The token is kept in firebaseToken and does not become part of mobileInfo.
            firebaseToken = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            sdkVersion = "#OS_" + Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            mobileInfo = this.model + apkVersion + apiVersion + sdkVersion;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    @Override
    public void onResume() {
        // ClassGlobal is called before super here, and onPause likewise makes its matching
        // ClassGlobal call before super.onPause.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPauseBackground();
        super.onPause();
    }

}
