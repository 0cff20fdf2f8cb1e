package com.welsabex.ricerecipes

/**
 * One ingredient name, as DatabaseHandler.getIngredients returns it for a recipe.
 */
class ItemShoppinglistIngredientData constructor(
    ingredient: String) {

    var ingredient: String = ingredient
}
