/*
 * Caches the name, photo, report icon and card views of one list row, looked up once when the row
 * is created so the adapter can bind them without repeated findViewById calls.
 */
package com.welsabex.ricerecipes;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHoldersCommentImg extends RecyclerView.ViewHolder{
    public TextView gname;
    public ImageView gphoto;
    public ImageView report;
    public CardView listcard;
    public  RecyclerViewHoldersCommentImg(View itemView) {
        super(itemView);
        gname=itemView.findViewById(R.id.textview1);
        gphoto = itemView.findViewById(R.id.image);
        report=itemView.findViewById(R.id.report);
        listcard = itemView.findViewById(R.id.listcard);
    }
}
