package com.welsabex.ricerecipes

/**
 * Built by getIngredientTitles: id holds the shoppinglist recipeid, alongside its recipename.
 */
class ItemShoppinglistTitleData constructor(
    id: String,
    recipename: String) {

    var id: String = id
    var recipename: String = recipename
}
