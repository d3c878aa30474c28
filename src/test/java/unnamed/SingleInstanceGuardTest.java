/*
 * Checks that SingleInstanceGuard.isFirstInstance answers true on its first call in this JVM and
 * false on a repeat call.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SingleInstanceGuardTest {

    @Test
    public void onlyTheFirstCopyGetsIn() {
        assertTrue(SingleInstanceGuard.isFirstInstance());
        assertFalse(SingleInstanceGuard.isFirstInstance());
    }
}
