/*
 * Builds and runs Elasticsearch searches for the report center through a RestHighLevelClient that
 * the caller passes in. distinctQuery and distinctQueryCount each send a request with size 0 and
 * one composite terms aggregation over the given fields. The first returns the bucket keys and the
 * second only the number of buckets, and both also return the after-key that asks for the next
 * page. Callers page through the buckets by passing that key back in. querySptSchAfter pages plain
 * documents with from/size or search_after, sorted by the caller's keys through the private sort
 * helper and then by _id. All methods are static and keep no state; they log the generated DSL at
 * info level and wrap an IOException in a KDException.
 */
package kd.hr.hrptmc.business.center.es;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.service.query.es.storage.SortField;
import kd.hr.hbp.common.model.query.BosEsErrorCode;
import kd.hr.hrptmc.common.model.center.es.EsDistinctResultVo;

import org.apache.commons.lang.StringUtils;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.composite.CompositeAggregationBuilder;
import org.elasticsearch.search.aggregations.bucket.composite.CompositeValuesSourceBuilder;
import org.elasticsearch.search.aggregations.bucket.composite.ParsedComposite;
import org.elasticsearch.search.aggregations.bucket.composite.TermsValuesSourceBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.FieldSortBuilder;
import org.elasticsearch.search.sort.NestedSortBuilder;
import org.elasticsearch.search.sort.SortBuilder;
import org.elasticsearch.search.sort.SortBuilders;
import org.elasticsearch.search.sort.SortOrder;

/**
 * es 底层接口
 *
 */
public class RptCenterEsAccess {

    private static final Log LOGGER = LogFactory.getLog(RptCenterEsAccess.class);

    private static final String RETRY_ON_CONFLICT_KEY = "fulltext.retryonconflict";
    private static final long MAX_BULK_SIZE = 10000000;
    private static final long ALL_MAX_BULK = 100000000;
    /**
     * Upper bound on buckets per composite page; distinctQuery uses it when size is -1, and
     * distinctQueryCount always uses it.
     */
    public static final int MAX_AGGREGATION_COUNT = 10000;

    /**
     * Only static methods are offered, so no instance is ever created.
     */
    private RptCenterEsAccess() {
    }

    /**
     * @description 去重(滚动)查询
     *
     * 【支持自动排序的查询(sortFields不传递)】
     * 【支持手动排序的查询(sortFields传递)】
     *
     * @param client      client
     * @param indexName   索引名
     * @param fliterQb    查询过滤条件
     * @param size        滚动查询聚合索引大小
     * @param afterKey    比较key
     * @param sortFields  排序
     * @return
     */
    public static EsDistinctResultVo distinctQuery(RestHighLevelClient client,
                                                   String indexName,
                                                   QueryBuilder fliterQb,
                                                   List<String> distinctFieldList,
                                                   int size,
                                                   Map<String, Object> afterKey,
                                                   SortField[] sortFields,
                                                   boolean missbucket) {
        // The same name builds the aggregation and later reads it back from the response, so the
        // two always match.
        String compName = "distinct_dim";
        QueryBuilder query;
        if (null == fliterQb) {
            query = QueryBuilders.matchAllQuery();
        } else {
            // A null filter matches every document; otherwise the filter runs in constant_score,
            // because only bucket keys are read and relevance scores are never used.
            query = QueryBuilders.constantScoreQuery(fliterQb);
        }
        // group by SQL
        SearchRequest request = new SearchRequest(indexName);
        // Size 0 returns no hits; the response carries only the aggregation.
        SearchSourceBuilder searchBuilder = new SearchSourceBuilder()
                .size(0).query(query);
        List<CompositeValuesSourceBuilder<?>> sources = new ArrayList<>(10);

        Map<String, SortField> sortFieldMap = null;
        if (sortFields != null) {
            // Sort fields are keyed by name; two entries with the same name make Collectors.toMap
            // throw IllegalStateException, and names not in distinctFieldList are simply never
            // looked up.
            sortFieldMap = Arrays.stream(sortFields).collect(Collectors.toMap(SortField::getName, sf -> sf));
        }
        for (String distinctField : distinctFieldList) {
            // Each source is named after its field, so every bucket key uses field names as map
            // keys; for fields [dept, job] a key looks like {dept=value, job=value}.
            TermsValuesSourceBuilder termsValuesSourceBuilder = new TermsValuesSourceBuilder(distinctField).field(distinctField);
            // With missingBucket true, documents lacking the field form a bucket whose key holds
            // null instead of being left out.
            termsValuesSourceBuilder = termsValuesSourceBuilder.missingBucket(missbucket);

            //自动排序或手动排序
            if (sortFieldMap != null) {
                SortField sortField = sortFieldMap.get(distinctField);
                // A distinct field with no matching SortField keeps the composite default order,
                // which is ascending.
                if (sortField != null) {
                    String order = sortField.isAsc() ? "asc" : "desc";
                    termsValuesSourceBuilder = termsValuesSourceBuilder.order(order);
                }
            }
            sources.add(termsValuesSourceBuilder);
        }
        CompositeAggregationBuilder composite = new CompositeAggregationBuilder(
                compName, sources);
        // Example: size -1 becomes 10000, while a size of 500 is passed on unchanged.
        if (size == -1) {// size = -1 表示不分页
            size = MAX_AGGREGATION_COUNT;
        }
        composite.size(size);

        // A null afterKey starts at the first bucket; the key from an earlier result resumes right
        // after that bucket.
        if (afterKey != null) {
            composite.aggregateAfter(afterKey);
        }


        searchBuilder.aggregation(composite);

        LOGGER.info("Es distinctQuery indexName : {} ", indexName);
        LOGGER.info("Es distinctQuery DSL : {} ", searchBuilder.toString());

        request.source(searchBuilder);
        SearchResponse response;
        try {
            response = client.search(request, RequestOptions.DEFAULT);
        } catch (IOException e) {
            LOGGER.error("distinctQuery Exception: ", e);
            throw new KDException(BosEsErrorCode.esException, e);
        }

        Aggregations aggregations = response.getAggregations();
        // If the aggregation is absent, the method returns null instead of an empty result, so
        // callers must check for null.
        ParsedComposite parsedComposite = aggregations.get(compName);
        EsDistinctResultVo distinctResultVo = null;
        if (parsedComposite != null) {
            distinctResultVo = new EsDistinctResultVo();
            List<Map<String, Object>> result = new ArrayList<>(10);
            List<? extends ParsedComposite.ParsedBucket> list = parsedComposite.getBuckets();
            for (ParsedComposite.ParsedBucket parsedBucket : list) {
                Map<String, Object> data = new HashMap<>(10);
                // Copies the bucket key into a new map, so each row is a separate HashMap from
                // field name to value.
                data.putAll(parsedBucket.getKey());
                result.add(data);
            }
            //下一次滚动的key
            Map<String, Object> nextAfterKey = parsedComposite.afterKey();
            // The key of the last bucket on this page; passing it back as afterKey fetches the
            // next page.
            distinctResultVo.setAfterKey(nextAfterKey);
            distinctResultVo.setDataList(result);
        }
        return distinctResultVo;
    }

