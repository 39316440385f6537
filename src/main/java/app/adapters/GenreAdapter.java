/*
 * Binds GenreItem entries to rows of a list widget, showing each genre's name and id. getView
 * inflates the given layout only when no recycled view is offered. It keeps the two text views in
 * a GenreViewHolder tagged onto the row and reuses that holder afterwards.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dratatix.smartx2.R;

import models.GenreItem;

import java.util.ArrayList;

public class GenreAdapter extends ArrayAdapter<GenreItem> {

	ArrayList<GenreItem> items;
	LayoutInflater inflater;
	int layoutRes;
	/**
	 * Overwritten on each getView call and used only inside it.
	 */
	GenreViewHolder holder;

	public GenreAdapter(Context context, int layoutRes, ArrayList<GenreItem> items) {
		super(context, layoutRes, items);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutRes = layoutRes;
		this.items = items;
	}

	static class GenreViewHolder {
		public TextView idText;
		public TextView nameText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new GenreViewHolder();
			convertView = inflater.inflate(layoutRes, null);
			holder.idText = (TextView) convertView.findViewById(R.id.id);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);

			convertView.setTag(holder);
		} else {
			// Rows passed back for reuse were made by the branch above, which set this tag.
			holder = (GenreViewHolder) convertView.getTag();
		}

		holder.nameText.setText(items.get(position).getName());
		holder.idText.setText(items.get(position).getId());

		return convertView;
	}

}
