/*
 * Shows a single recipe loaded from a server and lets the user favorite, share, print, edit,
 * delete or report it. onCreate applies the saved theme, binds the views, reads the intent extras
 * and calls loadFromServer. The fetched text is passed to handleLoadResult, and jsonProcess fills
 * the recipe string fields that showResult turns into text, lists, share text and click listeners,
 * so jsonProcess must run before showResult. All three network methods follow the same steps:
 * parse the URL, send a GET on the IO dispatcher inside lifecycleScope, read the body to a String
 * (or null on any failure), then use the Deferred in a Main coroutine. Shared state is the local
 * favorites in DatabaseHandler and the comma-delimited "blockedListRecipe" entry in the "pref"
 * SharedPreferences.
 */
package com.welsabex.ricerecipes

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.Bundle
import android.print.PrintAttributes
import android.print.PrintManager
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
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
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.analytics.FirebaseAnalytics

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.UnsupportedEncodingException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.ProtocolException
import java.net.URL
import java.net.URLEncoder

import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.json.JSONArray
import org.json.JSONObject

/**
 * Detail screen for a user-submitted recipe. The lateinit recipe fields stay unset until
 * jsonProcess assigns them, so any code that reads them has to run after a successful parse.
 */
class MyRecipeDetailActivity : AppCompatActivity() {
    /**
     * 1 means the dark theme was chosen in onCreate and 0 means the light one. It is only read
     * while onCreate picks the theme.
     */
    var themeflag = 0
    lateinit var db: DatabaseHandler
    lateinit var recipeId: String
    /**
     * The "frompage" extra. The value "home" hides the owner controls and stops back/up navigation
     * from opening MyRecipesGridActivity.
     */
    lateinit var frompage: String
    lateinit var urlString: String
    lateinit var pageTitle: String

    private lateinit var lang: String
    var mWebView: WebView? = null
    /**
     * The recipe text fields from here to recipename are assigned only in jsonProcess, taken from
     * the server's JSON strings.
     */
    private lateinit var calories: String
    private lateinit var directions: String
    private lateinit var duration: String
    private lateinit var favcount: String
    private lateinit var imageurl: String
    private lateinit var ingredients: String
    private lateinit var nutritionalfacts: String
    private lateinit var recipeviews: String
    private lateinit var servings: String
    private lateinit var recipename: String

    /**
     * Copied from "pref" in onCreate. 0 sends a print tap to PurchaseActivity instead of printing.
     */
    var premiumuser = 0

    lateinit var parentLayout: View

/* Our views are defined here */

    lateinit var appBar: AppBarLayout
    lateinit var toolbar: Toolbar
    lateinit var progressBar: LinearProgressIndicator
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
    lateinit var recipeedit: Button
    lateinit var recipedelete: Button
    lateinit var reportproblemText: TextView
    lateinit var favoriteImageview: ImageView
    lateinit var statusboardLinearlayout: LinearLayout
    lateinit var recipeviewsTextview: TextView
    lateinit var recipefavoritesTextview: TextView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val sharedPreference: SharedPreferences =
            getSharedPreferences("pref", Context.MODE_PRIVATE)
        // 0 follows the system night mode, 1 forces light and 2 forces dark. Any other value
        // leaves themeflag at 0, so the light theme is used and no "theme" entry is written.
        val theme_selection: Int = sharedPreference.getInt("theme_selection", 0)

        premiumuser = sharedPreference.getInt("premiumuser", 0)
        lang = sharedPreference.getString("lang", "").toString()
        val email: String = sharedPreference.getString("email", "").toString()

