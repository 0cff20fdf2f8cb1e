/*
 * Keeps the app's local SQLite data in six tables: server responses cached by URL, favourite
 * recipes, past searches, a shopping list grouped by recipe, crosstext ingredient names and
 * bookmarked videos. Each table has add and delete or update methods and a count method that
 * reports how many rows match. Where a screen needs a list, a read method turns cursor rows into
 * item objects. Null text columns come back as empty strings.
 */
package com.welsabex.ricerecipes

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import java.util.ArrayList

class DatabaseHandler(context: Context) : SQLiteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION) {

    companion object {
        const val DATABASE_NAME = "ricerecipes.db"
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade, which drops every table, so
         * stored favourites, lists and cache are all lost.
         */
        const val DATABASE_VERSION = 1
    }

    override fun onCreate(db: SQLiteDatabase) {
        // url is UNIQUE, so addOfflinestore keeps one response per URL, and favorites.recipeid is
        // UNIQUE for the same reason; searches, shoppinglist, crosstext and videobookmarks have no
        // such rule and accept duplicates.
        db.execSQL("CREATE TABLE offlinestore (id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT UNIQUE, response TEXT)")
        db.execSQL("CREATE TABLE favorites (id INTEGER PRIMARY KEY AUTOINCREMENT, recipeid INTEGER UNIQUE, name TEXT, imageurl TEXT, duration TEXT, ingredients TEXT, directions TEXT, servings TEXT, calories TEXT, nutfacts TEXT)")
        db.execSQL("CREATE TABLE searches (id INTEGER PRIMARY KEY AUTOINCREMENT, search TEXT)")
        db.execSQL("CREATE TABLE shoppinglist (id INTEGER PRIMARY KEY AUTOINCREMENT, recipeid TEXT, recipename TEXT, ingredient TEXT)")
        db.execSQL("CREATE TABLE crosstext (id INTEGER PRIMARY KEY AUTOINCREMENT, ingredient TEXT)")
        db.execSQL("CREATE TABLE videobookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, storyurl TEXT, storyimgurl TEXT, auther TEXT, autherimg TEXT, storytitle TEXT, storydesc TEXT)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Drops without migrating, whatever the old and new versions; onCreate then rebuilds empty
        // tables.
        db.execSQL("DROP TABLE IF EXISTS offlinestore")
        db.execSQL("DROP TABLE IF EXISTS favorites")
        db.execSQL("DROP TABLE IF EXISTS searches")
        db.execSQL("DROP TABLE IF EXISTS shoppinglist")
        db.execSQL("DROP TABLE IF EXISTS crosstext")
        db.execSQL("DROP TABLE IF EXISTS videobookmarks")
        onCreate(db)
    }

    /**
     * Binds args to the ? placeholders in order; queryNumEntries returns a Long, which is narrowed
     * to Int.
     */
    private fun count(table: String, selection: String, vararg args: String): Int {
        return DatabaseUtils.queryNumEntries(readableDatabase, table, selection, args).toInt()
    }

    fun responseCountOfflinestore(url: String): Int {
        return count("offlinestore", "url=?", url)
    }

    /**
     * Gives an empty string both when no row exists and when the column is null, so the callers
     * shown check responseCountOfflinestore first to tell these apart.
     */
    fun getResponseOfflinestore(url: String): String {
        var response = ""
        val cursor = readableDatabase.query("offlinestore", arrayOf("response"), "url=?", arrayOf(url), null, null, null)
        if (cursor.moveToFirst()) response = cursor.getString(0) ?: ""
        cursor.close()
        return response
    }

    fun addOfflinestore(url: String, response: String) {
        val values = ContentValues()
        values.put("url", url)
        values.put("response", response)
        // Because url is UNIQUE, CONFLICT_REPLACE deletes an existing row for the same URL and
        // inserts a new one with a new id, rather than failing.
        writableDatabase.insertWithOnConflict("offlinestore", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun updateResponseOfflinestore(url: String, response: String) {
        val values = ContentValues()
        values.put("response", response)
        // Changes nothing when url has no row yet; new URLs must go through addOfflinestore.
        writableDatabase.update("offlinestore", values, "url=?", arrayOf(url))
    }

    fun addFavoriteRecipe(id: Int, name: String, imageurl: String, duration: String, ingredients: String, directions: String, servings: String, calories: String, nutfacts: String) {
        val values = ContentValues()
        values.put("recipeid", id)
        values.put("name", name)
        values.put("imageurl", imageurl)
        values.put("duration", duration)
        values.put("ingredients", ingredients)
        values.put("directions", directions)
        values.put("servings", servings)
        values.put("calories", calories)
        values.put("nutfacts", nutfacts)
        // A second add for the same recipeid replaces the whole row. The new row gets a new id, so
        // it moves to the end of getAllFavoriteRecipes' order.
        writableDatabase.insertWithOnConflict("favorites", null, values, SQLiteDatabase.CONFLICT_REPLACE)
    }

    fun deleteFavoriteRecipe(id: Int) {
        writableDatabase.delete("favorites", "recipeid=?", arrayOf(id.toString()))
    }

    fun getFavoriteCount(id: Int): Int {
        return count("favorites", "recipeid=?", id.toString())
    }

    val allFavoritesCount: Int
        get() = DatabaseUtils.queryNumEntries(readableDatabase, "favorites").toInt()

    fun getAllFavoriteRecipes(): ArrayList<RecipeData> {
        val list = ArrayList<RecipeData>()
        // Sorted by the autoincrement id, so the oldest favourite comes first.
        val cursor = readableDatabase.query("favorites", arrayOf("recipeid", "name", "imageurl", "duration", "ingredients", "directions", "servings", "calories", "nutfacts"), null, null, null, null, "id")
        while (cursor.moveToNext()) {
            // The column indexes follow the projection above, not the table layout. recipeid is
            // read as an Int and the other columns as strings.
            list.add(RecipeData(cursor.getInt(0), cursor.getString(1) ?: "", cursor.getString(2) ?: "", cursor.getString(3) ?: "", cursor.getString(4) ?: "", cursor.getString(5) ?: "", cursor.getString(6) ?: "", cursor.getString(7) ?: "", cursor.getString(8) ?: ""))
        }
        cursor.close()
        return list
    }

    fun addSearch(search: String) {
        val values = ContentValues()
        values.put("search", search)
        // This is a plain insert, so the same text can be stored many times; getSearchCount lets a
        // caller check first.
        writableDatabase.insert("searches", null, values)
    }

    fun getSearchCount(search: String): Int {
        return count("searches", "search=?", search)
    }

    fun getSearchqueries(query: String): ArrayList<ItemSearchSuggestionData> {
        val list = ArrayList<ItemSearchSuggestionData>()
        // Matches the text anywhere, ignoring ASCII case, newest first. A query of "ric" binds
        // "%ric%" and matches "fried rice". An empty query matches every row, and any % or _ in
        // the query acts as a LIKE wildcard.
        val cursor = readableDatabase.query("searches", arrayOf("search"), "search LIKE ?", arrayOf("%$query%"), null, null, "id DESC")
        while (cursor.moveToNext()) {
            list.add(ItemSearchSuggestionData(cursor.getString(0) ?: ""))
        }
        cursor.close()
        return list
    }

    fun addIngredient(recipeid: String, recipename: String, ingredient: String) {
        val values = ContentValues()
        values.put("recipeid", recipeid)
        values.put("recipename", recipename)
        values.put("ingredient", ingredient)
        // Adding the same recipeid and ingredient twice stores two rows; ingredientCount can check
        // first.
        writableDatabase.insert("shoppinglist", null, values)
    }

    fun ingredientCount(recipeid: String, ingredient: String): Int {
        return count("shoppinglist", "recipeid=? AND ingredient=?", recipeid, ingredient)
    }

    fun deleteIngredientwithidandingname(recipeid: String, ingredient: String) {
        writableDatabase.delete("shoppinglist", "recipeid=? AND ingredient=?", arrayOf(recipeid, ingredient))
    }

    fun deleteIngredientwithingname(ingredient: String) {
        // Removes the ingredient from every recipe's list, not just one, and also deletes its
        // crosstext rows.
        writableDatabase.delete("shoppinglist", "ingredient=?", arrayOf(ingredient))
        writableDatabase.delete("crosstext", "ingredient=?", arrayOf(ingredient))
    }

    fun deleteRecipeIngredients(recipeid: String) {
        writableDatabase.delete("shoppinglist", "recipeid=?", arrayOf(recipeid))
    }

    fun getIngredientTitles(): ArrayList<ItemShoppinglistTitleData> {
        val list = ArrayList<ItemShoppinglistTitleData>()
        // Returns one row per recipeid, with recipes ordered by their earliest row. For example,
        // rows id 1 r7, id 2 r3, id 3 r7 give r7 then r3. If rows of one recipeid hold different
        // recipename values, the query does not fix which one is returned.
        val cursor = readableDatabase.rawQuery("SELECT recipeid, recipename FROM shoppinglist GROUP BY recipeid ORDER BY MIN(id)", null)
        while (cursor.moveToNext()) {
            list.add(ItemShoppinglistTitleData(cursor.getString(0) ?: "", cursor.getString(1) ?: ""))
        }
        cursor.close()
        return list
    }

    fun getIngredients(recipeid: String): ArrayList<ItemShoppinglistIngredientData> {
        val list = ArrayList<ItemShoppinglistIngredientData>()
        val cursor = readableDatabase.query("shoppinglist", arrayOf("ingredient"), "recipeid=?", arrayOf(recipeid), null, null, "id")
        while (cursor.moveToNext()) {
            list.add(ItemShoppinglistIngredientData(cursor.getString(0) ?: ""))
        }
        cursor.close()
        return list
    }

    fun addCrosstext(ingredient: String) {
        val values = ContentValues()
        values.put("ingredient", ingredient)
        // A plain insert, so repeats are possible; countCrosstext returns how many rows hold the
        // name.
        writableDatabase.insert("crosstext", null, values)
    }

    fun deleteCrosstext(ingredient: String) {
        writableDatabase.delete("crosstext", "ingredient=?", arrayOf(ingredient))
    }

    fun countCrosstext(ingredient: String): Int {
        return count("crosstext", "ingredient=?", ingredient)
    }

    fun addVideoBookmark(storyurl: String, storyimgurl: String, auther: String, autherimg: String, storytitle: String, storydesc: String) {
        val values = ContentValues()
        values.put("storyurl", storyurl)
        values.put("storyimgurl", storyimgurl)
        values.put("auther", auther)
        values.put("autherimg", autherimg)
        values.put("storytitle", storytitle)
        values.put("storydesc", storydesc)
        // Repeated bookmarks of one storyurl are stored as separate rows, and deleteVideoBookmark
        // removes them all together.
        writableDatabase.insert("videobookmarks", null, values)
    }

    fun deleteVideoBookmark(storyurl: String) {
        writableDatabase.delete("videobookmarks", "storyurl=?", arrayOf(storyurl))
    }

    fun getVideoBookmarksCount(storyurl: String): Int {
        return count("videobookmarks", "storyurl=?", storyurl)
    }

    fun getAllVideoBookmarks(): ArrayList<ItemVideoData> {
        val list = ArrayList<ItemVideoData>()
        // Newest bookmark comes first. The projection order matches ItemVideoData's constructor,
        // with title and description before author, not the table's column order.
        val cursor = readableDatabase.query("videobookmarks", arrayOf("storyurl", "storyimgurl", "storytitle", "storydesc", "auther", "autherimg"), null, null, null, null, "id DESC")
        while (cursor.moveToNext()) {
            list.add(ItemVideoData(cursor.getString(0) ?: "", cursor.getString(1) ?: "", cursor.getString(2) ?: "", cursor.getString(3) ?: "", cursor.getString(4) ?: "", cursor.getString(5) ?: ""))
        }
        cursor.close()
        return list
    }
}
