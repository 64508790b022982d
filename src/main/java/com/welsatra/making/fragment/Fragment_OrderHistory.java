/*
 * Fetches the employee's orders once when the view is created, and only if a network is up.
 * getOrderHistory posts empId to Base_Url plus getOrderHistory on the App's shared Volley queue
 * behind a modal progress dialog. parseResponse stores a non-empty result array in orders and
 * attaches a fresh adapter; otherwise it toasts the server message or an error. The adapter binds
 * rows straight from orders by position, and a tap hands that order's orderDetailList to
 * openOrderDetails, which converts it with Gson and stacks Fragment_OrderDetails over this list.
 */
package com.welsatra.making.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.welsatra.utils.App;
import com.welsatra.utils.Class_ConnectionDetector;
import com.welsatra.utils.OrderDetailList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the logged-in employee's orders from getOrderHistory; a tap on a row opens
 * Fragment_OrderDetails with that order's lines.
 */
public class Fragment_OrderHistory extends Fragment {

    String userId;
    RecyclerView recyclerView;
    /**
     * Starts empty, so any adapter built before a reply counts zero rows.
     */
    JSONArray orders = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.xml_order_history, container, false);
        userId = getActivity().getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE).getString("user_id", "");
        recyclerView = rootview.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (new Class_ConnectionDetector(getActivity()).isConnectingToInternet()) {
            getOrderHistory();
        } else {
            Toast.makeText(getActivity(), "No Internet Connection", Toast.LENGTH_SHORT).show();
        }
        return rootview;
    }

    private void getOrderHistory() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Wait while loading..!!");
        // Not cancellable: the dialog stays until one of the two listeners below dismisses it.
        dialog.setCancelable(false);
        dialog.show();

        StringRequest sr = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getOrderHistory",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        parseResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("empId", userId);
                return params;
            }
        };
        // Each attempt waits 25000 ms; Volley's default of one retry with multiplier 1 doubles the
        // wait to 50000 ms for the retry before onErrorResponse runs.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ((App) getActivity().getApplication()).getRequestQueue().add(sr);
    }

    private void parseResponse(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            // getBoolean and getString throw when the key is missing, which lands in the catch
            // below and shows the generic error.
            if (jsonObject.getBoolean("status")) {
                JSONArray result = jsonObject.optJSONArray("result");
                if (result != null && result.length() > 0) {
                    // orders is replaced only by a non-empty array, so an empty or missing result
                    // leaves the previous rows.
                    orders = result;
                    recyclerView.setAdapter(new OrderHistoryAdapter());
                } else {
                    Toast.makeText(getActivity(), "No Record Found", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    private void openOrderDetails(JSONArray lines) {
        // If the order has no orderDetailList, String.valueOf gives "null" and Gson returns null,
        // which setOrderDetails then receives.
        ArrayList<OrderDetailList> orderDetailLists = new Gson().fromJson(String.valueOf(lines),
                new TypeToken<ArrayList<OrderDetailList>>(){}.getType());

        Fragment_OrderDetails fragment = new Fragment_OrderDetails();
        fragment.setOrderDetails(orderDetailLists);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // add keeps this list under the details, and addToBackStack lets Back remove only the
        // details.
        ft.add(R.id.content_frame, fragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    public class OrderHistoryAdapter extends RecyclerView.Adapter<OrderHistoryAdapter.OrderHolder> {

        @Override
        public OrderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new OrderHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_order_history, parent, false));
        }

        @Override
        public void onBindViewHolder(OrderHolder holder, int position) {
            final JSONObject order = orders.optJSONObject(position);
            // optString yields "" for a missing key, so a row shows "Order No : " with nothing
            // after it rather than failing.
            holder.tvOrderNo.setText("Order No : " + order.optString("fld_order_id"));
            holder.tvOrderDate.setText(order.optString("fld_order_date"));
            holder.tvTotalQty.setText("Quantity : " + order.optString("fld_total_quantity"));
            // An amount of "1500" shows as the rupee sign, a space, 1500 and "/-".
            holder.tvTotalAmount.setText("\u20B9 " + order.optString("fld_total_amount") + "/-");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener holds the order bound at this position; rebinding a recycled
                    // holder replaces it with the new row's order.
                    openOrderDetails(order.optJSONArray("orderDetailList"));
                }
            });
        }

        @Override
        public int getItemCount() {
            return orders.length();
        }

        public class OrderHolder extends RecyclerView.ViewHolder {
            TextView tvOrderNo, tvOrderDate, tvTotalQty, tvTotalAmount;

            public OrderHolder(View v) {
                super(v);
                tvOrderNo = v.findViewById(R.id.tvOrderNo);
                tvOrderDate = v.findViewById(R.id.tvOrderDate);
                tvTotalQty = v.findViewById(R.id.tvTotalQty);
                tvTotalAmount = v.findViewById(R.id.tvTotalAmount);
            }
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
