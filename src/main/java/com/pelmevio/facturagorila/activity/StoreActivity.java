/*
 * Sells one in-app product through the billing helper and then redeems it with the server as a
 * MobilPayment. onCreate registers this activity as StoreHelper's consume and purchase listener,
 * then sets up IabHelper; once setup succeeds, loadProducts queries the inventory, and the query
 * listener either consumes an owned purchase, retries an unredeemed stored payment, or shows the
 * package panel with the price on the button. A purchase launched from comprarClick is consumed in
 * onPurchaseFinished, and a successful consume is redeemed through redeemPurchase. redeemPurchase
 * stores a pending LocalPayment before calling saveData, and postSuccess stamps its redeem date.
 */
package com.pelmevio.facturagorila.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.pelmevio.facturagorila.R;
import com.pelmevio.facturagorila.activity.form.FormBaseActivity;
import com.pelmevio.facturagorila.billing.util.IabHelper;
import com.pelmevio.facturagorila.billing.util.IabResult;
import com.pelmevio.facturagorila.billing.util.Inventory;
import com.pelmevio.facturagorila.billing.util.Purchase;
import com.pelmevio.facturagorila.billing.util.SkuDetails;
import com.pelmevio.facturagorila.data.LocalPayment;
import com.pelmevio.facturagorila.data.MobilPayment;
import com.pelmevio.facturagorila.network.StoreHelper;
import com.pelmevio.facturagorila.network.UserConfiguration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StoreActivity
   extends FormBaseActivity<MobilPayment>
   implements StoreHelper.OnConsumeFinishedListener,
              StoreHelper.OnPurchaseFinishedListener {

    /**
     * Bundle key under which mHelperInUse survives the activity being recreated.
     */
    public static final String FORM_IS_PROCESSING_PAYMENT = "FORM_IS_PROCESSING_PAYMENT";

    /**
     * The same SKU is queried, bought, matched against the stored payment and written into the
     * MobilPayment sent to the server.
     */
    private static final String PRODUCT_SKU_KEY = "mns_f006";

    /**
     * Passed to launchPurchaseFlow; onActivityResult relies on mHelper.handleActivityResult to
     * recognise results carrying it.
     */
    private static final int PRODUCT_SKU_REQUEST_CODE =  324;
    
    private LinearLayout packageLinearLayout;
    private Button purchaseButton;

    /**
     * Set by comprarClick to block a second purchase launch, and carried through
     * onSaveInstanceState and onRestoreInstanceState.
     */
    private boolean mHelperInUse; // si el contexto esta ocupado  con el active in app billing

    /**
     * Null until initializeHelper runs and again after onDestroy; loadProducts and comprarClick
     * check for null, while consumePackage and onActivityResult use it directly.
     */
    IabHelper mHelper;

    /**
     * Runs after loadProducts: a failure ends loading with an error, otherwise the price label and
     * the purchase state decide the next step.
     */
    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                hideLoading();
                showMessage(R.string.error, R.string.error_conectar_servidor, 0, true);
            }
            else{
                // product selling price
                SkuDetails productDetails = inventory.getSkuDetails(PRODUCT_SKU_KEY);
                String productPrice = productDetails.getPrice();
                String label = getString(R.string.comprar_boton, productPrice);
                purchaseButton.setText(label);

                // Check whether the product has already been purchased
                if (inventory.hasPurchase(PRODUCT_SKU_KEY)) {
                    Purchase purchase = inventory.getPurchase(PRODUCT_SKU_KEY);
                    consumePackage(purchase);
                }
                else{
                    // check if we have a pending purchase that i can redeem in the server
                    LocalPayment lastPayment = UserConfiguration.getInstance().getLastPayment();

                    // Redeem only a stored payment for this SKU that has a transaction id and no
                    // redeem date; for example, a payment saved by redeemPurchase whose server
                    // save never succeeded is retried, while null or already redeemed payments
                    // just show the package panel.
                    if (lastPayment == null || lastPayment.getRedeemDate() != null ||
                        !PRODUCT_SKU_KEY.equalsIgnoreCase(lastPayment.getProductKey()) ||
                        lastPayment.getTransactionId() == null ){
                       packageLinearLayout.setVisibility(View.VISIBLE);
                       hideLoading();
                    } else {
                       String transactionId = lastPayment.getTransactionId();
                       // Sends the stored token to the server again without another purchase,
                       // since the product was already consumed.
                       redeemPurchase(transactionId);
                    }

                }     
            }
        }
    };


    @Override
    protected Class getFormClass() { return MobilPayment.class;  }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered before setup so that callbacks delivered through StoreHelper's general
        // listeners, which comprarClick and consumePackage hand to mHelper, reach
        // onPurchaseFinished and onConsumeFinished here.
        StoreHelper.getInstance().setConsumerListener(this);
        StoreHelper.getInstance().setPurchaseFinishedListener(this);
        
        setContentView(R.layout.activity_store);
        setTitle(R.string.comprar_folios);
        
        purchaseButton = (Button) findViewById(R.id.purchaseButton);
        packageLinearLayout = (LinearLayout) findViewById(R.id.packageLinearLayout);


        // Loading stays visible until a setup or query failure, the package panel appearing, or
        // the redeem result.
        showLoading();
        initializeControls();
        initializeHelper(StoreHelper.getInstance().getKey());
    }


    private void initializeHelper(String base64EncodedPublicKey) {
      // Create the helper, passing it our context and the public key to verify signatures with
      mHelper = new IabHelper(this, base64EncodedPublicKey);
      
      // Start setup. This is asynchronous and the specified listener
      // will be called once setup completes.
      mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
         // Setup failure stops here; loadProducts is only reached after a successful setup.
         public void onIabSetupFinished(IabResult result) {
            if (!result.isSuccess()) {
               Log.d("FG", "Problem setting up In-app Billing: " + result);
               hideLoading();
               showMessage(R.string.error, R.string.error_conectar_servidor, 0, true);
               return;
            }
            // IAB is set up. Now, let's get an inventory of stuff we own.
            loadProducts();
         }
      });
   }
    
    
  public void loadProducts(){
     if (mHelper != null) {
        // Asking for this SKU's details makes the inventory carry the price read by
        // mQueryFinishedListener.
        List<String> additionalSkuList = new ArrayList<String>();
        additionalSkuList.add(PRODUCT_SKU_KEY);
        // asynchronous method call
        mHelper.queryInventoryAsync(true, additionalSkuList, mQueryFinishedListener);
     }
  }

  @Override
  public void onDestroy() {
        super.onDestroy();
        // Nulling the helper makes later loadProducts or comprarClick calls skip it.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
  }
  
    
    public void comprarClick(View v) {
       
       // Requires a live helper and no purchase already in progress.
       if (mHelper != null && !mHelperInUse) {
          mHelperInUse = true;
          showLoading();
          String payload = "";
          mHelper.launchPurchaseFlow(this, PRODUCT_SKU_KEY, PRODUCT_SKU_REQUEST_CODE, 
                StoreHelper.getInstance().getGeneralPurchaseFinishedListener(), payload);
       }
  
    }
    

    
    
    private void consumePackage(Purchase purchase) {
       // Consuming lets the product be bought again; the result returns through the general
       // listener to onConsumeFinished.
       mHelper.consumeAsync(purchase, StoreHelper.getInstance().getGeneralConsumerFinishedListener());
    }
    
    
    
    private void redeemPurchase(Purchase purchase){
   
        // The purchase token serves as the transaction id stored and sent to the server.
        redeemPurchase(purchase.getToken());
        
    }


    private void redeemPurchase(String token) {


       // Replaces the form data so the base class saveData sends this payment.
       data = new MobilPayment();
       data.setProductKey(PRODUCT_SKU_KEY);
       data.setTransactionId(token);
       
       // create a pending purchase and save it
       UserConfiguration.getInstance().setLastPayment(new LocalPayment(data, null));

       // save data .. will update because we got and transaction Id
       saveData();


    }
    
    @Override
    protected void copyValuesFromForm() {
        
    }

    @Override
    protected void initializeControls() {
        
    }


    @Override
    protected void postSuccess() {
        // With the redeem date set, the check in the inventory listener will not redeem this
        // payment again.
        showMessage(R.string.exito, R.string.paquete_abonado_exitoso, 0, true);

        LocalPayment lastPayment = UserConfiguration.getInstance().getLastPayment();

        if (lastPayment != null){
            lastPayment.setRedeemDate( Calendar.getInstance().getTime());
            // mark the pending payment as redeemed
            UserConfiguration.getInstance().setLastPayment(lastPayment);

        }
    }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if(outState != null){
         outState.putBoolean(StoreActivity.FORM_IS_PROCESSING_PAYMENT, mHelperInUse);
      }
   }

   @Override
   protected void onRestoreInstanceState(Bundle savedInstanceState) {
      super.onRestoreInstanceState(savedInstanceState);
      if(savedInstanceState != null){
         mHelperInUse = savedInstanceState.getBoolean(StoreActivity.FORM_IS_PROCESSING_PAYMENT, false);
      }
    }

    
    
    // when we register the listener to the comprar package we will be here
    @Override
    public void onConsumeFinished(Purchase purchase, IabResult result) {
        // Only a successful consume leads to redemption; on failure the purchase stays owned, so
        // the next inventory query consumes it again.
        if (result.isSuccess()) {
            redeemPurchase(purchase);
        }
        else {
           hideLoading();
           showMessage(R.string.error, R.string.error_conectar_servidor, 0, true);
        }
    }
    
    @Override
    public void onPurchaseFinished(IabResult result, Purchase purchase) {
        if (result.isFailure()) {
           hideLoading();
           showMessage(R.string.error, R.string.error_conectar_servidor, 0, true);
        }
        else {
            // A purchase for any other SKU is ignored and the loading indicator is left showing.
            if (purchase.getSku().equals(PRODUCT_SKU_KEY)) {
                consumePackage(purchase);
            }
        }
       
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d("FG", "onActivityResult handled by IABUtil.");
        }
    }
    
    
}
