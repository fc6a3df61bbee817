package com.velsavan.tracking.model.bo;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.velsavan.tracking.manager.TKManager;
import com.velsavan.tracking.manager.TKProviderManager;
import com.velsavan.tracking.wrapper.TKWrapper;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import standin.server.StandInServer;

/**
 * Starts the stand-in server, points SDKConstant at it and inits tracking once per process in
 * non-production, as the game does; the clientHTTP provider of tracking_config.json is pointed at
 * the server's free port.
 */
public class TrackingTestEnv {
    public static StandInServer server;

    public static StandInServer init() throws Exception {
        server = StandInServer.shared();
        System.setProperty("velsavan.server.url", server.url());
        if (!TKManager.isIsInitialized()) {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            TKWrapper.init(activity, false);
            TKProvider client = TKProviderManager.getInstance().getProvider("clientHTTP");
            client.providerModel.betaUrl = server.url() + "/client/beta";
            client.providerModel.prodUrl = server.url() + "/client/prod";
        }
        return server;
    }

    /** Waits up to 10 s for count items that match, and returns those found. */
    public static <T> List<T> await(Supplier<List<T>> items, Predicate<T> match, int count) throws InterruptedException {
        List<T> found = new ArrayList<>();
        for (int i = 0; i < 200; i++) {
            found.clear();
            for (T item : items.get()) if (match.test(item)) found.add(item);
            if (found.size() >= count) break;
            Thread.sleep(50);
        }
        return found;
    }

    /** The events named name that arrived at the path of the stand-in server. */
    public static List<JsonObject> awaitEvents(String path, String name, int count) throws InterruptedException {
        return await(() -> server.eventsAt(path), e -> name.equals(e.get("name").getAsString()), count);
    }

    public static List<JsonObject> awaitClientEvents(String name, int count) throws InterruptedException {
        return awaitEvents("/client/beta", name, count);
    }
}
