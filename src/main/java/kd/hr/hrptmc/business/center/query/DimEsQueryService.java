/*
 * Answers report dimension queries against an Elasticsearch index by fetching distinct group-field
 * combinations, then fetching the detail rows that belong to one page of those combinations.
 * Paging state lives in the shared complexObjCont: afterKeyMap holds the composite after-key for
 * each page start, and QuerySegment holds search-after sort values while a large detail result is
 * read in 99999-row segments. queryFromDbByTuple first loads the page's dimension tuples into
 * dimListMap through getDimQFilterList, then turns them into per-field filters for the detail
 * search. filterByDimTuple then drops rows whose full tuple is not on that page. When a sort field
 * is not a group field, the distinct rows are regrouped in memory through a DataSet.
 */
package kd.hr.hrptmc.business.center.query;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.ComplexConstant;
import kd.hr.hbp.business.service.complexobj.ksql.AddRowNumMapFunction;
import kd.hr.hbp.business.service.complexobj.model.DimensionData;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.business.service.query.es.storage.EsResultVo;
import kd.hr.hbp.business.service.query.es.storage.SortField;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.QuerySegment;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hrptmc.business.center.es.RptCenterEsAccess;
import kd.hr.hrptmc.business.center.es.RptCenterEsStorage;
import kd.hr.hrptmc.business.center.query.util.EsQueryUtil;
import kd.hr.hrptmc.business.center.servicehelper.ReportEsServiceHelper;
import kd.hr.hrptmc.business.common.DataSetTransUtil;
import kd.hr.hrptmc.common.model.center.es.EsDistinctResultVo;

import org.apache.commons.collections.CollectionUtils;

/**
 * 维度查询查询ES
 */
public class DimEsQueryService extends EsQueryService {

  private static final Log LOGGER = LogFactory.getLog(DimEsQueryService.class);

  /**
   * Static, so one storage instance serves the distinct and distinct-count queries of every
   * instance of this class.
   */
  private static final RptCenterEsStorage CENTER_ES_STORAGE = new RptCenterEsStorage();

  /**
   * Dimension tuples of the current detail page, set by getDimQFilterList and read by
   * filterByDimTuple; later segment calls reuse it because they skip getDimQFilterList.
   */
  private List<Map<String, Object>> dimListMap;

  /**
   * Filled by getSelectFields while distinct fields are built, then read by formatDate and
   * handleResult to map result keys back to field aliases.
   */
  private final Map<String, String> replaceAliasMap;

  /**
   * Instance fields rather than constants; DF renders epoch millis read in UTC, e.g. 0L becomes
   * 1970-01-01T00:00:00.000.
   */
  private final DateTimeFormatter DF = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS");

  private final ZoneId UTC = ZoneId.of("UTC");

  public DimEsQueryService(HRComplexObjContext complexObjCont) {
    super(complexObjCont);
    replaceAliasMap = Maps.newHashMapWithExpectedSize(complexObjCont.getGroupFieldList().size());
  }

  @Override
  public List<Map<String, Object>> query4ListMap() {
    // Pulls pages of 10000 until a page comes back empty or short, so a total of exactly 20000
    // rows costs a third, empty call.
    int start = 0;
    List<Map<String, Object>> allDataList = Lists.newArrayListWithExpectedSize(128);
    while (true) {
      List<Map<String, Object>> dataList = query4ListMap(start, RptCenterEsAccess.MAX_AGGREGATION_COUNT);
      if (dataList.isEmpty()) {
        // 空数据直接返回
        return allDataList;
      }
      allDataList.addAll(dataList);
      // A short page can only be the last one, which saves the extra empty call.
      if (dataList.size() < RptCenterEsAccess.MAX_AGGREGATION_COUNT) {
        // 当前分页数据不够基数，就直接返回了，当前分页已经是最后一页了
        break;
      }
      start += RptCenterEsAccess.MAX_AGGREGATION_COUNT;
    }
    return allDataList;
  }

  /**
   * 将查询结果转成 DimensionData
   */
  public List<Map<String, DimensionData>> queryDimensionData() {
    List<EsFilterField> filterFieldList = getFilters();
    SortField[] sortField = getSortField();
    // Start and limit of -1 request every combination in one pass; no after-key is stored because
    // start is -1.
    List<Map<String, Object>> dataList = queryDimensionDataWithOrigin(filterFieldList, sortField, -1, -1);
    handleResult(dataList, this.replaceAliasMap);
    // The column order comes from the full field list, not just the group fields.
    return DimensionData.convertToDimensionDataMap(dataList,
            complexObjCont.getComplexObjFieldInfoList().stream().map(HRComplexObjFieldInfo::getAlias).toArray(String[]::new),
            getComplexObjCont().getSortFieldInfoList());
  }

