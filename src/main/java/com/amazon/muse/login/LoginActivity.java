/*
 * Activity that only hosts the account sign-in screen: on creation it hands itself to the account
 * manager, whose registration callback later sets its result and finishes it.
 */
package com.amazon.muse.login;

import android.app.Activity;
import android.os.Bundle;

import com.amazon.muse.logging.Logger;
import com.amazon.muse.logging.MuseLog;

public class LoginActivity extends Activity {

    private static final MuseLog logger = Logger.getLogger(LoginActivity.class);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.i("LoginActivity started.");
        MAPMuseAccountManager.getInstance().showLoginScreen(this);
    }
}
