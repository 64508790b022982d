/*
 * Shows one image full screen from the "imagePath" argument, which is treated as empty when
 * absent. Spaces are encoded as %20 and the result is appended to ClassGlobal.IMAGE_URL, so "a
 * b.png" loads IMAGE_URL plus "a%20b.png" through Picasso. A blank path or a failed load shows the
 * noimage placeholder.
 */
package com.welsatra.making.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.welsatra.ClassGlobal;
import com.welsatra.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class Fragment_ImageDisplayZoom extends Fragment {
	

	View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.xml_fullscreen_view, container, false);
		init();
		return rootView;
	}
	
	
	

	private void init(){


		ImageView ImgDisplay = (ImageView) rootView.findViewById(R.id.imgDisplay);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;

		// get the image path from the fragment arguments
		Bundle args = getArguments();
		String ImagePath="";
		if (getArguments() != null) {
			ImagePath = args.getString("imagePath", "");
		}

		String prudctPath=ImagePath.replaceAll(" ", "%20");
		// The blank check runs on the encoded path; a path of only spaces turns into "%20"
		// sequences, which are not blank, so a request is made.
		if (prudctPath.trim().length() > 0)
		{
			String image_uri =ClassGlobal.IMAGE_URL+ prudctPath;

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
