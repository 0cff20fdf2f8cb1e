/*
 * Shows a recipe's ingredient names as tappable rows, each with a tick or add icon that reflects
 * whether DatabaseHandler holds a row for this recipe id and ingredient name. Binding reads that
 * state to choose the icon. A tap reads it again and toggles it: it either deletes the row or adds
 * it with the recipe name. Each tap confirms with a Snackbar, and after an add the Snackbar's
 * action opens ShoppinglistActivity.
 */
package com.welsabex.ricerecipes

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.snackbar.Snackbar

/**
 * list supplies one row per ingredient name, and id and recipename are the keys written with each
 * database change.
 */
class RecyclerDetailIngredientAdapter(val activity: Activity, val context: Context, val id: String, val recipename: String, val list: ArrayList<String>):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * One handler serves every bind and click of this adapter.
         */
        val db:DatabaseHandler=DatabaseHandler(context)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater= LayoutInflater.from(parent.context)
            val view=inflater.inflate(R.layout.item_detail_ingrediant,parent,false)
            // There is one view type, so every holder is an ItemDetailIngredientHolder.
            return ItemDetailIngredientHolder(view)
        }

        override fun getItemCount(): Int {
            return list.size
        }





        class ItemDetailIngredientHolder(itemview: View) : RecyclerView.ViewHolder(itemview)
        {
            val ingredientLinearlayout=itemview.findViewById<LinearLayout>(R.id.ingredientLinearlayout)
            val ingredientTextview=itemview.findViewById<TextView>(R.id.ingredientTextview)
            val ingredientImageview=itemview.findViewById<ImageView>(R.id.ingredientImageview)

        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)
        {
            // This cast holds because onCreateViewHolder only ever creates
            // ItemDetailIngredientHolder.
            val viewholder=holder as ItemDetailIngredientHolder
            val ingname=list[position]
            viewholder.ingredientTextview.text=ingname

            // The icon is set on every bind because holders are recycled: a count of 1 shows the
            // tick, and 0 shows add.
            if(db.ingredientCount(id,ingname)>0)
            {
                //Ingredient exists
                viewholder.ingredientImageview.setImageResource(R.drawable.tick)
            }
            else viewholder.ingredientImageview.setImageResource(R.drawable.add)

            // The listener is replaced on each bind and captures this position's ingname.
            viewholder.ingredientLinearlayout.setOnClickListener {

               // The database is queried again instead of trusting the icon, so a tap always flips
               // the stored state.
               if(db.ingredientCount(id,ingname)>0) {

                   //Ingredient exists, delete
                   viewholder.ingredientImageview.setImageResource(R.drawable.add)
                   db.deleteIngredientwithidandingname(id,ingname)

                   // The Snackbar is anchored to the activity's root content view.
                   var snack= Snackbar.make(activity.findViewById(android.R.id.content), "" + activity.getString(R.string.itemremoved), Snackbar.LENGTH_SHORT)
                   snack.show()

               }
                else {

                   //Ingredient doesn't exist, add
                   viewholder.ingredientImageview.setImageResource(R.drawable.tick)
                   // The recipe name is stored alongside the id and ingredient.
                   db.addIngredient(id,recipename, ingname )

                   //Go to shopping list
                   val snack = Snackbar.make(activity.findViewById(android.R.id.content), "" + ingname + " " + context.getString(R.string.itemadded), Snackbar.LENGTH_SHORT).setAction(context.getString(R.string.itemview), View.OnClickListener {
                       val intent = Intent(activity, ShoppinglistActivity::class.java)
                       activity.startActivity(intent)
                   })
                   snack.show()
               }


            }





          }//onBindViewHolder

























}//Adapter
