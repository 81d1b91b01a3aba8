/*
 * Grid adapter that shows channels as tiles with a name, an image and a favourite heart, and
 * routes taps, long presses and heart clicks to an RvOnClickListener. It keeps two lists: the live
 * list shared with ArrayAdapter and a full snapshot. filter and refreshAdapter refill the live
 * list from the snapshot, while refreshFavouriteFilter trims the snapshot. The last query stays in
 * charText, so matches gives the same answer later. setOnItemClickListener must be called before
 * any tile is clicked, because the handlers call the listener without a null check.
 */
package com.qualator.tvpanama.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageButton;

import com.squareup.picasso.Picasso;
import com.qualator.tvpanama.R;
import com.qualator.tvpanama.models.Channel;
import com.qualator.tvpanama.utils.RvOnClickListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Grid adapter for channels. dataSet is the same list given to ArrayAdapter, so filtering changes
 * the caller's list in place. allChannels keeps the full snapshot that filtering and refresh
 * rebuild from.
 */
public class ChannelAdapter extends ArrayAdapter<Channel> {

    /**
     * Smaller of the screen width and height in pixels, read once in the constructor.
     */
    private int shortSide;
    private List<Channel> dataSet;
    private List<Channel> allChannels;
    private RvOnClickListener clickListener;
    /**
     * Lower-cased query last passed to filter. While it is empty, contains("") is true, so every
     * channel matches.
     */
    private String charText = "";
    /**
     * Placeholder backgrounds picked by position modulo 6, so positions 0 and 6 both get g_1.
     */
    private int[] gradientImage = {R.drawable.g_1, R.drawable.g_2, R.drawable.g_3, R.drawable.g_4, R.drawable.g_5, R.drawable.g_6};

    public ChannelAdapter(Context context, List<Channel> data) {
        super(context, R.layout.layout_channel_item, data);

        this.dataSet = data;
        Point size = new Point();
        WindowManager w = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        w.getDefaultDisplay().getSize(size);
        // Uses the default display size at construction time. On a 1080x1920 screen shortSide is
        // 1080, so getView skips the height override.
        shortSide = size.x < size.y ? size.x : size.y;

        allChannels = new ArrayList<>();
        // The copy is taken here, so later changes to the caller's list, including filter clearing
        // it, leave the snapshot untouched.
        allChannels.addAll(dataSet);
    }

    @NonNull
    @Override
    public View getView(final int position, View convertView, @NonNull final ViewGroup parent) {
        Context context = getContext();
        final Channel item = getItem(position);
        ContentHolder mViewHolder;

        // View holder pattern: a new view caches its child lookups in its tag, and a recycled view
        // reuses them.
        if (convertView == null) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            convertView = mInflater.inflate(R.layout.layout_channel_item, parent, false);
            mViewHolder = new ContentHolder(convertView);
            convertView.setTag(mViewHolder);
        } else {
            mViewHolder = (ContentHolder) convertView.getTag();
        }

