/*
 * Shows one LogoItem per row. getView inflates a row only when none is offered for reuse, keeps
 * its three child views in a ViewHolder set as the row's tag, and on every call loads the logo
 * through Glide and sets the id and name from items, which points to the list passed to the base
 * ArrayAdapter.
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

import models.LogoItem;

import java.util.ArrayList;

public class SimpleLogoAdapter extends ArrayAdapter<LogoItem> {
	LayoutInflater inflater;
	/**
	 * Overwritten by each getView call before it is read.
	 */
	ViewHolder holder;

	static class ViewHolder {
		public TextView idText;
		public TextView nameText;
		public ImageView logoView;
	}

	ArrayList<LogoItem> items;
	int layoutId;

	public SimpleLogoAdapter(Context context, int layoutId, ArrayList<LogoItem> packs) {
		super(context, layoutId, packs);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		items = packs;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null convertView means a new row is inflated and its views looked up once.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(layoutId, null);
			
			holder.idText = (TextView) convertView.findViewById(R.id.id);
			holder.logoView = (ImageView) convertView.findViewById(R.id.logo);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			
			convertView.setTag(holder);
		}
		else {
			// Recycled row: reuse the views cached on its tag.
			holder = (ViewHolder) convertView.getTag();
        }

    	// The logo is center-cropped with corners of radius 25 pixels and cached on disk; the
    	// placeholder shows until it loads.
    	Glide
    			.with(this.getContext())
    			.load(items.get(position).getLogo())
    			.transform(new CenterCrop(), new RoundedCorners(25))
    			.placeholder(R.drawable.logo)
    			.diskCacheStrategy(DiskCacheStrategy.ALL)
    			.into(holder.logoView);
    	
    	// Both texts are reset on every bind, so a recycled row shows only the current item.
    	holder.idText.setText(items.get(position).getId());
		holder.nameText.setText(items.get(position).getName());
		
		return convertView;
	}

}
