/*
 * Stand-in for the phone verification service that the widget in com.eltavia.ringcaptcha calls,
 * with its sessions in memory; it takes any non-empty key. POST <key>/captcha gives a token;
 * POST <key>/code/sms makes a random 4-digit PIN that expires and prints the SMS it would send;
 * POST <key>/verify checks the PIN; GET <key>/verification?token= is the page that
 * VerifyActivity loads. Answers are {"status":"SUCCESS",...} or {"status":"ERROR","message":NAME}.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class RingcaptchaStandIn extends StandIn {
    /** The app's link in the SMS, which TutorialScreen's intent filter takes. */
    public static final String LINK = "hero://verify?pin=";
    private static final long LIFETIME = 300;

    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** The text of the last SMS, as the phone would show it. */
    public volatile String lastSms;

    private static class Session {
        String pin;
        long expires;
    }

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/", 3);
        String action = path.length == 3 && !path[1].isEmpty() ? path[2] : "";
        if (action.equals("verification")) {
            page(exchange, path[1], exchange.getRequestURI().getQuery().replace("token=", ""));
            return;
        }
        JsonObject request = body(exchange);
        Session session = sessions.get(text(request, "token"));
        JsonObject answer = new JsonObject();
        answer.addProperty("status", "SUCCESS");
        String error = null;
        if (action.equals("captcha")) {
            String token = UUID.randomUUID().toString();
            sessions.put(token, new Session());
            answer.addProperty("token", token);
            answer.addProperty("features", "sms,verification_page");
            answer.add("countries", countries());
        } else if (action.equals("code/sms") || action.equals("verify")) {
            String phone = text(request, "phone");
            if (text(request, "api_key").isEmpty()) {
                error = "ERROR_INVALID_API_KEY";
            } else if (session == null || (action.equals("verify") && session.pin == null)) {
                error = "ERROR_INVALID_TOKEN";
            } else if (action.equals("code/sms") && !phone.matches("\\+\\d{6,16}")) {
                error = "ERROR_INVALID_NUMBER";
            } else if (action.equals("code/sms")) {
                newPin(session);
                lastSms = "Your code is " + session.pin + ". Or open " + LINK + session.pin;
                System.out.println("SMS to " + phone + ": " + lastSms);
                answer.addProperty("expires_in", LIFETIME);
            } else if (System.currentTimeMillis() > session.expires) {
                error = "ERROR_CODE_EXPIRED";
            } else if (!session.pin.equals(text(request, "code"))) {
                error = "ERROR_WRONG_CODE";
            }
        } else {
            send(exchange, 404, error("not found"));
            return;
        }
        if (error != null) {
            answer.addProperty("status", "ERROR");
            answer.addProperty("message", error);
        }
        send(exchange, 200, answer);
    }

    /** The verification page: its script gives the PIN of the token in redirectURL. */
    private void page(HttpExchange exchange, String key, String token) throws IOException {
        Session session = sessions.get(token);
        if (session == null) {
            send(exchange, 404, "text/html", "<p>Unknown token</p>");
            return;
        }
        if (session.pin == null || System.currentTimeMillis() > session.expires) {
            newPin(session);
        }
        String redirect = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/" + key
                + "/done?token=" + token + "&pin=" + session.pin;
        send(exchange, 200, "text/html", "<html><body><script>var redirectURL = '" + redirect + "';</script>"
                + "<p>Your number is being verified.</p><a href=\"http://ringcaptcha.success/\">Done</a></body></html>");
    }

    private void newPin(Session session) {
        session.pin = String.format("%04d", random.nextInt(10000));
        session.expires = System.currentTimeMillis() + LIFETIME * 1000;
    }

    private static String text(JsonObject request, String name) {
        return request.has(name) && !request.get(name).isJsonNull() ? request.get(name).getAsString() : "";
    }

    /** Every region the service sends SMS to, in the order of their dialing codes. */
    private static JsonArray countries() {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        List<String> regions = new ArrayList<>(util.getSupportedRegions());
        regions.sort(Comparator.comparingInt(util::getCountryCodeForRegion).thenComparing(Comparator.naturalOrder()));
        JsonArray list = new JsonArray();
        regions.forEach(list::add);
        return list;
    }
}
