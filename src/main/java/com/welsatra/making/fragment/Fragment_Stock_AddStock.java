/*
 * Lets the user pick a dealer, a product category and a stock date, then fetches that dealer's
 * product stock and hands off to Fragment_Stock_SubmitStock. On view creation, init binds the
 * widgets, reads the user id from the "MULTIMOL" preferences, fills the date with today and, when
 * online, loads dealers and categories through Retrofit calls whose callbacks fill the adapters.
 * The dealer id, category id and month live in fields written by widget listeners and read by the
 * Next button, which checks them in that order before calling getProductStock. A successful stock
 * response rewrites the local greenDAO stock table and only then opens the next fragment with the
 * same three values as arguments.
 */
package com.welsatra.making.fragment;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputEditText;
import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.welsatra.greendaodb.TblStockProducts;
import com.welsatra.greendaodb.TblStockProductsDao;
import com.welsatra.model.BaseRetroResponse;
import com.welsatra.model.Category;
import com.welsatra.model.DealerName;
import com.welsatra.model.Product;
import com.welsatra.utils.App;
import com.welsatra.utils.Class_ConnectionDetector;
import com.welsatra.utils.MyRetrofit;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_Stock_AddStock extends Fragment
{
    //==========DECLARE VARIABLES======================================================================
    View rootView;
    /**
     * Checked before each network call; when it reports no connection at start-up neither list is
     * fetched, the dealer and category fields stay empty, and later the Next button does nothing
     * once its checks pass.
     */
    Class_ConnectionDetector cd;

    /**
     * Its trimmed text is sent as stockDate and passed on in the bundle, so the dd-MM-yyyy shape
     * set here is what the server and the next fragment receive.
     */
    TextInputEditText etStockDate;
    AutoCompleteTextView atvDealerName;
    Spinner spCategory;
    Button btnNext;

    /**
     * Shared between selectDate and the listener it creates, which writes the chosen date into it.
     */
    private Calendar myCalendar;
    /**
     * Holds Calendar.MONTH, which is zero-based: a date in March gives 2. The Next button refuses
     * to continue while this is -1 (no date).
     */
    int stockForMonth =-1;

    /**
     * An empty string means "not chosen"; the Next button compares strDealerId and strCategoryId
     * with "" to block the request. strUserId is read once in init and sent with the dealer
     * request.
     */
    String strUserId = "";
    String strDealerId = "";
    String strCategoryId = "";

    /**
     * Replaced wholesale by the server responses; the adapters are built on these lists, and the
     * category listener indexes categoryArrayList by spinner position, so list order and spinner
     * order must match.
     */
    ArrayList<DealerName> dealerArrayList = new ArrayList<>();
    ArrayList<Category> categoryArrayList = new ArrayList<>();

    private ArrayAdapter<DealerName> dealerAdapter;
    private ArrayAdapter<Category> categoryAdapter;
    TblStockProductsDao tblStockProductsDao;
    /**
     * Set by a dealer item click and cleared by the next text change, so emptying the field drops
     * the dealer id only when that change did not come from a selection.
     */
    boolean isItemSelected = false;

    //====CLASS CONSTRUCTOR=================================================================
    public Fragment_Stock_AddStock(){}
    //=====CLASS CONSTRUCTOR=============================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.xml_add_stock, container,false);
        cd = new Class_ConnectionDetector(getActivity());

        // init reads rootView and cd, so both are assigned first.
        init();
        return rootView;
    }

    //=======INITIALIZATION METHOD=================================================================
    private void init()
    {
        atvDealerName = rootView.findViewById(R.id.atvDealerName);
        spCategory = rootView.findViewById(R.id.spCategory);
        etStockDate = rootView.findViewById(R.id.etStockDate);
        btnNext = rootView.findViewById(R.id.btnNext);

        // TYPE_NULL keeps the soft keyboard away, so the date changes only through the picker
        // dialog.
        etStockDate.setInputType(InputType.TYPE_NULL);
        etStockDate.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                selectDate(etStockDate);
            }
        });

        //================get shared data====================================================
        SharedPreferences preferences = getActivity().getSharedPreferences("MULTIMOL", Context.MODE_PRIVATE);
        strUserId = preferences.getString("user_id","");
        // The DAO comes from the application's session, so the cast to App must hold or a
        // ClassCastException is thrown here.
        tblStockProductsDao = ((App)getActivity().getApplicationContext()).getDaoSession().getTblStockProductsDao();

        Calendar c = Calendar.getInstance();
        // Uses the default locale, with the same dd-MM-yyyy pattern as the picker listener.
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
        String formattedDate = df.format(c.getTime());
        etStockDate.setText(formattedDate);
        // Seeds the month from today, so a user who never opens the picker still passes the date
        // check at Next.
        stockForMonth = c.get(Calendar.MONTH);

        //=================Dealer Item Click Event=======================================================
        atvDealerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Looks the dealer up in dealerArrayList by the dropdown position and falls back
                // to "" when that entry is null.
                strDealerId = dealerArrayList.get(position) != null ? dealerArrayList.get(position).getOutlet_id(): "";
                System.out.println("strDealerId=="+ strDealerId);
                System.out.println("strDealerId=11="+ dealerArrayList.get(position).getOutlet_id());
                System.out.println("strDealerId=11="+ dealerArrayList.get(position).getFld_outlet_name());
            }
        });

        //==============Dealer item click event (replaces the listener above)===========================================
        atvDealerName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set flag when an item is selected
                isItemSelected = true;
                // Get selected dealer object
                DealerName selectedDealer = (DealerName) parent.getItemAtPosition(position);
                // Access the selected dealer's ID
                if (selectedDealer != null) {
                    // getItemAtPosition reads from the adapter's current dropdown items, which
                    // after filtering by typed text are the entries the user actually saw.
                    strDealerId = selectedDealer.getOutlet_id();
                    System.out.println("strDealerId == " + strDealerId);
                    System.out.println("Dealer Name = " + selectedDealer.getFld_outlet_name());
                } else {
                    strDealerId = ""; // Reset if invalid selection
                    System.out.println("Selected dealer is null");
                }
            }
        });

        // Only an emptied field resets the dealer id; editing the text to something else keeps the
        // last selected id, so the Next check still passes.
        atvDealerName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reset strDealerId if the text was cleared without selecting an item
                if(charSequence.length() <= 0 && !isItemSelected){
                    strDealerId = "";
                }
                // Reset the flag after text changes
                isItemSelected = false;
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        spCategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the numeric category id as a string; deletePreviousCategoryProducts and
                // insertProductsToLocalTable later turn it back into an int with Integer.parseInt.
                strCategoryId = categoryArrayList.get(position) != null ? String.valueOf(categoryArrayList.get(position).getFld_category_id()) : "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both requests start together and each shows its own non-cancelable progress dialog,
        // dismissed separately by its own callback.
        if (cd.isConnectingToInternet())
        {
            getDealerDetails();
            getCategories();
        }

        //=================Next Button Click Event=======================================================
        btnNext.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Checks run in the order dealer, category, date and stop at the first failure, so
                // one tap shows at most one toast.
                if (strDealerId.equals(""))
                {
                    Toast.makeText(getActivity(),"Please select dealer.!",Toast.LENGTH_SHORT).show();
                }
                else if (strCategoryId.equals(""))
                {
                    Toast.makeText(getActivity(),"Please select category.!",Toast.LENGTH_SHORT).show();
                }
                else if (stockForMonth == -1)
                {
                    Toast.makeText(getActivity(),"Please select stock date.!",Toast.LENGTH_SHORT).show();
                }
                else
                {
                    // When offline at this point nothing happens and no message is shown.
                    if (cd.isConnectingToInternet())
                    {
                        getProductStock();
                    }
                }
            }
        });
    }
    //===========DECLARE INITIALIZATION METHOD======================================================

    //====date picker======================================================================================
    public void selectDate(final EditText mEditText)
    {
        // A fresh instance on each call means the picker opens on today's date, not on the date
        // already shown in the field.
        myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
            {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Reading MONTH back gives the zero-based value the picker passed, so monthOfYear
                // 11 for December stores 11.
                stockForMonth = myCalendar.get(Calendar.MONTH);

                String myFormat = "dd-MM-yyyy";
                // Locale.US keeps the digits ASCII; the pattern matches the one init uses for
                // today's date.
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                mEditText.setText(sdf.format(myCalendar.getTime()));
            }
        };
        // show returns at once; the field and stockForMonth change only when the user confirms a
        // date in the dialog.
        new DatePickerDialog(getActivity(), date, myCalendar.get(Calendar.YEAR),
                myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }
    //====date picker======================================================================================

    // ---------- GET DEALER NAME--------------------------------------
    public void getDealerDetails()
    {
        // Not cancelable, so the screen stays blocked until one of the callbacks or the catch
        // below dismisses it.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(R.string.app_name);
        pd.setMessage("Wait while loading..!!");
        pd.setCancelable(false);
        pd.show();

        try
        {
            HashMap<String,String> params = new HashMap<>();
            params.put("user_id",strUserId);

            System.out.println("strUserId" + strUserId);
            // enqueue runs the request in the background and Retrofit delivers the callbacks on
            // the main thread, where the dialog and adapters can be touched.
            Call<BaseRetroResponse<ArrayList<DealerName>>> result = MyRetrofit.getRetrofitAPI().get_dealer_details(params);
            result.enqueue(new Callback<BaseRetroResponse<ArrayList<DealerName>>>()
            {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Response<BaseRetroResponse<ArrayList<DealerName>>> response)
                {
                    pd.dismiss();
                    // Three outcomes: a true status parses the list, a false status shows the
                    // server's message, and a null body, as with a non-2xx reply, shows the
                    // generic error text.
                    if (response.body() != null && response.body().getStatus())
                    {
                        parseResponseFormData(response.body());
                    }
                    else if (response.body() != null)
                    {
                        Toast.makeText(getActivity(),response.body().getMessage(),Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(getActivity(), R.string.error_message,Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<DealerName>>> call, Throwable t)
                {
                    pd.dismiss();
                    Toast.makeText(getActivity(), R.string.error_message,Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (Exception e)
        {
            // Covers failures while building or queueing the call; errors after that arrive in
            // onFailure instead.
            pd.dismiss();
            e.printStackTrace();
            Toast.makeText(getActivity(),e.toString(),Toast.LENGTH_SHORT).show();
        }
    }
    // ---------- GET DEALER NAME--------------------------------------

    // ----GET CATEGORIES LIST-------------------------------------
    private void getCategories()
    {
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setTitle(R.string.app_name);
        pd.setMessage("Wait while loading..!!");
        pd.setCancelable(false);
        pd.show();

        try
        {
            //===============API CALL CLASS========================
            HashMap<String,String> params = new HashMap<>();
            // Categories come from the getProducts endpoint, called with an empty parameter map.
            Call<BaseRetroResponse<ArrayList<Category>>> result = MyRetrofit.getRetrofitAPI().getProducts(params);
            result.enqueue(new Callback<BaseRetroResponse<ArrayList<Category>>>()
            {
                @Override
                public void onResponse(Call<BaseRetroResponse<ArrayList<Category>>> call, Response<BaseRetroResponse<ArrayList<Category>>> response)
                {
                    pd.dismiss();
                    try
                    {
                        if (response.body() != null && response.body().getStatus())
                        {
                            // The spinner gets a new adapter on the new list, so categoryArrayList
                            // and the spinner positions stay in step for the selection listener.
                            categoryArrayList = response.body().getResult();
                            categoryAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_dropdown,categoryArrayList);
                            categoryAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                            spCategory.setAdapter(categoryAdapter);
                            categoryAdapter.notifyDataSetChanged();
                        }
                        else
                        {
                            // A false status and a null body both end here with a fixed text,
                            // unlike the dealer call, which shows the server's message when there
                            // is a body.
                            Toast.makeText(getActivity(),"Something went wrong.!",Toast.LENGTH_SHORT).show();
                        }
                    }
                    catch (Exception e)
                    {
                        // Errors while building the adapter, such as a null result list, are only
                        // logged and the spinner keeps whatever it showed before.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<BaseRetroResponse<ArrayList<Category>>> call, Throwable t)
                {
                    pd.dismiss();
                    Toast.makeText(getActivity(),R.string.error_message,Toast.LENGTH_SHORT).show();
                }
            });
        }
        catch (Exception e)
        {
            pd.dismiss();
            Toast.makeText(getActivity(),R.string.error_message,Toast.LENGTH_SHORT).show();
        }
    }
    // ----GET CATEGORIES LIST-------------------------------------

    //=========GET Dealer name RESPONSE PARSING METHOD========================================
    private void parseResponseFormData(BaseRetroResponse<ArrayList<DealerName>> response)
    {
        // The list is applied only when the message text is non-empty; a successful response with
        // an empty message leaves the dealer dropdown unchanged.
        if (response != null && !response.getMessage().isEmpty())
        {
            try
            {
                // After this the dealer click listeners and the adapter both work on the list
                // returned by the response.
                dealerArrayList = response.getResult();
                for (int i=0; i< dealerArrayList.size(); i++)
                {
                    System.out.println("dealerArrayList==000" + dealerArrayList.get(i).getOutlet_id());
                    System.out.println("dealerArrayList==000" + dealerArrayList.get(i).getFld_outlet_name());

                }
                System.out.println("dealerArrayList1111115555" + dealerArrayList.size());

                // The dropdown shows each DealerName through its toString, since ArrayAdapter
                // renders items that way with a plain text layout.
                dealerAdapter = new ArrayAdapter<>(getActivity(),
                        R.layout.spinner_dropdown,dealerArrayList);
                dealerAdapter.setDropDownViewResource(R.layout.spinner_dropdown);
                atvDealerName.setAdapter(dealerAdapter);
                dealerAdapter.notifyDataSetChanged();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    //=========GET Dealer name RESPONSE PARSING METHOD==============================================

    //----GET PRODUCTS STOCK------------------------------------------
    private void getProductStock()
    {
        // This dialog keeps the default cancelable setting, unlike the loading dialogs, so Back
        // can close it while the request continues.
        final ProgressDialog pd = new ProgressDialog(getActivity());
        pd.setMessage("Loading please wait.. !");
        pd.show();

        //===============API CALL CLASS========================
        Map<String,String> params = new HashMap<>();
        params.put("dealerId",strDealerId);
        params.put("categoryId",strCategoryId);
        // The same three values are sent here and put into the bundle on success, under the same
        // keys.
        params.put("stockDate",etStockDate.getText().toString().trim());

        System.out.println("dealerId" + strDealerId);

        for (Map.Entry<String, String> entry : params.entrySet())
        {
            Log.e("TAG", "Key:=" + entry.getKey() + " : " + entry.getValue());
        }

        Call<BaseRetroResponse<ArrayList<Product>>> result = MyRetrofit.getRetrofitAPI().getProductStock(params);
        result.enqueue(new Callback<BaseRetroResponse<ArrayList<Product>>>()
        {
            @Override
            public void onResponse(Call<BaseRetroResponse<ArrayList<Product>>> call, Response<BaseRetroResponse<ArrayList<Product>>> response)
            {
                pd.dismiss();
                // Runs on every response, success or not, before any toast or fragment change.
                ClassGlobal.hideKeyboard(getActivity());
                try
                {
                    if (response.body() != null && response.body().getStatus())
                    {
                        // Order matters: rows of other categories are removed first, then the
                        // fetched products are inserted or updated, so the table is rewritten
                        // before the next fragment is opened.
                        deletePreviousCategoryProducts();
                        insertProductsToLocalTable(response.body().getResult());

                        Bundle bundle = new Bundle();
                        bundle.putString("dealerId", strDealerId);
                        bundle.putString("categoryId", strCategoryId);
                        bundle.putString("stockDate", etStockDate.getText().toString().trim());

                        Fragment_Stock_SubmitStock fragment_stock_submitStock = new Fragment_Stock_SubmitStock();
                        fragment_stock_submitStock.setArguments(bundle);
                        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                        FragmentTransaction transaction = fragmentManager.beginTransaction();
                        // add rather than replace keeps this fragment under the new one, and the
                        // back stack entry lets Back remove the submit screen and return to this
                        // form.
                        transaction.add(R.id.content_frame, fragment_stock_submitStock);
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                    else if (response.body() != null && !response.body().getStatus())
                    {
                        Toast.makeText(getActivity(),response.body().getMessage(),Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(getActivity(),R.string.error_message,Toast.LENGTH_SHORT).show();
                    }
                }
                catch (Exception e)
                {
                    // Both database helpers catch their own errors, so this handles failures while
                    // reading the response or opening the next fragment; dismissing an already
                    // dismissed dialog does no harm.
                    pd.dismiss();
                    e.printStackTrace();
                    Toast.makeText(getActivity(),R.string.error_message,Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<BaseRetroResponse<ArrayList<Product>>> call, Throwable t)
            {
                pd.dismiss();
                Toast.makeText(getActivity(),R.string.error_message,Toast.LENGTH_SHORT).show();
            }
        });
    }
    //----GET PRODUCTS STOCK------------------------------------------

    private void deletePreviousCategoryProducts()
    {
        try
        {
            // Counts rows whose CategoryId differs from the selected one and deletes only when
            // there are some; a non-numeric strCategoryId makes parseInt throw, so nothing is
            // deleted.
            if (tblStockProductsDao.queryBuilder().where(TblStockProductsDao.Properties.CategoryId.notEq(Integer.parseInt(strCategoryId))).count() > 0)
            {
                // Runs as one SQL DELETE; entities already loaded in the DAO session are not
                // detached by it.
                tblStockProductsDao.queryBuilder().where(TblStockProductsDao.Properties.CategoryId.notEq(strCategoryId)).buildDelete().executeDeleteWithoutDetachingEntities();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Upserts by product id: each server product's closing stock becomes the row's opening stock,
     * tagged with the selected category. For example, a product with closing stock 40 and no row
     * yet gets a new row with opening stock 40; if a row exists, its opening stock and category
     * are overwritten and its stored name is kept.
     */
    private void insertProductsToLocalTable(ArrayList<Product> productsList)
    {
        try
        {
            //=====insert all products to local table==================================
            for (int i=0; i<productsList.size(); i++)
            {
                Product product = productsList.get(i);

                // Queries by product id for each product, so a list of n products costs n lookups;
                // when several rows share an id only the first is updated.
                List<TblStockProducts> productsListDB = tblStockProductsDao.queryBuilder().where(TblStockProductsDao.Properties.ProductId.eq(product.getFld_product_id())).list();
                if (productsListDB.size() == 0)
                {
                    TblStockProducts tblStockProducts = new TblStockProducts();
                    tblStockProducts.setProductId(Integer.valueOf(product.getFld_product_id()));
                    // parseInt throws on a non-numeric category id; the catch then ends the loop,
                    // so products already written stay in the table and the rest are skipped.
                    tblStockProducts.setCategoryId(Integer.parseInt(strCategoryId));
                    tblStockProducts.setProductName(product.getFld_product_name());
                    tblStockProducts.setOpeningStock(product.getFld_closing_stock());
                    tblStockProductsDao.insert(tblStockProducts);
                }
                else
                {
                    TblStockProducts tblStockProducts = productsListDB.get(0);
                    tblStockProducts.setOpeningStock(product.getFld_closing_stock());
                    tblStockProducts.setCategoryId(Integer.parseInt(strCategoryId));
                    tblStockProductsDao.update(tblStockProducts);
                }
            }
            //=====insert all products to local table==================================
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // ======================ONRESUME METHOD====================================================
    @Override
    public void onResume()
    {
        // Calls ClassGlobal's resume hook with the host activity before the fragment's own resume
        // handling; onPause below calls the matching pause hook the same way.
        ClassGlobal.getOnResumeBackground(getActivity());
        super.onResume();
    }
    // ======================ONRESUME METHOD====================================================

    // ======================ONPAUSE METHOD====================================================
    @Override
    public void onPause()
    {
        ClassGlobal.getOnPauseBackground();
        super.onPause();
    }
    // ======================ONPAUSE METHOD====================================================
}
