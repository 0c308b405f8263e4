// Stand-in for an Answers event of the Fabric analytics SDK, which Maven Central doesn't serve.
package com.crashlytics.android.answers;

public class CustomEvent extends AnswersEvent<CustomEvent> {

    public CustomEvent(String eventName) {
        put("eventName", eventName);
    }
}
