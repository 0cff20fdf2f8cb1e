/*
 * Mutable holder of five strings. id stays a String, and every field starts as the like-named
 * argument.
 */
package com.welsabex.ricerecipes

class ItemHomeRecipeFeed constructor(
    id: String,
    name: String,
    username: String,
    userphoto: String,
    imageurl: String) {

    var id: String = id
    var name: String = name
    var username: String = username
    var userphoto: String = userphoto
    var imageurl: String = imageurl
}