    /**
     * @desc 每Dsl依次输出聚合后key，限制最大10000个。
     *
     * <p> size:每个key依次输出10000个</p>
     **/
    public static EsDistinctResultVo distinctQueryCount(RestHighLevelClient client,
                                                        String indexName,
                                                        QueryBuilder fliterQb,
                                                        List<String> distinctFieldList,
                                                        Map<String, Object> afterKey,
                                                        boolean missbucket) {
        // Same request shape as distinctQuery but always unsorted and always 10000 buckets per
        // page, because only the count is read.
        String compName = "distinct_dim_count";
        QueryBuilder query;
        if (null == fliterQb) {
            query = QueryBuilders.matchAllQuery();
        } else {
            query = QueryBuilders.constantScoreQuery(fliterQb);
        }
        // group by SQL
        SearchRequest request = new SearchRequest(indexName);
        SearchSourceBuilder searchBuilder = new SearchSourceBuilder()
                .size(0).query(query);
        List<CompositeValuesSourceBuilder<?>> sources = new ArrayList<>(10);

        for (String distinctField : distinctFieldList) {
            TermsValuesSourceBuilder termsValuesSourceBuilder = new TermsValuesSourceBuilder(distinctField).field(distinctField);
            termsValuesSourceBuilder = termsValuesSourceBuilder.missingBucket(missbucket);
            sources.add(termsValuesSourceBuilder);
        }
        CompositeAggregationBuilder composite = new CompositeAggregationBuilder(
                compName, sources);
        composite.size(MAX_AGGREGATION_COUNT);

        if (afterKey != null) {
            composite.aggregateAfter(afterKey);
        }
        searchBuilder.aggregation(composite);

        LOGGER.info("Es distinctQuery indexName : {} ", indexName);
        LOGGER.info("Es distinctQuery DSL : {} ", searchBuilder.toString());

        request.source(searchBuilder);
        SearchResponse response;
        try {
            response = client.search(request, RequestOptions.DEFAULT);
        } catch (IOException e) {
            LOGGER.error("distinctQuery Exception: ", e);
            throw new KDException(BosEsErrorCode.esException, e);
        }

        Aggregations aggregations = response.getAggregations();
        ParsedComposite parsedComposite = aggregations.get(compName);
        EsDistinctResultVo distinctResultVo = null;
        if (parsedComposite != null) {
            distinctResultVo = new EsDistinctResultVo();
            List<? extends ParsedComposite.ParsedBucket> list = parsedComposite.getBuckets();
            // Counts only this page, from 0 to 10000; a total needs summing over pages. Example:
            // 25000 distinct combinations come back as 10000, 10000 and 5000.
            distinctResultVo.setCount(list.size());
            //下一次滚动的key
            Map<String, Object> nextAfterKey = parsedComposite.afterKey();
            distinctResultVo.setAfterKey(nextAfterKey);
        }
        return distinctResultVo;
    }

