/*
 * Drives the phone-verification widget end to end under Robolectric, against the local HTTP
 * servers that TestSupport starts. TutorialScreen launches SetNumberActivity, and confirming a
 * number starts CodeActivity. A right code then stores the number in the "hero" preferences,
 * whether it is typed, comes from the SMS link or is confirmed on VerifyActivity's web page. The
 * helpers chain in the order onboard, confirm, codeSent, pin and verify, and every code is read
 * from TestSupport.ringcaptcha.lastSms. Service answers arrive on the main looper, so each step
 * that depends on one waits in TestSupport.await, which idles the looper between polls.
 */
package com.eltavia.ringcaptcha;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.indiependent.hero.R;
import com.misaza.TestSupport;
import com.misaza.activities.TutorialScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's own preferences file, where a verified number ends up; the tests read first_time,
     * verified and phone from it.
     */
    private final SharedPreferences hero = app.getSharedPreferences("hero", 0);

    @Before
    public void services() throws Exception {
        TestSupport.startServices();
        // The servers outlive each test, so an earlier test's SMS is cleared here; otherwise pin()
        // could match an old code before the new one arrives.
        TestSupport.ringcaptcha.lastSms = null;
    }

    /** The widget as TutorialScreen.verifyNumber starts it. */
    private SetNumberActivity onboard() {
        Robolectric.buildActivity(TutorialScreen.class).setup().get().verifyNumber();
        // The intent that verifyNumber started is taken from the application's queue, and the
        // queue is then cleared so that later reads of the next started activity don't return it
        // again.
        Intent started = shadowOf(app).getNextStartedActivity();
        shadowOf(app).clearNextStartedActivities();
        // Building with the captured intent gives SetNumberActivity the extras that verifyNumber
        // put in it.
        return Robolectric.buildActivity(SetNumberActivity.class, started).setup().get();
    }

    /** Types the number, presses OK and confirms the number in the dialog. */
    private static void confirm(SetNumberActivity setNumber, String number) {
        ((EditText) setNumber.findViewById(R.id.textPhone)).setText(number);
        // OK only opens a confirmation dialog. Its positive button sends the code request, and
        // idling the main looper runs what that click posted.
        setNumber.findViewById(R.id.butOk).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The onboard flow up to CodeActivity, once the service has answered that it sent the code. */
    private CodeActivity codeSent(SetNumberActivity setNumber) throws Exception {
        // Entered without a country prefix; the code screen shows it as +12015550123, as the first
        // test asserts.
        confirm(setNumber, "2015550123");
        // CodeActivity is started for result by SetNumberActivity, so its intent comes from that
        // activity's shadow and not from the application's.
        CodeActivity code = Robolectric.buildActivity(CodeActivity.class,
                shadowOf(setNumber).getNextStartedActivityForResult().intent).setup().get();
        // isTokenActive turning true is taken as the service's answer that the code was sent; only
        // after that does lastSms hold the new code.
        TestSupport.await(RingcaptchaApplication::isTokenActive);
        return code;
    }

    private static String pin() {
        // Takes the first four digits that follow "code is" in the last SMS. The assertion fails
        // the test if the wording differs, and a null lastSms makes matcher throw
        // NullPointerException.
        Matcher matcher = Pattern.compile("code is (\\d{4})").matcher(TestSupport.ringcaptcha.lastSms);
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    /**
     * Only types and clicks: the outcome comes back from the service later, so callers await it.
     */
    private static void verify(CodeActivity code, String pin) {
        ((EditText) code.findViewById(R.id.textCode)).setText(pin);
        code.findViewById(R.id.butVerify).performClick();
    }

    private static String alertMessage() {
        // String.valueOf turns a null message into "null", so a caller polling with equals keeps
        // waiting instead of throwing.
        return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void onboardRefusesAWrongCodeThenVerifiesAndStoresTheNumber() throws Exception {
        SetNumberActivity setNumber = onboard();
        CodeActivity code = codeSent(setNumber);
        // The entered digits are shown with the +1 dialing code in front.
        assertEquals("+12015550123", text(code, R.id.textNumber));

        // Adds one to the real pin modulo 10000 and pads it to four digits, so it always differs
        // from the pin: 4821 gives 4822, and 9999 gives 0000.
        String wrong = String.format("%04d", (Integer.parseInt(pin()) + 1) % 10000);
        verify(code, wrong);
        String wrongCode = app.getString(R.string.ERROR_WRONG_CODE);
        // The refusal comes from the service, so the test polls for the alert text; the activity
        // stays open for another try.
        TestSupport.await(() -> alertMessage().equals(wrongCode));
        assertFalse(code.isFinishing());

        verify(code, pin());
        // Success finishes CodeActivity with RESULT_OK, writes first_time false, verified true and
        // the number, and opens Intercom's message composer.
        TestSupport.await(code::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(code).getResultCode());
        assertFalse(hero.getBoolean("first_time", true));
        assertTrue(hero.getBoolean("verified", false));
        assertEquals("+12015550123", hero.getString("phone", null));
        assertTrue(TestSupport.intercomCalls().contains("displayMessageComposer"));

        // Separately built activities are not linked, so CodeActivity's RESULT_OK is handed to
        // SetNumberActivity by hand, and SetNumberActivity finishes on it.
        shadowOf(setNumber).receiveResult(new Intent(app, CodeActivity.class), Activity.RESULT_OK, null);
        assertTrue(setNumber.isFinishing());
    }

    @Test
    public void backingOutReportsCancelAndStoresNothing() {
        SetNumberActivity setNumber = onboard();
        // Back on the number screen finishes it and logs "cancel" under the Ringcaptcha tag.
        // Nothing was verified, so first_time is never written and the key is absent.
        setNumber.onBackPressed();

        assertTrue(setNumber.isFinishing());
        assertTrue(ShadowLog.getLogsForTag("Ringcaptcha").stream().anyMatch(item -> item.msg.equals("cancel")));
        assertFalse(hero.contains("first_time"));
    }

    @Test
    public void theLinkInTheSmsVerifiesTheNumberOfTheLastRequest() throws Exception {
        codeSent(onboard());
        String sms = TestSupport.ringcaptcha.lastSms;
        Uri link = Uri.parse(sms.substring(sms.indexOf("hero://")));

        // An ACTION_VIEW intent on the link is how Android delivers it; TutorialScreen verifies
        // from it with no code typed.
        Robolectric.buildActivity(TutorialScreen.class, new Intent(Intent.ACTION_VIEW, link)).setup();

        // Verification goes through the service, so the test waits until first_time turns false.
        TestSupport.await(() -> !hero.getBoolean("first_time", true));
        assertEquals("+12015550123", hero.getString("phone", null));
    }

    @Test
    public void theNumberScreenPicksCountriesAndRefusesAnInvalidNumber() {
        SetNumberActivity setNumber = onboard();
        ((EditText) setNumber.findViewById(R.id.textDialingCode)).setText("+44");
        // Typing a dialing code selects its country in both the screen and
        // RingcaptchaApplication's current country.
        assertEquals("United Kingdom", text(setNumber, R.id.nombrepais));
        assertEquals("gb", RingcaptchaApplication.getCountry().getCode());
        ((EditText) setNumber.findViewById(R.id.textDialingCode)).setText("+44123456789012");
        // Extra digits after a known code still resolve to gb.
        assertEquals("gb", RingcaptchaApplication.getCountry().getCode());

        EditText phone = (EditText) setNumber.findViewById(R.id.textPhone);
        phone.setText("1234");
        // OK stays disabled for 4 digits but is enabled for 16, even though that number is then
        // refused on click with ERROR_INVALID_NUMBER.
        assertFalse(setNumber.findViewById(R.id.butOk).isEnabled());
        phone.setText("1234567890123456");
        assertTrue(setNumber.findViewById(R.id.butOk).isEnabled());
        setNumber.findViewById(R.id.butOk).performClick();
        assertEquals(app.getString(R.string.ERROR_INVALID_NUMBER), alertMessage());

        setNumber.findViewById(R.id.btnselectcountry).performClick();
        IntentForResult list = shadowOf(setNumber).getNextStartedActivityForResult();
        CountryListActivity countries = Robolectric.buildActivity(CountryListActivity.class, list.intent).setup().get();
        ListView listView = (ListView) countries.findViewById(R.id.countryList);
        // France is found through its dialing code, 33; its index in getCountries() is passed as
        // both the position and the id of the clicked row.
        int france = RingcaptchaApplication.getCountries().indexOf(RingcaptchaApplication.getCountries().findByDialingCode(33));
        listView.performItemClick(listView, france, france);
        assertTrue(countries.isFinishing());
        // The picker's result is delivered with no data, yet France then shows, so
        // SetNumberActivity reads the choice from RingcaptchaApplication's state and not from the
        // result intent.
        shadowOf(setNumber).receiveResult(list.intent, Activity.RESULT_OK, null);
        assertEquals("France", text(setNumber, R.id.nombrepais));
        assertEquals("+33", text(setNumber, R.id.textDialingCode));
    }

    @Test
    public void theBarAndThePrivacyLinkOpenHelp() {
        SetNumberActivity setNumber = onboard();
        // The action bar's custom view holds the help and back buttons. The help button opens
        // help_text in HelpActivity, and the privacy button opens privacy_policy.
        setNumber.getSupportActionBar().getCustomView().findViewById(R.id.helpBtt).performClick();
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, shadowOf(setNumber).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.help_text), text(help, R.id.helpText));

        setNumber.findViewById(R.id.privacyBtt).performClick();
        HelpActivity policy = Robolectric.buildActivity(HelpActivity.class, shadowOf(setNumber).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.privacy_policy), text(policy, R.id.helpText));

        assertTrue(setNumber.onOptionsItemSelected(new RoboMenuItem(R.id.menu_help)));
        assertEquals(HelpActivity.class.getName(), shadowOf(setNumber).getNextStartedActivity().getComponent().getClassName());

        // An error key the screen doesn't know falls back to ERROR_DEFAULT_MESSAGE.
        setNumber.showErrroMessage("NO_SUCH_ERROR");
        assertEquals(app.getString(R.string.ERROR_DEFAULT_MESSAGE), alertMessage());

        setNumber.getSupportActionBar().getCustomView().findViewById(R.id.backBtt).performClick();
        assertTrue(setNumber.isFinishing());
    }

    @Test
    public void widgetModeTakesTheServicesCountriesAndSendsTheCode() throws Exception {
        // Sets up the widget directly with a key and secret, without TutorialScreen. The activity
        // this starts is discarded, and SetNumberActivity is built without an intent.
        RingcaptchaApplication.onboard(app, "key", "secret", null);
        shadowOf(app).clearNextStartedActivities();
        SetNumberActivity setNumber = Robolectric.buildActivity(SetNumberActivity.class).setup().get();
        // The screen fetches its settings from the service, and a stored "features" entry marks
        // the answer. After that, the country list begins with ag and the current country is us.
        TestSupport.await(() -> RingcaptchaApplication.getPrefs().contains("features"));
        assertEquals("ag", RingcaptchaApplication.getCountries().getItem(0).getCode());
        assertEquals("us", RingcaptchaApplication.getCountry().getCode());

        confirm(setNumber, "2015550123");
        // Here the code screen starts only after the service answers. Polling with peek leaves the
        // intent in the queue for the get that follows.
        TestSupport.await(() -> shadowOf(setNumber).peekNextStartedActivityForResult() != null);
        IntentForResult codeStart = shadowOf(setNumber).getNextStartedActivityForResult();
        assertTrue(RingcaptchaApplication.isTokenActive());

        // Cancelling the code screen clears the phone field and keeps the number screen open.
        shadowOf(setNumber).receiveResult(codeStart.intent, Activity.RESULT_CANCELED, null);
        assertEquals("", text(setNumber, R.id.textPhone));
        assertFalse(setNumber.isFinishing());

        SetNumberActivity again = Robolectric.buildActivity(SetNumberActivity.class).setup().get();
        // While the token is active, a freshly built number screen goes straight on to
        // CodeActivity.
        assertEquals(CodeActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());

        // The first CodeActivity intent is reused; the pin sent before the cancel still verifies.
        CodeActivity code = Robolectric.buildActivity(CodeActivity.class, codeStart.intent).setup().get();
        verify(code, pin());
        TestSupport.await(code::isFinishing);
        shadowOf(setNumber).receiveResult(codeStart.intent, Activity.RESULT_OK, null);
        assertTrue(setNumber.isFinishing());
    }

    /** VerifyActivity on the service's page, once the page's script has called verify(redirectURL). */
    private static VerifyActivity verifyPage(IntentForResult verifyStart) throws Exception {
        // Robolectric's WebView runs no scripts. So the page the WebView was asked to load is
        // fetched over HTTP from the local server, its redirectURL is extracted, and the
        // activity's jsInterface verify method is called with it by reflection, as the page's
        // script would.
        VerifyActivity verify = Robolectric.buildActivity(VerifyActivity.class, verifyStart.intent).setup().get();
        WebView web = (WebView) verify.findViewById(R.id.webView);

        String page;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher redirect = Pattern.compile("redirectURL = '([^']*)'").matcher(page);
        assertTrue(redirect.find());
        Object js = shadowOf(web).getJavascriptInterface("jsInterface");
        Method verifyPage = js.getClass().getMethod("verify", String.class);
        // Lets the reflective call through even when the interface class isn't public.
        verifyPage.setAccessible(true);
        verifyPage.invoke(js, redirect.group(1));
        return verify;
    }

    private static void successPage(VerifyActivity verify) {
        WebView web = (WebView) verify.findViewById(R.id.webView);
        // Simulates a navigation to the success URL, which the activity's WebViewClient
        // intercepts.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://ringcaptcha.success/");
    }

    @Test
    public void verifyActivityVerifiesThePinOfItsPageAndReturnsOk() throws Exception {
        CodeActivity code = codeSent(onboard());
        code.findViewById(R.id.butVerifyPage).performClick();
        IntentForResult verifyStart = shadowOf(code).getNextStartedActivityForResult();
        VerifyActivity verify = verifyPage(verifyStart);
        // Half a second of looper time lets the work that verify(redirectURL) scheduled run before
        // the test polls for the stored number.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.await(() -> !hero.getBoolean("first_time", true));

        // The success page shows the thanks alert; two seconds of looper time later,
        // VerifyActivity finishes with RESULT_OK.
        successPage(verify);
        assertEquals(app.getString(R.string.thanks), alertMessage());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertTrue(verify.isFinishing());

        // CodeActivity finishes once it receives VerifyActivity's RESULT_OK.
        shadowOf(code).receiveResult(verifyStart.intent, Activity.RESULT_OK, null);
        assertTrue(code.isFinishing());
    }

    @Test
    public void verifyActivityWaitsForAnAnswerThatComesAfterTheSuccessPage() throws Exception {
        CodeActivity code = codeSent(onboard());
        code.findViewById(R.id.butVerifyPage).performClick();
        VerifyActivity verify = verifyPage(shadowOf(code).getNextStartedActivityForResult());
        // Here the success page arrives before the verification answer; the activity still ends
        // with RESULT_OK once the answer has been stored.
        successPage(verify);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.await(() -> !hero.getBoolean("first_time", true));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }
}
