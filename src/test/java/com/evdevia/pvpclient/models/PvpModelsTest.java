/*
 * Calls the pvpclient models directly, in the order the screens call them, against a server
 * started before each test. AppDriver.call records the callback's outcome as an array; the tests
 * read index 0 as the outcome name and index 1 as the result. The models are singletons that share
 * the saved preferences: token, credentials, current user and config all live there. So each test
 * checks both the outcome and what was saved or broadcast.
 */
package com.evdevia.pvpclient.models;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evdevia.bamboomobileui.AppDriver;
import com.evdevia.pvpclient.objects.PvpCategory;
import com.evdevia.pvpclient.objects.PvpConfig;
import com.evdevia.pvpclient.objects.PvpEntry;
import com.evdevia.pvpclient.objects.PvpLogin;
import com.evdevia.pvpclient.objects.PvpPackage;
import com.evdevia.pvpclient.objects.PvpUser;
import com.evdevia.pvpserver.PvpServerStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.*;

/** The models against the server stand-in, called as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class PvpModelsTest {
    private PvpServerStub server;
    /**
     * The application context, shared by every model singleton and the preferences.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private SharedPreferences_ prefs;
    private PvpTokenModel_ tokens;
    private PvpHelper helper;

    @Before
    public void setUp() {
        server = AppDriver.startServer();
        prefs = new SharedPreferences_(context);
        tokens = PvpTokenModel_.getInstance_(context);
        helper = PvpHelper_.getInstance_(context);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Counts the broadcasts of the action from now on. */
    private int[] receive(String action) {
        // A one-element array lets the anonymous receiver increment the count. The receiver stays
        // registered for the rest of the test.
        int[] count = {0};
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                count[0]++;
            }
        }, new IntentFilter(action));
        return count;
    }

    private Object[] login(String email, String password) {
        // Logs in the way the login screen does, through getToken with a PvpLogin.
        return AppDriver.call(PvpTokenModelCallback.class, cb -> tokens.getToken(new PvpLogin(email, password), cb));
    }

    private Object[] currentUser() {
        return AppDriver.call(PvpUserModelCallback.class, cb -> PvpUserModel_.getInstance_(context).getCurrentUser(cb));
    }

    private static List<String> ids(Object entries) {
        // Reduces an entry list to its ids, which keeps the order of the entries.
        return ((List<PvpEntry>) entries).stream().map(e -> e.id).collect(Collectors.toList());
    }

    @Test
    public void loginStoresSessionAndLogoutEndsIt() {
        int[] changes = receive("userLoginChanged");
        // The credentials are saved first, as the screens do, so the test can later check that
        // logout clears them.
        prefs.edit().loggedInUserId().put("demo@example.com").loggedInUserPass().put("password123").apply();
        assertEquals("tokenRequestSuccess", login("demo@example.com", "password123")[0]);
        assertTrue(tokens.isLoggedIn());
        // A successful token request sets the current user and sends exactly one userLoginChanged
        // broadcast.
        assertEquals("u1", helper.getCurrentUser().id);
        assertEquals(1, changes[0]);
        assertEquals("demo@example.com", ((PvpUser) currentUser()[1]).email);
        PvpIdentityHelper.setCurrentUser(null); // memory lost: the saved user is read back
        assertEquals("u1", helper.getCurrentUser().id);
        // The token is kept so it can be put back after logout.
        String token = prefs.token().get();

        // Logout clears the logged-in state, the current user in memory and in preferences, and
        // both saved credentials at once. The token is cleared later, so it is polled, and a
        // second broadcast follows.
        tokens.logout();
        assertFalse(tokens.isLoggedIn());
        assertNull(helper.getCurrentUser());
        assertEquals("", prefs.currentUser().get());
        assertEquals("", prefs.loggedInUserId().get() + prefs.loggedInUserPass().get());
        assertTrue(AppDriver.waitUntil(() -> prefs.token().get().isEmpty(), 10000));
        assertEquals(2, changes[0]);
        // The old token is refused once put back, so logout also ended it on the server.
        prefs.token().put(token);
        assertEquals("the server revoked the token", "userRequestFail", currentUser()[0]);
    }

    @Test
    public void currentUserWithoutTokenFailsWithoutACall() {
        PvpUserModel_.getInstance_(context).restService = null; // a call would throw and reach no callback
        // With no token saved, the model reports failure without a request.
        assertEquals("userRequestFail", currentUser()[0]);
    }

    @Test
    public void guestSessionByDeviceIdAndItsConversion() {
        int[] changes = receive("userLoginChanged");
        // A login by device id succeeds, yet isLoggedIn stays false. The current user is the
        // device's id.
        assertEquals("tokenRequestSuccess", AppDriver.call(PvpTokenModelCallback.class, tokens::loginUserByUDID)[0]);
        assertFalse(tokens.isLoggedIn());
        assertEquals("device-1", helper.getCurrentUser().id);
        assertEquals("device-1", ((PvpUser) currentUser()[1]).id);

        PvpUser user = PvpUser.build("new@example.com", "New", "Viewer", "secret1");
        // Converting the guest logs in as the new account and sends the second broadcast. After
        // logout, the new credentials log in, so the account was created on the server.
        assertEquals("tokenRequestSuccess", AppDriver.call(PvpTokenModelCallback.class, cb -> tokens.convertUserByUDIDToPVPUser(user, cb))[0]);
        assertTrue(tokens.isLoggedIn());
        assertEquals("new@example.com", helper.getCurrentUser().email);
        assertEquals(2, changes[0]);
        tokens.logout();
        assertEquals("tokenRequestSuccess", login("new@example.com", "secret1")[0]);
    }

    @Test
    public void refusedCallsAndADownServerReachTheFailCallbacks() {
        prefs.edit().loggedInUserId().put("demo@example.com").loggedInUserPass().put("wrong-pw").apply();
        // A refused login reaches the fail callback, drops the saved pair and leaves the model
        // logged out.
        assertEquals("tokenRequestFail", login("demo@example.com", "wrong-pw")[0]); // 401
        assertEquals("saved credentials dropped", "", prefs.loggedInUserId().get() + prefs.loggedInUserPass().get());
        assertFalse(tokens.isLoggedIn());

        // An entry built with only an id is used for the package lookup.
        PvpEntry free = new PvpEntry();
        free.id = "e1";
        // Registering an email that is already in use reaches userRequestFail.
        assertEquals("entryPackageRequestFail", AppDriver.call(PvpEntryPackageCallback.class, cb -> PvpEntryModel_.getInstance_(context).getPackage(free, cb))[0]); // 404
        PvpUser taken = PvpUser.build("demo@example.com", "Demo", "Again", "secret1");
        assertEquals("userRequestFail", AppDriver.call(PvpUserModelCallback.class, cb -> PvpUserModel_.getInstance_(context).registerUser(taken, cb))[0]); // 409

        // With the server stopped, the config fetch fails, and a new server is started for
        // tearDown.
        server.stop();
        assertEquals("configRequestFail", AppDriver.call(PvpConfigModelCallback.class, PvpConfigModel_.getInstance_(context)::getConfig)[0]);
        server = AppDriver.startServer();
    }

    @Test
    public void packagePurchaseUnlocksItsEntry() {
        PvpEntryModel_ entries = PvpEntryModel_.getInstance_(context);
        AppDriver.call(PvpConfigModelCallback.class, PvpConfigModel_.getInstance_(context)::getConfig); // purchases.encrypt
        // Logs in, then takes the first entry found by that search on page 1.
        login("demo@example.com", "password123");
        PvpEntry paid = ((List<PvpEntry>) AppDriver.call(PvpEntryModelCallback.class, cb -> entries.getEntries(1, "Laugh Lines", cb))[1]).get(0);
        // Before any purchase, verifying the entry fails.
        assertEquals("entryPurchaseFail", AppDriver.call(PvpEntryPurchaseCallback.class, cb -> entries.verifyPurchaseForEntryId(paid.id, cb))[0]);

        PvpPackage pack = (PvpPackage) AppDriver.call(PvpEntryPackageCallback.class, cb -> entries.getPackage(paid, cb))[1];
        assertEquals("package_p1", pack.getAndroidProductId());
        // The purchase names the package by its id and copies the package's price.
        HashMap<String, String> purchase = new HashMap<>();
        purchase.put("objectId", pack._id.getMongoId());
        purchase.put("price", pack.price);
        purchase.put("service", "7");
        assertEquals("userPurchaseSuccess", AppDriver.call(PvpUserModel.PvpUserPurchaseCallback.class,
                cb -> PvpUserModel_.getInstance_(context).finalizePurchase(purchase, cb))[0]);
        // After finalizePurchase succeeds, the same verification succeeds.
        assertEquals("entryPurchaseSuccess", AppDriver.call(PvpEntryPurchaseCallback.class, cb -> entries.verifyPurchaseForEntryId(paid.id, cb))[0]);
    }

    @Test
    public void entriesBySearchAndCategory() {
        PvpEntryModel_ entries = PvpEntryModel_.getInstance_(context);
        // The search on page 1 gives e4 and e5. Category 4 gives e2 and e3, the same entries the
        // tree test finds under Comedy.
        assertEquals(Arrays.asList("e4", "e5"), ids(AppDriver.call(PvpEntryModelCallback.class, cb -> entries.getEntries(1, "NATURE", cb))[1]));
        assertEquals(Arrays.asList("e2", "e3"), ids(AppDriver.call(PvpEntryModelCallback.class, cb -> entries.getEntriesByCategory("4", 1, cb))[1]));
    }

    @Test
    public void categoryTreeHoldsChildrenAndTheirEntries() {
        List<PvpCategory> tree = (List<PvpCategory>) AppDriver.call(PvpCategoryModelCallback.class,
                cb -> PvpCategoryModel_.getInstance_(context).getCategoryTree("0", cb))[1];
        assertEquals(Arrays.asList("Movies", "Shows"), tree.stream().map(c -> c.name).collect(Collectors.toList()));
        PvpCategory comedy = tree.get(0).children.get(1);
        assertEquals("Comedy", comedy.name);
        assertEquals(Arrays.asList("e2", "e3"), ids(comedy.entries));
        assertEquals(Arrays.asList("e4", "e5"), ids(tree.get(1).children.get(0).entries));
    }

    @Test
    public void configIsKeptForTheNextStartWithTheServerTimeOffset() {
        // A stale offset is saved first. After the config fetch the offset is about 0, within 2
        // seconds, so the fetch replaced it.
        prefs.serverTimeOffset().put(999L);
        assertEquals("configRequestSuccess", AppDriver.call(PvpConfigModelCallback.class, PvpConfigModel_.getInstance_(context)::getConfig)[0]);
        assertEquals(0, helper.getServerTimeOffset(), 2);
        PvpConfig late = helper.getConfig();
        // serverTime is in seconds. Set to an hour before now, setConfig gives an offset of now
        // minus serverTime, 3600 seconds, within 2.
        late.application.put("serverTime", System.currentTimeMillis() / 1000 - 3600);
        helper.setConfig(late);
        assertEquals("device clock an hour ahead", 3600, helper.getServerTimeOffset(), 2);

        server.stop();
        server = AppDriver.startServer(); // a new start: fresh singletons, same preferences
        PvpHelper restarted = PvpHelper_.getInstance_(context);
        assertNotSame(helper, restarted);
        // The new helper instance reads the plans and the instance id from the preferences that
        // the earlier fetch saved.
        assertEquals(Arrays.asList("monthly_plan", "yearly_plan"), restarted.getSubscriptionPlans());
        assertEquals("i1", restarted.getConfig().currentInstanceId);
    }
}
