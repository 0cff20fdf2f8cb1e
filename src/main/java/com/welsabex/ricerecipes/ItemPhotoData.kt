/*
 * Mutable pair of strings, imgurl and username, set from the constructor.
 */
package com.welsabex.ricerecipes

class ItemPhotoData constructor(
    imgurl: String,
    username: String) {

    var imgurl: String = imgurl
    var username: String = username
}
