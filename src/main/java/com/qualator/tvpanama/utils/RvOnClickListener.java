/*
 * Listener for list items: favourite toggles with the channel, flag and position, and plain clicks
 * by position.
 */
package com.qualator.tvpanama.utils;

import com.qualator.tvpanama.models.Channel;

public interface RvOnClickListener {
    void onItemFavClick(Channel mChannel, boolean mIsFav, int pos);

    void onItemClick(int pos);
}
