/*
 * Shows ChannelItem2 entries in a RecyclerView using the event_channel row layout.
 * EventChannelViewHolder finds the logo and four text views once, when the row is created.
 * onBindViewHolder writes each item's id, name, order and link into them and has Glide load the
 * logo, with the logo drawable as placeholder. Unlike ChannelAdapter2, the id and name come from
 * getId and getName.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dratatix.smartx2.R;

import models.ChannelItem2;

import java.util.ArrayList;

public class EventChannelAdapter extends RecyclerView.Adapter<EventChannelAdapter.EventChannelViewHolder> {

	ArrayList<ChannelItem2> items;
	Context context;

	public EventChannelAdapter(ArrayList<ChannelItem2> items, Context context) {
		this.items = items;
		this.context = context;
	}

	public class EventChannelViewHolder extends RecyclerView.ViewHolder {
		public ImageView logoImage;
		public TextView idText;
		public TextView nameText;
		public TextView orderText;
		public TextView linkText;

		public EventChannelViewHolder (View view) {
			super(view);
			logoImage = (ImageView) view.findViewById(R.id.logo);
			idText = (TextView) view.findViewById(R.id.idchannel);
			nameText = (TextView) view.findViewById(R.id.channelname);
			orderText = (TextView) view.findViewById(R.id.order);
			linkText = (TextView) view.findViewById(R.id.link);
		}
	}

	@Override
	public EventChannelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_channel, parent, false);

		return new EventChannelViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final EventChannelViewHolder holder, final int position) {
		holder.idText.setText(items.get(position).getId());
		holder.nameText.setText(items.get(position).getName());
		holder.orderText.setText(items.get(position).getOrder());
		holder.linkText.setText(items.get(position).getLink());
		Glide
                .with(context)
                .load(items.get(position).getLogo())
                .placeholder(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.logoImage);
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
