/*
 * Shows a paged grid of recipes for one category, passed in the arguments with a title, and mixes
 * native ad rows into the same list. GetData fetches the first page and GetData2 fetches later
 * pages when scrolling nears the end. Each request URL is also the key of a DatabaseHandler
 * response cache: a cached copy is shown at once and later replaced by the network copy.
 * asyncprocess parses a response into allItems, and resultcode or resultcode2 then hide spinners,
 * insert ad slots and bind or refresh the adapter. Sort order, language, region, consent and
 * premium status come from the "pref" SharedPreferences, and several actions reload the screen by
 * replacing this fragment with a new instance.
 */
package com.welsabex.ricerecipes;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.appindexing.Action;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.FirebaseUserActions;
import com.google.firebase.appindexing.Indexable;
import com.google.firebase.appindexing.builders.Actions;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings({"deprecation", "WeakerAccess", "ResultOfMethodCallIgnored"})

public class GridFragment extends Fragment {
    // Number of list positions between ad slots. It is static, so the value set from the
    // screen-size resource in onActivityCreated is shared by every instance, by the span lookup,
    // by ad insertion and by the ad-loading chain.
    public static int ITEMS_PER_AD = 11;
    private static final int NATIVE_EXPRESS_AD_HEIGHT = 150;
    private static Typeface typeFace;
    // Moved forward in steps of ITEMS_PER_AD by myRunnable and never reset within an instance.
    int adIndex = 0;
    // Next position in allItems where addNativeExpressAds inserts an ad view. It is kept across
    // pages, so each new page continues the spacing from where the last one stopped instead of
    // starting again at 0.
    int adInsertIndex = 0;
    private FirebaseAnalytics mFirebaseAnalytics;
    Snackbar refreshsnackbar;
    // Scratch fields that asyncprocess fills for each parsed item. After a parse, photos holds the
    // last item's image URL, and resultcode and resultcode2 test it for emptiness to decide
    // whether anything was loaded.
    String category, title, calories, photos, qphotos, duration, pid, favcount;
    // Public page address used for app indexing and the view action; it is built from the category
    // before the category is percent-encoded.
    private String mUrl;
    RecyclerView list;
    private GridLayoutManager lLayout;
    RecyclerViewAdapter adapter = null;
    // Backing list shared with RecyclerViewAdapter. It holds ItemObject entries for recipes and
    // UnifiedNativeAdView entries for ad slots, and the adapter is notified only after a whole
    // page has been appended.
    List<Object> allItems = new ArrayList<>();
    FloatingActionButton buttonsort;
    DatabaseHandler db;
    // Holds 0, 1 or 2, matching the first, second and third button of the sort dialog, and is sent
    // as the sort query parameter.
    Integer sortorder = 0;
    // loadprogress1 is the first-load spinner and keeps its layout visibility until the first page
    // is handled; loadprogress and progressbacklin cover paging requests.
    ProgressBar loadprogress, loadprogress1;
    LinearLayout progressbacklin;
    // pageno starts at 1 and the first request carries no page parameter, so the first request
    // triggered by scrolling asks for page 2.
    int totalItemCount, lastVisibleItem, pageno = 1;
    // Kept in fields so onDestroy can cancel whichever requests are still pending.
    GetData loadTask = null;
    GetData2 loadMoreTask = null;
    View rootView;
    // Set while a page request is outstanding so the scroll listener does not fire again. Only
    // resultcode2 clears it, and only when the page yielded items, so an empty page leaves paging
    // stopped.
    boolean loading = false;
    // Paging starts once the last visible position comes within this many positions of the item
    // count.
    int visibleThreshold = 4;
    private String mTitle, mDescription;

