/*
 * Defines the binder interface through which a client asks the download service to fetch or cancel
 * songs and files, cancel everything, and register for status callbacks. A client passes the
 * service's binder to Stub.asInterface; from another process it gets a Proxy that writes each
 * call's token and arguments into a Parcel and sends it with a numbered transaction. On the
 * service side, Stub.onTransact checks the token, reads the arguments back in the same order,
 * calls the matching method and writes an empty exception header into the reply. The write order
 * in each Proxy method, the read order in the matching case and the transaction numbers must stay
 * identical on both sides.
 */
package com.lormenia.common.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.lormenia.common.client.dosirak.SongElement;
import com.lormenia.common.client.ucloud.FileElement;

/**
 *  다운로드 요청과 취소, 상태 콜백 등록을 위한 원격 인터페이스.
 *
 * The type argument of the download requests is one of DownloadService.TYPE_*.
 */
public interface IDownloadService extends IInterface {
    /**
     * Sends the song element, or null, and the download type; the Proxy waits until the service's
     * method has returned.
     */
    void requestOllehMusicDownload(SongElement songElement, int type) throws RemoteException;

    void requestUcloudDownload(FileElement fileElement, int type) throws RemoteException;

    /**
     * Carries only the element, with no type argument.
     */
    void requestOllehMusicCancel(SongElement songElement) throws RemoteException;

    void requestUcloudCancel(FileElement fileElement) throws RemoteException;

    /**
     * The callback travels as a binder rather than as parcelled data, so the service can call back
     * into the client's process through it.
     */
    void registerCallback(IDownloadServiceCallback callback) throws RemoteException;

    void unregisterCallback(IDownloadServiceCallback callback) throws RemoteException;

    void requestCancelAllDownload() throws RemoteException;

    /**
     * Marshalled exactly like requestCancelAllDownload, with no arguments; at this level the two
     * differ only in their transaction number.
     */
    void requestCancelAllDownloadSync() throws RemoteException;

    /**
     * The service extends this class and supplies the eight methods, and incoming calls reach them
     * through onTransact.
     */
    public static abstract class Stub extends Binder implements IDownloadService {
        /**
         * Both sides must use this exact descriptor. enforceInterface rejects a transaction that
         * carries another token.
         */
        private static final String DESCRIPTOR = "com.lormenia.common.service.IDownloadService";

