/*
 * Lists the stock products held in the local greenDAO table, lets the user type a closing stock
 * for each row, and posts the whole list to the server. stockProductsList is the shared state:
 * init loads it once, the adapter shows it, each row's text watcher writes closing values back
 * into it, the submit button checks it, and addStock turns it into JSON. Submitting requires every
 * row to have a closing stock and a connection; it then reads the device location and geocoded
 * address and sends them with the employee, dealer, category and date. Only a successful response
 * clears the table and opens the home activity.
 */
package com.welsatra.making.fragment;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.welsatra.greendaodb.TblStockProducts;
import com.welsatra.greendaodb.TblStockProductsDao;
import com.welsatra.making.activity.Act_Home;
import com.welsatra.model.BaseRetroResponse;
import com.welsatra.utils.App;
import com.welsatra.utils.Class_ConnectionDetector;
import com.welsatra.utils.GPSTracker;
import com.welsatra.utils.MyRetrofit;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_Stock_SubmitStock extends Fragment {
    View rootView;
    Class_ConnectionDetector cd;
    /**
     * Created when the field is set up, before the list exists; getItemCount reports 0 while
     * stockProductsList is still null.
     */
    StockRecyclerAdapter recyclerAdapter = new StockRecyclerAdapter();
    /**
     * Rows from the local table; closing stock is null on a row until the user types a parsable
     * number for it.
     */
    List<TblStockProducts> stockProductsList;
    TblStockProductsDao tblStockProductsDao;
    RecyclerView recyclerView;
    Button btnSubmitStock;
    /**
     * Index of the one row whose closing-stock field is enabled; it starts at 0, so the first row
     * is editable when the list first shows.
     */
    int selectedPositiion = 0;
    String empId = "";
    String dealerId = "";
    String categoryId = "";
    String stockDate = "";
    /**
     * Filled by getGeoAddress; stays "" when no address is found and is sent that way.
     */
    String address = "";

    //Location
    private GPSTracker gpsTracker;
    /**
     * Boxed so they stay null until addStock gets a location from GPSTracker.
     */
    Double latitude, longitude;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_submit_stock, container, false);
        init();
        return rootView;
    }

    private void init() {
        // The permission request is asynchronous, so the location is read at submit, once the
        // user has answered it.
        checkPermission(); //checking location permission

        recyclerView = rootView.findViewById(R.id.recyclerView);
        btnSubmitStock = rootView.findViewById(R.id.btnSubmitStock);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(recyclerAdapter);

        // The cast requires the application context to be App, which owns the greenDAO session.
        tblStockProductsDao = ((App) getActivity().getApplicationContext()).getDaoSession().getTblStockProductsDao();

        cd = new Class_ConnectionDetector(getActivity());
        // Employee id from private preferences, "" when the key is absent.
        empId = getActivity().getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE)
                .getString("user_id", "");

        Bundle bundle = getArguments();
        // Without arguments the three ids keep their "" defaults and are sent as such.
        if (bundle != null) {
            // Bundle.getString returns null for a missing key, which replaces the "" default.
            dealerId = bundle.getString("dealerId");
            categoryId = bundle.getString("categoryId");
            stockDate = bundle.getString("stockDate");

            System.out.println("dealerId===" + dealerId);
            System.out.println("dealerId===" + categoryId);
            System.out.println("dealerId===" + stockDate);
        }
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The list is loaded here, before the view is returned, so the adapter already has rows
        // when the RecyclerView is first laid out.
        getStockProducts();


        btnSubmitStock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check stops at the first row without a value and scrolls to it; if rows 0
                // and 2 are empty, only row 0 is named.
                for (int i = 0; i < stockProductsList.size(); i++) {
                    if (stockProductsList.get(i).getClosingStock() == null) {
                        String msg = "Please enter closing stock for " + stockProductsList.get(i).getProductName();
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        recyclerView.scrollToPosition(i);
                        return;
                    }
                }

                // When offline nothing is sent and no message is shown; the button stays enabled.
                if (cd.isConnectingToInternet()) {
                    // Disabled before the request so repeated taps cannot send the list twice; the
                    // callbacks enable it again unless the submit succeeds.
                    btnSubmitStock.setEnabled(false);
                    btnSubmitStock.setFocusable(false);
                    addStock();
                }
            }
        });

    }

    private void getStockProducts() {
        try {
            // loadAll returns every row in the table; if it throws, stockProductsList keeps its
            // previous value.
            stockProductsList = tblStockProductsDao.loadAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes longitude before latitude and swaps them back for Geocoder, which wants latitude
     * first; callers must pass them in this order.
     */
    private void getGeoAddress(Context context, double longi, double latit) {
        Geocoder geoCoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses;

        try {
            // Asks for at most one match and keeps its first address line; an empty result or an
            // IOException leaves address as it was.
            addresses = geoCoder.getFromLocation(latit, longi, 1);

            if (addresses != null && addresses.size() > 0) {
                address = addresses.get(0).getAddressLine(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void checkPermission() {
        // Asks for both location permissions if either is missing, with request code 123.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 123);
        }
    }

    private void addStock() {
        //Getting current location
        gpsTracker = new GPSTracker(getActivity());
        // When GPSTracker reports no location, latitude, longitude and address keep their earlier
        // values, which are null, null and "" on a first submit.
        if (gpsTracker.canGetLocation()) {
            latitude = gpsTracker.getNetworkLatitude();
            longitude = gpsTracker.getNetworkLongitude();
            getGeoAddress(getActivity(), longitude, latitude);
        }

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Loading please wait.. !");
        progressDialog.show();

        //Converting list to json array
        Gson gson = new Gson();
        // The TypeToken gives Gson the element type, so each TblStockProducts row becomes one JSON
        // object, including its closing stock.
        JsonElement element = gson.toJsonTree(stockProductsList, new TypeToken<List<TblStockProducts>>() {
        }.getType());
        JsonArray jsonArray = element.getAsJsonArray();

        Map<String, String> map = new HashMap<>();
        map.put("empId", empId);
        map.put("dealerId", dealerId);
        map.put("categoryId", categoryId);
        // The array goes to the server as a single JSON string field.
        map.put("productsJson", jsonArray.toString());
        map.put("stockDate", stockDate);
        map.put("latitude", String.valueOf(latitude));
        map.put("longitude", String.valueOf(longitude));
        map.put("geoAddress", address);

        // Retrofit runs the request in the background and delivers both callbacks on the main
        // thread, where the views and the dialog are touched.
        MyRetrofit.getRetrofitAPI().addStock(map).enqueue(new Callback<BaseRetroResponse<String>>() {
            @Override
            public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                progressDialog.dismiss();

                try {
                    // Only a true status clears the local table and returns home, so a rejected or
                    // failed submit keeps the entered values and enables the button again.
                    if (response.body() != null && response.body().getStatus()) {
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();

                        //Deleting previous values from table.
                        tblStockProductsDao.deleteAll();

                        // Reached only after the table has been emptied, so the next visit to this
                        // screen starts with no rows.
                        startActivity(new Intent(getActivity(), Act_Home.class));

                    } else if (response.body() != null && !response.body().getStatus()) {
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        btnSubmitStock.setEnabled(true);
                        btnSubmitStock.setFocusable(true);
                    } else {
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        btnSubmitStock.setEnabled(true);
                        btnSubmitStock.setFocusable(true);
                    }
                } catch (Exception e) {
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                // Network or conversion failures show the generic error and allow another try with
                // the same entered values.
                progressDialog.dismiss();
                Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                btnSubmitStock.setEnabled(true);
                btnSubmitStock.setFocusable(true);
            }
        });

    }

    /**
     * Reads and writes the fragment's stockProductsList directly, so edits made in a row are what
     * addStock sends.
     */
    private class StockRecyclerAdapter extends RecyclerView.Adapter<StockViewHolder> {

        @NonNull
        @Override
        public StockViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_add_stock, parent, false);
            return new StockViewHolder(viewGroup);
        }

        @Override
        public void onBindViewHolder(@NonNull StockViewHolder holder, final int position) {
            // position is captured as final by both listeners below, which act on this index
            // later.
            final TblStockProducts tblStockProducts = stockProductsList.get(position);

            // Selecting a row rebinds every row so that only the new selection ends up with an
            // enabled field.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPositiion = position;
                    notifyDataSetChanged();
                }
            };

            holder.tvProductName.setText(tblStockProducts.getProductName());
            holder.tvOpeningStock.setText(String.valueOf(tblStockProducts.getOpeningStock()));

            // A reused holder would otherwise keep the text of the row it last showed, so a null
            // value clears the field.
            if (tblStockProducts.getClosingStock() != null) {
                holder.etClosingStock.setText(String.valueOf(tblStockProducts.getClosingStock()));
            } else {
                holder.etClosingStock.setText("");
            }

            // Only the selected row enables its field here; the other rows are disabled and get
            // the edit-icon listener that selects them.
            if (selectedPositiion == position) {
                holder.etClosingStock.setEnabled(true);
            } else {
                holder.etClosingStock.setEnabled(false);
                holder.imgEdit.setOnClickListener(onClickListener);
            }

            // Parses the typed text as a float and stores it on the row; typing "12.5" stores
            // 12.5.
            holder.etClosingStock.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // An emptied field sets the row back to null, so the submit check names it.
                    if (s.length() > 0) {
                        try {
                            stockProductsList.get(position).setClosingStock(Float.parseFloat(holder.etClosingStock.getText().toString()));
                        } catch (NumberFormatException e) {
                            // partial input such as "." is not a number yet
                        }
                    } else {
                        stockProductsList.get(position).setClosingStock(null);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            // just return the position
            return position;
        }

        /**
         * Ids equal list positions.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            // 0 until getStockProducts has loaded the list.
            return stockProductsList != null ? stockProductsList.size() : 0;
        }
    }

    /**
     * Holds the four views of one list_item_add_stock row, found once when the holder is created.
     */
    private class StockViewHolder extends RecyclerView.ViewHolder {
        TextView tvProductName, tvOpeningStock;
        EditText etClosingStock;
        ImageView imgEdit;

        public StockViewHolder(@NonNull View itemView) {
            super(itemView);

            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvOpeningStock = itemView.findViewById(R.id.tvOpeningStock);
            etClosingStock = itemView.findViewById(R.id.etClosingStock);
            imgEdit = itemView.findViewById(R.id.imgEdit);
        }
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
