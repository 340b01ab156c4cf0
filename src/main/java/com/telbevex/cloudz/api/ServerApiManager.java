/*
 * Forwards every execute call unchanged to the ServerApiVolleyManager instance, and is itself used
 * through a lazily created single instance.
 */
package com.telbevex.cloudz.api;

import android.content.Context;

import java.util.Map;

public class ServerApiManager {
    private static ServerApiManager instance;

    public static ServerApiManager getInstance() {
        return instance == null ? instance = new ServerApiManager() : instance;
    }

    public void execute(ServerApiMethod method, 
        Map<String, String> parameters, Context context) {
        ServerApiVolleyManager.getInstance().execute(method, parameters, context);
    }
}
