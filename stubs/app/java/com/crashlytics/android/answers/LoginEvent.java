// Stand-in for an Answers event of the Fabric analytics SDK, which Maven Central doesn't serve.
package com.crashlytics.android.answers;

public class LoginEvent extends AnswersEvent<LoginEvent> {

    public LoginEvent putSuccess(boolean success) {
        return put("success", success);
    }
}
