/*
 * Runs a purchase dialog for an entry. It themes the dialog, offers login when the user is signed
 * out, and works out which entry and package to sell. The entry comes from the caller, or else
 * from the currently playing or live entry. Its package is fetched or reused, and the package's
 * Android product id seeds a child BambooProductListFragment. That child reports plans, selection
 * and purchase results back here. A successful store purchase is finalized through the user model,
 * and the outcome reaches the dialog listener as SUCCESS or FAILURE.
 */
package com.evdevia.bamboomobileui.view;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.answers.AddToCartEvent;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.StartCheckoutEvent;
import com.evdevia.bamboomobileui.R;
import com.evdevia.bamboomobileui.util.BambooSubscriptionPlan;
import com.evdevia.pvpclient.models.PvpEntryModel;
import com.evdevia.pvpclient.models.PvpEntryPackageCallback;
import com.evdevia.pvpclient.models.PvpTokenModel;
import com.evdevia.pvpclient.models.PvpUserModel;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpPackage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment (resName = "fragment_bamboo_purchase")
public class BambooPurchaseFragment extends BambooDialogFragment implements PvpEntryPackageCallback, BambooProductListFragment.BambooProductListener, PvpUserModel.PvpUserPurchaseCallback {

    // Either field may be set by the caller before display. When entryPackage is preset, no
    // package request is made.
    public PvpPackage entryPackage;
    public PvpEntry entry;

    @ViewById
    FrameLayout product_list_fragment;
    @ViewById
    RelativeLayout purchase_dialog_main_view;
    @ViewById
    TextView content_not_purchased_title;
    @ViewById
    TextView content_not_purchased_description;

    @ViewById
    Button login_button;
    @ViewById
    Button subscribe_button;

    @Bean
    PvpEntryModel entryModel;

    @Bean
    PvpTokenModel tokenModel;

    BambooProductListFragment productListFragment;

    // Set through the child list's selection callback. subscribe_button buys this plan.
    BambooSubscriptionPlan selectedProduct;

    // The package's Android product id. The child list queries only this one id.
    private String productId = null;

    @Bean
    PvpUserModel userModel;


    @AfterViews
    @Override
    void afterViews() {

        super.afterViews();

        purchase_dialog_main_view.setBackgroundColor(Color.parseColor(pvpHelper.getBackgroundColorHexString()));

        content_not_purchased_title.setTextColor(Color.parseColor(pvpHelper.getPrimaryColorHexString()));
        content_not_purchased_description.setTextColor(Color.parseColor(pvpHelper.getPrimaryColorHexString()));

        login_button.setBackground(uiUtils.getSelectableItemDrawable(pvpHelper.getPrimaryColorHexString(),pvpHelper.getPrimaryHighlightColorHexString()));

        subscribe_button.setBackground(uiUtils.getSelectableItemDrawable(pvpHelper.getSecondaryColorHexString(),pvpHelper.getSecondaryHighlightColorHexString()));

        login_button.setText(localizationHelper.localizedString("Login").toUpperCase());

        // The login button stays INVISIBLE while logged in. Its click handler checks visibility,
        // so a click then does nothing.
        if (tokenModel.isLoggedIn()){
            login_button.setVisibility(View.INVISIBLE);
        } else {
            login_button.setVisibility(View.VISIBLE);
        }

        // A caller-supplied entry skips this whole block, so no package is loaded and no product
        // list appears from here.
        if (entry == null){

            entry = uiUtils.getCurrentlyPlayingEntry();

            // if no entry, check if live stream is playing and create entry from live stream
            if (entry == null && uiUtils.getCurrentlyPlayingLiveEntry()!=null){
                entry = PvpEntry.initFromLiveEntry(uiUtils.getCurrentlyPlayingLiveEntry());
            }

            if (entry != null) {
                // Entries with a non-empty googleEventProduct skip the package flow, so no product
                // list appears for them.
                if (entry.info.googleEventProduct == null || entry.info.googleEventProduct.equals("")) {
                    processPackage();
                }
            }

        }

    }

    private void processPackage(){

        // A fetched package arrives through the callback. A preset one is passed straight to the
        // same success method, so both are handled alike.
        if (entryPackage == null)
            entryModel.getPackage(entry,this);
        else
            entryPackageRequestSuccess(entryPackage);

    }

    @UiThread
    public void displayProductList(){

        List<String> productIds = new ArrayList<>();
        productIds.add(productId);

        // productType "8" replaces the list's default, so purchases made here carry that type in
        // their info.
        productListFragment = BambooProductListFragment.newInstance(productIds);
        productListFragment.listener = this;
        productListFragment.productType = "8";

        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.product_list_fragment, productListFragment);

