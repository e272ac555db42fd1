/*
 * Shows the splash layout, waits 700 ms, then plays the logo animation and, when it ends, decides
 * which screen comes next. If a passcode is stored, PasscodeActivity opens with that passcode and
 * an automatic-login flag; otherwise LoginActivity opens with an isAnimated flag. Either way the
 * activity finishes itself, so Back does not return to the splash.
 */
package no.ralmetix.vigilo.ui.library.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import no.ralmetix.vigilo.ui.library.R;
import no.ralmetix.vigilo.ui.library.helpers.PreferencesHelper;

public class SplashActivityAnimated extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity_animated_layout);

        // The Handler is created in onCreate, so it is bound to the main thread's looper and the
        // Runnable runs on the UI thread, where the logo view can be touched.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                final ImageView imgViewLogo = (ImageView) findViewById(R.id.imgViewLogo);

                Animation logoMoveAnimation = AnimationUtils.loadAnimation(SplashActivityAnimated.this, R.anim.splash_activity_animation);
                logoMoveAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // A value of -1 means no passcode is stored; any other value skips the
                        // login form and is passed on to PasscodeActivity.
                        int storedPasscode = PreferencesHelper.storedPasscode(SplashActivityAnimated.this);
                        if (storedPasscode != -1) {
                            Intent passcodeIntent = new Intent(SplashActivityAnimated.this, PasscodeActivity.class);
                            passcodeIntent.putExtra("automaticLogin", true);
                            passcodeIntent.putExtra("storedPasscode", storedPasscode);
                            startActivity(passcodeIntent);
                            finish();
                        } else {
                            Intent loginIntent = new Intent(SplashActivityAnimated.this, LoginActivity.class);
                            loginIntent.putExtra("isAnimated", true);
                            startActivity(loginIntent);
                            finish();
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                imgViewLogo.startAnimation(logoMoveAnimation);

            }
        }, 700);


    }


}
