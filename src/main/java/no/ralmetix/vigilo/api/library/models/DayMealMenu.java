/*
 * Gson fills the dish name and its ingredients, both kept as the plain strings the server sends.
 * Ingredients are therefore one text, not a list.
 */
package no.ralmetix.vigilo.api.library.models;

import com.google.gson.annotations.SerializedName;

/**
 * Model - Menu of a {@link DayMeal}.
 *
 * @see DayMeal
 */
public class DayMealMenu {

    /**
     * Name of the dish.
     */
    @SerializedName("name")
    private String name;

    @SerializedName("ingredients")
    private String ingredients;

    public String getName() {
        return name;
    }

    public String getIngredients() {
        return ingredients;
    }
}
