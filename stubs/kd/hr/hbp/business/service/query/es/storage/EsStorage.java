/*
 * Stand-in for the platform's search-index storage: counts and pages the documents of an index.
 */
package kd.hr.hbp.business.service.query.es.storage;

import java.util.List;

public interface EsStorage {
    int getCount(String indexName, String type, List<EsFilterField> filters);

    EsResultVo searchAfter(String indexName, String type, String[] selectFields, List<EsFilterField> filters,
                           SortField[] sortFields, boolean withSortValues, int start, int limit, Object[] objSortValues);
}