  @Override
  public long queryDataCount(int start, int limit) {
    List<EsFilterField> filters = getFilters();
    List<HRComplexObjFieldInfo> groupFieldList = this.complexObjCont.getGroupFieldList();
    // A throwaway map is passed, so counting never alters this.replaceAliasMap.
    List<String> distinctFieldList = getDistinctFieldList(groupFieldList, Maps.newHashMap());
    Map<String, Object> afterKey = null;
    int count = 0;
    while (true) {
      // Each call counts one page of combinations and returns the key to resume from; the count
      // accumulates across pages.
      EsDistinctResultVo esDistinctResultVo = CENTER_ES_STORAGE.distinctQueryCount(this.complexObjCont.getEsIndex(), filters, distinctFieldList, afterKey);
      if (esDistinctResultVo != null) {
        count += esDistinctResultVo.getCount();
        afterKey = esDistinctResultVo.getAfterKey();
        // A page of 10000 or more is taken to mean more pages follow; a null result or a smaller
        // page ends the loop.
        if (esDistinctResultVo.getCount() >= RptCenterEsAccess.MAX_AGGREGATION_COUNT) {
          // 有下一页,接着查
          continue;
        }
      }
      break;
    }
    return count;
  }

  @Override
  protected EsResultVo queryData(String[] selectFields, List<EsFilterField> filters,
      SortField[] sortFields, int start, int limit, Object[] objSortValues) {
    LOGGER.info("DimEsQueryService_queryData_objSortValues:{}", objSortValues);
    // The objSortValues argument is only logged; segment sort values come from the QuerySegment in
    // the context instead.
    return queryFromDbByTuple(start, limit, selectFields, filters, sortFields);
  }

  private List<String> getDistinctFieldList(List<HRComplexObjFieldInfo> groupFieldList,
      Map<String, String> replaceAliasMap) {
    // Returns a mutable copy because callers reorder it or add to it.
    String[] selectFields = getSelectFields(groupFieldList, replaceAliasMap);
    return Lists.newArrayList(selectFields);
  }

