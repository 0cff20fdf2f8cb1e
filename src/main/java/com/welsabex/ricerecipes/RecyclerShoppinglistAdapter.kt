/*
 * Lists shopping-list entries with one row per recipe, and each row holds a nested RecyclerView of
 * that recipe's ingredients, loaded from DatabaseHandler and shown by
 * RecyclerShoppinglistSubAdapter. The row's menu icon opens a themed popup whose actions open the
 * recipe in a detail screen, share the title and ingredients as plain text, or delete the recipe's
 * ingredients. The language read from shared preferences at construction is added to detail URLs.
 * Deletion refreshes the screen by finishing and restarting ShoppinglistActivity rather than by
 * changing list.
 */
package com.welsabex.ricerecipes

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

class RecyclerShoppinglistAdapter(val activity: Activity, val context: Context, val list: ArrayList<ItemShoppinglistTitleData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val db = DatabaseHandler(context) //Database
    private lateinit var linearLayoutManager: LinearLayoutManager
    var prefs: SharedPreferences = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
    /**
     * The language is read once, when the adapter is built, so a later language change is not seen
     * until a new adapter is created.
     */
    var lang = prefs.getString("lang", "") //selected language

    //  Bind xml to ViewHolder
    class ItemShoppinglistHolder(view: View) : RecyclerView.ViewHolder(view) {
        val recipetitle: TextView = view.findViewById(R.id.recipetitle)
        val popupmenu: ImageView = view.findViewById(R.id.popupmenu)
        val ingredientlist: RecyclerView = view.findViewById(R.id.ingredientlist)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_shoppinglist, parent, false)
        return ItemShoppinglistHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ItemShoppinglistHolder

        val recipename = list[position].recipename
        val recipeid = list[position].id.toString()
        holder.recipetitle.setText(recipename)

        holder.popupmenu.setOnClickListener { v ->
            showOptionsPopup(v, position)
        }

        // A fresh LinearLayoutManager is made on every bind because a layout manager can belong to
        // only one RecyclerView; the field just holds the latest one.
        linearLayoutManager = LinearLayoutManager(context)
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL)
        holder.ingredientlist.layoutManager = linearLayoutManager

        // Ingredients are fetched by the recipe id, as a string, on each bind, so a recycled row
        // always shows the current database contents for its new position.
        val ingredientlist = db.getIngredients(recipeid)
        val recyclerAdapter = RecyclerShoppinglistSubAdapter(activity, context, ingredientlist)
        holder.ingredientlist.adapter = recyclerAdapter
    }

    @SuppressLint("RestrictedApi")
    fun showOptionsPopup(view: View, position: Int) {
        val idHolder = view.findViewById<View>(R.id.popupmenu)
        val prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE)
        val currentTheme = prefs.getInt("theme", R.style.AppTheme)

        // DarkTheme gets the black popup style and every other theme gets the white one. With the
        // plain AppTheme the wrapper is bypassed below, and the popup uses the context's own
        // theme.
        val popupThemeResId = if (currentTheme == R.style.DarkTheme) {
            R.style.CustomPopupThemeBlack
        } else {
            R.style.CustomPopupThemeWhite
        }

        val contextThemeWrapper = ContextThemeWrapper(context, popupThemeResId)
        val popupMenu = if (currentTheme == R.style.AppTheme) {
            PopupMenu(context, idHolder, Gravity.END)
        } else {
            PopupMenu(contextThemeWrapper, idHolder, Gravity.END)
        }

        val inflater = popupMenu.menuInflater
        inflater.inflate(R.menu.shoppinglist_options_menu, popupMenu.menu)
        popupMenu.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener {

            @SuppressLint("NonConstantResourceId")
            override fun onMenuItemClick(item: MenuItem): Boolean {
                when (item.itemId) {
                    R.id.view -> {
                        // Ids are stored as strings, and "1" marks the personal shopping list,
                        // which has no recipe page, so View does nothing for it.
                        val idstr = list.get(position).id
                        val idint: Int? = idstr?.toInt()

                        if (list.get(position).id != "1") {
                            // Ids above 100000 open DetailActivity with the language-tagged URL
                            // (for example, id "100250" goes here), and ids below go to
                            // MyRecipeDetailActivity. An id of exactly 100000 matches neither
                            // branch, and the click just returns false.
                            if (idint!! > 100000) {
                                val url = "https://recipes.example/" + activity.getString(R.string.hbrecipes2) + "/commoncodes/searchdetails4.php?id=" + list.get(position).id + "&lang=" + lang
                                val intent = Intent(activity, DetailActivity::class.java)
                                intent.putExtra("url", url)
                                intent.putExtra("id", list[position].id)
                                intent.putExtra("lang", lang)
                                intent.putExtra("pageTitle", list[position].recipename)
                                activity.startActivity(intent)
                                return false
                            }
                        }

                        if (list.get(position).id != "1") {
                            if (idint!! < 100000) {
                                // This URL carries no lang parameter, and frompage is set to
                                // "home" for the detail screen.
                                val myurl = "https://recipes.example/" + context.getString(R.string.hbrecipes2) + "/commoncodes/myrecipedetail2.php?id=" + list.get(position).id
                                val intent = Intent(activity, MyRecipeDetailActivity::class.java)
                                intent.putExtra("url", myurl)
                                intent.putExtra("id", list[position].id)
                                intent.putExtra("pageTitle", list[position].recipename)
                                intent.putExtra("frompage", "home")
                                activity.startActivity(intent)
                                return false
                            }
                        }
                    }

                    R.id.share -> {
                        var title: String = ""
                        if (list[position].id == "1") {
                            title = context.getString(R.string.personal_shopping_list)
                        } else {
                            title = list[position].recipename.toString()
                        }
                        // For title "Rice" and ingredients "water" and "salt", the body becomes
                        // "Rice\n_________\n\nwater\n\nsalt\n\n", followed by two more newlines,
                        // the share message and the store link built from the packagename string.
                        var shareBody = title + "\n_________\n\n"
                        var ingredientlist = db.getIngredients(list[position].id.toString())
                        for (i in 0 until ingredientlist.size) {
                            shareBody = shareBody + ingredientlist.get(i).ingredient + "\n\n"
                        }
                        shareBody += "\n\n" + context.getString(R.string.sharemsg) + "\nhttps://play.google.com/store/apps/details?id=" + context.getString(R.string.packagename)

                        //Sharing
                        var sharingIntent = Intent(Intent.ACTION_SEND)
                        sharingIntent.setType("text/plain")
                        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                        // Wrapping the intent in a chooser asks the user to pick the receiving app
                        // each time instead of using a default.
                        context.startActivity(Intent.createChooser(sharingIntent, context.getString(R.string.share_via)))
                    }

                    R.id.delete -> {
                        // This deletes the ingredients stored for this id, but the adapter's list
                        // is not edited, so the activity is finished and ShoppinglistActivity is
                        // started again to rebuild the screen from the database.
                        db.deleteRecipeIngredients(list[position].id.toString())
                        activity.finish()
                        val intent = Intent(activity, ShoppinglistActivity::class.java)
                        activity.startActivity(intent)
                    }
                }
                // Every branch ends by returning false, which reports the click as not consumed.
                return false
            }
        })
        popupMenu.show()
    }
}
