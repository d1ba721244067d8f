/*
 * Saves data-store records through the synchronous and the asynchronous path and checks that each
 * record's name comes from the report or from the analyse object, chosen by the model's data type.
 * Both models point at the same report 8001 and analyse object 8002, so the data type alone
 * decides which name is copied.
 */
package kd.hr.hrptmc.business.log;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hrptmc.common.model.log.DataStoreInfoModel;

public class DataStoreInfoServiceTest {

    /**
     * Every model carries the same ids and the "es" store mode; only the type and the store key
     * differ, and the key is how stored() finds the record afterwards.
     */
    private static DataStoreInfoModel model(String dataType, String storeKey) {
        DataStoreInfoModel model = new DataStoreInfoModel();
        model.setReportId(8001L);
        model.setAnObjId(8002L);
        model.setDataType(dataType);
        model.setStoreMode("es");
        model.setStoreKey(storeKey);
        return model;
    }

    /**
     * Yields null while no record with the key has been written, which the polling loop below
     * relies on.
     */
    private static DynamicObject stored(String storeKey) {
        return new HRBaseServiceHelper("hrptmc_datastoreinfo").queryOriginalOne("name,report,anobj,storemode",
            new QFilter[]{new QFilter("storekey", "=", storeKey)});
    }

    @Test
    public void recordTakesItsNameFromTheReportOrTheAnalyseObject() throws InterruptedException {
        DynamicObject report = new HRBaseServiceHelper("hrptmc_reportmanage").generateEmptyDynamicObject();
        report.set("id", 8001L);
        report.set("name", "Headcount report");
        new HRBaseServiceHelper("hrptmc_reportmanage").saveOne(report);
        DynamicObject anObj = new HRBaseServiceHelper("hrptmc_analyseobject").generateEmptyDynamicObject();
        anObj.set("id", 8002L);
        anObj.set("name", "Employees");
        new HRBaseServiceHelper("hrptmc_analyseobject").saveOne(anObj);

        DataStoreInfoService.saveDataStoreInfo(model("report", "key-report"));
        DynamicObject byReport = stored("key-report");
        assertEquals("Headcount report", byReport.getString("name"));
        assertEquals(8001L, byReport.getLong("report"));
        assertEquals("es", byReport.getString("storemode"));

        DataStoreInfoService.asynSaveDataStoreInfo(model("anobj", "key-anobj"));
        // The asynchronous save can return before the record exists, so the test polls up to 100 ×
        // 20 ms, about two seconds, before asserting.
        for (int i = 0; i < 100 && stored("key-anobj") == null; i++) {
            Thread.sleep(20);
        }
        assertEquals("Employees", stored("key-anobj").getString("name"));
    }
}
