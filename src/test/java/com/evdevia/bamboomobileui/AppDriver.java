package com.evdevia.bamboomobileui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import org.robolectric.RuntimeEnvironment;
import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.RequestId;

import com.evdevia.bamboomobileui.util.BambooUiUtils_;
import com.evdevia.pvpserver.PvpServerStub;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * Runs the app as the launcher would under Robolectric: the server stand-in on the manifest's port,
 * real background threads for the models, and the main looper's clock moved along with them.
 */
public final class AppDriver {
    private static final String[] SINGLETONS = {
            "com.evdevia.pvpclient.models.PvpHelper_", "com.evdevia.pvpclient.models.PvpBaseModel_",
            "com.evdevia.pvpclient.models.PvpConfigModel_", "com.evdevia.pvpclient.models.PvpTokenModel_",
            "com.evdevia.pvpclient.models.PvpUserModel_", "com.evdevia.pvpclient.models.PvpCategoryModel_",
            "com.evdevia.pvpclient.models.PvpEntryModel_", "com.evdevia.pvpclient.models.PvpLiveEntryModel_",
            "com.evdevia.pvpclient.models.PvpChannelModel_", "com.evdevia.pvpclient.utils.PvpLocalizationHelper_",
            "com.evdevia.bamboomobileui.util.BambooUiUtils_"};

    private AppDriver() {
    }

    /**
     * Starts the server stand-in with fresh data, gives the device an id and drops the app's
     * singletons, which would otherwise outlive the Application of an earlier test.
     */
    public static PvpServerStub startServer() {
        resetSingletons();
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        return PvpServerStub.start(serverPort());
    }

    /** The port of the manifest's setting com.evdevia.pvpclient.pvpServerBaseUrl, which the app calls. */
    static int serverPort() {
        try {
            Context context = RuntimeEnvironment.getApplication();
            String url = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.evdevia.pvpclient.pvpServerBaseUrl");
            return Uri.parse(url).getPort();
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    static void resetSingletons() {
        for (String name : SINGLETONS) {
            try {
                Field field = Class.forName(name).getDeclaredField("instance_");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets background threads work while the main looper's clock moves on, until done or timeout. */
    public static boolean waitUntil(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /** Lets the app run for a while (real time for the threads, looper time for the UI). */
    public static void run(long millis) {
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() > end, millis + 1000);
    }

    /** Makes a model request with a callback of the type and waits for it: {method called, its first argument}. */
    public static <T> Object[] call(Class<T> type, Consumer<T> request) {
        Object[] got = new Object[2];
        request.accept(type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            got[1] = args != null ? args[0] : null;
            got[0] = method.getName();
            return null;
        })));
        if (!waitUntil(() -> got[0] != null, 15000)) {
            throw new AssertionError("no callback");
        }
        return got;
    }

    /**
     * Hands the billing helper the app uses the store's paid answer to the purchase of sku in progress,
     * before the looper runs the stand-in's own (cancelled) answer, which then finds none in progress.
     */
    public static void storeAnswersPaid(int requestCode, String sku) {
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", String.format(
                "{\"orderId\":\"GPA.%s\",\"productId\":\"%s\",\"purchaseTime\":%d,\"purchaseToken\":\"%s\"}",
                UUID.randomUUID(), sku, System.currentTimeMillis(), UUID.randomUUID()));
        if (!BambooUiUtils_.getInstance_(RuntimeEnvironment.getApplication()).getIabHelper()
                .handleActivityResult(requestCode, Activity.RESULT_OK, data)) {
            throw new AssertionError("no purchase in progress");
        }
    }

    /**
     * No Amazon Appstore here, so its SDK's service never answers: this answers the product request as the
     * store would (monthly_plan at $5.99, yearly_plan unavailable) to the listener the app registered with
     * the SDK, and returns that listener for the answers that follow.
     */
    public static PurchasingListener amazonStoreOffersMonthlyPlan() {
        PurchasingListener store = com.amazon.device.iap.internal.d.e().a(); // the SDK's PurchasingManager
        store.onProductDataResponse(new ProductDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL).setUnavailableSkus(Collections.singleton("yearly_plan"))
                .setProductData(Collections.singletonMap("monthly_plan", new ProductBuilder().setSku("monthly_plan").setProductType(ProductType.SUBSCRIPTION)
                        .setTitle("Amazon Monthly").setDescription("Every month").setPrice("$5.99").setSmallIconUrl("").build())).build());
        return store;
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /** Waits for `from` to start another activity, then starts that one as the system would. */
    public static Activity follow(Activity from, long timeoutMillis) {
        final Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null, timeoutMillis);
        if (next[0] == null) {
            return null;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next[0].getComponent().getClassName());
            return launch(type, next[0]);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
