/*
 * Displays a list of comments in a RecyclerView, one item_comment row per ItemCommentData. On
 * construction the adapter reads the user's email and a blocked list from the "pref"
 * SharedPreferences. Each bind hides rows whose author or comment is in that list, then fills in
 * the name, a circle-cropped avatar, the HTML message and an approval icon. The user's own
 * comments get a delete button that forwards to CommentsActivity.deleteClickListener. Other
 * comments get a flag button that opens a report dialog and passes the chosen reason to
 * reportClickListener.
 */
package com.welsabex.ricerecipes

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

class RecyclerCommentAdapter(
    val activity: Activity,
    val context: Context,
    val list: ArrayList<ItemCommentData>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Same object as activity, cast once in init so click handlers can call its delete and report
     * methods.
     */
    val commentsActivity: CommentsActivity
    var prefs: SharedPreferences
    var email: String?
    var blockedList: String?
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_comment, parent, false)
        return ItemCommentHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemCommentHolder = holder as ItemCommentHolder
        if ("$blockedList,".contains("," + list[position].email.toString() + ",") || "$blockedList,".contains("," + list[position].recipeid + "|" + list[position].id + ",")) {
            // Holders are recycled, so both branches reset visibility and size. A zero-size layout
            // keeps a hidden row from taking space, and the else branch restores full width for a
            // row reused after being hidden.
            itemCommentHolder.itemrelativelayout.visibility = View.GONE
            itemCommentHolder.itemrelativelayout.layoutParams =
                RecyclerView.LayoutParams(0, 0)
        } else {
            itemCommentHolder.itemrelativelayout.visibility = View.VISIBLE
            itemCommentHolder.itemrelativelayout.layoutParams =
                RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
        }
        itemCommentHolder.nameTextview.text = list[position].name
        Glide.with(activity).load(list[position].photourl).circleCrop()
            .into(itemCommentHolder.profileImageview)
        itemCommentHolder.msgTextview.text =
            HtmlCompat.fromHtml(list[position].msg.toString(), HtmlCompat.FROM_HTML_MODE_LEGACY)

        // A recycled holder may still carry the red tint from a rejected comment, so the tint is
        // cleared before the status is applied.
        itemCommentHolder.approvestatusImageview.clearColorFilter()
        // Status "0" shows the icon untinted, "2" shows it tinted red, and any other value hides
        // it.
        if (list[position].approvestatus == "0") itemCommentHolder.approvestatusImageview.visibility =
            View.VISIBLE else if (list[position].approvestatus == "2") {
            itemCommentHolder.approvestatusImageview.visibility = View.VISIBLE
            itemCommentHolder.approvestatusImageview.setColorFilter(
                ContextCompat.getColor(activity, R.color.reddark0),
                PorterDuff.Mode.SRC_IN
            )
        } else itemCommentHolder.approvestatusImageview.visibility = View.GONE
        // The listener reads list[position] when clicked, so it uses the position captured at bind
        // time.
        itemCommentHolder.approvestatusImageview.setOnClickListener { view ->
            if (list[position].approvestatus == "0") Toast.makeText(
                activity,
                activity.getString(R.string.comment_pending),
                Toast.LENGTH_SHORT
            ).show() else if (list[position].approvestatus == "2") Toast.makeText(
                activity,
                activity.getString(R.string.comment_rejected),
                Toast.LENGTH_SHORT
            ).show()
        }
        // A comment whose email equals the stored user email is treated as the user's own and gets
        // delete instead of flag.
        if (list[position].email == email) {
            itemCommentHolder.deleteImageview.visibility = View.VISIBLE
            itemCommentHolder.flagImageview.visibility = View.GONE
        } else {
            itemCommentHolder.deleteImageview.visibility = View.GONE
            itemCommentHolder.flagImageview.visibility = View.VISIBLE
        }
        itemCommentHolder.deleteImageview.setOnClickListener { view ->
            commentsActivity.deleteClickListener(list[position].id.toString(),
                list[position].recipeid.toString()
            )
        }
        itemCommentHolder.flagImageview.setOnClickListener { view ->
            val dialogBuilder = AlertDialog.Builder(activity)
            val inflater = LayoutInflater.from(activity)
            val dialogView = inflater.inflate(R.layout.dialogbox_report_comment, null)
            val radioGroup =
                dialogView.findViewById<RadioGroup>(R.id.radioGroup1)
            dialogBuilder.setView(dialogView)
            dialogBuilder.setTitle(activity.getString(R.string.report))
            dialogBuilder.setPositiveButton(context.getString(R.string.report)) { _, _ ->
                val selectedId = radioGroup.checkedRadioButtonId
                // Throws if no radio button is checked, because findViewById(-1) returns null and
                // the cast fails.
                val radioButton2 = dialogView.findViewById<View>(selectedId) as RadioButton
                // radio0 maps to reason 0, radio1 to 1, radio2 to 2; radio3 and any other id fall
                // back to 0.
                val chooseReason: Int = if (selectedId == R.id.radio0) {
                    0
                } else if (selectedId == R.id.radio1) {
                    1
                } else if (selectedId == R.id.radio2) {
                    2
                } else if (selectedId == R.id.radio3) {
                    0
                } else {
                    0
                }
                // The value takes one of the two entry forms that onBindViewHolder looks for in
                // blockedList. Reasons 0 and 1 give "recipeid|id" for this single comment, such as
                // "12|7", and reason 2 gives the author's email.
                val value: String = if (chooseReason == 0 || chooseReason == 1) {
                    "" + list[position].recipeid + "|" + list[position].id
                } else {
                    list[position].email.toString()
                }
                commentsActivity.reportClickListener(list[position].id.toString(),
                    list[position].recipeid.toString(),
                    chooseReason,
                    value
                )
            }
            dialogBuilder.show()
        }
    }

    /**
     * Looks up each row view once when the holder is created, so binding does no repeated
     * findViewById calls.
     */
    class ItemCommentHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val itemrelativelayout: RelativeLayout
        val nameTextview: TextView
        val profileImageview: ImageView
        val approvestatusImageview: ImageView
        val deleteImageview: ImageView
        val flagImageview: ImageView
        val msgTextview: TextView

        init {
            itemrelativelayout = itemView.findViewById(R.id.itemrelativelayout)
            nameTextview = itemView.findViewById(R.id.nameTextview)
            profileImageview = itemView.findViewById(R.id.profileImageview)
            approvestatusImageview = itemView.findViewById(R.id.approvestatusImageview)
            deleteImageview = itemView.findViewById(R.id.deleteImageview)
            flagImageview = itemView.findViewById(R.id.flagImageview)
            msgTextview = itemView.findViewById(R.id.msgTextview)
        }

    }

    /**
     * The cast throws ClassCastException if the adapter is built with any activity other than
     * CommentsActivity. Email and blockedList are read only here, with "" as the default, so
     * changes made after construction are seen only by a new adapter.
     */
    init {
        commentsActivity = activity as CommentsActivity
        prefs = activity.getSharedPreferences("pref", Context.MODE_PRIVATE)
        email = prefs.getString("email", "")
        blockedList = prefs.getString("blockedList", "")
    }
}
