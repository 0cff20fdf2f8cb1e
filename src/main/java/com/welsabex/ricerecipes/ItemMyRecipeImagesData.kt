/*
 * Mutable record of one image. RecyclerMyRecipeImagesAdapter treats imagestatus "0" and "2"
 * specially and deletes by id.
 */
package com.welsabex.ricerecipes

class ItemMyRecipeImagesData constructor(
    id: String,
    recipeid: String,
    imageurl: String,
    imagestatus: String) {

    var id: String = id
    var recipeid: String = recipeid
    var imageurl: String = imageurl
    var imagestatus: String = imagestatus
}
