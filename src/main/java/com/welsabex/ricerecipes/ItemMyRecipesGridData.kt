/*
 * Mutable holder of three strings, id, imgurl and recipename, set from the constructor.
 */
package com.welsabex.ricerecipes

class ItemMyRecipesGridData constructor(
    id: String,
    imgurl: String,
    recipename: String) {

    var id: String = id
    var imgurl: String = imgurl
    var recipename: String = recipename
}