        /**
         * Each code is FIRST_CALL_TRANSACTION plus the method's position. Proxy and Stub must
         * share this numbering, or a call lands in the wrong case and its data is misread.
         */
        static final int TRANSACTION_requestOllehMusicDownload = (IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_requestUcloudDownload = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_requestOllehMusicCancel = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_requestUcloudCancel = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_registerCallback = (IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_unregisterCallback = (IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_requestCancelAllDownload = (IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_requestCancelAllDownloadSync = (IBinder.FIRST_CALL_TRANSACTION + 7);

        public Stub() {
            // Registering this object under the descriptor is what lets queryLocalInterface in
            // asInterface find it when client and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A null binder gives null. A binder in this process returns the Stub itself, so calls
         * skip marshalling. Otherwise the remote binder is wrapped in a Proxy.
         */
        public static IDownloadService asInterface(android.os.IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IDownloadService))) {
                return ((IDownloadService)iin);
            }
            return new IDownloadService.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The Stub is itself the Binder, so it is the object the service hands out to clients.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    // Answers the framework's descriptor query without a token check, so a client
                    // can learn which interface this binder implements.
                    reply.writeString(DESCRIPTOR);
                    return true;
                }

                case TRANSACTION_requestOllehMusicDownload: {
                    // Reads and checks the token that the Proxy wrote first; any other token makes
                    // it throw before an argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    SongElement songElement;
                    // A leading int tells whether the element follows. 0 means null.
                    if (0 != data.readInt()) {
                        // Must consume exactly what SongElement.writeToParcel wrote, or the type
                        // read next comes from the wrong position.
                        songElement = SongElement.CREATOR.createFromParcel(data);
                    } else {
                        songElement = null;
                    }
                    // Read after the element because the Proxy writes it after the element.
                    int type = data.readInt();
                    this.requestOllehMusicDownload(songElement, type);
                    // Marks the reply as holding no exception, so the Proxy's readException
                    // returns normally.
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_requestUcloudDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    FileElement fileElement;
                    // A leading int tells whether the element follows. 0 means null.
                    if (0 != data.readInt()) {
                        fileElement = FileElement.CREATOR.createFromParcel(data);
                    } else {
                        fileElement = null;
                    }
                    int type = data.readInt();
                    this.requestUcloudDownload(fileElement, type);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_requestOllehMusicCancel: {
                    data.enforceInterface(DESCRIPTOR);
                    SongElement songElement;
                    // A leading int tells whether the element follows. 0 means null.
                    if (0 != data.readInt()) {
                        songElement = SongElement.CREATOR.createFromParcel(data);
                    } else {
                        songElement = null;
                    }
                    this.requestOllehMusicCancel(songElement);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_requestUcloudCancel: {
                    data.enforceInterface(DESCRIPTOR);
                    FileElement fileElement;
                    // A leading int tells whether the element follows. 0 means null.
                    if (0 != data.readInt()) {
                        fileElement = FileElement.CREATOR.createFromParcel(data);
                    } else {
                        fileElement = null;
                    }
                    this.requestUcloudCancel(fileElement);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_registerCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder yields the binder that the Proxy wrote with
                    // writeStrongBinder, and asInterface turns it into a callback object the
                    // service can call.
                    IDownloadServiceCallback callback = IDownloadServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.registerCallback(callback);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_unregisterCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    IDownloadServiceCallback callback = IDownloadServiceCallback.Stub.asInterface(data.readStrongBinder());
                    this.unregisterCallback(callback);
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_requestCancelAllDownload: {
                    data.enforceInterface(DESCRIPTOR);
                    this.requestCancelAllDownload();
                    reply.writeNoException();
                    return true;
                }

                case TRANSACTION_requestCancelAllDownloadSync: {
                    data.enforceInterface(DESCRIPTOR);
                    this.requestCancelAllDownloadSync();
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here go to Binder.onTransact, which handles the framework's own
            // codes and returns false for unknown ones.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side: each method writes the token and its arguments, makes a blocking call and
         * rethrows any exception the service reported.
         */
        private static class Proxy implements IDownloadService {
            /**
             * Binder of the remote service; every call is sent through it.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Not part of IDownloadService; it reports the same descriptor that the Stub enforces.
             */
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void requestOllehMusicDownload(SongElement songElement, int type) throws RemoteException {
                // Both parcels come from the shared pool and go back to it in the finally block,
                // even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    // The token goes first because onTransact checks it before reading any
                    // argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The 1 or 0 flag lets onTransact rebuild a null element as null instead of
                    // reading an element that was never written.
                    if (null != songElement) {
                        _data.writeInt(1);
                        songElement.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(type);
                    // Flags 0 make this a two-way call: the thread waits for the service's reply,
                    // and a dead service process surfaces as a RemoteException.
                    mRemote.transact(Stub.TRANSACTION_requestOllehMusicDownload, _data, _reply, 0);
                    // Throws if the reply carries an exception header from the service; the header
                    // written by writeNoException lets it return.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestUcloudDownload(FileElement fileElement, int type) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (null != fileElement) {
                        _data.writeInt(1);
                        fileElement.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeInt(type);
                    // Same transaction shape as the song request, with the file element in the
                    // song element's place.
                    mRemote.transact(Stub.TRANSACTION_requestUcloudDownload, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestOllehMusicCancel(SongElement songElement) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (null != songElement) {
                        _data.writeInt(1);
                        songElement.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // No type is written here, which matches the cancel case in onTransact, as
                    // that case reads only the element.
                    mRemote.transact(Stub.TRANSACTION_requestOllehMusicCancel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestUcloudCancel(FileElement fileElement) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    if (null != fileElement) {
                        _data.writeInt(1);
                        fileElement.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_requestUcloudCancel, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void registerCallback(IDownloadServiceCallback callback) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder instead of failing on the client
                    // side.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void unregisterCallback(IDownloadServiceCallback callback) throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Marshalled the same way as registerCallback, so a null callback is again
                    // sent as a null binder.
                    _data.writeStrongBinder(((callback != null)) ? (callback.asBinder()) : (null));
                    mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestCancelAllDownload() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Only the token is written, yet the call still waits for the service to
                    // return.
                    mRemote.transact(Stub.TRANSACTION_requestCancelAllDownload, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void requestCancelAllDownloadSync() throws RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same shape as requestCancelAllDownload; only the transaction code tells the
                    // service which of the two was called.
                    mRemote.transact(Stub.TRANSACTION_requestCancelAllDownloadSync, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
