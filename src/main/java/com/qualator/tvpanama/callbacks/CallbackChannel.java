/*
 * Holds the status and the channels, under posts; both start empty rather than null.
 */
package com.qualator.tvpanama.callbacks;

import com.qualator.tvpanama.models.Channel;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of get_category_channels.
 */
public class CallbackChannel {

    public String status = "";

    public List<Channel> posts = new ArrayList<>();
}
