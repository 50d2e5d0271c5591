// Stand-in for the vendor framework's extra input service (an AIDL interface, "OPPOExService"),
// which hands input events to registered receivers. This host runs no such service, so
// asInterface finds none unless one is in the binder.
package android.os;

public interface IOplusExService extends IInterface {
    boolean registerInputEvent(IOplusExInputCallBack callBack) throws RemoteException;

    void unregisterInputEvent(IOplusExInputCallBack callBack) throws RemoteException;

    abstract class Stub extends Binder implements IOplusExService {
        public static IOplusExService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(IOplusExService.class.getName());
            return local instanceof IOplusExService ? (IOplusExService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
