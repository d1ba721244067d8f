/*
 * Stand-in for the platform's timing helper: logs how long each step took since the last mark.
 */
package kd.hr.hbp.common.util.time;

import java.io.Serializable;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class CostTimeHelper implements Serializable {
    private static final Log LOGGER = LogFactory.getLog(CostTimeHelper.class);
    private final String owner;
    private transient long mark = System.currentTimeMillis();

    private CostTimeHelper(String owner) {
        this.owner = owner;
    }

    public static CostTimeHelper create(Class<?> owner) {
        return new CostTimeHelper(owner.getSimpleName());
    }

    public void nestedStart() {
        nestedStart(false);
    }

    public void nestedStart(boolean reset) {
        mark = System.currentTimeMillis();
    }

    public void logCost(String step, String description) {
        logCost(step, true, description);
    }

    public void logCost(String step, boolean restart, String description) {
        long now = System.currentTimeMillis();
        LOGGER.info("{} {} cost {} ms", owner, step, now - mark);
        if (restart) {
            mark = now;
        }
    }
}
