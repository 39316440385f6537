/*
 * Shows Movie entries in a list widget and narrows them by name through a Filter. Two references
 * share state: allItems is the full list given to the constructor, and visibleItems is the list
 * currently shown; both start as the same list. getView, getItem and getCount read only
 * visibleItems, so whatever the filter publishes is what the widget sees. getView builds or reuses
 * a MovieViewHolder, loads the thumbnail, watched marker and "new" icon with Glide, and copies the
 * movie's text fields into the row.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dratatix.smartx2.R;

import models.Movie;

import java.util.ArrayList;

public class MovieListAdapter extends ArrayAdapter<Movie> {

	/**
	 * visibleItems is either allItems itself or a new list from the filter; allItems is assigned
	 * only in the constructor.
	 */
	ArrayList<Movie> allItems, visibleItems;
	LayoutInflater inflater;
	int layoutRes;
	MovieViewHolder holder;
	/**
	 * Created on the first getFilter call and reused, so repeated filtering goes through one
	 * MovieFilter.
	 */
	MovieFilter filter;

	public MovieListAdapter(Context context, int layoutRes, ArrayList<Movie> items) {
		super(context, layoutRes, items);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutRes = layoutRes;
		this.allItems = items;
		visibleItems = items;
	}

	static class MovieViewHolder {
		public ImageView thumbImage;
		public ImageView watchedImage;
		public ImageView newImage;
		public TextView idText;
		public TextView nameText;
		public TextView channelText;
		public TextView parentText;
		public TextView genreText;
		public TextView actorsText;
		public TextView descText;
		public TextView dateText;
		public TextView dateAltText;
		public TextView logoText;
		public TextView rateText;
		public TextView trailerText;
		public TextView durationText;
		public TextView resolutionText;
		public TextView sizeText;
		public TextView multiLangText;
		public TextView multiSubText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new MovieViewHolder();
			convertView = inflater.inflate(layoutRes, null);
			holder.thumbImage = (ImageView) convertView.findViewById(R.id.thumb);
			holder.idText = (TextView) convertView.findViewById(R.id.id);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.channelText = (TextView) convertView.findViewById(R.id.ch);
			holder.parentText = (TextView) convertView.findViewById(R.id.parent);
			holder.genreText = (TextView) convertView.findViewById(R.id.genre);
			holder.actorsText = (TextView) convertView.findViewById(R.id.actors);
			holder.descText = (TextView) convertView.findViewById(R.id.desc);
			holder.dateText = (TextView) convertView.findViewById(R.id.date);
			holder.dateAltText = (TextView) convertView.findViewById(R.id.datea);
			holder.logoText = (TextView) convertView.findViewById(R.id.logo);
			holder.trailerText = (TextView) convertView.findViewById(R.id.trailer);
			holder.rateText = (TextView) convertView.findViewById(R.id.rate);
			holder.multiLangText = (TextView) convertView.findViewById(R.id.multi_lang);
			holder.multiSubText = (TextView) convertView.findViewById(R.id.multi_sub);
			holder.watchedImage = convertView.findViewById(R.id.watched_);
			holder.newImage = convertView.findViewById(R.id.new_);
			holder.durationText = convertView.findViewById(R.id.dur);
			holder.resolutionText = convertView.findViewById(R.id.res);
			holder.sizeText = convertView.findViewById(R.id.size);

			convertView.setTag(holder);
		} else {
			holder = (MovieViewHolder) convertView.getTag();
		}

		// The thumbnail shows the load drawable until Glide has the image. DiskCacheStrategy.ALL
		// keeps both the source data and the decoded image in the disk cache.
		Glide.with(getContext()).load(visibleItems.get(position).getThumb()).placeholder(R.drawable.load).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.thumbImage);
		// The watched marker is set in both branches, so a recycled row does not keep the marker
		// of its previous movie.
		if (visibleItems.get(position).isWatched()) {
			Glide
                    .with(getContext())
                    .load(R.drawable.watched_classic)
                    .into(holder.watchedImage);
		} else {
			Glide
                    .with(getContext())
                    .load(R.drawable.watched_empty)
                    .into(holder.watchedImage);
		}
        Glide
                .with(getContext())
                .load(visibleItems.get(position).getNewIcon())
                .placeholder(R.drawable.new_empty_)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.newImage);

		holder.idText.setText(visibleItems.get(position).getId());
		holder.nameText.setText(visibleItems.get(position).getName());
		holder.channelText.setText(visibleItems.get(position).getChannel());
		holder.parentText.setText(visibleItems.get(position).getParent());
		holder.genreText.setText(visibleItems.get(position).getGenre());
		holder.descText.setText(visibleItems.get(position).getDescription());
		holder.actorsText.setText(visibleItems.get(position).getActors());
		holder.dateText.setText(visibleItems.get(position).getDate());
		holder.dateAltText.setText(visibleItems.get(position).getDateAlt());
		holder.logoText.setText(visibleItems.get(position).getLogo());
		holder.rateText.setText(visibleItems.get(position).getRate());
		holder.trailerText.setText(visibleItems.get(position).getTrailer());
		holder.multiLangText.setText(visibleItems.get(position).getMultiLang());
		holder.multiSubText.setText(visibleItems.get(position).getMultiSub());
		holder.durationText.setText(visibleItems.get(position).getDuration());
		holder.resolutionText.setText(visibleItems.get(position).getResolution());
		holder.sizeText.setText(visibleItems.get(position).getSize());

		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (filter == null) {
			filter = new MovieFilter();
		}

		return filter;
	}

	class MovieFilter extends Filter {

		/**
		 * Filter runs this off the main thread and then hands the result to publishResults on the
		 * main thread. It only reads allItems, so the visible list is not touched until then.
		 */
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			FilterResults results = new FilterResults();
			// A null or empty constraint returns the full list, which clears any earlier filter.
			if (constraint != null && constraint.length() > 0) {
				ArrayList<Movie> filterList = new ArrayList<>();
				for (int i = 0; i < allItems.size(); i++) {
					Movie movie = allItems.get(i);
					// Matching is a case-insensitive substring search on the name. With names
					// "Alien", "Aliens" and "Heat", the constraint "ALI" keeps the first two, so
					// results.count is 2.
					if ((allItems.get(i).getName().toLowerCase()).contains(constraint.toString().toLowerCase())) {
						filterList.add(movie);
					}
				}
				results.count = filterList.size();
				results.values = filterList;
			} else {
				results.count = allItems.size();
				results.values = allItems;
			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Only the visible list changes; the full list stays intact for later filtering
			visibleItems = (ArrayList<Movie>) results.values;
			// Redraws the widget, which now calls getCount and getView against the new
			// visibleItems.
			notifyDataSetChanged();
		}
	}

	@Override
	public Movie getItem(int position) {
		return visibleItems.get(position);
	}

	@Override
	public int getCount() {
		return visibleItems.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