  /**
   * 分组查全量数据
   *
   * @param filterFieldList 过滤字段
   * @param start           偏移
   * @param limit           步长
   * @return 数据集
   */
  private List<Map<String, Object>> queryDimensionDataWithOrigin(List<EsFilterField> filterFieldList,
      SortField[] sortFields, int start, int limit) {
    // Group fields form the distinct key; sort fields that are not group fields are appended so
    // the query can order by them.
    List<HRComplexObjFieldInfo> groupFieldList = this.complexObjCont.getGroupFieldList();
    List<String> distinctFieldList = getDistinctFieldList(groupFieldList, this.replaceAliasMap);
    boolean hasOutDimOrderField = false;
    Set<String> selectFieldSet = Sets.newHashSet(distinctFieldList);
    // _id is never added, so sorting by _id alone still counts as an in-dimension order.
    for (SortField sortField : sortFields) {
      if (!"_id".equals(sortField.getName())) {
        if (selectFieldSet.add(sortField.getName())) {
          hasOutDimOrderField = true;
        }
      }
    }
    // 包含维度以外的排序字段
    distinctFieldList = Lists.newArrayList(selectFieldSet);
    // After-keys are stored by page start offset, so page N can only resume if the page ending at
    // offset N was queried earlier in the same context.
    Map<Integer, Map<String, Object>> afterKeyMap = this.complexObjCont.getAfterKeyMap();
    Map<String, Object> afterKey = null;
    if (afterKeyMap != null) {
      afterKey = afterKeyMap.get(start);
    } else {
      afterKeyMap = Maps.newHashMapWithExpectedSize(64);
      this.complexObjCont.setAfterKeyMap(afterKeyMap);
    }
    LOGGER.info("DimEsQueryService_queryDimensionDataWithOrigin_afterKeyMap:{}", afterKeyMap);
    List<Map<String, Object>> dataList;
    Map<String, Object> newAfterKey;
    // A sort field outside the dimensions makes the distinct rows finer than the dimension tuples,
    // so they are fetched unpaged and regrouped in memory.
    if (hasOutDimOrderField) {
      // 排序保持同一套，走全量查询
      // 前端维度的排序
      List<String> sortNumberList = Arrays.stream(sortFields).map(SortField::getName)
          .collect(Collectors.toList());
      // 带出的排序控制
      distinctFieldList.sort((x1, x2) -> {
        // Puts sort fields first, in their sort order, and the rest after them; e.g. sort [b, a]
        // and fields {a, b, c} give b, a, c.
        int index1 = sortNumberList.indexOf(x1);
        int index2 = sortNumberList.indexOf(x2);
        if (index1 != -1 && index2 != -1) {
          return index1 - index2;
        }
        // When only one name is a sort field, its index beats -1, so it goes first; when neither
        // is, the result is 0 and their order is kept.
        return index2 - index1;
      });
      // 分页数据排序全量分组查询
      EsDistinctResultVo esDistinctResultVo = CENTER_ES_STORAGE
          .distinctQuery(this.complexObjCont.getEsIndex(), filterFieldList, distinctFieldList, -1,
              afterKey, sortFields);

      // The query uses limit -1, so these rows run from afterKey to the end of the index and not
      // just one page.
      List<Map<String, Object>> originDataList = esDistinctResultVo.getDataList();
      if (!CollectionUtils.isEmpty(originDataList)) {
        // 别名替换空，非虚字段需要
        Map<String, String> originAliasMap = Maps.newHashMapWithExpectedSize(distinctFieldList.size());
        // Inverse of originAliasMap, used by getAfterKey to turn sanitized keys back into the
        // original distinct-field names.
        Map<String, String> newAliasMap = Maps.newHashMapWithExpectedSize(distinctFieldList.size());
        for (String distinctField : distinctFieldList) {
          // E.g. "a.b!c" maps to "a_b_c" in one direction and back in the other.
          String newFieldKey = replaceSpecChar(distinctField);
          originAliasMap.put(distinctField, newFieldKey);
          newAliasMap.put(newFieldKey, distinctField);
        }
        // 字段含特殊别名，需要在计算前回退下来，否则getDataSet获取不到相应的值
        backAlias(originDataList, originAliasMap);
        // 前端维度的sql分页
        dataList = getNewDataList(groupFieldList, distinctFieldList, originDataList, start, limit);
        // Computed before newAliasMap is cleared below, because the lookup still needs the
        // distinct-field mapping.
        newAfterKey = getAfterKey(dataList, originDataList, newAliasMap);
        // The map is then reused for a different mapping: sanitized group alias to the
        // ReportEsServiceHelper form.
        newAliasMap.clear();
        // 因为计算返回的结果是分组字段别名组成的新字段别名，所以这里需要用这些字段别名进行unicode
        for (HRComplexObjFieldInfo hrComplexObjFieldInfo : groupFieldList) {
          // Regrouped rows carry only group-field keys, so only group aliases need mapping here.
          String newFieldKey = replaceSpecChar(hrComplexObjFieldInfo.getAlias());
          newAliasMap.put(newFieldKey, ReportEsServiceHelper.replaceSpecChar(hrComplexObjFieldInfo.getAlias()));
        }
        // Renames keys to the form that formatDate and later consumers look up.
        backAlias(dataList, newAliasMap);
        // 转化date字段
        formatDate(groupFieldList, dataList, this.replaceAliasMap);
      } else {
        dataList = Lists.newArrayList();
        newAfterKey = esDistinctResultVo.getAfterKey();
      }
    } else {
      // With only dimension fields selected, ES paging already gives one row per combination, so
      // limit goes straight to the query.
      EsDistinctResultVo esDistinctResultVo = CENTER_ES_STORAGE
          .distinctQuery(this.complexObjCont.getEsIndex(), filterFieldList, distinctFieldList,
              limit, afterKey, sortFields);
      newAfterKey = esDistinctResultVo.getAfterKey();
      dataList = esDistinctResultVo.getDataList();
      // 转化date字段
      formatDate(groupFieldList, dataList, this.replaceAliasMap);
    }
    if (start != -1) {
      // Records where the next page starts, e.g. start 0 and limit 20 store the resume key under
      // 20.
      afterKeyMap.put(start + limit, newAfterKey);
    }
    return dataList;
  }

