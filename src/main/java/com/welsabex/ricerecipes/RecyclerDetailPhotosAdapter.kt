/*
 * Lists user photos as cards loaded with Glide and hides any card whose URL appears in a
 * comma-delimited "blockedListPhoto" string kept in SharedPreferences "pref". Each bind hooks up
 * the report icon and the card itself. The report icon opens a dialog, and confirming it appends
 * the photo's URL to the stored string, shows a toast, then starts HomeActivity and calls
 * finishAffinity. Because this adapter reads the blocked string only once, at construction, that
 * restart makes freshly built screens pick up the new entry. Tapping a card opens a borderless
 * preview dialog of the full image.
 */
package com.welsabex.ricerecipes

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide

class RecyclerDetailPhotosAdapter(val activity: Activity, val context: Context, val list: ArrayList<ItemPhotoData>):RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var prefs: SharedPreferences=activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
    /**
     * This copy is read once when the adapter is created, so reports made later do not change it.
     */
    var blockedListPhoto=prefs.getString("blockedListPhoto","")

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater= LayoutInflater.from(parent.context)
        val view=inflater.inflate(R.layout.item_detail_photo,parent,false)
        return ItemDetailPhotoHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }





    class ItemDetailPhotoHolder(itemview: View) : RecyclerView.ViewHolder(itemview)
    {
        val photocard=itemview.findViewById<CardView>(R.id.photocard)
        val photoImageview=itemview.findViewById<ImageView>(R.id.photoImageview)
        val nameTextview=itemview.findViewById<TextView>(R.id.nameTextview)
        val reportImageview=itemview.findViewById<ImageView>(R.id.reportImageview)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewholder=holder as ItemDetailPhotoHolder

        // The URL is wrapped in commas so only whole entries match. For example, ",a.jpg,b.jpg,"
        // contains ",b.jpg," and that card is hidden, while "a.jpg" cannot match inside
        // ",aa.jpg,".
        if(blockedListPhoto!!.contains(","+list[position].imgurl+","))
        {
            //photo is flagged
            viewholder.photocard.visibility=View.GONE

        }
        else
            viewholder.photocard.visibility=View.VISIBLE

        val imgurl=list[position].imgurl.toString()

        // centerCrop fills the card and crops any overflow.
        Glide.with(activity).load(imgurl).centerCrop().into(viewholder.photoImageview)
        viewholder.nameTextview.text=context.getString(R.string.photo_by)+"\n"+list[position].username


        viewholder.reportImageview.setOnClickListener {


           // The position is captured at bind time and indexes list when the report is confirmed.
           reportPhotoDialog(position)



        }

        viewholder.photocard.setOnClickListener {

            photoPreviewDialog(imgurl)

        }

    }


    fun reportPhotoDialog(position:Int)
    {
        val builder = AlertDialog.Builder(context)
        val dialogView = LayoutInflater.from(context).inflate(R.layout.dialogbox_report_photo, null)
        var radioGroup=dialogView.findViewById<RadioGroup>(R.id.radioGroup1)
        builder.setView(dialogView)
        builder.setTitle(context.getString(R.string.report))


        builder
            .setPositiveButton(context.getString(R.string.report)){dialog, which ->

                var selectedReason=dialogView.findViewById<RadioButton>(radioGroup.checkedRadioButtonId)

                val sharedPreferences=activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
                // With the default ",", the first report stores ",url,", and each later append
                // keeps both the leading and trailing commas that the check in onBindViewHolder
                // relies on.
                var blockedList=sharedPreferences.getString("blockedListPhoto",",")

                var newblockedListPhoto=blockedList+list[position].imgurl+","
                val editor=sharedPreferences.edit()
                editor.putString("blockedListPhoto",newblockedListPhoto)
                // commit writes synchronously, so the new string is saved before the activities
                // restart.
                editor.commit()

                var reason=selectedReason.text.toString()

                Toast.makeText(context,context.getString(R.string.report_success),Toast.LENGTH_SHORT).show()

                //refresh the screen to apply changes
                val intent= Intent(activity,HomeActivity::class.java)
                activity.startActivity(intent)
                // finishAffinity closes this task's activities, and HomeActivity is rebuilt so
                // adapters reread the blocked list.
                activity.finishAffinity()

            }


        builder.show()


    }





    fun photoPreviewDialog(photourl:String)
    {
        val dialog= Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogbox_photo_preview)


        val previewImageview=dialog.findViewById<ImageView>(R.id.previewImageview)

        // centerInside scales the image to fit whole inside the preview.
        Glide.with(activity).load(photourl).centerInside().into(previewImageview)

        val window = dialog.window
        if (window != null) {
            // The transparent window background leaves only the image visible around the dialog
            // content.
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
        dialog.show()


    }

}//Adapter
