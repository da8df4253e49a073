/*
 * Defines a cross-process call, callFunction, that takes two strings and returns a string over
 * Android Binder. Stub is the receiving side: a concrete subclass supplies callFunction, and
 * onTransact unpacks each incoming Parcel into that call and writes the result back. asInterface
 * gives callers either the local Stub itself, when the binder lives in the same process, or a
 * Proxy that packs the arguments into a Parcel and sends them through transact. Both sides must
 * write and read the descriptor token and the two strings in the same order. A process-wide
 * fallback implementation can be registered once, and the proxy uses it when a transaction reports
 * that it was not handled.
 */
package com.kr.libcommon;

import android.os.IBinder;
import android.os.RemoteException;

public interface IWebAidlInterface extends android.os.IInterface
{
    abstract class Stub extends android.os.Binder implements com.kr.libcommon.IWebAidlInterface
    {
        /**
         * Token written at the head of every request and checked on arrival; it is also the answer
         * to INTERFACE_TRANSACTION. If it changes on only one side, every call fails the check.
         */
        private static final java.lang.String DESCRIPTOR = "com.kr.libcommon.IWebAidlInterface";

        /**
         * Caller and receiver must agree on this code; it is the first code available for user
         * calls.
         */
        static final int TRANSACTION_callFunction = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub()
        {
            // Registering under DESCRIPTOR makes queryLocalInterface return this object, so
            // callers in the same process skip parceling altogether.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static com.kr.libcommon.IWebAidlInterface asInterface(android.os.IBinder obj)
        {
            // A null binder yields null rather than a proxy.
            if ((obj == null))
            {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // Same-process case: the cast object is returned, and calls then run directly with no
            // Parcel involved.
            if (((iin != null) && (iin instanceof com.kr.libcommon.IWebAidlInterface)))
            {
                return ((com.kr.libcommon.IWebAidlInterface) iin);
            }
            // Remote case: a new Proxy wraps the binder on each call, so repeated calls return
            // distinct proxy objects.
            return new com.kr.libcommon.IWebAidlInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder()
        {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
        {
            switch (code)
            {
                case INTERFACE_TRANSACTION:
                {
                    // Answers descriptor queries without checking any token.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_callFunction:
                {
                    // Throws if the request does not start with DESCRIPTOR, so the call never runs
                    // for a mismatched interface.
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0;
                    // Reads action first and then callbackName, mirroring the order in which
                    // Proxy.callFunction writes them.
                    _arg0 = data.readString();
                    java.lang.String _arg1;
                    _arg1 = data.readString();
                    java.lang.String _result = this.callFunction(_arg0, _arg1);
                    // The no-exception header comes before the result because the proxy calls
                    // readException before it reads the string.
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                default:
                {
                    // Codes other than the two above go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        private static class Proxy implements com.kr.libcommon.IWebAidlInterface
        {
            /**
             * Process-wide fallback shared by all proxies, set only through setDefaultImpl.
             */
            public static com.kr.libcommon.IWebAidlInterface sDefaultImpl;
            /**
             * Binder that each request is sent to, and that asBinder returns.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote)
            {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder()
            {
                return mRemote;
            }

            public java.lang.String getInterfaceDescriptor()
            {
                return DESCRIPTOR;
            }

            @Override
            public java.lang.String callFunction(java.lang.String action, java.lang.String callbackName) throws android.os.RemoteException
            {
                // Both parcels come from the pool and are recycled in finally, including on the
                // early return through the fallback.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try
                {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(action);
                    _data.writeString(callbackName);
                    // Flags 0 make this a blocking call that waits for the reply; false means the
                    // remote side did not handle the code.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_callFunction, _data, _reply, 0);
                    // The fallback is used only when the transaction was unhandled and a default
                    // is registered. Otherwise readException rethrows any exception the remote
                    // side wrote.
                    if (!_status && getDefaultImpl() != null)
                    {
                        return getDefaultImpl().callFunction(action, callbackName);
                    }
                    _reply.readException();
                    // The returned string may be null if the remote side wrote null.
                    _result = _reply.readString();
                }
                finally
                {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }

        /**
         * One-shot registration. A null impl returns false and leaves the fallback unset, but any
         * call after a successful one throws, even with null.
         */
        public static boolean setDefaultImpl(com.kr.libcommon.IWebAidlInterface impl)
        {
            if (Proxy.sDefaultImpl != null)
            {
                throw new java.lang.IllegalStateException("setDefaultImpl() called twice");
            }
            if (impl != null)
            {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }

        public static com.kr.libcommon.IWebAidlInterface getDefaultImpl()
        {
            return Proxy.sDefaultImpl;
        }
    }

    /**
     * No-op implementation: callFunction returns null, and asBinder returns null, so it is not
     * backed by any binder.
     */
    class Default implements IWebAidlInterface
    {
        @Override
        public String callFunction(String action, String callbackName) throws RemoteException
        {
            return null;
        }

        @Override
        public IBinder asBinder()
        {
            return null;
        }
    }

    /**
     * Takes an action and a callback name and returns a string result; over a proxy it throws
     * RemoteException if the transport fails.
     */
    public java.lang.String callFunction(java.lang.String action, java.lang.String callbackName) throws android.os.RemoteException;

}