  /**
   * 按维度组合分页过滤后查询明细数据，明细数据量大时分段查询
   */
  private EsResultVo queryFromDbByTuple(int start, int limit, String[] selectFields,
      List<EsFilterField> filterFieldList, SortField[] sortField) {
    // On the first call it builds the page's dimension filters and may open a QuerySegment; later
    // calls continue that segment. Either way it searches once for up to 99999 rows.
    LOGGER.info("DimEsQueryService queryFromDbByTuple:start:{},limit:{}", start, limit);
    List<QFilter> extQFilterList = null;
    try {
      Object[] objSortValues = null;
      QuerySegment querySegment = this.complexObjCont.getQuerySegment();
      if (querySegment == null) {
        // Without a valid page (e.g. -1/-1), no dimension filter is built and the detail search
        // covers every dimension.
        if (start >= 0 && limit > 0) {
          // 维度分页 filter
          extQFilterList = getDimQFilterList(filterFieldList, sortField, start, limit);
          if (CollectionUtils.isEmpty(extQFilterList)) {
            LOGGER.info("DimEsQuery Dim is empty");
            EsResultVo resultVo = new EsResultVo();
            resultVo.setResultData(Lists.newArrayList());
            return resultVo;
          }
        }
        // Counts detail rows under the base filters only; the dimension filters are not part of
        // this count.
        long detailCount = super.queryDataCount(-1, -1);
        LOGGER.info("DimEsQuery detailCount:{}", detailCount);
        // Segmenting starts only if the detail count exceeds both three times the page size and
        // 99999; with limit -1 only the second bound matters.
        if (detailCount > limit * 3 && detailCount > MAX_QUERY_COUNT) {
          // 明细数据量过大,分段查询
          querySegment = new QuerySegment(detailCount, MAX_QUERY_COUNT);
          querySegment.setExtQFilterList(extQFilterList);
        }
      } else {
        // Once a segment is open, later calls reuse its stored dimension filters and sort values
        // instead of recomputing them.
        if (!querySegment.hasNext()) {
          // 没数据了,直接返回
          LOGGER.info("DimEsQuery QuerySegment no next page data");
          EsResultVo resultVo = new EsResultVo();
          resultVo.setResultData(Lists.newArrayList());
          return resultVo;
        }
        objSortValues = querySegment.getObjSortValues();
        // Moves the segment forward before the search, so a failed search does not retry the same
        // segment.
        querySegment.nextStart();
        extQFilterList = querySegment.getExtQFilterList();
      }
      // May store null, which ends segmenting for the next call.
      this.complexObjCont.setQuerySegment(querySegment);
      // Copies the base filters so the caller's list is not changed when dimension filters are
      // added.
      List<EsFilterField> allFilterFieldList = Lists.newArrayListWithExpectedSize(filterFieldList.size());
      allFilterFieldList.addAll(filterFieldList);
      if (extQFilterList != null) {
        for (QFilter qFilter : extQFilterList) {
          EsFilterField esFilterField = EsQueryUtil.convertQFilter(qFilter);
          allFilterFieldList.add(esFilterField);
        }
      }
      // Always reads up to 99999 rows in one search-after call; objSortValues is null on the first
      // segment and so starts from the beginning.
      EsResultVo resultVo = ES_STORAGE.searchAfter(this.complexObjCont.getEsIndex(), "t_data",
           selectFields, allFilterFieldList, sortField, true, 0, MAX_QUERY_COUNT, objSortValues);
      if (querySegment != null) {
        // Keeps the last hit's sort values so the next segment resumes after it.
        querySegment.setObjSortValues(resultVo.getObjSortValues());
      }
      // Per-field IN filters form a cross product, e.g. tuples (A,X) and (B,Y) also match (A,Y);
      // this removes such rows.
      filterByDimTuple(resultVo.getResultData());
      return resultVo;
    } catch (KDBizException kdBizException) {
      // The NO_QUERY error code becomes an empty result rather than an exception; every other
      // business error is rethrown unchanged.
      if (kdBizException.getErrorCode().getCode().equals(ComplexConstant.NO_QUERY.getCode())) {
        LOGGER.error(kdBizException.getMessage());
        EsResultVo resultVo = new EsResultVo();
        resultVo.setResultData(Lists.newArrayList());
        return resultVo;
      } else {
        LOGGER.error(kdBizException);
        throw kdBizException;
      }
    } catch (Exception exception) {
      LOGGER.error(exception);
      // Any other failure is logged and replaced by a localized business exception.
      throw new KDBizException(ResManager.loadKDString("Es查询执行失败", "DimEsQueryService_0", "hrmp-hrptmc-business"));
    }
  }

