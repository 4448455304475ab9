/*
 * Stand-in for the backend that EmptyScreen calls, Parse's REST API at /1/classes/UserProfile,
 * with its records in memory. It refuses a request without the X-Parse-Application-Id and
 * X-Parse-REST-API-Key headers. POST stores a record and answers 201 with its objectId and
 * createdAt; PUT .../<objectId> updates that record and answers updatedAt, or 404.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ParseStandIn extends StandIn {
    private static final String PATH = "/1/classes/UserProfile";

    /** The records by objectId. */
    public final Map<String, JsonObject> records = new ConcurrentHashMap<>();

    @Override
    protected void answer(HttpExchange exchange) throws IOException {
        // Only the headers' presence is checked, so any values pass; Parse rejects keys that don't
        // match the app.
        if (exchange.getRequestHeaders().getFirst("X-Parse-Application-Id") == null
                || exchange.getRequestHeaders().getFirst("X-Parse-REST-API-Key") == null) {
            send(exchange, 401, error("unauthorized"));
            return;
        }
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String now = Instant.now().toString();
        JsonObject answer = new JsonObject();
        if (method.equals("POST") && path.equals(PATH)) {
            // The ID is the first ten characters of a random UUID, hyphen included, unlike Parse's
            // ten alphanumeric characters.
            String objectId = UUID.randomUUID().toString().substring(0, 10);
            JsonObject record = body(exchange);
            record.addProperty("createdAt", now);
            records.put(objectId, record);
            answer.addProperty("objectId", objectId);
            answer.addProperty("createdAt", now);
            send(exchange, 201, answer);
        } else if (method.equals("PUT") && path.startsWith(PATH + "/")) {
            JsonObject record = records.get(path.substring(PATH.length() + 1));
            if (record == null) {
                send(exchange, 404, error("object not found for update"));
                return;
            }
            for (Map.Entry<String, JsonElement> field : body(exchange).entrySet()) {
                record.add(field.getKey(), field.getValue());
            }
            record.addProperty("updatedAt", now);
            answer.addProperty("updatedAt", now);
            send(exchange, 200, answer);
        } else {
            send(exchange, 404, error("not found"));
        }
    }
}
