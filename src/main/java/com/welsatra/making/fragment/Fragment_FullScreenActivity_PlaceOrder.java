/*
 * Shows one image full screen. It takes the "imagePath" argument, encodes spaces as %20, appends
 * the result to ClassGlobal.IMAGE_URL and loads it with Picasso. A missing or blank path, or a
 * failed load, shows the noimage placeholder.
 */
package com.welsatra.making.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.welsatra.adapter.Adapter_FullScreenImageAdapter;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class Fragment_FullScreenActivity_PlaceOrder extends Fragment {

	private Adapter_FullScreenImageAdapter adapter;
	private ViewPager viewPager;

	View rootView;
	int position;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.xml_fullscreen_view, container, false);
	     
         init();
		return rootView;
	}
	
	
	private void init(){
		// get the image path from the fragment arguments
		ImageView ImgDisplay = (ImageView) rootView.findViewById(R.id.imgDisplay);
		Bundle args = getArguments();
		String ImagePath="";
		if (getArguments() != null) {
			ImagePath = args.getString("imagePath", "");
		}
		// Only spaces are encoded, e.g. "a b.jpg" becomes "a%20b.jpg"; other characters pass
		// through unchanged.
		ImagePath=ImagePath.replaceAll(" ", "%20");
		// A path of only whitespace counts as blank and shows the placeholder without any request.
		if (ImagePath.trim().length() > 0)
		{
			String image_uri =ClassGlobal.IMAGE_URL+ImagePath;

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
