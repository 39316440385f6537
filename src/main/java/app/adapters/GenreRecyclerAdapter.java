/*
 * Lists GenreItem entries in a RecyclerView with the row_genre_series layout and reports taps to
 * the OnItemClickListener given to the constructor. Each GenreRecyclerViewHolder registers itself
 * as its row's click handler. On a tap it looks up the item by its current adapter position and
 * passes the view, that position, the item's id and its name to the listener. onBindViewHolder
 * only fills the id and name text views.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dratatix.smartx2.R;

import models.GenreItem;

import java.util.ArrayList;

public class GenreRecyclerAdapter extends RecyclerView.Adapter<GenreRecyclerAdapter.GenreRecyclerViewHolder> {

	ArrayList<GenreItem> items;
	public GenreRecyclerAdapter.OnItemClickListener listener;

	public interface OnItemClickListener {
		/**
		 * Called with the tapped row's view, its adapter position and the genre id and name, so
		 * callers need not read the list themselves.
		 */
		void onItemClick(View view, int position, String id, String name);
	}

	public class GenreRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		TextView idText;
		TextView nameText;

		public GenreRecyclerViewHolder(View itemView, OnItemClickListener listener) {
			super(itemView);
			this.idText = (TextView) itemView.findViewById(R.id.id);
			this.nameText = (TextView) itemView.findViewById(R.id.name);
			// Registered once per holder, when the row view is created, rather than on every bind.
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			// The position comes from getAdapterPosition() at tap time, so the id and name are read from the list
			// entry the row shows now.
			listener.onItemClick(view, getAdapterPosition(), items.get(getAdapterPosition()).getId(), items.get(getAdapterPosition()).getName());
		}
	}

	public GenreRecyclerAdapter(ArrayList<GenreItem> items, Context context, GenreRecyclerAdapter.OnItemClickListener listener) {
		this.items = items;
		this.listener = listener;
		AnimationUtils.loadAnimation(context, R.anim.bounce);
	}

	@Override
	public GenreRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_genre_series, parent, false);

		return new GenreRecyclerViewHolder(view, listener);
	}

	@Override
	public void onBindViewHolder(final GenreRecyclerViewHolder holder, final int position) {

		holder.idText.setText(items.get(position).getId());
		holder.nameText.setText(items.get(position).getName());
	}

	@Override
	public int getItemCount() {
		return items.size();
	}
}
