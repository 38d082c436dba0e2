/*
 * Shows a list of rows, each built from an optional drawable icon and a string resource, none of
 * which can be selected. A custom ArrayAdapter fills an inflated row layout for each row, and
 * creating the activity records a page view through Analytics.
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

public class InstructionActivity extends ListActivity {

	private RowAdapter mRowAdapter;
	private ArrayList<Row> mRows=new ArrayList<Row>();

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction);

		// An icon id of 0 means no icon; getView clears the image for this row.
		mRows.add(new Row(0,R.string.about_acknowledgement));
		mRows.add(new Row(R.drawable.blowball,R.string.about_acknowledgement));
		mRows.add(new Row(R.drawable.globe,R.string.about_copyright));
		mRows.add(new Row(R.drawable.greenblowup,R.string.about_version));
		mRows.add(new Row(R.drawable.horizontalbeam,R.string.instruction_text));

		// Set our custom array adapter as the ListView's adapter.
		mRowAdapter=new RowAdapter(this,R.layout.instruction_row,mRows);
		setListAdapter(mRowAdapter);

		Analytics.trackPage("/InstructionActivity");
	}

	private class RowAdapter extends ArrayAdapter<Row> {

		private ArrayList<Row> items;

		public RowAdapter(Context context,int textViewResourceId,ArrayList<Row> items) {
			super(context,textViewResourceId,items);
			this.items=items;
		}

		@Override
		public boolean isEnabled(int position) {
			// Disables every row, so no item reacts to taps or shows selection.
			return false;
		}

		@Override
		public View getView(int position,View convertView,ViewGroup parent) {
			View v=convertView;
			// Reuses a recycled row view when the list supplies one, and inflates a new row
			// otherwise.
			if (v==null) {
				LayoutInflater vi=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v=vi.inflate(R.layout.instruction_row,null);
			}
			Row row=items.get(position);
			ImageView iv=(ImageView)v.findViewById(R.id.instruction_row_image);
			if (row.mIconId!=0) {
				iv.setImageResource(row.mIconId);
			} else {
				// Clearing the image is needed because a recycled view may still show another
				// row's icon.
				iv.setImageDrawable(null);
			}
			// Text is set only for a non-zero id; a recycled view would otherwise keep its old
			// text.
			if (row.mTextId!=0) {
				TextView tv=(TextView)v.findViewById(R.id.instruction_row_text);
				tv.setText(getString(row.mTextId));
			}
			return v;
		}
	}

	private static class Row {
		int mIconId;
		int mTextId;

		Row(int iconId,int textId) {
			mIconId=iconId;
			mTextId=textId;
		}
	}

}
