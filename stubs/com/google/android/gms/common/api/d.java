/*
 * Stand-in for Google Play services' GoogleApiClient under its shrunk name: connecting reports
 * back on the main thread, as the real client does; the location calls go through
 * com.google.android.gms.location.d.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class d {

    /** ConnectionCallbacks: a(Bundle) onConnected, a(int) onConnectionSuspended */
    public interface b {
        void a(Bundle connectionHint);

        void a(int cause);
    }

    /** OnConnectionFailedListener */
    public interface c {
        void a(com.google.android.gms.common.a result);
    }

    /** Builder */
    public static class a {
        private final Context context;
        private b callbacks;

        public a(Context context) {
            this.context = context;
        }

        /** addConnectionCallbacks */
        public a a(b callbacks) {
            this.callbacks = callbacks;
            return this;
        }

        /** addOnConnectionFailedListener: this stand-in never fails to connect */
        public a a(c listener) {
            return this;
        }

        /** addApi */
        public a a(com.google.android.gms.location.d.Api api) {
            return this;
        }

        /** build */
        public d b() {
            return new d(context, callbacks);
        }
    }

    public final Context context;
    private final b callbacks;
    private boolean connecting, connected;

    d(Context context, b callbacks) {
        this.context = context;
        this.callbacks = callbacks;
    }

    /** connect */
    public void b() {
        connecting = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (!connecting) return;
                connecting = false;
                connected = true;
                if (callbacks != null) callbacks.a((Bundle) null);
            }
        });
    }

    /** disconnect */
    public void c() {
        connecting = false;
        connected = false;
    }

    /** isConnected */
    public boolean d() {
        return connected;
    }

    /** isConnecting */
    public boolean e() {
        return connecting;
    }
}
