/*
 * Shows a crop's products in a RecyclerView and opens a full-screen pager on the tapped product. A
 * caller may hand over the list through setMyArrList_product_details, and init stores it in the
 * arguments under "products" on the first run, so a re-created fragment reads the same list back;
 * crop_id and crop_name come from the same arguments. getProductDetails can instead refill the
 * shared list from a Volley POST carrying the crop id and rebuild the adapter. Each row binds a
 * name, short details and an image loaded with Picasso, and a tap passes the whole list and the
 * row index to Fragment_Product_FullScreen_Product.
 */
package com.welsatra.making.fragment;

import android.app.ProgressDialog;
import android.content.Context;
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
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.welsatra.model.Product;
import com.welsatra.utils.App;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Product extends Fragment {
    View rootview;
    int cropId;
    String cropName;
    ProgressDialog dialog;
    RecyclerView rv_product;
    ProductsAdapter productsArrayAdapter;

    /**
     * Starts empty, so a fragment given no list and no saved arguments shows the no-records toast
     * instead of rows. The adapter keeps a reference to whatever list this field holds when it is
     * built, and the row tap passes that same reference on.
     */
    ArrayList<Product> MyArrList_product_details = new ArrayList<Product>();

    /**
     * Only replaces the reference, and it has to be called before the view is created, because
     * init reads the field then and puts it into the arguments.
     */
    public void setMyArrList_product_details(ArrayList<Product> MyArrList_product_details) {
        this.MyArrList_product_details = MyArrList_product_details;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootview = inflater.inflate(R.layout.xml_product, container, false);
        // init looks up views inside rootview, so it has to run after the inflate.
        init();
        return rootview;
    }

    public void init() {
        // ClassGlobal.ll_appbar is a static view shared across screens; it and the activity's logo
        // and menu bars are made visible each time this list is built, which requires the fragment
        // to be attached so getActivity is non-null.
        ClassGlobal.ll_appbar.setVisibility(View.VISIBLE);
        LinearLayout ll_logo = (LinearLayout) getActivity().findViewById(R.id.ll_logo);
        LinearLayout ll_menu = (LinearLayout) getActivity().findViewById(R.id.ll_menu);
        ll_menu.setVisibility(View.VISIBLE);
        ll_logo.setVisibility(View.VISIBLE);
        if (getArguments() != null) {
            cropId = getArguments().getInt("crop_id");
            cropName = getArguments().getString("crop_name");
            TextView tv_logo = (TextView) getActivity().findViewById(R.id.tv_logo);
            // The system re-creates this fragment without calling the setter, so the list is kept
            // in the arguments.
            if (!getArguments().containsKey("products")) {
                getArguments().putSerializable("products", MyArrList_product_details);
            }
            // The containsKey check above keeps a later init from overwriting a saved list with
            // the field, which is a fresh empty list after re-creation; this read then makes the
            // field point at the list held in the arguments.
            MyArrList_product_details = (ArrayList<Product>) getArguments().getSerializable("products");
        }
        rv_product = (RecyclerView) rootview.findViewById(R.id.rv_product);
        // With zero products the RecyclerView is left without an adapter and only a toast is
        // shown.
        if (MyArrList_product_details.size()>0)
        {
              // setHasFixedSize tells the RecyclerView that its own size does not depend on the
              // adapter contents, so item changes need not trigger a full relayout.
              rv_product.setHasFixedSize(true);
              productsArrayAdapter = new ProductsAdapter(getActivity(), MyArrList_product_details);
              LinearLayoutManager llm = new LinearLayoutManager(getActivity());
              rv_product.setLayoutManager(llm);
              rv_product.setItemAnimator(new DefaultItemAnimator());
              rv_product.setAdapter(productsArrayAdapter);
              productsArrayAdapter.notifyDataSetChanged();
        }
        else
        {
              Toast.makeText(getActivity(),"No Match Record Found",Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows a non-cancelable progress dialog, posts fld_crop_id to Base_Url plus
     * get_product_details, and on reply rebuilds MyArrList_product_details from a JSON array of
     * product objects. Both listeners dismiss the dialog first, so it closes whether the reply
     * parses or not. The callbacks use getActivity, so the fragment is expected to still be
     * attached when the reply arrives.
     */
    private void getProductDetails() {
        dialog = new ProgressDialog(getActivity());
        dialog.setTitle(R.string.app_name);
        dialog.setMessage("Loading Product List");
        dialog.setCancelable(false);
        dialog.show();


        StringRequest stringRequest = new StringRequest(Request.Method.POST, ClassGlobal.Base_Url+"get_product_details",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        dialog.dismiss();
                        // Clearing before parsing means a reply that breaks partway leaves only
                        // the products read before the failing element, and the catch below skips
                        // the adapter rebuild.
                        MyArrList_product_details.clear();
                        try {
                            JSONArray mainJSON = new JSONArray(response);

                            for (int i = 0; i < mainJSON.length(); i++) {
                                HashMap<String, String> json_data = new HashMap<>();
                                JSONObject jsonObject = mainJSON.getJSONObject(i);
                                Product product = new Product();
                                // getString throws JSONException when a key is missing, which ends
                                // the whole loop rather than just skipping this product.
                                product.setFld_product_id(jsonObject.getString("fld_product_id"));
                                product.setFld_product_name(jsonObject.getString("fld_product_name"));
                                product.setFld_product_path(jsonObject.getString("fld_product_path"));
                                product.setFld_product_contents(jsonObject.getString("fld_product_contents"));
                                product.setFld_product_dosage(jsonObject.getString("fld_product_dosage"));
                                MyArrList_product_details.add(product);
                            }
                            if (MyArrList_product_details.size()>0)
                            {
                                // Same setup as in init; each successful reply attaches a new
                                // adapter and layout manager.
                                rv_product.setHasFixedSize(true);
                                productsArrayAdapter = new ProductsAdapter(getActivity(), MyArrList_product_details);
                                LinearLayoutManager llm = new LinearLayoutManager(getActivity());
                                rv_product.setLayoutManager(llm);
                                rv_product.setItemAnimator(new DefaultItemAnimator());
                                rv_product.setAdapter(productsArrayAdapter);
                                productsArrayAdapter.notifyDataSetChanged();
                            }
                            else
                            {
                                Toast.makeText(getActivity(),"No Match Record Found",Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.dismiss();
                        // Timeouts and lost connections share one message; auth, plain network and
                        // parse errors only close the dialog and show nothing.
                        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                            Toast.makeText(getActivity(), "Time Out Error.!", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof AuthFailureError) {
                        } else if (error instanceof ServerError) {
                            Toast.makeText(getActivity(), "Server Error", Toast.LENGTH_SHORT).show();
                        } else if (error instanceof NetworkError) {
                        } else if (error instanceof ParseError) {
                        }
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as form fields in the POST body, so crop id 12 goes out as
                // fld_crop_id=12.
                Map<String, String> paramsV = new HashMap<>();
                paramsV.put("fld_crop_id", String.valueOf(cropId));
                return paramsV;
            }
        };
        // A 25000 ms initial timeout. With Volley's default single retry and backoff multiplier of
        // 1, the retry waits 25000 + 25000 × 1 = 50000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                25000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue comes from the application object, so the activity's application must be an
        // App instance or this cast throws.
        RequestQueue requestQueue = ((App) getActivity().getApplication()).getRequestQueue();
        requestQueue.add(stringRequest);
    }

    @Override
    public void onResume() {
        // The ClassGlobal hook runs before super on every resume of this screen, and onPause calls
        // its counterpart.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPauseBackground();
        super.onPause();
    }


    /**
     * Binds each Product to a list_item_product row. It reads the list it was given at
     * construction, so the row count follows that list's current size.
     */
    private class ProductsAdapter extends RecyclerView.Adapter<ProductsAdapter.MyViewHolder>
    {
        ArrayList<Product> MyArrList_product_details;
        Context mContext;
        public ProductsAdapter(Context mContext,ArrayList<Product> MyArrList_product_details) {
            this.MyArrList_product_details=MyArrList_product_details;
            this.mContext=mContext;
        }

        /**
         * Only iv_product, tv_product_name, tv_short_details and progressView are looked up here;
         * the other declared views stay null until something calls findViewById for them.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
          public TextView tv_product_name,tv_short_details,tv_success_stories,tv_crops,tv_dose;
          public ImageView iv_product,iv_product_name;
          View view;
          int position;
          ProgressBar progressView;

            public MyViewHolder(View v) {
                super(v);
                this.view = v;
                iv_product = (ImageView) v.findViewById(R.id.iv_product);
                tv_product_name = (TextView) v.findViewById(R.id.tv_product_name);
                tv_short_details = (TextView) v.findViewById(R.id.tv_short_details);
                progressView=(ProgressBar)v.findViewById(R.id.progressView);
            }
        }
        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent,int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_product, parent, false);
            return new MyViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
          String fld_product_id = MyArrList_product_details.get(position).getFld_product_id();
          String fld_product_name = MyArrList_product_details.get(position).getFld_product_name();
          String fld_product_path = MyArrList_product_details.get(position).getFld_product_path();
          String fld_product_short_details = MyArrList_product_details.get(position).getFld_product_short_details();

            // Spaces in the file name are encoded for the image URL
            final String fld_product_path_space = fld_product_path.replaceAll(" ","%20");
            holder.tv_product_name.setText(fld_product_name);
            holder.tv_short_details.setText(fld_product_short_details);
            holder.position=position;
            // A blank or all-space path skips the network load and shows the noimage placeholder.
            // A path such as "seed mix.png" is loaded from IMAGE_URL + "products/seed%20mix.png".
            if (fld_product_path.trim().length()>0)
            {
                String product_path= ClassGlobal.IMAGE_URL+"products/"+fld_product_path_space;
                try {
                    // The spinner is shown before the load, and both callbacks hide it, so it is
                    // gone once Picasso reports success or failure.
                    holder.progressView.setVisibility(android.view.View.VISIBLE);
                    holder.iv_product.setVisibility(android.view.View.VISIBLE);

                    // Held in a final local so the anonymous callback can reach it.
                    final ProgressBar progress=holder.progressView;
                    Picasso.get().load(product_path).into(holder.iv_product, new Callback() {
                        @Override
                        public void onSuccess() {
                            progress.setVisibility(android.view.View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            progress.setVisibility(android.view.View.GONE);
                            holder.iv_product.setImageResource(R.mipmap.noimage);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                holder.iv_product.setVisibility(android.view.View.VISIBLE);
                holder.progressView.setVisibility(android.view.View.GONE);

                // A load still pending for this recycled row would overwrite the placeholder.
                Picasso.get().cancelRequest(holder.iv_product);
                holder.iv_product.setImageResource(R.mipmap.noimage);
            }
            // A new listener is set on every bind, replacing the one left from the row's previous
            // data.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);

                    Fragment_Product_FullScreen_Product f=new Fragment_Product_FullScreen_Product();
                    f.setArguments(bundle);
                    // The full-screen fragment receives the same list object and the tapped index,
                    // and it keeps both in its own arguments.
                    f.setMyArrList_product_details(MyArrList_product_details);

                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // add rather than replace keeps this list under the pager, and addToBackStack
                    // lets Back remove the pager and return here.
                    transaction.add(R.id.content_frame, f);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });

        }
        @Override
        public int getItemCount() {
            // A null list counts as zero rows instead of throwing.
            return MyArrList_product_details != null ? MyArrList_product_details.size() : 0;
        }
    }

}
