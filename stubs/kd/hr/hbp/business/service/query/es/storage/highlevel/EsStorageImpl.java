/*
 * Stand-in for the platform's search-index storage on the high-level REST client. The node is
 * named by the system property hr.es.url (default http://localhost:9200); its
 * connection threads don't keep the JVM alive. Filters become a bool
 * query; pages are read from an offset, or after the sort values of the page before.
 */
package kd.hr.hbp.business.service.query.es.storage.highlevel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.exception.KDException;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.business.service.query.es.storage.EsResultVo;
import kd.hr.hbp.business.service.query.es.storage.EsStorage;
import kd.hr.hbp.business.service.query.es.storage.SortField;
import kd.hr.hbp.common.model.query.BosEsErrorCode;

import org.apache.http.HttpHost;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestClient;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.core.CountRequest;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;

/**
 * Each filter in the list becomes a must clause, and chained nests fold left to right, so
 * a.or(b).and(c) gives (a OR b) AND c. Compare types are trimmed and lower-cased. In like
 * patterns, % becomes * and _ becomes ?. Dates are sent as epoch milliseconds, and in takes a
 * Collection or an Object array. An unknown compare type or an I/O failure throws KDException. The
 * type argument and SortField paths are ignored. Given sort values replace start. The returned
 * sort values are those of the last hit, an empty array when there are no hits, and are set only
 * when withSortValues is true.
 */
public class EsStorageImpl implements EsStorage {
    protected final RestHighLevelClient client = new RestHighLevelClient(
            RestClient.builder(HttpHost.create(System.getProperty("hr.es.url", "http://localhost:9200")))
                    .setHttpClientConfigCallback(builder -> builder.setThreadFactory(task -> {
                        Thread thread = new Thread(task, "es-client");
                        thread.setDaemon(true);
                        return thread;
                    })));

    protected QueryBuilder buidQueryBuilder(List<EsFilterField> filters) {
        BoolQueryBuilder query = QueryBuilders.boolQuery();
        if (filters != null) {
            filters.forEach(filter -> query.must(toQuery(filter)));
        }
        return query;
    }

    private static QueryBuilder toQuery(EsFilterField filter) {
        QueryBuilder query = single(filter.getFieldName(), filter.getCompareType().trim().toLowerCase(), filter.getValue());
        for (Object[] nest : filter.getNests()) {
            QueryBuilder other = toQuery((EsFilterField) nest[1]);
            query = "or".equals(nest[0]) ? QueryBuilders.boolQuery().should(query).should(other).minimumShouldMatch(1)
                    : QueryBuilders.boolQuery().must(query).must(other);
        }
        return query;
    }

    private static QueryBuilder single(String field, String cp, Object value) {
        switch (cp) {
            case "=":
                return QueryBuilders.termQuery(field, plain(value));
            case "!=":
            case "<>":
                return QueryBuilders.boolQuery().mustNot(single(field, "=", value));
            case ">":
                return QueryBuilders.rangeQuery(field).gt(plain(value));
            case ">=":
                return QueryBuilders.rangeQuery(field).gte(plain(value));
            case "<":
                return QueryBuilders.rangeQuery(field).lt(plain(value));
            case "<=":
                return QueryBuilders.rangeQuery(field).lte(plain(value));
            case "in":
                Collection<?> values = value instanceof Collection ? (Collection<?>) value : List.of((Object[]) value);
                return QueryBuilders.termsQuery(field, values.stream().map(EsStorageImpl::plain).collect(Collectors.toList()));
            case "not in":
                return QueryBuilders.boolQuery().mustNot(single(field, "in", value));
            case "is null":
                return QueryBuilders.boolQuery().mustNot(QueryBuilders.existsQuery(field));
            case "is not null":
                return QueryBuilders.existsQuery(field);
            case "like":
                return QueryBuilders.wildcardQuery(field, String.valueOf(value).replace('%', '*').replace('_', '?'));
            case "not like":
                return QueryBuilders.boolQuery().mustNot(single(field, "like", value));
            default:
                throw new KDException("unknown compare type: " + cp);
        }
    }

    private static Object plain(Object value) {
        return value instanceof Date ? ((Date) value).getTime() : value;
    }

    public int getCount(String indexName, String type, List<EsFilterField> filters) {
        try {
            return (int) client.count(new CountRequest(indexName).query(buidQueryBuilder(filters)), RequestOptions.DEFAULT).getCount();
        } catch (IOException e) {
            throw new KDException(BosEsErrorCode.esException, e);
        }
    }

    public EsResultVo searchAfter(String indexName, String type, String[] selectFields, List<EsFilterField> filters,
                                  SortField[] sortFields, boolean withSortValues, int start, int limit, Object[] objSortValues) {
        SearchSourceBuilder source = new SearchSourceBuilder().query(buidQueryBuilder(filters))
                .fetchSource(selectFields, null).size(limit);
        for (SortField sortField : sortFields) {
            source.sort(sortField.getName(), sortField.isAsc() ? SortOrder.ASC : SortOrder.DESC);
        }
        if (objSortValues != null) {
            source.searchAfter(objSortValues);
        } else {
            source.from(Math.max(start, 0));
        }
        SearchResponse response;
        try {
            response = client.search(new SearchRequest(indexName).source(source), RequestOptions.DEFAULT);
        } catch (IOException e) {
            throw new KDException(BosEsErrorCode.esException, e);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        Object[] lastSortValues = new Object[0];
        for (SearchHit hit : response.getHits().getHits()) {
            rows.add(hit.getSourceAsMap());
            lastSortValues = hit.getSortValues();
        }
        EsResultVo result = new EsResultVo();
        result.setResultData(rows);
        if (withSortValues) {
            result.setObjSortValues(lastSortValues);
        }
        return result;
    }
}
