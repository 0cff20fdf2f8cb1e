/*
 * Mutable holder of four strings, each field taken from the like-named constructor argument.
 */
package com.welsabex.ricerecipes

class ItemHomePersonal constructor(
    pimgurl: String,
    ptitle: String,
    pid: String,
    pduration: String) {

    var pimgurl: String = pimgurl
    var ptitle: String = ptitle
    var pid: String = pid
    var pduration: String = pduration
}
