/*
 * Plain holder of one recipe's five text fields, filled through setters and read through getters.
 * No field is checked, so any of them stays null until it is set.
 */
package com.zenmerix.allrecipesinmarathi;

/**
 * One recipe as the grid, the favourites and the detail pass it around. image is the picture's
 * file name, such as "b15.jpg", and category is the recipe's type_id.
 */
public class RecipesModel {

    /**
     * No constructor takes values, so callers build an empty model and set each field they need.
     */
    private String name;
    private String image;
    private String category;
    private String directions;
    private String ingredient;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDirections() {
        return directions;
    }

    public void setDirections(String directions) {
        this.directions = directions;
    }

    public String getIngredient() {
        return ingredient;
    }

    public void setIngredient(String ingredient) {
        this.ingredient = ingredient;
    }
}
