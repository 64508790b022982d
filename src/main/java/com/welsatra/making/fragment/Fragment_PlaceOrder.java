/*
 * Shows the cart rows stored in a local greenDAO table, lets the user change quantities or delete
 * rows, and submits the whole cart as one order through Retrofit. onCreateView inflates the
 * layout, and inIt reads the employee and order type from preferences, binds the views and loads
 * the cart through getProductsInCart, which also recomputes the total in setGrandTotal. The
 * adapter writes every row edit to the DAO, then either recomputes the total or reloads the whole
 * list. productArrayList is the shared state read by the adapter, the total and the order payload.
 * After a confirmed order succeeds, the table is emptied, Act_Home is started and the host
 * activity finishes.
 */
package com.welsatra.making.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;
import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.welsatra.greendaodb.TblCartProducts;
import com.welsatra.greendaodb.TblCartProductsDao;
import com.welsatra.making.activity.Act_Home;
import com.welsatra.model.BaseRetroResponse;
import com.welsatra.utils.App;
import com.welsatra.utils.MyRetrofit;

import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_PlaceOrder extends Fragment {

    View rootView;
    RecyclerView recyclerView;
    /**
     * Stays null until getProductsInCart runs. The adapter binds these same entity objects, so row
     * edits change the list entries in place.
     */
    List<TblCartProducts> productArrayList;
    /**
     * Created when the field is initialised, so it can be attached before any data exists. It
     * reads productArrayList from the outer class rather than holding its own copy.
     */
    ProductRecyclerAdapter recyclerAdapter= new ProductRecyclerAdapter();
    /**
     * Sum of all row quantities. setGrandTotal rebuilds it from zero, and placeOrder sends it as
     * totalQuantity.
     */
    int grandQty = 0;
    TextView tvGrandTotalQty;
    Button btnPlaceOrder;
    /**
     * Read once in inIt from preferences and sent unchanged with the order.
     */
    String strOrderTypeId, strOrderType, strEmpId;

    /**
     * Set in inIt from the application's DAO session. Every load, update and delete in this class
     * goes through it.
     */
    TblCartProductsDao tblCartProductsDao = null;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.xml_placed_order, container, false);
        inIt();
        return rootView;
    }

    private void inIt() {

        // Each missing key falls back to an empty string, and that value is sent as-is in the
        // order request.
        SharedPreferences sharedPref = getActivity().getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE);
        strEmpId = sharedPref.getString("user_id", "");
        strOrderType = sharedPref.getString("orderType", "");
        strOrderTypeId = sharedPref.getString("orderTypeId", "");

        // Casts the application context to App, so the host application must be that class.
        tblCartProductsDao = ((App) getActivity().getApplicationContext()).getDaoSession().getTblCartProductsDao();

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        tvGrandTotalQty = (TextView) rootView.findViewById(R.id.tvGrandTotal);
        btnPlaceOrder = (Button) rootView.findViewById(R.id.btnPlaceOrder);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is attached before the list loads. getItemCount reports zero until then.
        recyclerView.setAdapter(recyclerAdapter);

        // The dialog cannot be dismissed by tapping outside it, so the user must choose. Only Yes
        // calls placeOrder.
        btnPlaceOrder.setOnClickListener(v -> {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Place Order");
            builder.setCancelable(false);
            builder.setMessage("Are you sure you want to place this order?");
            builder.setPositiveButton("Yes", (dialog, which) -> placeOrder());
            builder.setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss());
            builder.create().show();
        });

        // Runs last, so tvGrandTotalQty is already bound when setGrandTotal writes to it.
        getProductsInCart();


    }

    /**
     * Reloads the entire table, recomputes the total and redraws every row. When the cart is
     * empty, for example after the last row is deleted, it pops this fragment off the back stack.
     * Any exception is only logged.
     */
    private void getProductsInCart(){

            try{
                productArrayList = tblCartProductsDao.loadAll();
                setGrandTotal();
                recyclerAdapter.notifyDataSetChanged();
                if(productArrayList.size()<=0){
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
    }

    /**
     * Shows a blocking progress dialog, serialises the current list with Gson and posts it with
     * the order fields as a string map. Both callbacks dismiss the dialog first.
     */
    private void placeOrder() {

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(R.string.app_name);
        progressDialog.setMessage("Wait while loading..!!");
        progressDialog.setCancelable(false);
        progressDialog.show();

        try{
            // The TypeToken gives Gson the element type of the list, so every field of each
            // TblCartProducts entity is written into the JSON array.
            JsonArray productJsonArray = new Gson().toJsonTree(productArrayList, new TypeToken<List<TblCartProducts>>() {}.getType()).getAsJsonArray();

            HashMap<String, String> param = new HashMap<>();
            param.put("empId", strEmpId);
            // Uses the value from the last setGrandTotal run. For example, rows with quantities 2
            // and 3 send "5".
            param.put("totalQuantity", String.valueOf(grandQty));
            param.put("orderType", strOrderType);
            param.put("orderTypeId", strOrderTypeId);
            param.put("productJsonString", productJsonArray.toString());

            MyRetrofit.getRetrofitAPI().placeOrder(param)
                    .enqueue(new Callback<BaseRetroResponse<String>>() {
                        @Override
                        public void onResponse(Call<BaseRetroResponse<String>> call, Response<BaseRetroResponse<String>> response) {
                            progressDialog.dismiss();
                            try{
                                // Counts as success only when the body exists, its status is true
                                // and its result equals "success". Any other response shows the
                                // server's message.
                                if(response.body()!=null && response.body().getStatus() && response.body().getResult().equals("success")) {

                                    // The cart is emptied only after a confirmed success, so a
                                    // failed call leaves the rows in place for another attempt.
                                    clearCartProducts();

                                    // Opens a fresh Act_Home and finishes the activity that hosts
                                    // this fragment.
                                    Intent myIntent = new Intent(getActivity(), Act_Home.class);
                                    startActivity(myIntent);
                                    getActivity().finish();

                                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                }else {
                                    Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e){
                                // Any exception while handling the response is logged and the
                                // generic error text is shown.
                                e.printStackTrace();
                                Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onFailure(Call<BaseRetroResponse<String>> call, Throwable t) {
                            // Covers network or conversion failures. The cart is left unchanged.
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                        }
                    });

        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    private void clearCartProducts(){
        try{
            // Removes every row in the cart table. Errors are only logged.
            tblCartProductsDao.deleteAll();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Resets the total and sums the quantities of all rows. If the list is null, the exception is
     * caught and the label keeps its old text.
     */
    private void setGrandTotal() {
        try {
            grandQty = 0;
            for (int i = 0; i < productArrayList.size(); i++) {
                TblCartProducts tblCartProducts = productArrayList.get(i);
                tblCartProducts.getQuantity();
                grandQty = grandQty + tblCartProducts.getQuantity();
            }
            tvGrandTotalQty.setText(String.valueOf(grandQty));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each row is bound to the entity object held in productArrayList. Quantity changes are made
     * on that object and then persisted.
     */
    private class ProductRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_cart_old, viewGroup, false);
            return new RecyclerViewHolder(view);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(final RecyclerViewHolder holder, int position) {

            final TblCartProducts product = productArrayList.get(position);

            holder.tvProductName.setText(product.getProductName());
            // The rate shows the MRP after the rupee sign. The line total is rounded to two places
            // through ClassGlobal.round.
            holder.tvRatePerProduct.setText("\u20B9." + product.getMrp() + "/-");
            holder.tvProductTotalAmount.setText("\u20B9." + ClassGlobal.round(product.getTotalAmount(), 2) + "/-");
            holder.tvQty.setText(String.valueOf(product.getQuantity()));

            // Adds one to the quantity and recomputes the line total as quantity times MRP. For
            // example, quantity 2 at 50.0 becomes 3 and 150.0. The row's labels update at once,
            // then the entity is saved and the grand total rebuilt.
            holder.imgAdd.setOnClickListener(view->{

                int qty = product.getQuantity();

                qty = qty + 1;

                float totalAmount = qty * product.getMrp();

                product.setQuantity(qty);
                product.setTotalAmount(totalAmount);

                holder.tvQty.setText(String.valueOf(product.getQuantity()));
                holder.tvProductTotalAmount.setText("\u20B9." + product.getTotalAmount() + "/-");

                try{
                    product.setQuantity(qty);
                    product.setTotalAmount(totalAmount);

                    tblCartProductsDao.update(product);
                    setGrandTotal();
                }catch (Exception e){
                    e.printStackTrace();
                }
            });

            // Subtracts one from the quantity and recomputes the line total the same way as the
            // add button, updating the row's labels before anything is saved.
            holder.imgMinus.setOnClickListener(view->{

                int qty = product.getQuantity();

                qty = qty - 1;

                float totalAmount = qty * product.getMrp();

                product.setQuantity(qty);
                product.setTotalAmount(totalAmount);

                holder.tvQty.setText(String.valueOf(product.getQuantity()));
                holder.tvProductTotalAmount.setText("\u20B9." + product.getTotalAmount() + "/-");

                // When a quantity of 1 drops to 0, the row is deleted by its product id rather
                // than saved. The full reload that follows may close the fragment if the cart is
                // now empty.
                if (qty == 0) {
                    try {
                        tblCartProductsDao.deleteByKey(product.getProductId());
                        getProductsInCart();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // For any quantity still above zero, the entity is updated in place and only
                    // the total is recomputed, with no full reload.
                    try {
                        product.setQuantity(qty);
                        product.setTotalAmount(totalAmount);

                        tblCartProductsDao.update(product);
                        setGrandTotal();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            });

            // After confirmation, deletes the row using its product id as the key, then reloads
            // the list so positions and the total match the table. No leaves everything unchanged.
            holder.imgDelete.setOnClickListener(v -> new AlertDialog.Builder(getActivity())
                    .setMessage("Are you sure you want to delete?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", (dialog, which) -> {
                        try {
                            tblCartProductsDao.deleteByKey(product.getProductId());
                            getProductsInCart();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    })
                    .setNegativeButton("No", (dialog, which) -> {
                    })
                    .show());
        }

        @Override
        public int getItemCount() {
            // The null check keeps the RecyclerView from failing before the first load.
            return productArrayList != null ? productArrayList.size() : 0;
        }

    }

    /**
     * Caches the views of one list_item_cart_old row, so binding does not repeat findViewById
     * lookups.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tvProductName, tvQty, tvProductTotalAmount, tvRatePerProduct;
        ImageView imgDelete, imgAdd, imgMinus;

        RecyclerViewHolder(View view) {
            super(view);
            imgDelete = (ImageView) view.findViewById(R.id.imgDelete);
            tvProductName = (TextView) view.findViewById(R.id.tvProductName);
            tvRatePerProduct = (TextView) view.findViewById(R.id.tvRatePerProduct);
            imgMinus = (ImageView) view.findViewById(R.id.imgMinus);
            tvQty = (TextView) view.findViewById(R.id.tvQty);
            imgAdd = (ImageView) view.findViewById(R.id.imgAdd);
            tvProductTotalAmount = (TextView) view.findViewById(R.id.tvProductTotalAmount);

        }
    }

    @Override
    public void onResume() {
        // The ClassGlobal hook runs before the superclass's onResume, and its pause counterpart
        // also runs before the superclass call.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }

    @Override
    public void onPause() {
        ClassGlobal.getOnPauseBackground();
        super.onPause();
    }

}
