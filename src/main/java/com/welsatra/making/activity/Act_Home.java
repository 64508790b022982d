/*
 * Runs the app's home screen, which has two jobs: a right-hand navigation drawer whose rows swap
 * fragments into content_frame, and an attendance punch that records an in or out event with the
 * device location. Login data, user data and punch state (isAttend, attend_date, last punch
 * coordinates) live in the "MULTIMOL" preferences. They are read in onCreate and rewritten after a
 * successful punch, which then relaunches the activity so the drawer shows the new state. A punch
 * runs in a fixed order: a drawer confirmation calls refreshLocation, which arms
 * localBroadcastReceiver and the timed fallback in showDialog. The first handled location
 * broadcast then calls add_in_out_details, which posts to the server with Volley. The static Flag
 * decides in onRestart whether returning to the activity rebuilds it from scratch.
 */
package com.welsatra.making.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.navigation.NavigationView;
import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.welsatra.making.fragment.Fragment_About_US;
import com.welsatra.making.fragment.Fragment_AddProducts;
import com.welsatra.making.fragment.Fragment_Category_Product;
import com.welsatra.making.fragment.Fragment_Contact_Us;
import com.welsatra.making.fragment.Fragment_Expense_Master;
import com.welsatra.making.fragment.Fragment_Farmer_Registration;
import com.welsatra.making.fragment.Fragment_Login;
import com.welsatra.making.fragment.Fragment_Notifications;
import com.welsatra.making.fragment.Fragment_OrderHistory;
import com.welsatra.making.fragment.Fragment_Outlet_Details;
import com.welsatra.making.fragment.Fragment_Pin_Location;
import com.welsatra.making.fragment.Fragment_Stock_AddStock;
import com.welsatra.making.fragment.Fragment_TargetAchievement;
import com.welsatra.model.BaseRetroResponse;
import com.welsatra.model.RefreshAllowData;
import com.welsatra.utils.App;
import com.welsatra.utils.Class_ConnectionDetector;
import com.welsatra.utils.GPSTracker;
import com.welsatra.utils.GetLocationUsingGoogleApi;
import com.welsatra.utils.MyLocationHelper;
import com.welsatra.utils.MyRetrofit;
import com.welsatra.utils.UpdateMobileInfo;
import com.welsatra.utils.Utilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;

/**
 * Implements MyLocationHelper.LocationUpdateListener so the activity can be passed as the listener
 * to locationHelper in onCreate. The three callbacks near the end have empty bodies, so punch
 * coordinates reach this class only through the broadcast path and getLocation.
 */
public class Act_Home extends AppCompatActivity implements MyLocationHelper.LocationUpdateListener {

    /**
     * Static because onRestart reads it after the user comes back to the activity. Handlers that
     * set 0 make onRestart relaunch the home screen, and handlers that set 1 keep the current
     * screen. onRestart sets it to 1 before relaunching, so the next return keeps its screen
     * unless some handler sets 0 again.
     */
    public static int Flag = 0;
    LinearLayout ll_menu;
    /**
     * Static so other code can reach the same instances through Act_Home; getParams in
     * add_in_out_details reads gpsTracker this way. onCreate assigns both fields twice, and
     * getLocation replaces getLocationUsingGoogleApi whenever it cannot supply a location.
     */
    public static GetLocationUsingGoogleApi getLocationUsingGoogleApi;
    public static GPSTracker gpsTracker;
    private DrawerLayout drawer;
    Class_ConnectionDetector cd;
    Utilities utilities;
    ImageView iv_drawer_back;
    String existingVersionName;

    TextView tv_logo, tv_login, tv_in_out;
    /**
     * Each drawer row has a matching divider view below it. The login block at the end of onCreate
     * shows or hides each row together with its divider.
     */
    TableRow tr_home, tr_products, tr_dealer_enquiry, tr_farmer, tr_expenses_master, tr_login, tr_contactus, tr_in_out,
            tr_notifications, tr_about_us, tr_scocial, trPlaceOrder, trStock, trOrderHistory, trTargetAchievement;
    View view_home, view_scocial, view_products, view_crops, view_dealer_enquiry, view_farmer, view_expenses_master,
            view_login, view_contactus, view_in_out, view_notifications, view_about_us, viewPlaceOrder, viewStock,
            viewOrderHistory, viewTargetAchievement;
    /**
     * is_login is compared only with "yes". An empty user_type chooses the outlet path for dealer
     * enquiry. attend_date holds the day-month-year text of the last successful punch.
     */
    String user_id, user_name, is_login, user_type, attend_date;
    /**
     * isAttend true means the user is currently punched in. The farmer and in/out rows re-read it
     * from preferences before use, because getParams picks the in or out status from this field
     * when the request body is built.
     */
    boolean isAttend = false, isFarmer;
    /**
     * Request code sent with the single permission request in allowPermissions.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 1;
    private ProgressDialog dialog;
    private Handler pdCanceller;
    private Runnable progressRunnable;
    /**
     * Gate for localBroadcastReceiver. It is set true at the end of refreshLocation and cleared
     * when the first broadcast is handled, so one confirmation leads to at most one server post.
     * Broadcasts that arrive at other times are ignored.
     */
    boolean callAddInOutFunction = false;
    /**
     * Passed to enableGps by the dealer enquiry row through openPinLocationFragment. The farmer
     * and in/out rows pass 999 instead.
     */
    public static final int REQUEST_ID = 111;
    /**
     * Read from preferences with a default of 30. showDialog multiplies it by 10 to get the
     * fallback delay in milliseconds.
     */
    int locationTryTimeout;
    /**
     * Filled by getLocation. A value of 0.0 in either coordinate is treated as "no location yet".
     */
    double latitude = 0.0, longitude = 0.0;
    // Receives the location fix requested for an in/out punch
    BroadcastReceiver localBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                // Cancels the pending timer from showDialog. Without this, the fallback could
                // still fire after a real location arrived and broadcast a second set of
                // coordinates.
                if (progressRunnable != null && pdCanceller != null) {
                    pdCanceller.removeCallbacks(progressRunnable);
                }

