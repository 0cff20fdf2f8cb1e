/*
 * Shows, in a grid, the recipes a server returns for the email kept in shared preferences.
 * onCreate resolves the theme from the stored selection and applies it before inflating the
 * layout, then builds the request URL and calls loadFromServer. That method reads the URL on the
 * IO dispatcher. Back on the main thread it either passes the text to jsonProcess, which fills
 * itemMyRecipesGridDataList, and then to showResult, which binds that list to the grid, or it
 * offers a retry dialog.
 */
package com.welsabex.ricerecipes

import android.app.AlertDialog
import android.content.Intent
import android.content.res.Configuration.UI_MODE_NIGHT_MASK
import android.content.res.Configuration.UI_MODE_NIGHT_NO
import android.content.res.Configuration.UI_MODE_NIGHT_UNDEFINED
import android.content.res.Configuration.UI_MODE_NIGHT_YES
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.IOException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLEncoder
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class MyRecipesGridActivity : AppCompatActivity() {
    /**
     * Set to 1 for the dark theme and 0 otherwise; it stays 0 when theme_selection is outside 0..2
     * or the night mode matches no branch.
     */
    var themeflag:Int = 0
    lateinit var appBar: AppBarLayout
    lateinit var toolbar: Toolbar
    lateinit var progressBar: LinearProgressIndicator
    lateinit var buttonFloat: FloatingActionButton
    lateinit var tv1: TextView
    lateinit var tv2: TextView
    lateinit var myrecipeslist: RecyclerView
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * Filled by jsonProcess and handed as the same instance to the adapter in showResult; nothing
     * here clears it.
     */
    var itemMyRecipesGridDataList = ArrayList<ItemMyRecipesGridData>()
    private lateinit var adapter: RecyclerMyRecipesGridAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var pref = getSharedPreferences("pref", MODE_PRIVATE)
        var theme_selection = pref.getInt("theme_selection", 0)
        var premiumuser = pref.getInt("premiumuser", 0)
        var email = pref.getString("email","")
        var editor_theme = getSharedPreferences("pref", MODE_PRIVATE).edit()
        // Each branch stores the chosen style under "theme" with a synchronous commit and sets
        // themeflag; for selection 0 the system night mode decides, so a device in dark mode gives
        // DarkTheme and flag 1.
        when (theme_selection) {
//Follow System
            0 -> {
                when (resources.configuration.uiMode and UI_MODE_NIGHT_MASK) {
                    UI_MODE_NIGHT_NO -> {
                        editor_theme.putInt("theme",R.style.AppTheme)
                        editor_theme.commit()
                        themeflag = 0
                    }
                    UI_MODE_NIGHT_YES -> {
                        editor_theme.putInt("theme",R.style.DarkTheme)
                        editor_theme.commit()
                        themeflag = 1
                    }
                    UI_MODE_NIGHT_UNDEFINED -> {
                        editor_theme.putInt("theme",R.style.AppTheme)
                        editor_theme.commit()
                        themeflag = 0
                    }
                }
            }
//Light Mode Selected
            1 -> {
                editor_theme.putInt("theme",R.style.AppTheme)
                editor_theme.commit()
                themeflag = 0
            }
//Dark Mode Selected
            2 -> {
                editor_theme.putInt("theme",R.style.DarkTheme)
                editor_theme.commit()
                themeflag = 1
            }
        }

        // The theme must be set before setContentView so the inflated views pick it up.
        if (themeflag == 1) {
            setTheme(R.style.DarkTheme)
        }
        else {
            setTheme(R.style.AppTheme)
        }
        setContentView(R.layout.activity_my_recipes_grid)

        appBar = findViewById(R.id.appBar)
        toolbar = findViewById(R.id.toolbar)
        progressBar = findViewById(R.id.progressBar)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        title = getString(R.string.my_recipes)
        buttonFloat = findViewById(R.id.buttonFloat)
        tv1 = findViewById(R.id.tv1)
        tv2 = findViewById(R.id.tv2)
        myrecipeslist = findViewById(R.id.myrecipeslist)
        // The column count comes from a resource integer, so it can differ per screen-size
        // qualifier.
        gridLayoutManager = GridLayoutManager(this, resources.getInteger(R.integer.grid_screen_size_finder))// Grid Columns
        myrecipeslist.layoutManager = gridLayoutManager
        progressBar.visibility = View.VISIBLE
        // The email is URL-encoded so characters such as @ or + survive in the query string.
        var url = "https://app-backend.example/${getString(R.string.hbrecipes2)}/commoncodes/myrecipes2.php?email=${email?.let { URLEncoder.encode(it, "UTF-8") }}"
        loadFromServer(url)
        // Finishing first keeps this grid from being left underneath AddMyRecipeActivity on the
        // back stack.
        buttonFloat.setOnClickListener {
            finish()
            startActivity(Intent(this, AddMyRecipeActivity::class.java))
        }
        /** Code for Firebase Analytics */
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "MyRecipesGridActivity")
            firebaseAnalytics.logEvent("${getString(R.string.appname)}_MyRecipes_Grid_Activity", bundle)
        }
        catch (e:Exception){

        }
    }

    /* Making Back arrow Clickable*/
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar up arrow closes the activity, and the event is still passed to the
        // superclass.
        if (item.itemId == android.R.id.home){
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    // Loading data from Server
    fun loadFromServer(urlarg:String){
        var resultJob: Deferred<Any?>
        // Stays null when the string is not a valid URL; the async block then skips the read and
        // yields null.
        var urlcon: URL?=null
        try{
            urlcon = URL(urlarg)
        }
        catch (e: MalformedURLException){
        }

        // A failed read makes the try expression yield Unit instead of text.
        resultJob = lifecycleScope.async(Dispatchers.IO){
            try {
                urlcon?.readText()
            }
            catch (e: IOException){
            }
        }
        // Awaiting on the main dispatcher lets the result touch views; a null or Unit result
        // becomes a string without the quoted key "data", so it falls through to the retry dialog.
        lifecycleScope.launch(Dispatchers.Main){
            var outputResult = resultJob.await()
            if (outputResult.toString().contains("\"data\"")){
                progressBar.visibility = View.GONE
                outputResult = resultJob.await()
                jsonProcess(outputResult.toString())
                showResult()
            }
            else{
                // Retry restarts this activity instead of calling loadFromServer again, so the new
                // instance begins with an empty list.
                val alertDialogBuilder = AlertDialog.Builder(this@MyRecipesGridActivity).setMessage(getString(R.string.connection_error)).setPositiveButton(getString(R.string.retry), { _, _ ->
                    finish()
                    startActivity(Intent(this@MyRecipesGridActivity, MyRecipesGridActivity::class.java))
                })
                val alertDialog = alertDialogBuilder.create()
                alertDialog.show()

            }
        }
    }

    // JSON Processing
    fun jsonProcess(data:String){
        try{
            // Expects an object whose "data" member is an array of objects carrying string id,
            // source and qsource; a missing key or non-string value throws and is swallowed,
            // keeping the items already added.
            val jsonData = JSONObject(data)
            val jsonArray = jsonData.get("data") as JSONArray
            for (i in 0 until jsonArray.length()-1){
                val obj = jsonArray.get(i) as JSONObject
                val id:String = obj.get("id") as String
                val source:String = obj.get("source") as String
                val qsource:String = obj.get("qsource") as String
                itemMyRecipesGridDataList.add(ItemMyRecipesGridData(id, source, qsource))
            }
        }
        catch (e: Exception){
        }
    }

    fun showResult(){
        // The two texts act as an empty-state message, shown only when no items were parsed.
        if (itemMyRecipesGridDataList.size>0){
            tv1.visibility = View.GONE
            tv2.visibility = View.GONE
        }
        else{
            tv1.visibility = View.VISIBLE
            tv2.visibility = View.VISIBLE
        }
        // A new adapter is built on each call and shares the same list instance.
        adapter = RecyclerMyRecipesGridAdapter(this, this, itemMyRecipesGridDataList)
        myrecipeslist.adapter = adapter
    }

}
