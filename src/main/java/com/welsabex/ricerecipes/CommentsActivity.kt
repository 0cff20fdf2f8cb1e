/*
 * Shows a list of comments for the community page or for one recipe's reviews, and lets the user
 * post, delete or report them. onCreate picks the theme from saved preferences, builds a request
 * URL from the launching intent, and sends it through loadFromServer. That method fetches on the
 * IO dispatcher and hands the pending result to a Main-thread step, which can then use jsonProcess
 * and showResult. Posts and deletes reuse the same loadFromServer path, so the server response is
 * handled the same way as a list fetch. Reports go through reportToServer, which restarts this
 * screen after adding the reported content to a locally saved block list.
 */
package com.welsabex.ricerecipes

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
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

class CommentsActivity : AppCompatActivity() {
    /**
     * The list given to the adapter; jsonProcess clears and refills this same object in place, so
     * the adapter must be told to refresh afterwards.
     */
    var itemCommentDataList = arrayListOf<ItemCommentData>()
    private lateinit var gridLayoutManager: GridLayoutManager
    lateinit var adapter:RecyclerCommentAdapter
    lateinit var commentslist: RecyclerView
    /**
     * 0 means the light AppTheme was applied and 1 means DarkTheme.
     */
    var themeflag = 0
    lateinit var lang:String
    lateinit var email:String
    lateinit var photourl:String
    lateinit var displayname:String
    lateinit var messageEdittext:EditText
    lateinit var sendButton:Button
    lateinit var progressBar:LinearProgressIndicator
    lateinit var tv1:TextView
    lateinit var tv2:TextView
    lateinit var frompage:String
    lateinit var recipeid:String
    lateinit var toolbar: Toolbar
    lateinit var appBar: AppBarLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE)
        val themeselection = sharedPreferences.getInt("theme_selection", 0)
        val premiumuser = sharedPreferences.getInt("premiumuser", 0)
        // The template turns a null from getString into the text "null", so these fields are never
        // null; a missing key gives "" because of the default.
        lang = "${sharedPreferences.getString("lang", "")}"
        email="${sharedPreferences.getString("email","")}"
        photourl="${sharedPreferences.getString("photourl","")}"
        displayname="${sharedPreferences.getString("displayname","")}"
        val editor: SharedPreferences.Editor
        val sharedPrefs = getSharedPreferences("pref", Context.MODE_PRIVATE)
        editor = sharedPrefs.edit()
        // 0 follows the system night mode, 1 forces light, 2 forces dark
        when (themeselection) {
            0 -> {
                // Masks uiMode down to its night bits so it can be compared with the UI_MODE_NIGHT
                // constants.
                val currentNightMode = resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK
                when (currentNightMode) {
                    Configuration.UI_MODE_NIGHT_UNDEFINED, Configuration.UI_MODE_NIGHT_NO -> {
                        // commit writes the chosen theme resource id synchronously, so it is saved
                        // before this screen goes on.
                        editor.putInt("theme", R.style.AppTheme)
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
        // setTheme has to run before setContentView, or the views are inflated with the manifest
        // theme.
        if(themeflag==1) {
            setTheme(R.style.DarkTheme)
        }else{
            setTheme(R.style.AppTheme)
        }
        setContentView(R.layout.activity_comments)
        appBar = findViewById(R.id.appBar)
        toolbar = findViewById(R.id.toolbar)
        progressBar = findViewById(R.id.progressBar)
        setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        }
        tv1 = findViewById(R.id.tv1)
        tv2 = findViewById(R.id.tv2)
        commentslist = findViewById(R.id.commentslist)
        messageEdittext=findViewById(R.id.msg)
        sendButton=findViewById(R.id.send)
        // A missing extra becomes the string "null" through the template, so frompage and recipeid
        // are never null.
        frompage="${intent.getStringExtra("frompage")}"
        recipeid="${intent.getStringExtra("recipeid")}"
        var urlsuffix =""
        // If frompage is neither value, urlsuffix stays empty, and the URL parse in loadFromServer
        // fails with a null URL.
        if(frompage=="community"){
            title = getString(R.string.chef_community)
            tv1.text=getString(R.string.chef_community)
            tv2.text=getString(R.string.chef_community_desc)
            // Community messages carry an empty recipeid, both in this fetch and in later posts.
            recipeid=""
            urlsuffix = "https://appserver.example/"+getString(R.string.hbrecipes2)+"/commoncodes/community2.php?lang="+lang+"&email="+Uri.encode(email)
        }else if(frompage=="reviews"){
            title = getString(R.string.reviews)
            tv1.text=getString(R.string.write_a_review)
            tv2.text=getString(R.string.be_first_review)
            urlsuffix ="https://appserver.example/"+getString(R.string.hbrecipes2)+"/commoncodes/community2.php?recipeid="+recipeid+"&lang="+lang+"&email="+Uri.encode(email)
        }
        // One span with reverseLayout set, so item 0 sits at the bottom and later items stack
        // above it, like a chat.
        gridLayoutManager = GridLayoutManager(this, 1).apply { reverseLayout = true }
        commentslist.layoutManager = gridLayoutManager
        adapter=RecyclerCommentAdapter(this, this,itemCommentDataList)
        commentslist.adapter = adapter
        loadFromServer(urlsuffix)

        sendButton.setOnClickListener {
            val queries = messageEdittext.text.toString()
            // "null" is rejected as well as empty text, matching how absent values show up as
            // strings elsewhere in this screen.
            if (queries != "" && queries !="null")
            {
                // Replace characters the server side does not accept in a message
                var filteroutqueries = Regex("&").replace(queries, "and")
                filteroutqueries= Regex("\"").replace(filteroutqueries, "'")
                filteroutqueries=Regex("@").replace(filteroutqueries, "at")
                filteroutqueries=Regex("\n").replace(filteroutqueries, "<br>")
                // appendQueryParameter encodes each value, so the message needs no manual escaping
                // beyond the swaps above.
                val urlsuffix = Uri.parse("https://appserver.example/"+getString(R.string.hbrecipes2)+"/commoncodes/communitypost2.php")
                    .buildUpon()
                    .appendQueryParameter("name", displayname)
                    .appendQueryParameter("photourl", photourl)
                    .appendQueryParameter("email", email)
                    .appendQueryParameter("appname", getString(R.string.appname))
                    .appendQueryParameter("recipeid", recipeid)
                    .appendQueryParameter("msg", filteroutqueries)
                    .appendQueryParameter("lang", lang)
                    .build().toString()
                progressBar.visibility = View.VISIBLE
                // The post goes through the same fetch-and-handle path as a list load, so its
                // response is handled like one.
                loadFromServer(urlsuffix)
                // The field is cleared right after the request is queued, without waiting for the
                // server to reply.
                messageEdittext.setText("")
            }else {
                Toast.makeText(this,getString(R.string.type_something),Toast.LENGTH_SHORT).show()
            }
        }
        // Any analytics failure is swallowed so it cannot stop the screen from opening.
        try {
            val firebaseAnalytics = FirebaseAnalytics.getInstance(this)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "CommentsActivity")
            firebaseAnalytics.logEvent(getString(R.string.appname)+"_Comments_Activity", bundle)
        }catch (e: Exception) {}
    }
    /**
     * Both coroutines belong to lifecycleScope, so they are cancelled when the activity is
     * destroyed.
     */
    fun loadFromServer(urlarg:String) {
        var url: URL?=null
        try {
            // A malformed address leaves url null, and that null is still passed on to the IO
            // closure.
            url = URL(urlarg)
        }catch (e:MalformedURLException){}
        // async starts the network work on the IO pool and returns a Deferred at once, without
        // blocking the caller.
        val result = lifecycleScope.async(Dispatchers.IO) {
            CommentsActivityLoadFromServerResultClosure(url)(this) }
        lifecycleScope.launch(Dispatchers.Main){
            // The Main-thread closure gets the Deferred and the activity, so UI updates happen on
            // the main thread after the result arrives.
            CommentsActivityLoadFromServerClosure(result,this@CommentsActivity)(this)
        }
    }
    fun jsonProcess(data:String) {
        try {
            // The list is cleared first, so a parse failure part-way through leaves only the
            // entries read before the error.
            itemCommentDataList.clear()
            val jsonres = JSONObject(data)
            // The response must be an object whose "data" field is a JSON array; anything else
            // throws and is swallowed below.
            val jsonlangarray: JSONArray = jsonres.get("data") as JSONArray
            val limitjson = jsonlangarray.length() - 1
            // The loop runs from 0 to length minus 2, so the last array element is never read:
            // with 5 elements, items 0 to 3 are added. An empty array gives the range 0..-2, which
            // adds nothing.
            for (j in 0..limitjson - 1) {
                val jsonlangobj = jsonlangarray.get(j) as JSONObject
                // Each field is cast to String, so a number or null in any field throws
                // ClassCastException and ends the loop.
                val id = jsonlangobj.get("id") as String
                val recipeid = jsonlangobj.get("recipeid") as String
                val msg = jsonlangobj.get("msg") as String
                val source = jsonlangobj.get("source") as String
                val qsource = jsonlangobj.get("qsource") as String
                val email = jsonlangobj.get("email") as String
                val approvestatus = jsonlangobj.get("approvestatus") as String

                var itemCommentData = ItemCommentData(id, recipeid,msg,source,qsource,email, approvestatus)
                itemCommentDataList.add(itemCommentData)
            }
        }catch (e:Exception){}
    }
    fun showResult(){
        // The title and description texts act as an empty-state message and are shown only when no
        // comments were parsed.
        if (itemCommentDataList.size>0)
        {
            tv1.visibility=View.GONE
            tv2.visibility=View.GONE
        }else {
            tv1.visibility=View.VISIBLE
            tv2.visibility=View.VISIBLE
        }
        // A full rebind is used because jsonProcess replaces the whole list contents.
        adapter.notifyDataSetChanged()
    }
    fun deleteClickListener(id:String, recipeid:String) {
        progressBar.visibility = View.VISIBLE
        var urlstr =""
        if(recipeid=="-")
        {
            urlstr = "https://appserver.example/"+getString(R.string.hbrecipes2)+"/commoncodes/communitydelete2.php?email="+ Uri.encode(email)+"&recipeid="+recipeid+"&id="+id+"&lang="+lang
        }else {
            urlstr = "https://appserver.example/"+getString(R.string.hbrecipes2)+"/commoncodes/communitydelete2.php?email="+ Uri.encode(email)+"&recipeid="+recipeid+"&id="+id+"&lang="+lang
        }
        // The delete goes through loadFromServer, so the server's reply is handled like a list
        // load.
        loadFromServer(urlstr)
    }
    fun reportClickListener(id:String, recipeid:String,chosenoption:Int, blockcontent:String) {
        progressBar.visibility = View.VISIBLE
        val sharedPreferences = getSharedPreferences("pref", Context.MODE_PRIVATE)
        // Appends a comma and the new content, so a first report on an empty list saves
        // ",content".
        val blockedList=sharedPreferences.getString("blockedList","")+","+blockcontent
        val editor: SharedPreferences.Editor
        editor = sharedPreferences.edit()
        editor.putString("blockedList", blockedList)
        editor.commit()
        var urlstr =""
        // The screen is reopened with the same frompage and the recipeid passed in here, so it
        // reloads without the blocked content.
        val intent=Intent(this,CommentsActivity::class.java)
        intent.putExtra("frompage",frompage)
        intent.putExtra("recipeid",recipeid)
        finish()
        startActivity(intent)
        if(recipeid=="-")
        {
            // The report request sends only email, recipeid and id, with no lang parameter.
            urlstr = "https://appserver.example/"+getString(R.string.hbrecipes2)+"/commoncodes/communityreport2.php?email="+ Uri.encode(email)+"&recipeid="+recipeid+"&id="+id
        }else{
            urlstr = "https://appserver.example/"+getString(R.string.hbrecipes2)+"/commoncodes/communityreport2.php?email="+ Uri.encode(email)+"&recipeid="+recipeid+"&id="+id
        }
        reportToServer(urlstr)
    }
    fun reportToServer(urlarg:String) {
        var url: URL?=null
        try {
            url = URL(urlarg)
        }catch (e:MalformedURLException){}
        // The Deferred from this IO job is not kept or awaited.
        lifecycleScope.async(Dispatchers.IO) {
            CommentsActivityReportToServerResultClosure(url)(this) }
        // This block does not wait for the IO job, so the progress bar is hidden and the success
        // toast shown without waiting for the server's reply.
        lifecycleScope.launch(Dispatchers.Main){
            progressBar.visibility = View.GONE
            Toast.makeText(this@CommentsActivity,
                getString(R.string.report_success),
                Toast.LENGTH_SHORT).show()
        }
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow closes this screen instead of moving to a parent activity.
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
