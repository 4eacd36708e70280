/*
 * Defines a Binder callback that reports download state changes to another component, laid out
 * like an AIDL-generated interface. Stub runs on the receiving side: onTransact checks the
 * interface token, rebuilds the DownloadInfo, calls updateState, then writes the boolean result
 * and the possibly changed DownloadInfo into the reply. Proxy runs on the calling side; it writes
 * the same fields in the same order, reads the result, and copies the returned DownloadInfo back
 * into the object it was given, so the argument behaves as in-out. A 1/0 presence flag must
 * precede every DownloadInfo on both sides.
 */
package com.lormenia.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 *  다운로드 상태를 전달받기 위한 원격 콜백 인터페이스.
 */
public interface IDownloadServiceCallback extends IInterface {
    /**
     * Returns the receiver's boolean; changes the receiver makes to downInfo are carried back to
     * the caller.
     */
    boolean updateState(DownloadInfo downInfo, int state) throws RemoteException;

    public static abstract class Stub extends Binder implements IDownloadServiceCallback {
        /**
         * Token written by Proxy and checked by Stub; if the two strings differ, enforceInterface
         * throws a SecurityException.
         */
        private static final String DESCRIPTOR = "com.lormenia.common.service.IDownloadServiceCallback";

        /**
         * The only call code; every other code goes to Binder's default handling.
         */
        static final int TRANSACTION_updateState = (IBinder.FIRST_CALL_TRANSACTION + 0);

        public Stub() {
            // Registering the interface lets queryLocalInterface return this object directly to
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from the same process yields the Stub itself with no parceling; a remote binder
         * is wrapped in a Proxy, and null yields null.
         */
        public static IDownloadServiceCallback asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDownloadServiceCallback))) {
                return ((IDownloadServiceCallback)iin);
            }
            return new IDownloadServiceCallback.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // System query for the interface name, answered with the descriptor.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_updateState: {
                    data.enforceInterface(DESCRIPTOR);

                    DownloadInfo downInfo;
                    // A flag of 1 means a DownloadInfo follows; 0 means the argument was null.
                    if (0 != data.readInt()) {
                        downInfo = DownloadInfo.CREATOR.createFromParcel(data);
                    } else {
                        downInfo = null;
                    }

                    int state = data.readInt();
                    boolean _result = this.updateState(downInfo, state);
                    // The no-exception header must come first, because Proxy calls readException
                    // before it reads the result.
                    reply.writeNoException();
                    reply.writeInt(((_result) ? 1 : 0));
                    // Writing the object back after the call gives the in-out behaviour; the flag
                    // tells Proxy whether an object follows.
                    if (null != downInfo) {
                        reply.writeInt(1);
                        downInfo.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            // Unknown codes are passed to Binder, which handles the framework's own codes and
            // returns false for the rest.
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IDownloadServiceCallback {
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public boolean updateState(DownloadInfo downInfo, int state) throws RemoteException {
                // Both parcels come from a shared pool; the finally block returns them even when
                // transact throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);

                    if (null != downInfo) {
                        _data.writeInt(1);
                        downInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    _data.writeInt(state);
                    // Flags 0 make this a blocking call that waits for the reply.
                    mRemote.transact(Stub.TRANSACTION_updateState, _data, _reply, 0);
                    // Rethrows here any exception the receiving side reported in the reply header.
                    _reply.readException();
                    _result = (0 != _reply.readInt());

                    // Reads mirror onTransact's writes: result, then presence flag, then the
                    // object.
                    if (0 != _reply.readInt()) {
                        downInfo.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }
        }
    }
}
