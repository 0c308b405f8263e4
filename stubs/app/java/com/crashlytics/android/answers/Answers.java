// Stand-in for Answers of the Fabric analytics SDK, which Maven Central doesn't serve.
package com.crashlytics.android.answers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps every event it is given, in order, until cleared.
 */
public class Answers {

    private static final Answers instance = new Answers();

    private final List<AnswersEvent<?>> events = new CopyOnWriteArrayList<AnswersEvent<?>>();

    /**
     * This stub always returns a fixed instance, while Answers looks its instance up among
     * Fabric's started kits.
     */
    public static Answers getInstance() {
        return instance;
    }

    public List<AnswersEvent<?>> events() {
        return events;
    }

    public void clearEvents() {
        events.clear();
    }

    public void logLogin(LoginEvent event) {
        events.add(event);
    }

    public void logSignUp(SignUpEvent event) {
        events.add(event);
    }

    public void logSearch(SearchEvent event) {
        events.add(event);
    }

    public void logContentView(ContentViewEvent event) {
        events.add(event);
    }

    public void logCustom(CustomEvent event) {
        events.add(event);
    }

    public void logAddToCart(AddToCartEvent event) {
        events.add(event);
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        events.add(event);
    }

    public void logPurchase(PurchaseEvent event) {
        events.add(event);
    }
}