        // commit throws once state has been saved. The fallback commits anyway, which may be lost
        // on recreation, and a second failure is ignored.
        try {
            ft.commit();
        } catch (Exception e) {
            try {
                ft.commitAllowingStateLoss();
            } catch (Exception ee){
            }
        }

    }

    @Click
    void login_button(){

        if (login_button.getVisibility() == View.VISIBLE) {

            Intent intent = new Intent(getActivity(), BambooLoginActivity_.class);
            intent.setAction(BambooLoginActivity.ACIVITY_INTENT_ACTION_LOGIN_MODAL);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivityForResult(intent, BambooLoginActivity.ACTIVITY_REQUEST_CODE_MODAL);

        }

    }

    @Click
    void subscribe_button(){

        if (subscribe_button.getVisibility() == View.VISIBLE) {

            try  {
                // The analytics calls are wrapped so that a price string that fails to parse
                // cannot stop the purchase below. For example, a price of "4.99" is logged as 4.99
                // USD.
                Answers.getInstance().logAddToCart(new AddToCartEvent()
                        .putItemPrice(BigDecimal.valueOf(Double.parseDouble(entryPackage.price)))
                        .putCurrency(Currency.getInstance("USD"))
                        .putItemName(entryPackage.name)
                        .putItemType(productListFragment.productType)
                        .putItemId(entryPackage._id.getMongoId())
                        .putCustomAttribute("ProductId", selectedProduct.productId));

                Answers.getInstance().logStartCheckout(new StartCheckoutEvent()
                        .putCustomAttribute("name", entryPackage.name)
                        .putCustomAttribute("type", productListFragment.productType)
                        .putCurrency(Currency.getInstance("USD"))
                        .putTotalPrice(BigDecimal.valueOf(Double.parseDouble(entryPackage.price)))
                        .putItemCount(1));
            } catch (Exception e) {

            }

            // The package's id, not the configured instance id, becomes the purchased object's id.
            productListFragment.buyProduct(selectedProduct, entryPackage._id.getMongoId());

        }

    }

    @Override
    public void entryPackageRequestSuccess(PvpPackage entryPackage) {

        System.out.println("got entry package");

        this.entryPackage = entryPackage;

        // An empty or missing product id leaves the dialog with no product list and no subscribe
        // price.
        productId = entryPackage.getAndroidProductId();

        if (productId != null && productId.length() > 0) {

            displayProductList();

        }

    }


    @Override
    public void entryPackageRequestFail() {

        System.out.println("no package found");

    }

    @Override
    public void onProductSelected(BambooSubscriptionPlan product) {

        selectedProduct = product;

    }

    @Override
    public void onProductPurchaseSuccess(HashMap<String,String> purchaseInfo) {

        System.out.println("purchase success");

        try {
            Answers.getInstance().logPurchase(new PurchaseEvent()
                    .putItemType(productListFragment.productType)
                    .putCurrency(Currency.getInstance("USD"))
                    .putItemName(entryPackage.name)
                    .putItemPrice(BigDecimal.valueOf(Double.parseDouble(entryPackage.price)))
                    .putItemId(entryPackage._id.getMongoId())
                    .putSuccess(true));
        } catch (Exception e) {

        }

        // The user model's callbacks, userPurchaseSuccess and userPurchaseFail, decide the dialog
        // result.
        userModel.finalizePurchase(purchaseInfo, this);

    }

    @Override
    public void onProductInfoRetrieved(List<BambooSubscriptionPlan> products) {

        System.out.println("got info");

        // Only the first plan's price labels the button, for example the localized word in upper
        // case followed by " ($4.99)". Selecting index 0 sets selectedProduct through
        // onProductSelected.
        subscribe_button.setText(localizationHelper.localizedString("Subscribe").toUpperCase() + " (" + products.get(0).price + ")");
        uiUtils.fadeIn(subscribe_button);
        productListFragment.setSelectedProduct(0);

    }

    @Override
    public void onProductPurchaseFail() {

        System.out.println("purchase fail");

        try {
            Answers.getInstance().logPurchase(new PurchaseEvent()
                    .putItemType(productListFragment.productType)
                    .putCurrency(Currency.getInstance("USD"))
                    .putItemName(entryPackage.name)
                    .putItemPrice(BigDecimal.valueOf(Double.parseDouble(entryPackage.price)))
                    .putItemId(entryPackage._id.getMongoId())
                    .putSuccess(false)
                    .putCustomAttribute("productId",entryPackage.getAndroidProductId()));
        } catch (Exception e) {

        }
        // A store failure ends the flow as FAILURE without calling the user model.
        if (listener!=null)
            listener.onDialogFragmentDismiss(BambooDialogFragment.BambooDialogFragmentListener.BambooDialogFragmentResult.FAILURE);


    }

    @Override
    public void userPurchaseSuccess() {

        if (listener!=null)
            listener.onDialogFragmentDismiss(BambooDialogFragment.BambooDialogFragmentListener.BambooDialogFragmentResult.SUCCESS);

    }

    @Override
    public void userPurchaseFail() {

        System.out.println("purchase fail");

        if (listener!=null)
            listener.onDialogFragmentDismiss(BambooDialogFragment.BambooDialogFragmentListener.BambooDialogFragmentResult.FAILURE);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 3:
                // Code 3 matches the list fragment's purchase request. The result is forwarded to
                // that fragment, which passes it on to its billing helper.
                productListFragment.onActivityResult(requestCode, resultCode, data);
                break;
            default:
        }
    }


}