  private void filterByDimTuple(List<Map<String, Object>> listDB) {
    // With no dimension tuples loaded (e.g. no page was requested), rows are returned unfiltered.
    if (CollectionUtils.isEmpty(this.dimListMap)) {
      return;
    }
    // Key names come from the first tuple, and both loops walk this same set, so the two string
    // keys are built in the same field order.
    Set<String> dimFieldAliasSet = this.dimListMap.get(0).keySet();
    Set<String> allDimStbCache = new HashSet<>(16);
    for (Map<String, Object> dimData : this.dimListMap) {
      // Joins name and value for each field, e.g. {dept:1, year:2020} gives "dept1year2020"; a
      // null value appends "null".
      StringBuilder allDimStb = new StringBuilder();
      for (String dimFieldName : dimFieldAliasSet) {
        Object dimVal = dimData.get(dimFieldName);
        allDimStb.append(dimFieldName).append(dimVal);
      }
      allDimStbCache.add(allDimStb.toString());
    }
    // Removes rows through the iterator, so the caller's list shrinks in place.
    for (Iterator<Map<String, Object>> iterator = listDB.iterator(); iterator.hasNext(); ) {
      Map<String, Object> next = iterator.next();
      StringBuilder allDimStb = new StringBuilder();
      for (String dimFieldName : dimFieldAliasSet) {
        Object dimVal = next.get(dimFieldName);
        allDimStb.append(dimFieldName).append(dimVal);
      }
      if (!allDimStbCache.contains(allDimStb.toString())) {
        // 维度组合不包含,删除
        iterator.remove();
      }
    }
  }

  private List<QFilter> getDimQFilterList(List<EsFilterField> filterFieldList, SortField[] sortField, int start,
      int limit) {
    int esLimit = this.complexObjCont.getEsLimit();
    // A page that asks one row past esLimit is split into an esLimit page and a one-row page. The
    // second call resumes from the after-key that the first stored under start + esLimit.
    if (limit == esLimit + 1) {
      // 分页多查一条时,多出的一条单独查询
      this.dimListMap = queryDimensionDataWithOrigin(filterFieldList, sortField, start, esLimit);
      List<Map<String, Object>> oneMore = queryDimensionDataWithOrigin(filterFieldList, sortField,
          start + esLimit, 1);
      this.dimListMap.addAll(oneMore);
    } else {
      this.dimListMap = queryDimensionDataWithOrigin(filterFieldList, sortField, start, limit);
    }
    List<HRComplexObjFieldInfo> queryFieldList = this.complexObjCont.getGroupFieldList();
    // Keys use the ReportEsServiceHelper form of each alias; when two aliases collide, the first
    // field's type wins.
    Map<String, DataTypeEnum> fieldAliasMap =
        queryFieldList.stream().collect(Collectors.toMap(hf -> {
          String alias = hf.getAlias();
          return ReportEsServiceHelper.replaceSpecChar(alias);
        }, HRComplexObjFieldInfo::getDataType, (x, y) -> x));
    // Values per field across all tuples of the page; fields holding null in some tuple are
    // tracked apart.
    Map<String, Set<Object>> dimDataMap = new HashMap<>(16);
    Set<String> nvlValFieldSet = new HashSet<>(16);
    for (Map<String, Object> dimData : this.dimListMap) {
      for (String fieldAlias : fieldAliasMap.keySet()) {
        Object dataVal = dimData.get(fieldAlias);
        // Null cannot go into the IN set, so it is noted and later added as an OR is-null
        // condition.
        if (dataVal == null) {
          nvlValFieldSet.add(fieldAlias);
          continue;
        }
        Set<Object> dataList = dimDataMap.get(fieldAlias);
        if (dataList == null) {
          dataList = new HashSet<>(16);
        }
        dataList.add(dataVal);
        // An empty string also gets a one-space value; e.g. values {"", "HR"} become the set {"",
        // " ", "HR"}.
        if ((dataVal instanceof String) && "".equals(dataVal)) {
          // es中的""会查询为 "","null" 和为null的数据 所以给他再加一个空格
          dataList.add(" ");
        }
        dimDataMap.put(fieldAlias, dataList);
      }
    }
    // Each entry becomes one filter per field; the filters are applied together with the base
    // filters.
    List<QFilter> qFilterList = new ArrayList<>(10);
    for (Map.Entry<String, Set<Object>> dimDataEntry : dimDataMap.entrySet()) {
      String fieldAlias = dimDataEntry.getKey();
      Set<Object> value = dimDataEntry.getValue();
      if (CollectionUtils.isEmpty(value)) {
        qFilterList.add(new QFilter(fieldAlias, "is null", null));
        nvlValFieldSet.remove(fieldAlias);
        continue;
      }
      Set<Object> dbValSet = new HashSet<>(value.size());
      dbValSet.addAll(value);
      QFilter qFilter = new QFilter(fieldAlias, "in", dbValSet);
      // E.g. values {1, 2} plus a null in some tuple give "field in (1,2) or field is null".
      if (nvlValFieldSet.contains(fieldAlias)) {
        qFilter.or(new QFilter(fieldAlias, "is null", null));
      }
      qFilterList.add(qFilter);
    }
    LOGGER.info("DimEsQueryService_getDimQFilterList:{}", qFilterList);
    return qFilterList;
  }

