package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dratatix.smartx2.R;

import models.ChannelItem2;
import models.EventItem;

import java.util.ArrayList;

/**
 * RecyclerView adapter for events that hands the tapped event and its channels to a listener.
 */
public class EventListAdapter extends RecyclerView.Adapter<EventListAdapter.EventViewHolder> {

	/**
	 * The list is held as passed, not copied; rows and clicks index straight into it, so a caller
	 * that changes it must notify the adapter.
	 */
	ArrayList<EventItem> items;
	Context context;
	public EventListAdapter.EventClickListener listener;

	public interface EventClickListener {
		void onEventClicked(ArrayList<ChannelItem2> channels, String eventId, String eventLogo, String eventName, String competitionName, int eventStart, String logoLeft, String logoRight);
	}

	public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView logoImage;
		TextView nameText;

		public EventViewHolder(View itemView) {
			super(itemView);
			this.logoImage = (ImageView) itemView.findViewById(R.id.logo);
			this.nameText = (TextView) itemView.findViewById(R.id.name);
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// The events carry no id, so the row position stands for it.
			EventItem item = items.get(getAdapterPosition());
			// The listener is called without a check, so the constructor must get a non-null one.
			// The id is the row position as text: a tap on the third row sends "2".
			listener.onEventClicked(item.getChannels(), String.valueOf(getAdapterPosition()), item.getLogo(), item.getEventName(), item.getCompetitionName(), item.getStart(), item.getLogoLeft(), item.getLogoRight());
		}
	}

	public EventListAdapter(ArrayList<EventItem> items, Context context, EventListAdapter.EventClickListener listener) {
		this.items = items;
		this.context = context;
		this.listener = listener;
	}

	@Override
	public EventViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row itself; parent is passed only so
		// the row gets its layout params.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_event, parent, false);
		return new EventViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final EventViewHolder holder, final int position) {
		holder.nameText.setText(items.get(position).getEventName());
		// Until the logo loads, the row shows R.drawable.logo.
		Glide
				.with(context)
				.load(items.get(position).getLogo())
				.placeholder(R.drawable.logo)
				.into(holder.logoImage);
	}

	@Override
	public int getItemCount() {
		// The count follows the list's size at call time.
		return items.size();
	}
}
