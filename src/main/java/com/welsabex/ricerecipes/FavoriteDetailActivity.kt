/*
 * Shows one saved favorite recipe whose fields arrive as Intent extras. onCreate picks and applies
 * a light or dark theme from the "pref" shared preferences, binds the views, loads the image and
 * logs an analytics event. onResume then calls contentLoader, which cleans the HTML text, splits
 * ingredients and directions on <br> into lists, and wires the share, unit chart, nutrition, print
 * and unfavorite actions. Printing builds an HTML page off the main thread, loads it into a
 * WebView, and starts a print job when the page finishes. Because contentLoader runs on every
 * resume, its adapter, texts and listeners are rebuilt each time the screen returns to the
 * foreground.
 */
package com.welsabex.ricerecipes

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintManager
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.analytics.FirebaseAnalytics

import java.net.MalformedURLException
import java.net.URL

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Screen for one favorite recipe; every recipe field is read once in onCreate and reused by
 * contentLoader on each resume.
 */
@Suppress("DEPRECATION", "PLUGIN_WARNING")
class FavoriteDetailActivity : AppCompatActivity() {

    /**
     * View fields are bound in onCreate after setContentView; reading any of them before that
     * throws UninitializedPropertyAccessException.
     */
    lateinit var appBar: AppBarLayout
    lateinit var toolbar: Toolbar
    lateinit var detailcontentRelativelayout: RelativeLayout
    lateinit var recipeImageview: ImageView
    lateinit var recipenameTextview: TextView
    lateinit var durationTextview: TextView
    lateinit var nutrifactsLinearlayout: LinearLayout
    lateinit var calorytext: TextView
    lateinit var sertext: TextView
    lateinit var sharerecipeLinearlayout: LinearLayout
    lateinit var unitchartLinearlayout: LinearLayout
    lateinit var printLinearlayout: LinearLayout
    lateinit var ingredientcount: TextView
    lateinit var ingredientlist: RecyclerView
    lateinit var directioncount: TextView
    lateinit var directionsTextview: TextView
    lateinit var favoriteImageview: ImageView

