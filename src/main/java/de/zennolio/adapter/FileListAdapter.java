package de.zennolio.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.zennolio.R;
import de.zennolio.util.DialogUtils;

import java.util.List;

/**
 * Shows file names. An entry ending in "/" is treated as a directory and drawn larger.
 */
public final class FileListAdapter extends ArrayAdapter {

	private final Context context;
	private final List items;

	public FileListAdapter(Context context, List items) {
		// supply the layout for each row
		super(context, R.layout.row_file, items);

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
			convertView = inflater.inflate(R.layout.row_file, parent, false);		

		} // else use the recycled view

		// get references to the widgets we need to update
		TextView textView = (TextView) convertView.findViewById(R.id.text);

		// item
		String item = (String) items.get(position);
		textView.setText(item);

		// Both branches set the appearance and minimum height, so a recycled row never keeps the
		// other style.
		if (item.endsWith("/")) {
			textView.setTextAppearance(context, android.R.style.TextAppearance_Large);
			// Directories get a 50dp minimum height, files 40dp.
			textView.setMinHeight(DialogUtils.dpToPx(context, 50));
		} else {
			textView.setTextAppearance(context, android.R.style.TextAppearance);
			textView.setMinHeight(DialogUtils.dpToPx(context, 40));
		}

		// return the view for the specified ListView position
		return convertView;
	}

}
