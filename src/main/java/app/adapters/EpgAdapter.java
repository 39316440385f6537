/*
 * Shows a RecyclerView of EpgItem entries, each row with an id, title, description, begin and end
 * times, a progress bar and a logo loaded by Glide. onCreateViewHolder inflates R.layout.db_epg,
 * and EpgViewHolder looks up the child views once. onBindViewHolder fills them from the item at
 * the given position and attaches a click listener to the row layout. A tap toggles the row's
 * description layout and records the position in selectedPosition. Rows are marked not recyclable,
 * so each row keeps its own expanded or collapsed state.
 */
package app.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dratatix.smartx2.R;

import models.EpgItem;

import java.util.ArrayList;

public class EpgAdapter extends RecyclerView.Adapter<EpgAdapter.EpgViewHolder> {

	ArrayList<EpgItem> items;
	Context context;
	/**
	 * Position of the row expanded last; -1 after a row is hidden.
	 */
	private int selectedPosition = -1;

	public EpgAdapter(ArrayList<EpgItem> items, Context context) {
		this.items = items;
		this.context = context;

	}

	public class EpgViewHolder extends RecyclerView.ViewHolder {
		public TextView idText;
		public TextView titleText;
		public TextView descText;
		public TextView beginText;
		public TextView endText;
		public ImageView logoImage;
		public ProgressBar progressBar;
		LinearLayout descLayout;
		LinearLayout rowLayout;

		public EpgViewHolder (View view) {
			super(view);
			idText = (TextView) view.findViewById(R.id.id);
			titleText = (TextView) view.findViewById(R.id.title);
			descText = (TextView) view.findViewById(R.id.desc);
			beginText = (TextView) view.findViewById(R.id.begintime);
			endText = (TextView) view.findViewById(R.id.endtime);
			logoImage = (ImageView) view.findViewById(R.id.logo);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar_epg_full);
			descLayout = (LinearLayout) view.findViewById(R.id.lin_desc);
			rowLayout = (LinearLayout) view.findViewById(R.id.lin);
		}
	}

	@Override
	public EpgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.db_epg, parent, false);

		return new EpgViewHolder(view);
	}

	@Override
	public void onBindViewHolder(final EpgViewHolder holder, final int position) {
		holder.idText.setText(items.get(position).getId());
		holder.titleText.setText(items.get(position).getTitle());

		// Any exception while reading or showing the description puts the fallback text in its
		// place, so one bad item does not stop the row from binding.
		try {
			holder.descText.setText(items.get(position).getDescription());
		} catch (Exception e) {
			holder.descText.setText("No description found");
		}
		// The progress is set only on Android N and above, using the animated two-argument
		// setProgress that exists from that level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			holder.progressBar.setProgress(items.get(position).getProgress(), true);
		}

		holder.beginText.setText(items.get(position).getBeginTime());
		holder.endText.setText(items.get(position).getEndTime());
		Glide
				.with(context)
				.load(items.get(position).getLogo())
				.placeholder(R.drawable.replay_logo)
				.diskCacheStrategy(DiskCacheStrategy.ALL)
				.into(holder.logoImage);

		// Expanded state lives only in the view's visibility, not in the item. Keeping the holder
		// out of the recycle pool stops a row opened at one position from showing up open at
		// another.
		holder.setIsRecyclable(false);
		// Toggles the description of the tapped row; tapping it again hides it
		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The row's own visibility decides, so a row left open after another was expanded
				// still hides on its next tap. Expanding another row does not collapse this one.
				if (holder.descLayout.getVisibility() != View.VISIBLE) {
					holder.descLayout.setVisibility(View.VISIBLE);
					// getAdapterPosition() is read at tap time rather than using the bound
					// position, which may no longer match after the list changes.
					selectedPosition = holder.getAdapterPosition();
				} else {
					holder.descLayout.setVisibility(View.GONE);
					selectedPosition = -1;
				}
			}
		});
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
