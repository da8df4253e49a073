/*
 * Receives the service's answer for one check over Binder and hands it to the checker's o as a g,
 * while the f built here is scheduled on the same o from construction until access$4500 removes
 * it.
 */
package com.unity3d.plugin.downloader.d;

import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 一项进行中的检查：许可服务通过这个 Binder 送回应答（投递 g）；
 * 创建时即开始计时，超时则投递 f。
 */
final class e extends Binder {
    // 应答监听接口的描述符；verifyLicense(int responseCode, String signedData, String signature) 为第一号事务
    static final String LISTENER = "com.android.vending.licensing.ILicenseResultListener";

    final d a;
    final h b;
    private final f t;

    e(d checker, h validator) {
        this.a = checker;
        this.b = validator;
        this.t = new f(this, checker);
        // Keeping this exact f in t is what lets access$4500 cancel the scheduled run later; a
        // fresh f would not match the posted one.
        checker.o.postDelayed(t, d.TIMEOUT_MS);
    }

    static void access$4500(e pendingCheck) {
        pendingCheck.a.o.removeCallbacks(pendingCheck.t);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // Only the first transaction is handled here; any other code falls through to Binder's own
        // handling.
        if (code != FIRST_CALL_TRANSACTION) {
            return super.onTransact(code, data, reply, flags);
        }
        // The caller's descriptor is checked before anything is read; the int and the two strings
        // are then read in verifyLicense's parameter order, and the work is posted to a.o rather
        // than done on the Binder call.
        data.enforceInterface(LISTENER);
        a.o.post(new g(this, data.readInt(), data.readString(), data.readString()));
        return true;
    }
}