    // Only inflates the layout. onActivityCreated reads rootView for all later wiring, so rootView
    // has to be set here first.
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gridrecycler, container, false);
        return rootView;

    }

    // Posted to the RecyclerView so it runs later on the UI thread. Its body ends by starting the
    // ad-loading chain at position 0, and any exception thrown in the body is swallowed.
    private Runnable myRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                while (adIndex <= allItems.size()) {
                    @SuppressLint("InflateParams") final UnifiedNativeAdView adView = (UnifiedNativeAdView) allItems.get(adIndex);
                    adIndex += ITEMS_PER_AD;
                }
                loadNativeExpressAd(0);
            } catch (Exception e) {
            }
        }
    };

    // Posts myRunnable instead of running it inline, so ad loading happens after the caller
    // returns, including the adapter setup that follows this call in resultcode.
    private void setUpAndLoadNativeExpressAds() {
        try {
            list.post(myRunnable);
        } catch (Exception e) {
        }
    }

    // Loads one native ad into the ad view at index. On success or failure it moves on to index +
    // ITEMS_PER_AD, so ads are requested one after another down the list, and the chain ends once
    // the index reaches the list size. Example: with ITEMS_PER_AD 11, ad views at 0, 11 and 22,
    // and 23 entries in all, calls run for 0, 11 and 22, then 33 is not below 23 and the chain
    // returns.
    private void loadNativeExpressAd(final int index) {
        if (index >= allItems.size()) {
            return;
        }
        final Object item = allItems.get(index);
        // Each visited position must hold an ad view. This holds only while ads sit exactly every
        // ITEMS_PER_AD positions from 0, as addNativeExpressAds places them.
        if (!(item instanceof UnifiedNativeAdView)) {
            throw new ClassCastException("Expected item at index " + index + " to be a Native"
                    + " Express ad.");
        }
        @SuppressLint("InflateParams") final UnifiedNativeAdView adView =
                (UnifiedNativeAdView) item;
        // The activity is used as context and to read the ad unit string, so this must run while
        // the fragment is attached.
        AdLoader.Builder builder = new AdLoader.Builder(getActivity(), getActivity().getString(R.string.native_ad_unit_content));
        AdLoader adLoader = builder.withNativeAdOptions(new NativeAdOptions.Builder()
                .setImageOrientation(1)
                .build()).forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                populateContentAdView(unifiedNativeAd, adView);
                // Moving on to the next slot here and in the failure callback means a failed slot
                // does not stop the slots after it.
                loadNativeExpressAd(index + ITEMS_PER_AD);

            }
        })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        loadNativeExpressAd(index + ITEMS_PER_AD);
                    }
                }).build();

        // A stored termsaccept of 2 requests non-personalized ads through the AdMob npa extra. Any
        // other value, including the default 0, sends a plain request.
        SharedPreferences prf1 = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        Integer term = prf1.getInt("termsaccept", 0);
        if (term != 2) {
            adLoader.loadAd(new AdRequest.Builder().build());
        } else {
            // non-personalized ads
            Bundle extras = new Bundle();
            extras.putString("npa", "1");

            AdRequest request = new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                    .build();

            adLoader.loadAd(request);
        }
    }

    // Binds a loaded ad to its row. It registers the headline, media and call-to-action views,
    // fills the two text views, and then calls setNativeAd last, after the views are registered.
    private void populateContentAdView(UnifiedNativeAd nativeContentAd,
                                       UnifiedNativeAdView adView) {

        View callToActionView = adView.findViewById(R.id.contentad_call_to_action);
        callToActionView.setVisibility(View.VISIBLE);

        adView.setHeadlineView(adView.findViewById(R.id.contentad_headline));
        adView.setMediaView((MediaView) adView.findViewById(R.id.contentad_image));
        adView.setCallToActionView(adView.findViewById(R.id.contentad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        nativeContentAd.getImages();

        adView.setNativeAd(nativeContentAd);
    }

    // Inserts newly inflated ad rows at every ITEMS_PER_AD-th position, starting from
    // adInsertIndex. Example: with 20 recipes, ITEMS_PER_AD 11 and a start of 0, inserts go at 0
    // (size 21), 11 (size 22) and 22 (size 23), then 33 exceeds 23 and the loop ends. Because the
    // test is <=, a slot is also added at the very end when the index equals the size.
    private void addNativeExpressAds() {
        while (adInsertIndex <= allItems.size()) {
            @SuppressLint("InflateParams") final UnifiedNativeAdView adView = (UnifiedNativeAdView) getActivity().getLayoutInflater().inflate(R.layout.listview_row_ad, null);
            allItems.add(adInsertIndex, adView);
            adInsertIndex += ITEMS_PER_AD;

        }
    }

    // Sets up the screen in this order: grid sizing, arguments, analytics and app indexing, the
    // cache handle, views, the sort dialog and the action bar. It then either starts the first
    // load or rebuilds the grid from items already held. The category must be percent-encoded
    // before loadingPopup builds request URLs, and mTitle and mUrl must be set before indexRecipe
    // and getAction run.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The screen_size_finder resource sets both the column count and the ad spacing. A value
        // of 2 gives 8, 3 gives 10, and 4 or 5 give 12; any other value keeps the current
        // ITEMS_PER_AD, which is 11 at first.
        Integer screen = getResources().getInteger(R.integer.screen_size_finder);
        if (screen == 2) {
            ITEMS_PER_AD = 8;
        } else if (screen == 3) {
            ITEMS_PER_AD = 10;
        } else if (screen == 4) {
            ITEMS_PER_AD = 12;
        } else if (screen == 5) {
            ITEMS_PER_AD = 12;
        }

        lLayout = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.screen_size_finder));
        // Every position gets a span of 1, so an ad row takes a single grid cell like a recipe.
        lLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position % ITEMS_PER_AD == 0) {
                    return 1;
                } else {
                    return 1;
                }
            }
        });
        list = rootView.findViewById(R.id.list);
        list.setHasFixedSize(true);
        list.setLayoutManager(lLayout);
        Bundle bundle = this.getArguments();
        // The arguments must carry a category, and a missing bundle fails right away. The title
        // must also be non-null, because it is dereferenced further down.
        category = Objects.requireNonNull(bundle).getString("category");
        title = getArguments().getString("title");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        Bundle bconnect = new Bundle();
        bconnect.putString("grid_page", "grid_page");
        mFirebaseAnalytics.logEvent("grid_page", bconnect);

        mUrl = "http://www.dishapp.example/list/" + category;

        mTitle = category;
        mDescription = category;

        // indexRecipe and the view action read mTitle, mDescription and mUrl, so they are called
        // only after those fields are set.
        indexRecipe();
        FirebaseUserActions.getInstance().start(getAction());

        db = new DatabaseHandler(getActivity());

        progressbacklin = rootView.findViewById(R.id.progressbacklin);
        loadprogress = rootView.findViewById(R.id.progressBarCircularIndetermininate);
        loadprogress1 = rootView.findViewById(R.id.progressBarCircularIndetermininatesearch);

        // The paging spinner and its backing start hidden; the scroll listener shows them.
        progressbacklin.setVisibility(View.GONE);
        loadprogress.setVisibility(View.GONE);

        buttonsort = rootView.findViewById(R.id.buttonsort);

        // Reads the saved sort order so the dialog and every request URL use it. A failure here is
        // ignored and leaves the order at 0.
        try {
            buttonsort.setVisibility(View.VISIBLE);
            SharedPreferences prf1 = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            sortorder = prf1.getInt("sortorder", 0);

        } catch (Exception e) {
        }

        // Opens a dialog with three sort choices, one pre-checked from sortorder; choosing one
        // saves it and reloads the grid.
        buttonsort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.sort_popup, null);
                AlertDialog conDialog = new AlertDialog.Builder(getActivity()).setCancelable(true).setView(view).create();
                conDialog.show();

                RadioGroup radio = view.findViewById(R.id.radioGroup1);
                RadioButton qiucksort = view.findViewById(R.id.radio1);
                RadioButton newrecipe = view.findViewById(R.id.radio2);
                RadioButton popular = view.findViewById(R.id.radio3);

                if (sortorder == 2) {
                    popular.setChecked(true);
                } else if (sortorder == 1) {
                    newrecipe.setChecked(true);
                } else {
                    qiucksort.setChecked(true);
                }

                radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        SharedPreferences prf = getActivity().
                                getSharedPreferences("pref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edt = prf.edit();
                        // Saves 2 for the third button, 1 for the second and 0 for anything else.
                        // commit writes synchronously, so the new fragment reads the new value.
                        if (checkedId == R.id.radio3) {
                            edt.putInt("sortorder", 2);
                            edt.commit();
                        } else if (checkedId == R.id.radio2) {
                            edt.putInt("sortorder", 1);
                            edt.commit();
                        } else {
                            edt.putInt("sortorder", 0);
                            edt.commit();
                        }
                        conDialog.dismiss();
                        // Pops this grid off the back stack and pushes a new GridFragment with the
                        // same category and title. The new sort order therefore takes effect
                        // through a full reload, not by re-sorting allItems.
                        getActivity().getSupportFragmentManager().popBackStack();
                        Fragment fragment1 = new GridFragment();
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("category", category);
                        bundle2.putString("title", title);
                        fragment1.setArguments(bundle2);

                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.enter_from_right,
                                R.anim.exit_to_left,
                                R.anim.enter_from_left,
                                R.anim.exit_to_right);
                        transaction.replace(R.id.frame_container, fragment1, "gridpage").
                                addToBackStack("gridpage").commit();
                    }

                });

            }
        });

        // Capitalizes only the first letter for the action bar, so "soups" becomes "Soups". An
        // empty title leaves the bar title as it was.
        if (!title.isEmpty()) {
            ((MainActivity) getActivity()).getSupportActionBar().setTitle(title.substring(0, 1).toUpperCase() + title.substring(1));
        }

        ((MainActivity) Objects.
                requireNonNull(getActivity())).getSupportActionBar().
                setDisplayHomeAsUpEnabled(true);
        MainActivity.result.setSelection(1L, false);
        MainActivity.search.setVisibility(View.GONE);

        // Spaces become %20 and hyphens become %27 before any request URL is built, because
        // category is placed into the query string unchanged.
        category = category.replace(" ", "%20");
        category = category.replace("-", "%27");

        typeFace = ResourcesCompat.getFont(getActivity(), R.font.roboto_light);
        // A new instance has no adapter yet and starts the first load. An adapter remains only
        // when this instance's view is created again, for example on return from the back stack;
        // the held items are then reused without a request.
        if (adapter == null) {
            loadingPopup();

        } else {
            loadprogress1.setVisibility(View.GONE);

            SharedPreferences prf = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
            Integer premiumuser = prf.getInt("premiumuser", 0);
            // Users whose premiumuser value is not 0 get no ad slots.
            if (premiumuser == 0) {
                addNativeExpressAds();
                setUpAndLoadNativeExpressAds();
            }
            adapter = new RecyclerViewAdapter(getActivity(), allItems);
            list.setAdapter(adapter);

            // Same paging listener as the one resultcode attaches after a first load.
            list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    totalItemCount = lLayout.getItemCount();
                    lastVisibleItem = lLayout.findLastVisibleItemPosition();
                    // Example: with 30 items and position 26 last visible, 30 <= 26 + 4 holds, so
                    // the next page is requested; with position 25 last visible, nothing happens.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        pageno++;
                        progressbacklin.setVisibility(View.VISIBLE);
                        loadprogress.setVisibility(View.VISIBLE);

                        // Cancels any earlier paging task so that only one runs at a time.
                        if (loadMoreTask != null) {
                            loadMoreTask.cancel(true);
                        }

                        loadMoreTask = new GetData2();

                        SharedPreferences prf1 = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                        String lang = prf1.getString("lang", "");
                        String region = prf1.getString("region", "");

                        String url1 = "http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/"
                                + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang +
                                "&page=" + String.valueOf(pageno) + "&region=" + region + "&sort=" + sortorder;

                        // Set before the cached replay so that resultcode2 can clear it if that
                        // replay produced items.
                        loading = true;

                        // A cached copy of this page is appended at once. The network task still
                        // runs and, finding the cache entry, only replaces the stored copy without
                        // appending the page again.
                        if (db.getResponseCount(url1) > 0) {
                            String data = db.getResponse(url1);
                            asyncprocess(data);
                            resultcode2();
                        }

                        loadMoreTask.execute(url1);

                    }
                }
            });
        }
    }

    // Builds the first-page URL, which has no page parameter and also serves as the cache key. It
    // replays any cached response through asyncprocess and resultcode, then fetches the same URL
    // with GetData.
    private void loadingPopup() {
        loadTask = new GetData();

        SharedPreferences prf1 = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
        String lang = prf1.getString("lang", "");
        String region = prf1.getString("region", "");

        String url1 = "http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/"
                + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang +
                "&region=" + region + "&sort=" + sortorder;

        // show the cached response first, then fetch from the network
        if (db.getResponseCount(url1) > 0) {
            String data = db.getResponse(url1);
            asyncprocess(data);
            resultcode();
        }

        loadTask.execute(url1);

    }

    // Parses a response shaped like {"data": [ {...}, ... ]} and appends one ItemObject per entry
    // to allItems, in response order, without notifying the adapter. Each entry needs string
    // fields source, qsource, id, duration, calories and favcount. A missing or non-string field
    // throws, the exception is swallowed, and entries already appended stay in the list.
    public void asyncprocess(String data) {
        try {
            JSONObject jsonObj = new JSONObject(data);
            JSONArray dataArray = (JSONArray) jsonObj.get("data");
            // Reset before the loop so that an empty data array leaves photos empty, which the
            // result handlers read as no results.
            photos = "";
            qphotos = "";
            pid = "";
            duration = "";
            calories = "";
            favcount = "";
            for (int a = 0; a < dataArray.length() - 1; a++) {
                JSONObject ren = (JSONObject) dataArray.get(a);
                photos = (String) ren.get("source");
                // Rewrites the size markers in the image URL, both width=266/height=182 and
                // w_266/h_182, to 400 by 300 for larger grid images.
                photos = photos.replaceAll("width=266", "width=400");
                photos = photos.replaceAll("height=182", "height=300");
                photos = photos.replaceAll("w_266", "w_400");
                photos = photos.replaceAll("h_182", "h_300");
                qphotos = (String) ren.get("qsource");
                pid = (String) ren.get("id");
                duration = (String) ren.get("duration");
                calories = (String) ren.get("calories");
                favcount = (String) ren.get("favcount");

                allItems.add(new ItemObject(pid, qphotos, calories, duration, favcount, photos));

            }
        } catch (Exception e) {
        }
    }

    // Finishes a first-page load. It hides the first-load spinner, then either offers a search
    // when nothing was parsed, or inserts ad slots, binds a new adapter over allItems and attaches
    // the paging listener. It is called from the cache replay in loadingPopup, or from GetData
    // when no cached copy exists at the time the response arrives.
    public void resultcode() {
        try {
            loadprogress1.setVisibility(View.GONE);
            if (photos.equals("")) {
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.search_popup, null);
                final AlertDialog conDialog = new AlertDialog.Builder(getActivity()).setCancelable(true).setView(view).create();
                final EditText searchtxt = view.findViewById(R.id.searchtxt);
                final Button button = view.findViewById(R.id.searchbtn);
                // Prefills the search box with the title minus the toolbarname string, trimmed,
                // and puts the cursor at the end.
                searchtxt.setText(title.replaceAll(getActivity().getString(R.string.toolbarname), "").trim());
                searchtxt.setSelection(searchtxt.getText().length());
                // The button and the keyboard search action both open SearchResults with the typed
                // query and close the dialog.
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Fragment fragment1 = new SearchResults();
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("searchquery", searchtxt.getText().toString());
                        fragment1.setArguments(bundle2);
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.enter_from_right,
                                R.anim.exit_to_left,
                                R.anim.enter_from_left,
                                R.anim.exit_to_right);
                        transaction.replace(R.id.frame_container, fragment1, "appindex").
                                addToBackStack("appindex").commit();
                        conDialog.cancel();

                    }
                });
                searchtxt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            Fragment fragment1 = new SearchResults();
                            Bundle bundle2 = new Bundle();
                            bundle2.putString("searchquery", searchtxt.getText().toString());
                            fragment1.setArguments(bundle2);
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            transaction.setCustomAnimations(R.anim.enter_from_right,
                                    R.anim.exit_to_left,
                                    R.anim.enter_from_left,
                                    R.anim.exit_to_right);
                            transaction.replace(R.id.frame_container, fragment1, "appindex").
                                    addToBackStack("appindex").commit();
                            conDialog.cancel();
                            return true;

                        }
                        // Returning false leaves other editor actions to their default handling.
                        return false;
                    }
                });
                conDialog.show();


            } else {

                SharedPreferences prf = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                Integer premiumuser = prf.getInt("premiumuser", 0);
                if (premiumuser == 0) {
                    addNativeExpressAds();
                    setUpAndLoadNativeExpressAds();
                }
                adapter = new RecyclerViewAdapter(getActivity(), allItems);
                list.setAdapter(adapter);

                list.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        totalItemCount = lLayout.getItemCount();
                        lastVisibleItem = lLayout.findLastVisibleItemPosition();
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            pageno++;
                            progressbacklin.setVisibility(View.VISIBLE);
                            loadprogress.setVisibility(View.VISIBLE);

                            if (loadMoreTask != null) {
                                loadMoreTask.cancel(true);
                            }

                            loadMoreTask = new GetData2();

                            SharedPreferences prf1 = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                            String lang = prf1.getString("lang", "");
                            String region = prf1.getString("region", "");

                            String url1 = "http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/"
                                    + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang +
                                    "&page=" + String.valueOf(pageno) + "&region=" + region + "&sort=" + sortorder;

                            loading = true;

                            if (db.getResponseCount(url1) > 0) {
                                String data = db.getResponse(url1);
                                asyncprocess(data);
                                resultcode2();
                            }

                            loadMoreTask.execute(url1);

                        }


                    }
                });

            }
        } catch (
                Exception e) {
            // If showing the result fails, the cached first page is dropped, so the next visit
            // fetches it again instead of replaying the same data.
            if (getActivity() != null) {
                SharedPreferences prf = getActivity().getSharedPreferences("pref",
                        Context.MODE_PRIVATE);
                String lang = prf.getString("lang", "");
                String region = prf.getString("region", "");
                String url = "http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2)
                        + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang
                        + "&region=" + region + "&sort=" + sortorder;

                int responseCount = db.getResponseCount(url);
                if (responseCount > 0) {
                    db.deleteResponse(url);
                }
            }
        }
    }

    // Finishes a paging load. It hides every spinner and, if the page produced items, adds ad
    // slots for the longer list, notifies the adapter and allows paging again. When there are no
    // items, loading stays true and the scroll listener stops requesting.
    public void resultcode2() {
        try {

            loadprogress1.setVisibility(View.GONE);
            progressbacklin.setVisibility(View.GONE);
            loadprogress.setVisibility(View.GONE);
            if (photos.length() != 0) {

                SharedPreferences prf = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                Integer premiumuser = prf.getInt("premiumuser", 0);
                if (premiumuser == 0) {
                    addNativeExpressAds();
                    setUpAndLoadNativeExpressAds();
                }
                adapter.notifyDataSetChanged();
                loading = false;

            }
        } catch (Exception e) {
            // On failure, the cached copy of the current page is dropped, using the same page URL
            // that the request used as its key.
            if (getActivity() != null) {
                SharedPreferences prf = getActivity().getSharedPreferences("pref",
                        Context.MODE_PRIVATE);
                String lang = prf.getString("lang", "");
                String region = prf.getString("region", "");
                String url = "http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2)
                        + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang
                        + "&page=" + String.valueOf(pageno) + "&region=" + region + "&sort=" + sortorder;

                int responseCount = db.getResponseCount(url);
                if (responseCount > 0) {
                    db.deleteResponse(url);
                }
            }
        }

    }

    // Ends the view action started in onActivityCreated and dismisses any refresh snackbar, which
    // is indefinite and would otherwise stay on screen.
    @Override
    public void onStop() {
        if (mUrl != null) {
            FirebaseUserActions.getInstance().end(getAction());
        }
        if (refreshsnackbar != null) {
            refreshsnackbar.dismiss();
        }
        super.onStop();
    }

    // Publishes this grid page to Firebase App Indexing under mTitle, mUrl and mDescription.
    private void indexRecipe() {
        Indexable gridpage = new Indexable.Builder()
                .setName(mTitle)
                .setUrl(mUrl)
                .setDescription(mDescription)
                .build();

        FirebaseAppIndex.getInstance().update(gridpage);
    }

    // Cancels both requests so that their onPostExecute, which touches views and the activity,
    // does not run after teardown; AsyncTask calls onCancelled instead for a cancelled task. It
    // then detaches the adapter and empties allItems.
    @Override
    public void onDestroy() {
        try {
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            if (loadMoreTask != null) {
                loadMoreTask.cancel(true);
            }
        } catch (Exception e) {
            Log.e(e.getClass().getName(), e.getMessage(), e);
        }

        if (loadprogress != null) {
            loadprogress.setVisibility(View.GONE);
        }
        if (adapter != null) {
            list.setAdapter(null);
        }
        allItems.clear();
        super.onDestroy();

    }

    // Builds the view action from mTitle and mUrl. onActivityCreated starts it and onStop ends it,
    // so both calls must produce the same action.
    public Action getAction() {
        return Actions.newView(mTitle, mUrl);
    }

    // Fetches one paging URL off the UI thread and handles the result on the UI thread; a null
    // result means the request failed.
    @SuppressLint("StaticFieldLeak")
    public class GetData2 extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Reads the whole body line by line and joins the lines without separators. Any
            // exception returns null, including an HTTP error status, which makes getInputStream
            // throw.
            String result = "";
            URL url;
            BufferedReader in = null;
            try {
                url = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) url
                        .openConnection();
                InputStream inputStream = new BufferedInputStream(
                        con.getInputStream());
                in = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer("");
                String line;

                while ((line = in.readLine()) != null)
                    buffer.append(line);

                in.close();
                result = buffer.toString();
                return result;

            } catch (IOException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                // On a network failure, if a cached copy of this page exists it is already on
                // screen and nothing more is done; otherwise an error dialog is shown.
                if (result == null) {
                    loadprogress1.setVisibility(View.GONE);
                    progressbacklin.setVisibility(View.GONE);
                    loadprogress.setVisibility(View.GONE);
                    SharedPreferences prf = getActivity().getSharedPreferences("pref",
                            Context.MODE_PRIVATE);
                    String lang = prf.getString("lang", "");
                    String region = prf.getString("region", "");
                    String url = "http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2)
                            + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang
                            + "&page=" + String.valueOf(pageno) + "&region=" + region + "&sort=" + sortorder;

                    int responseCount = db.getResponseCount(url);
                    if (responseCount == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle bconnect = new Bundle();
                        bconnect.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", bconnect);

                        @SuppressLint("InflateParams") View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_offline_alertbox, null);
                        TextView txt1 = view.findViewById(R.id.item9);
                        TextView txt2 = view.findViewById(R.id.item10);
                        // Retry requests the same pageno again rather than advancing it, Exit goes
                        // back, and Cancel only closes the dialog. loading is not cleared here, so
                        // paging stays paused after Cancel.
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false).setView(view).setPositiveButton(getActivity().getString(R.string.retry),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                progressbacklin.setVisibility(View.VISIBLE);
                                                loadprogress.setVisibility(View.VISIBLE);
                                                loadMoreTask = new GetData2();
                                                SharedPreferences prf1 = getActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                                String lang = prf1.getString("lang", "");
                                                String region = prf1.getString("region", "");

                                                String url1 = "http://203.0.113.10/~appdata/" +
                                                        getActivity().getString(R.string.hbrecipes2) +
                                                        "/" + getActivity().getString(R.string.gridfile)
                                                        + "?category=" + category + "&lang=" + lang +
                                                        "&page=" + String.valueOf(pageno) +
                                                        "&region=" + region + "&sort=" + sortorder;

                                                // Sets loading again so the scroll listener waits
                                                // for this retry.
                                                loadMoreTask.execute(url1);
                                                loading = true;
                                            }
                                        }).setNegativeButton(getActivity().getString(R.string.exit),
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        getActivity().onBackPressed();
                                                    }
                                                }).setNeutralButton(getActivity().getString(R.string.cancel),
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                            }
                                                        }).create();
                        conDialog.show();
                        // The two text links in the dialog pop the current entry, open the
                        // favorites or shopping list screen instead, and close the dialog.
                        txt1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentTransaction transaction = getActivity().
                                        getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter_from_right,
                                        R.anim.exit_to_left,
                                        R.anim.enter_from_left,
                                        R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment,
                                        "favorites").addToBackStack("favorites").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                        txt2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter_from_right,
                                        R.anim.exit_to_left,
                                        R.anim.enter_from_left,
                                        R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment,
                                        "shoppinglist").addToBackStack("shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });

                    }


                } else {
                    SharedPreferences prf = getActivity().getSharedPreferences("pref",
                            Context.MODE_PRIVATE);
                    String lang = prf.getString("lang", "");
                    String region = prf.getString("region", "");
                    String url = "http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2)
                            + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang
                            + "&page=" + String.valueOf(pageno) + "&region=" + region + "&sort=" + sortorder;

                    // A cached page was already appended by the scroll listener, so in that case
                    // only the stored copy is replaced; otherwise the new page is parsed and shown
                    // now. In both cases the response is then stored under its URL for next time.
                    int responseCount = db.getResponseCount(url);
                    if (responseCount > 0) {
                        db.deleteResponse(url);

                    } else if (responseCount == 0) {

                        asyncprocess(result);
                        resultcode2();

                    }
                    db.addoffline(new Contact(url, result));


                }
            } catch (Exception e) {
                // Any failure while handling the page logs an analytics event and opens an email
                // chooser prefilled with the exception, its top stack line, the class name and the
                // raw response.
                if (getActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle bconnect = new Bundle();
                    bconnect.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bconnect);
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, getFeedbackEmailAddress());
                    // The subject is the app's label, taken from the application info.
                    intent.putExtra(Intent.EXTRA_SUBJECT,
                            getString(getActivity().getApplicationInfo().labelRes));
                    String htmlbody = "_________________\nException : " + e.toString() + "\nLine no : "
                            + e.getStackTrace()[0].getLineNumber() + "\nClassname : "
                            + getClass().getName().toString() + "\n\nResponse Data : " + result +
                            "\n\nPlease leave this data in the email to help us improve the app" +
                            " issues and write below here. \n_________________\n\n";
                    intent.putExtra(Intent.EXTRA_TEXT, htmlbody);
                    getActivity().startActivity(
                            Intent.createChooser(
                                    intent,
                                    "Drop us a mail to resolve this issue and improve the app!"));
                }
            }

        }

    }

    // Same fetch as GetData2, but for the first page, and it offers a refresh when the cached data
    // and the new data differ.
    @SuppressLint("StaticFieldLeak")
    public class GetData extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String result = "";
            URL url;

            BufferedReader in = null;
            try {
                url = new URL(params[0]);
                HttpURLConnection con = (HttpURLConnection) url
                        .openConnection();
                InputStream inputStream = new BufferedInputStream(
                        con.getInputStream());
                in = new BufferedReader(new InputStreamReader(inputStream));
                StringBuffer buffer = new StringBuffer("");
                String line;

                while ((line = in.readLine()) != null)
                    buffer.append(line);

                in.close();
                result = buffer.toString();
                return result;

            } catch (IOException e) {

                e.printStackTrace();
                return null;
            } catch (Exception e) {
                return null;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
        }

        @Override
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);
            try {
                // As in GetData2, an existing cached copy means the screen already shows data, so
                // the failure is ignored.
                if (result == null) {
                    loadprogress1.setVisibility(View.GONE);
                    SharedPreferences prf = getActivity().getSharedPreferences("pref",
                            Context.MODE_PRIVATE);
                    String lang = prf.getString("lang", "");
                    String region = prf.getString("region", "");
                    String url = "http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2)
                            + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang
                            + "&region=" + region + "&sort=" + sortorder;

                    int responseCount = db.getResponseCount(url);
                    if (responseCount == 0) {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle bconnect = new Bundle();
                        bconnect.putString("connection", "error");
                        mFirebaseAnalytics.logEvent("connection_error_grid", bconnect);

                        @SuppressLint("InflateParams") View view = LayoutInflater.from(getActivity()).inflate(R.layout.custom_offline_alertbox, null);
                        TextView txt1 = view.findViewById(R.id.item9);
                        TextView txt2 = view.findViewById(R.id.item10);
                        // Here Retry runs the first-page request again with its spinner shown,
                        // Exit finishes the activity, and Cancel goes back.
                        final AlertDialog conDialog = new AlertDialog.Builder(getActivity())
                                .setTitle(getActivity().getString(R.string.connection_error))
                                .setCancelable(false).setView(view).setPositiveButton(getActivity().getString(R.string.retry),
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {

                                                loadTask = new GetData();

                                                SharedPreferences prf = getActivity().
                                                        getSharedPreferences("pref",
                                                                Context.MODE_PRIVATE);
                                                String lang = prf.getString("lang", "");
                                                String region = prf.getString("region", "");

                                                String url1 = "http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2) + "/"
                                                        + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang +
                                                        "&region=" + region + "&sort=" + sortorder;

                                                loadprogress1.setVisibility(View.VISIBLE);
                                                loadTask.execute(url1);


                                            }
                                        }).setNegativeButton(getActivity().getString(R.string.exit),
                                                new DialogInterface.OnClickListener() {

                                                    @Override
                                                    public void onClick(DialogInterface dialog,
                                                                        int which) {
                                                        getActivity().finish();
                                                    }
                                                }).setNeutralButton(getActivity().getString(R.string.cancel),
                                                        new DialogInterface.OnClickListener() {

                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                getActivity().onBackPressed();
                                                            }
                                                        }).create();
                        conDialog.show();
                        txt1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new FindPeopleFragment();
                                FragmentTransaction transaction = getActivity().
                                        getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter_from_right,
                                        R.anim.exit_to_left,
                                        R.anim.enter_from_left,
                                        R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment,
                                        "favorites").addToBackStack("favorites").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });
                        txt2.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                getActivity().getSupportFragmentManager().popBackStack();
                                Fragment fragment = new ShoppinglistFragment();
                                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                                transaction.setCustomAnimations(R.anim.enter_from_right,
                                        R.anim.exit_to_left,
                                        R.anim.enter_from_left,
                                        R.anim.exit_to_right);
                                transaction.replace(R.id.frame_container, fragment,
                                        "shoppinglist").addToBackStack("shoppinglist").commit();
                                try {
                                    conDialog.dismiss();
                                } catch (Exception e) {
                                    Log.e(e.getClass().getName(), e.getMessage(), e);
                                }
                            }
                        });

                    }


                } else {
                    SharedPreferences prf = getActivity().getSharedPreferences("pref",
                            Context.MODE_PRIVATE);
                    String lang = prf.getString("lang", "");
                    String region = prf.getString("region", "");
                    String url = "http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2)
                            + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang
                            + "&region=" + region + "&sort=" + sortorder;

                    int responseCount = db.getResponseCount(url);
                    // The cached copy was already shown by loadingPopup. If the new body differs
                    // in any character, an indefinite snackbar offers a reload. The old entry is
                    // then deleted and the new body stored, so the next visit shows the new data
                    // even without a refresh.
                    if (responseCount > 0) {
                        // cached data is already shown; offer a refresh when the server has newer content
                        String responsecheck = db.getResponse(url);
                        if (!responsecheck.equals(result)) {
                            refreshsnackbar = Snackbar.make(rootView,
                                    getActivity().getString(R.string.new_content), Snackbar.LENGTH_INDEFINITE)
                                    .setAction(getActivity().getString(R.string.refresh), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Undoes the encoding so the new fragment, which
                                            // encodes again, receives the plain category.
                                            category = category.replace("%20", " ");
                                            category = category.replace("%27", "-");
                                            getActivity().getSupportFragmentManager().popBackStack();
                                            Fragment fragment1 = new GridFragment();
                                            Bundle bundle2 = new Bundle();
                                            bundle2.putString("category", category);
                                            bundle2.putString("title", title);
                                            fragment1.setArguments(bundle2);

                                            FragmentTransaction transaction = getActivity().
                                                    getSupportFragmentManager().beginTransaction();
                                            transaction.setCustomAnimations(R.anim.enter_from_right,
                                                    R.anim.exit_to_left,
                                                    R.anim.enter_from_left,
                                                    R.anim.exit_to_right);
                                            transaction.replace(R.id.frame_container, fragment1,
                                                    "gridpage").addToBackStack("gridpage").commit();

                                        }
                                    });
                            refreshsnackbar.show();
                        }

                        db.deleteResponse(url);

                    } else if (responseCount == 0) {

                        asyncprocess(result);
                        resultcode();

                    }
                    db.addoffline(new Contact(url, result));


                }
            } catch (Exception e) {
                // If handling the first page fails, the cached copy is dropped so it is not
                // replayed on the next visit.
                if (getActivity() != null) {
                    mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                    Bundle bconnect = new Bundle();
                    bconnect.putString("exception", "exception");
                    mFirebaseAnalytics.logEvent("exception_page", bconnect);

                    SharedPreferences prf = getActivity().getSharedPreferences("pref",
                            Context.MODE_PRIVATE);
                    String lang = prf.getString("lang", "");
                    String region = prf.getString("region", "");
                    String url = "http://203.0.113.10/~appdata/" + getActivity().getString(R.string.hbrecipes2)
                            + "/" + getActivity().getString(R.string.gridfile) + "?category=" + category + "&lang=" + lang
                            + "&region=" + region + "&sort=" + sortorder;

                    int responseCount = db.getResponseCount(url);
                    if (responseCount > 0) {
                        db.deleteResponse(url);
                    }
                }
            }

        }

    }

    // Recipient list for the EXTRA_EMAIL field of the error-report mail.
    private static String[] getFeedbackEmailAddress() {
        return new String[]{
                "feedback@appmail.example"
        };
    }
}
