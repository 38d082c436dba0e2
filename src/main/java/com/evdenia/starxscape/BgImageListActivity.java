/*
 * Shows the background images as a list of thumbnails with names: onCreate builds one Row per
 * image from BgImages, and RowAdapter fills a row view for each. Rows are disabled, so the list
 * only displays them.
 */
package com.evdenia.starxscape;

import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class BgImageListActivity extends ListActivity {
	
	private ArrayList<Row> mRows = new ArrayList<Row>();
	private RowAdapter mRowAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.imagelist);
		
		// Image index 0 is not listed
		for (int i=1 ; i<BgImages.getImageCount() ; i++) {
			// With five images, indices 1 to 4 become rows.
			mRows.add(new Row(i, BgImages.getImageResourceId(i), BgImages.getImageName(i)));
		}

		mRowAdapter = new RowAdapter(this, R.layout.imagelist_row, mRows);
		setListAdapter(mRowAdapter);
		
		Analytics.trackPage("/BgImageListActivity");
	}

	private static class Row {
		String mName = "";
		int mIndex;
		int mImageId;
		Row(int index, int imageId, String name) {
			mIndex = index;
			mImageId = imageId;
			mName = name;
		}
	}
	
	private class RowAdapter extends ArrayAdapter<Row> {

		private ArrayList<Row> mItems;

		public RowAdapter(Context context, int textViewResourceId, ArrayList<Row> items) {
			super(context, textViewResourceId, items);
			this.mItems = items;
		}

		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row view is reused; a new one is inflated only when none is passed in.
			View v = convertView;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.imagelist_row, null);
			}

			Row row = mItems.get(position);
			// A zero image id leaves the ImageView without a newly set image.
			if (row.mImageId != 0) {
				ImageView iv = (ImageView) v.findViewById(R.id.imagelist_row_image);
				iv.setImageResource(row.mImageId);
			}

			TextView tv = (TextView) v.findViewById(R.id.imagelist_row_text);
			tv.setText(row.mName);

			return v;
		}
	}
}
