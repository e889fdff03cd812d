package de.zennolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.zennolio.R;

import java.util.List;

/**
 * Shows one text line per bouquet. Items must be CharSequence.
 */
public final class BouquetListAdapter extends ArrayAdapter {

	private final Context context;
	private final List items;

	public BouquetListAdapter(Context context, List items) {
		// supply the layout for each row
		super(context, R.layout.row_tv_bouquet, items);

		// save the context off, we need it for inflation later
		this.context = context;

		this.items = items;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {

		// inflate the layout for not recycled views
		if (convertView == null) {

			// convertView is a new view, don't recycle
			// get an inflater and inflate the XML layout for each row			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// create the new view
			convertView = inflater.inflate(R.layout.row_tv_bouquet, parent, false);		

		} // else use the recycled view

		// get references to the widgets we need to update
		TextView textView = (TextView) convertView.findViewById(R.id.text);

		// item
		CharSequence item = (CharSequence) items.get(position);
		// The text is always replaced, so a recycled row never shows a stale name.
		textView.setText(item);

		// return the view for the specified ListView position
		return convertView;
	}

}
