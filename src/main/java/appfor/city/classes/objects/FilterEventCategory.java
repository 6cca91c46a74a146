package appfor.city.classes.objects;

import android.content.Context;

import appfor.city.classes.SharedData;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories chosen in a list's filter. Categories are matched by id.
 */
public class FilterEventCategory {
    public List<Item> selectedCategories = new ArrayList<>();

    public void removeCategory(Item category) {
        for (int i = selectedCategories.size() - 1; i >= 0; i--) {
            if (selectedCategories.get(i).id == category.id) selectedCategories.remove(i);
        }
    }

    public boolean isItemCategorySelected(Item category) {
        for (Item selected : selectedCategories) {
            if (selected.id == category.id) return true;
        }
        return false;
    }

    /**
     * Keeps the selected ids under "filter_categories".
     */
    public void save(Context context) {
        SharedData.setPrefString(context, "filter_categories", getCategoriesId());
    }

    /**
     * The selected ids joined by commas, or "0", which the list endpoints read as all categories.
     */
    public String getCategoriesId() {
        if (selectedCategories.isEmpty()) return "0";
        StringBuilder ids = new StringBuilder();
        for (Item selected : selectedCategories) {
            if (ids.length() > 0) ids.append(',');
            ids.append(selected.id);
        }
        return ids.toString();
    }
}