                // Only a broadcast received while a punch is pending leads to a post. The flag is
                // cleared right after add_in_out_details is called, so any later broadcast for the
                // same confirmation, such as one from the fallback, takes the else branch.
                if (callAddInOutFunction) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();

                    // Missing extras default to 0.0, and those zeros are passed on to the server
                    // unchanged.
                    final double lat = intent.getDoubleExtra("latitude", 0.0);
                    final double longtd = intent.getDoubleExtra("longitude", 0.0);
                    add_in_out_details(lat, longtd);
                    callAddInOutFunction = false;
                } else {
                    callAddInOutFunction = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Set by getRefreshmentData. When the result has several rows, the value from the last row
     * wins.
     */
    public static int refMinutes;
    /**
     * Created with this activity both as context and as listener. Its callbacks land in the empty
     * onStartLoc, onCompleteLoc and onUpdateLoc methods.
     */
    private MyLocationHelper locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xml_home);

        // Starts the asynchronous refresh-settings request before anything else. Its result only
        // lands in refMinutes, so nothing below waits for it.
        getRefreshmentData();

        locationHelper = new MyLocationHelper(this, this);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // All user and punch state lives in the private "MULTIMOL" file. Missing keys give empty
        // strings, false or 30, so a fresh install is treated as logged out and not punched in.
        SharedPreferences pref = getSharedPreferences("MULTIMOL", MODE_PRIVATE);
        user_id = pref.getString("user_id", "");
        user_name = pref.getString("user_name", "");
        is_login = pref.getString("is_login", "");
        user_type = pref.getString("user_type", "");
        isAttend = pref.getBoolean("isAttend", false);
        attend_date = pref.getString("attend_date", "");
        locationTryTimeout = pref.getInt("locationTryTimeout", 30);

        // Must exist before getLocation below, which reads this field. The fallback timer in
        // showDialog later calls getLocation again and uses the same field.
        getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(Act_Home.this, Act_Home.this);
        gpsTracker = new GPSTracker(Act_Home.this);
        utilities = new Utilities(Act_Home.this);

        // Seeds latitude and longitude, possibly from the coordinates stored in preferences.
        // showDialog's fallback calls getLocation again before using them.
        getLocation();

        cd = new Class_ConnectionDetector(Act_Home.this);
        tv_logo = (TextView) findViewById(R.id.tv_logo);
        ll_menu = (LinearLayout) findViewById(R.id.ll_menu);
        btn_read_more = (Button) findViewById(R.id.btn_read_more);

        ll_menu.setVisibility(View.VISIBLE);
        ll_menu.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The drawer is attached to the right edge, so every open and close call here and
                // in the handlers uses Gravity.RIGHT.
                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }
            }
        });

        try {
            // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app. A
            // registration failure is only logged, so a punch would then depend on the
            // re-registration in refreshLocation.
            ContextCompat.registerReceiver(Act_Home.this, localBroadcastReceiver,
                    new IntentFilter("com.cowcare.ON_LOCATION_CHANGED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // ClassGlobal keeps a static handle to the app bar. Every drawer handler sets it visible
        // before swapping fragments, so each navigation starts with the bar shown.
        ClassGlobal.ll_appbar = (AppBarLayout) findViewById(R.id.ll_appbar);
        ClassGlobal.ll_appbar.setElevation(0);

        btn_read_more.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Home.Flag = 0;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                Fragment fragment;
                FragmentManager fragmentManager;

                fragment = new Fragment_About_US();

                fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();

                // popBackStack with null and POP_BACK_STACK_INCLUSIVE empties the whole back
                // stack. Both the pop and the commit below are queued and run in that order, so
                // afterwards the stack holds exactly one entry, the new fragment. onBack relies on
                // that count of one to return to the base screen in a single press. Every drawer
                // handler below uses the same sequence.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

        TextView tvNavUserName = (TextView) navigationView.findViewById(R.id.tv_navUserName);
        // An empty stored name hides the label instead of leaving a blank line in the drawer
        // header.
        if (user_name.isEmpty()) {
            tvNavUserName.setVisibility(View.GONE);
        } else {
            tvNavUserName.setText(user_name);
        }

        TextView tvVersion = (TextView) navigationView.findViewById(R.id.tvVersion);
        // If the package lookup fails, the label keeps the text from the layout and the error is
        // only logged.
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            String version = info.versionName;

            tvVersion.setText("V " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        tr_home = (TableRow) navigationView.findViewById(R.id.tr_home);
        tr_products = (TableRow) navigationView.findViewById(R.id.tr_products);
        tr_dealer_enquiry = (TableRow) navigationView.findViewById(R.id.tr_dealer_enquiry);
        tr_farmer = (TableRow) navigationView.findViewById(R.id.tr_farmer);
        tr_expenses_master = (TableRow) navigationView.findViewById(R.id.tr_expenses_master);
        tr_login = (TableRow) navigationView.findViewById(R.id.tr_login);
        tr_contactus = (TableRow) navigationView.findViewById(R.id.tr_contactus);
        tr_in_out = (TableRow) navigationView.findViewById(R.id.tr_in_out);
        tr_notifications = (TableRow) navigationView.findViewById(R.id.tr_notifications);
        tr_about_us = (TableRow) navigationView.findViewById(R.id.tr_about_us);
        trPlaceOrder = (TableRow) navigationView.findViewById(R.id.trPlaceOrder);
        trStock = (TableRow) navigationView.findViewById(R.id.trStock);
        trOrderHistory = (TableRow) navigationView.findViewById(R.id.trOrderHistory);
        trTargetAchievement = (TableRow) navigationView.findViewById(R.id.trTargetAchievement);

        view_home = navigationView.findViewById(R.id.view_home);
        view_dealer_enquiry = navigationView.findViewById(R.id.view_dealer_enquiry);
        view_farmer = navigationView.findViewById(R.id.view_farmer);
        view_expenses_master = navigationView.findViewById(R.id.view_expenses_master);
        view_login = navigationView.findViewById(R.id.view_login);
        view_contactus = navigationView.findViewById(R.id.view_contact_us);
        view_in_out = navigationView.findViewById(R.id.view_in_out);
        view_notifications = navigationView.findViewById(R.id.view_notification);
        view_about_us = navigationView.findViewById(R.id.view_about_us);
        viewPlaceOrder = navigationView.findViewById(R.id.viewPlaceOrder);
        viewStock = navigationView.findViewById(R.id.viewStock);
        viewOrderHistory = navigationView.findViewById(R.id.viewOrderHistory);
        viewTargetAchievement = navigationView.findViewById(R.id.viewTargetAchievement);

        tv_login = (TextView) navigationView.findViewById(R.id.tv_login);
        tv_in_out = (TextView) navigationView.findViewById(R.id.tv_in_out);
        view_login = navigationView.findViewById(R.id.view_login);
        view_in_out = navigationView.findViewById(R.id.view_in_out);

        // Builds today's date as day-month-year text, the same format add_in_out_details stores in
        // attend_date, so the two strings match only on the day of the last punch. The farmer row
        // handler keeps using this value as computed when the activity was created.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());

        // A punch-in from an earlier day counts as not punched in: the label goes back to IN PUNCH
        // and the stored flag is reset. Example: the user punches in one day, never punches out,
        // and opens the app the next day. The dates differ, so isAttend becomes false and the next
        // punch is sent with status 1.
        if (isAttend == true && formattedDate.equals(attend_date)) {
            tv_in_out.setText("OUT PUNCH");
        } else {
            tv_in_out.setText("IN PUNCH");
            isAttend = false;
            SharedPreferences pref1 = getSharedPreferences("MULTIMOL", MODE_PRIVATE);
            SharedPreferences.Editor edit1 = pref1.edit();
            edit1.putBoolean("isAttend", isAttend);
            edit1.commit();
        }

        // Toggles the drawer, then relaunches the activity and finishes this instance. The
        // relaunch discards the fragment back stack and reloads every preference.
        tr_home.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Home.Flag = 0;

                if (drawer.isDrawerOpen(Gravity.RIGHT)) {
                    drawer.closeDrawer(Gravity.RIGHT);
                } else {
                    drawer.openDrawer(Gravity.RIGHT);
                }
                ll_menu.setVisibility(View.VISIBLE);

                Intent i = new Intent(Act_Home.this, Act_Home.class);
                startActivity(i);
                finish();
            }
        });

        trTargetAchievement.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Home.Flag = 0;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                Fragment fragment;
                FragmentManager fragmentManager;

                fragment = new Fragment_TargetAchievement();

                fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();

                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });


        trStock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Rows that set 1 (stock, place order, dealer, farmer, expenses, login, in/out)
                // keep the opened screen when the user leaves and returns. Rows that set 0 (home,
                // target, order history, products, contact, about, notifications, read more) let
                // onRestart rebuild the home screen instead.
                Act_Home.Flag = 1;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                Fragment fragment;
                FragmentManager fragmentManager;

                fragment = new Fragment_Stock_AddStock();

                fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();

                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        trOrderHistory.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Home.Flag = 0;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                Fragment fragment;
                FragmentManager fragmentManager;

                fragment = new Fragment_OrderHistory();

                fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();

                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        trPlaceOrder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Home.Flag = 1;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                Fragment fragment;
                FragmentManager fragmentManager;

                fragment = new Fragment_AddProducts();

                fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();

                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        tr_products.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Home.Flag = 0;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                Fragment fragment;
                FragmentManager fragmentManager;

                fragment = new Fragment_Category_Product();

                fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();

                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        tr_dealer_enquiry.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Home.Flag = 1;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                Fragment fragment;
                FragmentManager fragmentManager;

                // An empty user_type opens Fragment_Outlet_Details at once. Any other type goes
                // through openPinLocationFragment, which opens Fragment_Pin_Location only when GPS
                // is on and a location permission is granted.
                if (user_type.equals("")) {
                    fragment = new Fragment_Outlet_Details();

                    fragmentManager = getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    ft.replace(R.id.content_frame, fragment);
                    ft.addToBackStack(null);
                    ft.commit();
                } else {
                    Act_Home.Flag = 1;
                    fragment = new Fragment_Pin_Location();
                    openPinLocationFragment(fragment, REQUEST_ID);
                }
            }
        });

        tr_farmer.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Home.Flag = 1;

                SharedPreferences pref = getSharedPreferences("MULTIMOL", MODE_PRIVATE);
                // Reads the stored value instead of the one loaded in onCreate, so the check below
                // sees the current punch state.
                isAttend = pref.getBoolean("isAttend", false);

                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                try {
                    // The GPS provider has to be on first. When it is off, enableGps is called
                    // with request code 999, and only if that returns false does the dialog
                    // offering the system location settings appear. In both cases the handler
                    // stops without opening any screen.
                    LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
                    boolean enabled = service
                            .isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!enabled) {
                        boolean enableGps = getLocationUsingGoogleApi.enableGps(Act_Home.this, 999);

                        if (!enableGps) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Act_Home.this);
                            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog,
                                                                    final int id) {
                                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                }
                                            })
                                    .setNegativeButton("No",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog,
                                                                    final int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        // The permission dialog appears only when fine and coarse location are
                        // both denied. Either one being granted lets the flow continue.
                        if (ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            new AlertDialog.Builder(Act_Home.this)
                                    .setMessage("Please allow location permission from setting and try again..!")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        } else {
                            // Farmer registration needs an in-punch made today. Otherwise the
                            // dialog offers to punch in, and its IN button starts the same
                            // location-and-post flow as the in/out row, through refreshLocation.
                            if (isAttend == true && formattedDate.equals(attend_date)) {
                                Act_Home.Flag = 1;
                                Fragment fragment;
                                FragmentManager fragmentManager;

                                fragment = new Fragment_Farmer_Registration();

                                fragmentManager = getSupportFragmentManager();
                                FragmentTransaction ft = fragmentManager.beginTransaction();

                                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                                ft.replace(R.id.content_frame, fragment);
                                ft.addToBackStack(null);
                                ft.commit();
                            } else {
                                DialogInterface.OnClickListener dialogClickListener1 = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The IN and Close buttons share this listener, and only
                                        // the positive button does anything.
                                        if (which == DialogInterface.BUTTON_POSITIVE) {
                                            refreshLocation();
                                        }
                                    }
                                };

                                new AlertDialog.Builder(Act_Home.this)
                                        .setMessage("Currently you don't have done IN Punch, Do it Now?")
                                        .setPositiveButton("IN", dialogClickListener1)
                                        .setNegativeButton("Close", dialogClickListener1)
                                        .setCancelable(true)
                                        .setTitle("Exit")
                                        .show();
                            }
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        tr_expenses_master.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Home.Flag = 1;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                Fragment fragment;
                FragmentManager fragmentManager;

                fragment = new Fragment_Expense_Master();

                fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();

                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        tr_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Home.Flag = 1;
                // When logged in, this row works as logout. Confirming clears every key in
                // "MULTIMOL", including punch state and stored coordinates, and then relaunches
                // the activity, so the new instance shows LOGIN and hides the logged-in rows.
                if (is_login.equals("yes")) {
                    DialogInterface.OnClickListener dialogClickListener1 = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    SharedPreferences pref = getSharedPreferences("MULTIMOL", MODE_PRIVATE);
                                    SharedPreferences.Editor edit = pref.edit();
                                    edit.clear();
                                    edit.commit();

                                    Intent i = new Intent(Act_Home.this, Act_Home.class);
                                    startActivity(i);
                                    finish();
                                    break;
                            }
                        }
                    };

                    new AlertDialog.Builder(Act_Home.this)
                            .setMessage("Are you sure to logout?")
                            .setPositiveButton("Yes", dialogClickListener1)
                            .setNegativeButton("No", dialogClickListener1)
                            .setCancelable(false)
                            .setTitle("Exit")
                            .show();
                } else {
                    Act_Home.Flag = 1;
                    ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                    drawer.closeDrawer(Gravity.RIGHT);

                    Fragment fragment;
                    FragmentManager fragmentManager;

                    fragment = new Fragment_Login();

                    fragmentManager = getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    ft.replace(R.id.content_frame, fragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });
        tr_contactus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Home.Flag = 0;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                Fragment fragment;
                FragmentManager fragmentManager;

                fragment = new Fragment_Contact_Us();

                fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();

                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        tr_about_us.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Home.Flag = 0;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                Fragment fragment;
                FragmentManager fragmentManager;

                fragment = new Fragment_About_US();

                fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();

                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });
        tr_notifications.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Home.Flag = 0;
                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                Fragment fragment;
                FragmentManager fragmentManager;

                fragment = new Fragment_Notifications();

                fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();

                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                ft.replace(R.id.content_frame, fragment);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        // Runs the same GPS and permission checks as the farmer row. It then asks for confirmation
        // before starting a punch.
        tr_in_out.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Act_Home.Flag = 1;
                SharedPreferences pref = getSharedPreferences("MULTIMOL", MODE_PRIVATE);
                isAttend = pref.getBoolean("isAttend", false);

                ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
                drawer.closeDrawer(Gravity.RIGHT);

                try {
                    LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
                    boolean enabled = service
                            .isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (!enabled) {
                        boolean enableGps = getLocationUsingGoogleApi.enableGps(Act_Home.this, 999);

                        if (!enableGps) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(Act_Home.this);
                            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                                    .setCancelable(false)
                                    .setPositiveButton("Yes",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog,
                                                                    final int id) {
                                                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                }
                                            })
                                    .setNegativeButton("No",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(final DialogInterface dialog,
                                                                    final int id) {
                                                    dialog.cancel();
                                                }
                                            });
                            final AlertDialog alert = builder.create();
                            alert.show();
                        }
                    } else {
                        if (ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            new AlertDialog.Builder(Act_Home.this)
                                    .setMessage("Please allow location permission from setting and try again..!")
                                    .setCancelable(false)
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    })
                                    .show();
                        } else {
                            String msg;
                            // The wording follows the stored flag: when the user is punched in,
                            // the next punch is an Out.
                            if (isAttend == true) {
                                msg = "Out";
                            } else {
                                msg = "In";
                            }

                            final String finalMsg = msg;
                            DialogInterface.OnClickListener dialogClickListener1 = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            // A confirmed punch clears isFarmer before starting
                                            // the location request. The farmer row's IN button
                                            // leaves isFarmer untouched.
                                            isFarmer = false;
                                            refreshLocation();
                                            break;

                                        case DialogInterface.BUTTON_NEGATIVE:
                                            // Declining sets Flag back to 0, so a later return to
                                            // the activity relaunches the home screen.
                                            Act_Home.Flag = 0;
                                            break;
                                    }
                                }
                            };

                            new AlertDialog.Builder(Act_Home.this)
                                    .setMessage("Are you sure you want to " + finalMsg + "?")
                                    .setPositiveButton("Yes", dialogClickListener1)
                                    .setNegativeButton("No", dialogClickListener1)
                                    .setCancelable(false)
                                    .setTitle("Exit")
                                    .show();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Logged-in users see the punch, farmer, expense, dealer, order, stock and target rows,
        // each with its divider. Everyone else sees only the public rows and a LOGIN label.
        if (is_login.equals("yes")) {
            tv_login.setText("LOGOUT");
            tr_farmer.setVisibility(View.VISIBLE);
            view_farmer.setVisibility(View.VISIBLE);
            tr_expenses_master.setVisibility(View.VISIBLE);
            view_expenses_master.setVisibility(View.VISIBLE);
            tr_in_out.setVisibility(View.VISIBLE);
            view_in_out.setVisibility(View.VISIBLE);
            tr_dealer_enquiry.setVisibility(View.VISIBLE);
            view_dealer_enquiry.setVisibility(View.VISIBLE);
            trPlaceOrder.setVisibility(View.VISIBLE);
            viewPlaceOrder.setVisibility(View.VISIBLE);
            trOrderHistory.setVisibility(View.VISIBLE);
            viewOrderHistory.setVisibility(View.VISIBLE);
            trStock.setVisibility(View.VISIBLE);
            viewStock.setVisibility(View.VISIBLE);
            trTargetAchievement.setVisibility(View.VISIBLE);
            viewTargetAchievement.setVisibility(View.VISIBLE);
        } else {
            tv_login.setText("LOGIN");
            tr_farmer.setVisibility(View.GONE);
            view_farmer.setVisibility(View.GONE);
            tr_expenses_master.setVisibility(View.GONE);
            view_expenses_master.setVisibility(View.GONE);
            tr_in_out.setVisibility(View.GONE);
            view_in_out.setVisibility(View.GONE);
            tr_dealer_enquiry.setVisibility(View.GONE);
            view_dealer_enquiry.setVisibility(View.GONE);
            trPlaceOrder.setVisibility(View.GONE);
            viewPlaceOrder.setVisibility(View.GONE);
            trStock.setVisibility(View.GONE);
            viewStock.setVisibility(View.GONE);
            trTargetAchievement.setVisibility(View.GONE);
            viewTargetAchievement.setVisibility(View.GONE);
            trOrderHistory.setVisibility(View.GONE);
            viewOrderHistory.setVisibility(View.GONE);
        }

        // Requests at once every permission in the fixed set that is not yet granted.
        allowPermissions();

        // Replaces the instances created earlier in onCreate. getLocation may already have
        // replaced getLocationUsingGoogleApi in between.
        getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(Act_Home.this, Act_Home.this);
        gpsTracker = new GPSTracker(Act_Home.this);

        if (getIntent().getExtras() != null) {
            getIntent().getExtras().getBundle("fromNotifications");
        }
    }

    /**
     * Starts a punch in four steps. It registers the receiver again, because both replies in
     * add_in_out_details unregister it after each post, then shows the waiting dialog with its
     * fallback timer, resets the static counters on GetLocationUsingGoogleApi, and finally arms
     * callAddInOutFunction. A receiver registered without a handler runs on the main thread, the
     * same thread as this method, so no broadcast can be handled before the flag is set.
     */
    private void refreshLocation() {
        try {
            ContextCompat.registerReceiver(Act_Home.this, localBroadcastReceiver,
                    new IntentFilter("com.cowcare.ON_LOCATION_CHANGED"), ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }


        showDialog();

        GetLocationUsingGoogleApi.locationCallCount = 0;
        GetLocationUsingGoogleApi.locationRequestCount = 0;
        GetLocationUsingGoogleApi.checkLocationForCount = true;
        callAddInOutFunction = true;
    }

    Button btn_read_more;

    /**
     * Shows a non-cancelable progress dialog and schedules progressRunnable. Whichever comes
     * first, a broadcast or the timer, decides the coordinates. The dialog is kept in the shared
     * dialog field, which add_in_out_details later replaces with its own loading dialog.
     */
    private void showDialog() {
        dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Getting your current location..!");
        dialog.setCancelable(false);
        dialog.show();

        final Context mContext = this;
        // If no location broadcast arrives in time, fall back to the last known location
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    // The timer acts only while the dialog is still showing, meaning no broadcast
                    // dismissed it first. It then refreshes latitude and longitude through
                    // getLocation and hands them to utilities.broadcastLocation. If that broadcast
                    // reaches localBroadcastReceiver, the punch continues with these coordinates.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();

                        getLocation();
                        utilities.broadcastLocation(mContext, latitude, longitude);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        pdCanceller = new Handler();
        // The delay is locationTryTimeout times 10 ms. With the default of 30 the fallback fires
        // after 300 ms, and with a stored 500 it fires after 5000 ms.
        pdCanceller.postDelayed(progressRunnable, (locationTryTimeout * 10));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver when the activity goes away. The helper below ignores the case
        // where a punch reply already unregistered it.
        unregisterReceiver();
    }

    public void unregisterReceiver() {
        try {
            // Android throws IllegalArgumentException when asked to unregister a receiver that is
            // not registered, for example after a punch reply already did so. The catch only logs
            // it.
            unregisterReceiver(localBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Applies the GPS and permission checks used by the punch rows, with the caller's request code
     * passed to enableGps. It commits the given fragment only when the GPS provider is on and at
     * least one location permission is granted, using the same clear-then-replace back stack
     * sequence as the drawer handlers.
     */
    public void openPinLocationFragment(final Fragment fragment, int REQUEST_ID) {
        try {
            LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
            boolean enabled = service
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            if (!enabled) {
                boolean enableGps = getLocationUsingGoogleApi.enableGps(Act_Home.this, REQUEST_ID);

                if (!enableGps) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Act_Home.this);
                    builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                            .setCancelable(false)
                            .setPositiveButton("Yes",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog,
                                                            final int id) {
                                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                        }
                                    })
                            .setNegativeButton("No",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(final DialogInterface dialog,
                                                            final int id) {
                                            dialog.cancel();
                                        }
                                    });
                    final AlertDialog alert = builder.create();
                    alert.show();
                }
            } else {
                if (ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                        ContextCompat.checkSelfPermission(Act_Home.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    new AlertDialog.Builder(Act_Home.this)
                            .setMessage("Please allow location permission from setting and try again..!")
                            .setCancelable(false)
                            .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else {
                    FragmentManager fragmentManager;

                    fragmentManager = getSupportFragmentManager();
                    FragmentTransaction ft = fragmentManager.beginTransaction();

                    fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                    ft.replace(R.id.content_frame, fragment);
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks seven permissions and collects only those not granted, keeping their order. They are
     * requested in one call with code 1. When all seven are already granted the list stays empty
     * and no request is made.
     */
    private void allowPermissions() {
        int CallPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);

        int ReadExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        int WriteExternalStorage = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int ReadSms = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_SMS);

        int FineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        int CoarseLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        int ReadPhoneState = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        List<String> listPermissionsNeeded = new ArrayList<>();

        if (ReadExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (WriteExternalStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (CallPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }

        if (ReadSms != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_SMS);
        }

        if (FineLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (CoarseLocation != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (ReadPhoneState != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
        }
    }

    /**
     * Posts one punch to Base_Url plus "add_in_out_details". On success it flips isAttend in
     * preferences, stores today's date and these coordinates, and relaunches the activity. A false
     * status, an unparsable body or a network error only shows a toast and leaves preferences
     * unchanged, so the user can retry through refreshLocation.
     */
    private void add_in_out_details(final double lat, final double longtd) {
        dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading..!");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest request = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "add_in_out_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Both replies dismiss the loading dialog and unregister the receiver, so
                        // a stray location broadcast cannot start another post before the next
                        // refreshLocation registers it again.
                        dialog.dismiss();
                        unregisterReceiver();
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // If the key "status" is missing, getBoolean throws. The JSONException
                            // is caught below, and after the dialog closes the user sees the
                            // server-error toast.
                            Boolean status = jsonObject.getBoolean("status");
                            if (status) {
                                // Runs only after the server accepted the punch. The request body
                                // built before sending already carried the getLocationRouteHistory
                                // output.
                                utilities.truncateDatabase();
                                Toast.makeText(Act_Home.this, "Record Submitted Successfully.!", Toast.LENGTH_SHORT).show();

                                try {
                                    Calendar c = Calendar.getInstance();
                                    SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                                    String formattedDate = df.format(c.getTime());

                                    SharedPreferences pref = getSharedPreferences("MULTIMOL", MODE_PRIVATE);
                                    SharedPreferences.Editor edit = pref.edit();
                                    // Flips the stored attendance: an in punch (isAttend false)
                                    // stores true, and an out punch stores false. Today's date
                                    // goes into attend_date, so after the relaunch onCreate shows
                                    // OUT PUNCH only after an in punch made today.
                                    edit.putBoolean("isAttend", isAttend == false);
                                    edit.putString("attend_date", formattedDate);

                                    // Saved as floats, which keep about seven significant digits.
                                    // The next punch reads them back as prevLocation to compute
                                    // the distance.
                                    edit.putFloat("lastLatitude", (float) lat);
                                    edit.putFloat("lastLongitude", (float) longtd);

                                    // commit writes synchronously, so the relaunched activity
                                    // reads the new values in its onCreate.
                                    edit.commit();

                                    Intent i = new Intent(Act_Home.this, Act_Home.class);
                                    startActivity(i);
                                    finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // A reply whose status is false leaves preferences and the
                                // activity as they were, so the same confirmation flow can be
                                // repeated.
                                Toast.makeText(Act_Home.this, "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(Act_Home.this, "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        unregisterReceiver();
                        Toast.makeText(Act_Home.this, "Internal Server Error, \n Please Try Again..!", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Status 1 is an in punch and 2 is an out punch, chosen from isAttend as it stands
                // when the body is built.
                String IN_OUT_Status = "1";
                if (isAttend == true) {
                    IN_OUT_Status = "2";
                }

                // The provider name plays no part here; these objects only carry coordinates for
                // distanceTo.
                Location prevLocation = new Location("");
                Location newLocation = new Location("");
                newLocation.setLatitude(lat);
                newLocation.setLongitude(longtd);

                SharedPreferences sharedPref = getSharedPreferences("MULTIMOL", MODE_PRIVATE);
                prevLocation.setLatitude(sharedPref.getFloat("lastLatitude", 0.0f));
                prevLocation.setLongitude(sharedPref.getFloat("lastLongitude", 0.0f));

                // Distance from the last punch location, if one was stored
                double distance = 0;
                // Only the latitude is tested, and the float read back is widened to double.
                // Location.distanceTo returns metres: a stored point 0.001 degrees of latitude
                // away gives roughly 111 metres. When nothing is stored yet, the default 0.0 keeps
                // the distance at 0.
                if (prevLocation.getLatitude() != 0) {
                    distance = prevLocation.distanceTo(newLocation);
                }

                String locationRouteHistory = utilities.getLocationRouteHistory();

                params.put("user_id", user_id);
                params.put("in_out_status", IN_OUT_Status);
                params.put("latitude", String.valueOf(lat));
                params.put("longitude", String.valueOf(longtd));
                // The tracker's separate network and GPS coordinates are sent alongside the chosen
                // latitude and longitude, so the server receives all three readings.
                params.put("networkLatitude", String.valueOf(Act_Home.gpsTracker.getNetworkLatitude()));
                params.put("networkLongitude", String.valueOf(Act_Home.gpsTracker.getNetworkLongitude()));
                params.put("gpsLatitude", String.valueOf(Act_Home.gpsTracker.getGPSLatitude()));
                params.put("gpsLongitude", String.valueOf(Act_Home.gpsTracker.getGPSLongitude()));

                params.put("differenceByAndroid", String.valueOf(distance));
                params.put("locationHistoryString", locationRouteHistory);

                // Address text for the chosen coordinates, obtained from
                // ClassGlobal.getGeoAddress.
                String address = ClassGlobal.getGeoAddress(Act_Home.this, lat,
                        longtd, false);

                params.put("geoAddress", address);

                return params;
            }
        };
        // Sets a 25-second initial timeout and keeps Volley's default retry count and backoff
        // multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Sends the request on the application-wide queue held by App.
        RequestQueue requestQueue = ((App) getApplication()).getRequestQueue();
        requestQueue.add(request);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Re-reads user_id and user_type and constructs UpdateMobileInfo with them. The new object
        // is not kept in any field.
        SharedPreferences pref = getSharedPreferences("MULTIMOL", MODE_PRIVATE);
        user_id = pref.getString("user_id", "");
        user_type = pref.getString("user_type", "");

        new UpdateMobileInfo(Act_Home.this, user_id, user_type);
    }

    /**
     * Fills latitude and longitude by trying getLocationUsingGoogleApi twice, replacing it with a
     * new instance whenever it cannot give a location. If that fails, it falls back to the
     * currentLatitude and currentLongitude strings in preferences. Coordinates carry over between
     * calls, so once both are non-zero, a later call can overwrite them only from a live location,
     * never from preferences.
     */
    public void getLocation() {
        if (getLocationUsingGoogleApi != null && getLocationUsingGoogleApi.canGetLocation() && getLocationUsingGoogleApi.getLocation() != null) {
            latitude = getLocationUsingGoogleApi.getLocation().getLatitude();
            longitude = getLocationUsingGoogleApi.getLocation().getLongitude();
        } else {
            getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(Act_Home.this, Act_Home.this);
        }

        // A zero in either coordinate counts as missing, so a reading exactly on the equator or
        // the prime meridian is treated as absent.
        if (latitude == 0 || longitude == 0) {
            if (getLocationUsingGoogleApi != null && getLocationUsingGoogleApi.canGetLocation() && getLocationUsingGoogleApi.getLocation() != null) {
                latitude = getLocationUsingGoogleApi.getLocation().getLatitude();
                longitude = getLocationUsingGoogleApi.getLocation().getLongitude();
            } else {
                getLocationUsingGoogleApi = new GetLocationUsingGoogleApi(Act_Home.this, Act_Home.this);
            }
        }

        // Fall back to the location stored in preferences
        if (latitude == 0 || longitude == 0) {
            SharedPreferences pref = getSharedPreferences("MULTIMOL", MODE_PRIVATE);
            String currentLatitude = pref.getString("currentLatitude", "0");
            String currentLongitude = pref.getString("currentLongitude", "0");

            // A blank stored string gives 0, and the default "0" parses to 0.0, so with nothing
            // stored both coordinates stay 0. A non-numeric string makes parseDouble throw
            // NumberFormatException, which this method does not catch.
            latitude = currentLatitude.trim().length() > 0 ? Double.parseDouble(currentLatitude) : 0;
            longitude = currentLongitude.trim().length() > 0 ? Double.parseDouble(currentLongitude) : 0;
        }
    }


    @Override
    public void onBackPressed() {
        onBack();
    }

    /**
     * Closes the drawer if it is open, then acts on the back stack size. With 0 entries it asks to
     * exit, with 1 it shows ll_menu and pops to the base layout, and with more it pops only the
     * top entry. Drawer navigation always leaves one entry, so the usual sequence is one press
     * back to the home content and a second press for the exit dialog.
     */
    public void onBack() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.RIGHT)) {
            drawer.closeDrawer(Gravity.RIGHT);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        int i = fragmentManager.getBackStackEntryCount();
        if (i == 0) {
            DialogInterface.OnClickListener dialogClickListener1 = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            finish();
                            break;
                    }
                }
            };

            new AlertDialog.Builder(Act_Home.this)
                    .setMessage("Are you sure to exit?")
                    .setPositiveButton("Yes", dialogClickListener1)
                    .setNegativeButton("No", dialogClickListener1)
                    .setCancelable(false)
                    .setTitle("Exit")
                    .show();
        } else if (i == 1) {
            ll_menu.setVisibility(View.VISIBLE);
            getSupportFragmentManager().popBackStack();
        } else {
            String backStateName = fragmentManager.getBackStackEntryAt(i - 1).getName();
            if (backStateName != null) {
                backStateName.equals("Products");
            }
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Runs when the activity comes back from the stopped state. With Flag 0 it sets Flag to 1
        // and relaunches a fresh home screen, dropping the current fragment and reloading
        // preferences and login rows; with Flag 1 the screen is kept. Example: open Contact Us
        // (Flag 0), switch apps and return, and home is rebuilt; open Stock (Flag 1) and it stays.
        if (Act_Home.Flag == 0) {
            Act_Home.Flag = 1;
            Intent i = new Intent(Act_Home.this, Act_Home.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected void onResume() {
        // The ClassGlobal hook runs before super.onResume here, and in onPause before
        // super.onPause.
        ClassGlobal.getOnResumeBackground(Act_Home.this);
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPauseBackground();
        super.onPause();
    }

    /**
     * Listener callbacks from locationHelper. All three have empty bodies, so location updates
     * from that helper change no state here.
     */
    @Override
    public void onStartLoc() {

    }

    @Override
    public void onCompleteLoc() {

    }

    @Override
    public void onUpdateLoc(Location location) {

    }

    /**
     * Sends an empty parameter map through Retrofit. A true status stores the last row's refresh
     * value in refMinutes, and an empty list shows a toast instead. A false status, a null body or
     * a failure leaves refMinutes unchanged. Any exception while reading the body is only logged.
     */
    private void getRefreshmentData() {
        HashMap<String, String> params = new HashMap<String, String>();
        final Call call = MyRetrofit.getRetrofitAPI().getRefreshmentData(params);

        call.enqueue(new Callback<BaseRetroResponse<List<RefreshAllowData>>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<List<RefreshAllowData>>> call, retrofit2.Response<BaseRetroResponse<List<RefreshAllowData>>> response) {
                try {
                    if (response.body() != null) {
                        if (response.body().getStatus()) {
                            List<RefreshAllowData> data = response.body().getResult();
                            // Example: with two rows carrying 5 and 10, the loop ends with
                            // refMinutes set to 10.
                            if (data.size() > 0) {
                                for (RefreshAllowData data1 : data) {
                                    refMinutes = data1.getFld_screen_refresh_mobile();
                                }
                            } else {
                                Toast.makeText(Act_Home.this, "No Record Found..!", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            if (response.body().getMessage() != null) {
                                if (!response.body().getMessage().isEmpty()) {
                                    response.body().getMessage();
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<List<RefreshAllowData>>> call, Throwable t) {
            }
        });

        // Cancel the request if it has not finished within a minute
        final int REQUEST_TIMEOUT = 1000 * 60;
        // Fires once after 60000 ms on the main thread and cancels the call whether or not it has
        // finished. A call still in flight then ends in onFailure, whose body is empty, so
        // refMinutes keeps its earlier value.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (call != null) {
                    call.cancel();
                }
            }
        }, REQUEST_TIMEOUT);
    }
}
