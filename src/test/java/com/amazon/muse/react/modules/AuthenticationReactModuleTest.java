/*
 * Runs the authentication React module against the real sign-in stack under Robolectric. Setup
 * clears the app singletons and starts WorkManager, client config, Pinpoint and the account
 * manager. It then wires a React context whose muse.events.auth payloads are queued for the tests.
 * One test goes through launchLogin, the login activity, cookies, the access token and logout. The
 * other checks how failure codes are mapped and that signed-out calls resolve null. awaitAuthEvent
 * hands events out oldest first, so each test reads them in the order they were sent.
 */
package com.amazon.muse.react.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;


import com.amazon.muse.AppSingletons;
import com.amazon.muse.clientconfig.ClientConfigTestSupport;
import com.amazon.muse.BroadcastManager;
import com.amazon.muse.analytics.Pinpoint;
import com.amazon.muse.clientconfig.ClientConfig;
import com.amazon.muse.helpers.CookieHelper;
import com.amazon.muse.login.LoginActivity;
import com.amazon.muse.login.MAPMuseAccountManager;
import com.amazon.muse.settings.BasicUserPreferences;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AuthenticationReactModuleTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ReadableMap> authEvents = new CopyOnWriteArrayList<>();
    private AuthenticationReactModule module;
    private Activity host;

    @Before
    public void setUp() {
        // The app starts these once per process; each test is a fresh process here.
        AppSingletons.clear();
        // WorkManager starts before client config initializes, which runs on the next line.
        ClientConfigTestSupport.startWorkManager(app);
        ClientConfig.getInstance().initialize(app);
        // Skipped when a Pinpoint manager already exists, so it is set up at most once.
        if (Pinpoint.getInstance().getPinpointManager() == null) {
            Pinpoint.getInstance().initialize(app);
        }
        MAPMuseAccountManager.init(app);

        ReactApplicationContext reactContext = new ReactApplicationContext(app);
        // Set up on this same context before the module is built.
        CookieHelper.getInstance().initCookieHandler(reactContext);
        // Only auth events are kept; the copy-on-write list lets the test poll while events may be
        // added on other threads.
        reactContext.addDeviceEventListener((name, data) -> {
            if ("muse.events.auth".equals(name)) {
                authEvents.add((ReadableMap) data);
            }
        });
        // Real default SharedPreferences and a real BroadcastManager back the preferences, not
        // mocks.
        module = new AuthenticationReactModule(reactContext,
                new BasicUserPreferences(PreferenceManager.getDefaultSharedPreferences(app), new BroadcastManager(app)));
        module.initialize();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Resumed with a plain activity so launchLogin has something to start from; the started
        // intent is read from that activity's shadow.
        reactContext.onHostResume(host);
    }

    /** The app makes these once per process; each test plays a process of its own. */
    @After
    public void forgetAccountManager() {
        AppSingletons.clear();
    }

    @Test
    public void loginThroughLoginActivityThenLogout() throws Exception {
        // Nobody is signed in at the start.
        assertNull(MAPMuseAccountManager.getInstance().getAccount());

        module.launchLogin();
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // The captured intent is replayed into a real LoginActivity; setup runs create, start and
        // resume, which drive the sign-in.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, started).setup();

        // LOGIN_SUCCESS carries eventData as JSON text whose isAuthenticated is true.
        ReadableMap loggedIn = awaitAuthEvent();
        assertEquals("LOGIN_SUCCESS", loggedIn.getString("eventType"));
        assertTrue(new JSONObject(loggedIn.getString("eventData")).getBoolean("isAuthenticated"));
        // The login activity finishes itself with RESULT_OK.
        assertTrue(login.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login.get()).getResultCode());
        assertNotNull(MAPMuseAccountManager.getInstance().getAccount());

        // Read through the resolve helper; the cookie string must contain a session-token entry.
        String cookies = (String) resolve(module::getCookies);
        assertTrue(cookies, cookies.contains("session-token="));
        assertNotNull(resolve(module::getAccessToken));

        module.logout();
        assertEquals("LOGOUT_SUCCESS", awaitAuthEvent().getString("eventType"));
        assertNull(MAPMuseAccountManager.getInstance().getAccount());
        // After logout, cookies resolve to an empty string, not null.
        assertEquals("", resolve(module::getCookies));
    }

    @Test
    public void failuresSwapTheErrorCodesAndSignedOutCallsGetNoValues() throws Exception {
        // Logging out with nobody signed in fails, giving LOGOUT_FAILURE.
        module.logout();
        ReadableMap failed = awaitAuthEvent();
        assertEquals("LOGOUT_FAILURE", failed.getString("eventType"));
        // The sign-in service's legacy code becomes errorCode; its own code moves to accountErrorCode.
        assertEquals(failed.getInt("com.amazon.dcp.sso.ErrorCode"), failed.getInt("errorCode"));
        assertEquals(failed.getInt("com.amazon.map.error.errorCode"), failed.getInt("accountErrorCode"));
        // The two codes differ, so each key is shown to hold its own value rather than both
        // holding the same one.
        assertFalse(failed.getInt("errorCode") == failed.getInt("accountErrorCode"));
        // Signed out, getAccessToken resolves null; any reject would fail the test inside the
        // helper.
        assertNull(resolve(module::getAccessToken));

        // A LoginActivity with no intent signs in; a second one while already signed in gives
        // LOGIN_FAILURE, whose own code also lands in accountErrorCode.
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("LOGIN_SUCCESS", awaitAuthEvent().getString("eventType"));
        Robolectric.buildActivity(LoginActivity.class).setup();
        ReadableMap second = awaitAuthEvent();
        assertEquals("LOGIN_FAILURE", second.getString("eventType"));
        assertEquals(second.getInt("com.amazon.map.error.errorCode"), second.getInt("accountErrorCode"));
    }

    private ReadableMap awaitAuthEvent() throws InterruptedException {
        // Up to 1000 rounds of a main-looper idle plus a 10 ms sleep, about 10 seconds, before
        // failing.
        for (int i = 0; i < 1000 && authEvents.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (authEvents.isEmpty()) {
            fail("no muse.events.auth event");
        }
        // Removes the oldest event, so the next call sees the one after it.
        return authEvents.remove(0);
    }

    private interface PromiseMethod {
        void call(Promise promise);
    }

    /**
     * Calls the method with a promise whose reject fails the test, then reads the value right
     * after the call, so it only suits methods that resolve before returning; "unresolved" is
     * returned if resolve never ran.
     */
    private static Object resolve(PromiseMethod method) {
        Object[] value = {"unresolved"};
        method.call(new Promise() {
            @Override
            public void resolve(Object result) {
                value[0] = result;
            }

            @Override
            public void reject(String code, String message) {
                fail(message);
            }

            @Override
            public void reject(String code, Throwable throwable) {
                fail(code);
            }

            @Override
            public void reject(String code, String message, Throwable throwable) {
                fail(message);
            }

            @Override
            public void reject(Throwable throwable) {
                fail(throwable.toString());
            }
        });
        return value[0];
    }
}
