/*
 * Keeps one Volley request queue for the whole process: getInstance builds the controller on its
 * first call and returns that same controller afterwards. Each request added here is tagged, so
 * cancelPendingRequests can drop every queued request that shares a tag in one call.
 */
package com.telbevex.cloudz.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Process-wide holder of the one Volley request queue, built on the application context.
 */
public class VolleyController {
    private static VolleyController instance;

    private RequestQueue requestQueue;

    private VolleyController(Context context) {
        // The queue is built on the application context, so it does not keep whichever context
        // first called getInstance.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static VolleyController getInstance(Context context) {
        return instance == null ? instance = new VolleyController(context) : instance;
    }

    public <T> void addToRequestQueue(Request<T> request, String tag) {
        request.setTag(tag);
        requestQueue.add(request);
    }

    public void cancelPendingRequests(String tag) {
        requestQueue.cancelAll(tag);
    }
}
