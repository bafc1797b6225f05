package com.dorranix.gfree.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Filters by category ids. A null list means no category restriction.
 */
public class ProductFilter implements Serializable {

    private ArrayList<String> categoryIds;

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ProductFilter)) {
            return false;
        }
        ProductFilter other = (ProductFilter) obj;

        // Two null lists are equal, null and non-null are not, and otherwise ArrayList.equals
        // decides, which depends on order.
        if (this.categoryIds != null && other.categoryIds != null && !this.categoryIds.equals(other.categoryIds)) {
            return false;
        }

        if (this.categoryIds != null && other.categoryIds == null) {
            return false;
        }

        if (this.categoryIds == null && other.categoryIds != null) {
            return false;
        }

        return true;
    }

    public ArrayList<String> getCategoryIds() {
        return categoryIds;
    }

    /**
     * Get, whether a category ID is part of this filter. Either when none are defined or the ID is included.
     *
     * @param id the ID to check
     * @return true or false
     */
    public boolean hasCategoryId(String id) {
        // An empty list matches no ID; only null means no restriction.
        return categoryIds == null || categoryIds.contains(id);
    }

    public void setCategoryIds(ArrayList<String> categories) {
        this.categoryIds = categories;
    }
}
