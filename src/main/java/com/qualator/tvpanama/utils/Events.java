/*
 * Two plain data classes with no behaviour beyond getters and setters. The first is an empty
 * marker type. The second is a mutable holder that pairs a Channel with a favourite flag and a
 * flag for the favourites screen.
 */
package com.qualator.tvpanama.utils;

import com.qualator.tvpanama.models.Channel;

public class Events {
    /**
     * Has no fields, so only its type carries meaning.
     */
    public static class FavouriteUpdate {
    }

    public static class Favourite {
        private boolean isFav = false;
        /**
         * Null until setChannel is called; both flags start false.
         */
        private Channel mChannel;
        private boolean isFromFavouriteScreen = false;

        public boolean isFav() {
            return isFav;
        }

        public void setFav(boolean fav) {
            isFav = fav;
        }

        public Channel getChannel() {
            return mChannel;
        }

        public void setChannel(Channel channel) {
            this.mChannel = channel;
        }

        public boolean isFromFavouriteScreen() {
            return isFromFavouriteScreen;
        }

        public void setFromFavouriteScreen(boolean fromFavouriteScreen) {
            isFromFavouriteScreen = fromFavouriteScreen;
        }
    }

}
