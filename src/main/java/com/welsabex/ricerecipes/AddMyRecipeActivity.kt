/*
 * Lets a user create a new recipe or edit an existing one, and saves it by reading a server URL
 * whose query string carries every form value. onCreate applies the theme from shared preferences,
 * binds the views and builds the nutrition dialog. When an "id" extra is present it also fetches
 * the recipe through loadFromServer, which passes the response to jsonProcess and then showResult
 * to fill the form. The create button checks the required fields and calls uploadRecipeToServer
 * with either the add URL or the update URL. A gallery image is compressed, uploaded to Firebase
 * Storage, and its download URL is stored in imageurl, which is shared with the submit and edit
 * paths along with nutritionalfacts and rqstid.
 */
package com.welsabex.ricerecipes

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.progressindicator.LinearProgressIndicator
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.storage.FirebaseStorage
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import java.io.ByteArrayOutputStream
import java.net.MalformedURLException
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

class AddMyRecipeActivity : AppCompatActivity() {
    lateinit var erecipename: EditText
    lateinit var eservings: EditText
    lateinit var eduration: EditText
    lateinit var eingredients: EditText
    lateinit var edirections: EditText
    lateinit var eurl: EditText
    lateinit var englishtags: EditText
    lateinit var trecipename: TextView
    lateinit var tservings: TextView
    lateinit var tduration: TextView
    lateinit var tingredients: TextView
    lateinit var tdirections: TextView
    lateinit var recipeimg: ImageView
    lateinit var userimage: ImageView
    lateinit var create: Button
    lateinit var btnimg: Button
    lateinit var nutrifacts: Button
    lateinit var nametext: TextView
    /**
     * Holds eight nutrition values joined by "<br>", with "-" for each empty slot. This starting
     * value is the all-empty form that showResult and the dialog compare against before they clear
     * every nutrition field.
     */
    var nutritionalfacts: String = "-<br>-<br>-<br>-<br>-<br>-<br>-<br>-"
    lateinit var or: TextView
    val FILE_NAME = "temp.jpg"
    val CAMERA_PERMISSIONS_REQUEST = 2
    val CAMERA_IMAGE_REQUEST = 3
    /**
     * Request code passed to startActivityForResult in showFileChooser. onActivityResult handles a
     * result only when it carries this code.
     */
    private val GALLERY_IMAGE_REQUEST = 1
    /**
     * Set only in onActivityResult after a gallery pick. Reading it before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var selectedFileUri: Uri
    /**
     * An empty value means create mode. Any other value is the id of the recipe being edited, used
     * both to fetch its details and to send the update.
     */
    var rqstid: String = ""
    lateinit var appBar: AppBarLayout
    lateinit var toolbar: Toolbar
    /**
     * Image URL sent on submit. It can come from the loaded recipe, from a Firebase upload in
     * onActivityResult, or from the eurl text at submit time.
     */
    var imageurl: String = ""
    lateinit var progressBar: LinearProgressIndicator
    /**
     * 1 selects DarkTheme and 0 selects AppTheme when setTheme runs below.
     */
    var themeflag = 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All values read here default to "" or 0 when the key is absent. The email, display name,
        // photo URL and lang values are captured by the create listener and sent with the request.
        val sharedPreferences = getSharedPreferences("pref", MODE_PRIVATE)
        val themeSelection = sharedPreferences.getInt("theme_selection", 0)
        sharedPreferences.getInt("premiumuser", 0)
        val lang: String = sharedPreferences.getString("lang", "").toString()
        val email: String = sharedPreferences.getString("email", "").toString()
        val displayname: String = sharedPreferences.getString("displayname", "").toString()
        val photourl: String = sharedPreferences.getString("photourl", "").toString()
        val editor = getSharedPreferences("pref", MODE_PRIVATE).edit()
        // 0 follows the system night mode, 1 forces the light style and 2 forces the dark style.
        // Each branch stores the chosen style under "theme" with commit(), which writes
        // synchronously. Any other value stores nothing and leaves themeflag at 0.
        when (themeSelection) {
            0 -> when (resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_YES -> {
                    editor.putInt("theme", R.style.DarkTheme)
                    editor.commit()
                    themeflag = 1
                }
                Configuration.UI_MODE_NIGHT_NO -> {
                    editor.putInt("theme", R.style.AppTheme)
                    editor.commit()
                    themeflag = 0
                }
                Configuration.UI_MODE_NIGHT_UNDEFINED -> {
                    editor.putInt("theme", R.style.AppTheme)
                    editor.commit()
                    themeflag = 0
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
        // setTheme has to run before setContentView so that the inflated layout resolves the
        // attributes of the chosen theme.
        if (themeflag == 1) {
            setTheme(R.style.DarkTheme)
        } else {
            setTheme(R.style.AppTheme)
        }
        setContentView(R.layout.activity_add_my_recipe)
        appBar = findViewById(R.id.appBar)
        toolbar = findViewById(R.id.toolbar)
        progressBar = findViewById(R.id.progressBar)
        setSupportActionBar(toolbar)
        this.supportActionBar?.setDisplayHomeAsUpEnabled(true)

        erecipename = findViewById(R.id.erecipename)
        eservings = findViewById(R.id.eservings)
        eduration = findViewById(R.id.eduration)
        eingredients = findViewById(R.id.eingredients)
        edirections = findViewById(R.id.edirections)
        eurl = findViewById(R.id.eurl)
        englishtags = findViewById(R.id.englishtags)
        // calories is declared lower in the class, next to the dialog fields, but it is bound here
        // from the activity layout.
        calories = findViewById(R.id.calories)
        trecipename = findViewById(R.id.trecipename)
        tservings = findViewById(R.id.tservings)
        tduration = findViewById(R.id.tduration)
        tingredients = findViewById(R.id.tingredients)
        tdirections = findViewById(R.id.tdirections)
        nametext = findViewById(R.id.nametext)
        or = findViewById(R.id.or)
        userimage = findViewById(R.id.userimage)
        recipeimg = findViewById(R.id.recipeimg)
        create = findViewById(R.id.create)
        btnimg = findViewById(R.id.btnimg)
        nutrifacts = findViewById(R.id.nutrifacts)
        title = getString(R.string.recipe_create)
        progressBar.visibility = View.GONE
        // This call must come after nutrifacts is bound, because it sets a click listener on it.
        // It also binds titem1..titem8, which showResult writes into later.
        nutritionalInfoDialogbox()
        Glide.with(applicationContext)
            .load(photourl)
            .circleCrop()
            .into(userimage)
        // The byline is the localized prefix followed by the stored display name. An empty stored
        // name leaves only the prefix.
        var byline: String = getString(R.string.recipe_by) + displayname
        nametext.text = byline

        // Choosing an image hides eurl and or first, then opens the gallery chooser.
        btnimg.setOnClickListener {
            or.visibility = View.GONE
            eurl.visibility = View.GONE
            imageuploadAlertdialog()
        }

        // The string template turns a missing extra into the text "null", so the next check maps
        // that back to empty.
        rqstid = "${intent.getStringExtra("id")}"
        if (rqstid == "null") {
            rqstid = ""
        }
        // Edit mode relabels the button, fetches the recipe by id and shows the progress bar. The
        // coroutine in loadFromServer hides it again.
        if (rqstid != "" && rqstid != "null") {
            create.text = getString(R.string.recipe_update)
            var url = "https://recipes.example/" + getString(R.string.hbrecipes2) + "/commoncodes/myrecipedetail2.php?id=" + rqstid
            loadFromServer(url)
            progressBar.visibility = View.VISIBLE
        }

        create.setOnClickListener {
            var edirect: String = edirections.text.toString()
            var eingred: String = eingredients.text.toString()
            // Line breaks become "<br>" before sending. jsonProcess reverses this on load, so "1
            // cup rice\n2 cups water" goes out as "1 cup rice<br>2 cups water".
            edirect = edirect.replace(Regex("\n"), "<br>")
            eingred = eingred.replace(Regex("\n"), "<br>")
            // Name, servings, duration, ingredients and directions must all be non-empty. Tags,
            // calories, image URL and nutrition are optional. Text made only of spaces still
            // counts as non-empty.
            if (edirect.length != 0 && eingred.length != 0 && erecipename.text.toString().length != 0 && eservings.text.toString().length != 0 && eduration.text.toString().length != 0 && eingredients.text.toString().length != 0 && edirections.text.toString().length != 0) {
                // Disabling the button blocks duplicate submissions while the request is running.
                // uploadRecipeToServer enables it again only on failure, because on success the
                // activity finishes.
                create.setClickable(false)
                if (rqstid == "") {
                    // In create mode a URL from a Firebase upload takes precedence. If no upload
                    // happened, the typed text is sent, even when it is empty.
                    if (imageurl == "") {
                        imageurl = eurl.text.toString()
                    }
                    var url = "https://recipes.example/" + getString(R.string.hbrecipes2) + "/commoncodes/addrecipe.php"
                    // appendQueryParameter percent-encodes each value, so "<br>", spaces and
                    // non-ASCII text reach the server intact.
                    val uri: Uri = Uri.parse(url)
                        .buildUpon()
                        .appendQueryParameter("email", email)
                        .appendQueryParameter("displayname", displayname)
                        .appendQueryParameter("photourl", photourl)
                        .appendQueryParameter("recipename", erecipename.text.toString())
                        .appendQueryParameter("imageurl", imageurl)
                        .appendQueryParameter("servings", eservings.text.toString())
                        .appendQueryParameter("duration", eduration.text.toString())
                        .appendQueryParameter("ingredients", eingred)
                        .appendQueryParameter("directions", edirect)
                        .appendQueryParameter("lang", lang)
                        .appendQueryParameter("categories", englishtags.text.toString())
                        .appendQueryParameter("calories", calories.text.toString())
                        .appendQueryParameter("nutritionalfacts", nutritionalfacts)
                        .build()
                    var urlarg = uri.toString()
                    uploadRecipeToServer(urlarg)
                } else {
                    // In edit mode the typed URL replaces imageurl only when the loaded recipe
                    // carries the fixed no-image URL. Otherwise the loaded URL, or a newly
                    // uploaded one, is kept.
                    if (imageurl == "https://media.example/recipes/noimage.jpg") {
                        imageurl = eurl.text.toString()
                    }
                    var url = "https://recipes.example/" + getString(R.string.hbrecipes2) + "/commoncodes/updaterecipe.php"
                    // The update request sends the recipe id but leaves out displayname, photourl
                    // and lang, which the add request includes.
                    val uri: Uri = Uri.parse(url)
                        .buildUpon()
                        .appendQueryParameter("email", email)
                        .appendQueryParameter("id", rqstid)
                        .appendQueryParameter("recipename", erecipename.text.toString())
                        .appendQueryParameter("imageurl", imageurl)
                        .appendQueryParameter("servings", eservings.text.toString())
                        .appendQueryParameter("duration", eduration.text.toString())
                        .appendQueryParameter("ingredients", eingred)
                        .appendQueryParameter("directions", edirect)
                        .appendQueryParameter("categories", englishtags.text.toString())
                        .appendQueryParameter("calories", calories.text.toString())
                        .appendQueryParameter("nutritionalfacts", nutritionalfacts)
                        .build()

                    var urlarg = uri.toString()
                    uploadRecipeToServer(urlarg)
                }
            } else {
                Toast.makeText(this@AddMyRecipeActivity, getString(R.string.fill_fields), Toast.LENGTH_SHORT).show()
            }
        }

        // Any exception from analytics setup or logging is swallowed, so the screen still opens.
        try {
            var firebaseAnalytics = FirebaseAnalytics.getInstance(this@AddMyRecipeActivity)
            val bundle = Bundle()
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "AddMyRecipeActivity")
            firebaseAnalytics.logEvent(getString(R.string.appname) + "_Add_Recipes", bundle)
        } catch (e: Exception) {
        }
    }

    /**
     * A malformed URL becomes null, and readText on a null URL also yields null. Both cases then
     * look like a network failure to the UI coroutine. Any non-null response body counts as
     * success, whatever it contains.
     */
    fun uploadRecipeToServer(urlarg: String) {
        val url: URL? = try {
            URL(urlarg)
        } catch (e: MalformedURLException) {
            null
        }

        // The blocking read runs on the IO dispatcher. The Main coroutine below awaits it, so
        // views are touched only on the main thread, and lifecycleScope cancels both when the
        // activity is destroyed.
        val result = lifecycleScope.async(Dispatchers.IO) {
            try {
                url?.readText()
            } catch (e: Exception) {
                null
            }
        }

        lifecycleScope.launch(Dispatchers.Main) {
            if (result.await() == null) {
                create.setClickable(true)
                Toast.makeText(this@AddMyRecipeActivity, getString(R.string.connection_error), Toast.LENGTH_SHORT).show()
                return@launch
            }
            // On success the activity closes and opens MyRecipesGridActivity in its place.
            finish()
            startActivity(Intent(this@AddMyRecipeActivity, MyRecipesGridActivity::class.java))
        }
    }

    /**
     * Uses the same fetch pattern as uploadRecipeToServer. If the response is null the form stays
     * empty, but the progress bar is still hidden.
     */
    fun loadFromServer(urlarg: String) {
        val url: URL? = try {
            URL(urlarg)
        } catch (e: MalformedURLException) {
            null
        }

        val result = lifecycleScope.async(Dispatchers.IO) {
            try {
                url?.readText()
            } catch (e: Exception) {
                null
            }
        }

        lifecycleScope.launch(Dispatchers.Main) {
            val response = result.await()
            if (response != null) {
                jsonProcess(response)
                showResult()
            }
            progressBar.visibility = View.GONE
        }
    }

    /**
     * These fields hold the parsed recipe between jsonProcess and showResult.
     */
    var ids: String = ""
    var nameString: String = ""
    var description: String = ""
    var ingradiants: String = ""
    var durationString: String = ""
    var servings: String = ""
    var caloriesstring = ""
    var categories = ""
    var ln = ""
    /**
     * Expects an object with a "data" array of objects whose values are all JSON strings. A
     * numeric value makes its "as String" cast throw, and the catch below swallows it. Fields
     * assigned before the failure keep their new values and later ones keep their old values. For
     * example, a numeric "calories" leaves servings updated but categories and nutritionalfacts
     * unchanged, and the "<br>" conversion is skipped.
     */
    fun jsonProcess(data: String) {
        var jsonarray: JSONArray
        var jsonobject: JSONObject
        var jsonResponse: JSONObject
        try {
            jsonResponse = JSONObject(data)
            jsonarray = jsonResponse["data"] as JSONArray

            // Each pass overwrites the same fields, so the last element processed supplies the
            // values.
            for (i in 0 until jsonarray.length() - 1) {
                jsonobject = jsonarray[i] as JSONObject
                //Get recipe data
                ids = jsonobject["id"] as String
                nameString = jsonobject["name"] as String
                imageurl = jsonobject["imageurl"] as String
                description = jsonobject["description"] as String
                ingradiants = jsonobject["ingradiants"] as String
                durationString = jsonobject["tduration"] as String
                servings = jsonobject["servings"] as String
                caloriesstring = jsonobject["calories"] as String
                categories = jsonobject["categories"] as String
                nutritionalfacts = jsonobject["nutritionalfacts"] as String
                ln = jsonobject["ln"] as String
            }
            // Turns "<br>" back into line breaks for the multi-line ingredient and direction
            // editors.
            ingradiants = ingradiants.replace(Regex("<br>"), "\n")
            description = description.replace(Regex("<br>"), "\n")
        } catch (ex: java.lang.Exception) {
        }
    }

    /**
     * Copies the fields parsed by jsonProcess into the form and into the dialog's nutrition
     * fields.
     */
    fun showResult() {
        erecipename.setText(nameString)
        // The fixed no-image URL hides the preview and leaves the URL entry visible. Any other URL
        // hides eurl and or, then loads the image into the preview.
        if (imageurl == "https://media.example/recipes/noimage.jpg") {
            recipeimg.visibility = View.GONE
        } else {
            eurl.visibility = View.GONE
            or.visibility = View.GONE
            recipeimg.visibility = View.VISIBLE
            Glide.with(this).load(imageurl)
                .transition(withCrossFade())
                .apply(RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(recipeimg)
        }
        eservings.setText(servings)
        eduration.setText(durationString)
        eingredients.setText(ingradiants)
        edirections.setText(description)
        englishtags.setText(categories)
        // "-" marks missing calories, so it is shown as an empty field.
        if (caloriesstring == "-") {
            calories.setText("")
        } else {
            calories.setText(caloriesstring)
        }
        // The all-"-" value clears all eight fields. Otherwise the string is split on "<br>" into
        // slots matched to titem1..titem8, and "-" is shown as blank. For example, "12g<br>-<br>…"
        // sets titem1 to "12g" and titem2 to "". The indexing assumes at least eight parts.
        if (nutritionalfacts == "-<br>-<br>-<br>-<br>-<br>-<br>-<br>-") {
            titem1.setText("")
            titem2.setText("")
            titem3.setText("")
            titem4.setText("")
            titem5.setText("")
            titem6.setText("")
            titem7.setText("")
            titem8.setText("")
        } else {
            // A string without "<br>" leaves all eight fields as they are.
            if (nutritionalfacts.contains("<br>")) {
                val strSplit = nutritionalfacts.split(Regex("<br>"))
                if (strSplit[0] == "-") {
                    titem1.setText("")
                } else {
                    titem1.setText(strSplit[0])
                }
                if (strSplit[1] == "-") {
                    titem2.setText("")
                } else {
                    titem2.setText(strSplit[1])
                }
                if (strSplit[2] == "-") {
                    titem3.setText("")
                } else {
                    titem3.setText(strSplit[2])
                }
                if (strSplit[3] == "-") {
                    titem4.setText("")
                } else {
                    titem4.setText(strSplit[3])
                }
                if (strSplit[4] == "-") {
                    titem5.setText("")
                } else {
                    titem5.setText(strSplit[4])
                }
                if (strSplit[5] == "-") {
                    titem6.setText("")
                } else {
                    titem6.setText(strSplit[5])
                }
                if (strSplit[6] == "-") {
                    titem7.setText("")
                } else {
                    titem7.setText(strSplit[6])
                }
                if (strSplit[7] == "-") {
                    titem8.setText("")
                } else {
                    titem8.setText(strSplit[7])
                }
            }
        }
    }

    /**
     * calories belongs to the activity layout. titem1..titem8 are bound by
     * nutritionalInfoDialogbox from the dialog layout.
     */
    lateinit var calories: EditText
    lateinit var titem1: EditText
    lateinit var titem2: EditText
    lateinit var titem3: EditText
    lateinit var titem4: EditText
    lateinit var titem5: EditText
    lateinit var titem6: EditText
    lateinit var titem7: EditText
    lateinit var titem8: EditText

    /**
     * Only a successful gallery result that carries data is handled. Every other request or result
     * is ignored after the super call.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == GALLERY_IMAGE_REQUEST) && (resultCode == RESULT_OK) && (data != null)) {
            // The "!!" throws if the picker returned no URI.
            selectedFileUri = data.data!!
            progressBar.visibility = View.VISIBLE
            val storage: FirebaseStorage = FirebaseStorage.getInstance()
            val storageRef: StorageReference = storage.getReference()
            val auth: FirebaseAuth = FirebaseAuth.getInstance()
            // Needs a signed-in Firebase user. The "!!" sits outside the try below, so it throws
            // there when nobody is signed in.
            val currentUser: FirebaseUser = auth.currentUser!!
            val uid: String = currentUser.uid
            // The object name is the uid joined to a random UUID, stored under img/<uid>/, so each
            // upload creates a new object.
            val uuid: String = uid + UUID.randomUUID()
            val ref: StorageReference = storageRef.child("img/" + uid + "/" + uuid + ".jpg")
            try {
                // Decodes the full image and then compresses it to JPEG at quality 70 in memory
                // before the upload. A decode or compress failure goes to the catch below.
                val bitmap: Bitmap = MediaStore.Images.Media.getBitmap(
                    this.contentResolver,
                    selectedFileUri
                )
                val baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos)
                val imageData: ByteArray = baos.toByteArray()
                val uploadTask: UploadTask = ref.putBytes(imageData)
                // continueWithTask rethrows an upload failure so the chained task fails too.
                // Otherwise it requests the object's download URL.
                val urlTask =
                    uploadTask.continueWithTask<Uri?> { task ->
                        if (!task.isSuccessful) {
                            task.exception?.let {
                                throw it
                            }
                        }
                        ref.downloadUrl
                    }.addOnCompleteListener { task ->
                        if (task.isSuccessful) {
                            // The download URL becomes imageurl and is shown in the preview. The
                            // create listener sends it on the next submit.
                            val downloadUri: Uri = task.result!!
                            imageurl = downloadUri.toString()
                            recipeimg.visibility = View.VISIBLE
                            Glide.with(this).load(imageurl)
                                .transition(withCrossFade())
                                .apply(RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                                .into(recipeimg)
                            progressBar.visibility = View.GONE

                        } else {
                            // A failed upload or URL lookup hides the progress bar and shows a
                            // generic error. imageurl keeps its earlier value.
                            progressBar.visibility = View.GONE
                            Toast.makeText(this@AddMyRecipeActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
                            // Handle failures
                        }
                    }

            } catch (e: Exception) {
                // This covers exceptions from decoding, compressing or starting the upload.
                progressBar.visibility = View.GONE
                Toast.makeText(this@AddMyRecipeActivity, getString(R.string.something_went_wrong), Toast.LENGTH_SHORT).show()
            }


        }
    }


    /**
     * Simply delegates to showFileChooser.
     */
    fun imageuploadAlertdialog() {
        showFileChooser()
    }

    /**
     * Builds a single Dialog that every nutrifacts tap reuses, so values typed into its fields
     * persist between openings.
     */
    fun nutritionalInfoDialogbox() {
        val dialog = Dialog(this@AddMyRecipeActivity)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialogbox_nutri_info2)
        dialog.findViewById<TextView>(R.id.nutdialoghead).text =
            getString(R.string.nutrifacts)
        // A transparent window background lets the layout's own background define the dialog's
        // visible shape.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        // Sets the eight labels, in the same order as the titem fields and the "<br>" slots of
        // nutritionalfacts.
        val item1: TextView = dialog.findViewById<TextView>(R.id.item1)
        item1.text = getString(R.string.totalfat)
        val item2: TextView = dialog.findViewById<TextView>(R.id.item2)
        item2.text = getString(R.string.saturatedfat)
        val item3: TextView = dialog.findViewById<TextView>(R.id.item3)
        item3.text = getString(R.string.cholesterol)
        val item4: TextView = dialog.findViewById<TextView>(R.id.item4)
        item4.text = getString(R.string.sodium)
        val item5: TextView = dialog.findViewById<TextView>(R.id.item5)
        item5.text = getString(R.string.totalcarbo)
        val item6: TextView = dialog.findViewById<TextView>(R.id.item6)
        item6.text = getString(R.string.dietaryfiber)
        val item7: TextView = dialog.findViewById<TextView>(R.id.item7)
        item7.text = getString(R.string.sugars)
        val item8: TextView = dialog.findViewById<TextView>(R.id.item8)
        item8.text = getString(R.string.protein)

        titem1 = dialog.findViewById<EditText>(R.id.titem1)
        titem2 = dialog.findViewById<EditText>(R.id.titem2)
        titem3 = dialog.findViewById<EditText>(R.id.titem3)
        titem4 = dialog.findViewById<EditText>(R.id.titem4)
        titem5 = dialog.findViewById<EditText>(R.id.titem5)
        titem6 = dialog.findViewById<EditText>(R.id.titem6)
        titem7 = dialog.findViewById<EditText>(R.id.titem7)
        titem8 = dialog.findViewById<EditText>(R.id.titem8)

        // Each tap refills the fields from nutritionalfacts using the same rules as showResult,
        // then shows the dialog.
        nutrifacts.setOnClickListener {
            try {
                if (nutritionalfacts == "-<br>-<br>-<br>-<br>-<br>-<br>-<br>-") {
                    titem1.setText("")
                    titem2.setText("")
                    titem3.setText("")
                    titem4.setText("")
                    titem5.setText("")
                    titem6.setText("")
                    titem7.setText("")
                    titem8.setText("")
                } else {
                    if (nutritionalfacts.contains("<br>")) {
                        val strSplit = nutritionalfacts.split(Regex("<br>"))
                        if (strSplit[0] == "-") {
                            titem1.setText("")
                        } else {
                            titem1.setText(strSplit[0])
                        }
                        if (strSplit[1] == "-") {
                            titem2.setText("")
                        } else {
                            titem2.setText(strSplit[1])
                        }
                        if (strSplit[2] == "-") {
                            titem3.setText("")
                        } else {
                            titem3.setText(strSplit[2])
                        }
                        if (strSplit[3] == "-") {
                            titem4.setText("")
                        } else {
                            titem4.setText(strSplit[3])
                        }
                        if (strSplit[4] == "-") {
                            titem5.setText("")
                        } else {
                            titem5.setText(strSplit[4])
                        }
                        if (strSplit[5] == "-") {
                            titem6.setText("")
                        } else {
                            titem6.setText(strSplit[5])
                        }
                        if (strSplit[6] == "-") {
                            titem7.setText("")
                        } else {
                            titem7.setText(strSplit[6])
                        }
                        if (strSplit[7] == "-") {
                            titem8.setText("")
                        } else {
                            titem8.setText(strSplit[7])
                        }
                    }
                }

                dialog.show()
                // A listener is set on every tap and replaces the previous one. On dismiss the
                // eight fields are joined with "<br>", and each empty field becomes "-". For
                // example, only protein "5g" gives "-<br>-<br>-<br>-<br>-<br>-<br>-<br>5g".
                dialog.setOnDismissListener {
                    nutritionalfacts =
                        (if (titem1.text.toString().length != 0) titem1.text.toString() else "-") + "<br>" + (if (titem2.text.toString().length != 0) titem2.text.toString() else "-") + "<br>" + (if (
                            titem3.text.toString().length != 0
                        ) titem3.text.toString() else "-") + "<br>" + (if (titem4.text.toString().length != 0) titem4.text.toString() else "-") + "<br>" + (if (
                            titem5.text.toString().length != 0
                        ) titem5.text.toString() else "-") + "<br>" + (if (titem6.text.toString().length != 0) titem6.text.toString() else "-") + "<br>" + (if (
                            titem7.text.toString().length != 0
                        ) titem7.text.toString() else "-") + "<br>" + (if (titem8.text.toString().length != 0) titem8.text.toString() else "-")
                }
            } catch (e: java.lang.Exception) {
            }
        }
    }

    /**
     * From API 33 on it asks for READ_MEDIA_IMAGES, and on earlier versions for read and write
     * external storage. The picker opens only when PermissionUtils.requestPermission returns true.
     * Otherwise this method does nothing further.
     */
    private fun showFileChooser() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
            if (PermissionUtils.requestPermission(
                    this,
                    2,
                    Manifest.permission.READ_MEDIA_IMAGES
                )
            ) {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_PICK
                startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.select_photo)),
                    GALLERY_IMAGE_REQUEST
                )
            }
        } else {
            if (PermissionUtils.requestPermission(
                    this,
                    2,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                val intent = Intent()
                intent.type = "image/*"
                intent.action = Intent.ACTION_PICK
                startActivityForResult(
                    Intent.createChooser(intent, getString(R.string.select_photo)),
                    GALLERY_IMAGE_REQUEST
                )
            }
        }
    }

    /**
     * The Up button closes this screen and opens MyRecipesGridActivity. The item is still passed
     * on to super.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                this.finish()
                val myrecipesGridIntent = Intent(this, MyRecipesGridActivity::class.java)
                startActivity(myrecipesGridIntent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Back follows the same path as Up, finishing this screen and opening MyRecipesGridActivity.
     */
    override fun onBackPressed() {
        this.finish()
        val myrecipesGridIntent = Intent(this, MyRecipesGridActivity::class.java)
        startActivity(myrecipesGridIntent)
    }

}
