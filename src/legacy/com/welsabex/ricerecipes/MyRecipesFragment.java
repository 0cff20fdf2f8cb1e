/*
 * Shows the user's own recipes in a grid, fetched from a server by the email kept in preferences
 * and loaded one page at a time. GetData fetches the first page, adds the parsed items to
 * allItems, and saves the raw response in DatabaseHandler under a URL key. When the network fails,
 * it shows that saved response instead or, if none exists, a connection dialog. Scrolling near the
 * end starts GetData2 for the next page, and the loading flag and pageno keep only one page
 * request in flight. Both tasks write the shared photos field, which onPostExecute reads to decide
 * whether any items arrived.
 */
package com.welsabex.ricerecipes;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyRecipesFragment extends Fragment {
    /**
     * Static, so one loaded font is shared by every instance of the fragment and replaced each
     * time the view is set up again.
     */
    private static Typeface typeFace;
    private TextView tv1, tv2;
    RecyclerView list;
    private GridLayoutManager lLayout;
    RecyclerViewAdapterMyrecipe adapter = null;
    /**
     * Backing list for the adapter; it outlives the view and is emptied only in onDestroy, so a
     * returning view can show it again without a new request.
     */
    List<Object> allItems = new ArrayList<>();
    DatabaseHandler db;
    /**
     * Last page number requested. It starts at 1 because the first request carries no page
     * parameter, and scrolling raises it before each page request.
     */
    int pageno = 1;
    /**
     * Guards the scroll trigger. It is set when a page request starts and cleared only when a page
     * brings items or fails, so an empty page leaves it set and stops further paging.
     */
    boolean loading = false;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Scratch values reused while parsing each item. After parsing, photos holds the last item's
     * source, or "" when no item was read, and callers use that as the empty test.
     */
    String photos, qphotos, pid;
    ProgressBar loadprogress, loadprogress1;
    LinearLayout progressbacklin;
    String email;
    /**
     * Number of rows left below the last visible one that triggers the next page request.
     */
    int totalItemCount, lastVisibleItem, visibleThreshold = 4;
    View rootView;
    /**
     * Both running tasks are kept so onDestroy can cancel them.
     */
    GetData dataTask;
    GetData2 pageTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept in a field because the tasks' callbacks look up views and anchor the
        // Snackbar on it after creation.
        rootView = inflater.inflate(R.layout.fragment_myrecipes, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The column count comes from an integer resource, so different screen sizes can give the
        // grid different widths.
        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));

        list = rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bundle = new Bundle();
        bundle.putString("search_results", "search_results");
        // Logs one analytics event each time the view is set up, not just on the first visit.
        mFirebaseAnalytics.logEvent("myrecipes", bundle);

        ((MainActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        typeFace = ResourcesCompat.getFont(getActivity(), R.font.roboto_light);

        tv1 = rootView.findViewById(R.id.tv1);
        tv2 = rootView.findViewById(R.id.tv2);
        tv1.setTypeface(typeFace, Typeface.BOLD);
        tv2.setTypeface(typeFace);

        tv1.setVisibility(View.GONE);
        tv2.setVisibility(View.GONE);

        db = new DatabaseHandler(getActivity());

        ((MainActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.my_recipes));

        // The activity-wide search field is hidden while this list is on screen.
        MainActivity.search.setVisibility(View.GONE);

        final AdView adView = (AdView) rootView.findViewById(R.id.adViewsearch);
        // The banner starts hidden, and each listener below shows it only once an ad has actually
        // loaded, so a failed load leaves no empty space.
        adView.setVisibility(View.GONE);

        SharedPreferences sharedPreferences = (SharedPreferences) getActivity().getSharedPreferences("pref", 0);
        Integer premiumuser = sharedPreferences.getInt("premiumuser", 0);
        // Premium users (a stored value other than 0) never request an ad.
        if(premiumuser == 0) {
            Integer adsaccept = sharedPreferences.getInt("termsaccept", 0);
            // A stored terms value of 2 picks the second branch, which asks for non-personalised
            // ads.
            if (adsaccept != 2) {
                AdRequest adRequest2 = new AdRequest.Builder().build();
                adView.loadAd(adRequest2);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            } else {
                Bundle extras = new Bundle();
                // The AdMob "npa" extra set to "1" requests non-personalised ads for this request
                // only.
                extras.putString("npa", "1");
                AdRequest adRequest2 = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
                adView.loadAd(adRequest2);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        adView.setVisibility(View.VISIBLE);
                    }
                });
            }
        }

        progressbacklin = rootView.findViewById(R.id.progressbacklin);
        loadprogress = rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);
        // The paging spinner stays hidden until a later page is requested.
        progressbacklin.setVisibility(View.INVISIBLE);
        loadprogress.setVisibility(View.INVISIBLE);

        SharedPreferences pref = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        email = pref.getString("email", "");

        // A null adapter means no first page has been shown yet, so it is fetched. Otherwise the
        // fragment is returning with allItems still filled, and the list is rebuilt without any
        // network call.
        if (adapter == null) {
            loadingPopup();
        } else {
            // The first-load spinner is not needed because no request is made on this path.
            loadprogress1.setVisibility(View.INVISIBLE);
            adapter = new RecyclerViewAdapterMyrecipe(getActivity(), allItems);
            list.setAdapter(adapter);
            // Paging resumes from the kept pageno, so the next request follows the last page
            // already loaded.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout.findLastVisibleItemPosition();
                    // Example: with 20 items and the last visible position at 16, 20 <= 16 + 4
                    // holds and page pageno + 1 is requested. At position 15, 20 <= 19 fails and
                    // nothing happens.
                    if (!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                        pageno = pageno + 1;
                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);
                        pageTask = new GetData2();
                        // The email is URI-encoded so characters such as "+" or "@" reach the
                        // server intact.
                        String url = "https://203.0.113.10/~recipes/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email=" + Uri.encode(email) + "&page=" + Integer.toString(pageno);
                        pageTask.execute(url);
                        // The flag is set in the same main-thread callback that starts the task,
                        // so no second scroll event can slip in before it.
                        loading = true;
                    }
                }
            });
        }

        FloatingActionButton fab = rootView.findViewById(R.id.buttonFloat);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The add-recipe screen replaces this one and is put on the back stack, so Back
                // returns here with the adapter and items kept.
                Fragment fragment2 = new AddRecipeFragment();
                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                fragmentTransaction.replace(R.id.frame_container, fragment2, "addrecipe").addToBackStack("addrecipe").commit();
            }
        });
    }

    private void loadingPopup() {
        dataTask = new GetData();
        // The first page is requested without a page parameter. Later pages send page=2, 3 and so
        // on.
        String url = "https://203.0.113.10/~recipes/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email=" + Uri.encode(email);
        dataTask.execute(url);
    }

    /**
     * Loads the first page. Parsing runs in the background and adds items straight to allItems,
     * and onPostExecute picks between the live response, the saved copy or the offline dialog.
     */
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String data = null;
            BufferedReader bufferedReader = null;
            try {
                // Any failure from here on, whether connecting, reading or parsing, makes the task
                // return null, and onPostExecute then takes the offline path.
                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer("");
                String line = "";
                // readLine drops line breaks, so the lines are joined into one string, which makes
                // no difference to JSON parsing.
                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line);
                }
                bufferedReader.close();
                data = buffer.toString();
                JSONObject jsonObj = new JSONObject(data);
                JSONArray dataArray = (JSONArray) jsonObj.get("data");
                // The fields are reset first so an empty "data" array leaves photos as "", which
                // onPostExecute reads as "no recipes".
                photos = "";
                qphotos = "";
                pid = "";
                // The loop stops one short of the array length, so the final entry is never made
                // into an item. For example, 5 entries give 4 items, and 1 entry gives none.
                for (int i = 0; i < dataArray.length() - 1; i++) {
                    JSONObject itemObj = (JSONObject) dataArray.get(i);
                    photos = (String) itemObj.get("source");
                    // Changes the 266x182 size markers in the image address, in both the query
                    // form and the w_/h_ form, to 400x300.
                    photos = photos.replaceAll("width=266", "width=400");
                    photos = photos.replaceAll("height=182", "height=300");
                    photos = photos.replaceAll("w_266", "w_400");
                    photos = photos.replaceAll("h_182", "h_300");
                    qphotos = (String) itemObj.get("qsource");
                    pid = (String) itemObj.get("id");
                    // Each item keeps the id, the qsource value and the resized source, in that
                    // order.
                    allItems.add(new ItemObjectFav(pid, qphotos, photos));
                }

            } catch (IOException e) {
                // Only the IOException is printed. Every failure returns null, which also means a
                // response that arrived but would not parse is not saved.
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                // The reader may already be closed on success, and closing it again here is
                // wrapped so that failure is ignored.
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (Exception ex) {
                }
            }
            // The raw text is returned only after parsing succeeded, so a non-null result always
            // has a parseable "data" array.
            return data;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The first-load spinner is hidden whatever the outcome.
            loadprogress1.setVisibility(View.INVISIBLE);
            try {
                // Null means the fetch or parse failed. The saved response for this user is tried
                // first.
                if (result == null) {
                    String firstitem=getActivity().getString(R.string.hbrecipes2);
                    // The key is built from the resource string and the raw email. It must match
                    // the key written on success further down, or the saved copy is never found.
                    Integer responseCount = db.getResponseCount("http://203.0.113.10/~recipes/" + firstitem + "/commoncodes/myrecipes.php?email=" + email);
                    if (responseCount > 0) {
                        String res = db.getResponse("http://203.0.113.10/~recipes/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email=" + email);
                        try {
                            JSONObject jsonObj = new JSONObject(res);
                            JSONArray dataArray = (JSONArray) jsonObj.get("data");
                            photos = "";
                            qphotos = "";
                            pid = "";
                            // The saved text is parsed exactly like a live response, including the
                            // skipped final entry and the size rewrite, and any parse error is
                            // silently dropped.
                            for (int i = 0; i < dataArray.length() - 1; i++) {
                                JSONObject itemObj = (JSONObject) dataArray.get(i);
                                photos = (String) itemObj.get("source");
                                photos = photos.replaceAll("width=266", "width=400");
                                photos = photos.replaceAll("height=182", "height=300");
                                photos = photos.replaceAll("w_266", "w_400");
                                photos = photos.replaceAll("h_182", "h_300");
                                qphotos = (String) itemObj.get("qsource");
                                pid = (String) itemObj.get("id");
                                allItems.add(new ItemObjectFav(pid, qphotos, photos));
                            }
                        } catch (Exception e) {
                        }
                        // photos is still "" only if the saved copy held no readable item. The
                        // user is told there are no results, and an empty adapter is still
                        // attached.
                        if (photos.length() == 0) {

                            Snackbar snackbar = Snackbar.make(rootView, getActivity().getString(R.string.no_result), Snackbar.LENGTH_LONG);
                            snackbar.show();
                        }

                        // Unlike the live path, no scroll listener is added here, so paging is not
                        // offered while showing the saved copy.
                        adapter = new RecyclerViewAdapterMyrecipe(getActivity(), allItems);
                        list.setAdapter(adapter);

                    } else {
                        // No saved copy exists, so a connection error is logged and a dialog that
                        // cannot be dismissed by tapping outside offers retry, exit or back.
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_searchresult", bundle);

                        LayoutInflater inflater = LayoutInflater.from(getActivity());
                        View v = inflater.inflate(R.layout.custom_offline_alertbox, null, false);
                        TextView timeline = v.findViewById(R.id.item9);
                        TextView favourite = v.findViewById(R.id.item10);
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false)
                                .setView(v)
                                .setPositiveButton(getActivity().getString(R.string.retry), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Retry starts a new GetData with the same first-page URL
                                        // and shows the first-load spinner again. A failure leads
                                        // back to this same branch.
                                        dataTask = new GetData();
                                        String url = "https://203.0.113.10/~recipes/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email=" + Uri.encode(email);
                                        loadprogress1.setVisibility(View.VISIBLE);
                                        dataTask.execute(url);
                                    }
                                })
                                .setNegativeButton(getActivity().getString(R.string.exit), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Exit closes the whole hosting activity, not just this
                                        // fragment.
                                        getActivity().finish();
                                    }

                                })
                                .setNeutralButton(getActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // Cancel acts like the Back key, leaving this screen.
                                        getActivity().onBackPressed();
                                    }
                                }).create();
                        conDialog.show();
                        // The two links in the dialog's custom view pop this screen, open another
                        // fragment with a back-stack entry, and then dismiss the dialog. A dismiss
                        // failure is only logged.
                        timeline.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment2 = new FindPeopleFragment();
                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment2, "favorites").addToBackStack("favorites").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception ex) {
                                    Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                                }
                            }
                        });
                        favourite.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment2 = new ShoppinglistFragment();
                                FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                                fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                fragmentTransaction.replace(R.id.frame_container, fragment2, "shoppinglist").addToBackStack("shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception ex) {
                                    Log.e(ex.getClass().getName(), ex.getMessage(), ex);
                                }
                            }
                        });
                    }
                } else {
                    loadprogress1.setVisibility(View.INVISIBLE);
                    String firstitem=getActivity().getString(R.string.hbrecipes2);
                    // A successful fetch replaces any saved copy: an existing entry is deleted
                    // before the new one is added, which keeps a single entry per key.
                    Integer responseCount = db.getResponseCount("http://203.0.113.10/~recipes/" + firstitem + "/commoncodes/myrecipes.php?email=" + email);
                    if (responseCount > 0) {
                        db.deleteResponse("http://203.0.113.10/~recipes/" + firstitem + "/commoncodes/myrecipes.php?email=" + email);
                    }
                    db.addoffline(new Contact("http://203.0.113.10/~recipes/" + firstitem + "/commoncodes/myrecipes.php?email=" + email, result));

                    // An empty first page shows the two empty-state text views and leaves adapter
                    // null, so returning to this screen fetches again.
                    if (photos.length() == 0) {
                        tv1.setVisibility(View.VISIBLE);
                        tv2.setVisibility(View.VISIBLE);
                    }
                    else {
                        tv1.setVisibility(View.GONE);
                        tv2.setVisibility(View.GONE);
                        adapter = new RecyclerViewAdapterMyrecipe(getActivity(), allItems);
                        list.setAdapter(adapter);
                        // The scroll listener is attached only once the first page has items. It
                        // uses the same threshold rule as the listener set up when the screen is
                        // first created.
                        list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            @Override
                            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                                super.onScrolled(recyclerView, dx, dy);
                                totalItemCount = lLayout.getItemCount();
                                lastVisibleItem = lLayout.findLastVisibleItemPosition();
                                if (!loading && (totalItemCount <= (lastVisibleItem + visibleThreshold))) {
                                    pageno = pageno + 1;
                                    progressbacklin.setVisibility(View.VISIBLE);
                                    loadprogress.setVisibility(View.VISIBLE);
                                    pageTask = new GetData2();
                                    String url = "https://203.0.113.10/~recipes/" + getActivity().getString(R.string.hbrecipes2) + "/commoncodes/myrecipes.php?email=" + Uri.encode(email) + "&page=" + Integer.toString(pageno);
                                    pageTask.execute(url);
                                    loading = true;
                                }
                            }
                        });
                    }
                }
            } catch (Exception e) {
                // Any error while updating the screen lands here. The report is skipped if the
                // fragment is already detached.
                if(getActivity()!=null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle bundle = new Bundle();
                    bundle.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bundle);

                    // Opens an email chooser with the exception, where it was raised, this class
                    // and the raw response text, so the user can send the details.
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse("mailto:"));
                    i.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    i.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                    i.putExtra(Intent.EXTRA_TEXT, "_________________\n" + "Exception : " + e.toString() + "\nLine no : " + e.getStackTrace()[0].getLineNumber() + "\nClassname : " + this.getClass().getName().toString() + "\n\nResponse Data : " + result + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                    getActivity().startActivity(Intent.createChooser(i, "Drop us a mail to resolve this issue and improve the app!"));
                }
            }
        }
    }

    /**
     * Loads one later page. Items are collected in its own pageItems list and merged into allItems
     * only on the main thread after success.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {
        /**
         * Each GetData2 instance is used once, so this list holds exactly one page.
         */
        List<Object> pageItems = new ArrayList<>();
        @Override
        protected String doInBackground(String... params) {
            String data = null;
            BufferedReader bufferedReader = null;
            try {

                URL url = new URL(params[0]);
                HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                InputStream inputStream = new BufferedInputStream(connection.getInputStream());
                bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer("");
                String line = "";

                while ((line = bufferedReader.readLine()) != null) {
                    buffer.append(line);
                }
                bufferedReader.close();

                data = buffer.toString();
                JSONObject jsonObj = new JSONObject(data);
                JSONArray dataArray = (JSONArray) jsonObj.get("data");
                photos = "";
                qphotos = "";
                pid = "";
                // Same parsing rules as the first page: the final entry is skipped and image sizes
                // are rewritten to 400x300.
                for (int i = 0; i < dataArray.length() - 1; i++) {
                    JSONObject itemObj = (JSONObject) dataArray.get(i);
                    photos = (String) itemObj.get("source");
                    photos = photos.replaceAll("width=266", "width=400");
                    photos = photos.replaceAll("height=182", "height=300");
                    photos = photos.replaceAll("w_266", "w_400");
                    photos = photos.replaceAll("h_182", "h_300");
                    qphotos = (String) itemObj.get("qsource");
                    pid = (String) itemObj.get("id");
                    pageItems.add(new ItemObjectFav(pid, qphotos, photos));

                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (JSONException e) {
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                try {
                    if (bufferedReader != null) {
                        bufferedReader.close();
                    }
                } catch (Exception ex) {
                }
            }
            // As in GetData, only a fully parsed response is returned. Null means the page failed.
            return data;
        }
        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Also hides the first-load spinner in case it is still showing.
            loadprogress1.setVisibility(View.INVISIBLE);
            if (result != null) {
                try {
                    progressbacklin.setVisibility(View.INVISIBLE);
                    loadprogress.setVisibility(View.INVISIBLE);
                    // photos reflects the page just parsed. An empty page hides the spinner but
                    // leaves loading set, so no later page is requested and pageItems are dropped.
                    if (photos.length() != 0) {
                        tv1.setVisibility(View.GONE);
                        tv2.setVisibility(View.GONE);
                        // New items are appended after the existing ones, and the adapter is told
                        // to redraw everything.
                        allItems.addAll(pageItems);
                        adapter.notifyDataSetChanged();
                        // Clearing the flag only here lets the next scroll near the end request
                        // the following page.
                        loading = false;
                    }
                } catch (Exception e) {
                    if (getActivity() != null) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("exception", "exception");
                        mFirebaseAnalytics.logEvent("exception_page", bundle);

                        Intent i = new Intent(Intent.ACTION_SENDTO);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.setData(Uri.parse("mailto:"));
                        i.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                        i.putExtra(Intent.EXTRA_SUBJECT, getString(getActivity().getApplicationInfo().labelRes));
                        i.putExtra(Intent.EXTRA_TEXT, "_________________\n" + "Exception : " + e.toString() + "\nLine no : " + e.getStackTrace()[0].getLineNumber() + "\nClassname : " + this.getClass().getName().toString() + "\n\nResponse Data : " + result + "\n\nPlease leave this data in the email to help us improve the app issues and write below here. \n_________________\n\n");
                        getActivity().startActivity(Intent.createChooser(i, "Drop us a mail to resolve this issue and improve the app!"));
                    }
                }
            } else {
                // the page failed: hide its spinner and ask for the same page on the next scroll
                progressbacklin.setVisibility(View.INVISIBLE);
                loadprogress.setVisibility(View.INVISIBLE);
                // Example: a failed request for page 3 returns pageno to 2, so the next trigger
                // asks for page 3 again.
                pageno = pageno - 1;
                loading = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the items here means a fully new fragment starts empty.
        allItems.clear();
        try {
            if (dataTask != null) {
                // Cancelling stops callbacks on views that are going away. The work in
                // doInBackground may still run until its blocking call returns.
                dataTask.cancel(true);
            }
            if (pageTask != null) {
                pageTask.cancel(true);
            }
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }
        // The adapter is detached only if one was ever attached. If no first page loaded, the list
        // was never given one.
        if (!(adapter == null)) {
            list.setAdapter(null);
        }
        super.onDestroy();
    }

    /**
     * Returns a one-element array because EXTRA_EMAIL expects a String array of recipients.
     */
    private static String[] getFeedbackEmailAddress() {
        return new String[]{"feedback@recipes.example"};
    }
}
