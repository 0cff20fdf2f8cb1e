/*
 * Runs the premium purchase screen on Google Play Billing: it shows prices for two subscriptions
 * and one one-time product, starts the purchase flow when a card is tapped, and stores premium
 * status under "premiumuser" in the "pref" shared preferences. onCreate sets up the views and
 * creates the PurchasesUpdatedListener before connectBillingClient, because the client is built
 * with that listener. Once setup succeeds, two async SKU detail queries fill the price labels and
 * the skudetails fields that the card click handlers need. Purchases from the flow and purchases
 * found by restore through queryPurchases both go to handlePurchase, which acknowledges them, sets
 * the premium flag and restarts MainActivity as a new task.
 */
package com.welsabex.ricerecipes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionsPage extends AppCompatActivity {
    /**
     * The rate labels are filled in by the SKU detail callbacks; freetrialmsg is shown if any
     * returned subscription has a free trial.
     */
    TextView monthlyrate,yearlyrate,onetimerate,freetrialmsg;
    CardView monthlycard,yearlycard,onetimecard;
    PurchasesUpdatedListener purchasesUpdatedListener;
    BillingClient billingClient;
    /**
     * Each stays null until its SKU detail query returns a matching product, and the card click
     * handlers check it to choose between launching billing and showing a wait toast.
     */
    SkuDetails skudetailsmonthly = null,skudetailsyearly = null,skudetailsonetime = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shares the "pref" file that handlePurchase and queryPurchases write the premium flag to.
        SharedPreferences prefs = this.getSharedPreferences("pref", 0);
        int savedtheme = prefs.getInt("theme", com.welsabex.ricerecipes.R.style.AppTheme);
        // The theme has to be set before setContentView, or the layout inflates with the old
        // theme; any stored value other than DarkTheme, including the AppTheme default for a
        // missing key, gives AppTheme.
        if (savedtheme != R.style.DarkTheme) {
            setTheme(R.style.AppTheme);
        }  else  {
            setTheme(R.style.DarkTheme);
        }
        setContentView(R.layout.activity_subscriptions_page);
        final ImageView profileback = (ImageView) SubscriptionsPage.this.findViewById(R.id.profileback);
        Glide.with(this).load(R.drawable.inapp_background).transition(DrawableTransitionOptions.withCrossFade()).centerCrop().into(profileback);
        TextView purchase_heading = (TextView) findViewById(R.id.purchase_heading);
        monthlyrate =(TextView) findViewById(R.id.monthlyrate);
        yearlyrate =(TextView) findViewById(R.id.yearlyrate);
        onetimerate =(TextView) findViewById(R.id.onetimerate);
        monthlycard =(CardView) findViewById(R.id.monthlycard);
        yearlycard =(CardView) findViewById(R.id.yearlycard);
        onetimecard =(CardView) findViewById(R.id.onetimecard);
        freetrialmsg =(TextView) findViewById(R.id.freetrialmsg);
        Button restore = findViewById(R.id.button_restore);
        ImageView closebutton = (ImageView) findViewById(R.id.close_button);
        TextView termsofuse = (TextView) findViewById(R.id.termsofuse);
        // The default is 0 when no purchase has ever been recorded; 0 shows the purchase heading
        // and the restore button, and any other value shows the congratulation heading and hides
        // restore.
        int premium_user = Integer.valueOf(prefs.getInt("premiumuser", 0));
        if (premium_user == 0) {
            purchase_heading.setText(getString(R.string.purchase_premium));
            restore.setVisibility(View.VISIBLE);
        } else {
            purchase_heading.setText(getString(R.string.congrats_premium));
            restore.setVisibility(View.GONE);
        }
        // Opens the Play Store subscription management page through an ACTION_VIEW intent.
        findViewById(R.id.managesubscriptionbtn).setOnClickListener(new  View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
                startActivity(intent);
            }
        });
        closebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon acts the same as the system back button.
                onBackPressed();
            }
        });
        termsofuse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If starting the viewer throws, for example when no app can handle the intent,
                // the exception is discarded and the tap has no effect.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/terms.php"));
                    startActivity(intent);
                } catch (Exception e) {

                }
            }
        });
        // Only an OK result with a non-null list reaches handlePurchase; cancelled or failed flows
        // are dropped without a message.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                }
            }
        };
        // Must come after the listener is assigned, since the builder in connectBillingClient
        // takes the current value of purchasesUpdatedListener.
        connectBillingClient();

        monthlycard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping before the async query has returned, or after it failed, finds null and
                // shows the toast instead of the flow.
                if (skudetailsmonthly != null) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skudetailsmonthly)
                            .build();
                    billingClient.launchBillingFlow(SubscriptionsPage.this, flowParams);
                } else {
                    Toast.makeText(SubscriptionsPage.this, getString(R.string.please_wait_or_reload), Toast.LENGTH_SHORT).show();
                }
            }
        });
        yearlycard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (skudetailsyearly != null) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skudetailsyearly)
                            .build();
                    billingClient.launchBillingFlow(SubscriptionsPage.this, flowParams);
                } else {
                    Toast.makeText(SubscriptionsPage.this, getString(R.string.please_wait_or_reload), Toast.LENGTH_SHORT).show();
                }
            }
        });
        onetimecard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (skudetailsonetime != null) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skudetailsonetime)
                            .build();
                    billingClient.launchBillingFlow(SubscriptionsPage.this, flowParams);
                } else {
                    Toast.makeText(SubscriptionsPage.this, getString(R.string.please_wait_or_reload), Toast.LENGTH_SHORT).show();
                }
            }
        });
        restore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Restore builds a new client with the same listener and replaces the field,
                    // so later acknowledge and purchase calls use this client.
                    billingClient = BillingClient.newBuilder(SubscriptionsPage.this)
                            .setListener(purchasesUpdatedListener)
                            .enablePendingPurchases()
                            .build();

                    billingClient.startConnection(new BillingClientStateListener() {
                        @Override
                        public void onBillingServiceDisconnected() {

                        }

                        @Override
                        public void onBillingSetupFinished(BillingResult billingResult) {
                            // Only a successful setup triggers the restore query; any other setup
                            // result does nothing.
                            if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                                queryPurchases();
                            }
                        }
                    });
                } catch (Exception e) {

                }

            }
        });
    }

    /**
     * Acts only on purchases in the PURCHASED state, so pending purchases are ignored here.
     * Premium is granted right away, without waiting for the acknowledgement result, because the
     * response listener is empty.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledge the purchase
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                }
            };
            // A purchase that is already acknowledged, such as one found again by restore, skips
            // the call but still grants premium below.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
            }
            SharedPreferences prefs = this.getSharedPreferences("pref", 0);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putInt("premiumuser", 1);
            // commit writes the flag synchronously, so MainActivity reads the new value when it
            // starts.
            edit.commit();
            Toast.makeText(this, getString(R.string.congrats_premium), Toast.LENGTH_SHORT).show();
            Intent homeintent = new Intent(SubscriptionsPage.this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK clears the back stack, including this screen, so
            // MainActivity starts fresh.
            homeintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(homeintent);
        }
    }
    /**
     * Restores purchases from the client's cached purchase lists for both product types. It sets
     * premiumuser from whether either list has entries, then passes every purchase to
     * handlePurchase. Example: 0 subscriptions and 1 in-app purchase gives inappcount 1, writes 1
     * and shows the restored toast, then handlePurchase runs for that one purchase.
     */
    public void queryPurchases() {
        Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                Purchase.PurchasesResult subscriptions = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                Purchase.PurchasesResult inapps = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                // If both lists are null, nothing is written and no toast is shown.
                if ((subscriptions.getPurchasesList() != null) || (inapps.getPurchasesList() != null)) {
                    int subscount = 0;
                    int inappcount = 0;
                    if (subscriptions.getPurchasesList() != null) {
                        subscount = subscriptions.getPurchasesList().size();
                    }
                    if (inapps.getPurchasesList() != null) {
                        inappcount = inapps.getPurchasesList().size();
                    }
                    SharedPreferences prefs = getSharedPreferences("pref", 0);
                    SharedPreferences.Editor edit = prefs.edit();
                    if (subscount > 0 || inappcount > 0) {
                        edit.putInt("premiumuser", 1);
                        edit.commit();
                        Toast.makeText(SubscriptionsPage.this,getResources().getString(R.string.sub_restored), Toast.LENGTH_SHORT).show();
                    } else {
                        // Finding no records resets the flag to 0, so a restore can also take
                        // premium away.
                        edit.putInt("premiumuser", 0);
                        edit.commit();
                        Toast.makeText(SubscriptionsPage.this,getResources().getString(R.string.sub_no_records), Toast.LENGTH_SHORT).show();
                    }
                    // The counts include purchases in every state; handlePurchase itself acts only
                    // on PURCHASED ones.
                    if (subscount > 0) {
                        List<Purchase> purchases = subscriptions.getPurchasesList();
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }
                    if (inappcount > 0) {
                        List<Purchase> purchases = inapps.getPurchasesList();
                        for (Purchase purchase : purchases) {
                            handlePurchase(purchase);
                        }
                    }

                }
            }
        };
        // Calling run() executes the body synchronously on the current thread; no new thread is
        // started.
        queryToExecute.run();
    }
    /**
     * Builds the shared client and connects it. On a successful setup it queries subscription and
     * one-time product details in two separate requests, because each SkuDetailsParams carries a
     * single SKU type.
     */
    public void connectBillingClient() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    List<String> skuList = new ArrayList<> ();
                    skuList.add("recipes_monthly3");
                    skuList.add("recipes_yearly3");
                    List<String> inappskuList = new ArrayList<> ();
                    inappskuList.add("recipes_inapp");
                    SkuDetailsParams.Builder paramsmonthly = SkuDetailsParams.newBuilder();
                    paramsmonthly.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
                    SkuDetailsParams.Builder paramsonetime = SkuDetailsParams.newBuilder();
                    paramsonetime.setSkusList(inappskuList).setType(BillingClient.SkuType.INAPP);
                    // The callback matches each returned product by its id string, stores its
                    // details and price text, and ignores any other id.
                    billingClient.querySkuDetailsAsync(paramsmonthly.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // Process the result.
                                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK
                                            && skuDetailsList != null) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            if (skuDetails.getSku().equals("recipes_monthly3")) {
                                                monthlyrate.setText(skuDetails.getPrice() + " / " + getString(R.string.month));
                                                skudetailsmonthly = skuDetails;
                                            } else if (skuDetails.getSku().equals("recipes_yearly3")) {
                                                yearlyrate.setText(skuDetails.getPrice() + " / " + getString(R.string.year));
                                                skudetailsyearly = skuDetails;
                                            }
                                            // The free-trial message is only ever made visible
                                            // here and is never hidden again, so one subscription
                                            // with a trial is enough to show it.
                                            if (!skuDetails.getFreeTrialPeriod().isEmpty()) {
                                                freetrialmsg.setVisibility(View.VISIBLE);
                                            }
                                        }

                                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                                        Toast.makeText(SubscriptionsPage.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    //one time
                    billingClient.querySkuDetailsAsync(paramsonetime.build(),
                            new SkuDetailsResponseListener() {
                                @Override
                                public void onSkuDetailsResponse(BillingResult billingResult,
                                                                 List<SkuDetails> skuDetailsList) {
                                    // Process the result.
                                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK
                                            && skuDetailsList != null) {
                                        for (SkuDetails skuDetails : skuDetailsList) {
                                            if (skuDetails.getSku().equals("recipes_inapp")) {
                                                // The one-time price is shown without a period
                                                // suffix, unlike the month and year labels.
                                                onetimerate.setText(skuDetails.getPrice());
                                                skudetailsonetime = skuDetails;
                                            }
                                        }

                                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE) {
                                        Toast.makeText(SubscriptionsPage.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Drop the broken client and reconnect with a fresh one.
                billingClient.endConnection();
                billingClient = null;
                connectBillingClient();
            }
        });
    }
}
