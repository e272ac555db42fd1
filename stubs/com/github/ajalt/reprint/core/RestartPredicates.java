// Stand-in for the Reprint fingerprint library, which no registry here serves: whether a failed
// authentication goes on listening.
package com.github.ajalt.reprint.core;

public class RestartPredicates {
    public interface RestartPredicate {
        boolean invoke(AuthenticationFailureReason reason, int restartCount);
    }

    public static RestartPredicate neverRestart() {
        return new RestartPredicate() {
            @Override
            public boolean invoke(AuthenticationFailureReason reason, int restartCount) {
                return false;
            }
        };
    }
}
