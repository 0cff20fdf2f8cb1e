package com.welsabex.ricerecipes

/**
 * Mutable record of one video. The constructor puts storytitle and storydesc before auther, unlike
 * the videobookmarks column order.
 */
class ItemVideoData constructor(
    storyurl: String,
    storyimgurl: String,
    storytitle: String,
    storydesc: String,
    auther: String,
    autherimg: String) {

    var storyurl: String = storyurl
    var storyimgurl: String = storyimgurl
    var storytitle: String = storytitle
    var storydesc: String = storydesc
    var auther: String = auther
    var autherimg: String = autherimg
}
