/*
 * Builds a credits1 transaction by reflection and passes it to
 * PurchaseVerificator.verifyTransaction. The callback completes a CompletableFuture, and get()
 * blocks on it, so each verify call waits for the answer. The first test checks that an id marked
 * on the server is valid and any other fails with TRANSACTION_VERIFICATION_FAILED. The second sets
 * the functions URL property to an unreachable port and clears the cached FirebaseCloudFunctions
 * instances so the fallback verificator answers. In finally it restores the property and clears
 * the instances again.
 */
package com.jalbevio.wordsnack.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalbevio.commons.CommonsConfig;
import com.jalbevio.commons.server.StandIn;
import com.jalbevio.commons.server.firebase.FirebaseCloudFunctions;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.concurrent.CompletableFuture;

import backendserver.BackendServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robovm.pods.billing.BillingError;
import org.robovm.pods.billing.Product;
import org.robovm.pods.billing.Transaction;

/**
 * The verificator the shop hands to the store, against the stand-in's verifyTransaction and its
 * Backendless fallback; only the test's own markValid makes a purchase valid.
 */
public class PurchaseVerificatorTest {
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandIn.start();
	}

	private static Transaction transaction(String transactionId) throws Exception {
		// Product.create is a private static method, so it is invoked with a null receiver.
		Method create = Product.class.getDeclaredMethod("create", String.class);
		create.setAccessible(true);
		Constructor<Transaction> constructor = Transaction.class.getDeclaredConstructor(Product.class, String.class, Date.class, String.class);
		constructor.setAccessible(true);
		return constructor.newInstance(create.invoke(null, "com.jalbevio.wordsnack.credits1"), transactionId, new Date(), "{}");
	}

	private static Object[] verify(String transactionId) throws Exception {
		CompletableFuture<Object[]> result = new CompletableFuture<>();
		// The callback gets the transaction, the validity flag and an error; index 0 holds the
		// boxed flag and index 1 the BillingError. get() waits forever if the callback never runs.
		PurchaseVerificator.verifyTransaction(transaction(transactionId), (t, valid, error) -> result.complete(new Object[]{valid, error}));
		return result.get();
	}

	@Test
	public void markedPurchaseIsValidAndAnyOtherIsRejected() throws Exception {
		server.markValid("order-1");
		assertEquals(true, verify("order-1")[0]);
		Object[] forged = verify("order-2");
		assertEquals(false, forged[0]);
		assertEquals(BillingError.ErrorType.TRANSACTION_VERIFICATION_FAILED, ((BillingError) forged[1]).getErrorType());
	}

	@Test
	public void unreachableFunctionFallsBackToBackendless() throws Exception {
		String functions = System.getProperty(CommonsConfig.FirebaseConfig.FUNCTIONS_URL_PROPERTY);
		// Port 1 on localhost is a port nothing serves, so the function call fails and the
		// fallback path is taken.
		System.setProperty(CommonsConfig.FirebaseConfig.FUNCTIONS_URL_PROPERTY, "http://localhost:1/%s/");
		// Clearing the instances makes the next call build a client from the changed property
		// instead of reusing the old one.
		FirebaseCloudFunctions.clearInstances();
		try {
			server.markValid("order-3");
			assertTrue("Backendless accepts the marked purchase", (Boolean) verify("order-3")[0]);
			CompletableFuture<Boolean> rejected = new CompletableFuture<>();
			// Calls BackendlessPurchaseVerificator directly to check the fallback's rejection of
			// an unmarked id.
			BackendlessPurchaseVerificator.getInstance().verifyTransaction(transaction("order-4"), (t, valid, error) -> rejected.complete(valid));
			assertFalse("and rejects the others", rejected.get());
		} finally {
			System.setProperty(CommonsConfig.FirebaseConfig.FUNCTIONS_URL_PROPERTY, functions);
			FirebaseCloudFunctions.clearInstances();
		}
	}
}
