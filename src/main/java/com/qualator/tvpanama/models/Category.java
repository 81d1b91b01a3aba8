/*
 * A Serializable category record with an id, a name and an image; cid stays -1 until it is
 * assigned.
 */
package com.qualator.tvpanama.models;

import java.io.Serializable;

public class Category implements Serializable {

    public int cid = -1;

    public String category_name;

    public String category_image;
}