  /**
   * 将Datetime类型字段数据Long型格式化为String型
   */
  private void formatDate(List<HRComplexObjFieldInfo> groupFieldList,
      List<Map<String, Object>> dataList, Map<String, String> replaceAliasMap) {
    // 找出类型为Datetime且别名不含"!"的字段
    Map<String, DataTypeEnum> dataTypeEnumMap = groupFieldList.stream()
        .filter(gf -> DataTypeEnum.DATETIME.equals(gf.getDataType()) && !gf.getAlias().contains("!"))
        .collect(Collectors.toMap(HRComplexObjFieldInfo::getAlias, HRComplexObjFieldInfo::getDataType));
    // Rows are only scanned when at least one group field is a DATETIME whose alias has no "!".
    if (!dataTypeEnumMap.isEmpty()){
      // 数据不为空再处理
      for (Map<String, Object> map: dataList){
        for (Map.Entry<String, Object> entry : map.entrySet()){
          // A result key missing from replaceAliasMap yields null and is left unchanged.
          String alias = replaceAliasMap.get(entry.getKey());
          if (dataTypeEnumMap.containsKey(alias) && entry.getValue() instanceof Long){
            // Only Long values are treated as epoch milliseconds; values already in string form
            // pass through unchanged.
            Instant instant = Instant.ofEpochMilli((Long)entry.getValue());
            LocalDateTime localDateTime = LocalDateTime.ofInstant(instant, UTC);
            String format = localDateTime.format(DF);
            map.put(entry.getKey(), format);
          }
        }
      }
    }
  }

  /**
   * 在原始数据中查找与分组后最后一条数据对应的记录，并返回新afterKey
   */
  private Map<String, Object> getAfterKey(List<Map<String, Object>> dataList,
      List<Map<String, Object>> originDataList, Map<String, String> newAliasMap) {
    // An empty page yields a null after-key, so the next page for that offset would start from the
    // beginning.
    if (dataList.isEmpty()) {
      return null;
    }
    // The last grouped row holds only group fields, so matching compares just those keys.
    Map<String, Object> lastData = dataList.get(dataList.size() - 1);
    Map<String, Object> afterKey = null;
    // Searching backwards finds the last origin row of that combination, so the next page resumes
    // after every row of it in this batch.
    for (int i = originDataList.size() - 1; i >= 0; i--) {
      Map<String, Object> map = originDataList.get(i);
      boolean isFind = true;
      for (Map.Entry<String, Object> entry : lastData.entrySet()) {
        Object value = entry.getValue();
        Object originValue = map.get(entry.getKey());
        // Values that went through the DataSet may be Long where the origin holds Integer; this
        // lets 5 and 5L match.
        if (originValue instanceof Integer && value instanceof Long) {
          // 类型兼容处理
          originValue = ((Integer) originValue).longValue();
        }
        if (!Objects.equals(originValue, value)) {
          isFind = false;
          break;
        }
      }
      if (isFind) {
        // 如果从后往前找到的数据与数据最后一条一致，那么这条即为原始数据中对应最后一条的值
        afterKey = Maps.newHashMapWithExpectedSize(map.size());
        // Keys go back through newAliasMap to the names the distinct query expects in an
        // after-key.
        for (Map.Entry<String, Object> entry : map.entrySet()) {
          String originAlias = newAliasMap.get(entry.getKey());
          afterKey.put(originAlias, entry.getValue());
        }
        return afterKey;
      }
    }
    return afterKey;
  }

