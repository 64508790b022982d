/*
 * Shows the image of one product, chosen by the "position" argument, from a product list. The list
 * comes from setMyArrList_product_details on first creation and is kept in the fragment arguments,
 * so a re-created fragment reads it back from there. The image URL is ClassGlobal.IMAGE_URL plus
 * "products/" plus the product path with spaces encoded as %20; a blank path or a failed load
 * shows the noimage placeholder.
 */
package com.welsatra.making.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.welsatra.adapter.Adapter_FullScreenImageAdapter;
import com.welsatra.model.Product;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class Fragment_FullScreenViewActivity extends Fragment {
	

	private Adapter_FullScreenImageAdapter adapter;
	private ViewPager viewPager;

	ArrayList<Product> MyArrList_product_details;
	

	View rootView;
	int position;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.xml_fullscreen_view, container, false);
		
		
		
		if (getArguments() != null) {
			// Defaults to the first product when no position was passed.
			position = getArguments().getInt("position", 0);
			// The system re-creates this fragment without calling the setter, so the list is kept
			// in the arguments.
			if (!getArguments().containsKey("products")) {
				getArguments().putSerializable("products", MyArrList_product_details);
			}
			MyArrList_product_details = (ArrayList<Product>) getArguments().getSerializable("products");
		}

		init();

		return rootView;
	}
	
	
	
	
	/**
	 * Must be called before the fragment's first onCreateView, because init reads the list at
	 * once.
	 */
	public void setMyArrList_product_details(ArrayList<Product> MyArrList_product_details) {
		this.MyArrList_product_details = MyArrList_product_details;
	}


	private void init(){


		ImageView ImgDisplay = (ImageView) rootView.findViewById(R.id.imgDisplay);
		Button btnClose = (Button) rootView.findViewById(R.id.btnClose);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		
		// The position must be a valid index of the list and the path non-null, or this line
		// throws.
		String fld_product_path=MyArrList_product_details.get(position).getFld_product_path();
		String prudctPath=fld_product_path.replaceAll(" ", "%20");
		// The blank check uses the unencoded path; encoding only replaces spaces, so the outcome
		// is the same.
		if (fld_product_path.trim().length() > 0)
		{
			String image_uri = ClassGlobal.IMAGE_URL + "products/" + prudctPath;

			try
			{
				ImgDisplay.setVisibility(View.VISIBLE);
				Picasso.get()
						.load(image_uri)
						.into(ImgDisplay, new Callback() {
							@Override
							public void onSuccess() {
							}

							@Override
							public void onError(Exception e) {
								ImgDisplay.setImageResource(R.mipmap.noimage);
							}
						});
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			ImgDisplay.setVisibility(View.VISIBLE);
			ImgDisplay.setImageResource(R.mipmap.noimage);
		}
	}

	

	
	@Override
	public void onResume() {
		// Calls the ClassGlobal background hooks on each resume and pause, before the superclass
		// handling.
		ClassGlobal.getOnResumeBackground(getActivity());
		super.onResume();
		}
		@Override
		public void onPause() {
		ClassGlobal.getOnPauseBackground();
		 super.onPause();
		
	}

	

}
