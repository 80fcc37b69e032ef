/*
 * Checks that a ThrowableLoader whose loadData throws returns its seed, that clearException hands
 * the exception over once, and that a successful load leaves no exception.
 */
package com.calbevel.facedate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.IOException;

import org.junit.Test;

public class ThrowableLoaderTest extends FaceDateTestCase {

    @Test
    public void aFailedLoadGivesTheSeedAndReportsItsErrorOnce() {
        boolean[] failing = {true};
        ThrowableLoader<String> loader = new ThrowableLoader<String>(app, "seed") {
            @Override
            public String loadData() throws Exception {
                if (failing[0]) {
                    throw new IOException("down");
                }
                return "faces";
            }
        };

        assertEquals("seed", loader.load());
        assertEquals("down", loader.clearException().getMessage());
        assertNull(loader.getException());

        // Fails once more, so the last assertion shows that a later success drops the stored
        // exception.
        loader.load();
        failing[0] = false;
        assertEquals("faces", loader.load());
        assertNull(loader.getException());
    }
}
