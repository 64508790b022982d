/*
 * Shows the notifications list for the signed-in user. init reads the user id and login flag that
 * the login screen saved in the "MULTIMOL" preferences. If the device is online,
 * getNotificationList POSTs them through the app's Volley queue. parseResponse rebuilds
 * notificationsArrayList from the JSON array reply and attaches a fresh adapter. That adapter
 * reads the outer list directly rather than holding a copy, so this one field decides both the row
 * count and the row contents.
 */
package com.welsatra.making.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.welsatra.model.Notifications;
import com.welsatra.utils.App;
import com.welsatra.utils.Class_ConnectionDetector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Notifications extends Fragment {

    View rootview;
    Class_ConnectionDetector cd;

    String userId;
    boolean isLogin;
    /**
     * Created once with the fragment and cleared at the start of each parse, so a reload replaces
     * the rows instead of appending to them.
     */
    ArrayList<Notifications> notificationsArrayList = new ArrayList<>();
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootview = inflater.inflate(R.layout.xml_notifications, container, false);

        this.init();
        return rootview;
    }

    public void init() {
        cd = new Class_ConnectionDetector(getActivity());

        SharedPreferences pre = getActivity().getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE);
        // A user id that was never stored is sent as an empty string.
        this.userId = pre.getString("user_id", "");
        // Matches "yes" in any case, so the "yes" stored at login counts; a missing key gives ""
        // and so false.
        this.isLogin = pre.getString("is_login", "").equalsIgnoreCase("Yes") ? true : false;

        TextView tv_logo = getActivity().findViewById(R.id.tv_logo);
        recyclerView = rootview.findViewById(R.id.recyclerView);

        if (cd.isConnectingToInternet()) {
            getNotificationList();
        } else {
            Toast.makeText(getActivity(), "No internet connection..!", Toast.LENGTH_SHORT).show();
        }
    }

    private void getNotificationList() {
        // Local and final so the anonymous callbacks can dismiss it. Because it cannot be
        // cancelled, the screen stays blocked until a callback runs.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading Notifications..");
        dialog.setCancelable(false);
        dialog.show();

        StringRequest sr = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getNotificationList",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        // The answer can arrive after the user left the screen, when getActivity()
                        // is null: nothing is shown then.
                        if (getActivity() == null) {
                            return;
                        }

                        parseResponse(response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        if (getActivity() == null) {
                            return;
                        }
                        Toast.makeText(getActivity(), "Internal server error..\nPlease try again..", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("userId", userId);
                // The flag goes out as the text "true" or "false".
                params.put("isLogin", String.valueOf(isLogin));

                return params;
            }
        };
        // Up to 25000 ms per try, with Volley's default retry count and backoff.
        sr.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        ((App) getActivity().getApplication()).getRequestQueue().add(sr);
    }

    /**
     * The reply must be a JSON array whose objects each carry the five string keys read below. A
     * non-array body or any missing key throws into the catch, which shows the error toast and
     * attaches no adapter. An empty array is not an error and leads to the "No notifications
     * found" toast.
     */
    private void parseResponse(String response) {

        try {
            notificationsArrayList.clear();

            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {

                JSONObject object = jsonArray.getJSONObject(i);

                Notifications notifications = new Notifications();

                notifications.setFld_notification_id(object.getString("fld_notification_id"));
                notifications.setFld_title(object.getString("fld_title"));
                notifications.setFld_message(object.getString("fld_message"));
                notifications.setNotificationDate(object.getString("notificationDate"));
                notifications.setNotificationTime(object.getString("notificationTime"));

                notificationsArrayList.add(notifications);
            }

            if (notificationsArrayList.size() > 0) {

                // A new adapter and layout manager are attached on each successful load.
                RecyclerViewAdapterGrid recyclerViewAdapterGrid = new RecyclerViewAdapterGrid(getActivity());
                RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

                recyclerView.setLayoutManager(layoutManager);
                recyclerView.setItemAnimator(new DefaultItemAnimator());
                recyclerView.setAdapter(recyclerViewAdapterGrid);

                recyclerViewAdapterGrid.notifyDataSetChanged();
            } else {
                Toast.makeText(getActivity(), "No notifications found..!", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            Toast.makeText(getActivity(), "Internal Server Error.!\nPlease Try Later.!", Toast.LENGTH_SHORT).show();
        }
    }

    public class RecyclerViewAdapterGrid extends RecyclerView.Adapter<RecyclerViewHolder> {

        private Context context;

        public RecyclerViewAdapterGrid(Context context) {
            this.context = context;
        }

        @Override
        public int getItemCount() {
            // Reads the outer list live, so the row count follows its current contents.
            return notificationsArrayList != null ? notificationsArrayList.size() : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            // Row numbers start at 1, so position 0 shows "1". Date and time are joined with one
            // space, as in "<date> <time>".
            holder.tv_sr_no.setText(String.valueOf(position + 1));
            holder.tv_noti_date.setText(notificationsArrayList.get(position).getNotificationDate() + " " + notificationsArrayList.get(position).getNotificationTime());
            holder.tv_noti_title.setText(notificationsArrayList.get(position).getFld_title());
            holder.tv_noti.setText(notificationsArrayList.get(position).getFld_message());

        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_notifications, parent, false);
            return new RecyclerViewHolder(itemView);
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
    }

    /**
     * Looks up the four text views of one row once, so binding only sets text.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        View view;
        TextView tv_sr_no, tv_noti_date, tv_noti_title, tv_noti;

        public RecyclerViewHolder(View v) {
            super(v);

            tv_sr_no = v.findViewById(R.id.tv_sr_no);
            tv_noti_date = v.findViewById(R.id.tv_noti_date);
            tv_noti_title = v.findViewById(R.id.tv_noti_title);
            tv_noti = v.findViewById(R.id.tv_noti);

            this.view = v;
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
