/*
 * Holds one recipe comment with its ids, text, author name, photo URL, email and approval status
 * as mutable strings.
 */
package com.welsabex.ricerecipes

class ItemCommentData constructor(
    id: String,
    recipeid: String,
    msg: String,
    photourl: String,
    name: String,
    email: String,
    approvestatus: String) {

     var msg: String = msg
     var name: String = name
     var recipeid: String = recipeid
     var id: String = id
     var photourl: String = photourl
     var email: String = email
     var approvestatus: String = approvestatus
}
