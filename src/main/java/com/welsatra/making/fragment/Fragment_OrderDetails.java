/*
 * Lists the lines of one order. The caller hands in the list with setOrderDetails before the view
 * is created, and init binds it to OrderAdapter in a vertical RecyclerView. Each row shows the
 * product name, quantity and amount, and loads the product picture with Picasso from IMAGE_URL
 * plus "products/". Tapping a row's picture adds Fragment_FullScreenActivity_PlaceOrder over the
 * content frame, passing the image path as an argument.
 */
package com.welsatra.making.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.welsatra.utils.Class_ConnectionDetector;
import com.welsatra.utils.OrderDetailList;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Shows the order lines handed in through setOrderDetails; it makes no network call of its own.
 */
public class Fragment_OrderDetails extends Fragment
{
    View rootview;
    Context mContext;
    OrderAdapter orderAdapter;

    RecyclerView orderDetailsRecyclerview;
    ArrayList<OrderDetailList> orderDetailListArrayList;
    String strImgPath;

    Class_ConnectionDetector cd;

    /**
     * Must run before onCreateView, because init hands this field to the adapter. The adapter
     * keeps the same list object, and a null list yields an empty view because getItemCount then
     * returns 0.
     */
    public void setOrderDetails(ArrayList<OrderDetailList> orderDetailListArrayList)
    {
        this.orderDetailListArrayList=orderDetailListArrayList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootview = inflater.inflate(R.layout.xml_order_history, container, false);
        // The inflater's context is what the adapter later uses to inflate rows.
        mContext = inflater.getContext();
        init();
        return rootview;
    }

    private void init()
    {
        orderDetailsRecyclerview=rootview.findViewById(R.id.recyclerView);
        orderAdapter=new OrderAdapter(mContext,orderDetailListArrayList);
        RecyclerView.LayoutManager layoutManager=new LinearLayoutManager(getActivity());
        orderDetailsRecyclerview.setLayoutManager(layoutManager);
        orderDetailsRecyclerview.setAdapter(orderAdapter);
        orderAdapter.notifyDataSetChanged();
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


/*************************************************************************
 *
 * Adapter For OrderDetailList
 ************************************************************************/
    public class OrderAdapter extends RecyclerView.Adapter<OrderAdapter.OrderClass>
    {
        Context context;
        ArrayList<OrderDetailList> orderDetailListArrayList;

        /**
         * Keeps the list reference it is given, not a copy.
         */
        OrderAdapter(Context context, ArrayList<OrderDetailList> orderDetailListArrayList)
        {
            this.context=context;
            this.orderDetailListArrayList=orderDetailListArrayList;
        }

        @Override
        public OrderClass onCreateViewHolder(ViewGroup parent, int viewType)
        {
            View v= LayoutInflater.from(context).inflate(R.layout.list_item_order_details,parent,false);
            return new OrderClass(v);
        }

        @Override
        public void onBindViewHolder(final OrderClass mHolder, final int position)
        {
            // A non-empty name starts a Picasso load, with the spinner shown until a callback
            // runs. For "a.jpg", the URL is IMAGE_URL followed by "products/a.jpg". fit() sizes
            // the picture to the ImageView's measured bounds, and onError swaps in the noimage
            // placeholder.
            final String imgName = orderDetailListArrayList.get(position).getFld_product_path();
            if (imgName != null && !imgName.equals("")) {
                String strUrl = ClassGlobal.IMAGE_URL +"products/"+imgName;
                try {
                    mHolder.progressView.setVisibility(View.VISIBLE);
                    Picasso.get().load(strUrl).fit().into(mHolder.productImage,new Callback(){
                        @Override
                        public void onSuccess() {
                            mHolder.progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            mHolder.progressView.setVisibility(View.GONE);
                            mHolder.productImage.setImageResource(R.mipmap.noimage);
                        }
                    });
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            } else
            {
                // A load still pending for this recycled row would overwrite the placeholder.
                Picasso.get().cancelRequest(mHolder.productImage);
                mHolder.productImage.setImageResource(R.mipmap.noimage);
                mHolder.progressView.setVisibility(View.GONE);
            }

            // Set again on every bind, so a recycled row opens the picture of its current item. A
            // name made only of spaces still starts a load above but opens nothing here, because
            // this check trims first.
            mHolder.productImage.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view) {

                    if (imgName != null && imgName.trim().length() > 0) {
                        String strImgPath = "products/"+orderDetailListArrayList.get(position).getFld_product_path();

                        Bundle bundle = new Bundle();
                        bundle.putString("imagePath", strImgPath);

                        Fragment_FullScreenActivity_PlaceOrder fullScreen = new Fragment_FullScreenActivity_PlaceOrder();
                        fullScreen.setArguments(bundle);
                        // add keeps this fragment beneath the full-screen one, and
                        // addToBackStack(null) lets Back remove the full-screen one again.
                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.add(R.id.content_frame, fullScreen);

                        ft.addToBackStack(null);
                        ft.commit();
                    }
                }
            });

            mHolder.tvProductName.setText(orderDetailListArrayList.get(position).getFld_product_name());
            mHolder.tvProductQty.setText("Quantity : "+orderDetailListArrayList.get(position).getFld_qty());
            // An amount of "250" reads "₹ 250/-", and a quantity of "3" reads "Quantity : 3".
            mHolder.tvFinalAmt.setText("\u20B9 " + orderDetailListArrayList.get(position).getFld_product_amt()+"/-");
            System.out.println("quantity=="+orderDetailListArrayList.get(position).getFld_total_case_quantity());

        }

        @Override
        public int getItemCount()
        {
            // An order list that was never set shows no rows instead of throwing.
            return orderDetailListArrayList != null ? orderDetailListArrayList.size() : 0;
        }

    /*************************************************************************
     * View holder for one order detail row
     ************************************************************************/

        public class OrderClass extends RecyclerView.ViewHolder
        {
            /**
             * Looked up once per holder from list_item_order_details, so binding reuses these
             * views.
             */
            TextView tvProductName, tvProductQty, tvFinalAmt;
            ImageView productImage;
            ProgressBar progressView;

            public OrderClass(View itemView)
            {
                super(itemView);
                productImage = itemView.findViewById(R.id.productImg);
                tvProductName = itemView.findViewById(R.id.tvProductName);
                tvProductQty = itemView.findViewById(R.id.tvProductQty);
                tvFinalAmt = itemView.findViewById(R.id.tvTotalAmt);
                progressView=itemView.findViewById(R.id.progressView);
            }
        }
    }
}
