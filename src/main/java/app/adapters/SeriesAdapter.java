/*
 * Shows SeriesItem data in rows of a layout chosen by the caller. getView inflates a row only when
 * no recycled one is offered, keeps its sixteen child views in a ViewHolder set as the row's tag,
 * loads the thumbnail through Glide, copies fourteen item fields into text views and picks one of
 * two badge drawables from isNew. Count and item lookup come from ArrayAdapter; getView reads the
 * items field, which is set from the list the constructor passes to the base class.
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

import models.SeriesItem;

import java.util.ArrayList;

public class SeriesAdapter extends ArrayAdapter<SeriesItem> {

	LayoutInflater inflater;
	/**
	 * Overwritten by every getView call before use, so it holds nothing between rows.
	 */
	ViewHolder holder;

	/**
	 * Fourteen text views and two image views per row, looked up once at inflation.
	 */
	static class ViewHolder {
		public TextView idText;
		public TextView nameText;
		public ImageView thumbView;
		public TextView logoText;
		public TextView typeText;
		public TextView parentText;
		public TextView mainText;
		public TextView affichText;
		public TextView rateText;
		public TextView descText;
		public TextView actorsText;
		public TextView addedAtText;
		public TextView seasonNameText;
		public TextView seasonNumberText;
		public TextView backpackText;
		public ImageView newView;
	}

	/**
	 * Points to the constructor's list; getView indexes it by position.
	 */
	ArrayList<SeriesItem> items;
	int layoutId;

	public SeriesAdapter(Context context, int layoutId, ArrayList<SeriesItem> seriesItems) {
		super(context, layoutId, seriesItems);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		items = seriesItems;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No recycled row, so inflate a new one and look up all sixteen child views once.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(layoutId, null);
			
			holder.thumbView = (ImageView) convertView.findViewById(R.id.thumb);
			// In this layout the logo id is bound as a TextView; the picture goes into the thumb
			// view.
			holder.logoText = (TextView) convertView.findViewById(R.id.logo);
			holder.idText = (TextView) convertView.findViewById(R.id.id);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.typeText = (TextView) convertView.findViewById(R.id.type);
			holder.parentText = (TextView) convertView.findViewById(R.id.parent);
			holder.mainText = (TextView) convertView.findViewById(R.id.main);
			holder.affichText = (TextView) convertView.findViewById(R.id.affich);
			holder.rateText = (TextView) convertView.findViewById(R.id.rate);
			holder.descText = (TextView) convertView.findViewById(R.id.desc);
			holder.actorsText = (TextView) convertView.findViewById(R.id.actors);
			holder.addedAtText = (TextView) convertView.findViewById(R.id.added_at);
			holder.seasonNameText = (TextView) convertView.findViewById(R.id.season_name);
			holder.seasonNumberText = (TextView) convertView.findViewById(R.id.n_season);
			holder.backpackText = (TextView) convertView.findViewById(R.id.backpack);
			holder.newView = (ImageView) convertView.findViewById(R.id.new_);
			
			convertView.setTag(holder);
		}
		else {
			// Recycled row: reuse the cached views.
			holder = (ViewHolder) convertView.getTag();
        }

    	// The thumbnail is center-cropped with corners of radius 25 pixels, shows the logo
    	// placeholder while loading and is cached on disk.
    	Glide
    			.with(this.getContext())
    			.load(items.get(position).getThumb())
    			.transform(new CenterCrop(), new RoundedCorners(25))
    			.placeholder(R.drawable.logo)
    			.diskCacheStrategy(DiskCacheStrategy.ALL)
    			.into(holder.thumbView);

    	// Every text field is set on each bind, so a recycled row never shows the previous series'
    	// text.
    	holder.idText.setText(items.get(position).getId());
    	holder.nameText.setText(items.get(position).getName());
		holder.logoText.setText(items.get(position).getLogo());
		holder.typeText.setText(items.get(position).getType());
		holder.parentText.setText(items.get(position).getParent());
		holder.mainText.setText(items.get(position).getMain());
		holder.affichText.setText(items.get(position).getAffich());
		holder.rateText.setText(items.get(position).getRate());
		holder.descText.setText(items.get(position).getDesc());
		holder.actorsText.setText(items.get(position).getActors());
		holder.addedAtText.setText(items.get(position).getAddedAt());
		holder.seasonNameText.setText(items.get(position).getSeasonName());
		holder.seasonNumberText.setText(items.get(position).getSeasonNumber());
		holder.backpackText.setText(items.get(position).getBackpack());
				
		// Both branches load a drawable, so a recycled row always gets the badge for its current
		// item: isNew true shows new_, false shows new_empty_.
		if (items.get(position).isNew())
			Glide.with(this.getContext()).load(R.drawable.new_).into(holder.newView);
		else
			Glide.with(this.getContext()).load(R.drawable.new_empty_).into(holder.newView);

		return convertView;
	}
}
