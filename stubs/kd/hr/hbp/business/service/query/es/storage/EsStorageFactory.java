/*
 * Stand-in for the platform's search-index storage factory: every region gets the high-level
 * client storage.
 */
package kd.hr.hbp.business.service.query.es.storage;

import kd.hr.hbp.business.service.query.es.storage.highlevel.EsStorageImpl;

public class EsStorageFactory {
    public static EsStorage getStorage(String region) {
        return new EsStorageImpl();
    }
}
