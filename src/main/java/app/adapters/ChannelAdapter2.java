/*
 * Binds a list of ChannelItem2 entries to rows of a ListView-style widget through ArrayAdapter.
 * For a new row, getView inflates the layout given to the constructor, caches its five child views
 * in a ChannelViewHolder and stores that holder as the view's tag. For a reused row, it reads the
 * holder back from the tag instead of searching again. Each call then writes the item's id, name,
 * order and link as text and has Glide load the logo, showing the bundled logo drawable until the
 * image arrives.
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
import com.dratatix.smartx2.R;

import models.ChannelItem2;

import java.util.ArrayList;

public class ChannelAdapter2 extends ArrayAdapter<ChannelItem2> {

	ArrayList<ChannelItem2> items;
	LayoutInflater inflater;
	int layoutRes;
	/**
	 * Reassigned at the start of every getView call, so it carries no state from one row to the
	 * next.
	 */
	ChannelViewHolder holder;

	public ChannelAdapter2(Context context, int layoutRes, ArrayList<ChannelItem2> items) {
		super(context, layoutRes, items);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.layoutRes = layoutRes;
		this.items = items;
	}

	static class ChannelViewHolder {
		public ImageView logoImage;
		public TextView idText;
		public TextView nameText;
		public TextView orderText;
		public TextView linkText;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new ChannelViewHolder();
			convertView = inflater.inflate(layoutRes, null);
			holder.logoImage = (ImageView) convertView.findViewById(R.id.logo);
			holder.idText = (TextView) convertView.findViewById(R.id.idchannel);
			holder.nameText = (TextView) convertView.findViewById(R.id.channelname);
			holder.orderText = (TextView) convertView.findViewById(R.id.order);
			holder.linkText = (TextView) convertView.findViewById(R.id.link);

			// The tag is what lets the else branch skip the five findViewById lookups when the
			// list hands back a recycled row.
			convertView.setTag(holder);
		} else {
			holder = (ChannelViewHolder) convertView.getTag();
		}
		holder.idText.setText(items.get(position).getIdChannel());
		holder.nameText.setText(items.get(position).getChannelName());
		holder.orderText.setText(items.get(position).getOrder());
		holder.linkText.setText(items.get(position).getLink());

		Glide
                .with(getContext())
                .load(items.get(position).getLogo())
                .placeholder(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.logoImage);

		return convertView;
	}
}
