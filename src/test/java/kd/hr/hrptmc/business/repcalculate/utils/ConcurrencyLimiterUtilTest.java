package kd.hr.hrptmc.business.repcalculate.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class ConcurrencyLimiterUtilTest {
    @Test
    public void permitIsHeldUntilReleasedAndRefusedWhenFull() {
        String scene = "LIMITS_TEST_SCENE";
        System.setProperty("limiter." + scene + ".permits", "1");
        String concurrentID = ConcurrencyLimiterUtil.getConcurrentID(scene, "RPT_CAL");
        assertNotNull(concurrentID);
        assertTrue(ConcurrencyLimiterUtil.isLockingUser(scene, "RPT_CAL"));
        try {
            ConcurrencyLimiterUtil.getConcurrentID(scene, "RPT_CAL");
            fail("a second holder must be refused");
        } catch (RptAcquireFailedException expected) {
            // refused permit
        }
        ConcurrencyLimiterUtil.release(concurrentID);
        assertFalse(ConcurrencyLimiterUtil.isLockingUser(scene, "RPT_CAL"));
        ConcurrencyLimiterUtil.release(ConcurrencyLimiterUtil.tryAcquire(scene, "RPT_CAL"));
        assertFalse(ConcurrencyLimiterUtil.isLockingUser(scene, "RPT_CAL"));
    }
}
