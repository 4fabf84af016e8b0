/*
 * Passes an input request to the manager's listener through onError. Without a listener it logs an
 * error and calls notify on resultLock, holding that lock as notify requires, to wake one thread
 * waiting on it.
 */
package payment;

import app.network.DebugLog.Logger;
import app.network.Response2;

class InputRequiredNotifier implements Runnable {

    final PaymentService manager;
    final Response2 inputRequest;
    
    InputRequiredNotifier( PaymentService manager, Response2 inputRequest ) {
        this.manager = manager;
        this.inputRequest = inputRequest;
    }
    
    @Override
    public void run() {
        if (manager.processorListener != null) {
            manager.processorListener.onError( inputRequest );
        } else {
            Logger.error("onInputRequired() - listener null, can't pass message" );
            synchronized (manager.resultLock) {
                manager.resultLock.notify();
            }
        }
    }

}
