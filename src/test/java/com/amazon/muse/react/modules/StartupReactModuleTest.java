/*
 * Checks that StartupReactModule's getAsyncStartupData reports the account state under "auth",
 * before and after an account is registered. The singletons are cleared and MAPMuseAccountManager
 * is initialized before the module is built. authData runs the module call and waits on its
 * promise.
 */
package com.amazon.muse.react.modules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.amazon.muse.AppSingletons;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.identity.auth.device.api.SigninOption;
import com.amazon.muse.login.MAPMuseAccountManager;
import com.amazon.muse.react.JsPromise;
import com.facebook.react.bridge.ReactApplicationContext;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StartupReactModuleTest {

    @Test
    public void asyncStartupDataResolvesWithTheAuthState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppSingletons.clear();
        MAPMuseAccountManager.init(app);
        StartupReactModule module = new StartupReactModule(new ReactApplicationContext(app));

        assertFalse(authData(module).getBoolean("isAuthenticated"));

        // Signed in through the sign-in service, as its screen would do.
        new MAPAccountManager(app).registerAccountWithUI(null, SigninOption.WebviewSignin, new Bundle(), null).get();
        // The second call reads the state again, so the newly registered account is reported as
        // authenticated.
        assertTrue(authData(module).getBoolean("isAuthenticated"));
    }

    /**
     * Blocks on await until the module resolves, then parses the resolved JSON string and returns
     * its "auth" object.
     */
    private static JSONObject authData(StartupReactModule module) throws Exception {
        JsPromise promise = new JsPromise();
        module.getAsyncStartupData(promise);
        return new JSONObject((String) promise.await()).getJSONObject("auth");
    }
}
