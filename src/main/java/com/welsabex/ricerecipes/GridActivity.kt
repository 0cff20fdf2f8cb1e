package com.welsabex.ricerecipes

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics
import java.net.MalformedURLException
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class GridActivity : AppCompatActivity() {
    // database-related parameters
    lateinit var db: DatabaseHandler
    // user-related parameters
    var themeflag = 0 // flag to track selected theme // 0 = light, 1 = dark
    var premiumuser = 0 // flag to track premium status of user
    lateinit var lang: String // flag to track selected response language
    lateinit var region: String  // flag to track selected region
    var sortorder = 0 // flag to default sort order
    // url-related parameters
    private lateinit var urlString: String
    lateinit var urlRealString: String
    lateinit var pageTitle: String
    lateinit var sortable: String
    lateinit var paging: String
    // grid-related parameters
    lateinit var gridlist: RecyclerView
    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var adapter: RecyclerGridAdapter
    var itemGridDataList: ArrayList<ItemGridData> = ArrayList()
    // paging-related parameters
    var loading = false
    var visibleThreshold = 4
    var lastVisibleItem = 0
    var totalItemCount = 0
    var pageno: Int = 0
    var initialcount = 0

    // UI items
    lateinit var progressBar: LinearProgressIndicator
    lateinit var sortbtn: ImageView
    lateinit var toolbar: Toolbar
    lateinit var appBar: AppBarLayout
    lateinit var parentLayout: View


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // retrieve stored preferences
        val sharedPrefs = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val themeSelection = sharedPrefs.getInt("theme_selection", 0)
        premiumuser = sharedPrefs.getInt("premiumuser", 0)
        lang = sharedPrefs.getString("lang", "").toString()
        region = sharedPrefs.getString("region", "").toString()
        sortorder = sharedPrefs.getInt("sortorder", 0)

        // editor used to store app properties
        val prefs = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val editor = prefs.edit()

        // retrieve and set the app theme
        when (themeSelection) {
            1 -> { // light
                editor.putInt("theme", R.style.AppTheme)
                editor.commit()
                themeflag = 0
            }
            2 -> { // dark
                editor.putInt("theme", R.style.DarkTheme)
                editor.commit()
                themeflag = 1
            }
            0 -> {
                val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                when (currentNightMode) {
                    Configuration.UI_MODE_NIGHT_UNDEFINED, Configuration.UI_MODE_NIGHT_NO -> {
                        editor.putInt("theme", R.style.AppTheme)
                        editor.commit()
                        themeflag = 0
                    } // night mode off or undefined: light theme
                    Configuration.UI_MODE_NIGHT_YES -> {
                        editor.putInt("theme", R.style.DarkTheme)
                        editor.commit()
                        themeflag = 1
                    } // night mode on: dark theme
                }
            }
        }
        // apply theme
        if (themeflag == 1) setTheme(R.style.DarkTheme)
        else setTheme(R.style.AppTheme)
        // setTheme has to run before setContentView, otherwise the inflated views keep the default
        // theme.
        setContentView(R.layout.activity_grid)
        parentLayout = findViewById(android.R.id.content)

        // define toolbar and app bar
        appBar = findViewById(R.id.appBar)
        toolbar = findViewById(R.id.toolbar)
        sortbtn = findViewById(R.id.sortbtn)
        setSupportActionBar(toolbar)
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        // request permissions for API level 33 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PermissionUtils.requestPermission(this, 1, android.Manifest.permission.POST_NOTIFICATIONS)
        }

        // instantiate the database handler
        db = DatabaseHandler(this@GridActivity)

        // url string to fetch data to be used in the grid activity
        urlString = "${intent.getStringExtra("url")}"
        // Interpolating a missing extra gives the text "null". So a missing "paging" enables
        // paging, and a missing "sortable" hides the sort button.
        pageTitle = "${intent.getStringExtra("pageTitle")}"
        sortable = "${intent.getStringExtra("sortable")}"
        paging = "${intent.getStringExtra("paging")}"
        // update toolbar with dynamic page title
        title = pageTitle
        // append sort order to queries to handle sorting requests
        urlRealString = urlString
        if(sortable == "yes") urlString += "&sort=$sortorder"
        else sortbtn.visibility = View.GONE

        // progress-bar to show app is loading
        progressBar = findViewById(R.id.progressBar)
        // grid list to show the results
        gridlist = findViewById(R.id.gridlist)

        // manage sort actions
        sortbtn.setOnClickListener{
            // create dialog for sort values -----------------------------------------------------------------------------------------------------------------------------------------------------------------------------------
            var dialog = Dialog(this)

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialogbox_sort)

            val radioGroup1: RadioGroup = dialog.findViewById(R.id.radioGroup1) as RadioGroup
            val radio1: RadioButton = dialog.findViewById(R.id.radio1) as RadioButton
            val radio2: RadioButton = dialog.findViewById(R.id.radio2) as RadioButton
            val radio3: RadioButton = dialog.findViewById(R.id.radio3) as RadioButton

            // Sort orders 0, 1 and 2 map to radio1..radio3, and any other value checks radio1.
            // This runs before the listener is attached, so the preselection does not trigger a
            // restart.
            when(sortorder){
                1 -> radio2.isChecked = true
                2 -> radio3.isChecked = true
                else -> radio1.isChecked = true
            }

            radioGroup1.setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    R.id.radio3 -> {
                        editor.putInt("sortorder", 2)
                        editor.commit()
                    }
                    R.id.radio2 -> {
                        editor.putInt("sortorder", 1)
                        editor.commit()
                    }
                    else -> {
                        editor.putInt("sortorder", 0)
                        editor.commit()
                    }
                }

                // The activity is recreated so that onCreate rereads the stored sort order and
                // rebuilds the URL and list from scratch.
                finish()
                val intent = Intent(this, GridActivity::class.java)
                intent.putExtra("url", urlRealString)
                intent.putExtra("pageTitle", pageTitle)
                intent.putExtra("sortable", sortable)
                intent.putExtra("paging", paging)
                startActivity(intent)
                // dismiss the dialog once an option is chosen
                dialog.dismiss()
            }

            dialog.show()

        }

        // instantiate grid layout manager and grid list view to show grid display
        gridLayoutManager = GridLayoutManager(this, resources.getInteger(R.integer.grid_screen_size_finder))
        gridlist.layoutManager = gridLayoutManager

        // if already present in database, then retrieve it; process and show result and fetch updates from server
        if(db.responseCountOfflinestore(urlString) > 0){
            // hide progress bar since data will be shown immediately
            progressBar.visibility = View.GONE

            // json processing
            jsonProcess(db.getResponseOfflinestore(urlString))

            // show result
            showResult()
        }
        else{
            progressBar.visibility = View.VISIBLE
        }
        // 0 marks the first page; paged requests below pass 1.
        loadFromServer(urlString, 0)

        // paging process
        if(paging!="no") {
            gridlist.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    totalItemCount = gridLayoutManager.getItemCount()
                    lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition()
                    // Loads once the last visible position is within 4 of the end. With 20 items,
                    // reaching position 16 triggers it. loading blocks repeat requests until
                    // showResult2 clears it.
                    if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                        // Incremented before the request, so the first paged request asks for
                        // page=1. The initial load has no page parameter.
                        pageno++
                        val pagedUrlString = urlString + "&page=$pageno"
                        loading = true
                        if(db.responseCountOfflinestore(pagedUrlString) > 0){
                            // hide progress bar since data will be shown immediately
                            progressBar.visibility = View.GONE

                            // json processing
                            jsonProcess(db.getResponseOfflinestore(pagedUrlString))

                            // show result
                            showResult2()
                        }
                        else{
                            progressBar.visibility = View.VISIBLE
                        }
                        loadFromServer(pagedUrlString, 1)
                    }
                }
            })
        }

        // firebase analytics part start --------------------------------------------------------------------------------------
        try {
            val mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "GridActivity")
            mFirebaseAnalytics.logEvent(getString(R.string.appname)+"_Grid_Activity", bundle)
        }catch (e:Exception){}
        // firebase analytics part end --------------------------------------------------------------------------------------
    }

    // json processing
    fun jsonProcess(resultstring: String){
        // A missing key or wrong type aborts the rest of the batch silently. Items added before
        // the failure stay in the list.
        try {
            // Records the size before this batch, so placeholder insertion only looks at items
            // added by this call.
            initialcount = itemGridDataList.size
            val jsonObject = JSONObject(resultstring)

            val dataArray: JSONArray = jsonObject.get("data") as JSONArray
            // The range stops one short of the last index, so the final entry of "data" is never
            // read. With 10 entries, indices 0..8 are used; with 0 or 1 entries, nothing is added.
            for (i in 0..(dataArray.length() - 2)) {
                val eachZPObj: JSONObject = dataArray.get(i) as JSONObject
                val id: String = eachZPObj.get("id") as String
                val source: String = eachZPObj.get("source") as String
                val qsource: String = eachZPObj.get("qsource") as String
                val duration: String = eachZPObj.get("duration") as String
                val calories: String = eachZPObj.get("calories") as String
                val favcount: String = eachZPObj.get("favcount") as String
                itemGridDataList.add(ItemGridData(id, source, qsource, duration, calories, favcount))
            }
            // insert a placeholder item at every 8th position for non-premium users
            if(premiumuser==0){
                // The range end is fixed before any insert, and the index is absolute across
                // pages. For example, 9 new items from an empty list get placeholders at 0 and 8,
                // giving 11 entries. Items pushed past the original end are not checked.
                for(i in initialcount..(itemGridDataList.size - 1)) {
                    if(i%8==0) {
                        itemGridDataList.add(i, ItemGridData("-", "-", "-", "-", "-", "-"))
                    }
                }
            }

        } catch (e: Exception) {
        }
    }

    fun showResult(){
        // An empty list still gets an adapter, so later pages can be appended to it.
        if(itemGridDataList.size==0) Toast.makeText(this, getString(R.string.no_result), Toast.LENGTH_LONG).show()
        adapter = RecyclerGridAdapter(this, this, itemGridDataList)
        gridlist.adapter = adapter
    }

    fun showResult2(){
        // Depends on adapter having been set by showResult; calling it earlier throws because
        // adapter is lateinit.
        adapter.notifyDataSetChanged()
        loading = false
    }

    // json to arraylist and data updating
    fun loadFromServer(urlarg: String, extend: Int){
        // create urls from url strings
        var responseurl: URL? = null
        // A malformed URL leaves responseurl null, and null is still passed to readLoadResponse.
        try {
            responseurl = URL(urlarg)
        } catch (e: MalformedURLException) {
        }

        // get json response string
        val loadDataJob = lifecycleScope.async(Dispatchers.IO) {
            // Network read runs off the main thread.
            readLoadResponse(responseurl)
        }

        // Handling happens on the main thread after the IO job. Both are tied to lifecycleScope
        // and are cancelled when the activity is destroyed.
        lifecycleScope.launch(Dispatchers.Main) {
            GridActivityLoadFromServerClosure(loadDataJob, this@GridActivity, urlarg, extend)(this)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // if the source of the item is the toolbar's 'up' button, then simply finish the current activity.
        if (item.getItemId() == android.R.id.home) {
            // super is still called after finishing.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
