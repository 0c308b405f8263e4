/*
 * Robolectric tests for the paid-subscription step of sign-up, run against a stub server whose
 * mobile config is set to require a paid subscription. Each test goes from the login screen
 * through the registration form to the subscription screen. It then picks a plan from the list and
 * injects the store's answer, either through AppDriver.storeAnswersPaid or by calling the Amazon
 * SDK's PurchasingListener callbacks directly. Results are checked on the activities (finishing,
 * result codes, the next screen) and on the server, by logging in through the token model and by
 * asking whether entry e3 is unlocked.
 */
package com.evdevia.bamboomobileui.view;

import android.os.Build;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.internal.model.UserDataResponseBuilder;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.evdevia.bamboobilling.iab_utils.IabHelper;
import com.evdevia.bamboomobileui.AppDriver;
import com.evdevia.bamboomobileui.R;
import com.evdevia.pvpclient.models.PvpEntryModel_;
import com.evdevia.pvpclient.models.PvpEntryPurchaseCallback;
import com.evdevia.pvpclient.models.PvpTokenModel_;
import com.evdevia.pvpclient.models.PvpTokenModelCallback;
import com.evdevia.pvpclient.objects.PvpLogin;
import com.evdevia.pvpserver.PvpServerStub;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import static com.evdevia.bamboomobileui.view.BambooRegistrationActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BambooPaidSubscriptionActivityTest {
    /**
     * A fresh stub server for each test; its config JSON is edited in place before any screen
     * reads it.
     */
    PvpServerStub server;
    /**
     * Read when JUnit builds the test instance, before any test overwrites the static field, so
     * tearDown can put the real value back.
     */
    String manufacturer = Build.MANUFACTURER;

    @Before public void setUp() {
        // The mobile node is a Jackson ObjectNode, so the flag can be set directly; it is set
        // before any activity launches so that a valid sign-up reaches the subscription screen.
        server = AppDriver.startServer();
        ((ObjectNode) server.config().get("mobile")).put("paidSubscriptionRequired", true);
    }

    @After public void tearDown() {
        server.stop();
        // Test purchases are held statically by IabHelper, so they are cleared here to keep one
        // test's purchase from leaking into the next.
        IabHelper.clearTestPurchases();
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", manufacturer);
    }

    /** Sign Up, a valid form, then the subscription screen it opens. */
    private BambooPaidSubscriptionActivity subscriptionScreen(BambooLoginActivity login) {
        BambooRegistrationActivity reg = signUp(login);
        fill(reg, "Pat", "Paid", "pat@example.com", "secret1", "secret1");
        // The cast fails the test if the screen the form opens within 5000 ms is not the
        // subscription screen.
        return (BambooPaidSubscriptionActivity) AppDriver.follow(reg, 5000);
    }

    private static String title(ListView list, int position) {
        // Builds the row from the adapter with no convertView instead of reading a laid-out child,
        // so this works even for rows that are not on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.subscription_item_title)).getText().toString();
    }

    private static void choose(ListView list, int position) {
        // The freshly built row is passed as the clicked view, and the position is used for both
        // position and id, which is enough to fire the list's item-click listener.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Logs in through the app's token model; null when refused. */
    private static Boolean logIn(String email) {
        // A one-element array lets the anonymous callback store an answer that the polling loop
        // can see; null means no answer has arrived yet.
        Boolean[] result = new Boolean[1];
        PvpTokenModel_.getInstance_(RuntimeEnvironment.getApplication()).getToken(new PvpLogin(email, "secret1"), new PvpTokenModelCallback() {
            public void tokenRequestSuccess() { result[0] = true; }
            public void tokenRequestFail() { result[0] = false; }
        });
        // A refusal yields false; null comes back only when neither callback fires within 10 s,
        // and callers' assertTrue/assertFalse then throw on unboxing it.
        AppDriver.waitUntil(() -> result[0] != null, 10000);
        return result[0];
    }

    /** Whether the server holds a purchase that opens the paid entry e3 for the session's user. */
    private static boolean subscribed() {
        Boolean[] result = new Boolean[1];
        // Uses whatever session the app's models currently hold, so it only means something after
        // a sign-up or a login has stored one.
        PvpEntryModel_.getInstance_(RuntimeEnvironment.getApplication()).verifyPurchaseForEntryId("e3", new PvpEntryPurchaseCallback() {
            public void entryPurchaseSuccess() { result[0] = true; }
            public void entryPurchaseFail() { result[0] = false; }
        });
        AppDriver.waitUntil(() -> result[0] != null, 10000);
        return result[0];
    }

    @Test public void aPaidPlanRegistersTheAccountWithThePurchase() {
        BambooLoginActivity login = loginScreen(server);
        BambooRegistrationActivity reg = signUp(login);
        fill(reg, "Pat", "Paid", "pat@example.com", "secret1", "secret1");
        BambooPaidSubscriptionActivity paid = (BambooPaidSubscriptionActivity) AppDriver.follow(reg, 5000);
        assertEquals("pat@example.com", paid.user.email);
        // Plans load asynchronously; waiting for exactly two rows makes sure both are bound before
        // their titles are read.
        assertTrue(AppDriver.waitUntil(() -> paid.plan_list_listview.getCount() == 2, 5000));
        assertEquals("Monthly Plan", title(paid.plan_list_listview, 0));
        assertEquals("Yearly Plan", title(paid.plan_list_listview, 1));
        choose(paid.plan_list_listview, 1);
        // Position 1 is the yearly plan; the store then answers paid for the yearly_plan SKU under
        // the subscription screen's purchase request code.
        AppDriver.storeAnswersPaid(BambooPaidSubscriptionActivity.ACTIVITY_REQUEST_CODE_PURCHASE, "yearly_plan");
        assertTrue(AppDriver.waitUntil(paid::isFinishing, 10000));
        // Robolectric does not pass results between activities by itself, so each finished
        // screen's result is handed back by hand, innermost first: subscription to registration,
        // then registration to login.
        returnResult(reg, paid);
        assertTrue(reg.isFinishing());
        returnResult(login, reg);
        assertTrue(AppDriver.follow(login, 10000) instanceof BambooGalleryActivity_);
        assertTrue(subscribed());
    }

    @Test public void anUnpaidPlanCreatesNoAccount() {
        BambooPaidSubscriptionActivity paid = subscriptionScreen(loginScreen(server));
        assertTrue(AppDriver.waitUntil(() -> paid.plan_list_listview.getCount() == 2, 5000));
        choose(paid.plan_list_listview, 0);
        // The monthly plan is chosen but the store never answers, so two seconds later the screen
        // must still be open and the server must refuse a login for the address.
        AppDriver.run(2000);
        assertFalse(paid.isFinishing());
        assertFalse(logIn("pat@example.com"));
    }

    @Config(qualifiers = "television")
    @Test public void onTvOnlyAmazonDevicesWithPaidSubscriptionsOfferSignUp() {
        // On a television configuration with the real manufacturer, the sign-up button is hidden.
        assertEquals(View.GONE, loginScreen(server).sign_up_button.getVisibility());
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
        // A new login screen is launched after the override so the visibility check reflects the
        // Amazon manufacturer.
        assertEquals(View.VISIBLE, AppDriver.launch(BambooLoginActivity_.class).sign_up_button.getVisibility());
    }

    @Test public void amazonPlansAndPurchasesGoThroughTheAmazonStore() {
        // Set before the subscription screen is created, so the screen takes the Amazon store
        // path.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Amazon");
        BambooPaidSubscriptionActivity paid = subscriptionScreen(loginScreen(server));
        // The returned listener is what the test calls directly to play the store's part for the
        // rest of the method.
        PurchasingListener store = AppDriver.amazonStoreOffersMonthlyPlan();
        UserData user = new UserDataBuilder().setUserId("amzn-user").setMarketplace("US").build();
        // A successful user-data answer is what lets the plan list fill; the next line expects
        // exactly the one offered plan.
        store.onUserDataResponse(new UserDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(UserDataResponse.RequestStatus.SUCCESSFUL).setUserData(user).build());
        assertEquals(1, paid.plan_list_listview.getCount());
        assertEquals("Amazon Monthly", title(paid.plan_list_listview, 0));
        choose(paid.plan_list_listview, 0);

        // A FAILED purchase response must leave the screen open.
        store.onPurchaseResponse(new PurchaseResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(PurchaseResponse.RequestStatus.FAILED).setUserData(user).build());
        AppDriver.run(1000);
        assertFalse(paid.isFinishing());

        // A SUCCESSFUL response with a subscription receipt for monthly_plan completes sign-up:
        // the screen finishes with result code 1, and the account can then log in and is entitled
        // to e3.
        store.onPurchaseResponse(new PurchaseResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(PurchaseResponse.RequestStatus.SUCCESSFUL).setUserData(user)
                .setReceipt(new ReceiptBuilder().setReceiptId("r-1").setSku("monthly_plan")
                        .setProductType(ProductType.SUBSCRIPTION).setPurchaseDate(new Date()).build()).build());
        assertTrue(AppDriver.waitUntil(paid::isFinishing, 10000));
        assertEquals(1, shadowOf(paid).getResultCode());
        assertTrue(logIn("pat@example.com"));
        assertTrue(subscribed());
    }
}
