/*
 * Mutable record of one grid recipe; every value, even duration, calories and favcount, is a
 * String.
 */
package com.welsabex.ricerecipes

class ItemGridData constructor(
    id: String,
    imgurl: String,
    recipename: String,
    duration: String,
    calories: String,
    favcount: String) {

    var id: String = id
    var imgurl: String = imgurl
    var recipename: String = recipename
    var duration: String = duration
    var calories: String = calories
    var favcount: String = favcount
}
