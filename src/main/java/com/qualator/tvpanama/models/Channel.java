/*
 * Describes one channel, covering its category, stream URL and type, video id, user-agent
 * settings, referrer and DRM values, plus local favourite and colour state. It implements
 * Parcelable so a Channel can pass between Android components: writeToParcel and the Parcel
 * constructor move the same fields in the same order. isDrm, isReferrer and isDrmOrReferrer turn
 * the optional stream headers and license into yes/no checks that callers can branch on.
 */
package com.qualator.tvpanama.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Channel implements Parcelable {

    public int id;

    public String category_name;

    public String channel_id;

    public String channel_name;

    public String channel_image;

    public String channel_url;

    public String channel_description;

    public String channel_type;

    public String video_id;

    public String user_agent;

    public String user_agent_type;

    public String referrer;

    public String drm_type;

    public String drm_license;


    /**
     * Neither isFav nor channelGradient is written to the Parcel, so a copy rebuilt from a Parcel
     * has isFav false and channelGradient 0 whatever the source held.
     */
    public boolean isFav;

    /**
     * Sets the listing fields and the favourite flag only; id stays 0, and referrer, drm_type and
     * drm_license stay null until their setters run.
     */
    public Channel(String category_name,
                   String channel_id,
                   String channel_name,
                   String channel_image,
                   String channel_url,
                   String channel_description,
                   String channel_type,
                   String video_id,
                   String user_agent,
                   String user_agent_type,
                   boolean isFav) {
        this.category_name = category_name;
        this.channel_id = channel_id;
        this.channel_image = channel_image;
        this.channel_name = channel_name;
        this.channel_url = channel_url;
        this.channel_description = channel_description;
        this.channel_type = channel_type;
        this.video_id = video_id;
        this.user_agent = user_agent;
        this.user_agent_type = user_agent_type;
        this.isFav = isFav;
    }

    public Channel() {
    }

    /**
     * Builds a Channel that carries only its channel_id; every other field keeps its default.
     */
    public Channel(String channel_id) {
        this.channel_id = channel_id;
    }

    /**
     * Builds a Channel that carries only its numeric id.
     */
    public Channel(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public String getChannel_image() {
        return channel_image;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public void setChannel_image(String channel_image) {
        this.channel_image = channel_image;
    }

    public void setChannel_url(String channel_url) {
        this.channel_url = channel_url;
    }

    public void setChannel_type(String channel_type) {
        this.channel_type = channel_type;
    }

    public String getChannel_url() {
        return channel_url;
    }

    public String getChannel_description() {
        return channel_description;
    }

    public void setChannel_description(String channel_description) {
        this.channel_description = channel_description;
    }

    public String getChannel_type() {
        return channel_type;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public boolean isFav() {
        return isFav;
    }

    public void setFav(boolean fav) {
        isFav = fav;
    }

    public String getUser_agent() {
        return user_agent;
    }

    public void setUser_agent(String user_agent) {
        this.user_agent = user_agent;
    }

    public String getUser_agent_type() {
        return user_agent_type;
    }

    public void setUser_agent_type(String user_agent_type) {
        this.user_agent_type = user_agent_type;
    }

    public int channelGradient;

    public int getChannelGradient() {
        return channelGradient;
    }

    public void setChannelGradient(int channelGradient) {
        this.channelGradient = channelGradient;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getDrm_type() {
        return drm_type;
    }

    public void setDrm_type(String drm_type) {
        this.drm_type = drm_type;
    }

    public String getDrm_license() {
        return drm_license;
    }

    public void setDrm_license(String drm_license) {
        this.drm_license = drm_license;
    }

    /**
     * True when either check passes; for example, a referrer alone with no DRM values still gives
     * true.
     */
    public boolean isDrmOrReferrer() {
        return isDrm() || isReferrer();
    }

    // A DRM stream needs both a type and a license
    public boolean isDrm() {
        // TextUtils.isEmpty treats both null and "" as empty, so a type of "widevine" with a
        // license of "" gives false, and isDrm then returns false.
        boolean isDRM_type = (drm_type != null && !TextUtils.isEmpty(drm_type));
        boolean isDRM_license = (drm_license != null && !TextUtils.isEmpty(drm_license));
        return isDRM_type && isDRM_license;
    }

    public boolean isReferrer() {
        // A blank string counts as no referrer, the same as null.
        return (referrer != null && !TextUtils.isEmpty(referrer));
    }

    @Override
    public int describeContents() {
        // Zero means the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes must keep exactly the order of the reads in the Parcel constructor: id as an int
        // first, then the thirteen strings. Adding, removing or reordering a field on one side
        // only shifts every later value into the wrong field.
        dest.writeInt(this.id);
        dest.writeString(this.category_name);
        dest.writeString(this.channel_id);
        dest.writeString(this.channel_name);
        dest.writeString(this.channel_image);
        dest.writeString(this.channel_url);
        dest.writeString(this.channel_description);
        dest.writeString(this.channel_type);
        dest.writeString(this.video_id);
        dest.writeString(this.user_agent);
        dest.writeString(this.user_agent_type);
        dest.writeString(this.referrer);
        dest.writeString(this.drm_type);
        dest.writeString(this.drm_license);


    }

    /**
     * Reads the values back in the order writeToParcel wrote them; fields not written keep their
     * Java defaults.
     */
    protected Channel(Parcel in) {
        this.id = in.readInt();
        this.category_name = in.readString();
        this.channel_id = in.readString();
        this.channel_name = in.readString();
        this.channel_image = in.readString();
        this.channel_url = in.readString();
        this.channel_description = in.readString();
        this.channel_type = in.readString();
        this.video_id = in.readString();
        this.user_agent = in.readString();
        this.user_agent_type = in.readString();
        this.referrer = in.readString();
        this.drm_type = in.readString();
        this.drm_license = in.readString();

    }

    /**
     * Android finds this static CREATOR field by its name to rebuild Channels and arrays of
     * Channels from a Parcel.
     */
    public static final Parcelable.Creator<Channel> CREATOR = new Parcelable.Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
