/*
 * Defines a Binder interface, identified by one descriptor string, for turning power, lock-screen
 * and start-up flags on or off and for querying running state. The nested stub receives
 * transactions by code, checks the interface token, calls into this object cast to VolumePlayer
 * and writes the results into the reply parcel. The nested proxy does the reverse for codes 1, 7,
 * 8, 9 and 10: it packs arguments, calls transact on the remote binder and unpacks the reply.
 * asInterface chooses between the two, returning an in-process object directly and wrapping any
 * other binder in a proxy.
 */
package power.control;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.power.PowerStorage;
import app.power2.VolumePlayer;

/**
 * Only setLockScreen and setStartUp declare RemoteException. The proxy therefore rethrows binder
 * failures from start, isRunning and setPowerOn unchecked, through sneakyThrow.
 */
public interface PowerControl extends IInterface {
    boolean isRunning();

    void setLockScreen(boolean enabled) throws RemoteException;

    void setPowerOn(boolean enabled);

    void setStartUp(boolean enabled) throws RemoteException;

    void start();

    abstract class PowerControlStub extends Binder implements PowerControl {
        /**
         * Returns the static fallback that proxies call when the remote side does not handle a
         * code. It stays null unless PowerControlProxy.defaultImpl is assigned.
         */
        public static PowerControl getDefault() {
            return PowerControlProxy.defaultImpl;
        }

