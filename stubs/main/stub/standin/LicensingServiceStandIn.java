/*
 * Stand-in for the app store's licensing service (action
 * "com.android.vending.licensing.ILicensingService"), which is not on this machine. It always
 * refuses: each checkLicense request it is sent is answered NOT_LICENSED (code 1) through the
 * listener binder that came with it. The signed data repeats the request's nonce and package name;
 * there is no signature, as the stand-in holds no publisher key.
 */
package stub.standin;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class LicensingServiceStandIn extends Service {
    private static final String SERVICE = "com.android.vending.licensing.ILicensingService";
    private static final String LISTENER = "com.android.vending.licensing.ILicenseResultListener";
    private static final int NOT_LICENSED = 1;

    private final Binder binder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            if (code != FIRST_CALL_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(SERVICE);
            long nonce = data.readLong();
            String packageName = data.readString();
            IBinder listener = data.readStrongBinder();
            Parcel answer = Parcel.obtain();
            try {
                answer.writeInterfaceToken(LISTENER);
                answer.writeInt(NOT_LICENSED);
                // The signed data holds only response code, nonce and package name; the store's
                // also carries version code, user id and a timestamp, which LVL's response parser
                // expects.
                answer.writeString(NOT_LICENSED + "|" + nonce + "|" + packageName);
                answer.writeString(null);
                listener.transact(FIRST_CALL_TRANSACTION, answer, null, FLAG_ONEWAY);
            } finally {
                answer.recycle();
            }
            return true;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