        // When the short side is under 720 px, the item height is forced to 60dp, for example 120
        // px at density 2.0. shortSide never changes, so recycled views keep a consistent height.
        if (shortSide < 720) {
            Resources r = context.getResources();
            int px = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 60, r.getDisplayMetrics()
            );
            mViewHolder.layout.getLayoutParams().height = px;
        }

        mViewHolder.textView.setText(item.channel_name);
        // channel_image must not be null. An empty name gets a gradient. Otherwise spaces are
        // percent-encoded for the URL, and the same gradient serves as the error fallback.
        if (item.channel_image.isEmpty()) {
            Picasso.get().load(gradientImage[position % gradientImage.length]).into(mViewHolder.channelImage);
        } else {
            Picasso.get().load("https://media.example/TV/tvpanama2//upload/" + item.channel_image.replace(" ", "%20")).error(gradientImage[position % gradientImage.length]).into(mViewHolder.channelImage);
        }
        mViewHolder.mImgFav.setImageResource(item.isFav ? R.drawable.ic_favorite_yellow : R.drawable.ic_favorite_outline_grey);

        // Listeners are reattached on every bind because the view may be recycled for another
        // position. Each one captures this call's position and item.
        mViewHolder.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                clickListener.onItemClick(position);
            }
        });

        mViewHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The long press and the heart button both send the opposite of the current
                // favourite flag. The adapter leaves isFav unchanged and lets the listener act on
                // it.
                clickListener.onItemFavClick(item, !item.isFav, position);
                return true;
            }
        });

        mViewHolder.mImgFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItemFavClick(item, !item.isFav, position);

            }
        });

        mViewHolder.layout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only gaining focus scrolls the grid. Losing focus is ignored.
                if (!hasFocus) return;

                // Scroll the grid so the focused item near an edge stays visible
                GridView gridView = (GridView) parent;
                int cnt = gridView.getNumColumns();
                int first = gridView.getFirstVisiblePosition();
                int last = gridView.getLastVisiblePosition();


                // With 4 columns and first visible position 10, focusing a position from 10 to 15
                // scrolls toward 6, one row above. The target is clamped at 0.
                if (first <= position && position <= first + cnt + 1) {
                    int go = first - cnt;
                    gridView.smoothScrollToPosition(go < 0 ? 0 : go);
                }

                // With 4 columns and last visible position 30, focusing a position from 27 to 30
                // scrolls toward 34, one row below.
                if (last - cnt + 1 <= position && position <= last) {
                    int go = last + cnt;
                    gridView.smoothScrollToPosition(go);
                }
            }
        });

        return convertView;
    }

    public void setOnItemClickListener(RvOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Case-insensitive substring match on the channel name, using the default locale. dataSet is
     * rebuilt from allChannels, and the method returns the number of matches. textQuery must not be
     * null.
     */
    public int filter(String textQuery) {

        charText = textQuery.toLowerCase(Locale.getDefault());
        dataSet.clear();

        // An empty query restores the full list
        if (charText.length() == 0) {
            dataSet.addAll(allChannels);
        }
        else {
            // Keep channels whose name contains the query
            for (Channel channel : allChannels) {
                if (matches(channel)) {
                    dataSet.add(channel);
                }
            }
        }

        this.notifyDataSetChanged();
        return this.getCount();
    }

    /**
     * Removes the filtered view by refilling from the snapshot. charText still holds the last
     * query, which refreshFavouriteFilter goes on using.
     */
    public void refreshAdapter(){
        dataSet.clear();
        dataSet.addAll(allChannels);
        this.notifyDataSetChanged();
    }

    /**
     * Compares ids without regard to case and only ever clears the flag. Every matching entry is
     * updated, and a redraw is requested for each match.
     */
    public void refreshFavourite(String channel_id){
        for (int i = 0; i < dataSet.size(); i++) {
            if (dataSet.get(i).getChannel_id().equalsIgnoreCase(channel_id)) {
                dataSet.get(i).setFav(false);
                this.notifyDataSetChanged();
            }
        }
    }

    /**
     * Drops from the base snapshot the channels that left dataSet. Those the active filter hides
     * stay in it.
     */
    public void refreshFavouriteFilter() {
        // Iterator.remove is used because removing from allChannels inside a for-each loop would
        // throw ConcurrentModificationException.
        Iterator<Channel> i = allChannels.iterator();
        while (i.hasNext()) {
            Channel channel = i.next();
            // Take query "ne" with snapshot entries News and Sports. If News left dataSet, it
            // matches and is dropped. Sports is missing only because the filter hid it, so it
            // stays. contains compares with equals.
            if (!dataSet.contains(channel) && matches(channel)) {
                i.remove();
            }
        }
    }

    private boolean matches(Channel channel) {
        // The channel name must not be null. Lower-casing with the same default locale as filter
        // keeps both sides comparable.
        return channel.getChannel_name().toLowerCase(Locale.getDefault()).contains(charText);
    }

    /**
     * Caches the four child views of a tile so binding skips findViewById.
     */
    private class ContentHolder {
        RelativeLayout layout;
        TextView textView;
        ImageView channelImage;
        AppCompatImageButton mImgFav;


        public ContentHolder(View itemView) {
            this.layout = itemView.findViewById(R.id.layout);
            this.textView = itemView.findViewById(R.id.textview);
            this.channelImage = itemView.findViewById(R.id.channel_image);
            this.mImgFav = itemView.findViewById(R.id.img_fav);
        }
    }
}
