/*
 * Stores favourite channels in an SQLite table whose columns all come from the COLUMNS array.
 * onCreate builds the table from it, AddtoFavorite writes the fields in the same order, and
 * getAllData reads them back by position, with the autoincrement id at index 0. Rows are matched
 * to channels by channel_id for removal and update. Changing the order or length of the array
 * shifts every index the cursor reads use.
 */
package com.qualator.tvpanama.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qualator.tvpanama.models.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * Favourite channels, one row each, with every field the category screen stores.
 */
public class DatabaseHandlerFavorite extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "favorite.db";
    private static final String TABLE_NAME = "favorite";
    private static final String KEY_ID = "id";
    private static final String KEY_CHANNEL_ID = "channel_id";
    /**
     * Order matters: it is the insert order in AddtoFavorite, and each column's index plus one is
     * its cursor index in getAllData.
     */
    private static final String[] COLUMNS = {"category_name", KEY_CHANNEL_ID, "channel_name",
            "channel_image", "channel_url", "channel_description", "channel_type", "video_id",
            "user_agent", "user_agent_type", "referrer", "drm_type", "drm_license"};

    public DatabaseHandlerFavorite(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Gives "CREATE TABLE favorite (id INTEGER PRIMARY KEY AUTOINCREMENT, category_name TEXT,
        // channel_id TEXT, ...)", with every stored field as TEXT.
        StringBuilder sql = new StringBuilder("CREATE TABLE " + TABLE_NAME + " (" + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String column : COLUMNS) {
            sql.append(", ").append(column).append(" TEXT");
        }
        db.execSQL(sql.append(")").toString());
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops all favourites and recreates an empty table; no rows are carried over.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
        onCreate(db);
    }

    public boolean AddtoFavorite(Channel channel) {
        ContentValues values = new ContentValues();
        // This array must line up one-to-one with COLUMNS, because the loop pairs the two by
        // index.
        String[] fields = {channel.category_name, channel.channel_id, channel.channel_name,
                channel.channel_image, channel.channel_url, channel.channel_description,
                channel.channel_type, channel.video_id, channel.user_agent, channel.user_agent_type,
                channel.referrer, channel.drm_type, channel.drm_license};
        for (int i = 0; i < COLUMNS.length; i++) {
            values.put(COLUMNS[i], fields[i]);
        }
        // No unique constraint exists on channel_id, so adding the same channel twice gives two
        // rows. insert returns -1 on failure, which maps to false.
        return getWritableDatabase().insert(TABLE_NAME, null, values) != -1;
    }

    public boolean RemoveFav(Channel channel) {
        // Deletes every row with that channel_id, duplicates included. Returns true if at least
        // one row was removed.
        return getWritableDatabase().delete(TABLE_NAME, KEY_CHANNEL_ID + " = ?", new String[]{channel.channel_id}) > 0;
    }

    /**
     * Rewrites the stored copy of the channel with the same channel_id.
     */
    public void updateUrl(Channel channel) {
        // Only these five columns change. The description, agent, referrer and DRM fields keep
        // their values from add time. If no row has this channel_id, nothing is updated.
        ContentValues values = new ContentValues();
        values.put("channel_url", channel.channel_url);
        values.put("channel_name", channel.channel_name);
        values.put("category_name", channel.category_name);
        values.put("channel_image", channel.channel_image);
        values.put("channel_type", channel.channel_type);
        getWritableDatabase().update(TABLE_NAME, values, KEY_CHANNEL_ID + " = ?", new String[]{channel.channel_id});
    }

    public List<Channel> getAllData() {
        List<Channel> list = new ArrayList<>();
        // Ordered by id, so favourites come back in the order they were added. try-with-resources
        // closes the cursor.
        try (Cursor cursor = getReadableDatabase().query(TABLE_NAME, null, null, null, null, null, KEY_ID)) {
            while (cursor.moveToNext()) {
                // Cursor index is the COLUMNS index plus one, so indexes 1 to 10 run from
                // category_name to user_agent_type. These are the first ten stored fields, in
                // column order.
                Channel channel = new Channel(cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getString(7),
                        cursor.getString(8), cursor.getString(9), cursor.getString(10), true);
                channel.setId(cursor.getInt(0));
                // Indexes 11 to 13 hold referrer, drm_type and drm_license, which the constructor
                // does not take, so they are set separately.
                channel.setReferrer(cursor.getString(11));
                channel.setDrm_type(cursor.getString(12));
                channel.setDrm_license(cursor.getString(13));
                list.add(channel);
            }
        }
        return list;
    }
}
