/*
 * Builds a purchase transaction from fixed test data, passes it to the purchase verifier and
 * prints the verdict. Transaction and Product are created through their non-public constructors
 * and then filled field by field through reflection, so their private field names must match the
 * names used here.
 */
package com.jalbevio.wordsnack.util;

import com.jalbevio.wordsnack.billing.PurchaseVerificator;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.robovm.pods.billing.Product;
import org.robovm.pods.billing.Transaction;

public final class PurchaseVerificationTester {

    private final static String TEST_TRANSACTION_ID =
            "GPA.3318-9999-4496-61498";

    private final static String TEST_RECEIPT =
            "test";

    private final static String TEST_SIGNATURE =
            "YAkI2fEkyEbQB9Wok+yeAJ7OzKr5f9QN3bIrABp9FoISYsi2rYW47pbEKurPA51fgbh3VlJ/hjSCpBxBjbwyASan+jt/V40LU2qTU3J1mxGLBGhF/TwDRyOc8C0/XKsukMxSjZYiQnOho0GmR4INe6fhjkrLS8i4QzHhBJBChCtevlLSWIBnNj6jC+rRApS9+7tYJ4HmbyyaXv/nA57Xi6PaM36ApgWORhjNSNUsH8RlZ+0uij3eYcOBUvaWY57F0jCkBlRm6RjvS0gzMIfV7PAaZA4/XPq3fO53SSPl6NMc6xbYsIbke7aiRk7tiP69QRO6sFGB1ZWSV5hol5sq7g==";

    private final static String TEST_TOKEN =
            "apnbppohcdijadplhoclndle.AO-J1OySyczIgWXat-3xsiFmg0PtddZRxq7NouzLMGExpYmwN3BJ5r8LLiFk3qOYmFTkV1Oh4fVGzGdEFi02dVDsgr6H_fl71jOXw5XYHV2yugAKXbQOJftvq2W-fQcK0259BQIFce0klFyGSlb6inyLdYolz-qy7g";

    private final static String TEST_PRODUCT_ID=
            "com.jalbevio.wordsnack.credits1";

    public static void testAndroidVerification() {
        Transaction tx = createTestTransaction();
        // createTestTransaction returns null only when the Transaction constructor itself fails,
        // and verification is skipped in that case.
        if (tx != null) {
            PurchaseVerificator.verifyTransaction(tx, (transaction, valid, error) -> {
                // An absent error prints as an empty string.
                System.out.println(String.format("PurchaseVerificationTester returned %s purchase. %s",
                        valid ? "valid" : "invalid", error == null ? "" : error));
            });
        }
    }

    public static Transaction createTestTransaction() {
        Transaction tx = null;
        try {
            Constructor<Transaction> constructor = Transaction.class.getDeclaredConstructor();
            constructor.setAccessible(true);
            // tx is assigned before the product is built, so a failure in any later step still
            // returns a partly filled transaction after printing the stack trace.
            tx = constructor.newInstance();

            Constructor<Product> constructorProduct = Product.class.getDeclaredConstructor(String.class);
            constructorProduct.setAccessible(true);
            Product product = constructorProduct.newInstance(TEST_PRODUCT_ID);
            // The double is boxed here; Field.set unboxes it if the field is a primitive double.
            setField(product, "price", 0.99);
            setField(product, "currency", "EUR");
            setField(product, "title", "More Coins S");

            setField(tx, "product", product);
            setField(tx,"date", new Date());
            setField(tx,"identifier", TEST_TRANSACTION_ID);
            setField(tx,"receipt", TEST_RECEIPT);
            setField(tx,"signature", TEST_SIGNATURE);
            setField(tx,"token", TEST_TOKEN);

        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException | InvocationTargetException | NoSuchFieldException e) {
            e.printStackTrace();
        }
        return tx;
    }

    private static void setField(Object obj, String name, Object value) throws NoSuchFieldException, IllegalAccessException {
        // getDeclaredField only finds fields declared by the object's own runtime class, not
        // inherited ones. A missing name throws NoSuchFieldException to the caller.
        Field field = obj.getClass().getDeclaredField(name);
        field.setAccessible(true);
        field.set(obj, value);
    }
}
