// Stand-in for Reprint's Samsung Pass module, whose Samsung SDK no registry here serves: Samsung
// Pass hardware is never present here, so Reprint keeps Android's FingerprintManager.
package com.github.ajalt.reprint.module.spass;

import android.content.Context;
import android.os.CancellationSignal;

import com.github.ajalt.reprint.core.AuthenticationListener;
import com.github.ajalt.reprint.core.Reprint;
import com.github.ajalt.reprint.core.ReprintModule;
import com.github.ajalt.reprint.core.RestartPredicates;

public class SpassReprintModule implements ReprintModule {
    private static final int TAG = 2;

    public SpassReprintModule(Context context, Reprint.Logger logger) {
        logger.log("Samsung Pass is not available on this device");
    }

    @Override
    public int tag() {
        return TAG;
    }

    @Override
    public boolean isHardwarePresent() {
        return false;
    }

    @Override
    public boolean hasFingerprintRegistered() {
        return false;
    }

    @Override
    public void authenticate(CancellationSignal cancellationSignal, AuthenticationListener listener, RestartPredicates.RestartPredicate restartPredicate) {
        // This is not reached through the stub Reprint, whose registerModule keeps no module
        // without hardware; the library's module runs a Samsung Pass scan here.
        throw new UnsupportedOperationException("Samsung Pass is not available");
    }
}
