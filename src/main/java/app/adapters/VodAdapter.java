/*
 * Binds Channel entries to rows of a list widget, showing a thumbnail, a progress bar and text
 * fields such as name, channel, genre, description, dates, duration, resolution and size. For a
 * new row, getView inflates the layout given to the constructor, caches the child views in a
 * VodViewHolder and keeps it as the view's tag; for a reused row it reads that holder back. Each
 * call loads the thumbnail with Glide, sets the progress from the item and copies the text fields.
 * As a result, the views it sets show nothing from the row's previous item.
 */
package app.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dratatix.smartx2.R;

import models.Channel;

import java.util.ArrayList;

public class VodAdapter extends ArrayAdapter<Channel> {

	/**
	 * The list given to the constructor, also handed to ArrayAdapter; getView reads positions from
	 * this reference directly.
	 */
	ArrayList<Channel> items;
	LayoutInflater inflater;
	int layoutRes;
	/**
	 * Reassigned at the start of each getView call and read only within it.
	 */
	VodViewHolder holder;

	public VodAdapter(Context context, int layoutRes, ArrayList<Channel> items) {
		super(context, layoutRes, items);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutRes = layoutRes;
		this.items = items;
	}

	static class VodViewHolder {
		public ImageView thumbImage;
		public ImageView watchedImage;
		public TextView idText;
		public TextView nameText;
		public TextView channelText;
		public TextView parentText;
		public TextView langText;
		public TextView genreText;
		public TextView descText;
		public TextView actorsText;
		public TextView dateText;
		public TextView dateAltText;
		public TextView logoText;
		public TextView durationText;
		public TextView resolutionText;
		public TextView sizeText;
		public ProgressBar progressBar;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Without a recycled view, the row is inflated and every child is looked up once; the tag
		// set below lets later calls skip those lookups.
		if (convertView == null) {
			holder = new VodViewHolder();
			convertView = inflater.inflate(layoutRes, null);
			holder.thumbImage = (ImageView) convertView.findViewById(R.id.thumb);
			holder.idText = (TextView) convertView.findViewById(R.id.id);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.channelText = (TextView) convertView.findViewById(R.id.ch);
			holder.parentText = (TextView) convertView.findViewById(R.id.parent);
			holder.langText = (TextView) convertView.findViewById(R.id.lang);
			holder.genreText = (TextView) convertView.findViewById(R.id.genre);
			holder.actorsText = (TextView) convertView.findViewById(R.id.actors);
			holder.descText = (TextView) convertView.findViewById(R.id.desc);
			holder.dateText = (TextView) convertView.findViewById(R.id.date);
			holder.dateAltText = (TextView) convertView.findViewById(R.id.datea);
			holder.logoText = (TextView) convertView.findViewById(R.id.logo);
			holder.watchedImage = convertView.findViewById(R.id.watched);
			holder.progressBar = convertView.findViewById(R.id.progress);
			holder.durationText = convertView.findViewById(R.id.dur);
			holder.resolutionText = convertView.findViewById(R.id.res);
			holder.sizeText = convertView.findViewById(R.id.size);

			convertView.setTag(holder);
		} else {
			holder = (VodViewHolder) convertView.getTag();
		}
		// The load drawable shows until the thumbnail arrives, and it covers the image a reused
		// row held before.
		Glide
                .with(getContext())
                .load(items.get(position).getThumb())
                .placeholder(R.drawable.load)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbImage);
		// The progress is animated on Android N and above, where setProgress with animation
		// exists, and set plainly on older devices.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			holder.progressBar.setProgress(items.get(position).getProgress(), true);
		} else {
			holder.progressBar.setProgress(items.get(position).getProgress());
		}

		// Every text view is written on each call, since a reused row still holds the text of the
		// item it showed before.
		holder.idText.setText(items.get(position).getId());
		holder.nameText.setText(items.get(position).getName());
		holder.channelText.setText(items.get(position).getChannel());
		holder.parentText.setText(items.get(position).getParent());
		holder.langText.setText(items.get(position).getLang());
		holder.genreText.setText(items.get(position).getGenre());
		holder.descText.setText(items.get(position).getDescription());
		holder.actorsText.setText(items.get(position).getActors());
		holder.dateText.setText(items.get(position).getDate());
		holder.dateAltText.setText(items.get(position).getDatea());
		holder.logoText.setText(items.get(position).getLogo());
		holder.durationText.setText(items.get(position).getDuration());
		holder.resolutionText.setText(items.get(position).getResolution());
		holder.sizeText.setText(items.get(position).getSize());

		return convertView;
	}
}
