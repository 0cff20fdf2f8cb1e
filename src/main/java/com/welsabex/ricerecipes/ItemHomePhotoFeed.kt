/*
 * Mutable holder of four strings; each field starts as the like-named constructor argument,
 * unchecked.
 */
package com.welsabex.ricerecipes

class ItemHomePhotoFeed constructor(
    recipeid: String,
    imageurl: String,
    username: String,
    userphoto: String) {

    var recipeid: String = recipeid
    var imageurl: String = imageurl
    var username: String = username
    var userphoto: String = userphoto
}
