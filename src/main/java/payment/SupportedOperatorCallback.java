/*
 * Turns the result of a service fetch into a yes or no answer in a shared ResultHolder and wakes
 * one thread waiting on that holder. A non-null fetched service means supported; a failure sets
 * the answer from the network error code. Both paths write the result and notify inside the
 * holder's lock.
 */
package payment;

import java.io.IOException;
import java.util.Hashtable;

import app.network.NetworkException;
import app.network.billing.PaymentService;
import app.network.billing.ServiceFetcher;

final class SupportedOperatorCallback implements ServiceFetcher.FetcherListener {

    final PaymentApi.ResultHolder operatorCheck;
    
    SupportedOperatorCallback( PaymentApi.ResultHolder operatorCheck ) {
        this.operatorCheck = operatorCheck;
    }
    
    @Override
    public void onServiceFetched(PaymentService service) {
        synchronized( operatorCheck ) {
            operatorCheck.result = ( service != null );
            
            Hashtable<String,String> params = new Hashtable<String,String>();
            params.put("is supported operator", String.valueOf( operatorCheck.result ));
            Statistics.logEvent("isSupportedOperatorSuccess", params);
            
            operatorCheck.notify();
        }
    }

    @Override
    public void onFetchFailed(IOException e) {
        synchronized( operatorCheck ) {
            // The listed codes mean not supported and 21 means supported; any other code, or an
            // IOException that is not a NetworkException, leaves result as it was, though the
            // waiter is still woken.
            if( e instanceof NetworkException ) {
                switch( ((NetworkException)e).getErrorCode() ) {
                    case -71:
                    case 2:
                    case 3:
                    case 5:
                    case 6:
                    case 7:
                    case 31:
                    case 32:
                    case 51:
                        Statistics.logEvent("isSupportedOperatorFailed");
                        operatorCheck.result = false;
                        break;
                    case 21:
                        operatorCheck.result = true;
                        break;
                }
            }

            operatorCheck.notify();
        }
    }

}
