// Stand-in for the vendor framework's input callback (an AIDL interface) that receives the input
// events the system's extra input service hands to a registered receiver.
package android.os;

import android.view.InputEvent;

public interface IOplusExInputCallBack extends IInterface {
    void onInputEvent(InputEvent event) throws RemoteException;

    abstract class Stub extends Binder implements IOplusExInputCallBack {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
