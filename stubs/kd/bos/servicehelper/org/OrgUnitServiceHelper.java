/*
 * Stand-in for the platform's org service: the root org is the admin org without a parent in
 * the store's haos_adminorghr table.
 */
package kd.bos.servicehelper.org;

import kd.bos.db.DB;

public class OrgUnitServiceHelper {
    public static long getRootOrgId() {
        return DB.query(null, "select min(id) from haos_adminorghr where parentorg is null or parentorg = 0", null,
            resultSet -> resultSet.next() ? resultSet.getLong(1) : 0L);
    }
}
