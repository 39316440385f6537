/*
 * Shows a horizontal carousel of category tiles (movies, series) and opens the matching screen
 * when one is chosen. onCreate reads the "mode_list" preference to set itemCount, builds
 * CategoryAdapter (which copies that count), wires it to a CarouselLayoutManager in setupCarousel,
 * then copies the launch extras into static fields. openMovies and openSeries forward those static
 * values plus a fixed PACK_ID, while Back forwards them to Menu instead. A tile is chosen by
 * Enter/centre on the list or by clicking its image; left/right keys move the tracked position.
 */
package com.dratatix.smartx2.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.dratatix.smartx2.R;

import de.hdodenhof.circleimageview.CircleImageView;

import androidx.core.content.res.ResourcesCompat;

public class Vod extends Activity {
	/**
	 * Compared against each new centre position in onCenterItemChanged; while it holds -1, every
	 * centre change rewrites the adapter's order entry.
	 */
	public static int selectedIndex = -1;
	SharedPreferences preferences;
	/**
	 * Carousel index stepped by the left/right keys; it starts at 0, so setupCarousel's first
	 * scroll lands on the first tile.
	 */
	int position = 0;
	/**
	 * itemCount must be set before CategoryAdapter is built, because the adapter copies it in its
	 * constructor; focusedPosition records the last centred item.
	 */
	int focusedPosition, itemCount;
	RecyclerView listView;
	/**
	 * Static so the launching intent's values stay reachable from openMovies, openSeries and
	 * onKeyDown; each new Vod overwrites them.
	 */
	static String activeCode, msg, model, serial, uid;
	String modeValue;

	private void setupCarousel(final RecyclerView list,
							   final CarouselLayoutManager layoutManager, final CategoryAdapter adapter) {
		layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
		list.setLayoutManager(layoutManager);
		list.setHasFixedSize(true);
		list.setAdapter(adapter);
		// position is still 0 here, so this only settles the carousel on the first tile.
		list.smoothScrollToPosition(position);
		list.addOnScrollListener(new CenterScrollListener());

		layoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
			@Override
			public void onCenterItemChanged(int position) {
				if (selectedIndex != position) {
					final int index = adapter.order[position];
					// Keeps index % itemCount while adding itemCount, so the entry still maps to
					// the same tile; with itemCount 2, index 1 becomes (0+1)*2+1 = 3, then 3
					// becomes 5.
					adapter.order[position] = ((index / itemCount) + 1) * itemCount + (index % itemCount);
					adapter.notifyItemChanged(position);
					focusedPosition = position;
				}

				// Each centre change replaces the key listener; its position is the callback
				// parameter, not the field, so Enter acts on the item centred when this listener
				// was installed.
				list.setOnKeyListener(new View.OnKeyListener() {

					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {

							// Only 0 (movies) and 1 (series) act; the key is still reported
							// unhandled by the return below.
							switch (position) {
								case 0:
									openMovies();
									break;
								case 1:
									openSeries();
									break;
							}
						}
						return false;
					}
				});
			}
		});
	}

	public void openMovies() {
		Intent next = new Intent(Vod.this, Movies_modern.class);
		next.putExtra("ACTIVECODE", activeCode);
		next.putExtra("UID", uid);
		next.putExtra("SERIAL", serial);
		next.putExtra("MODEL", model);
		next.putExtra("MSG", msg);
		// Movies carries PACK_ID "102"; openSeries sends "101".
		next.putExtra("PACK_ID", "102");
		startActivity(next);
	}

	public void openSeries() {

		Intent next = new Intent(Vod.this, Series_modern.class);
		next.putExtra("ACTIVECODE", activeCode);
		next.putExtra("UID", uid);
		next.putExtra("SERIAL", serial);
		next.putExtra("MODEL", model);
		next.putExtra("PACK_ID", "101");
		next.putExtra("MSG", msg);
		startActivity(next);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this order is required.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.vod_main);
		preferences = PreferenceManager.getDefaultSharedPreferences(this.getBaseContext());
		modeValue = preferences.getString("mode_list", "1");
		// Example: "3" gives one tile (movies only); any other value, including the default "1",
		// gives two.
		itemCount = (!modeValue.equals("3")) ? 2 : 1;
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		final CategoryAdapter adapter = new CategoryAdapter(this);
		listView = (RecyclerView) findViewById(R.id.list_horizontal);
		final CarouselLayoutManager layoutManager = new CarouselLayoutManager(LinearLayoutManager.HORIZONTAL, false);
		setupCarousel(listView, layoutManager, adapter);
		listView.requestFocus();
		// The launching intent must carry extras; getExtras returns null otherwise.
		Bundle extras = getIntent().getExtras();
		activeCode = extras.getString("ACTIVECODE");
		uid = extras.getString("UID");
		serial = extras.getString("SERIAL");
		model = extras.getString("MODEL");
		extras.getString("PACK_ID");
		msg = extras.getString("MSG");

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back opens Menu with the same values and finishes this screen so it is not left behind
		// it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Vod.this, Menu.class);
			i.putExtra("ACTIVECODE", activeCode);
			i.putExtra("UID", uid);
			i.putExtra("SERIAL", serial);
			i.putExtra("MODEL", model);
			i.putExtra("MSG", msg);
			startActivity(i);
			finish();
		}

		// Left and right stay within 0..itemCount-1; with a single tile neither moves.
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			if (position > 0)
				listView.smoothScrollToPosition(--position);

		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (position < itemCount - 1)
				listView.smoothScrollToPosition(++position);

		}

		// Every key is reported unhandled and super.onKeyDown is not called.
		return false;
	}

	/**
	 * Inner (non-static) so the click listener can call the enclosing Vod's openMovies and
	 * openSeries.
	 */
	public class ItemViewHolder extends RecyclerView.ViewHolder {

		TextView titleView;
		CircleImageView imageView;

		public ItemViewHolder(View itemView) {
			super(itemView);

			titleView = (TextView) itemView.findViewById(R.id.c_item_1);
			imageView = (CircleImageView) itemView.findViewById(R.id.profilePicture);
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {


					// Position is read at click time, so a recycled holder opens its current slot;
					// -1 (no position) matches no case.
					switch (getAdapterPosition()) {
						case 0:
							openMovies();
							break;
						case 1:
							openSeries();
							break;
					}

				}


			});

		}

	}

	/**
	 * titles and icons hold two entries each; itemCount is 1 or 2, so bound positions always index
	 * inside them.
	 */
	private final class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private final String[] titles = {
				getResources().getString(R.string.Vod_main_2_java_movies),
				getResources().getString(R.string.Vod_main_2_java_series)
		};
		private final int[] icons = {
				R.drawable.movies, R.drawable.series};

		private int itemCount;
		/**
		 * Starts as the identity 0..itemCount-1 and is rewritten by onCenterItemChanged.
		 */
		private final int[] order;
		private Context context;
		LayoutInflater inflater;

		CategoryAdapter(Context context) {

			itemCount = Vod.this.itemCount;
			this.context = context;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			order = new int[Vod.this.itemCount];
			for (int i = 0; i < Vod.this.itemCount; ++i) {
				order[i] = i;

			}

		}

		@Override
		public int getItemCount() {
			return itemCount;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
			itemViewHolder.titleView.setText(titles[position]);
			itemViewHolder.imageView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), icons[position], null));
			itemViewHolder.imageView.setTag(position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			// Inflated with a null parent, so the root's layout params are not resolved against
			// the RecyclerView.
			View view=inflater.inflate(R.layout.item_view_2, null);

			return new ItemViewHolder(view);
		}


	}

}
