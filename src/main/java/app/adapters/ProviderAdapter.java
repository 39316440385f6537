/*
 * Binds Provider entries to rows of a list widget, showing id, name, link, country and language
 * text and a logo. getView inflates the given layout for new rows and tags them with a
 * ProviderViewHolder, reading that holder back when a row is reused. The logo goes through Glide
 * with a crop and rounded corners, and the logo drawable shows until it loads.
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
import com.dratatix.smartx2.R;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import models.Provider;

import java.util.ArrayList;

public class ProviderAdapter extends ArrayAdapter<Provider> {

	ArrayList<Provider> items;
	LayoutInflater inflater;
	int layoutRes;
	/**
	 * Reassigned on every getView call; it holds no state between rows.
	 */
	ProviderViewHolder holder;

	public ProviderAdapter(Context context, int layoutRes, ArrayList<Provider> items) {
		super(context, layoutRes, items);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutRes = layoutRes;
		this.items = items;
	}

	static class ProviderViewHolder {
		public TextView idText;
		public ImageView logoImage;
		public TextView nameText;
		public TextView linkText;
		public TextView countryText;
		public TextView languageText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ProviderViewHolder();
			convertView = inflater.inflate(layoutRes, null);
			holder.idText = (TextView) convertView.findViewById(R.id.id);
			holder.logoImage = (ImageView) convertView.findViewById(R.id.logo);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.linkText = (TextView) convertView.findViewById(R.id.link);
			holder.countryText = (TextView) convertView.findViewById(R.id.country);
			holder.languageText = (TextView) convertView.findViewById(R.id.language);

			convertView.setTag(holder);
		} else {
			holder = (ProviderViewHolder) convertView.getTag();
		}

		// The transforms run in the order given. CenterCrop first fills the target's size, then
		// RoundedCorners rounds that cropped image with a 50-pixel radius, so the curves fall on
		// the visible edges. Swapping them would round corners that the crop then cuts off.
		Glide
                .with(getContext())
                .load(items.get(position).getLogo())
                .transform(new CenterCrop(), new RoundedCorners(50))
                .placeholder(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.logoImage);
		holder.idText.setText(items.get(position).getId());
		holder.nameText.setText(items.get(position).getName());
		holder.linkText.setText(items.get(position).getLink());
		holder.countryText.setText(items.get(position).getCountry());
		holder.languageText.setText(items.get(position).getLanguage());

		return convertView;
	}
}
