/*
 * LayoutUpdater is the Runnable that FloatToast.refresh posts to the main thread, calling the
 * toast's updateView through a back-reference. The nested proxy sends calls to a remote IBinder,
 * one transaction code per method, each writing the interface token and arguments, calling
 * transact synchronously, rethrowing any remote exception and reading one int reply. Both parcels
 * are taken from the pool and always recycled in a finally block.
 */
package app.toast;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class LayoutUpdater implements Runnable {
    final FloatToast toast;

    LayoutUpdater(FloatToast toast) {
        this.toast = toast;
    }

    @Override
    public void run() {
        // Runs on the main looper because FloatToast posts it on its main-thread handler.
        toast.updateView();
    }

    /**
     * Transaction codes are fixed per method: setTuningMode 1, setTuningLevel 2, getTuningValue 3,
     * getStatus 4, setEnabled 5; they must match what the remote side expects.
     */
    private static class GameTuningProxy implements IInterface {
        private IBinder remote;

        GameTuningProxy(IBinder remote) {
            this.remote = remote;
        }

        public int setTuningMode(int tuningMode) throws RemoteException {
            // Parcels come from a shared pool and must be recycled, which the finally block
            // ensures even when transact throws.
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
                // The remote stub checks this token before reading the arguments.
                parcel.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
                parcel.writeInt(tuningMode);
                // Flags 0 make a two-way call that blocks until the reply parcel is filled.
                this.remote.transact(1, parcel, reply, 0);
                // Rethrows an exception the remote wrote into the reply, before the result int is
                // read.
                reply.readException();
                result = reply.readInt();
            } finally {
                reply.recycle();
                parcel.recycle();
            }

            return result;
        }

        public IBinder asBinder() {
            return this.remote;
        }

        public int getTuningValue(int uid) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
                parcel.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
                parcel.writeInt(uid);
                this.remote.transact(3, parcel, reply, 0);
                reply.readException();
                result = reply.readInt();
            } finally {
                reply.recycle();
                parcel.recycle();
            }

            return result;
        }

        public int getStatus() throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
                parcel.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
                this.remote.transact(4, parcel, reply, 0);
                reply.readException();
                result = reply.readInt();
            } finally {
                reply.recycle();
                parcel.recycle();
            }

            return result;
        }

        public int setEnabled(boolean enable) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
                parcel.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
                // The boolean is sent as an int, 1 for true and 0 for false.
                parcel.writeInt(enable ? 1 : 0);
                this.remote.transact(5, parcel, reply, 0);
                reply.readException();
                result = reply.readInt();
            } finally {
                reply.recycle();
                parcel.recycle();
            }

            return result;
        }

        public int setTuningLevel(int tuningLevel) throws RemoteException {
            Parcel parcel = Parcel.obtain();
            Parcel reply = Parcel.obtain();

            int result;
            try {
                parcel.writeInterfaceToken("com.enhance.gameservice.IGameTuningService");
                parcel.writeInt(tuningLevel);
                // Code 2 here, although the method is declared after the code 3, 4 and 5 methods.
                this.remote.transact(2, parcel, reply, 0);
                reply.readException();
                result = reply.readInt();
            } finally {
                reply.recycle();
                parcel.recycle();
            }

            return result;
        }
    }
}
