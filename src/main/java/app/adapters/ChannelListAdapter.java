/*
 * Shows channel entries, including a progress bar, in list rows and narrows them by name. The
 * caller's list is kept as items and is not changed here. filteredItems starts as that same list
 * and is what getCount, getItem and getView read. NameFilter builds each result from items;
 * publishResults makes that result the new filteredItems and then refills ArrayAdapter's own list
 * with the same entries. getView keeps a row's views in a tagged ViewHolder, loads four images
 * through Glide, sets eight text fields and, on Android 7.0 (API 24) and later, sets the progress.
 */
package app.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dratatix.smartx2.R;

import models.ChannelEntry;

import java.util.ArrayList;

public class ChannelListAdapter extends ArrayAdapter<ChannelEntry> {
	LayoutInflater inflater;
	/**
	 * Overwritten by each getView call before use, so it carries nothing between rows.
	 */
	ViewHolder holder;

	/**
	 * One instance per inflated row, holding its thirteen child views and set as the row's tag.
	 */
	static class ViewHolder {
		public ImageView logoView;
		public ImageView starView;
		public ImageView lockView;
		public TextView idText;
		public TextView nameText;
		public TextView parentText;
		public TextView chText;
		public TextView epgChannelText;
		public ProgressBar progressBar;
		public ImageView replayView;
		public TextView kidsText;
		public TextView sportText;
		public TextView lockedText;
	}

	/**
	 * The caller's full list. Filtering reads it and never modifies it.
	 */
	ArrayList<ChannelEntry> items;
	/**
	 * The list the rows show: either items itself or the list from the last filter result.
	 */
	ArrayList<ChannelEntry> filteredItems;
	NameFilter filter;
	int layoutId;

	public ChannelListAdapter(Context context, int layoutId, ArrayList<ChannelEntry> items) {
		// The adapter's own list is a copy, so the refill in publishResults never clears items.
		super(context, layoutId, new ArrayList<>(items));
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		this.items = items;
		filteredItems = items;
	}

	@Override
	public ChannelEntry getItem(int position) {
		// Positions count within the filtered list: after a filter keeps 2 of 50 entries, only
		// positions 0 and 1 are valid.
		return filteredItems.get(position);
	}
	
	@Override
	public int getCount() {
		return filteredItems.size();
	}
	
	@Override
	public long getItemId(int position) {
		// The id is the position, so it follows the filtered order and not the entry.
		return position;
	}
	
	@Override
	public Filter getFilter() {
		// Built on the first call; the same instance is returned after that.
		if (filter == null)
			filter = new NameFilter();
		return filter;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No recycled row, so inflate a new one and look up its thirteen child views once.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(layoutId, null);
			
			holder.logoView = (ImageView) convertView.findViewById(R.id.logo);
			holder.starView = (ImageView) convertView.findViewById(R.id.image_star);
			holder.lockView = (ImageView) convertView.findViewById(R.id.image_lock);
			holder.idText = (TextView) convertView.findViewById(R.id.id);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.parentText = (TextView) convertView.findViewById(R.id.parent);
			holder.chText = (TextView) convertView.findViewById(R.id.ch);
			holder.epgChannelText = (TextView) convertView.findViewById(R.id.epg_channel);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar_channel);
			holder.replayView = (ImageView) convertView.findViewById(R.id.replay);
			holder.kidsText = (TextView) convertView.findViewById(R.id.kids);
			holder.sportText = (TextView) convertView.findViewById(R.id.sport);
			holder.lockedText = (TextView) convertView.findViewById(R.id.locked);
			
			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
        }
		
    	// The logo is center-cropped with corners of radius 50 pixels. Source and transformed
    	// images are both cached on disk.
    	Glide
    			.with(this.getContext())
    			.load(filteredItems.get(position).getLogo())
    			.transform(new CenterCrop(), new RoundedCorners(50))
    			.placeholder(R.drawable.logo)
    			.diskCacheStrategy(DiskCacheStrategy.ALL)
    			.into(holder.logoView);
    	
    	// The star, lock and replay icons below have no transform, and each has its own
    	// placeholder.
    	Glide
    			.with(this.getContext())
    			.load(filteredItems.get(position).getStarIcon())
    			.placeholder(R.drawable.star_empty)
    			.diskCacheStrategy(DiskCacheStrategy.ALL)
    			.into(holder.starView);

    	Glide
    			.with(this.getContext())
    			.load(filteredItems.get(position).getLockIcon())
    			.placeholder(R.drawable.lock_empty)
    			.diskCacheStrategy(DiskCacheStrategy.ALL)
    			.into(holder.lockView);

    	Glide
    			.with(this.getContext())
    			.load(filteredItems.get(position).getReplayIcon())
    			.placeholder(R.drawable.replay)
    			.diskCacheStrategy(DiskCacheStrategy.ALL)
    			.into(holder.replayView);
    	
    	holder.idText.setText(filteredItems.get(position).getId());
    	holder.nameText.setText(filteredItems.get(position).getName());
    	holder.parentText.setText(filteredItems.get(position).getParent());
    	holder.chText.setText(filteredItems.get(position).getCh());
    	holder.epgChannelText.setText(filteredItems.get(position).getEpgChannel());
    	holder.kidsText.setText(filteredItems.get(position).getKids());
    	holder.sportText.setText(filteredItems.get(position).getSport());
    	holder.lockedText.setText(filteredItems.get(position).getLocked());
    	// setProgress with an animate flag exists only from API 24 (N). Below that, this call is
    	// skipped and the bar is left as it was.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
    		holder.progressBar.setProgress(filteredItems.get(position).getProgress(), true);

    	return convertView;
	}
	
    class NameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence query) {
            FilterResults results = new FilterResults();
            // A null or empty query gives the full items list itself as the result, so every entry
            // comes back.
            if (query == null || query.toString().length() == 0) {
                // The lock taken here is this NameFilter instance, not the adapter.
                synchronized (this) {
                    results.count = items.size();
                    results.values = items;
                }
            } else {
            	ArrayList<ChannelEntry> channelList = new ArrayList<>();
                // Case-insensitive substring match on the name that keeps the same entry objects,
                // not copies: the query "news" keeps "World News" and "NEWS 24" and drops
                // "Movies".
                for (int i=0; i<items.size(); i++) {
	            	ChannelEntry channelEntry = items.get(i);
                    if (items.get(i).getName().toLowerCase().contains(query.toString().toLowerCase()))
                        channelList.add(channelEntry);
                }
                results.count = channelList.size();
                results.values = channelList;
            }
            return results;
        }
        @SuppressWarnings("unchecked")
		@Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. From here on, the rows come from the new result.
            filteredItems = (ArrayList<ChannelEntry>) results.values;
            notifyDataSetChanged();
            // refill the adapter's own list with the filtered entries
            clear();
            // After this loop, ArrayAdapter's own list holds the same entries as filteredItems, in
            // the same order. notifyDataSetChanged runs once for each added entry.
            for (int i=0; i<filteredItems.size(); i++) {
                add(filteredItems.get(i));
                notifyDataSetChanged();
            }
        }
    }

}
