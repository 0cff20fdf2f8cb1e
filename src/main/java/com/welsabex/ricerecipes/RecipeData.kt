/*
 * Holds one recipe as a mutable record: an Int id plus eight String fields, all set together by
 * the single constructor.
 */
package com.welsabex.ricerecipes

class RecipeData {
    var id: Int
    var name: String?
    var imageurl: String?
    var duration: String?
    var ingrediants: String?
    var directions: String?
    var servings: String?
    var calory: String?
    var nutfacts: String?


    constructor(id: Int, name: String, imageurl: String, duration: String, ingrediants: String, directions: String, servings: String, calory: String, nutfacts: String) {
        // The constructor accepts only non-null strings, but the fields are declared nullable, so
        // later assignments may set them to null.
        this.id = id
        this.name = name
        this.imageurl = imageurl
        this.duration = duration
        this.ingrediants = ingrediants
        this.directions = directions
        this.servings = servings
        this.calory = calory
        this.nutfacts = nutfacts
    }
}
