/*
 * Checks how IabResult joins a message with the response description, and that only code 0 counts
 * as success.
 */
package com.welvato.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class IabResultTest {

    @Test
    public void messageCarriesTheResponseDescriptionAndOnlyZeroSucceeds() {
        assertEquals("Unable to buy item (response: User canceled)", new IabResult(1, "Unable to buy item").getMessage());
        // A blank message leaves only the description, here -1003's.
        assertEquals("Purchase signature verification failed", new IabResult(-1003, " ").getMessage());
        // A null message with an unknown code gives just "Unknown response code" and the code.
        assertEquals("Unknown response code 42", new IabResult(42, null).getMessage());

        assertTrue(new IabResult(0, "Setup successful.").isSuccess());
        assertTrue(new IabResult(8, "Error consuming sku").isFailure());
        assertFalse(new IabResult(-1005, "User canceled.").isSuccess());
    }
}
