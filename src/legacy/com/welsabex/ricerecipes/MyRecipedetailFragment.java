/*
 * Shows one user-created recipe, fetched by id from an HTTP endpoint, with an offline fallback and
 * a delete action. onActivityCreated sets up ads, views and fonts, then starts a GetData
 * AsyncTask. Its doInBackground downloads the JSON and fills shared String fields, and its
 * onPostExecute reads those fields on the main thread to build the page. A successful body is
 * stored through DatabaseHandler under the request URL. After a failed load that stored copy is
 * used when present; otherwise an offline dialog offers retry or navigation. GetData2 sends the
 * delete request and then swaps in MyRecipesFragment, and onDestroy cancels both tasks.
 */
package com.welsabex.ricerecipes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The parsed recipe is kept in fields rather than locals because the background step writes it and
 * the main-thread callback reads it. This relies on AsyncTask running doInBackground to completion
 * before onPostExecute starts.
 */
public class MyRecipedetailFragment extends Fragment {
    RecyclerView inglist;
    View rootView;
    String name, imageurl;
    private ImageView btnwear;
    private TextView addwear,addshare;
    /**
     * These are static, so every instance of this fragment shares the fonts loaded last;
     * onActivityCreated reloads both before any text uses them. typeFace (regular) styles section
     * headings, and itypeFace (light) styles body text and values.
     */
    private static Typeface typeFace,itypeFace;
    Htmlencodingcleaner htmlremove;
    /**
     * GetData fills these from the JSON rows' matching keys, with the ingredients under the key
     * spelled ingradiants, and onPostExecute then reshapes them in place. ln is compared with "en"
     * to choose how ingredients are split and counted.
     */
    String ids, description, ingradiants, tduration, servings, calories, nutritionalfacts, ln;
    /**
     * These hold name and imageurl split on the literal "xstream". Only mimageurl[0] is ever read,
     * for the header image; a URL without that marker gives a single element holding the whole
     * string.
     */
    String[] mname;
    String[] mimageurl;
    private LinearLayoutManager inglLayout;
    ImageView sharebutton,imgheader;
    private FirebaseAnalytics mFirebaseAnalytics;
    ProgressBar loadprogress;
    DatabaseHandler db;
    CardView cardholder;
    /**
     * rqstid is the recipe id from the fragment arguments and is appended unencoded to every
     * request URL and cache key. androidwearcontent1 keeps the cleaned ingredient text with a
     * leading "<br> ", and androidwearcontent keeps the cleaned description before its prefix is
     * cut.
     */
    String  rqstid,androidwearcontent1,androidwearcontent;
    /**
     * Kept so onDestroy can cancel the load. The retry button replaces it with a fresh GetData
     * because an AsyncTask instance runs at most once.
     */
    GetData loadTask;
    RecyclerViewAdapterIngredient ingadapter;
    Button editrecipe,deleterecipe;
    /**
     * Assigned only when the delete button is pressed, so it stays null if the user never deletes;
     * onDestroy checks for that.
     */
    GetData2 deleteTask;
    /**
     * Only inflates the layout. Every lookup and listener happens later in onActivityCreated,
     * which reads rootView, so rootView has to be set here first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_detailsmyrecipe, container, false);

        return rootView;
    }

    /**
     * Runs once the host activity exists, which the casts to MainActivity and the getActivity()
     * calls need. All views and fonts are looked up before loadingPopup starts the task, because
     * onPostExecute uses them directly.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Logs a myrecipedetail event with a constant parameter each time the screen is set up.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle params1 = new Bundle();
        params1.putString("special","special");
        mFirebaseAnalytics.logEvent("myrecipedetail",params1);
        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ((MainActivity) getActivity()).result.setSelection(6,false);
        ((MainActivity) getActivity()).search.setVisibility(View.GONE);
        // Created before the task starts, because onPostExecute passes the name, ingredients and
        // description through it.
        htmlremove = new Htmlencodingcleaner();

        // The banner starts hidden and becomes visible only in onAdLoaded, so a failed or skipped
        // request leaves no blank space. Premium users (premiumuser not 0) never request an ad.
        final AdView adView = rootView.findViewById(R.id.adViewdetail);
        adView.setVisibility(View.GONE);
        SharedPreferences prefs1 = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
        Integer premiumuser = Integer.valueOf(prefs1.getInt("premiumuser", 0));
        if (premiumuser == 0){
            Integer termsaccept = Integer.valueOf(prefs1.getInt("termsaccept", 0));
            // When termsaccept equals 2, the request carries npa=1 in the AdMobAdapter network
            // extras, which is the AdMob flag for non-personalized ads. Any other value, including
            // the default 0, sends a plain request.
            if (termsaccept==2){
                Bundle extras = new Bundle();
                extras.putString("npa", "1");
                AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                adView.loadAd(request);
                adView.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
            else {
                AdRequest adRequest = new AdRequest.Builder().build();
                adView.loadAd(adRequest);
                adView.setAdListener(new AdListener() {
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        imgheader=rootView.findViewById(R.id.imgheader);
        loadprogress = rootView.findViewById(R.id.progressBarCircularIndetermininatedetail);
        cardholder = rootView.findViewById(R.id.cardholder);
        // Holds response bodies keyed by request URL. onPostExecute writes to it after a
        // successful load and reads from it when the network fails.
        db = new DatabaseHandler(getActivity());
        sharebutton = rootView.findViewById(R.id.sharebutton);
        btnwear = rootView.findViewById(R.id.btnwear);
        addwear = rootView.findViewById(R.id.addwear);
        addshare = rootView.findViewById(R.id.addshare);
        editrecipe=rootView.findViewById(R.id.recipeedit);
        deleterecipe=rootView.findViewById(R.id.recipedelete);
        LinearLayout wearhead = rootView.findViewById(R.id.linwear);
        // The fonts are loaded from app resources on each creation and stored in the static fields
        // above.
        typeFace = ResourcesCompat.getFont(getActivity(), R.font.roboto);
        itypeFace = ResourcesCompat.getFont(getActivity(), R.font.roboto_light);

        // Tapping the wear header row opens a plain dialog holding the dialogbox_unitchart layout.
        // It has no buttons, so it closes by back or by a touch outside, and the returned dialog
        // reference is not kept.
        wearhead.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                LayoutInflater inflater1 = LayoutInflater.from(getActivity());
                View dialogView = inflater1.inflate(R.layout.dialogbox_unitchart, null);
                dialogBuilder.setView(dialogView);
                final AlertDialog alertDialog = dialogBuilder.show();

            }
        });
        // The caller must supply the recipe id under the argument key "ids". With no arguments
        // bundle this throws; with the key missing, rqstid is null and becomes the text "null" in
        // the URL.
        rqstid = getArguments().getString("ids");
        loadingPopup();
    }
    /**
     * Builds the detail URL from a string resource and the id, then starts a new GetData.
     * onPostExecute rebuilds the same string as the key for the stored copy, so both formats must
     * stay identical for the offline fallback to find it.
     */
    private void loadingPopup() {
        loadTask = new GetData();
        final String selectquery = "http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipedetail.php?id=" + rqstid;
        loadTask.execute(selectquery);
    }
    /**
     * cancel(true) also interrupts the worker thread, and AsyncTask then skips onPostExecute, so
     * no callback touches the view after this point. Exceptions from cancelling are logged and do
     * not stop the rest of the teardown.
     */
    @Override
    public void onDestroy() {
        //Called when the fragment is destroyed.
        try {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            if (deleteTask != null) {
                deleteTask.cancel(true);
            }

        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
        // Hides the spinner in case the load was cancelled before onPostExecute could hide it.
        loadprogress.setVisibility(View.INVISIBLE);
        // inglist is assigned in the same step as ingadapter, so a non-null adapter means the
        // RecyclerView field is set too.
        if (ingadapter!=null)
        {
            inglist.setAdapter(null);
        }
        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.toolbarname));
        super.onDestroy();
    }
    /**
     * Recipient array for the crash-report email built in GetData.onPostExecute. EXTRA_EMAIL
     * expects a String array, so it has one element.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@recipes.example"};
    }
    /**
     * Downloads and parses the recipe on a worker thread, then renders it on the main thread. Its
     * result is the raw JSON body, or null when the connection, read or parse fails. That null or
     * non-null value decides between the stored-copy fallback and a fresh display.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            String inputLine;
            BufferedReader rd = null;
            try {
                //create a URL object holding our url
                URL myUrl = new URL(params[0]);
                //create a connection
                HttpURLConnection connection = (HttpURLConnection)myUrl.openConnection();

                // Reads the whole body line by line. readLine drops the line breaks, so the JSON
                // is joined without them; the parser accepts this because JSON needs no newlines
                // between tokens.
                BufferedInputStream inp = new BufferedInputStream(connection.getInputStream());
                rd = new BufferedReader(new InputStreamReader(inp, "UTF-8"));

                try{
                    StringBuffer response = new StringBuffer("");
                    while ((inputLine = rd.readLine()) != null) {
                        response.append(inputLine);
                    }
                    rd.close();
                    result = response.toString();

                    // Parsing happens here, off the main thread, so any of these throws into the
                    // catch below and returns null: a body not shaped as {"data":[...]}, a row
                    // missing one of the ten keys, or a row holding a non-string value (which
                    // fails the cast). Malformed data is therefore treated like a failed
                    // connection.
                    JSONObject js= new JSONObject(result);
                    JSONArray jArray = (JSONArray)js.get("data");
                    // The fields are reset before the loop because the loop appends to them;
                    // without this, a retry would tack the new values onto the old ones.
                    ids="";
                    name="";
                    imageurl="";
                    description="";
                    ingradiants="";
                    tduration="";
                    servings="";
                    calories="";
                    nutritionalfacts="";
                    ln="";



                    // Each key from every row is concatenated without a separator. With one row
                    // this just copies its values; with an empty array every field stays empty.
                    for (int i=0;i< jArray.length();i++)
                    {
                        JSONObject jsonObj = (JSONObject) jArray.get(i);

                        ids += (String) jsonObj.get("id");
                        name +=(String) jsonObj.get("name");
                        imageurl +=(String) jsonObj.get("imageurl");
                        description +=(String) jsonObj.get("description");
                        ingradiants +=(String) jsonObj.get("ingradiants");
                        tduration +=(String) jsonObj.get("tduration");
                        servings +=(String) jsonObj.get("servings");
                        calories +=(String) jsonObj.get("calories");
                        nutritionalfacts +=(String) jsonObj.get("nutritionalfacts");
                        ln +=(String) jsonObj.get("ln");

                    }


                    // Each wrapper is the five characters "<br> ". onPostExecute later cuts
                    // exactly five characters with substring(5) and counts the split pieces, and
                    // both steps depend on this prefix and suffix.
                    ingradiants="<br> "+ingradiants+"<br> ";
                    description="<br> "+description+"<br> ";
                    // Rewrites the size parameters in the image URL to the larger pair, in both
                    // the query form (width=, height=) and the path form (w_, h_). These are regex
                    // replaces, but no pattern contains a special character, so each matches
                    // literally.
                    imageurl = imageurl.replaceAll("width=266", "width=615");
                    imageurl = imageurl.replaceAll("height=182", "height=460");
                    imageurl = imageurl.replaceAll("w_266", "w_615");
                    imageurl = imageurl.replaceAll("h_182", "h_460");




                } catch(IOException e) {
                    // The inner catches return null directly; the finally block still closes the
                    // reader, but result is not returned.
                    e.printStackTrace();
                    return null;
                } catch(Exception e) {
                    return null;
                }

            } catch(IOException e) {
                // A connection or stream failure in the outer block leaves result null, so the
                // method returns null after finally.
                e.printStackTrace();
            } catch(Exception e) {
                return null;
            }
            finally {
                // rd may already have been closed on the normal path; closing it again does no
                // harm, and any error here is ignored.
                if (rd != null) {
                    try {
                        rd.close();
                    } catch (Exception e) {
                        //failed
                    }
                }
            }
            return result;
        }
        /**
         * Runs on the main thread. It hides the spinner and shows the card, then renders either
         * the stored copy (s null) or the fresh data (s non-null). Any exception while rendering
         * falls to the last catch, which offers a crash-report email.
         */
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            loadprogress.setVisibility(View.INVISIBLE);
            // The card is made visible before any content is set; the path with no data at all
            // hides it again.
            cardholder.setVisibility(View.VISIBLE);
            try {

                if (s == null) {
                    // No network result. The body stored under the same URL by an earlier
                    // successful load is used when one exists.
                    if (db.getResponseCount("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipedetail.php?id="+rqstid) > 0) {

                        String response = db.getResponse("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipedetail.php?id="+rqstid);
                        try {
                            // Re-parses the stored body the same way doInBackground does, because
                            // the fields may hold partial values from the failed attempt. A parse
                            // error here is swallowed, and rendering goes on with whatever the
                            // fields hold.
                            JSONObject js = new JSONObject(response);
                            JSONArray jArray = (JSONArray) js.get("data");
                            ids = "";
                            name = "";
                            imageurl = "";
                            description = "";
                            ingradiants = "";
                            tduration = "";
                            servings = "";
                            calories = "";
                            nutritionalfacts = "";
                            ln = "";


                            for (int i = 0; i < jArray.length(); i++) {
                                JSONObject jsonObj = (JSONObject) jArray.get(i);

                                ids += (String) jsonObj.get("id");
                                name += (String) jsonObj.get("name");
                                imageurl += (String) jsonObj.get("imageurl");
                                description += (String) jsonObj.get("description");
                                ingradiants += (String) jsonObj.get("ingradiants");
                                tduration += (String) jsonObj.get("tduration");
                                servings += (String) jsonObj.get("servings");
                                calories += (String) jsonObj.get("calories");
                                nutritionalfacts += (String) jsonObj.get("nutritionalfacts");
                                ln += (String) jsonObj.get("ln");

                            }


                            ingradiants = "<br> " + ingradiants + "<br> ";
                            description = "<br> " + description + "<br> ";
                            imageurl = imageurl.replaceAll("width=266", "width=615");
                            imageurl = imageurl.replaceAll("height=182", "height=460");
                            imageurl = imageurl.replaceAll("w_266", "w_615");
                            imageurl = imageurl.replaceAll("h_182", "h_460");
                        } catch (Exception e) {

                        }

                        // The cleaned name becomes both the toolbar title and the heading text set
                        // further down.
                        name =htmlremove.htmlcontentclearer(name);
                        ((MainActivity) getActivity()).getSupportActionBar().setTitle(name);

                        mname =  name.split("xstream");
                        mimageurl  = imageurl.split("xstream");






                        // Fixed icons and labels for the watch and share actions, drawn from
                        // resources rather than the response.
                        btnwear.setImageResource(R.drawable.ic_watch);
                        addwear.setText(getActivity().getString(R.string.getonwatch));
                        addwear.setTypeface(itypeFace);

                        addshare.setText(getActivity().getString(R.string.sharerecipe));
                        addshare.setTypeface(itypeFace);

                        //////////SERV - CAL/////////////////
                        TextView sertext = rootView.findViewById(R.id.sertext);
                        // Servings and calories are shown as the raw strings from the server, with
                        // no formatting.
                        sertext.setText(servings);
                        sertext.setTypeface(itypeFace);
                        TextView caltext = rootView.findViewById(R.id.caltext);
                        caltext.setText(calories);
                        caltext.setTypeface(itypeFace);
                        TextView sertext2 = rootView.findViewById(R.id.sertext2);
                        sertext2.setText(getActivity().getString(R.string.servings));
                        sertext2.setTypeface(itypeFace);
                        TextView caltext2 = rootView.findViewById(R.id.caltext2);
                        caltext2.setText(getActivity().getString(R.string.calories));
                        caltext2.setTypeface(itypeFace);
                        ImageView caltimage=rootView.findViewById(R.id.imageView1);
                        caltimage.setImageResource(R.drawable.calory);
                        ImageView sercalimage=rootView.findViewById(R.id.imageView2);
                        sercalimage.setImageResource(R.drawable.serves);
                        //////////SERV - CAL/////////////////

                        //////////nutridetails/////////////////
                        final String nutrifacts[]=nutritionalfacts.split("<br>");
                        // The nutrition dialog reads the values by position: pieces 0 to 7 of
                        // nutritionalfacts split on "<br>" fill total fat, saturated fat,
                        // cholesterol, sodium, carbohydrates, fiber, sugars and protein, in that
                        // order. With "a<br>b", only two pieces exist, so nutrifacts[2] throws,
                        // and that error is caught inside the dialog. Rows already filled keep
                        // their text, later rows keep the layout defaults, and the dialog still
                        // opens.
                        LinearLayout nutfacts=rootView.findViewById(R.id.nutfacts);
                        nutfacts.setOnClickListener(new View.OnClickListener() {
                            private Dialog dialog;

                            public void onClick(View v) {
                                dialog = new Dialog(getActivity());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.custom_alertbox);
                                TextView nut= dialog.findViewById(R.id.nutdialoghead);
                                nut.setText(getActivity().getString(R.string.nutrifacts));
                                // A transparent window background lets the layout's own shape show
                                // instead of the default dialog frame.
                                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                                try {
                                    TextView item1=dialog.findViewById(R.id.item1);
                                    item1.setTypeface(itypeFace);
                                    item1.setText(getActivity().getString(R.string.totalfat));
                                    TextView titem1=dialog.findViewById(R.id.titem1);
                                    titem1.setTypeface(itypeFace);
                                    titem1.setText(nutrifacts[0]);

                                    TextView item2= dialog.findViewById(R.id.item2);
                                    item2.setTypeface(itypeFace);
                                    item2.setText(getActivity().getString(R.string.saturatedfat));
                                    TextView titem2=dialog.findViewById(R.id.titem2);
                                    titem2.setText(nutrifacts[1]);
                                    titem2.setTypeface(itypeFace);

                                    TextView item3= dialog.findViewById(R.id.item3);
                                    item3.setTypeface(itypeFace);
                                    item3.setText(getActivity().getString(R.string.cholesterol));
                                    TextView titem3=dialog.findViewById(R.id.titem3);
                                    titem3.setText(nutrifacts[2]);
                                    titem3.setTypeface(itypeFace);


                                    TextView item4= dialog.findViewById(R.id.item4);
                                    item4.setTypeface(itypeFace);
                                    item4.setText(getActivity().getString(R.string.sodium));
                                    TextView titem4=dialog.findViewById(R.id.titem4);
                                    titem4.setText(nutrifacts[3]);
                                    titem4.setTypeface(itypeFace);


                                    TextView item5= dialog.findViewById(R.id.item5);
                                    item5.setTypeface(itypeFace);
                                    item5.setText(getActivity().getString(R.string.totalcarbo));
                                    TextView titem5=dialog.findViewById(R.id.titem5);
                                    titem5.setText(nutrifacts[4]);
                                    titem5.setTypeface(itypeFace);


                                    TextView item6= dialog.findViewById(R.id.item6);
                                    item6.setTypeface(itypeFace);
                                    item6.setText(getActivity().getString(R.string.dietaryfiber));
                                    TextView titem6=dialog.findViewById(R.id.titem6);
                                    titem6.setText(nutrifacts[5]);
                                    titem6.setTypeface(itypeFace);


                                    TextView item7= dialog.findViewById(R.id.item7);
                                    item7.setTypeface(itypeFace);
                                    item7.setText(getActivity().getString(R.string.sugars));
                                    TextView titem7=dialog.findViewById(R.id.titem7);
                                    titem7.setText(nutrifacts[6]);
                                    titem7.setTypeface(itypeFace);


                                    TextView item8= dialog.findViewById(R.id.item8);
                                    item8.setTypeface(itypeFace);
                                    item8.setText(getActivity().getString(R.string.protein));
                                    TextView titem8=dialog.findViewById(R.id.titem8);
                                    titem8.setText(nutrifacts[7]);
                                    titem8.setTypeface(itypeFace);


                                }   catch (Exception e) {

                                }


                                dialog.show();
                            }
                        });
                        //////////nutridetails/////////////////

                        //////////INGREDIENTS/////////////////
                        LinearLayout inghead=rootView.findViewById(R.id.inghead);
                        // The section headings use the regular font, while the values use the
                        // light one.
                        TextView ingtext=rootView.findViewById(R.id.textView4);
                        ingtext.setText(getActivity().getString(R.string.ingredients));
                        ingtext.setTypeface(typeFace);

                        TextView ingcount=rootView.findViewById(R.id.ingcount);
                        // Counts the pieces of the still-wrapped string. For "<br> a<br>b<br> "
                        // the split gives "", " a", "b" and " ", because split drops only empty
                        // trailing pieces and " " is not empty. The English branch subtracts 2,
                        // for the empty head and the lone space, and shows 2; other languages
                        // subtract 1.
                        String ingrcount[] = ingradiants.split("<br>");
                        if ((ln).equals("en"))
                        {
                            ingcount.setText((ingrcount.length-2) + "\n" + getActivity().getString(R.string.ingcount));
                        }
                        else
                        {
                            ingcount.setText((ingrcount.length-1) + "\n" + getActivity().getString(R.string.ingcount));
                        }

                        ingcount.setTypeface(typeFace);

                        //////////DIRECTIONS/////////////////
                        TextView dirtext=rootView.findViewById(R.id.textView5);
                        dirtext.setText(getActivity().getString(R.string.directions));
                        dirtext.setTypeface(typeFace);
                        LinearLayout dirhead=rootView.findViewById(R.id.dirhead);

                        ImageView fontimg=rootView.findViewById(R.id.fontimg);
                        fontimg.setImageResource(R.drawable.fontchan);
                        TextView fsize=rootView.findViewById(R.id.fsize);
                        fsize.setText(getActivity().getString(R.string.fontsize));
                        fsize.setTypeface(typeFace);
                        LinearLayout fontlin=rootView.findViewById(R.id.fontlin);
                        // The font-size control opens a full-width dialog anchored at the bottom
                        // with no dimmed backdrop, so the directions text behind it stays visible
                        // while it resizes.
                        fontlin.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                final Dialog dialog = new Dialog(getActivity());
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                dialog.setContentView(R.layout.fontchange);


                                Window window = dialog.getWindow();
                                WindowManager.LayoutParams wlp = window.getAttributes();

                                wlp.gravity = Gravity.BOTTOM;
                                wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                                wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                                window.setAttributes(wlp);


                                SeekBar seek = dialog.findViewById(R.id.your_dialog_seekbar);
                                // setProgress(14) runs while the max is still the default 100.
                                // incrementProgressBy(1) then moves it to 15, and setMax(24) keeps
                                // that value since it fits. The listener is attached afterwards,
                                // so none of these steps resizes the text. Any later move sets
                                // textView3 to that many sp, from 0 to 24, and shows the number in
                                // the dialog.
                                seek.setProgress(14);
                                seek.incrementProgressBy(1);
                                seek.setMax(24);
                                seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                    int topsize;

                                    @Override
                                    public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                                        TextView tx = dialog.findViewById(R.id.df);
                                        tx.setText(String.valueOf(progress));
                                        TextView tv = rootView.findViewById(R.id.textView3);
                                        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);

                                    }



                                    @Override
                                    public void onStartTrackingTouch(SeekBar seekBar) {
                                    }

                                    @Override
                                    public void onStopTrackingTouch(SeekBar seekBar) {
                                    }
                                });

                                dialog.show();


                            }
                        });
                        // The duration is shown uppercased only when it is non-empty; otherwise
                        // the layout's default text stays.
                        if(!tduration.equals(""))
                        {
                            TextView timevalue=rootView.findViewById(R.id.textView1);
                            timevalue.setText(tduration.toUpperCase());
                            timevalue.setTypeface(itypeFace, Typeface.BOLD);
                        }


                        //////////DIRECTIONS/////////////////

                        if ((ln).equals("en")) {
                            // English ingredients: cut the five-character "<br> " prefix, clean
                            // the text, then remove the space after each "<br>" so the split
                            // yields bare items. If the cleaner leaves these characters alone,
                            // "a<br>b<br> " becomes "a<br>b<br>", which splits into "a" and "b"
                            // because split discards the empty trailing piece.
                            ingradiants = ingradiants.substring(5);
                            ingradiants = htmlremove.htmlcontentclearer (ingradiants);
                            androidwearcontent1="<br> "+ingradiants;
                            ingradiants = ingradiants.replaceAll("<br> ", "<br>");
                            final String myingradiantslist[] = ingradiants.split("<br>");
                            // Two arrays are built from identical splits, so the adapter gets
                            // separate instances for its display and wear arguments.
                            final String myingradiantslistwear[] = ingradiants.split("<br>");


                            inglist = rootView.findViewById(R.id.inglist);

                            inglLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                            inglist.setLayoutManager(inglLayout);
                            ingadapter = new RecyclerViewAdapterIngredient(getActivity(), myingradiantslist,ids, name,myingradiantslistwear);
                            inglist.setAdapter(ingadapter);



                        } else {
                            // Other languages first fold the "<br >", "<BR>" and "<BR >" spellings
                            // into "<br>", so the split and substring(5) see a single spelling.
                            ingradiants = ingradiants.replaceAll("<br >", "<br>");
                            ingradiants = ingradiants.replaceAll("<BR>", "<br>");
                            ingradiants = ingradiants.replaceAll("<BR >", "<br>");
                            ingradiants = ingradiants.substring(5);
                            ingradiants = htmlremove.htmlcontentclearer(ingradiants);
                            androidwearcontent1 = "<br> "+ingradiants;
                            // The appended space turns a trailing "<br>" into "<br> ", so the next
                            // replace handles it like the other breaks.
                            ingradiants = ingradiants + " ";
                            ingradiants = ingradiants.replaceAll("<br> ", "<br>");
                            final String myingradiantslist[] = ingradiants.split("<br>");
                            final String myingradiantslistwear[] = ingradiants.split("<br>");


                            inglist = rootView.findViewById(R.id.inglist);

                            inglLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                            inglist.setLayoutManager(inglLayout);
                            ingadapter = new RecyclerViewAdapterIngredient(getActivity(), myingradiantslist,ids, name,myingradiantslistwear);
                            inglist.setAdapter(ingadapter);



                        }

                        // The cleaner runs before substring(5), so the cut relies on the "<br> "
                        // prefix added in doInBackground still being the first five characters.
                        // androidwearcontent keeps the text with that prefix.
                        description = htmlremove.htmlcontentclearer (description);
                        androidwearcontent = description;
                        final TextView mtextview = rootView.findViewById(R.id.textView3);
                        description = description.substring(5);
                        // A period followed by "r<br> " becomes a period and a blank line. This
                        // runs before the plain "<br> " replace, which would otherwise leave the
                        // "r" behind. Every remaining spelling of the break then becomes a blank
                        // line, the spaced form first so its space isn't left at the start of the
                        // next paragraph.
                        description = description.replaceAll("\\.r<br> ", ".\n\n");
                        description = description.replaceAll("<br> ", "\n\n");
                        description = description.replaceAll("<br>", "\n\n");
                        description = description.replaceAll("<br >", "\n\n");
                        description = description.replaceAll("<BR>", "\n\n");
                        description = description.replaceAll("<BR >", "\n\n");

                        mtextview.setText(description);
                        mtextview.setTypeface(itypeFace);


                        sharebutton.setImageResource(R.drawable.sharebtn);

                        sharebutton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The share text is built at tap time from the current fields, so
                                // it uses the processed ingredient string, with each "<br>" as a
                                // blank line, and the directions exactly as shown. The message
                                // ends with a store link built from R.string.console.
                                String listingradiatshare = ingradiants.replaceAll("<br>", "\n\n");
                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.setType("text/plain");
                                sendIntent.putExtra(Intent.EXTRA_TEXT, name + "\n" + "_________________________________\n\n\n" + getActivity().getString(R.string.ingredients) +"\n_________________________________\n\n"+ listingradiatshare+"\n\n" + getActivity().getString(R.string.directions) +"\n_________________________________\n\n"+ description+"\n_________________________________\n\n"+ getActivity().getString(R.string.find_more) + " : " + "https://play.google.com/store/apps/developer?id=" + getActivity().getString(R.string.console));
                                startActivity(Intent.createChooser(sendIntent, getActivity().getString(R.string.share_via)));

                            }
                        });

                        final ImageView imgheader=rootView.findViewById(R.id.imgheader);
                        // Loads only the first "xstream" piece of the image URL, center-cropped,
                        // with both the original and the transformed image cached on disk, and a
                        // cross-fade.
                        Glide.with(getActivity()).load(mimageurl[0]).
                                transition(DrawableTransitionOptions.withCrossFade()).apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).into(imgheader);

                        TextView textviewname=rootView.findViewById(R.id.textviewname);
                        textviewname.setText(name);
                        textviewname.setTypeface(itypeFace,Typeface.NORMAL);
                    } else {
                        // Neither network nor stored data. The card is hidden again, a
                        // connection_error_todayspecial event is logged, and a dialog offers
                        // retry, exit or cancel, plus two shortcut links inside its custom view.
                        cardholder.setVisibility(View.INVISIBLE);
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle params = new Bundle();
                        params.putString("connection","error");
                        mFirebaseAnalytics.logEvent("connection_error_todayspecial",params);
                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View subView = inflater.inflate(R.layout.custom_offline_alertbox, null);

                        TextView item9= subView.findViewById(R.id.item9);
                        TextView item10= subView.findViewById(R.id.item10);

                        // setCancelable(false) blocks back and outside touches, so the dialog
                        // closes only through one of its buttons or links.
                        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(subView)
                                .setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // Retry needs a new GetData because an AsyncTask cannot
                                        // execute twice. The spinner is shown again because the
                                        // earlier onPostExecute hid it.
                                        loadTask = new GetData();
                                        final String selectquery = "http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipedetail.php?id="+rqstid;
                                        loadprogress.setVisibility(View.VISIBLE);
                                        loadTask.execute(selectquery);

                                    }

                                }).setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Exit finishes the whole host activity, not just this
                                        // fragment.
                                        getActivity().finish();

                                    }
                                })
                                .setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Cancel leaves this screen the same way the back button
                                        // would.
                                        getActivity().onBackPressed();
                                    }
                                }).create();

                        alertDialog.show();
                        // These listeners are set on views in the dialog's custom layout. Each one
                        // pops a back-stack entry, pushes the target fragment with slide
                        // animations and a named back-stack entry, then dismisses the dialog
                        // itself, since a plain view click doesn't close an AlertDialog.
                        item9.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment home2 = new FindPeopleFragment();
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container,home2, "favorites").addToBackStack("favorites").commit();

                                try {
                                    alertDialog.dismiss();
                                }
                                catch (Exception e )
                                {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);

                                }
                            }
                        });
                        item10.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view)
                            {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment home2 = new ShoppinglistFragment();
                                FragmentManager fm = getActivity().getSupportFragmentManager();
                                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container,home2, "shoppinglist").addToBackStack("shoppinglist").commit();

                                try {
                                    alertDialog.dismiss();
                                }
                                catch (Exception e )
                                {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);

                                }
                            }
                        });

                    }
                } else {
                    // Fresh data. Any stored copy under this URL is deleted before the new body is
                    // saved, so the table keeps a single entry per recipe URL for the offline path
                    // above.
                    if (db.getResponseCount("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipedetail.php?id="+ rqstid) > 0) {

                        db.deleteResponse("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipedetail.php?id="+ rqstid);

                    }

                    db.addoffline(new Contact("http://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipedetail.php?id=" + rqstid, s));
                    // From here the rendering matches the stored-data branch, with one difference:
                    // the edit and delete buttons are wired only when the data came from the
                    // network.
                    name =htmlremove.htmlcontentclearer(name);
                    ((MainActivity) getActivity()).getSupportActionBar().setTitle(name);

                    mname =  name.split("xstream");
                    mimageurl  = imageurl.split("xstream");






                    btnwear.setImageResource(R.drawable.ic_watch);
                    addwear.setText(getActivity().getString(R.string.getonwatch));
                    addwear.setTypeface(itypeFace);

                    addshare.setText(getActivity().getString(R.string.sharerecipe));
                    addshare.setTypeface(itypeFace);

                    //////////SERV - CAL/////////////////
                    TextView sertext = rootView.findViewById(R.id.sertext);
                    sertext.setText(servings);
                    sertext.setTypeface(itypeFace);
                    TextView caltext = rootView.findViewById(R.id.caltext);
                    caltext.setText(calories);
                    caltext.setTypeface(itypeFace);
                    TextView sertext2 = rootView.findViewById(R.id.sertext2);
                    sertext2.setText(getActivity().getString(R.string.servings));
                    sertext2.setTypeface(itypeFace);
                    TextView caltext2 = rootView.findViewById(R.id.caltext2);
                    caltext2.setText(getActivity().getString(R.string.calories));
                    caltext2.setTypeface(itypeFace);
                    ImageView caltimage=rootView.findViewById(R.id.imageView1);
                    caltimage.setImageResource(R.drawable.calory);
                    ImageView sercalimage=rootView.findViewById(R.id.imageView2);
                    sercalimage.setImageResource(R.drawable.serves);
                    //////////SERV - CAL/////////////////

                    //////////nutridetails/////////////////
                    final String nutrifacts[]=nutritionalfacts.split("<br>");

                    // Opens AddRecipeFragment with the current id under "id" and adds it to the
                    // back stack as "gridpage", so this screen comes back when the editor is
                    // popped.
                    editrecipe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Fragment home=new AddRecipeFragment();
                            Bundle args = new Bundle();
                            args.putString("id", rqstid);
                            home.setArguments(args);
                            FragmentManager fm= getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction=fm.beginTransaction();
                            fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                            fragmentTransaction.replace(R.id.frame_container,home, "gridpage").addToBackStack("gridpage").commit();

                        }
                    });
                    // Reads the saved login email, empty if none, and sends it with the id. The
                    // email is URL-encoded; the id is not.
                    deleterecipe.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SharedPreferences prefs  = getActivity().getSharedPreferences("pref", getActivity().MODE_PRIVATE);
                            String loginemail = prefs.getString("email", "");
                            deleteTask = new GetData2();
                            final String selectquery = "https://203.0.113.10/~appuser/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/deleterecipe.php?id="+rqstid+"&email="+Uri.encode(loginemail);
                            deleteTask.execute(selectquery);
                        }
                    });

                    LinearLayout nutfacts=rootView.findViewById(R.id.nutfacts);
                    nutfacts.setOnClickListener(new View.OnClickListener() {
                        private Dialog dialog;

                        public void onClick(View v) {
                            dialog = new Dialog(getActivity());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.custom_alertbox);
                            TextView nut= dialog.findViewById(R.id.nutdialoghead);
                            nut.setText(getActivity().getString(R.string.nutrifacts));
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            try {
                                TextView item1=dialog.findViewById(R.id.item1);
                                item1.setTypeface(itypeFace);
                                item1.setText(getActivity().getString(R.string.totalfat));
                                TextView titem1=dialog.findViewById(R.id.titem1);
                                titem1.setTypeface(itypeFace);
                                titem1.setText(nutrifacts[0]);

                                TextView item2= dialog.findViewById(R.id.item2);
                                item2.setTypeface(itypeFace);
                                item2.setText(getActivity().getString(R.string.saturatedfat));
                                TextView titem2=dialog.findViewById(R.id.titem2);
                                titem2.setText(nutrifacts[1]);
                                titem2.setTypeface(itypeFace);

                                TextView item3= dialog.findViewById(R.id.item3);
                                item3.setTypeface(itypeFace);
                                item3.setText(getActivity().getString(R.string.cholesterol));
                                TextView titem3=dialog.findViewById(R.id.titem3);
                                titem3.setText(nutrifacts[2]);
                                titem3.setTypeface(itypeFace);


                                TextView item4= dialog.findViewById(R.id.item4);
                                item4.setTypeface(itypeFace);
                                item4.setText(getActivity().getString(R.string.sodium));
                                TextView titem4=dialog.findViewById(R.id.titem4);
                                titem4.setText(nutrifacts[3]);
                                titem4.setTypeface(itypeFace);


                                TextView item5= dialog.findViewById(R.id.item5);
                                item5.setTypeface(itypeFace);
                                item5.setText(getActivity().getString(R.string.totalcarbo));
                                TextView titem5=dialog.findViewById(R.id.titem5);
                                titem5.setText(nutrifacts[4]);
                                titem5.setTypeface(itypeFace);


                                TextView item6= dialog.findViewById(R.id.item6);
                                item6.setTypeface(itypeFace);
                                item6.setText(getActivity().getString(R.string.dietaryfiber));
                                TextView titem6=dialog.findViewById(R.id.titem6);
                                titem6.setText(nutrifacts[5]);
                                titem6.setTypeface(itypeFace);


                                TextView item7= dialog.findViewById(R.id.item7);
                                item7.setTypeface(itypeFace);
                                item7.setText(getActivity().getString(R.string.sugars));
                                TextView titem7=dialog.findViewById(R.id.titem7);
                                titem7.setText(nutrifacts[6]);
                                titem7.setTypeface(itypeFace);


                                TextView item8= dialog.findViewById(R.id.item8);
                                item8.setTypeface(itypeFace);
                                item8.setText(getActivity().getString(R.string.protein));
                                TextView titem8=dialog.findViewById(R.id.titem8);
                                titem8.setText(nutrifacts[7]);
                                titem8.setTypeface(itypeFace);


                            }   catch (Exception e) {

                            }


                            dialog.show();
                        }
                    });
                    //////////nutridetails/////////////////

                    //////////INGREDIENTS/////////////////
                    LinearLayout inghead=rootView.findViewById(R.id.inghead);
                    TextView ingtext=rootView.findViewById(R.id.textView4);
                    ingtext.setText(getActivity().getString(R.string.ingredients));
                    ingtext.setTypeface(typeFace);

                    TextView ingcount=rootView.findViewById(R.id.ingcount);
                    // Same counting rule as the stored-data branch, applied to the freshly parsed
                    // string.
                    String ingrcount[] = ingradiants.split("<br>");
                    if ((ln).equals("en"))
                    {
                        ingcount.setText((ingrcount.length-2) + "\n" + getActivity().getString(R.string.ingcount));
                    }
                    else
                    {
                        ingcount.setText((ingrcount.length-1) + "\n" + getActivity().getString(R.string.ingcount));
                    }

                    ingcount.setTypeface(typeFace);

                    //////////DIRECTIONS/////////////////
                    TextView dirtext=rootView.findViewById(R.id.textView5);
                    dirtext.setText(getActivity().getString(R.string.directions));
                    dirtext.setTypeface(typeFace);
                    LinearLayout dirhead=rootView.findViewById(R.id.dirhead);

                    ImageView fontimg=rootView.findViewById(R.id.fontimg);
                    fontimg.setImageResource(R.drawable.fontchan);
                    TextView fsize=rootView.findViewById(R.id.fsize);
                    fsize.setText(getActivity().getString(R.string.fontsize));
                    fsize.setTypeface(typeFace);
                    LinearLayout fontlin=rootView.findViewById(R.id.fontlin);
                    // Same bottom font-size dialog as the stored-data branch, again acting on
                    // textView3.
                    fontlin.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            final Dialog dialog = new Dialog(getActivity());
                            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            dialog.setContentView(R.layout.fontchange);


                            Window window = dialog.getWindow();
                            WindowManager.LayoutParams wlp = window.getAttributes();

                            wlp.gravity = Gravity.BOTTOM;
                            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
                            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                            window.setAttributes(wlp);


                            SeekBar seek = dialog.findViewById(R.id.your_dialog_seekbar);
                            seek.setProgress(14);
                            seek.incrementProgressBy(1);
                            seek.setMax(24);
                            seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                                int topsize;

                                @Override
                                public void onProgressChanged(SeekBar seek, int progress, boolean fromUser) {
                                    TextView tx = dialog.findViewById(R.id.df);
                                    tx.setText(String.valueOf(progress));
                                    TextView tv = rootView.findViewById(R.id.textView3);
                                    tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, progress);

                                }



                                @Override
                                public void onStartTrackingTouch(SeekBar seekBar) {
                                }

                                @Override
                                public void onStopTrackingTouch(SeekBar seekBar) {
                                }
                            });

                            dialog.show();


                        }
                    });
                    if(!tduration.equals(""))
                    {
                        TextView timevalue=rootView.findViewById(R.id.textView1);
                        timevalue.setText(tduration.toUpperCase());
                        timevalue.setTypeface(itypeFace, Typeface.BOLD);
                    }


                    //////////DIRECTIONS/////////////////

                    if ((ln).equals("en")) {
                        // Same English split as above; these arrays feed the adapter that
                        // onDestroy later detaches.
                        ingradiants = ingradiants.substring(5);
                        ingradiants = htmlremove.htmlcontentclearer (ingradiants);
                        androidwearcontent1="<br> "+ingradiants;
                        ingradiants = ingradiants.replaceAll("<br> ", "<br>");
                        final String myingradiantslist[] = ingradiants.split("<br>");
                        final String myingradiantslistwear[] = ingradiants.split("<br>");


                        inglist = rootView.findViewById(R.id.inglist);

                        inglLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        inglist.setLayoutManager(inglLayout);
                        ingadapter = new RecyclerViewAdapterIngredient(getActivity(), myingradiantslist,ids, name,myingradiantslistwear);
                        inglist.setAdapter(ingadapter);



                    } else {
                        // Same normalization of break spellings as the stored-data branch, before
                        // the five-character prefix is cut.
                        ingradiants = ingradiants.replaceAll("<br >", "<br>");
                        ingradiants = ingradiants.replaceAll("<BR>", "<br>");
                        ingradiants = ingradiants.replaceAll("<BR >", "<br>");
                        ingradiants = ingradiants.substring(5);
                        ingradiants = htmlremove.htmlcontentclearer(ingradiants);
                        androidwearcontent1 = "<br> "+ingradiants;
                        ingradiants = ingradiants + " ";
                        ingradiants = ingradiants.replaceAll("<br> ", "<br>");
                        final String myingradiantslist[] = ingradiants.split("<br>");
                        final String myingradiantslistwear[] = ingradiants.split("<br>");


                        inglist = rootView.findViewById(R.id.inglist);

                        inglLayout = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                        inglist.setLayoutManager(inglLayout);
                        ingadapter = new RecyclerViewAdapterIngredient(getActivity(), myingradiantslist,ids, name,myingradiantslistwear);
                        inglist.setAdapter(ingadapter);



                    }

                    // Same description steps as the stored-data branch. The share button below
                    // reads description after these replaces.
                    description = htmlremove.htmlcontentclearer (description);
                    androidwearcontent = description;
                    final TextView mtextview = rootView.findViewById(R.id.textView3);
                    description = description.substring(5);
                    description = description.replaceAll("\\.r<br> ", ".\n\n");
                    description = description.replaceAll("<br> ", "\n\n");
                    description = description.replaceAll("<br>", "\n\n");
                    description = description.replaceAll("<br >", "\n\n");
                    description = description.replaceAll("<BR>", "\n\n");
                    description = description.replaceAll("<BR >", "\n\n");

                    mtextview.setText(description);
                    mtextview.setTypeface(itypeFace);


                    sharebutton.setImageResource(R.drawable.sharebtn);

                    // Same share text as the stored-data branch, read from the fields at tap time.
                    sharebutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String listingradiatshare = ingradiants.replaceAll("<br>", "\n\n");
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, name + "\n" + "_________________________________\n\n\n" + getActivity().getString(R.string.ingredients) +"\n_________________________________\n\n"+ listingradiatshare+"\n\n" + getActivity().getString(R.string.directions) +"\n_________________________________\n\n"+ description+"\n_________________________________\n\n"+ getActivity().getString(R.string.find_more) + " : " + "https://play.google.com/store/apps/developer?id=" + getActivity().getString(R.string.console));
                            startActivity(Intent.createChooser(sendIntent, getActivity().getString(R.string.share_via)));

                        }
                    });

                    // This local shadows the imgheader field; both refer to the same view id.
                    final ImageView imgheader=rootView.findViewById(R.id.imgheader);
                    Glide.with(getActivity()).load(mimageurl[0]).
                            transition(DrawableTransitionOptions.withCrossFade()).apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)).into(imgheader);

                    TextView textviewname=rootView.findViewById(R.id.textviewname);
                    textviewname.setText(name);
                    textviewname.setTypeface(itypeFace,Typeface.NORMAL);


                }
            } catch (Exception e) {
                // Runs only while the fragment is still attached. A crash during rendering logs an
                // exception_page event and opens an email chooser with the exception, the line of
                // its top stack frame, this class name and the raw response s, which is null on
                // the offline path.
                if (getActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle params = new Bundle();
                    params.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", params);


                    Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not ACTION_SEND
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // ACTION_SENDTO with a mailto: URI limits the chooser to apps that handle
                    // email.
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    // The subject is the app's label, read from the application info.
                    intent.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                    intent.putExtra(Intent.EXTRA_TEXT, "_________________" +
                            "\nException : " + e.toString() +
                            "\nLine no : " + e.getStackTrace()[0].getLineNumber() +
                            "\nClassname : " + getClass().getName().toString() +
                            "\n\nResponse Data : " + s +
                            "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");

                    getActivity().startActivity(Intent.createChooser(intent, "Drop us a mail to resolve this issue and improve the app!"));
                }

            }

        }


    }
    /**
     * Sends the delete request and reports the outcome. The reply body is never inspected, so any
     * reply read without an exception counts as a deletion.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = null;
            String inputLine;
            BufferedReader rd = null;
            try {
                //create a URL object holding our url
                URL myUrl = new URL(params[0]);
                //create a connection
                HttpURLConnection connection = (HttpURLConnection)myUrl.openConnection();

                // The body is read fully only to confirm the request completed; its content is not
                // used.
                BufferedInputStream inp = new BufferedInputStream(connection.getInputStream());
                rd = new BufferedReader(new InputStreamReader(inp, "UTF-8"));
                StringBuffer response = new StringBuffer("");
                while ((inputLine = rd.readLine()) != null) {
                    response.append(inputLine);
                }
                rd.close();
                result = response.toString();
            }
            catch (IOException e) {
                // A network failure leaves result null, which onPostExecute shows as the generic
                // error toast.
                e.printStackTrace();
            }
            catch (Exception e) {
                return null;
            }
            finally {
                    if (rd != null) {
                        try {
                            rd.close();
                        } catch (Exception e) {
                            //failed
                        }
                    }
                }
            return result;
        }
        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // null means the request itself failed; a generic error toast appears and the screen
            // stays as it is.
            if (s == null) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.recipe_deleted), Toast.LENGTH_LONG).show();
                // Pops two back-stack entries, then pushes a new MyRecipesFragment so a fresh list
                // is shown. The pops are queued and run before the queued replace, in that order.
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
                Fragment home=new MyRecipesFragment();
                FragmentManager fm= getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction=fm.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                fragmentTransaction.replace(R.id.frame_container,home, "gridpage").addToBackStack("gridpage").commit();

            }

        }


    }
}
