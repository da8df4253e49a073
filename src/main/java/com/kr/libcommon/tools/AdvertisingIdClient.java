package com.kr.libcommon.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The Google advertising id, asked of Google Play services' advertising id service over its
 * binder, once per process and off the main thread. "" while unknown, when Play services are
 * missing or when the user has limited ad tracking.
 */
public class AdvertisingIdClient {
    private static final String SERVICE_ACTION = "com.google.android.gms.ads.identifier.service.START";
    private static final String SERVICE_PACKAGE = "com.google.android.gms";
    private static final String SERVICE_DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int TRANSACTION_GET_ID = 1;
    private static final int TRANSACTION_IS_LIMIT_AD_TRACKING = 2;
    private static final String ZERO_ID = "00000000-0000-0000-0000-000000000000";
    private static final long CONNECT_TIMEOUT_SECONDS = 10;

    private static volatile String sGoogleAdid = "";
    private static boolean sFetchStarted;

    public static String getGoogleAdid() {
        return sGoogleAdid;
    }

    /**
     * Starts the look-up on a worker thread; later calls do nothing.
     */
    public static void fetchGoogleAdid(Context context) {
        if (context == null) {
            return;
        }
        synchronized (AdvertisingIdClient.class) {
            if (sFetchStarted) {
                return;
            }
            sFetchStarted = true;
        }
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        ThreadManager.runOnWorkThread(() -> {
            try {
                String id = queryAdid(appContext);
                sGoogleAdid = id == null || ZERO_ID.equals(id) ? "" : id;
            } catch (Throwable e) {
                LogUtil.e("advertising id: " + e);
            }
        });
    }

    private static String queryAdid(Context context) throws Exception {
        final LinkedBlockingQueue<Object> connected = new LinkedBlockingQueue<>(1);
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                connected.offer(service != null ? service : Boolean.FALSE);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(SERVICE_ACTION).setPackage(SERVICE_PACKAGE);
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            return null;
        }
        try {
            Object service = connected.poll(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            if (!(service instanceof IBinder)) {
                return null;
            }
            IBinder binder = (IBinder) service;
            if (isLimitAdTracking(binder)) {
                return null;
            }
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                data.writeInterfaceToken(SERVICE_DESCRIPTOR);
                binder.transact(TRANSACTION_GET_ID, data, reply, 0);
                reply.readException();
                return reply.readString();
            } finally {
                reply.recycle();
                data.recycle();
            }
        } finally {
            context.unbindService(connection);
        }
    }

    private static boolean isLimitAdTracking(IBinder binder) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(SERVICE_DESCRIPTOR);
            data.writeInt(1);
            binder.transact(TRANSACTION_IS_LIMIT_AD_TRACKING, data, reply, 0);
            reply.readException();
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
            data.recycle();
        }
    }
}
