package app.timetable;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** Basis fuer Binder-Stubs, die eigene Transaktionen an abgeleitete Klassen weiterreichen. */
public class BinderStub
        extends Binder
        implements IInterface {

    /**
     * Lets queryLocalInterface return this object directly for a matching descriptor in the same
     * process.
     */
    protected BinderStub(String descriptor) {
        // dieses BinderStub-Objekt als IInterface-Implementation an diesen Binder binden
        attachInterface(this, descriptor);
    }

    /* Intercepts all incoming Binder transactions. This is the function that will be called on the server
     * when your client interacts with the Binder instance that implements this function.
     */
    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        boolean state = false;
        // Own codes are 1 to 0x00FFFFFF (FIRST_CALL_TRANSACTION to LAST_CALL_TRANSACTION).
        // enforceInterface throws SecurityException if the caller wrote a different descriptor.
        if (code > 0x00FFFFFF) {
            // system transaction codes are handled by the Binder implementation
            state = super.onTransact(code, data, reply, flags);
        } else {
            // enforce our interface for all own transactions
            data.enforceInterface(getInterfaceDescriptor());
        }

        // System codes that the Binder does not handle also reach handleTransaction.
        if (!state) {
            // look for in derived classes
            state = handleTransaction(code, data, reply);
        }

        return state;
    }

    /**
     * Override this to handle own codes and return true when handled; false reports the code as
     * unknown.
     */
    protected boolean handleTransaction(int code, Parcel data, Parcel reply)
            throws RemoteException {
        return false;
    }

    /* Return the Binder instance that implements this client interface. Your client calls this to get the Binder
     * instance that is handling the underlying communications.
     */
    @Override
    public IBinder asBinder() {
        return this;
    }
}
