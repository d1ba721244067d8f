/*
 * Report-center storage built on EsStorageImpl. Each public method turns a list of EsFilterField
 * into a query with the inherited buidQueryBuilder and passes it, together with the inherited
 * client, to the static calls in RptCenterEsAccess. The distinct queries always ask for missing
 * buckets, so documents lacking a grouped field still appear as a null key.
 */
package kd.hr.hrptmc.business.center.es;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.business.service.query.es.storage.SortField;
import kd.hr.hbp.business.service.query.es.storage.highlevel.EsStorageImpl;
import kd.hr.hrptmc.common.model.center.es.EsDistinctResultVo;

import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.search.SearchHit;

public class RptCenterEsStorage extends EsStorageImpl {

    public static final String strDateFormat = "yyyy-MM-dd'T'HH:mm:ss.SSS";

    /**
     * Forwards to the inherited getCount with null as its second argument, counting the documents
     * that match the filters.
     */
    public long count(String indexName, List<EsFilterField> fliters) {
        return super.getCount(indexName, null, fliters);
    }


    /**
     * @description 去重(滚动)查询，获取结果集
     */
    public EsDistinctResultVo distinctQuery(String indexName,
                                            List<EsFilterField> fliters,
                                            List<String> distinctFieldList,
                                            int size,
                                            Map<String, Object> afterKey,
                                            SortField[] sortFields) {
        QueryBuilder queryBuilder = buidQueryBuilder(fliters);
        // size -1 fetches up to 10000 buckets in one call; afterKey from the previous result
        // continues paging, and a null result means the aggregation was absent.
        return RptCenterEsAccess.distinctQuery(client,
                indexName,
                queryBuilder,
                distinctFieldList,
                size,
                afterKey,
                sortFields,
                true);
    }

    /**
     * @desc 获取去重总数, 每次最多10000个.
     **/
    public EsDistinctResultVo distinctQueryCount(String indexName,
                                                 List<EsFilterField> fliters,
                                                 List<String> distinctFieldList,
                                                 Map<String, Object> afterKey) {
        QueryBuilder queryBuilder = buidQueryBuilder(fliters);
        // Returns one page of at most 10000 buckets; the caller sums the counts while feeding the
        // returned afterKey back in.
        return RptCenterEsAccess.distinctQueryCount(client,
                indexName,
                queryBuilder,
                distinctFieldList,
                afterKey,
                true);
    }

    /**
     * @description 获取明细数据，明细数据分页
     */
    public List<Map<String, Object>> queryListData(String indexName,
                                                   String[] selectFields,
                                                   List<EsFilterField> fliters,
                                                   SortField[] sortFields,
                                                   int start,
                                                   int size) {
        //应用的筛选值
        QueryBuilder queryBuilder = buidQueryBuilder(fliters);
        // A null searchAfter gives a plain from/size page, so start is an offset: start 20 and
        // size 10 return the 21st to 30th matches.
        SearchResponse searchResponse = RptCenterEsAccess.querySptSchAfter(client, indexName, selectFields, queryBuilder,
                sortFields,
                start, size, null);
        SearchHit[] hits = searchResponse.getHits().getHits();

        List<Map<String, Object>> result = new ArrayList<>(10);
        for (SearchHit hit : hits) {
            // Each row is the hit's _source as a map, holding only the selectFields.
            result.add(hit.getSourceAsMap());
        }
        return result;
    }


}