    /**
     * Read from the "premiumuser" preference; 0 makes the print button open PurchaseActivity
     * instead of printing.
     */
    var premiumuser = 0
    /**
     * Holds the Int "id" extra as text (0 when absent); it is parsed back to Int when the favorite
     * is deleted.
     */
    private lateinit var recipeId: String
    /**
     * These strings come from string templates, so a missing extra becomes the literal text "null"
     * rather than a null value.
     */
    private lateinit var recipename: String
    private lateinit var imageurl: String
    private lateinit var duration: String
    private lateinit var ingredients: String
    private lateinit var directions: String
    private lateinit var servings: String
    private lateinit var calories: String
    private lateinit var nutritionalfacts: String
    /**
     * 1 means dark and 0 means light; it is decided before setTheme is called in onCreate.
     */
    var themeflag: Int = 0
    private lateinit var pageTitle: String
    lateinit var db: DatabaseHandler
    /**
     * Holds the print WebView while its page loads; onPageFinished clears it after the print job
     * is created.
     */
    private var mWebView: WebView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // pref
        val sharedPreferences = this.getSharedPreferences("pref", Context.MODE_PRIVATE)
        // 0 follows the system night mode, 1 forces light, 2 forces dark; any other value matches
        // no branch, so themeflag stays 0 and "theme" is not rewritten.
        val selectedTheme = sharedPreferences.getInt("theme_selection", 0)   //default auto
        premiumuser = sharedPreferences.getInt("premiumuser", 0)
        // themes
        val themesharedPreferences: SharedPreferences = this.getSharedPreferences("pref", Context.MODE_PRIVATE)
        // Each branch writes the chosen style resource id under "theme" and commits synchronously
        // before the layout is inflated.
        val themeeditor: SharedPreferences.Editor = themesharedPreferences.edit()
        when (selectedTheme) {
            0 -> {

                //when auto theme is set
                when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    // The night bits of uiMode decide the theme only when the auto setting (0) is
                    // selected.
                    Configuration.UI_MODE_NIGHT_YES -> {
                        themeeditor.putInt("theme", R.style.DarkTheme)
                        themeeditor.commit()
                        themeflag = 1 // 1 refers dark theme
                    }
                    Configuration.UI_MODE_NIGHT_NO -> {
                        themeeditor.putInt("theme", R.style.AppTheme)
                        themeeditor.commit()
                        themeflag = 0                                 // 0 refers light theme
                    }
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                        themeeditor.putInt("theme", R.style.AppTheme) // default light theme
                        themeeditor.commit()
                        themeflag = 0
                    }
                }
            }

            1 -> {

                //when light theme is set
                themeeditor.putInt("theme", R.style.AppTheme)
                themeeditor.commit()
                themeflag = 0
            }

            2 -> {

                // when dark theme is set
                themeeditor.putInt("theme", R.style.DarkTheme)
                themeeditor.commit()
                themeflag = 1
            }

        } // themes
        // flag 1 means dark theme so make toolbar black
        if (themeflag == 1) {
            // setTheme must run before setContentView so the inflated toolbar and views use the
            // chosen theme.
            this.setTheme(R.style.DarkTheme) // black toolbar theme
        } else {
            this.setTheme(R.style.AppTheme)
        }
        setContentView(R.layout.activity_favorite_detail)

        // Used later by the favorite button to delete this recipe's row.
        db = DatabaseHandler(this)
        // views
        appBar = findViewById(R.id.appBar)
        toolbar = findViewById(R.id.toolbar)
        detailcontentRelativelayout = findViewById(R.id.detailcontentRelativelayout)
        recipeImageview = findViewById(R.id.recipeImageview)
        recipenameTextview = findViewById(R.id.recipenameTextview)
        durationTextview = findViewById(R.id.durationTextview)
        nutrifactsLinearlayout = findViewById(R.id.nutrifactsLinearlayout)
        calorytext = findViewById(R.id.calorytext)
        sertext = findViewById(R.id.sertext)
        sharerecipeLinearlayout = findViewById(R.id.sharerecipeLinearlayout)
        unitchartLinearlayout = findViewById(R.id.unitchartLinearlayout)
        printLinearlayout = findViewById(R.id.printLinearlayout)
        ingredientcount = findViewById(R.id.ingredientcount)
        ingredientlist = findViewById(R.id.ingredientlist)
        directioncount = findViewById(R.id.directioncount)
        directionsTextview = findViewById(R.id.directionsTextview)
        favoriteImageview = findViewById(R.id.favoriteImageview)

        // set toolbar as actionbar
        setSupportActionBar(toolbar)
        // Get a support ActionBar corresponding to this toolbar and enable the Up button
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // get extra value
        recipeId = intent.getIntExtra("id", 0).toString()
        recipename = "${intent.getStringExtra("recipename")}"
        imageurl = "${intent.getStringExtra("imageurl")}"
        duration = "${intent.getStringExtra("duration")}"
        ingredients = "${intent.getStringExtra("ingredients")}"
        directions = "${intent.getStringExtra("directions")}"
        servings = "${intent.getStringExtra("servings")}"
        calories = "${intent.getStringExtra("calory")}"
        nutritionalfacts = "${intent.getStringExtra("nutfacts")}"
        pageTitle = "${intent.getStringExtra("pageTitle")}"

        // The activity title shows the pageTitle extra, not the recipe name.
        title = pageTitle

        // load image
        Glide.with(this)
            .load(imageurl)
            .centerCrop()
            .into(recipeImageview)

        // Firebase Analytics
        val bundle = Bundle()
        // Any analytics failure is swallowed so the screen still opens.
        bundle.putString("screen_class", "FavoriteDetailActivity")
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            firebaseAnalytics.logEvent(this.getString(R.string.appname) + "_Favorite_Detail_Activity", bundle)
        } catch (_: Exception) {
        }
    }

    /**
     * Turns the raw recipe strings into display text and lists, then attaches click handlers that
     * capture those lists; it runs from onResume, so it repeats on each return to the screen.
     */
    @SuppressLint("SetTextI18n")
    fun contentLoader() {

        val htmlContentCleaner = HtmlContentCleaner()

        // set text views
        val displayrecipename = htmlContentCleaner.htmlcontentclearer(recipename)
        recipenameTextview.text = displayrecipename
        durationTextview.text = htmlContentCleaner.htmlcontentclearer(duration)
        sertext.text = htmlContentCleaner.htmlcontentclearer(servings)
        calorytext.text = htmlContentCleaner.htmlcontentclearer(calories)
        // direction list
        var directionsString = htmlContentCleaner.htmlcontentclearer(directions)
        // Assumes the cleaned text has at least 5 characters, since substring(0, 5) throws
        // otherwise. Example: "Mix\n\nBake" has no <br> in "Mix\n\n", so it becomes "<br>
        // Mix<br>Bake", and substring(5) then drops the 5-character "<br> " prefix, leaving
        // "Mix<br>Bake".
        if (!(directionsString.substring(0, 5)).contains("<br>"))
            directionsString = Regex("\n\n").replace("""<br> $directionsString""", "<br>")
        // When no <br> remains, one is appended so the split yields the single step plus a
        // trailing empty entry, which is removed below.
        val directionsString2 = if (directionsString.substring(5).contains("<br>")) {
            directionsString.substring(5)
        } else {
            "${directionsString.substring(5)}<br>"
        }
        val directionsDataList = directionsString2.split(Regex("<br>")).toCollection(ArrayList())
        directionsDataList.let {
            // split always returns at least one element, so the last index is valid; only a blank
            // final entry is dropped, and blank inner entries stay in the list.
            if (it[directionsDataList.size - 1].isBlank()) {
                it.removeAt(directionsDataList.size - 1)
            }
        }
        // This chain only builds the text shown on screen; counts, sharing and printing use
        // directionsDataList. ".r<br> " and "<br> " are replaced before plain "<br>" so their
        // trailing space is consumed rather than left at the start of the next line.
        val directionsToNextLineString = Regex("\\.r<br> ").replace(directionsString2, ".\n\n")
        val directionsToNextLineStringFinal = Regex("""<br> """).replace(directionsToNextLineString, "\n\n")
        val directionsToNextLineStringFinal2 = Regex("<br>").replace(directionsToNextLineStringFinal, "\n\n")
        val directionsToNextLineStringFinal3 = Regex("<br >").replace(directionsToNextLineStringFinal2, "\n\n")
        val directionsToNextLineStringFinal4 = Regex("<BR>").replace(directionsToNextLineStringFinal3, "\n\n")
        val directionsToNextLineStringFinal5 = Regex("<BR >").replace(directionsToNextLineStringFinal4, "\n\n")
        directionsTextview.text = directionsToNextLineStringFinal5

        // ingredients list
        val ingredientsString = htmlContentCleaner.htmlcontentclearer(ingredients)
        // Same 5-character prefix step as for directions. Example: "Rice<br> Water" becomes "<br>
        // Rice<br> Water", and substring(5) gives "Rice<br> Water".
        val ingredientsString2 = (if (!(ingredientsString.substring(0, 5)).contains("<br>"))
            """<br> $ingredientsString"""
        else
            ingredientsString).substring(5)
        // A space is appended so that a trailing "<br>" also matches "<br> ": "Rice<br> Water "
        // becomes "Rice<br>Water ", which splits into "Rice" and "Water ".
        val ingredientsString3 = Regex("<br> ").replace("""$ingredientsString2 """, "<br>")
        val ingredientsString4 = if (ingredientsString3.contains("<br>")) {
            ingredientsString3
        } else {
            "${ingredientsString3}<br>"
        }
        val ingredientsDataList = ingredientsString4.split(Regex("<br>")).toCollection(ArrayList())
        ingredientsDataList.let {
            if (it[ingredientsDataList.size - 1].isBlank()) {
                it.removeAt(ingredientsDataList.size - 1)
            }
        }

        // set recyclerview with ingredients list
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = RecyclerView.VERTICAL
        ingredientlist.layoutManager = layoutManager
        // The adapter receives the recipe id and cleaned name along with the ingredient lines.
        val recyclerDetailIngredientAdapter = RecyclerDetailIngredientAdapter(this@FavoriteDetailActivity, this, recipeId, displayrecipename, ingredientsDataList)
        ingredientlist.adapter = recyclerDetailIngredientAdapter


        // ingredient and step counts
        ingredientcount.text = "${ingredientsDataList.size}\n" + getString(R.string.items)
        directioncount.text = "${directionsDataList.size}\n" + getString(R.string.steps)
        // Nutritional facts
        val nutrifactsString = nutritionalfacts
        // Nutrition facts are split raw, without passing through HtmlContentCleaner.
        val nutrifactsDataList = nutrifactsString.split(Regex("<br>")).toCollection(ArrayList())

        // nutritionalInfoDialog reads indices 0 to 7, so the list needs at least eight entries.
        nutrifactsLinearlayout.setOnClickListener {
            nutritionalInfoDialog(nutrifactsDataList)
        }

        // share button clicklistener

        var textContentToShare: String =
            displayrecipename + "\n\n\n" +
                    getString(R.string.ingredients) + "\n" + "__________" + "\n\n"
        // The share text is built once per contentLoader call and captured by the listener below:
        // the name, then one ingredient per paragraph, then one direction per paragraph, then the
        // store link.
        for (i in ingredientsDataList.indices) {
            textContentToShare += ingredientsDataList[i] + "\n\n"
        }
        textContentToShare += "\n" + getString(R.string.directions) + "\n" + "__________" + "\n\n"


        for (i in directionsDataList.indices) {
            textContentToShare += directionsDataList[i] + "\n\n"
        }

        textContentToShare += "\n" + getString(R.string.find_more) +
                " : https://play.google.com/store/apps/developer?id=" + getString(R.string.console)


        // Sends plain text through the system chooser, which has no title because null is passed.
        sharerecipeLinearlayout.setOnClickListener {
            val sharingIntent = Intent()
            sharingIntent.action = Intent.ACTION_SEND
            sharingIntent.putExtra(Intent.EXTRA_TEXT, textContentToShare)
            sharingIntent.type = "text/plain"
            startActivity(Intent.createChooser(sharingIntent, null))
        }


        unitchartLinearlayout.setOnClickListener {

            unitchartDialog()
        }

        printLinearlayout.setOnClickListener {

            // Non-premium users are sent to PurchaseActivity and shown a toast; only premium users
            // reach doWebViewPrint.
            if (premiumuser == 0) {
                val intent = Intent(this, PurchaseActivity::class.java)
                startActivity(intent)
                Toast.makeText(this, getString(R.string.purchase_to_use), Toast.LENGTH_SHORT)
                    .show()
            } else {

                doWebViewPrint(
                    displayrecipename,
                    imageurl,
                    ingredientsDataList,
                    directionsDataList
                )
            }
        }

        // The filled icon is set on each load because everything shown here is already a favorite.
        favoriteImageview.setImageResource(R.drawable.favrg) // set favrg
        // favorite clicklistener
        favoriteImageview.setOnClickListener {

            favoriteImageview.setImageResource(R.drawable.favr)

            // recipeId came from an Int extra, so toInt parses it back to the same id.
            db.deleteFavoriteRecipe(recipeId.toInt())

            // Passes the removal URL with this recipe's id as the recipeid query parameter;
            // requestServer runs the call in the background, so finish() does not wait for it.
            requestServer("https://recipes-server.example/" + this.getString(R.string.hbrecipes2) + "/commoncodes/favoriteminus.php?recipeid=" + recipeId)

            this.finish()
        }
    }

    /**
     * Shows a fixed layout in an AlertDialog; nothing in it is bound from code.
     */
    fun unitchartDialog() {

        val builder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val dialogView: View = inflater.inflate(R.layout.dialogbox_unitchart, null)
        builder.setView(dialogView)
        builder.show()
    }

    // dialog box for nutritional info
    fun nutritionalInfoDialog(nutrifactsDataList: ArrayList<String>) {

        // Shows the first eight nutrition entries in a title-less dialog, one per TextView.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogbox_nutri_info)
        val titem1: TextView = dialog.findViewById(R.id.titem1)
        val titem2: TextView = dialog.findViewById(R.id.titem2)
        val titem3: TextView = dialog.findViewById(R.id.titem3)
        val titem4: TextView = dialog.findViewById(R.id.titem4)
        val titem5: TextView = dialog.findViewById(R.id.titem5)
        val titem6: TextView = dialog.findViewById(R.id.titem6)
        val titem7: TextView = dialog.findViewById(R.id.titem7)
        val titem8: TextView = dialog.findViewById(R.id.titem8)
        titem1.text = nutrifactsDataList[0]
        titem2.text = nutrifactsDataList[1]
        titem3.text = nutrifactsDataList[2]
        titem4.text = nutrifactsDataList[3]
        titem5.text = nutrifactsDataList[4]
        titem6.text = nutrifactsDataList[5]
        titem7.text = nutrifactsDataList[6]
        titem8.text = nutrifactsDataList[7]

        dialog.show()
    }

    // send request to server url
    fun requestServer(urlarg: String) {
        // A malformed URL leaves url null, so the async block returns null without calling
        // readLoadResponse, and that result is still awaited.
        var url: URL? = null
        try {
            url = URL(urlarg)
        } catch (_: MalformedURLException) {
        }

        // The request runs on the IO dispatcher and awaitRequest handles its result on the main
        // thread; both belong to lifecycleScope and are cancelled when the activity is destroyed.
        val dbrequestServerResult = lifecycleScope.async(Dispatchers.IO) {
            url?.let { readLoadResponse(it) }
        }

        lifecycleScope.launch(Dispatchers.Main) {
            awaitRequest(dbrequestServerResult)
        }
    }

    // for printing using webview

    private fun doWebViewPrint(
        recipename: String,
        imageurl: String,
        ingredientsDataList: ArrayList<String>,
        directionsDataList: ArrayList<String>
    ) {

        // Accumulates the print HTML inside the coroutine; it is read only after the whole page
        // has been assembled.
        var includeFullImageFieldStringhbr2: String

        // Create a WebView object specifically for printing
        val webView = WebView(this)
        // Returning false keeps any navigation inside this WebView; onPageFinished starts printing
        // only after the generated page has loaded.
        webView.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(
                view: WebView,
                url: String
            ): Boolean {
                return false
            }

            override fun onPageFinished(view: WebView, url: String) {

                createWebPrintJob(view)
                mWebView = null

            }
        }

        // The HTML is built on the IO dispatcher. Ingredient and direction lines are inserted as
        // raw markup, one <div> each, under the name and image.
        GlobalScope.launch(Dispatchers.IO) {
            includeFullImageFieldStringhbr2 =
                "<html><head><link rel='stylesheet' href='http://print-styles.example/commoncodes/printpdf1.css' type='text/css' media='print'> </head>" +
                        "<body><center><div>" + "<font size='5'>" + recipename + "</font>" + "</div>" +
                        "<img class=\"image1\"  src=\"" + imageurl + "\"  />" + "<br>" + "<i><u><font COLOR=\"#009944\">Ingredients:</font></u></i>"
            ingredientsDataList.map {
                includeFullImageFieldStringhbr2 = "$includeFullImageFieldStringhbr2<div>$it</div>"
            }
            includeFullImageFieldStringhbr2 =
                "$includeFullImageFieldStringhbr2<br><i><u><font COLOR=\"#009944\">Directions:</font></u></i>"
            directionsDataList.map {
                includeFullImageFieldStringhbr2 = "$includeFullImageFieldStringhbr2<div>$it</div>"
            }

            includeFullImageFieldStringhbr2 =
                "$includeFullImageFieldStringhbr2</center></body></html>"

            // WebView calls must run on the main thread, so the page is loaded after switching
            // back to Main.
            withContext(Dispatchers.Main) {
                webView.loadDataWithBaseURL(
                    null,
                    includeFullImageFieldStringhbr2,
                    "text/HTML",
                    "UTF-8",
                    null
                )

                // Keep a reference to WebView object until you pass the PrintDocumentAdapter
                // to the PrintManager
                mWebView = webView

            }
        }//coroutine
    }

    // Do the print
    private fun createWebPrintJob(webView: WebView) {

        // Get a PrintManager instance
        val printManager =
            this.getSystemService(Context.PRINT_SERVICE) as PrintManager

        // The current time in milliseconds is appended so that each print job gets a different
        // name.
        val jobName = "${this.getString(R.string.app_name)}_${System.currentTimeMillis()}.pdf"
        val docAdapter = webView.createPrintDocumentAdapter(jobName)
        // Default attributes are passed, so the system print dialog chooses the paper size and
        // printer.
        printManager.print(jobName, docAdapter, PrintAttributes.Builder().build())

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar Up button closes this screen.
            android.R.id.home -> {
                this.finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The recipe fields from onCreate are already set when this runs, which is why contentLoader
     * can read them here.
     */
    override fun onResume() {
        super.onResume()

        // load content
        contentLoader()
    }


}
