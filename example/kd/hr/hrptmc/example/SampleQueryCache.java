/*
 * Plays the report form's paged query for the example: the smallest subclass of the module's
 * paged query cache, paging a report through calculateFromCache.
 */
package kd.hr.hrptmc.example;

import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;
import kd.hr.hrptmc.business.anobj.AnalyseObjectService;
import kd.hr.hrptmc.business.repcalculate.AbstractReportQueryCacheService;
import kd.hr.hrptmc.business.repcalculate.model.ReportCalculateInfo;

public class SampleQueryCache extends AbstractReportQueryCacheService {

    public SampleQueryCache(ReportCalculateInfo calculateInfo, IPageCache pageCache) {
        super(AnalyseObjectService.getInstance().queryRepQueryConfigBo(calculateInfo.getReportId(), null), calculateInfo, pageCache);
    }

    public DataSet page(int start, int limit) {
        return calculateFromCache(start, limit);
    }

    /** The batch keys that the page cache records as cached. */
    public List<?> cachedBatches() {
        String keys = pageCache.get(PAGE_CACHE_KEY);
        return keys == null ? List.of() : SerializationUtils.fromJsonString(keys, List.class);
    }
}
