package com.welsabex.ricerecipes

/**
 * One stored search text, as DatabaseHandler.getSearchqueries returns it.
 */
class ItemSearchSuggestionData constructor(
    search: String) {

    var search: String = search
}