  /**
   * Collapses the finer origin rows to one row per group tuple, keeping the order in which each
   * tuple first appears in the sorted ES result.
   */
  private List<Map<String, Object>> getNewDataList(List<HRComplexObjFieldInfo> groupFieldList, List<String> distinctFieldList,
      List<Map<String, Object>> originDataList, int start, int limit) {
    // 前端维度的sql分页
    List<SortFieldInfo> sortFieldInfoList = this.complexObjCont.getSortFieldInfoList();
    // Types are keyed by sanitized alias, the same form used to name the DataSet fields.
    Map<String, DataTypeEnum> dataTypeEnumMap = Maps
        .newHashMapWithExpectedSize(groupFieldList.size() + sortFieldInfoList.size());
    String[] groupFields = new String[groupFieldList.size()];

    for (int i = 0; i < groupFieldList.size(); i++) {
      HRComplexObjFieldInfo hrComplexObjFieldInfo = groupFieldList.get(i);
      String newAlias = replaceSpecChar(hrComplexObjFieldInfo.getAlias());
      groupFields[i] = newAlias;
      // 这里用新集合存放unicode后的分组字段别名
      dataTypeEnumMap.put(newAlias, hrComplexObjFieldInfo.getDataType());
    }
    // 添加排序字段的字段类型，后续排序需要，sql计算的非数字类型的数字排序会乱序
    for (SortFieldInfo sortFieldInfo : sortFieldInfoList) {
      // Sort fields need their real types too; otherwise numbers typed as text would sort as
      // strings, e.g. "10" before "9".
      dataTypeEnumMap.put(replaceSpecChar(sortFieldInfo.getFieldAlias()), sortFieldInfo.getDataType());
    }
    List<Field> fieldList = Lists.newArrayListWithExpectedSize(distinctFieldList.size());
    for (String distinctField : distinctFieldList) {
      // sql过滤需要别名替换空的字段，平台解析这个字段因为含特殊符号导致解析异常，因此需要替换
      String newFieldKey = replaceSpecChar(distinctField);
      // A distinct field with no group or sort type looks up null here and gets whatever type
      // convert2DataType returns for null.
      Field field = new Field(newFieldKey, convert2DataType(dataTypeEnumMap.get(newFieldKey), this.complexObjCont.isTransferField()));
      fieldList.add(field);
    }
    // Fields use the sanitized names because the DataSet cannot parse names with the special
    // characters.
    DataSet dataSet = DataSetTransUtil.listToDataset(originDataList, fieldList);
    // Numbers each row in its ES order before grouping, so that order survives the group-by.
    dataSet = dataSet.map(new AddRowNumMapFunction(dataSet.getRowMeta(), "dimsortnum"));
    // Keeping the minimum row number per tuple records its first appearance; e.g. rows A, B, A
    // give A before B.
    dataSet = dataSet.groupBy(groupFields).min("dimsortnum").finish();
    // Group-by output has no guaranteed order, so the first-appearance number restores it.
    dataSet  = dataSet.orderBy(new String[]{"dimsortnum asc"});
    // The range starts at 0 because the origin rows already begin at the page's after-key; a start
    // of -1 keeps every group.
    if (start != -1) {
      dataSet = dataSet.range(0, limit);
    }
    // The helper column is dropped so rows hold only group fields, which getAfterKey relies on.
    dataSet = dataSet.removeFields(new String[]{"dimsortnum"});
    return DataSetTransUtil.dataSetToList(dataSet);
  }

  /**
   * 对字段别名进行处理，替换特殊字符（υ、δ、.、!）为"_"
   * @param alias 字段别名
   * @return 新别名
   */
  private String replaceSpecChar(String alias){
    // Maps four characters to "_", so distinct aliases can collide, e.g. "a.b" and "a!b" both
    // become "a_b".
    return alias.replace("\u03c5", "_")
            .replace("\u03b4", "_")
            .replace(".", "_")
        .replace("!", "_");
  }

}
