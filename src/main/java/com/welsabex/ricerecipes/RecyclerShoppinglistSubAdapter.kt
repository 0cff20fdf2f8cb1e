/*
 * Shows one recipe's ingredients inside a shopping-list row and tracks which ones have been bought
 * by recording the ingredient text in DatabaseHandler's crosstext store. Binding strikes through
 * any ingredient found there. Tapping an unstruck ingredient records it and rebinds, while tapping
 * a struck one opens a themed dialog to delete the ingredient or undo the purchase. The lookup
 * uses only the ingredient text, so equal texts in different recipes share one struck state.
 */
package com.welsabex.ricerecipes

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import java.util.ArrayList

class RecyclerShoppinglistSubAdapter(val activity: Activity, val context: Context, val list: ArrayList<ItemShoppinglistIngredientData>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
    val premiumuser = prefs.getInt("premiumuser", 0)
    val db = DatabaseHandler(context) //Database

    //  Bind xml to ViewHolder
    class ItemShoppinglistSubHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ingredientLinearlayout: LinearLayout = view.findViewById(R.id.ingredientLinearlayout)
        val ingredientTextview: TextView = view.findViewById(R.id.ingredientTextview)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_shoppinglist_sub, parent, false)
        return ItemShoppinglistSubHolder(itemView)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as ItemShoppinglistSubHolder

        val ingredient = list[position].ingredient.toString()
        holder.ingredientTextview.setText(ingredient)

        // Both branches are needed because rows are recycled: OR sets the strike bit and AND with
        // its inverse clears it, so a reused view never keeps the previous ingredient's strike.
        if (db.countCrosstext(ingredient) != 0) {
            holder.ingredientTextview.paintFlags = holder.ingredientTextview.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        } else {
            holder.ingredientTextview.paintFlags = holder.ingredientTextview.paintFlags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
        }

        holder.ingredientLinearlayout.setOnClickListener {
            shoppinglistIngredientOptions(position)
        }
    }

    fun shoppinglistIngredientOptions(position: Int) {
        val ingredient = list[position].ingredient.toString()

        // If the ingredient is already struck, the dialog asks what to do; if it is not struck,
        // the else branch marks it as bought.
        if (db.countCrosstext(ingredient) != 0) {
            val prefs = context.getSharedPreferences("pref", Context.MODE_PRIVATE)
            val currentTheme = prefs.getInt("theme", R.style.AppTheme)
            var dialogThemeResId = 0
            // DarkTheme picks the black dialog style, and every other theme, AppTheme included,
            // gets the white one.
            if (currentTheme == R.style.DarkTheme) {
                dialogThemeResId = R.style.MyAlertDialogThemeblack
            } else {
                dialogThemeResId = R.style.MyAlertDialogThemewhite
            }
            val contextThemeWrapper: Context = ContextThemeWrapper(context, dialogThemeResId)

            // setup the alert builder
            val builder = AlertDialog.Builder(contextThemeWrapper)
            builder.setTitle(context.getString(R.string.delete_ing_ques))

            // add the buttons
            builder.setPositiveButton(R.string.delete) { dialogInterface, i ->
                db.deleteIngredientwithingname(ingredient)
                // Deleting by name removes the ingredient from the database but not from list, so
                // the screen is rebuilt by restarting ShoppinglistActivity instead of notifying
                // this adapter.
                activity.finish()
                val intent = Intent(activity, ShoppinglistActivity::class.java)
                activity.startActivity(intent)
            }
            builder.setNegativeButton(R.string.undo_purchase) { dialogInterface, i ->
                db.deleteCrosstext(ingredient)
                // Undo only clears the crosstext record, so rebinding this list is enough to
                // remove the strike.
                notifyDataSetChanged()
            }

            // create and show the alert dialog
            val dialog = builder.create()
            dialog.show()
        } else {
            // Recording the text and then rebinding makes onBindViewHolder find it and draw the
            // strike.
            db.addCrosstext(ingredient)
            notifyDataSetChanged()
        }
    }

}
