// Stand-in for the Tapjoy SDK's TJError (com.tapjoy, not served by any registry); ad services are not rebuilt.
package com.tapjoy;

public class TJError {
}
