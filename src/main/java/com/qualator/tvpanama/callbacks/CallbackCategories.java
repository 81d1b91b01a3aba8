/*
 * Holds the status and the category list; both start empty rather than null.
 */
package com.qualator.tvpanama.callbacks;

import com.qualator.tvpanama.models.Category;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of get_category_index.
 */
public class CallbackCategories {

    public String status = "";

    public List<Category> categories = new ArrayList<>();
}
