/*
 * Drives the account screen: Google and email/password sign-in through Firebase Auth, sign-out,
 * email verification, password reset and account deletion. Every auth result ends in updateUI,
 * which switches the view between its signed-in and signed-out layouts and writes the user's
 * email, uid, photo URL and display name to the "pref" SharedPreferences file. It writes empty
 * strings when signed out. The three image buttons read that "displayname" entry to decide whether
 * to open their screens. A single ProgressDialog is shown before each network call and dismissed
 * in that call's completion callback or by updateUI. GetData2 is an AsyncTask that fetches a URL's
 * text off the UI thread.
 */
package com.welsabex.ricerecipes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.UserProfileChangeRequest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import static com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade;

/**
 * The fragment assumes its host is UserProfileActivity, because it casts the activity to reach its
 * action bar and requestServer. Any other host fails with a ClassCastException in
 * onActivityCreated or onDestroy.
 */
public class UserHomePage extends Fragment {
    private static final String TAG = "GoogleActivity";
    /**
     * Request code passed to startActivityForResult in signIn and matched in onActivityResult to
     * pick out the Google sign-in result from any other activity result.
     */
    private static final int RC_SIGN_IN = 9001;

    private ImageView google_icon;
    private TextView title_text,deleteAccount;
    private Button sign_out_button,emailSignin,verifyEmailButton;
    private SignInButton sign_in_button;
    private TextView termsnprivacy;

    private GoogleSignInClient mGoogleSignInClient;
    private FirebaseAuth mAuth;
    /**
     * Shared by every network flow. Each flow shows it before starting, and its completion
     * callback or updateUI dismisses it, so a flow whose callback never runs leaves the spinner
     * up.
     */
    ProgressDialog mProgressDialog;
    RelativeLayout profilerel,signedincontent;
    LinearLayout verifyemaillin;
    private ImageView cloudimg;
    ImageView profileback,uploadrecipe,recipeimage,communitybtn;
    private TextView cloudtxt;
    View rootView;
    /**
     * Kept as fields so the asynchronous auth callbacks can dismiss the form that started them
     * once the request succeeds.
     */
    Dialog signUpDialog,signInDialog;
    /**
     * Holds the last server request started by deleteUser. A new GetData2 is made each time,
     * because an AsyncTask can be executed only once.
     */
    GetData2 dataTask = null;
    // 1 when the user's server-side data should be removed along with the account
    int datadelete = 0;
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root is kept because all view lookups happen later in onActivityCreated, not here.
        rootView = inflater.inflate(R.layout.fragment_user_home_page,container,false);
        return rootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs after onCreateView, so rootView is already inflated when the findViewById calls
        // below run.
        super.onActivityCreated(savedInstanceState);