        val editor: SharedPreferences.Editor =
            getSharedPreferences("pref", Context.MODE_PRIVATE).edit()
        when (theme_selection) {
            0 -> {
                when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_UNDEFINED, Configuration.UI_MODE_NIGHT_NO -> {
                        editor.putInt("theme", R.style.AppTheme)
                        // commit writes synchronously, so the stored "theme" is already updated
                        // when this call returns.
                        editor.commit()
                        themeflag = 0
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        editor.putInt("theme", R.style.DarkTheme)
                        editor.commit()
                        themeflag = 1
                    }
                }
            }
            1 -> {
                editor.putInt("theme", R.style.AppTheme)
                editor.commit()
                themeflag = 0
            }
            2 -> {
                editor.putInt("theme", R.style.DarkTheme)
                editor.commit()
                themeflag = 1
            }
        }

        // setTheme has to run before setContentView so the layout is inflated with the chosen
        // theme.
        if(themeflag == 1){
            setTheme(R.style.DarkTheme)
        } else {
            setTheme(R.style.AppTheme)
        }

        setContentView(R.layout.activity_my_recipe_detail)

        db = DatabaseHandler(this@MyRecipeDetailActivity)
        // The content root is used as the anchor view for the favorite Snackbars.
        parentLayout = findViewById(android.R.id.content)
        appBar = findViewById(R.id.appBar)
        toolbar = findViewById(R.id.toolbar)

        progressBar = findViewById(R.id.progressBar)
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

        recipeedit = findViewById(R.id.recipeedit)
        recipedelete = findViewById(R.id.recipedelete)
        reportproblemText = findViewById(R.id.reportproblemText)

        favoriteImageview = findViewById(R.id.favoriteImageview)
        statusboardLinearlayout = findViewById(R.id.statusboardLinearlayout)
        recipeviewsTextview = findViewById(R.id.recipeviewsTextview)
        recipefavoritesTextview = findViewById(R.id.recipefavoritesTextview)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        // The content stays hidden until showResult makes it visible for a recipe that is not
        // blocked.
        detailcontentRelativelayout.visibility = View.GONE

        // The string templates turn a missing extra into the literal text "null" instead of a
        // Kotlin null, so these fields are never null.
        urlString = "${intent.getStringExtra("url")}"
        pageTitle = "${intent.getStringExtra("pageTitle")}"
        recipeId = "${intent.getStringExtra("id")}"
        frompage = "${intent.getStringExtra("frompage")}"

        // Opened from the home feed, the recipe is treated as someone else's: edit, delete and the
        // status board are hidden and only reporting is offered.
        if (frompage == "home") {
            recipeedit.visibility = View.GONE
            recipedelete.visibility = View.GONE
            reportproblemText.visibility = View.VISIBLE
            statusboardLinearlayout.visibility = View.GONE
        }

        title = pageTitle
        progressBar.visibility = View.VISIBLE
        // Fetching is asynchronous, so onCreate returns before any recipe data is present.
        loadFromServer(urlString)

        recipedelete.setOnClickListener(View.OnClickListener {
            progressBar.visibility = View.VISIBLE
            // The email is percent-encoded with Uri.encode so characters such as '+' or '@'
            // survive in the query. recipeId is added as it stands. The response goes to
            // handleDeleteResult.
            loadDeleteFromServer(
                "https://recipes-backend.example/" + getString(R.string.hbrecipes2) + "/commoncodes/deleterecipe.php?id="
                        + recipeId + "&email=" + Uri.encode(email)
            )
        })

        recipeedit.setOnClickListener(View.OnClickListener {
            // The detail screen is finished before the editor opens, so leaving the editor does
            // not come back to this screen. The editor gets only the id.
            finish()
            val intent = Intent(this@MyRecipeDetailActivity, AddMyRecipeActivity::class.java)
            intent.putExtra("id", recipeId)
            startActivity(intent)
        })

        /* Google analytics implementation - start */
        try {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

            val bundle = Bundle()
            bundle.putString(
                FirebaseAnalytics.Param.SCREEN_CLASS, "MyRecipeDetailActivity"
            )
            // The event name is prefixed with the app name string. Any exception from analytics is
            // swallowed so the screen still opens.
            mFirebaseAnalytics.logEvent(
                getString(R.string.appname) + "_MyRecipe_Detail_Activity",
                bundle
            )
        } catch (ex: Exception) {
        }
        /* Google analytics implementation - end */

        reportproblemText.setOnClickListener(View.OnClickListener {
            reportRecipe()
        })
        // recipeId must parse as an Int here. The favorite icon reflects the local database only,
        // not the server count.
        if ((db.getFavoriteCount(recipeId.toInt())) > 0) {
            favoriteImageview.setImageResource(R.drawable.favrg)
        } else {
            favoriteImageview.setImageResource(R.drawable.favr)
        }
    }

    /**
     * Fire-and-track fetch of the recipe JSON. A malformed URL leaves url null, and the coroutine
     * then returns null without a request.
     */
    fun loadFromServer(urlarg: String) {
        var url: URL? = null
        try {
            url = URL(urlarg)
        } catch (e: MalformedURLException) {
        }

        // async on Dispatchers.IO keeps the blocking socket work off the main thread. Because it
        // runs in lifecycleScope, it is cancelled when the activity is destroyed.
        val result: Deferred<String?> = lifecycleScope.async(Dispatchers.IO) {
            var result: String? = null
            var i: Int
            if (url != null) {
                val connection: HttpURLConnection?
                try {
                    // An IOException while opening, and the ProtocolException below, both resolve
                    // the Deferred to null instead of propagating.
                    connection = url.openConnection() as HttpURLConnection?
                } catch (e: IOException) {
                    return@async null
                }
                try {
                    connection!!.requestMethod = "GET"
                } catch (e: ProtocolException) {
                    return@async null
                }
                // Reading response from input Stream
                result = try {
                    val `in`: InputStream?
                    `in` = connection.inputStream
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    try {
                        // Reads one byte at a time until read returns -1 at end of stream. A read
                        // error in the middle discards the partial body and yields null.
                        while (`in`.read().also { i = it } != -1) {
                            byteArrayOutputStream.write(i)
                        }
                    } catch (e: IOException) {
                        return@async null
                    }
                    `in`.close()
                    try {
                        // ByteArrayOutputStream.toString() decodes with the platform default
                        // charset.
                        byteArrayOutputStream.toString()
                    } catch (e: UnsupportedEncodingException) {
                        return@async null
                    }
                } catch (e: IOException) {
                    return@async null
                }
            } else {
                // URL is null, abort
                return@async null
            }
            result
        }

        // Need to launch new coroutine in order to wait for result above
        lifecycleScope.launch(Dispatchers.Main) {
            handleLoadResult(result)
        }
    }


    /**
     * Same request pipeline as loadFromServer, used for the delete endpoint. Its Deferred goes to
     * handleDeleteResult instead.
     */
    fun loadDeleteFromServer(urlarg: String) {
        var url: URL? = null
        try {
            url = URL(urlarg)
        } catch (e: MalformedURLException) {
        }

        val result: Deferred<String?> = lifecycleScope.async(Dispatchers.IO) {
            var result: String? = null
            var i: Int
            if (url != null) {
                val connection: HttpURLConnection?
                try {
                    connection = url.openConnection() as HttpURLConnection?
                } catch (e: IOException) {
                    return@async null
                }
                try {
                    connection!!.requestMethod = "GET"
                } catch (e: ProtocolException) {
                    return@async null
                }
                // Reading response from input Stream
                result = try {
                    val `in`: InputStream?
                    `in` = connection.inputStream
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    try {
                        while (`in`.read().also { i = it } != -1) {
                            byteArrayOutputStream.write(i)
                        }
                    } catch (e: IOException) {
                        return@async null
                    }
                    `in`.close()
                    try {
                        byteArrayOutputStream.toString()
                    } catch (e: UnsupportedEncodingException) {
                        return@async null
                    }
                } catch (e: IOException) {
                    return@async null
                }
            } else {
                // URL is null, abort
                return@async null
            }
            result
        }

        // Need to launch new coroutine in order to wait for result above
        lifecycleScope.launch(Dispatchers.Main) {
            handleDeleteResult(result)
        }
    }

    /**
     * Expects an object whose "data" key holds an array of objects with string values. Each
     * processed object overwrites the same fields, so the last one processed wins.
     */
    fun jsonProcess(data: String?) {
        try {
            // A null or malformed body, a missing key or a non-String value throws inside this try
            // and is silently ignored. Fields assigned before the failure keep their values.
            val jsonObject = JSONObject(data)
            val jsonResults = jsonObject["data"] as JSONArray
            var index = 0
            val count = jsonResults.length() - 1
            while (index < count) {
                val jsonObj = jsonResults[index] as JSONObject
                recipename = jsonObj["name"] as String
                imageurl = jsonObj["imageurl"] as String
                directions = jsonObj["description"] as String
                // The key is spelled "ingradiants" in the server's JSON and must stay that way to
                // match it.
                ingredients = jsonObj["ingradiants"] as String
                duration = jsonObj["tduration"] as String
                servings = jsonObj["servings"] as String
                calories = jsonObj["calories"] as String
                nutritionalfacts = jsonObj["nutritionalfacts"] as String
                favcount = jsonObj["favcount"] as String
                recipeviews = jsonObj["recipeviews"] as String

                index++
            }
        } catch (ex: java.lang.Exception) {
        }
    }

    /**
     * Binds the parsed recipe to the screen and sets up the nutrition, share, unit chart, favorite
     * and print listeners. It reads every lateinit recipe field, so jsonProcess must have assigned
     * them first.
     */
    fun showResult() {
        val recipeName: String
        lateinit var ingredientsDataList: ArrayList<String>
        lateinit var directionsDataList: ArrayList<String>

        val sharedPreference: SharedPreferences =
            getSharedPreferences("pref", Context.MODE_PRIVATE)
        // The blocklist is stored as comma-wrapped ids, such as ",12,5,". Checking ",$recipeId,"
        // matches whole ids only: with that list, id 2 is not blocked even though "12" contains a
        // 2.
        val blockedList: String = sharedPreference.getString("blockedListRecipe", "")!!

        if (blockedList.contains(",$recipeId,")) {
            Toast.makeText(this, getString(R.string.blocked_content), Toast.LENGTH_SHORT).show()
            val intent = Intent(this, HomeActivity::class.java)
            startActivity(intent)
            // finishAffinity closes this activity and every activity below it in the task, so Home
            // becomes the only screen.
            finishAffinity()
        } else {
            detailcontentRelativelayout.visibility = View.VISIBLE
        }

        Glide.with(this)
            .load(imageurl)
            .centerCrop()
            .into(recipeImageview)

        // htmlcontentclearer from HtmlContentCleaner is applied to every text shown from the
        // server.
        with(HtmlContentCleaner()) {
            recipeName = htmlcontentclearer(recipename)
            recipenameTextview.text = recipeName
            durationTextview.text = htmlcontentclearer(duration)
            sertext.text = htmlcontentclearer(servings)
            calorytext.text = htmlcontentclearer(calories)

            var getdirections = htmlcontentclearer(directions)
            // Adding <br> at the directions' ending part if not present
            if (!getdirections.contains("<br>")) getdirections += "<br>"

            // Only the exact lowercase "<br>" separates steps for the count, the share text and
            // printing. The display text below also breaks on "<BR>" and the spaced variants.
            directionsDataList = (Regex("<br>").split(getdirections).toCollection(ArrayList()))
                .apply {
                    if (last().trim().isEmpty()) removeAt(size - 1)
                }

            // "<br> " is replaced before plain "<br>" so the space after the tag is consumed and
            // the next paragraph has no leading space. For example, "Soak<br> Cook" becomes
            // "Soak\n\nCook".
            var directionsSpaced = getdirections.replace(
                Regex("\\.r<br> "),
                ".\n\n"
            ).replace(Regex("<br> "), "\n\n")
            directionsSpaced = directionsSpaced.replace(
                Regex("<br>"),
                "\n\n"
            ).replace(Regex("<br >"), "\n\n").replace(
                Regex("<BR>"),
                "\n\n"
            ).replace(Regex("<BR >"), "\n\n")

            directionsTextview.text = directionsSpaced


            var getingredients = htmlcontentclearer(ingredients)
            // For non-"en" languages a space is appended, so a trailing "<br>" becomes "<br> " and
            // is then normalized by the replace below. For example, "rice<br>water<br>" becomes
            // "rice<br>water<br> " and then "rice<br>water<br>".
            if (lang != "en") getingredients += " "
            getingredients = getingredients.replace(
                Regex("<br> "),
                "<br>"
            )
            if (!getingredients.contains("<br>")) getingredients += "<br>"

            // Continuing that example, the split gives ["rice", "water", ""], the blank last piece
            // is dropped, and the ingredient count shows 2.
            ingredientsDataList = (Regex("<br>").split(getingredients).toCollection(ArrayList()))
                .apply {
                    if (last().trim().isEmpty()) removeAt(size - 1)
                }

        }

        val llm = LinearLayoutManager(this)
        llm.orientation = LinearLayoutManager.VERTICAL

        ingredientlist.layoutManager = llm
        // The adapter receives the cleaned recipe name and the ingredient lines, one row per item.
        val adapter = RecyclerDetailIngredientAdapter(this, this, recipeId, recipeName, ingredientsDataList)
        ingredientlist.adapter = adapter

        ingredientcount.text = ingredientsDataList.size.toString() + "\n" + getString(R.string.items)
        directioncount.text =
            directionsDataList.size.toString() + "\n" + getString(
                R.string.steps
            )

        // Nutritional facts are split on "<br>" without cleaning or dropping a trailing blank.
        // nutritionalInfoDialog reads indexes 0 to 7, so it needs at least 8 pieces.
        val nutrifactsDataList = (Regex("<br>").split(nutritionalfacts).toCollection(ArrayList()))

        nutrifactsLinearlayout.setOnClickListener(View.OnClickListener {
            nutritionalInfoDialog(nutrifactsDataList)
        })

        // Sharing Content - Start

        var sharetext = recipeName + "\n\n\n" + getString(R.string.ingredients) + "\n__________\n\n"
        // The share text is built once here and captured by the share listener, so it holds the
        // ingredients and directions as parsed at this point.
        for (i in ingredientsDataList.indices) {
            sharetext = sharetext.plus(ingredientsDataList[i]).plus("\n\n")
        }

        sharetext = sharetext + "\n" + getString(R.string.directions) + "\n__________\n\n"
        for (i in directionsDataList.indices) {
            sharetext = sharetext.plus(directionsDataList[i]).plus("\n\n")
        }
        sharetext = sharetext + "\n" + getString(R.string.find_more) + " : " +
                "https://play.google.com/store/apps/developer?id=" + getString(R.string.console)
        // Sharing Content - end

        // Share recipe
        sharerecipeLinearlayout.setOnClickListener(View.OnClickListener {
            // ACTION_SEND with a chooser lets the user pick any app that accepts plain text.
            val sendIntent = Intent()
            sendIntent.action = Intent.ACTION_SEND
            sendIntent.putExtra(Intent.EXTRA_TEXT, sharetext)
            sendIntent.type = "text/plain"
            startActivity(Intent.createChooser(sendIntent, null))
        })

        unitchartLinearlayout.setOnClickListener(View.OnClickListener {
            unitchartDialog()
        })

        favoriteImageview.setOnClickListener(View.OnClickListener {
            // The local favorite count decides the branch, so each tap toggles between removing
            // and adding. The server call only bumps a counter, and its response is ignored.
            if ((db.getFavoriteCount(recipeId.toInt())) > 0) {
                favoriteImageview.setImageResource(R.drawable.favr)
                db.deleteFavoriteRecipe(recipeId.toInt())
                requestServer(
                    "https://recipes-backend.example/" + getString(R.string.hbrecipes2) + "/commoncodes/myrecipefavoriteminus.php?recipeid="
                            + recipeId
                )
                Snackbar.make(parentLayout, getString(R.string.favoriteremoved), Snackbar.LENGTH_SHORT).show()
            } else {
                favoriteImageview.setImageResource(R.drawable.favrg)
                // The stored ingredients get a "<br> " prefix and the directions are wrapped as
                // "<br> …<br>". The raw, uncleaned strings are saved.
                db.addFavoriteRecipe(
                    recipeId.toInt(),
                    recipename,
                    imageurl,
                    duration,
                    "<br> $ingredients",
                    "<br> $directions<br>",
                    servings,
                    calories,
                    nutritionalfacts
                )

                Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)

                requestServer(
                    "https://recipes-backend.example/" + getString(R.string.hbrecipes2) + "/commoncodes/myrecipefavoriteadd.php?recipeid="
                            + recipeId
                )
                // The Snackbar action opens FavoritesActivity to show all saved recipes.
                val snackbar =
                    Snackbar.make(parentLayout, getString(R.string.favoriteadded), Snackbar.LENGTH_SHORT)
                        .setAction(getString(R.string.favviewall)) {
                            view: View? ->
                            val intent = Intent(this, FavoritesActivity::class.java)
                            startActivity(intent)
                        }
                snackbar.show()
            }
        })

        printLinearlayout.setOnClickListener(View.OnClickListener {
            // Printing is gated on the premiumuser value read in onCreate, so a purchase made
            // elsewhere only takes effect after this screen is created again.
            if (premiumuser == 0) {
                val intent = Intent(this, PurchaseActivity::class.java)
                startActivity(intent)
                Toast.makeText(this, getString(R.string.purchase_to_use), Toast.LENGTH_SHORT)
                    .show()
            } else {
                doWebViewPrint(
                    recipeName,
                    imageurl,
                    ingredientsDataList,
                    directionsDataList
                )
            }
        })

        // favcount and recipeviews are shown exactly as the server sent them, followed by a
        // localized label.
        val favoriteText: String = favcount + ' ' + getString(R.string.favorited)
        val viewsText: String = recipeviews + ' ' + getString(R.string.views)
        recipefavoritesTextview.text = favoriteText
        recipeviewsTextview.text = viewsText
    }

    /**
     * Fills eight fixed TextViews in order from the list. A list with fewer than 8 entries throws
     * IndexOutOfBoundsException when the dialog is opened.
     */
    @SuppressLint("SetTextI18n")
    fun nutritionalInfoDialog(nutrifactsDataList: ArrayList<String>) {
        val dialog = Dialog(this)
        // The title bar is removed before setContentView, because window features must be
        // requested before content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogbox_nutri_info)
        val item1 = dialog.findViewById<TextView>(R.id.titem1)
        val item2 = dialog.findViewById<TextView>(R.id.titem2)
        val item3 = dialog.findViewById<TextView>(R.id.titem3)
        val item4 = dialog.findViewById<TextView>(R.id.titem4)
        val item5 = dialog.findViewById<TextView>(R.id.titem5)
        val item6 = dialog.findViewById<TextView>(R.id.titem6)
        val item7 = dialog.findViewById<TextView>(R.id.titem7)
        val item8 = dialog.findViewById<TextView>(R.id.titem8)

        item1.text = nutrifactsDataList[0]
        item2.text = nutrifactsDataList[1]
        item3.text = nutrifactsDataList[2]
        item4.text = nutrifactsDataList[3]
        item5.text = nutrifactsDataList[4]
        item6.text = nutrifactsDataList[5]
        item7.text = nutrifactsDataList[6]
        item8.text = nutrifactsDataList[7]

        dialog.show()
    }

    /**
     * Shows the static unit conversion layout in an AlertDialog. It has no buttons, so it is
     * closed by tapping outside it or pressing back.
     */
    fun unitchartDialog() {
        val mBuilder = AlertDialog.Builder(this)
        // Inflating with a null parent is allowed here because the AlertDialog supplies the
        // container when the view is set.
        val mView: View =
            LayoutInflater.from(this).inflate(R.layout.dialogbox_unitchart, null)
        mBuilder.setView(mView)
        mBuilder.show()
    }

    /**
     * Builds a report dialog with a radio group of reasons and a free-text field. Pressing Report
     * sends the chosen reason and text to the report endpoint.
     */
    @SuppressLint("SetTextI18n")
    fun reportRecipe() {
        val mView: View =
            LayoutInflater.from(this).inflate(R.layout.dialogbox_report_recipe, null)
        val editext = mView.findViewById<EditText>(R.id.feedback)
        val rgroup = mView.findViewById<RadioGroup>(R.id.radioGroup1)
        val mBuilder = AlertDialog.Builder(this)
        mBuilder.setView(mView)
        mBuilder.setTitle(getString(R.string.report_a_problem))

        mBuilder.setPositiveButton(R.string.report) { _, _ ->
            val selectedId = rgroup.checkedRadioButtonId
            val selOption = mView.findViewById<RadioButton>(selectedId)
            // radio4 and radio6 also block the recipe locally and return to Home. Other choices
            // only send the report.
            when (selectedId) {
                R.id.radio4 -> {
                    val sharedPreference =
                        getSharedPreferences("pref", Context.MODE_PRIVATE)
                    var blockedList: String =
                        sharedPreference.getString("blockedListRecipe", ",").toString()
                    blockedList += recipeId + ','
                    val editor = sharedPreference.edit()
                    editor.putString("blockedListRecipe", blockedList)
                    // commit saves the list before finishAffinity tears down the task, so the
                    // block is in place when any recipe screen opens later.
                    editor.commit()
                    val intent = Intent(this, HomeActivity::class.java)
                    startActivity(intent)
                    finishAffinity()

                }
                R.id.radio5 -> {
                }
                R.id.radio6 -> {
                    val sharedPreference =
                        getSharedPreferences("pref", Context.MODE_PRIVATE)
                    var blockedList: String =
                        sharedPreference.getString("blockedListRecipe", ",").toString()
                    blockedList += recipeId + ','
                    val editor = sharedPreference.edit()
                    editor.putString("blockedListRecipe", blockedList)
                    editor.commit()
                    val intent = Intent(this, HomeActivity::class.java)
                    startActivity(intent)
                    finishAffinity()
                }
            }
            // The radio button's label is joined with the typed feedback, then URL-encoded as
            // UTF-8 so spaces and symbols survive in the msg query parameter.
            val feedback = (selOption.text).toString() + " " + editext.text.toString()
            val encodedFeedback: String? = URLEncoder.encode(feedback, "utf-8")

            requestServer("https://recipes-backend.example/hbrecipes/reportbug.php?id=$recipeId&msg=$encodedFeedback")
            Toast.makeText(this@MyRecipeDetailActivity, "Details reported. Thank you.", Toast.LENGTH_SHORT)
                .show()
        }
        mBuilder.show()
    }

    /**
     * Fire-and-forget GET that uses the same read pipeline as loadFromServer. The body is fetched
     * but discarded.
     */
    fun requestServer(urlarg: String) {
        var url: URL? = null
        try {
            url = URL(urlarg)
        } catch (e: MalformedURLException) {
        }

        val result: Deferred<String?> = lifecycleScope.async(Dispatchers.IO) {
            var result: String? = null
            var i: Int
            if (url != null) {
                val connection: HttpURLConnection?
                try {
                    connection = url.openConnection() as HttpURLConnection?
                } catch (e: IOException) {
                    return@async null
                }
                try {
                    connection!!.requestMethod = "GET"
                } catch (e: ProtocolException) {
                    return@async null
                }
                // Reading response from input Stream
                result = try {
                    val `in`: InputStream?
                    `in` = connection.inputStream
                    val byteArrayOutputStream = ByteArrayOutputStream()
                    try {
                        while (`in`.read().also { i = it } != -1) {
                            byteArrayOutputStream.write(i)
                        }
                    } catch (e: IOException) {
                        return@async null
                    }
                    `in`.close()
                    try {
                        byteArrayOutputStream.toString()
                    } catch (e: UnsupportedEncodingException) {
                        return@async null
                    }
                } catch (e: IOException) {
                    return@async null
                }
            } else {
                // URL is null, abort
                return@async null
            }
            result
        }

        // Need to launch new coroutine in order to wait for result above
        lifecycleScope.launch(Dispatchers.Main) {
            result.await()
        }
    }


    /* Print recipe from webview */
    private fun doWebViewPrint(recipename: String,imageurl: String,
                               ingredientsDataList: ArrayList<String>, directionsDataList: ArrayList<String>) {
        val webView = WebView(this)
        webView.webViewClient = object : WebViewClient() {
            // Returning false lets the WebView load any navigation itself instead of passing it to
            // another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return false
            }
            override fun onPageFinished(view: WebView, url: String) {
                createWebPrintJob(view)
                mWebView = null
            }
        }
        // GlobalScope runs loadPrintImage on the IO dispatcher, and that work is not cancelled
        // when the activity is destroyed.
        GlobalScope.launch(Dispatchers.IO) {
            loadPrintImage(webView, imageurl, ingredientsDataList, directionsDataList, recipename, this@MyRecipeDetailActivity)
        }
    }

    /**
     * Must be called with a WebView that has finished loading, because the print adapter renders
     * its current page.
     */
    private fun createWebPrintJob(webView: WebView) {
        val printManager = getSystemService(PRINT_SERVICE) as PrintManager
        // The job name is the app name, an underscore, the current time in milliseconds and
        // ".pdf", so repeated prints get different names.
        val jobName = "${getString(R.string.app_name)}_" + System.currentTimeMillis() + ".pdf"
        val printAdapter = webView.createPrintDocumentAdapter(jobName)
        printManager.print(jobName, printAdapter, PrintAttributes.Builder().build())
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Handle item selection
        when (item.itemId) {
            // Up navigation finishes this screen and, unless it was opened from home, starts
            // MyRecipesGridActivity so the user returns to their own recipe list.
            android.R.id.home -> {
                finish()
                if (frompage != "home") {
                    val intent = Intent(this@MyRecipeDetailActivity, MyRecipesGridActivity::class.java)
                    startActivity(intent)
                }
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * super is not called. finish() closes the screen, and the same MyRecipesGridActivity rule as
     * the up button applies.
     */
    override fun onBackPressed() {
        finish()
        if (frompage != "home") {
            val intent = Intent(this@MyRecipeDetailActivity, MyRecipesGridActivity::class.java)
            startActivity(intent)
        }
    }


}
