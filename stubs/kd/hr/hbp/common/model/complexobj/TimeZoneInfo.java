/*
 * Stand-in for the platform's time-zone info of a date field: the zone its values are read in.
 */
package kd.hr.hbp.common.model.complexobj;

import java.io.Serializable;
import java.util.TimeZone;

public class TimeZoneInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private TimeZone timeZone;

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }
}
