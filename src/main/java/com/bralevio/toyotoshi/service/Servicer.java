/*
 * Small helper that wraps a context and starts background services from it. Here globalBadges
 * starts GlobalBadges, which refreshes the launcher icon count, and each call to with builds a new
 * wrapper.
 */
package com.bralevio.toyotoshi.service;

import android.content.Context;
import android.content.Intent;

public class Servicer {

    public static ServicerImpl with(Context context) {
        return new ServicerImpl(context);
    }

    public static class ServicerImpl {
        private final Context context;

        public ServicerImpl(Context context) {
            this.context = context;
        }

        public void globalBadges() {
            Intent i = new Intent(context, GlobalBadges.class);
            context.startService(i);
        }
    }
}