    /**
     * @description  根据输出字段，分页查询.
     * <p>入参:</p>
     * <p> fliterQb,限制查询条件</p>
     * <p> outputFields,输出字段</p>
     * <p> sortFields,排序字段</p>
     * <p> from,开始位置</p>
     * <p> size,每次查询数量</p>
     * <p> searchAfterValsArray,上次查询最后一个命中文档的排序值</p>
     * <p>出参:</p>
     * <p> es 返回文档</p>
     */
    public static SearchResponse querySptSchAfter(RestHighLevelClient client,
                                                  String indexName,
                                                  String[] outputFields,
                                                  QueryBuilder fliterQb,
                                                  SortField[] sortFields,
                                                  int from,
                                                  int size,
                                                  Object[] searchAfterValsArray) {

        QueryBuilder query;
        if (null == fliterQb) {
            query = QueryBuilders.matchAllQuery();
        } else {
            // Unlike the distinct queries, the filter is used as is, without a constant_score
            // wrapper.
            query = fliterQb;
        }

        SearchRequest request = new SearchRequest(indexName);
        SearchSourceBuilder sourceBuilder = new SearchSourceBuilder();
        sourceBuilder.query(query);
        // from is a plain offset; with size it selects one page, e.g. from 20 and size 10 give the
        // 21st to 30th hits.
        sourceBuilder.from(from);
        sourceBuilder.size(size);
        // Limits each hit's _source to outputFields; there are no excludes.
        sourceBuilder.fetchSource(outputFields, null);

        // The caller's sort keys come first; a null array adds nothing.
        sort(sortFields, sourceBuilder);
        //按 _id 升序排序
        sourceBuilder.sort("_id", SortOrder.ASC);
        //如果searchAfterValsArray为null或searchAfterValsArray.length==0的情况，
        //也就是说是查询前N条而不是翻页查询，不需要searchAfter参数来标识从第N条处取数据
        if (searchAfterValsArray == null || searchAfterValsArray.length == 0)
            sourceBuilder.searchAfter();
        else
            sourceBuilder.searchAfter(searchAfterValsArray);

        request.source(sourceBuilder);
        LOGGER.info("Es searchAfter indexName : {} ", indexName);
        LOGGER.info("Es DSL statement: {}", sourceBuilder.toString());
        try {
            // The raw response goes back to the caller, who reads hits from it.
            return client.search(request, RequestOptions.DEFAULT);
        } catch (IOException e) {
            LOGGER.error("searchAfter Exception: ", e);
            throw new KDException(BosEsErrorCode.esException, e);
        }
    }

    /**
     * 自动识别排序字段是否是嵌套类型
     *
     * @param sorts
     * @param builder
     */
    private static void sort(SortField[] sorts, SearchSourceBuilder builder) {
        // A null array adds no sort; null entries inside it are skipped below.
        if (sorts == null) {
            return;
        }
        for (SortField info : sorts) {
            if (null != info) {
                // 判断升降序
                if (info.isAsc()) {
                    // A non-blank path marks a field inside nested objects, so the sort is wrapped
                    // in a NestedSortBuilder for that path.
                    if (StringUtils.isNotBlank(info.getPath())) {
                        NestedSortBuilder nestedSort = new NestedSortBuilder(info.getPath());
                        SortBuilder<?> sortBuilderOrder = SortBuilders.fieldSort(info.getName()).order(SortOrder.ASC)
                                .setNestedSort(nestedSort).missing("_first");
                        builder.sort(sortBuilderOrder);
                    } else {
                        SortBuilder<?> sortBuilderOrder = SortBuilders.fieldSort(info.getName()).order(SortOrder.ASC)
                                .missing("_first");
                        builder.sort(sortBuilderOrder);
                    }

                } else {
                    if (StringUtils.isNotBlank(info.getPath())) {
                        NestedSortBuilder nestedSort = new NestedSortBuilder(info.getPath());
                        SortBuilder<?> sortBuilderOrder = SortBuilders.fieldSort(info.getName()).order(SortOrder.DESC)
                                .setNestedSort(nestedSort).missing("_last");
                        builder.sort(sortBuilderOrder);
                    } else {
                        SortBuilder<?> sortBuilderOrder = SortBuilders.fieldSort(info.getName()).order(SortOrder.DESC)
                                .missing("_last");
                        builder.sort(sortBuilderOrder);
                    }
                }

            }
        }
    }


}
