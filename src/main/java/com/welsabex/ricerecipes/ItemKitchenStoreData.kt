/*
 * Row of the kitchen store lists; an ing equal to "title" marks a header row.
 */
package com.welsabex.ricerecipes

class ItemKitchenStoreData constructor(
    ing: String,
    langing: String,
    imgurl: String) {

    var ing: String = ing
    var langing: String = langing
    var imgurl: String = imgurl
}
