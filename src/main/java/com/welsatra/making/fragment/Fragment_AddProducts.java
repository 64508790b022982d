/*
 * Shows a product catalogue by category, lets the user pick a dealer and build a cart, then opens
 * the order screen. On start it fetches dealers and categories from the server. It shows the
 * selected category's products and filters them by the search text after a typing pause. Each add,
 * plus or minus tap writes the product's quantity and amount into the cart table, keyed by product
 * id, and refreshes the total quantity. Rows read their quantity back from that table on each
 * bind. The fields productArrayList, productFilteredArrayList, productName and
 * selectedCategoryPosition are shared by the search, the category tabs and the product rows, and
 * decide which list is on screen.
 */
package com.welsatra.making.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.welsatra.greendaodb.TblCartProducts;
import com.welsatra.greendaodb.TblCartProductsDao;
import com.welsatra.model.BaseRetroResponse;
import com.welsatra.model.Category;
import com.welsatra.model.DealerName;
import com.welsatra.model.Product;
import com.welsatra.utils.App;
import com.welsatra.utils.Class_ConnectionDetector;
import com.welsatra.utils.MyRetrofit;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_AddProducts extends Fragment {

    Class_ConnectionDetector cd;
    View rootView;
    ProductRecyclerAdapter recyclerAdapter;
    /**
     * Holds no list of its own; it reads categoryArrayList and selectedCategoryPosition on every
     * bind, so replacing that field and calling notifyDataSetChanged is enough to redraw the tabs.
     */
    CategoryRecyclerAdapter categoryRecyclerAdapter = new CategoryRecyclerAdapter();
    RecyclerView recyclerView;
    RecyclerView recyclerViewCategories;
    ArrayList<Category> categoryArrayList = new ArrayList<>();
    /**
     * Index into categoryArrayList. It sets the highlighted tab, the list loaded after the fetch,
     * and the category id stored when a product is added. Starting at 0 makes the first category
     * show after loading.
     */
    int selectedCategoryPosition = 0;
    Context mContext;
    TextView tvGrandTotalQty;
    Button btnConfirmOrder;
    AutoCompleteTextView productAutocomplete, dealerAutocomplete;
    /**
     * A single reused buffer. performSearch clears and refills it, and its emptiness together with
     * productName decides which path a category tap takes.
     */
    ArrayList<Product> productFilteredArrayList = new ArrayList<>();
    /**
     * Written on the UI thread at each text change and read later by the delayed search task, so
     * the newest text is the one searched.
     */
    String productName = "";
    TblCartProductsDao tblCartProductsDao;
    ArrayAdapter<String> arrayadapter_type;
    ArrayAdapter<DealerName> dealerNameArrayAdapter;
    /**
     * strOutletId stays empty until a dealer is picked from the suggestions, and the confirm
     * button refuses to continue while it is empty.
     */
    String strUserId = "", strOutletId = "", strOutletName = "";
    /**
     * Products of the selected category. It is reassigned to the category's own list after the
     * fetch and on each tab tap, and it is also the source the search filters.
     */
    ArrayList<Product> productArrayList = new ArrayList<>();
    /**
     * Runs the search once typing pauses; cancelled with the view.
     */
    Timer timer = new Timer();
    /**
     * Labels for the visit type adapter built in inIt; the first entry is a prompt rather than a
     * real type.
     */
    public static class VISIT_TYPE {

        public static String VISITTYPE = "Select type";
        public static String DEALER = "dealer";
        public static String DOCTER = "docter";
        public static String FARMER = "farmer";

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.xml_add_products_old, container, false);
        cd=new Class_ConnectionDetector(getActivity());
        // inIt looks up every view through rootView, so it must run after the layout is inflated.
        inIt();
        return rootView;
    }

    private void inIt() {

        // Falls back to "0" when no user id is stored; the value is sent as user_id in the dealer
        // request.
        strUserId = getActivity().getSharedPreferences("MULTIMOL",Context.MODE_PRIVATE).getString("user_id","0");

        mContext = rootView.getContext();
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerAdapter = new ProductRecyclerAdapter(productArrayList);
        recyclerViewCategories = rootView.findViewById(R.id.recyclerViewCategories);
        tvGrandTotalQty = rootView.findViewById(R.id.tvGrandTotal);
        btnConfirmOrder = rootView.findViewById(R.id.btnConfirmOrder);
        productAutocomplete = rootView.findViewById(R.id.productAutocomplete);
        dealerAutocomplete = rootView.findViewById(R.id.dealerAutocomplete);
        // The cart lives in this DAO's table, not in the fragment, so quantities survive the view
        // being rebuilt and are read back in onBindViewHolder.
        tblCartProductsDao = ((App) getActivity().getApplicationContext()).getDaoSession().getTblCartProductsDao();


        // Both requests start only when a connection is reported. Offline, the category and
        // product lists stay empty with no message, though the cart total below still shows.
        if(cd.isConnectingToInternet()){
            getDealerDetails();
            getProducts();
        }


        //array adapter for visit types
        arrayadapter_type = new ArrayAdapter<String>(getActivity(), R.layout.spinner_dropdown);
        arrayadapter_type.setDropDownViewResource(R.layout.spinner_dropdown);
        arrayadapter_type.add(VISIT_TYPE.VISITTYPE);
        arrayadapter_type.add(VISIT_TYPE.DEALER);
        arrayadapter_type.add(VISIT_TYPE.DOCTER);
        arrayadapter_type.add(VISIT_TYPE.FARMER);

        // Categories scroll as a horizontal tab strip above the vertical product list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerViewCategories.setLayoutManager(layoutManager);
        recyclerViewCategories.setAdapter(categoryRecyclerAdapter);

        RecyclerView.LayoutManager layoutManagerProducts = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManagerProducts);

        productAutocomplete.addTextChangedListener(new TextWatcher() {

            // Each keystroke restarts this wait, so a search runs only after 500 ms without
            // typing.
            private final long DELAY = 500; // milliseconds

            @Override

            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }


            @Override

            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }


            @Override

            public void afterTextChanged(final Editable s) {

                try {

                    productName = productAutocomplete.getText().toString().trim();
                    // A cancelled java.util.Timer cannot schedule again, so a new one is made each
                    // time. Cancelling drops the pending search: typing "pa" then "par" within 500
                    // ms runs only the search for "par".
                    timer.cancel();
                    timer = new Timer();
                    timer.schedule(

                            new TimerTask() {

                                @Override

                                public void run() {


                                    try {

                                        // Timer tasks run on the timer's own thread, and views and
                                        // adapters may only be changed on the UI thread. If the
                                        // fragment is detached, getActivity() is null and the
                                        // exception is caught and printed.
                                        getActivity().runOnUiThread(new Runnable() {


                                            @Override

                                            public void run() {

                                                // Clearing the box puts back the full list of the
                                                // current category instead of running an empty
                                                // search.
                                                if (productName.length() > 0) {

                                                    performSearch(productName.trim().toLowerCase(), productArrayList);


                                                } else {

                                                    recyclerAdapter = new ProductRecyclerAdapter(productArrayList);
                                                    recyclerView.setAdapter(recyclerAdapter);

                                                }
                                            }
                                        });
                                    } catch (Exception e) {

                                        e.printStackTrace();

                                    }
                                }
                            },
                            DELAY
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        dealerAutocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {


                try {


                    // Takes the tapped dealer from the adapter that supplies the suggestions.
                    DealerName dealerName = dealerNameArrayAdapter.getItem(position);

                    if (dealerName != null) {

                        strOutletId = dealerName.getOutlet_id();
                        strOutletName = dealerName.getFld_outlet_person();
                        // Replaces the typed text with the chosen dealer's person name.
                        dealerAutocomplete.setText(strOutletName);

                        // commit writes synchronously, so the chosen outlet id is stored under
                        // "orderTypeId" before anything else reads the preferences.
                        SharedPreferences.Editor sd = getActivity().getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE).edit();
                        sd.putString("orderTypeId", strOutletId);
                        sd.commit();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        btnConfirmOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart is checked first; the dealer is only checked once at least one cart row
                // exists.
                if(tblCartProductsDao.loadAll().size() == 0) {

                    AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
                    builder1.setMessage("Yet No Products Added in Cart.!");
                    builder1.setPositiveButton(
                            "Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    builder1.setCancelable(false);
                    builder1.setTitle(getResources().getString(R.string.app_name));
                    AlertDialog alert11 = builder1.create();
                    alert11.show();

                } else {

                    if (strOutletId.length() == 0) {
                        Toast.makeText(getActivity(), "Please Select Dealer..!", Toast.LENGTH_SHORT).show();
                    } else {

                        Fragment_PlaceOrder fragment_placeOrder = new Fragment_PlaceOrder();
                        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                        // replace plus addToBackStack means Back returns here. The view is then
                        // rebuilt, so inIt runs again and both lists are fetched again.
                        fragmentTransaction.replace(R.id.content_frame, fragment_placeOrder);
                        fragmentTransaction.addToBackStack("");
                        fragmentTransaction.commit();

                    }


                }
            }
        });

        // Shows the total quantity already in the cart right away, without waiting for the
        // network.
        setGrandTotal();
    }

    /**
     * The waiting dialog cannot be cancelled by the user; both Retrofit callbacks dismiss it
     * before reading the reply.
     */
    public  void getDealerDetails() {

        //initialize the dialog.
        final ProgressDialog waitingDialog = new ProgressDialog(getActivity());
        waitingDialog.setTitle(R.string.app_name);
        waitingDialog.setMessage("Wait while loading..!!");
        waitingDialog.setCancelable(false);
        waitingDialog.show();
        try {
            HashMap<String, String> params = new HashMap<>();
            params.put("user_id", strUserId);
            // enqueue runs the request in the background, and on Android Retrofit delivers the
            // callbacks on the main thread, so they can touch views directly.
            MyRetrofit.getRetrofitAPI().get_dealer_details(params).enqueue(new Callback<BaseRetroResponse<ArrayList<DealerName>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Response<BaseRetroResponse<ArrayList<DealerName>>> response) {
                    waitingDialog.dismiss();

                    // A true status fills the dealer list. A false status shows the server's
                    // message. A missing body, as on an HTTP error reply, shows the generic error
                    // text.
                    if (response.body() != null && response.body().getStatus()) {
                        parseResponseFormData(response.body());
                    } else if (response.body() != null) {
                        Toast.makeText(getActivity(), response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Throwable t) {
                    waitingDialog.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void parseResponseFormData(BaseRetroResponse<ArrayList<DealerName>> response) {
        // The dealer adapter is built only when the reply has a non-empty message. Otherwise
        // dealerNameArrayAdapter stays null and the dealer box offers no suggestions.
        if (response != null&&(!response.getMessage().isEmpty()))
        {
            try {
                dealerNameArrayAdapter = new ArrayAdapter<DealerName>(getActivity(), R.layout.spinner_dropdown);
                dealerNameArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                // ArrayAdapter shows each DealerName by its toString(), so that method decides the
                // suggestion text and what the autocomplete filters on.
                dealerNameArrayAdapter.addAll(response.getResult());

                dealerAutocomplete.setAdapter(dealerNameArrayAdapter);
                dealerNameArrayAdapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Case-insensitive substring match on product names; searchtext arrives already trimmed and
     * lowercased. For example, "para" matches "Paracetamol 500" because both sides are lowercased.
     * A product with a null name becomes "" and never matches, since the query is never empty
     * here.
     */
    private void performSearch(String searchtext, ArrayList<Product> allProductArrayList) {

        if (allProductArrayList != null) {

            productFilteredArrayList.clear();
            for (int i = 0; i < allProductArrayList.size(); i++) {

                String strProductName = allProductArrayList.get(i).getFld_product_name() != null ? allProductArrayList.get(i).getFld_product_name().trim().toLowerCase() : "";
                if (strProductName.contains(searchtext)) {
                    productFilteredArrayList.add(allProductArrayList.get(i));
                }
            }
        }
        // Both branches install a fresh adapter over the shared buffer; an empty result also shows
        // a toast. Refreshing the tab adapter redraws the highlight of the selected category.
        if (productFilteredArrayList.size() == 0) {
            Toast.makeText(getActivity(), "No Products Found.!", Toast.LENGTH_SHORT).show();
            recyclerAdapter = new ProductRecyclerAdapter(productFilteredArrayList);
            recyclerView.setAdapter(recyclerAdapter);
            categoryRecyclerAdapter.notifyDataSetChanged();
        } else {
            recyclerAdapter = new ProductRecyclerAdapter(productFilteredArrayList);
            recyclerView.setAdapter(recyclerAdapter);
            categoryRecyclerAdapter.notifyDataSetChanged();
        }
    }

    private void getProducts() {
        //initialize the dialog.
        final ProgressDialog waitingDialog = new ProgressDialog(getActivity());
        waitingDialog.setTitle(R.string.app_name);
        waitingDialog.setMessage("Wait while loading..!!");
        waitingDialog.setCancelable(false);
        waitingDialog.show();
        try {
            HashMap<String, String> params = new HashMap<>();
            // The request sends an empty parameter map; the reply is the whole category tree, with
            // each category holding its products.
            MyRetrofit.getRetrofitAPI().getProducts(params).enqueue(new Callback<BaseRetroResponse<ArrayList<Category>>>() {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<Category>>> call, Response<BaseRetroResponse<ArrayList<Category>>> response) {
                    waitingDialog.dismiss();
                    try {
                        if (response.body() != null && response.body().getStatus()) {
                            // The field is replaced, not refilled, which works because the tab
                            // adapter reads the field on each bind.
                            categoryArrayList = response.body().getResult();
                            categoryRecyclerAdapter.notifyDataSetChanged();
                            // If the server returns no categories, get(0) throws. The catch below
                            // then shows the error toast and the product list stays as it was.
                            productArrayList = categoryArrayList.get(selectedCategoryPosition).getProduct();
                            recyclerAdapter = new ProductRecyclerAdapter(productArrayList);
                            recyclerView.setAdapter(recyclerAdapter);
                            recyclerAdapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getActivity(), "Something went wrong.!", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Uses mContext instead of getActivity() in this callback.
                        Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<Category>>> call, Throwable t) {
                    waitingDialog.dismiss();
                    Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
                }
            });
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.error_message, Toast.LENGTH_SHORT).show();
        }
    }

    private class ProductRecyclerAdapter extends RecyclerView.Adapter<RecyclerViewHolder> {

        /**
         * Keeps a reference to the list it is given rather than a copy. A new adapter is built
         * whenever the visible list changes.
         */
        ArrayList<Product> productArrayList= new ArrayList<>();

        public ProductRecyclerAdapter(ArrayList<Product> productArrayList) {
            this.productArrayList = productArrayList;
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_add_product_old, parent, false);
            return new RecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, int position) {
            Product product = productArrayList.get(position);
            // Loaded once per bind, keyed by the product id as a Long. Its presence decides
            // whether the row shows the quantity stepper or the add button.
            final TblCartProducts tblCartProducts = tblCartProductsDao.load(Long.valueOf(product.getFld_product_id()));
            holder.tvProductName.setText(product.getFld_product_name());
            holder.tvStrength.setText(": " + product.getFld_strength());
            holder.tvMrp.setText(": \u20B9 " + product.getFld_product_mrp());
            holder.tvNrv.setText(": "+String.valueOf(product.getFld_product_mrp()));
            // Cart values are copied onto the Product so that the plus and minus handlers start
            // from the stored quantity. Because rows are recycled, both branches must set the
            // visibility of both controls.
            if(tblCartProducts != null) {
                int qty = tblCartProducts.getQuantity();
                float totalAmt = tblCartProducts.getTotalAmount();
                product.setQuantity(qty);
                product.setTotalAmount(totalAmt);
                holder.tvQty.setText(String.valueOf(product.getQuantity()));
                holder.tvProductAmount.setText("Amount : \u20B9." + product.getTotalAmount()+"/-");
                holder.llQuantityAmount.setVisibility(View.VISIBLE);
                holder.btnAddToCart.setVisibility(View.GONE);
            } else {
                holder.llQuantityAmount.setVisibility(View.GONE);
                holder.btnAddToCart.setVisibility(View.VISIBLE);
            }
            holder.productImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bn = new Bundle();
                    // The image path gets the same "products/" prefix used for the thumbnail URL
                    // below.
                    bn.putString("imagePath", "products/"+product.getFld_product_path());
                    Fragment_FullScreenActivity_PlaceOrder screenActivity_placeOrder = new Fragment_FullScreenActivity_PlaceOrder();
                    screenActivity_placeOrder.setArguments(bn);
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // add rather than replace keeps this list in place under the full-screen
                    // image, and Back removes the image.
                    fragmentTransaction.add(R.id.content_frame, screenActivity_placeOrder);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            });
            // Only a non-empty path is loaded. The spinner is shown until Picasso reports success
            // or error, and an error shows the placeholder image.
            if(productArrayList.get(position).getFld_product_path() != null && !productArrayList.get(position).getFld_product_path().isEmpty()) {
                try {
                    holder.progressView.setVisibility(View.VISIBLE);
                    Picasso.get().load(ClassGlobal.IMAGE_URL+"products/"+productArrayList.get(position).getFld_product_path()).fit().into(holder.productImg, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            holder.progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            holder.progressView.setVisibility(View.GONE);
                            holder.productImg.setImageResource(R.mipmap.noimage);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // A load still pending for this recycled row would overwrite the placeholder.
                Picasso.get().cancelRequest(holder.productImg);
                holder.productImg.setImageResource(R.mipmap.noimage);
                holder.progressView.setVisibility(View.GONE);
            }
            holder.btnAddToCart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.llQuantityAmount.setVisibility(View.VISIBLE);
                    holder.btnAddToCart.setVisibility(View.GONE);
                    // A new cart line starts at quantity 1 with an amount equal to the MRP.
                    product.setQuantity(1);
                    product.setTotalAmount(product.getFld_product_mrp());
                    holder.tvQty.setText(String.valueOf(product.getQuantity()));
                    holder.tvProductAmount.setText("Amount : \u20B9." + product.getFld_product_mrp()+"/-");
                    try {
                        TblCartProducts tblCartProducts = new TblCartProducts();
                        tblCartProducts.setProductId(Long.valueOf(product.getFld_product_id()));
                        tblCartProducts.setProductName(product.getFld_product_name());
                        // Stores the id of the selected tab's category. Search results are drawn
                        // from that same category's list, so the id matches.
                        tblCartProducts.setCategoryId(categoryArrayList.get(selectedCategoryPosition).getFld_category_id());
                        tblCartProducts.setProductImage(product.getFld_product_path());
                        tblCartProducts.setProductDescription(product.getFld_product_description());
                        tblCartProducts.setMrp(product.getFld_product_mrp());
                        tblCartProducts.setQuantity(product.getQuantity());
                        tblCartProducts.setTotalAmount(product.getFld_product_mrp());
                        // insertOrReplace is keyed by product id, so adding a product again
                        // overwrites its row instead of duplicating it.
                        tblCartProductsDao.insertOrReplace(tblCartProducts);
                        setGrandTotal();
                    } catch (Exception e) {
                    }
                }
            });
            holder.imgAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The amount is recomputed from the MRP rather than added to, so it always
                    // equals quantity × MRP. For example, an MRP of 12.5 and a quantity going from
                    // 2 to 3 gives 37.5.
                    int qty = product.getQuantity()+1;
                    float totalAmt = qty*product.getFld_product_mrp();
                    product.setQuantity(qty);
                    product.setTotalAmount(totalAmt);
                    holder.tvQty.setText(String.valueOf(product.getQuantity()));
                    holder.tvProductAmount.setText("Amount : \u20B9." + String.valueOf(product.getTotalAmount()) +"/-");
                    try {
                        // The stored row is loaded and updated in place; its key does not change.
                        TblCartProducts cartProducts = tblCartProductsDao.load(Long.valueOf(product.getFld_product_id()));
                        cartProducts.setQuantity(qty);
                        cartProducts.setTotalAmount(totalAmt);
                        tblCartProductsDao.update(cartProducts);
                        setGrandTotal();
                    } catch (Exception e) {
                    }
                }
            });
            holder.imgSubstract.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int qty = product.getQuantity();
                    float totalAmount = product.getTotalAmount();
                    // At quantity 1, minus removes the product: the row is deleted and the add
                    // button returns. Otherwise the quantity drops by one and the amount is
                    // recomputed, so quantity 3 at MRP 10 becomes 2 and 20.0.
                    if(product.getQuantity() == 1) {
                        product.setQuantity(0);
                        product.setTotalAmount(0);
                        holder.llQuantityAmount.setVisibility(View.GONE);
                        holder.btnAddToCart.setVisibility(View.VISIBLE);
                        try {
                            tblCartProductsDao.deleteByKey(Long.valueOf(product.getFld_product_id()));
                            setGrandTotal();
                        } catch (Exception e) {
                        }
                    } else {
                        qty = qty-1;
                        totalAmount = qty*product.getFld_product_mrp();
                        product.setQuantity(qty);
                        product.setTotalAmount(totalAmount);
                        try {
                            TblCartProducts cartProducts = tblCartProductsDao.load(Long.valueOf(product.getFld_product_id()));
                            cartProducts.setQuantity(product.getQuantity());
                            cartProducts.setTotalAmount(product.getTotalAmount());
                            tblCartProductsDao.update(cartProducts);
                            setGrandTotal();
                        } catch (Exception e) {
                        }
                    }
                    // Runs after both branches. In the removal branch it writes 0 into a stepper
                    // that is already hidden.
                    holder.tvQty.setText(String.valueOf(product.getQuantity()));
                    holder.tvProductAmount.setText("Amount : \u20B9." + String.valueOf(product.getTotalAmount()) + "/-");
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows zero rows.
            return productArrayList != null ? productArrayList.size() : 0;
        }
    }

    /**
     * Caches each row's views once, so binding does not repeat findViewById.
     */
    private class RecyclerViewHolder extends RecyclerView.ViewHolder {

        ImageView productImg;
        TextView tvProductName, tvStrength, tvMrp, tvNrv, tvQty, tvProductAmount;
        ImageView imgSubstract, imgAdd;
        LinearLayout llQuantityAmount;
        Button btnAddToCart;
        ProgressBar progressView;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            productImg = itemView.findViewById(R.id.productImg);
            tvProductName = itemView.findViewById(R.id.tvProductName);
            tvStrength = itemView.findViewById(R.id.tvStrength);
            tvMrp = itemView.findViewById(R.id.tvMrp);
            tvNrv = itemView.findViewById(R.id.tvNrv);
            imgSubstract = itemView.findViewById(R.id.imgSubstract);
            tvQty = itemView.findViewById(R.id.tvQty);
            imgAdd = itemView.findViewById(R.id.imgAdd);
            tvProductAmount = itemView.findViewById(R.id.tvProductAmount);
            llQuantityAmount = itemView.findViewById(R.id.llQuantityAmount);
            progressView = itemView.findViewById(R.id.progressView);
            btnAddToCart = itemView.findViewById(R.id.btnAddToCart);
        }
    }

    private class CategoryRecyclerViewHolder extends RecyclerView.ViewHolder {

        TextView tvCategoryName;
        View view;
        LinearLayout ll_category;

        public CategoryRecyclerViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            tvCategoryName = itemView.findViewById(R.id.tvCategoryName);
            ll_category = itemView.findViewById(R.id.ll_category);
        }
    }

    private class CategoryRecyclerAdapter extends RecyclerView.Adapter<CategoryRecyclerViewHolder> {

        @Override
        public CategoryRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_addproducts_category, parent, false);
            return new CategoryRecyclerViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final CategoryRecyclerViewHolder holder, final int position) {
            // Width is reset to wrap content on every bind so each tab fits its own label.
            ViewGroup.LayoutParams params = holder.tvCategoryName.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.tvCategoryName.setLayoutParams(params);
            holder.tvCategoryName.setText(categoryArrayList.get(position).getFld_category_name().toUpperCase());
            // Only the tab at selectedCategoryPosition gets the selected background. The whole
            // strip is refreshed on each change so that the old tab loses the highlight.
            holder.ll_category.setBackground(selectedCategoryPosition == position ? getResources().getDrawable(R.drawable.selected_rounded_tab) : getResources().getDrawable(R.drawable.deselected_rounded_tab));
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no search text and no current matches, the tap just shows the new
                    // category's list. A search that found nothing still has text, so it goes to
                    // the else branch and re-runs in the new category.
                    if(productFilteredArrayList.size() == 0 && productName.equals("")) {
                        // getAdapterPosition() gives the row's position at tap time, which can
                        // differ from the position it was bound at.
                        selectedCategoryPosition = holder.getAdapterPosition();
                        productArrayList = categoryArrayList.get(selectedCategoryPosition).getProduct();
                        recyclerAdapter = new ProductRecyclerAdapter(productArrayList);
                        recyclerView.setAdapter(recyclerAdapter);
                        categoryRecyclerAdapter.notifyDataSetChanged();
                    } else {
                        selectedCategoryPosition = holder.getAdapterPosition();
                        productArrayList = categoryArrayList.get(selectedCategoryPosition).getProduct();
                        // The box is read again here because the debounced productName may be
                        // stale.
                        productName = productAutocomplete.getText().toString().trim();
                        // An empty category or empty text skips the search and shows the
                        // category's full list.
                        if (productName.length() > 0 && productArrayList != null && productArrayList.size() > 0) {
                            performSearch(productName.trim().toLowerCase(), productArrayList);
                        } else {
                            recyclerAdapter = new ProductRecyclerAdapter(productArrayList);
                            recyclerView.setAdapter(recyclerAdapter);
                            categoryRecyclerAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return categoryArrayList != null? categoryArrayList.size() : 0;
        }
    }

    /**
     * Sums quantities, not amounts, across every cart row. For example, 2 of one product and 3 of
     * another shows 5. Any error leaves the previous value shown.
     */
    private void setGrandTotal() {
        try {
            List<TblCartProducts> tblCartProductsList = tblCartProductsDao.loadAll();
            int grandTotal = 0;
            for (int i = 0; i < tblCartProductsList.size(); i++) {
                grandTotal += tblCartProductsList.get(i).getQuantity();
            }
            tvGrandTotalQty.setText(String.valueOf(grandTotal));

        } catch (Exception ex) {
        }
    }

    @Override
    public void onDestroyView() {
        // Stops a pending search task from running against views that are being destroyed.
        timer.cancel();
        super.onDestroyView();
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