        /**
         * A null binder gives null, so callers such as bindPowerControl must check the result
         * before using it.
         */
        public static PowerControl asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface finds an object only when the binder was created in this process
            // and attached under the same descriptor. A binder from another process yields null
            // here, which leads to the proxy.
            IInterface queryLocalInterface = binder.queryLocalInterface("com.ralvodex.powerlib.PowerAidlInterface");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof PowerControl)) {
                return new PowerControlProxy(binder);
            }
            return (PowerControl) queryLocalInterface;
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Attaching the descriptor lets queryLocalInterface find this object. Without it,
         * asInterface would wrap even an in-process stub in a proxy and send every call through
         * parcels.
         */
        public PowerControlStub() {
            attachInterface(this, "com.ralvodex.powerlib.PowerAidlInterface");
        }

        /**
         * Each handled code casts this to VolumePlayer, so the stub works only when the concrete
         * subclass is VolumePlayer; any other subclass gets a ClassCastException. Codes 1 to 16
         * return true. Other codes go to Binder.onTransact, and a false result from there tells
         * the proxy the code was not handled.
         */
        public boolean onTransact(int code, Parcel parcel, Parcel parcel2, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    // The proxy writes the interface token first, so it must be checked before any
                    // argument is read. A token for a different descriptor makes enforceInterface
                    // throw a SecurityException.
                    parcel.enforceInterface("com.ralvodex.powerlib.PowerAidlInterface");
                    ((VolumePlayer) this).start();
                    // The reply always starts with the no-exception header, because the proxy
                    // calls readException before readInt. Writing a result first would misalign
                    // the reply.
                    parcel2.writeNoException();
                    return true;
                case 2:
                    parcel.enforceInterface("com.ralvodex.powerlib.PowerAidlInterface");
                    ((VolumePlayer) this).stopPlayback();
                    parcel2.writeNoException();
                    return true;
                case 3:
                    parcel.enforceInterface("com.ralvodex.powerlib.PowerAidlInterface");
                    ((VolumePlayer) this).lockScreen();
                    parcel2.writeNoException();
                    return true;
                case 4:
                    parcel.enforceInterface("com.ralvodex.powerlib.PowerAidlInterface");
                    ((VolumePlayer) this).wakeUpScreen();
                    parcel2.writeNoException();
                    return true;
                case 5:
                    parcel.enforceInterface("com.ralvodex.powerlib.PowerAidlInterface");
                    ((VolumePlayer) this).showAdminNotification();
                    parcel2.writeNoException();
                    return true;
                case 6:
                    parcel.enforceInterface("com.ralvodex.powerlib.PowerAidlInterface");
                    // Unlike the other queries, this result may be null, so a presence marker goes
                    // ahead of it.
                    Notification buildPlaybackNotification = ((VolumePlayer) this).getBuilder();
                    parcel2.writeNoException();
                    // The reply is either 1 followed by the flattened Notification, or just 0. A
                    // reader must check the int before unparcelling.
                    if (buildPlaybackNotification != null) {
                        parcel2.writeInt(1);
                        buildPlaybackNotification.writeToParcel(parcel2, 1);
                    } else {
                        parcel2.writeInt(0);
                    }
                    return true;
                case 7:
                    parcel.enforceInterface("com.ralvodex.powerlib.PowerAidlInterface");
                    boolean isRunning = ((VolumePlayer) this).isRunning();
                    parcel2.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false, matching how the proxy
                    // decodes them with readInt() != 0.
                    parcel2.writeInt(isRunning ? 1 : 0);
                    return true;
                // Codes 8, 9 and 10 read one int argument, where any non-zero value means true,
                // and assign the matching VolumePlayer field directly without calling a setter.
                case 8:
                    parcel.enforceInterface("com.ralvodex.powerlib.PowerAidlInterface");
                    ((VolumePlayer) this).powerOn = parcel.readInt() != 0;
                    parcel2.writeNoException();
                    return true;
                case 9:
                    parcel.enforceInterface("com.ralvodex.powerlib.PowerAidlInterface");
                    ((VolumePlayer) this).startUpEnabled = parcel.readInt() != 0;
                    parcel2.writeNoException();
                    return true;
                case 10:
                    parcel.enforceInterface("com.ralvodex.powerlib.PowerAidlInterface");
                    ((VolumePlayer) this).lockScreenEnabled = parcel.readInt() != 0;
                    parcel2.writeNoException();
                    return true;
                case 11:
                    parcel.enforceInterface("com.ralvodex.powerlib.PowerAidlInterface");
                    boolean isPowerOnEnabled = ((VolumePlayer) this).isPowerOnEnabled();
                    parcel2.writeNoException();
                    parcel2.writeInt(isPowerOnEnabled ? 1 : 0);
                    return true;
                case 12:
                    parcel.enforceInterface("com.ralvodex.powerlib.PowerAidlInterface");
                    // Reloads the start-up flag from the stored preferences before reporting it
                    VolumePlayer player = (VolumePlayer) this;
                    // When no value is stored, it defaults to true, the same default that
                    // VolumePowerManager.isStartUpEnabled uses, so both report the same value for
                    // an absent key.
                    player.startUpEnabled = PowerStorage.holder.getInstance().get("start_up", true);
                    parcel2.writeNoException();
                    parcel2.writeInt(player.startUpEnabled ? 1 : 0);
                    return true;
                case 13:
                    parcel.enforceInterface("com.ralvodex.powerlib.PowerAidlInterface");
                    boolean isLockScreenEnabled = ((VolumePlayer) this).isLockScreenEnabled();
                    parcel2.writeNoException();
                    parcel2.writeInt(isLockScreenEnabled ? 1 : 0);
                    return true;
                case 14:
                    parcel.enforceInterface("com.ralvodex.powerlib.PowerAidlInterface");
                    ((VolumePlayer) this).startCheckScreenOff();
                    parcel2.writeNoException();
                    return true;
                case 15:
                    parcel.enforceInterface("com.ralvodex.powerlib.PowerAidlInterface");
                    ((VolumePlayer) this).cancelScreenCheck();
                    parcel2.writeNoException();
                    return true;
                case 16:
                    parcel.enforceInterface("com.ralvodex.powerlib.PowerAidlInterface");
                    boolean isPlaying = ((VolumePlayer) this).isPlaying();
                    parcel2.writeNoException();
                    parcel2.writeInt(isPlaying ? 1 : 0);
                    return true;
                // This transaction carries no interface token, so it is answered without
                // enforceInterface. The reply is the descriptor alone, with no exception header.
                case IBinder.INTERFACE_TRANSACTION:
                    parcel2.writeString("com.ralvodex.powerlib.PowerAidlInterface");
                    return true;
                default:
                    return super.onTransact(code, parcel, parcel2, flags);
            }
        }

        public static class PowerControlProxy implements PowerControl {
            /**
             * Static, so one fallback is shared by every proxy. The methods test it through
             * getDefault() and then call the field directly; both refer to the same value.
             */
            public static PowerControl defaultImpl;
            public IBinder remote;

            public void start() {
                try {
                    Parcel obtain = Parcel.obtain();
                    Parcel obtain2 = Parcel.obtain();
                    try {
                        obtain.writeInterfaceToken("com.ralvodex.powerlib.PowerAidlInterface");
                        // transact returns false when the remote side did not handle the code. In
                        // that case, if a default implementation exists, the call is made on it
                        // instead. Otherwise readException rethrows any exception the stub
                        // recorded in the reply. Flag 0 makes this a blocking call that waits for
                        // the reply.
                        if (this.remote.transact(1, obtain, obtain2, 0) || PowerControlStub.getDefault() == null) {
                            obtain2.readException();
                        } else {
                            defaultImpl.start();
                        }
                    } finally {
                        // Both parcels go back to the pool in finally, even when transact or
                        // readException throws. The reply is released first, then the request.
                        obtain2.recycle();
                        obtain.recycle();
                    }
                } catch (Throwable thrown) {
                    // start cannot declare RemoteException, so a dead remote's RemoteException
                    // leaves here as an undeclared checked exception instead of being wrapped.
                    throw sneakyThrow(thrown);
                }
            }

            public boolean isRunning() {
                try {
                    Parcel obtain = Parcel.obtain();
                    Parcel obtain2 = Parcel.obtain();
                    try {
                        obtain.writeInterfaceToken("com.ralvodex.powerlib.PowerAidlInterface");
                        if (this.remote.transact(7, obtain, obtain2, 0) || PowerControlStub.getDefault() == null) {
                            obtain2.readException();
                            // The reply holds the exception header and then one int. For example,
                            // a stub reply of 1 becomes true and 0 becomes false.
                            return obtain2.readInt() != 0;
                        }
                        return defaultImpl.isRunning();
                    } finally {
                        obtain2.recycle();
                        obtain.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            public void setPowerOn(boolean enabled) {
                try {
                    Parcel obtain = Parcel.obtain();
                    Parcel obtain2 = Parcel.obtain();
                    try {
                        obtain.writeInterfaceToken("com.ralvodex.powerlib.PowerAidlInterface");
                        // The argument is written after the token, in the same order that the
                        // stub's case 8 reads it.
                        obtain.writeInt(enabled ? 1 : 0);
                        if (this.remote.transact(8, obtain, obtain2, 0) || PowerControlStub.getDefault() == null) {
                            obtain2.readException();
                        } else {
                            defaultImpl.setPowerOn(enabled);
                        }
                    } finally {
                        obtain2.recycle();
                        obtain.recycle();
                    }
                } catch (Throwable thrown) {
                    throw sneakyThrow(thrown);
                }
            }

            /**
             * Declares RemoteException, so failures propagate normally without the sneakyThrow
             * wrapper used by the three methods above.
             */
            public void setStartUp(boolean enabled) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.ralvodex.powerlib.PowerAidlInterface");
                    obtain.writeInt(enabled ? 1 : 0);
                    if (this.remote.transact(9, obtain, obtain2, 0) || PowerControlStub.getDefault() == null) {
                        obtain2.readException();
                    } else {
                        defaultImpl.setStartUp(enabled);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void setLockScreen(boolean enabled) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.ralvodex.powerlib.PowerAidlInterface");
                    obtain.writeInt(enabled ? 1 : 0);
                    if (this.remote.transact(10, obtain, obtain2, 0) || PowerControlStub.getDefault() == null) {
                        obtain2.readException();
                    } else {
                        defaultImpl.setLockScreen(enabled);
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public IBinder asBinder() {
                // Returns the wrapped remote binder, not this proxy, so handing it to another
                // asInterface call produces a new proxy for the same remote object.
                return this.remote;
            }

            public PowerControlProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            // Rethrows any throwable, including checked ones, without declaring it
            @SuppressWarnings("unchecked")
            private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                // The cast to T is erased at run time, so the original throwable is thrown
                // unchanged. The RuntimeException return type exists only so callers can write
                // throw sneakyThrow(...), and the method never returns.
                throw (T) thrown;
            }
        }
    }
}