        ((UserProfileActivity)getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.account));
        ((UserProfileActivity)getLifecycleActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // These lookups fill the view fields used by updateUI. onStart calls updateUI, and it runs
        // after this method, so the fields are set by then.
        google_icon = rootView.findViewById(R.id.google_icon);
        title_text = rootView.findViewById(R.id.title_text);
        sign_in_button = rootView.findViewById(R.id.sign_in_button);
        emailSignin = rootView.findViewById(R.id.emailSignin);
        termsnprivacy = rootView.findViewById(R.id.termsnprivacy);
        cloudimg = rootView.findViewById(R.id.cloudimg);
        cloudtxt = rootView.findViewById(R.id.cloudtxt);

        // Html.fromHtml turns the anchors into link spans. The LinkMovementMethod set next is what
        // makes taps on those spans open the links; without it the text shows but does not
        // respond.
        termsnprivacy.setText(Html.fromHtml("Read our <a href='http://www.legalpages.example/terms.php'>Terms of Service</a> and <a href='http://www.legalpages.example/privacy.php'>Privacy Policy</a>"));
        termsnprivacy.setMovementMethod(LinkMovementMethod.getInstance());

        profileback = rootView.findViewById(R.id.profileback);
        uploadrecipe = rootView.findViewById(R.id.uploadrecipe);
        communitybtn = rootView.findViewById(R.id.communitybtn);
        recipeimage = rootView.findViewById(R.id.recipeimages);
        profilerel = rootView.findViewById(R.id.profilerel);
        signedincontent = rootView.findViewById(R.id.signedincontent);
        sign_out_button = rootView.findViewById(R.id.sign_out_button);
        verifyemaillin = rootView.findViewById(R.id.verifyemaillin);
        verifyEmailButton = rootView.findViewById(R.id.verifyEmailButton);
        deleteAccount = rootView.findViewById(R.id.deleteAccount);

        // Built once and reused by every flow. The indeterminate mode shows a spinner with no
        // progress value.
        mProgressDialog = new ProgressDialog(getLifecycleActivity());
        mProgressDialog.setMessage(getLifecycleActivity().getString(R.string.please_wait)+"...");
        mProgressDialog.setIndeterminate(true);

        // DiskCacheStrategy.ALL caches both the downloaded original and the center-cropped result,
        // so later visits can load these fixed images from disk.
        Glide.with(this)
                .load("http://images.example/images/chefback.webp")
                .transition(withCrossFade())
                .apply(
                        new RequestOptions()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(profileback);

        Glide.with(this)
                .load("http://images.example/images/icrecipefood.webp")
                .transition(withCrossFade())
                .apply(
                        new RequestOptions()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(uploadrecipe);
        Glide.with(this)
                .load("http://images.example/images/icrecipename.webp")
                .transition(withCrossFade())
                .apply(
                        new RequestOptions()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(recipeimage);
        Glide.with(this)
                .load("http://images.example/images/chefcommunity.webp")
                .transition(withCrossFade())
                .apply(
                        new RequestOptions()
                                .centerCrop()
                                .diskCacheStrategy(DiskCacheStrategy.ALL))
                .into(communitybtn);

        // A signed-in user is detected only through the "displayname" preference written by
        // updateUI. A missing key reads as "" and is treated as signed out, just like the empty
        // value written at sign-out.
        uploadrecipe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences pref =getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String displayname = pref.getString("displayname", "");
                if (displayname.equals("")){
                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.please_sign_in), Toast.LENGTH_LONG).show();
                }
                else {
                    startActivity(new Intent(getLifecycleActivity(), MyRecipesGridActivity.class));
                }
            }
        });
        // Same sign-in gate as the recipe button. The "frompage" extra tells CommentsActivity
        // which mode to open in.
        communitybtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences pref =getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String displayname = pref.getString("displayname", "");
                if (displayname.equals("")){
                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.please_sign_in), Toast.LENGTH_LONG).show();
                }
                else {
                    startActivity(new Intent(getLifecycleActivity(), CommentsActivity.class).putExtra("frompage", "community"));
                }
            }
        });

        // Same sign-in gate, opening the user's recipe images screen.
        recipeimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences pref =getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                String displayname = pref.getString("displayname", "");
                if (displayname.equals("")){
                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.please_sign_in), Toast.LENGTH_LONG).show();
                }
                else {
                    startActivity(new Intent(getLifecycleActivity(), MyRecipeImagesActivity.class));
                }
            }
        });

        emailSignin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmailSignIn();
            }

        });


        // requestIdToken is what makes account.getIdToken() non-null in onActivityResult, and
        // firebaseAuthWithGoogle needs that token to build a Firebase credential.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.signin_request_token))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(getLifecycleActivity(), gso);
        mAuth = FirebaseAuth.getInstance();
        // Starts the Google flow; the result comes back through onActivityResult with RC_SIGN_IN.
        sign_in_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signIn();
            }
        });

        sign_out_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signOut();
            }
        });

        verifyEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendEmailVerification();
            }
        });
        // Opens a three-way confirm dialog. The positive button deletes only the Firebase account.
        // The negative button hands over to the host activity's requestServer. The neutral button
        // closes the dialog without doing anything.
        deleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                builder.setTitle(getLifecycleActivity().getString(R.string.sure_to_delete));
                builder.setMessage(getLifecycleActivity().getString(R.string.account_deletion_msg));
                builder.setPositiveButton(getLifecycleActivity().getString(R.string.delete_account), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        mProgressDialog.show();
                        // Reset to 0 before deleteUser, so deleteUser's datadelete == 1 branch,
                        // which starts the server-side delete request, is skipped on this path.
                        datadelete = 0;
                        deleteUser();
                    }
                });
                builder.setNeutralButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder.setNegativeButton(getLifecycleActivity().getString(R.string.delete_account_data), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Shows the shared spinner, then delegates to the host activity. Nothing
                        // in this fragment dismisses the spinner on this path.
                        mProgressDialog.show();
                        ((UserProfileActivity)getLifecycleActivity()).requestServer();

                    }
                });
                builder.show();

            }
        });



    }

    @Override
    public void onStart() {
        super.onStart();

        // getCurrentUser returns null when nobody is signed in, so updateUI shows the signed-out
        // layout. Running this on every start keeps the screen in line with the current auth state
        // when the user returns to it.
        FirebaseUser account = mAuth.getCurrentUser();
        updateUI(account);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the Google sign-in result is handled; any other request code is ignored here.
        if (requestCode == RC_SIGN_IN) {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in fails or is cancelled. That path
                // calls updateUI(null), which also clears the stored preferences.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                Log.d(TAG, "firebaseAuthWithGoogle:" + account.getId());
                firebaseAuthWithGoogle(account.getIdToken());
            } catch (ApiException e) {
                Log.w(TAG, "Google sign in failed", e);
                updateUI(null);
            }
        }
    }
    /**
     * Exchanges a Google ID token for a Firebase sign-in. Both outcomes call updateUI, which
     * resets the screen, and then dismiss the spinner.
     */
    private void firebaseAuthWithGoogle(String idToken) {

        mProgressDialog.show();
        // The access token argument is null; Firebase only needs the ID token for a Google
        // credential.
        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);
        // Passing the activity scopes the listener to that activity's lifecycle, so the callback
        // is dropped if the activity stops before the task completes.
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(getLifecycleActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "signInWithCredential:success");
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        } else {
                            Log.w(TAG, "signInWithCredential:failure", task.getException());
                            Toast.makeText(getLifecycleActivity(),getLifecycleActivity().getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                            updateUI(null);
                        }
                        mProgressDialog.dismiss();
                    }
                });
    }
    /**
     * The chooser's result is delivered to onActivityResult under RC_SIGN_IN.
     */
    private void signIn() {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }
    /**
     * Signs out of Firebase right away, then clears the Google client's session. The UI is reset
     * only once the Google sign-out task completes.
     */
    private void signOut() {
        mAuth.signOut();
        mGoogleSignInClient.signOut().addOnCompleteListener(getLifecycleActivity(),new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                updateUI(null);
            }
        });
    }
    /**
     * The one place that switches the screen between its signed-in and signed-out states and
     * writes the matching preferences. A null account means signed out. It also dismisses the
     * shared spinner, so callers do not need to.
     */
    private void updateUI(FirebaseUser account) {

        mProgressDialog.dismiss();
        if (account != null) {
            // A Firebase user may have no photo, for example an email account whose profile update
            // failed. In that case a fixed default image is loaded instead.
            if (account.getPhotoUrl()!=null) {
                Glide.with(getLifecycleActivity()).load(account.getPhotoUrl().toString()).circleCrop().into(google_icon);
            } else {
                Glide.with(getLifecycleActivity()).load("http://203.0.113.10/~appsite/images/default.jpg").circleCrop().into(google_icon);
            }
            title_text.setText(account.getDisplayName());
            // The verification banner appears only for an unverified account. Google accounts
            // normally arrive already verified, so for them the banner stays hidden.
            if (account.isEmailVerified()) {
                verifyemaillin.setVisibility(View.GONE);
            } else {
                verifyemaillin.setVisibility(View.VISIBLE);
            }

            // commit writes synchronously, so the buttons' sign-in gate sees the new display name
            // as soon as this method returns.
            SharedPreferences.Editor editor;
            editor =  getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
            editor.putString("email",account.getEmail().toString());
            editor.putString("uid",account.getUid().toString());
            if (account.getPhotoUrl()!=null) {
                editor.putString("photourl", account.getPhotoUrl().toString());
            } else {
                editor.putString("photourl", "http://203.0.113.10/~appsite/images/default.jpg");
            }
            editor.putString("displayname", account.getDisplayName());
            editor.commit();

            cloudimg.setImageResource(R.drawable.ic_cloud_done_black_24dp);
            cloudtxt.setText(getLifecycleActivity().getString(R.string.signin_cloud_saved));
            profilerel.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the sign-in buttons' layout space while signed in.
            sign_in_button.setVisibility(View.INVISIBLE);
            emailSignin.setVisibility(View.INVISIBLE);
            sign_out_button.setVisibility(View.VISIBLE);
            deleteAccount.setVisibility(View.VISIBLE);
        } else {
            // Values are overwritten with "" rather than removed. Either way, readers using a ""
            // default see the same signed-out state.
            SharedPreferences.Editor editor;
            editor =  getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE).edit();
            editor.putString("email","");
            editor.putString("uid","");
            editor.putString("photourl","");
            editor.putString("displayname","");
            // This flag is reset to 0 on every sign-out, together with the identity fields above.
            editor.putInt("favoriteempty",0);
            editor.commit();

            cloudimg.setImageResource(R.drawable.ic_cloud_upload_black_24dp);
            cloudtxt.setText(getLifecycleActivity().getString(R.string.signin_cloud));
            profilerel.setVisibility(View.GONE);
            sign_in_button.setVisibility(View.VISIBLE);
            emailSignin.setVisibility(View.VISIBLE);
            sign_out_button.setVisibility(View.GONE);
            verifyemaillin.setVisibility(View.GONE);
            deleteAccount.setVisibility(View.GONE);
        }
    }
    
    /**
     * Shows the sign-up form. Its button runs the field checks in order, and only input that
     * passes all of them reaches createAccount. The failing check shows a toast and the dialog
     * stays open.
     */
    private void EmailSignUp(){
        signUpDialog = new Dialog(getLifecycleActivity());
        // requestWindowFeature must be called before setContentView, otherwise Android throws.
        signUpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        signUpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        signUpDialog.setContentView(R.layout.dialogbox_signup);
        signUpDialog.show();

        // These lookups work only after setContentView has inflated the dialog layout.
        EditText username = signUpDialog.findViewById(R.id.username);
        EditText useremail = signUpDialog.findViewById(R.id.useremail);
        EditText userpass1 = signUpDialog.findViewById(R.id.userpass1);
        EditText userpass2 = signUpDialog.findViewById(R.id.userpass2);
        Button signupbtn = signUpDialog.findViewById(R.id.sign_up_button);

        signupbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = username.getText().toString();
                String email = useremail.getText().toString();
                String psd1 = userpass1.getText().toString();
                String psd2 = userpass2.getText().toString();
                // Checks run in order: empty fields, then email shape, then password length, then
                // password match. Only the first failing check is reported.
                if (name.isEmpty() || email.isEmpty() || psd1.isEmpty() || psd2.isEmpty()){
                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.fill_the_fields), Toast.LENGTH_SHORT).show();
                }
                else{
                    // This is only a rough shape check. For example, "a@b" is rejected for having
                    // no dot, while "a.b@c" passes here and is left for Firebase to judge.
                    if (!(email.contains("@")) || !(email.contains("."))){
                        Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.enter_valid_email), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // Both entries must be at least 8 characters. For example, "pass123" (7
                        // characters) is rejected before the match test runs.
                        if (psd1.length() < 8 || psd2.length() <8){
                            Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.weak_password), Toast.LENGTH_SHORT).show();
                        }
                        else{
                            if (!psd1.equals(psd2)){
                                Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.passwords_not_match), Toast.LENGTH_SHORT).show();
                            }
                            else{
                                // The spinner stays up until createAccount's callback dismisses
                                // it.
                                mProgressDialog.show();
                                createAccount(email,psd1,name);
                            }
                        }
                    }
                }
            }
        });

    }
    /**
     * Shows the email sign-in form. Its links either switch to the sign-up form or send a password
     * reset to the address typed in the email field.
     */
    private void EmailSignIn(){
        signInDialog = new Dialog(getLifecycleActivity());
        signInDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        signInDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        signInDialog.setContentView(R.layout.dialogbox_signin);
        signInDialog.show();

        EditText usersigninemail = signInDialog.findViewById(R.id.usersigninemail);
        EditText usersigninpass = signInDialog.findViewById(R.id.usersigninpass);
        Button signinbtn = signInDialog.findViewById(R.id.sign_in_button);
        TextView forgotPassword = signInDialog.findViewById(R.id.forgotPassword);
        TextView dontHaveAccount = signInDialog.findViewById(R.id.dontHaveAccount);

        signinbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = usersigninemail.getText().toString();
                String psd = usersigninpass.getText().toString();
                if (email.isEmpty() || psd.isEmpty()){
                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.enter_email_password), Toast.LENGTH_SHORT).show();
                }
                else{
                    if (!(email.contains("@")) || !(email.contains("."))){
                        Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.enter_valid_email), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        // A password under 8 characters cannot belong to an account created
                        // through this app's sign-up form, so it is rejected locally with the
                        // wrong-password message and no server call.
                        if (psd.length()<8){
                            Toast.makeText(getLifecycleActivity(),getLifecycleActivity().getString(R.string.wrong_password),Toast.LENGTH_SHORT).show();
                        }
                        else{
                            mProgressDialog.show();
                            EmailsignIn(email,psd);
                        }
                    }

                }
            }
        });
        // The sign-in dialog is dismissed before the sign-up dialog opens, so only one form is on
        // screen.
        dontHaveAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                signInDialog.dismiss();
                EmailSignUp();
            }
        });
        // Reuses the address typed in the sign-in email field and applies the same shape check
        // before sending the reset.
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = usersigninemail.getText().toString();
                if (email.isEmpty()){
                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.enter_email), Toast.LENGTH_SHORT).show();
                }
                else{
                    if (!(email.contains("@")) || !(email.contains("."))){
                        Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.enter_valid_email), Toast.LENGTH_SHORT).show();
                    }
                    else {
                        signInDialog.dismiss();
                        mProgressDialog.show();
                        sendPasswordReset(email);
                    }
                }
            }
        });


    }

    /**
     * Creates the Firebase account, then sets its display name and a letter-based photo URL in a
     * second request. Each step has its own callback, and the spinner is dismissed on every path.
     */
    private void createAccount(String email, String password,String username){
        // The sign-up form guarantees a non-empty name, so charAt(0) is valid. For example, the
        // name "rice" maps to the icon file "R.png".
        final String photouri = "http://203.0.113.10/~appsite/images/profileicons/"+String.valueOf(Character.toUpperCase(username.charAt(0)))+".png";
        mAuth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener(getLifecycleActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull final Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            final FirebaseUser user = mAuth.getCurrentUser();
                            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                                    .setDisplayName(username).setPhotoUri(Uri.parse(photouri)).build();
                            // The account already exists at this point, so both outcomes close the
                            // form and show the signed-in user; only the toast differs.
                            user.updateProfile(profileUpdates)
                                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            if (task.isSuccessful()) {
                                                mProgressDialog.dismiss();
                                                signUpDialog.dismiss();
                                                // sendEmailVerification signs the user out once the
                                                // mail is sent. The signed-in layout shown by
                                                // updateUI(user) right after is therefore replaced
                                                // by the signed-out one when that request finishes.
                                                sendEmailVerification();
                                                updateUI(user);
                                                Toast.makeText(getLifecycleActivity(),getLifecycleActivity().getString(R.string.welcome)+user.getDisplayName().toString(),Toast.LENGTH_LONG).show();
                                            } else {
                                                mProgressDialog.dismiss();
                                                signUpDialog.dismiss();
                                                updateUI(user);
                                                Toast.makeText(getLifecycleActivity(),getLifecycleActivity().getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        } else {
                            // Rethrowing the task's exception lets the catch clauses pick a
                            // message by exception type. The null checks guard against the
                            // fragment being detached by the time the callback runs.
                            try {
                                throw task.getException();
                            } catch(FirebaseAuthUserCollisionException e) {
                                // A collision means the email is already registered.
                                if(getLifecycleActivity() != null)Toast.makeText(getLifecycleActivity(),getLifecycleActivity().getString(R.string.already_registered),Toast.LENGTH_SHORT).show();
                            } catch(Exception e) {
                                if(getLifecycleActivity() != null)Toast.makeText(getLifecycleActivity(),getLifecycleActivity().getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                            }
                            mProgressDialog.dismiss();
                            updateUI(null);
                        }
                    }
                });
    }
    /**
     * On success it closes the form and shows the user. On failure it maps the exception type to a
     * message and leaves the form open so the user can retry.
     */
    private void EmailsignIn(String email,String password){
        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(getLifecycleActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            mProgressDialog.dismiss();
                            signInDialog.dismiss();
                            FirebaseUser user = mAuth.getCurrentUser();
                            updateUI(user);
                        }
                        else {
                            try {
                                // Invalid credentials means a wrong password; an invalid user
                                // means no account exists for that email or the account is
                                // disabled.
                                throw task.getException();
                            } catch(FirebaseAuthInvalidCredentialsException e) {
                                if(getLifecycleActivity() != null)Toast.makeText(getLifecycleActivity(),getLifecycleActivity().getString(R.string.incorrect_password),Toast.LENGTH_SHORT).show();
                            } catch(FirebaseAuthInvalidUserException e) {
                                if(getLifecycleActivity() != null)Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.account_not_found),Toast.LENGTH_SHORT).show();
                            } catch(Exception e) {
                                if(getLifecycleActivity() != null)Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                            }
                            // On failure, the dialog stays open and the stored state is left
                            // unchanged.
                            mProgressDialog.dismiss();
                        }
                    }
                });
    }
    /**
     * Sends the verification mail for the current user. This needs a signed-in user; it is reached
     * from the banner, which is shown only for an unverified signed-in account, and from
     * createAccount after sign-up.
     */
    private void sendEmailVerification() {

        mProgressDialog.show();
        final FirebaseUser user = mAuth.getCurrentUser();
        user.sendEmailVerification()
                .addOnCompleteListener(getLifecycleActivity(), new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            mProgressDialog.dismiss();
                            // The banner is hidden straight away, ahead of the sign-out below,
                            // which resets the whole layout anyway.
                            verifyemaillin.setVisibility(View.GONE);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                            builder.setMessage(getLifecycleActivity().getString(R.string.verification_mail_to)+" "+user.getEmail()+"\n\n"+getLifecycleActivity().getString(R.string.click_to_verify));
                            builder.setPositiveButton(getLifecycleActivity().getString(R.string.okay), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                            // The user is signed out after the mail is sent, so they come back
                            // through sign-in after following the link.
                            signOut();
                        } else {
                            mProgressDialog.dismiss();
                            Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Uses an unscoped listener. The toast still relies on the fragment being attached when the
     * task completes.
     */
    public void sendPasswordReset(String email) {
        mAuth.sendPasswordResetEmail(email)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.password_reset_mail_sent),Toast.LENGTH_LONG).show();
                            mProgressDialog.dismiss();
                        } else {
                            Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.something_went_wrong),Toast.LENGTH_LONG).show();
                            mProgressDialog.dismiss();
                        }

                    }
                });
    }


    /**
     * Fetches the body of the URL passed to execute on a background thread and returns it as one
     * string, or null on any failure. onPostExecute turns null into an error toast.
     */
    public class GetData2 extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... uri) {
            BufferedReader streamreader = null;
            try {
                // Only the first argument is used; any further URLs passed to execute are ignored.
                URL url = new URL(uri[0]);
                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                BufferedInputStream stream = new BufferedInputStream(
                        urlConnection.getInputStream());
                streamreader = new BufferedReader(
                        new InputStreamReader(stream));
                StringBuffer buffer = new StringBuffer();
                String inputString = "";

                // readLine strips line terminators, so the lines are joined with no separator. For
                // example, a body of "ok\ndone" comes back as "okdone".
                while ((inputString = streamreader.readLine()) != null) {
                    buffer.append(inputString);
                }
                streamreader.close();
                return buffer.toString();

            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
            } finally {
                // Runs after the return above as well. A second close on a BufferedReader that is
                // already closed has no effect.
                if (streamreader != null) {
                    try {
                        streamreader.close();
                    } catch (Exception e) {
                    }
                }
            }
            return null;
        }

        // Runs on the UI thread once doInBackground has finished
        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            try {
                // Only failure is reported to the user. A successful reply is not inspected; it
                // just ends the spinner.
                if (result == null) {
                    Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.something_went_wrong),Toast.LENGTH_LONG).show();
                }
                mProgressDialog.dismiss();

            } catch (Exception e) {
            }
        }
    }

    /**
     * Deletes the signed-in Firebase account, optionally asks the server to remove that user's
     * data, and then shows the signed-out layout.
     */
    public void deleteUser() {
        mAuth.getCurrentUser().delete()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.account_deleted),Toast.LENGTH_SHORT).show();
                            // The stored email is read here, before updateUI(null) below
                            // overwrites it with "". Reversing the two steps would send an empty
                            // email to the server.
                            if (datadelete == 1){
                                dataTask = new GetData2();
                                SharedPreferences pref = getLifecycleActivity().getSharedPreferences("pref", Context.MODE_PRIVATE);
                                String email = pref.getString("email", "");
                                // Uri.encode escapes the address so characters such as '+' or '@'
                                // reach the server intact as the query value.
                                String url = "https://203.0.113.10/~appsite/"+getLifecycleActivity().getString(R.string.hbrecipes2)+"/commoncodes/deletealluserdata.php?email="+Uri.encode(email);
                                dataTask.execute(url);
                            }
                            updateUI(null);
                        } else {
                            try {
                                throw task.getException();
                            } catch(FirebaseAuthRecentLoginRequiredException e) {
                                if(getLifecycleActivity() != null){
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getLifecycleActivity());
                                    builder.setMessage(getLifecycleActivity().getString(R.string.signin_again_msg));
                                    builder.setPositiveButton(getLifecycleActivity().getString(R.string.sign_in_again), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            signOut();
                                        }
                                    });
                                    builder.setNegativeButton(getLifecycleActivity().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });
                                    builder.show();
                                }
                            } catch(Exception e) {
                                if(getLifecycleActivity() != null)Toast.makeText(getLifecycleActivity(), getLifecycleActivity().getString(R.string.something_went_wrong),Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Runs on every outcome, including after the re-login dialog is shown.
                        mProgressDialog.dismiss();
                    }
                });
    }
    /**
     * Fetches fresh account data, such as a change in email-verification status, and redraws only
     * if the refresh succeeds. A failed reload leaves the screen unchanged.
     */
    private void reload() {
        mAuth.getCurrentUser().reload().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    updateUI(mAuth.getCurrentUser());
                }
            }
        });
    }

    /**
     * Restores the host's toolbar title. The host is still attached during onDestroy, so the cast
     * and the action bar are available.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ((UserProfileActivity)getLifecycleActivity()).getSupportActionBar().setTitle(getLifecycleActivity().getString(R.string.toolbarname));
    }

    /**
     * getActivity returns null once the fragment is detached, which is why several asynchronous
     * callbacks check this result before showing a toast.
     */
    private androidx.fragment.app.FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
