/*
 * Fills rows of a layout chosen by the caller with LinkItem data: a logo with rounded corners
 * loaded through Glide, plus id, name, link and pack text. Count and item lookup are left to
 * ArrayAdapter, and getView reads the items field, which points to the list given to the
 * constructor. Rows are recycled through a ViewHolder stored as each row's tag.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dratatix.smartx2.R;

import models.LinkItem;

import java.util.ArrayList;

public class LinkListAdapter extends ArrayAdapter<LinkItem> {
	LayoutInflater inflater;
	/**
	 * Overwritten at the start of every getView call, so it never carries a row over to the next
	 * call.
	 */
	ViewHolder holder;

	static class ViewHolder {
		public TextView idText;
		public TextView nameText;
		public ImageView logoView;
		public ImageView backView;
		public TextView linkText;
		public TextView packText;
	}

	ArrayList<LinkItem> items;
	int layoutId;

	public LinkListAdapter(Context context, int layoutId, ArrayList<LinkItem> links) {
		super(context, layoutId, links);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		items = links;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No recycled row, so inflate one and look up its child views once.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(layoutId, null);
			
			holder.idText = (TextView) convertView.findViewById(R.id.id);
			holder.logoView = (ImageView) convertView.findViewById(R.id.logo);
			holder.backView = (ImageView) convertView.findViewById(R.id.back);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.linkText = (TextView) convertView.findViewById(R.id.link);
			holder.packText = (TextView) convertView.findViewById(R.id.pack);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
        }

    	// The logo is center-cropped with corners of radius 50 pixels; the placeholder shows until
    	// it loads.
    	Glide
    			.with(this.getContext())
    			.load(items.get(position).getLogo())
    			.transform(new CenterCrop(), new RoundedCorners(50))
    			.placeholder(R.drawable.logo)
    			.diskCacheStrategy(DiskCacheStrategy.ALL)
    			.into(holder.logoView);
    	
    	holder.idText.setText(items.get(position).getId());
		holder.nameText.setText(items.get(position).getName());
		// If getting or setting the link throws, the field is set to empty text, so a recycled row
		// does not keep the last item's link.
		try {
			holder.linkText.setText(items.get(position).getLink());
		} catch (Exception e) {
			holder.linkText.setText("");
		}
		// The pack text is set on every bind, like id and name.
		holder.packText.setText(items.get(position).getPack());

		return convertView;
	}
}
