package payment;

import app.network.DebugLog.Logger;
import payment.network.InputRequest;

class InputRequiredNotifier implements Runnable {

    final PaymentService manager;
    final InputRequest inputRequest;
    
    InputRequiredNotifier( PaymentService manager, InputRequest inputRequest ) {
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
