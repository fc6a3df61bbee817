/*
 * Binds to the identifier service and waits for its binder through a one-slot queue that the
 * connection callback fills. It then makes two raw binder transactions: the first reply is read as
 * the id string, the second as the limit-tracking flag. After a successful bind it always unbinds.
 * Callers get an AdInfo holding both values, or an exception.
 */
package com.velsavan.core.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Reads the advertising id from Google Play services' identifier service over its binder. It blocks,
 * so it must run off the main thread; without the service it throws.
 */
public class AdvertisingIdClient {
    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";

    public static class AdInfo {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        AdInfo(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTrackingEnabled;
        }
    }

    public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
        // Service connection callbacks arrive on the main thread, so waiting for the binder there
        // could never succeed; the check fails fast instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("getAdvertisingIdInfo cannot run on the main thread");
        }
        // Throws PackageManager.NameNotFoundException when the package is not installed, before
        // any bind is tried.
        context.getPackageManager().getPackageInfo(GMS_PACKAGE, 0);
        // Capacity one: only the first binder is kept, and offer drops any later one without
        // blocking.
        final BlockingQueue<IBinder> binders = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                if (service != null) binders.offer(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION).setPackage(GMS_PACKAGE);
        // A false return means nothing was bound, so no unbind is needed and the try/finally below
        // is never entered.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException("Google Play services identifier service not available");
        }
        try {
            // Waits at most 10 seconds; null means the connection callback never delivered a
            // binder.
            IBinder binder = binders.poll(10, TimeUnit.SECONDS);
            if (binder == null) throw new IOException("Google Play services identifier service timed out");
            Parcel idReply = transact(binder, 1, false);
            String id = idReply.readString();
            idReply.recycle();
            Parcel limitReply = transact(binder, 2, true);
            boolean limited = limitReply.readInt() != 0;
            limitReply.recycle();
            return new AdInfo(id, limited);
        } finally {
            context.unbindService(connection);
        }
    }

    private static Parcel transact(IBinder binder, int code, boolean withFlag) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            if (withFlag) data.writeInt(1);
            binder.transact(code, data, reply, 0);
            // Rethrows an exception the service wrote into the reply; otherwise the reply is
            // returned positioned at its first result value, and the caller must recycle it.
            reply.readException();
            return reply;
        } finally {
            data.recycle();
        }
    }
}
