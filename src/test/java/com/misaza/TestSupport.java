/*
 * Keeps the two servers in static fields, with ringcaptcha doubling as the "already started" flag,
 * so they are created only on the first startServices call. The later calls only reset the backend
 * address that the app reads from a system property.
 */
package com.misaza;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.eltavia.ringcaptcha.RingcaptchaApplication;
import com.misaza.activities.HeroApplication;

import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.ParseStandIn;
import standin.RingcaptchaStandIn;

/** What the tests and the start share: the stand-ins of stubs/, and waiting for their answers. */
public final class TestSupport {
    public static RingcaptchaStandIn ringcaptcha;
    public static ParseStandIn backend;
    public static String backendUrl;

    /** Starts the stand-ins once, on 127.0.0.1, and points the app's settings at them. */
    public static void startServices() throws IOException {
        if (ringcaptcha == null) {
            ringcaptcha = new RingcaptchaStandIn();
            System.setProperty(RingcaptchaApplication.URL_PROPERTY, ringcaptcha.start() + "/");
            backend = new ParseStandIn();
            backendUrl = backend.start();
        }
        // Reset on every call because EmptyScreenTest points this property at a dead port, and a
        // test that fails midway could leave it there.
        System.setProperty(HeroApplication.BACKEND_PROPERTY, backendUrl);
    }

    /** Runs the main looper until the condition holds: Volley answers there from its threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // Allows up to 1000 rounds of idling and then sleeping 10 ms, about 10 s in all. The
        // condition is checked after each idle, so an answer that was already posted counts in the
        // first round.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no answer in 10 s");
    }

    /** The calls that the Intercom stand-in logged. */
    public static List<String> intercomCalls() {
        List<String> calls = new ArrayList<>();
        // Reads Robolectric's log buffer, which Robolectric resets between tests, so only this
        // test's calls show.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Intercom")) {
            calls.add(item.msg);
        }
        return calls;
    }
}
