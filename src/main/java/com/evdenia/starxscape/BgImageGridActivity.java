/*
 * Lets the user pick a background image and returns the choice to the calling activity. The
 * adapter shifts every grid position by one, so its item ids are image indexes starting at 1. The
 * click listener passes that id back as the result and finishes.
 */
package com.evdenia.starxscape;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

/**
 * Background picker: a grid of the background images from index 1, as BgImageListActivity lists
 * them. A tapped cell returns its image index in the "image_index" extra.
 */
public class BgImageGridActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.imagegrid);

		GridView grid = (GridView) findViewById(R.id.imagegrid);
		grid.setAdapter(new ImageAdapter(this));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent();
				// The id comes from getItemId, so tapping the first cell returns 1, not 0.
				intent.putExtra("image_index", (int) id);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		Analytics.trackPage("/BgImageGridActivity");
	}

	private class ImageAdapter extends BaseAdapter {

		private Context mContext;

		public ImageAdapter(Context context) {
			mContext = context;
		}

		public int getCount() {
			// Image index 0 is not listed
			return BgImages.getImageCount() - 1;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			// Position 0 shows image 1, which matches the shift in getView and the shortened
			// count.
			return position + 1;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = (ImageView) convertView;
			// Size and scale are set only on new views; a recycled view keeps them, and only its
			// image is replaced.
			if (iv == null) {
				iv = new ImageView(mContext);
				// The cell is 96 density-independent pixels; on a screen of density 2.0 it is 192
				// pixels square.
				int size = (int) (96 * getResources().getDisplayMetrics().density);
				iv.setLayoutParams(new GridView.LayoutParams(size, size));
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			}
			iv.setImageResource(BgImages.getImageResourceId(position + 1));
			return iv;
		}
	}
}
