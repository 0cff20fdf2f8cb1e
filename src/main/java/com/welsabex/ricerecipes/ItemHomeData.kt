/*
 * Mutable holder of three strings, imgurl, title and titleid, set by the constructor.
 */
package com.welsabex.ricerecipes

class ItemHomeData constructor(
    imgurl: String,
    title: String,
    titleid: String) {

    var imgurl: String = imgurl
    var title: String = title
    var titleid: String = titleid
}
