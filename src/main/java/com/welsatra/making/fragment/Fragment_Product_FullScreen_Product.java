/*
 * Shows the product list as a swipeable full-screen pager opened at a given index. onCreateView
 * reads the position from the arguments and takes the list from the setter, keeping the list in
 * the arguments under "products" so a re-created fragment can restore it; init then builds the
 * PagerAdapter and jumps to that page. Each page shows the product's image, name and HTML contents
 * in a WebView, and tapping the image opens Fragment_FullScreenViewActivity at the same index. The
 * nested grid adapter and holder turn an array of strings into underlined link rows that open in
 * another app.
 */
package com.welsatra.making.fragment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.welsatra.model.Product;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Fragment_Product_FullScreen_Product extends  Fragment {
    private ViewPager viewPager;
    ArrayList<Product> MyArrList_products_details;
    private Adapter_FullScreenProductAdapter adapter;
    int position;

    View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
       rootView=inflater.inflate(R.layout.xml_full_screen_product_view, container, false);
       if (getArguments() != null) {
           // Falls back to page 0 when no position was stored.
           position = getArguments().getInt("position", 0);
           // The system re-creates this fragment without calling the setter, so the list is kept
           // in the arguments.
           if (!getArguments().containsKey("products")) {
               getArguments().putSerializable("products", MyArrList_products_details);
           }
           // The containsKey check keeps a re-created fragment, whose field is null, from
           // overwriting the saved list; after this the field points at the list held in the
           // arguments.
           MyArrList_products_details = (ArrayList<Product>) getArguments().getSerializable("products");
       }

        // init needs both rootView and the list, so it runs after the inflate and the argument
        // read; the adapter's getCount reads the list's size.
        init();
        return rootView;
    }

    private void init() {
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        adapter = new Adapter_FullScreenProductAdapter(getActivity(),MyArrList_products_details,position);
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the index is valid; with position 3 the pager opens on the
        // fourth product.
        viewPager.setCurrentItem(position);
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

    /**
     * Has to be called before the view is created, because onCreateView copies this field into the
     * arguments only when the key is still absent.
     */
    public void setMyArrList_product_details(ArrayList<Product> MyArrList_product_details) {
        this.MyArrList_products_details=MyArrList_product_details;
    }

    /**
     * Inflates one page per product. isViewFromObject and destroyItem cast the page object to
     * RelativeLayout, so xml_fullscreen_product_details must keep a RelativeLayout as its root.
     */
    private class Adapter_FullScreenProductAdapter extends PagerAdapter {

        private Context context;
        private LayoutInflater inflater;
        ArrayList<Product> myArrList_products_details;
        int position;

        public Adapter_FullScreenProductAdapter(Context context, ArrayList<Product> myArrList_products_details, int position) {
            this.context = context;
            this.myArrList_products_details = myArrList_products_details;
            this.position =position;
        }

        @Override
        public int getCount() {
            return myArrList_products_details.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // The inflater is fetched again on each call from the adapter's context, which is the
            // hosting activity passed in by init.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View viewLayout = inflater.inflate(R.layout.xml_fullscreen_product_details, container,
                    false);

            ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
            Button btnClose = (Button) viewLayout.findViewById(R.id.btnClose);
            TextView tv_product_name = (TextView) viewLayout.findViewById(R.id.tv_product_name);
            TextView tv_technical_details = (TextView) viewLayout.findViewById(R.id.tv_technical_details);
           WebView webView =(WebView)viewLayout.findViewById(R.id.webViewProductDetails);

            TextView tv_dose =(TextView)viewLayout.findViewById(R.id.tv_dose);
            LinearLayout ll_dosage =(LinearLayout) viewLayout.findViewById(R.id.ll_dosage);

            String fld_product_name = myArrList_products_details.get(position).getFld_product_name();

            if (fld_product_name.contains("G5 Granules"))
            {
               ll_dosage.setVisibility(View.GONE);
               tv_dose.setVisibility(View.GONE);
            }
            else
            {
                tv_dose.setVisibility(View.GONE);
                ll_dosage.setVisibility(View.GONE);
            }

            // The listener captures this page's own position parameter, so the image viewer opens
            // on the tapped product, not on the pager's starting index.
            imgDisplay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);

                    Fragment_FullScreenViewActivity f=new Fragment_FullScreenViewActivity();
                    f.setArguments(bundle);
                    f.setMyArrList_product_details(myArrList_products_details);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.content_frame, f);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });

            String fld_product_path = myArrList_products_details.get(position).getFld_product_path();

             // Spaces in the file name are encoded for the image URL
             String fld_product_path_space = fld_product_path.replaceAll(" ","%20");
            // Same path rule as the list rows: blank paths show noimage and spaces become %20.
            // There is no spinner here, and a failed load swaps in the same placeholder.
            if (fld_product_path.trim().length()>0) {
                String product_path = ClassGlobal.IMAGE_URL + "products/" + fld_product_path_space;
                try {

                    imgDisplay.setVisibility(android.view.View.VISIBLE);
                    Picasso.get().load(product_path).into(imgDisplay, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                            imgDisplay.setImageResource(R.mipmap.noimage);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            else
            {
                imgDisplay.setVisibility(android.view.View.VISIBLE);
                imgDisplay.setImageResource(R.mipmap.noimage);
            }
            tv_product_name.setText(myArrList_products_details.get(position).getFld_product_name());

            // The product contents are treated as HTML and rendered directly in the page's
            // WebView.
            webView.loadData(myArrList_products_details.get(position).getFld_product_contents(), "text/html; charset=utf-8", "UTF-8");

            ((ViewPager) container).addView(viewLayout);
            // Returning the inflated view itself is what lets isViewFromObject's identity check
            // match it later.
            return viewLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((RelativeLayout) object);

        }

    }


    /**
     * Shows each string of the array as an underlined, tappable row in list_item_crop_benefites.
     */
    public class RecyclerViewAdapterGrid extends RecyclerView.Adapter<RecyclerViewHolder> {

        String[] succesStories;
        private Context context;
        public RecyclerViewAdapterGrid(Context context, String[] succesStories) {
            this.context = context;
            this.succesStories = succesStories;

        }

        @Override
        public int getItemCount() {
            return succesStories != null ? succesStories.length : 0;
        }

        @Override
        public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
            SpannableString content = new SpannableString(succesStories[position]);
            // The underline runs from index 0 to the string's length, so it covers the whole text.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            holder.tv_benefites.setText(content);
            holder.tv_benefites.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // First tries a view intent aimed at one specific app package with the
                        // string as text; if no activity can handle it, a plain view of the string
                        // parsed as a URI is tried, and any other failure ends in a toast.
                        final Intent youtubeIntent = new Intent(Intent.ACTION_VIEW);
                        youtubeIntent.setType("text/plain");
                        youtubeIntent.setPackage("com.youtube.android");
                        youtubeIntent.putExtra(Intent.EXTRA_TEXT, ""+succesStories[position]);
                        try {
                            startActivity(youtubeIntent);
                        } catch (ActivityNotFoundException ex) {
                            // Fall back to any app that can open the link
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse(""+succesStories[position])));
                        }
                    }
                    catch (Exception ex)
                    {
                        Toast.makeText(getActivity()," Unable To Open Link.....!",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        @Override
        public RecyclerViewHolder onCreateViewHolder(ViewGroup parent,
                                                     int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_crop_benefites, parent, false);
            return new RecyclerViewHolder(layoutView);
        }

        @Override
        public int getItemViewType(int position) {
            // Returning the position as the view type gives every row its own type, so a holder is
            // only reused for the same position.
            return position;
        }
    }

    /**
     * Only tv_benefites is looked up, which is the one view the grid adapter binds.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        TextView tv_benefites,tv_readmore;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            tv_benefites = (TextView) itemView.findViewById(R.id.tv_benefites);
        }
    }

}
