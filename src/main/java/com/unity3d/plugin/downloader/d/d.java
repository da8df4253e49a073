/*
 * Runs licence checks against the store app's licensing service over a raw binder. The method a
 * queues a new h with a random int, then either sends at once through a held binder or binds the
 * service, and onServiceConnected sends whatever is queued. A check moves from r to i when its
 * transaction goes out, and access$8300 retires it, unbinding once nothing is waiting or in
 * flight. A failed bind, a null binder or a send error fails the check through b with RETRY.
 */
package com.unity3d.plugin.downloader.d;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 许可检查器：绑定应用商店的许可服务，发出检查请求，应答交给校验器；
 * 找不到服务、服务出错或超时都走出错路径（RETRY，即拒绝）。
 */
public class d implements ServiceConnection {
    // 许可服务的 action，也是它的接口描述符；
    // checkLicense(long nonce, String packageName, IBinder listener) 为第一号事务（单向）
    static final String SERVICE = "com.android.vending.licensing.ILicensingService";
    static final int TIMEOUT_MS = 10000;
    private static final String TAG = "LicenseChecker";
    private static final SecureRandom RANDOM = new SecureRandom();

    // 解码后的公钥；解码失败时为 null，签名就无法核对
    final PublicKey c;
    // 进行中的检查
    final Set<h> i = new HashSet<>();
    // f（超时）与 g（应答）投递到这里
    final Handler o = new Handler(Looper.getMainLooper());
    private final Context k;
    private final b l;
    private final String p;
    private final String q;
    // 等待服务连上的检查
    private final List<h> r = new ArrayList<>();
    /**
     * The connected binder. It is null before connecting, after a disconnect and after z unbinds.
     */
    private IBinder s;

    public d(Context context, b policy, String encodedPublicKey) {
        this.k = context;
        this.l = policy;
        this.c = a(encodedPublicKey);
        this.p = context.getPackageName();
        String versionCode;
        try {
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(p, 0).versionCode);
        } catch (PackageManager.NameNotFoundException ex) {
            versionCode = "";
        }
        this.q = versionCode;
    }

    /**
     * 开始一次检查，结论交给 callback。
     */
    public synchronized void a(c callback) {
        r.add(new h(l, callback, RANDOM.nextInt(), p, q));
        // A binder from an earlier bind is reused, so back-to-back checks share one connection.
        if (s != null) {
            j();
            return;
        }
        Log.i(TAG, "Binding to licensing service.");
        boolean bound;
        try {
            // setPackage limits the bind to the store app. A SecurityException is treated the same
            // as a refused bind.
            bound = k.bindService(new Intent(SERVICE).setPackage("com.android.vending"), this,
                    Context.BIND_AUTO_CREATE);
        } catch (SecurityException ex) {
            bound = false;
        }
        if (!bound) {
            Log.e(TAG, "Could not bind to service.");
            // Unbinds before failing the queue, so that a later check starts a fresh bind.
            z();
            n();
        }
    }

    @Override
    public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        s = service;
        if (s == null) {
            Log.e(TAG, "No licensing service to talk to.");
            z();
            n();
            return;
        }
        j();
    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName name) {
        // 进行中的检查会超时，走出错路径
        Log.w(TAG, "Service disconnected.");
        s = null;
    }

    /**
     * 超时或服务出错：出错路径，不会是“允许”。
     */
    synchronized void b(h validator) {
        validator.a(b.RETRY);
    }

    /**
     * 结束一项检查；没有进行中或等待中的检查时断开服务。
     */
    static void access$8300(d checker, h validator) {
        synchronized (checker) {
            checker.i.remove(validator);
            // Unbinds only when no check is waiting or in flight and a binder is held, so a check
            // queued meanwhile keeps the connection.
            if (checker.i.isEmpty() && checker.r.isEmpty() && checker.s != null) {
                checker.z();
            }
        }
    }

    // 把等待中的检查发给服务
    private void j() {
        while (!r.isEmpty()) {
            h validator = r.remove(0);
            // Added to i before the transaction, so access$8300 can remove it whichever way the
            // check ends.
            i.add(validator);
            e pendingCheck = new e(this, validator);
            Parcel data = Parcel.obtain();
            try {
                // Written in the order of the service's checkLicense call described above: the
                // interface token, then the nonce, the package name and the listener binder.
                data.writeInterfaceToken(SERVICE);
                data.writeLong(validator.m);
                data.writeString(p);
                data.writeStrongBinder(pendingCheck);
                // FLAG_ONEWAY sends without waiting and without a reply parcel, so an answer can
                // only come back through the binder written above.
                s.transact(IBinder.FIRST_CALL_TRANSACTION, data, null, IBinder.FLAG_ONEWAY);
            } catch (RemoteException ex) {
                Log.w(TAG, "RemoteException in checkLicense call.", ex);
                // On a send error the check is failed with RETRY and then retired. If it was the
                // last check, retiring it unbinds.
                e.access$4500(pendingCheck);
                b(validator);
                access$8300(this, validator);
            } finally {
                data.recycle();
            }
        }
    }

    // 没有可用的服务：等待中的检查都走出错路径
    private void n() {
        // Copied and cleared first, so the queue is already empty while b fails each check and no
        // check is failed twice.
        List<h> waiting = new ArrayList<>(r);
        r.clear();
        for (h validator : waiting) {
            b(validator);
        }
    }

    private void z() {
        try {
            k.unbindService(this);
        } catch (IllegalArgumentException ex) {
            // 没有绑定成功时也会到这里
        }
        s = null;
    }

    private static PublicKey a(String encodedPublicKey) {
        try {
            // Any decoding failure, such as bad Base64 or a key that is not an X.509 RSA key,
            // gives null instead of throwing from the constructor.
            return KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(encodedPublicKey, Base64.DEFAULT)));
        } catch (Exception ex) {
            Log.e(TAG, "Could not decode the licence public key; every check will be refused.");
            return null;
        }
    }
}
