/*
 * Shows channel rows and narrows them by name. Two list fields start on the caller's list:
 * allItems is never reassigned and is what every filter pass reads, while items is what getCount,
 * getItem and getView read and what NameFilter.publishResults replaces. getView inflates a row
 * only when none is offered for reuse, keeps its twelve child views in a ViewHolder set as the
 * row's tag, then loads four images through Glide and fills eight text fields from the item at
 * that position. The filter is built on the first getFilter call and reused after that.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.dratatix.smartx2.R;

import models.ChannelItem;

import java.util.ArrayList;

public class ChannelAdapter extends ArrayAdapter<ChannelItem> {
	LayoutInflater inflater;
	/**
	 * Holds the holder of the row being bound. Every getView call overwrites it before use, so it
	 * carries nothing from one call to the next.
	 */
	ViewHolder holder;

	/**
	 * Looked up once per inflated row and stored as the row's tag, so a recycled row skips the
	 * findViewById calls.
	 */
	static class ViewHolder {
		public ImageView logoView;
		public ImageView logoHomeView;
		public ImageView lockView;
		public ImageView switchView;
		public TextView idAutoText;
		public TextView idText;
		public TextView nameText;
		public TextView typeText;
		public TextView parentText;
		public TextView kidsText;
		public TextView sportText;
		public TextView lockedText;
	}

	/**
	 * The list the rows show. It starts as the constructor's list and is replaced by each filter
	 * result.
	 */
	ArrayList<ChannelItem> items;
	/**
	 * Never reassigned after construction. It is the base every filter pass searches.
	 */
	ArrayList<ChannelItem> allItems;
	int layoutId;
	
	NameFilter filter;

	public ChannelAdapter(Context context, int layoutId, ArrayList<ChannelItem> channels) {
		super(context, layoutId, channels);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		// Both fields take the caller's list by reference, so changes the caller makes to that
		// list show in both.
		items = channels;
		allItems = channels;
	}

	@Override
	public ChannelItem getItem(int position) {
		// Positions count within the current filter result: if a filter keeps 3 of 10 channels,
		// position 0 is the first match, not the first channel overall.
		return items.get(position);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the position, so the id of a given channel changes when the filter result
		// changes.
		return position;
	}
	
	@Override
	public Filter getFilter() {
		if (filter == null)
			filter = new NameFilter();
		return filter;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// No row to recycle, so inflate a new one with no parent and look up its child views once.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(layoutId, null);
			
			holder.logoView = (ImageView) convertView.findViewById(R.id.logo);
			holder.logoHomeView = (ImageView) convertView.findViewById(R.id.logo_home);
			holder.lockView = (ImageView) convertView.findViewById(R.id.lock_b);
			holder.switchView = (ImageView) convertView.findViewById(R.id.logo_switch);
			holder.idAutoText = (TextView) convertView.findViewById(R.id.id_auto);
			holder.idText = (TextView) convertView.findViewById(R.id.id);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.typeText = (TextView) convertView.findViewById(R.id.type);
			holder.parentText = (TextView) convertView.findViewById(R.id.parent);
			holder.kidsText = (TextView) convertView.findViewById(R.id.kids);
			holder.sportText = (TextView) convertView.findViewById(R.id.sport);
			holder.lockedText = (TextView) convertView.findViewById(R.id.locked);
			
			convertView.setTag(holder);
		}
		else {
			// Recycled row: reuse the views cached when it was first inflated.
			holder = (ViewHolder) convertView.getTag();
        }

    	// The logo is center-cropped and given corners of radius 25 pixels. The placeholder shows
    	// until loading ends, and both the source and the transformed image go to the disk cache.
    	Glide
    			.with(this.getContext())
    			.load(items.get(position).getLogo())
    			.transform(new CenterCrop(), new RoundedCorners(25))
    			.placeholder(R.drawable.logo)
    			.diskCacheStrategy(DiskCacheStrategy.ALL)
    			.into(holder.logoView);

    	// The home, lock and switch icons below have no transform, and each has its own
    	// placeholder.
    	Glide
    			.with(this.getContext())
    			.load(items.get(position).getHomeIcon())
    			.placeholder(R.drawable.home_empty)
    			.diskCacheStrategy(DiskCacheStrategy.ALL)
    			.into(holder.logoHomeView);

    	Glide
    			.with(this.getContext())
    			.load(items.get(position).getLockIcon())
    			.placeholder(R.drawable.lock_empty)
    			.diskCacheStrategy(DiskCacheStrategy.ALL)
    			.into(holder.lockView);

    	Glide
    			.with(this.getContext())
    			.load(items.get(position).getSwitchIcon())
    			.placeholder(R.drawable.switch_empty)
    			.diskCacheStrategy(DiskCacheStrategy.ALL)
    			.into(holder.switchView);

    	// All eight texts are set on every bind, so a recycled row does not keep the previous
    	// channel's text.
    	holder.idAutoText.setText(items.get(position).getIdAuto());
    	holder.idText.setText(items.get(position).getId());
		holder.nameText.setText(items.get(position).getName());
		holder.typeText.setText(items.get(position).getType());
		holder.parentText.setText(items.get(position).getParent());
		holder.kidsText.setText(items.get(position).getKids());
		holder.sportText.setText(items.get(position).getSport());
		holder.lockedText.setText(items.get(position).getLocked());
		
		return convertView;
	}
	
    class NameFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            // Every filter reads the full list the adapter was built on, not the last result.
            ArrayList<ChannelItem> items = allItems;
            // A null or empty constraint returns that full list itself, so every row comes
            // back. Matching is a case-insensitive substring test on the name: "bbc" matches "BBC
            // One".
            if (constraint != null && constraint.toString().length() > 0) {
            	ArrayList<ChannelItem> list = new ArrayList<>();
                for (int i=0; i<items.size(); i++) {
                    if (items.get(i).getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        // Each match becomes a new ChannelItem built from the source's twelve
                        // getters, so the result holds objects separate from those in allItems.
                        ChannelItem obj = new ChannelItem(
                        		items.get(i).getIdAuto(),
                        		items.get(i).getId(),
                        		items.get(i).getName(),
                        		items.get(i).getLogo(),
                        		items.get(i).getType(),
                        		items.get(i).getParent(),
                        		items.get(i).getHomeIcon(),
                        		items.get(i).getLockIcon(),
                        		items.get(i).getSwitchIcon(),
                        		items.get(i).getKids(),
                        		items.get(i).getSport(),
                        		items.get(i).getLocked());
                        list.add(obj);
                    }
                }
                results.count = list.size();
                results.values = list;
            } else {
            	results.count = items.size();
                results.values = items;
            }
            return results;
        }
        @SuppressWarnings("unchecked")
		@Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter runs this on the UI thread after performFiltering. Replacing items and
            // notifying makes the list redraw from the new result.
            items = (ArrayList<ChannelItem>) results.values;
            notifyDataSetChanged();
        }

    }

}
