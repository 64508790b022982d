/*
 * Shows product categories in a two-column grid, built either from a network fetch or from a JSON
 * body cached in the "MULTIMOL" shared preferences. init reads the "isGetProduct" flag (true by
 * default): when it is set and the device is online, it POSTs to get_category_product_details, and
 * a response that parses is cached and clears the flag; otherwise the cached "products" text is
 * parsed. Every init also requests the server's product update date, and a changed date sets the
 * flag again, so the refetch happens on the next init, not the current one. Tapping a category
 * pushes Fragment_Product with that category's products onto the back stack.
 */
package com.welsatra.making.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.welsatra.model.Category;
import com.welsatra.model.Product;
import com.welsatra.utils.App;
import com.welsatra.utils.Class_ConnectionDetector;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Category_Product extends Fragment {
    Class_ConnectionDetector cd;
    RecyclerView rv_category;
    ProgressDialog dialog;
    View rootview;
    CategoryAdapter categoryArrayAdapter;
    /**
     * Raw cached JSON body; it is only set in init's cache branch.
     */
    String products;
    /**
     * Snapshot of the preference flag taken once per init; the true default makes a first launch
     * fetch from the network.
     */
    Boolean isGetProduct;
    /**
     * The adapter holds this same list object, and parsing clears and refills it in place.
     */
    ArrayList<Category> MyArrList_category_details;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before init because init looks up rv_category inside rootview.
        rootview = inflater.inflate(R.layout.xml_category_crop, container, false);
        init();
        return rootview;
    }

    public void init() {
        // The same preferences file is read and written by both request callbacks below.
        SharedPreferences sharedpreferences = getActivity().getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE);
        isGetProduct = sharedpreferences.getBoolean("isGetProduct", true);
        // Activity-level views (a static app bar, the logo and the menu) are made visible each
        // time this screen is built.
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        LinearLayout ll_logo = (LinearLayout) getActivity().findViewById(R.id.ll_logo);
        LinearLayout ll_menu = (LinearLayout) getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);
        // A fresh list on each init, so an adapter built by an earlier init keeps its old list.
        MyArrList_category_details = new ArrayList<>();
        TextView tv_logo = (TextView) getActivity().findViewById(R.id.tv_logo);
        rv_category = (RecyclerView) rootview.findViewById(R.id.rv_category);
        cd = new Class_ConnectionDetector(getActivity());
        // Load from the server when a refresh is flagged, otherwise use the cached list
        if (isGetProduct) {
            if (cd.isConnectingToInternet()) {
                getCategoryProduct();
            } else {
                // The grid stays empty in this case, but getProductUpdatedDate below still runs.
                Toast.makeText(getActivity(), "No Internet connection !!!!!", Toast.LENGTH_SHORT).show();
            }
        } else {
            // If nothing has been cached, the default text is not a JSON array, so parsing fails
            // and the "No Match Record Found" toast shows.
            products = sharedpreferences.getString("products", "");
            // The parse result is ignored here; the cache is neither rewritten nor cleared.
            ParseJSON_category_product(products);
        }
        // Runs after either branch; its answer only changes the flag that the next init reads.
        getProductUpdatedDate();
    }


    private void getCategoryProduct() {
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading");
        dialog.setCancelable(false);
        dialog.show();
        // POST to the base URL plus the endpoint name; the success listener receives the whole
        // body as one string.
        StringRequest sr = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "get_category_product_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is dismissed first on both the success and error paths, so a
                        // failed parse cannot leave it showing.
                        dialog.dismiss();
                        // Parsing happens before the cache write. Storing the raw body and
                        // clearing "isGetProduct" makes the next init read from the cache instead
                        // of the network; a body that does not parse is not stored, so the next
                        // init fetches again. The response can arrive after the fragment has
                        // detached, when getActivity() returns null.
                        if (getActivity() != null && ParseJSON_category_product(response)) {
                            SharedPreferences sharedpreferences = getActivity().getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedpreferences.edit();
                            editor.putString("products", response);
                            editor.putBoolean("isGetProduct", false);
                            editor.commit();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.dismiss();
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // 25000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        sr.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // getActivity() is called synchronously from init, while the fragment is attached.
        RequestQueue requestQueue = ((App) getActivity().getApplication()).getRequestQueue();
        requestQueue.add(sr);
    }

    /**
     * Expects an array of categories, each holding a "product" array. Every field is read as a
     * string, and "fld_category_id" is then parsed to an int. A missing key or non-numeric id
     * stops parsing at that point, and categories added before the failure stay in the list. An
     * empty array leaves the previous entries untouched because the clear only runs for a
     * non-empty array. Returns false when the body did not parse.
     */
    private boolean ParseJSON_category_product(String jsonString) {
        boolean parsed = true;
        try {
            // Throws when the body is not a JSON array, which lands in the catch and returns
            // false.
            JSONArray jsonArray_crop = new JSONArray(jsonString);
            if (jsonArray_crop.length() > 0) {
                MyArrList_category_details.clear();
                for (int i = 0; i < jsonArray_crop.length(); i++) {
                    JSONObject jsonObject_category = jsonArray_crop.getJSONObject(i);
                    JSONArray jsonArray_product = jsonObject_category.getJSONArray("product");
                    // Each category gets its own product list, which the Category object then
                    // holds.
                    ArrayList<Product> MyArrList_product_details = new ArrayList<>();
                    for (int j = 0; j < jsonArray_product.length(); j++) {
                        // Every product field is required; for example, a product without
                        // "fld_product_dosage" throws here and ends parsing for all remaining
                        // categories.
                        MyArrList_product_details.add(new Product(jsonArray_product.getJSONObject(j).getString("fld_product_id"),
                                jsonArray_product.getJSONObject(j).getString("fld_product_name"), jsonArray_product.getJSONObject(j).getString("fld_product_path"),
                                jsonArray_product.getJSONObject(j).getString("fld_product_contents"), jsonArray_product.getJSONObject(j).getString("fld_product_dosage"),
                                jsonArray_product.getJSONObject(j).getString("fld_product_short_details")));
                    }
                    // The id arrives as a string and is parsed: "7" gives 7, while "7a" throws
                    // NumberFormatException into the same catch.
                    MyArrList_category_details.add(new Category(Integer.parseInt(jsonObject_category.getString("fld_category_id")),
                            jsonObject_category.getString("fld_category_name"), jsonObject_category.getString("fld_category_path"), MyArrList_product_details));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            parsed = false;
        }
        // Runs even after a failure, so partial results still show: with three categories where
        // the third fails, two appear, yet false is returned and the body is not cached.
        if (MyArrList_category_details.size() > 0) {
            rv_category.setHasFixedSize(true);
            // Two columns per row.
            GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
            // A new adapter is built on every call and replaces any earlier one on the
            // RecyclerView.
            categoryArrayAdapter = new CategoryAdapter(getActivity(), MyArrList_category_details);
            rv_category.setLayoutManager(layoutManager);
            rv_category.setItemAnimator(new DefaultItemAnimator());
            rv_category.setAdapter(categoryArrayAdapter);
        } else {
            Toast.makeText(getActivity(), "No Match Record Found", Toast.LENGTH_SHORT).show();
        }
        return parsed;
    }

    /**
     * Binds each Category to a grid cell with its name and image, and opens that category's
     * product list on tap.
     */
    private class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.MyViewHolder> {
        Context mContext;
        /**
         * The same list object that the fragment fills, not a copy.
         */
        ArrayList<Category> MyArrList_category_details;

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_category_name;
            ImageView iv_product;
            LinearLayout llCategory;
            ProgressBar progressView;

            public MyViewHolder(View view) {
                super(view);
                tv_category_name = view.findViewById(R.id.tv_category_name);
                iv_product = view.findViewById(R.id.iv_product);
                llCategory = view.findViewById(R.id.llCategory);
                progressView = view.findViewById(R.id.progressView);
            }
        }

        public CategoryAdapter(Context mContext, ArrayList<Category> list) {
            this.MyArrList_category_details = list;
            this.mContext = mContext;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_category, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, int position) {
            // All four values are read up front and captured as finals for the image callback and
            // the click listener.
            final String fld_product_category = MyArrList_category_details.get(position).getFld_category_name();
            final int fld_crop_id = MyArrList_category_details.get(position).getFld_category_id();
            final String fld_category_path = MyArrList_category_details.get(position).getFld_category_path();
            final ArrayList<Product> productDetailsArrayList = MyArrList_category_details.get(position).getProduct();
            // Encode spaces for use in the image URL
            String category_path = fld_category_path.replaceAll(" ", "%20");
            // Tests the unescaped path trimmed, so a path made only of spaces takes the
            // placeholder branch.
            if (fld_category_path.trim().length() > 0) {
                String imgPath = ClassGlobal.IMAGE_URL + "category/" + category_path;
                try {
                    // The spinner stays visible until Picasso reports success or error.
                    holder.progressView.setVisibility(View.VISIBLE);
                    holder.iv_product.setVisibility(View.VISIBLE);
                    // Loads from IMAGE_URL + "category/" + the escaped path; on error the
                    // placeholder image replaces the failed load.
                    Picasso.get().load(imgPath).into(holder.iv_product, new Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressView.setVisibility(View.GONE);
                        }
                        @Override
                        public void onError(Exception e) {
                            holder.progressView.setVisibility(View.GONE);
                            holder.iv_product.setImageResource(R.mipmap.noimage);
                        }
                    });
                } catch (Exception e) {
                    // Exceptions thrown while starting the load are only logged, which can leave
                    // the spinner showing.
                    e.printStackTrace();
                }
            } else {
                holder.iv_product.setVisibility(View.VISIBLE);
                holder.progressView.setVisibility(View.GONE);
                // A load still pending for this recycled row would overwrite the placeholder.
                Picasso.get().cancelRequest(holder.iv_product);
                holder.iv_product.setImageResource(R.mipmap.noimage);
            }
            holder.tv_category_name.setText(fld_product_category);
            holder.llCategory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the category id and name under the keys "crop_id" and "crop_name".
                    Bundle addbund = new Bundle();
                    addbund.putInt("crop_id", fld_crop_id);
                    addbund.putString("crop_name", fld_product_category);
                    Fragment_Product fragment = new Fragment_Product();
                    // The product list goes through a setter rather than the Bundle.
                    fragment.setMyArrList_product_details(productDetailsArrayList);
                    fragment.setArguments(addbund);
                    FragmentManager fm = getActivity().getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    // add rather than replace, so this fragment stays underneath, and pressing
                    // back pops the product screen to reveal it.
                    ft.add(R.id.content_frame, fragment);
                    ft.addToBackStack("Products");
                    ft.commit();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 when the adapter was given a null list.
            return MyArrList_category_details != null ? MyArrList_category_details.size() : 0;
        }
    }

    /**
     * Fetches the server's product update date and compares it with the stored one to decide
     * whether the next init must refetch.
     */
    private void getProductUpdatedDate() {
        try {
            StringRequest sr = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url + "getProductUpdatedDate",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            try {
                                if (getActivity() != null) {
                                    SharedPreferences sharedpreferences = getActivity().getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE);
                                    // On a first run nothing is stored, so any non-empty response
                                    // counts as a change and sets the flag.
                                    String productUpdatedDateSP = sharedpreferences.getString("productUpdatedDate", "");
                                    SharedPreferences.Editor editor = sharedpreferences.edit();
                                    // Flag a product refresh when the server date changed
                                    if (!productUpdatedDateSP.equals(response)) {
                                        editor.putBoolean("isGetProduct", true);
                                        editor.putString("productUpdatedDate", response);
                                        editor.commit();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                // Errors are ignored, and both the flag and the stored date stay as they were.
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }
            };
            sr.setRetryPolicy(new DefaultRetryPolicy(25000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // The outer try also covers this call, so a failure while queueing is logged rather
            // than thrown.
            RequestQueue requestQueue = ((App) getActivity().getApplication()).getRequestQueue();
            requestQueue.add(sr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        // Paired with ClassGlobal.getOnPauseBackground in onPause.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPauseBackground();
        super.onPause();
    }
}
