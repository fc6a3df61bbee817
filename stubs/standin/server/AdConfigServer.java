package standin.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.velsavan.crypto.EncryptionManager;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * Stand-in for the ad config server's routes of StandInServer (the ad service can't be had). Each
 * request and answer is in EncryptionManager's form. /api3/ad_config answers the config it is given
 * (or an error given in its place), with the partners that a ban rule matches for the request's
 * deviceModel and partnerVersions marked "banned"; /api3/floors answers {"floors": the floors it is
 * given}; /api3/admin/list_ad_config lists the infos of the configs it holds for the asked appId (an
 * error for none), and /api3/admin/get_ad_config answers the held config of the asked
 * experiment_group_id. Ad events posted to the BI base's /ads are kept as StandInServer's posted
 * events.
 */
public class AdConfigServer {

    private JsonObject adConfig = error("no ad config");
    private JsonObject floors;
    private final List<String[]> banRules = new CopyOnWriteArrayList<>();
    private final Map<Integer, JsonObject[]> heldConfigs = new ConcurrentHashMap<>();
    private final Map<String, List<JsonObject>> requests = new ConcurrentHashMap<>();

    AdConfigServer(StandInServer server) {
        // The rules that the ad screens' config self-tests expect.
        addBanRule("admob", "testrule-1-device", null);
        addBanRule("facebook", "testrule-3-device", "5.5.0");
        route(server, "/api3/ad_config", this::configAnswer);
        route(server, "/api3/floors", request -> {
            if (floors == null) return error("no floors");
            JsonObject answer = new JsonObject();
            answer.add("floors", floors);
            return answer;
        });
        route(server, "/api3/admin/list_ad_config", request -> {
            JsonArray infos = new JsonArray();
            for (JsonObject[] held : heldConfigs.values()) {
                if (held[0].get("appId").equals(request.get("appId"))) infos.add(held[0]);
            }
            return infos.isEmpty() ? error("no ad config held for " + request.get("appId")) : infos;
        });
        route(server, "/api3/admin/get_ad_config", request -> {
            JsonObject[] held = heldConfigs.get(request.get("experiment_group_id").getAsInt());
            return held == null ? error("no such config") : held[1];
        });
    }

    /** The config (or {"error": ...}) that /api3/ad_config answers. */
    public void setAdConfig(JsonObject config) {
        adConfig = config;
    }

    public void setFloors(JsonObject floors) {
        this.floors = floors;
    }

    /** Bans the partner for requests from the device model (null: any) whose version of it is below belowVersion (null: any). */
    public void addBanRule(String partner, String deviceModel, String belowVersion) {
        banRules.add(new String[]{partner, deviceModel, belowVersion});
    }

    /** Holds a config under its info ({appId, platform, experiment_group_id, adgroup_id, configVersion, ...}). */
    public void holdConfig(JsonObject info, JsonObject config) {
        heldConfigs.put(info.get("experiment_group_id").getAsInt(), new JsonObject[]{info, config});
    }

    /** The decrypted requests that reached the route ending with this suffix, in arrival order. */
    public List<JsonObject> requestsAt(String routeSuffix) {
        return requests.getOrDefault(routeSuffix, new ArrayList<>());
    }

    private JsonObject configAnswer(JsonObject request) {
        JsonObject answer = adConfig.deepCopy();
        if (!answer.has("partners")) return answer;
        String deviceModel = request.has("deviceModel") ? request.get("deviceModel").getAsString() : "";
        JsonObject versions = request.has("partnerVersions") ? request.getAsJsonObject("partnerVersions") : new JsonObject();
        for (JsonElement element : answer.getAsJsonArray("partners")) {
            JsonObject partner = element.getAsJsonObject();
            String name = partner.get("name").getAsString();
            boolean banned = partner.has("banned") && partner.get("banned").getAsBoolean();
            for (String[] rule : banRules) {
                banned |= rule[0].equals(name) && (rule[1] == null || rule[1].equals(deviceModel))
                        && (rule[2] == null || (versions.has(name) && !versions.get(name).isJsonNull()
                        && compareVersions(versions.get(name).getAsString(), rule[2]) < 0));
            }
            partner.remove("banned");
            if (banned) partner.addProperty("banned", true);
        }
        return answer;
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0,
                    i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0);
            if (c != 0) return c;
        }
        return 0;
    }

    /** Registers a route that decrypts the request, keeps it and answers in EncryptionManager's form. */
    private void route(StandInServer server, String suffix, Function<JsonObject, JsonElement> answer) {
        server.addRoute(suffix, (path, body) -> {
            try {
                JsonObject request = JsonParser.parseString(EncryptionManager.getInstance().decryptJson(body)).getAsJsonObject();
                requests.computeIfAbsent(suffix, k -> new CopyOnWriteArrayList<>()).add(request);
                return EncryptionManager.getInstance().encryptJson(answer.apply(request).toString());
            } catch (GeneralSecurityException e) {
                throw new IllegalArgumentException("not in EncryptionManager's form", e);
            }
        });
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }
}
