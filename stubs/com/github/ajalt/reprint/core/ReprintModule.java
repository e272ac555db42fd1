// Stand-in for the Reprint fingerprint library, which no registry here serves: one kind of
// fingerprint hardware.
package com.github.ajalt.reprint.core;

import android.os.CancellationSignal;

public interface ReprintModule {
    int tag();

    boolean isHardwarePresent();

    boolean hasFingerprintRegistered();

    void authenticate(CancellationSignal cancellationSignal, AuthenticationListener listener, RestartPredicates.RestartPredicate restartPredicate);
}
