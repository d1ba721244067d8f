/*
 * Runs report queries against a search index through a shared storage and returns the rows as maps
 * or as a DataSet. Each page call builds index filters, select fields and sort fields from the
 * context. It then pages with search-after values kept in the context's map, keyed by the start
 * offset of the next page, so a page after the first can only be read once the page ending at its
 * start has been read through the same context. Dotted aliases are renamed for the index and
 * renamed back on the results. Rows get a per-page index under rptdbsortidx, and reference and
 * enum values are converted when the context's transfer flag is off.
 */
package kd.hr.hrptmc.business.center.query;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.DataType;
import kd.bos.algo.Field;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.ksql.KSqlParser;
import kd.hr.hbp.business.service.complexobj.model.EntityFieldInfo;
import kd.hr.hbp.business.service.complexobj.util.BaseDataLoadUtil;
import kd.hr.hbp.business.service.complexobj.util.EntityFieldTransfer;
import kd.hr.hbp.business.service.complexobj.util.SplitDateByDBTransFunction;
import kd.hr.hbp.business.service.query.es.storage.EsFilterField;
import kd.hr.hbp.business.service.query.es.storage.EsResultVo;
import kd.hr.hbp.business.service.query.es.storage.EsStorage;
import kd.hr.hbp.business.service.query.es.storage.EsStorageFactory;
import kd.hr.hbp.business.service.query.es.storage.SortField;
import kd.hr.hbp.business.util.ExcludeFromJacocoGeneratedReport;
import kd.hr.hbp.common.model.complexobj.DataTypeEnum;
import kd.hr.hbp.common.model.complexobj.HRComplexObjContext;
import kd.hr.hbp.common.model.complexobj.HRComplexObjFieldInfo;
import kd.hr.hbp.common.model.complexobj.SortFieldInfo;
import kd.hr.hbp.common.model.report.SplitDateTypeEnum;
import kd.hr.hrptmc.business.center.query.util.EsQueryUtil;
import kd.hr.hrptmc.business.center.servicehelper.ReportEsServiceHelper;
import kd.hr.hrptmc.business.common.DataSetTransUtil;

/**
 * @Description:ES查询统一入口
 */
public class EsQueryService {

    private static final Log LOGGER = LogFactory.getLog(EsQueryService.class);

    /**
     * Page size used by query4ListMap() with no arguments; a page that returns fewer rows than
     * this ends its loop.
     */
    public static final int MAX_QUERY_COUNT = 99999;
    /**
     * Storage shared by every instance; all reads go to the "t_data" type of the index named by
     * the context.
     */
    protected static EsStorage ES_STORAGE = EsStorageFactory.getStorage("hr");
    /**
     * Holds the query definition (fields, filters, sorts, index, esLimit) and the search-after map
     * that carries paging state between calls, so all pages of one query have to go through the
     * same context.
     */
    protected final HRComplexObjContext complexObjCont;
    /**
     * Used by getFilters() to rewrite each QFilter before it is converted.
     */
    protected final SplitDateByDBTransFunction splitDateByDBTransFunction = new SplitDateByDBTransFunction();

    public EsQueryService(HRComplexObjContext complexObjCont) {
        this.complexObjCont = complexObjCont;
    }

    public HRComplexObjContext getComplexObjCont() {
        return complexObjCont;
    }

    /**
     * 获取数据
     */
    public DataSet query4DataSet() {
        // Reads every page, then builds the DataSet columns from the context's field list, so
        // column names match the aliases restored by backAlias().
        List<Map<String, Object>> dataList = query4ListMap();
        List<Field> fieldList = getFieldList();
        return DataSetTransUtil.listToDataset(dataList, fieldList);
    }

    /**
     * 按start和limit获取一页数据
     */
    public DataSet query4DataSet(int start, int limit) {
        // Only this one page is read. Because paging relies on stored search-after values, a start
        // above 0 yields an empty DataSet unless the page ending at that start was read earlier
        // through this context.
        List<Map<String, Object>> dataList = query4ListMap(start, limit);
        List<Field> fieldList = getFieldList();
        return DataSetTransUtil.listToDataset(dataList, fieldList);
    }

    /**
     * Returns one page. Search-after values for this page are looked up by start, and if the
     * context has no map yet, one is created and stored in it. If start is above 0 and nothing is
     * stored, the earlier page either ended the data or was never read, and an empty list is
     * returned without querying. Start -1 is never stored.
     */
    @ExcludeFromJacocoGeneratedReport
    public List<Map<String, Object>> query4ListMap(int start, int limit) {
        List<EsFilterField> filters = getFilters();
        List<HRComplexObjFieldInfo> complexObjFieldInfoList = complexObjCont.getComplexObjFieldInfoList();
        Map<String, String> replaceAliasMap = Maps.newHashMapWithExpectedSize(complexObjFieldInfoList.size());
        String[] selectFields = getSelectFields(complexObjFieldInfoList, replaceAliasMap);
        SortField[] sortFields = getSortField();
        Map<Integer, Object[]> objSortValueMap = complexObjCont.getObjSortValueMap();
        Object[] objSortValues = null;
        if (objSortValueMap != null) {
            objSortValues = objSortValueMap.get(start);
        } else {
            objSortValueMap = Maps.newHashMapWithExpectedSize(64);
            complexObjCont.setObjSortValueMap(objSortValueMap);
        }
        if (start > 0 && objSortValues == null) {
            //deepPage情况下 objSortValues 应该被存进了map 但未取到且前端请求页大于第一页 说明前面页已经获取到最后数据
            return Lists.newArrayList();
        }
        // _id is appended as the last ascending key so rows with equal sort values still have a
        // strict order, which search-after needs so that rows are neither skipped nor repeated
        // between pages.
        List<SortField> newSortFieldList = Lists.newArrayList(sortFields);
        newSortFieldList.add(new SortField("_id", true));
        sortFields = newSortFieldList.toArray(new SortField[0]);
        //组织参数查询Es
        EsResultVo resultVo = queryData(selectFields, filters, sortFields, start, limit, objSortValues);
        List<Map<String, Object>> dataList = resultVo.getResultData();
        //将查询返回值的objSortValues作为下次请求使用
        //判断objSortValue异常值
        if (resultVo.getObjSortValues() != null) {
            // An empty array becomes null, so a later lookup under the next start finds nothing
            // and, with start above 0, returns an empty list.
            objSortValues = resultVo.getObjSortValues().length == 0 ? null : resultVo.getObjSortValues();
        }
        //start为-1时不存储objSortValues
        if (start != -1) {
            // The key is the start of the next page. Example: with esLimit 100000 and limit
            // 100001, 100001 rows are read, but the returned values come from queryData()'s first
            // search, which ended after 100000 rows, so they go under start+100000. With limit 20
            // at start 40 they go under 60.
            int esLimit = complexObjCont.getEsLimit();
            if (limit == esLimit + 1) {
                //+1为特殊多的一次如以10w作为分隔点则二次查询查新1
                //大集合deepPage
                objSortValueMap.put(start + esLimit, objSortValues);
            } else {
                objSortValueMap.put(start + limit, objSortValues);
            }
        }
        //处理Result
        handleResult(dataList, replaceAliasMap);
        return dataList;
    }

    /**
     * Reads all rows by calling the paged overload at 0, 99999, 199998 and so on. Example: 150000
     * matching rows give a full first page and a 50001-row second page, which is short and stops
     * the loop. With exactly 99999 rows, the second call returns nothing and the first page is the
     * result.
     */
    public List<Map<String, Object>> query4ListMap() {
        int start = 0;
        List<Map<String, Object>> allDataList = Lists.newArrayListWithExpectedSize(128);
        while (true) {
            List<Map<String, Object>> dataList = query4ListMap(start, MAX_QUERY_COUNT);
            //判断取值结束的标记
            if (dataList.isEmpty()) {
                return allDataList;
            }
            allDataList.addAll(dataList);
            if (dataList.size() < MAX_QUERY_COUNT) {
                //取值未超过dataList界限表明数据被取完至此也结束
                break;
            }
            start = start + MAX_QUERY_COUNT;
        }
        return allDataList;
    }

    /**
     * Counts matching documents with the same filters as the page queries and ignores start. Limit
     * caps the count and -1 means no cap. Example: 500 matches give 100 for limit 100, and 500 for
     * limit 1000 or -1.
     */
    @ExcludeFromJacocoGeneratedReport
    public long queryDataCount(int start, int limit) {
        List<EsFilterField> filters = getFilters();
        int count = ES_STORAGE.getCount(complexObjCont.getEsIndex(), "t_data", filters);
        if (limit == -1 || limit >= count) {
            return count;
        }
        return limit;
    }

    /**
     * Row numbers restart at 0 on each page, because addRowNum() numbers only the list it is
     * given. Dotted aliases are restored before any reference or enum conversion runs.
     */
    protected void handleResult(List<Map<String, Object>> dataList, Map<String, String> replaceAliasMap) {
        //添加行号
        addRowNum(dataList);
        //替换别名
        backAlias(dataList, replaceAliasMap);
        //未显示字段,转换单据与枚举
        if (!complexObjCont.isTransferField()) {
            EntityFieldTransfer entityFieldTransfer = new EntityFieldTransfer(new KSqlParser(complexObjCont),
                    complexObjCont);
            List<EntityFieldInfo> fieldInfoList = entityFieldTransfer.transfer(Maps.newHashMap(), Sets.newHashSet(),
                    Sets.newHashSet());
            BaseDataLoadUtil.dataTransfer(dataList, fieldInfoList, complexObjCont.getComplexObjFieldInfoList(),
                    complexObjCont);
        }
    }

    /**
     * 按数据下标范围查询ES数据
     *
     * @param selectFields  selectFields
     * @param filters       filters
     * @param sortFields    sortFields
     * @param start         start
     * @param limit         limit
     * @param objSortValues objSortValues
     * @return EsResultVo
     */
    protected EsResultVo queryData(String[] selectFields, List<EsFilterField> filters, SortField[] sortFields,
                                   int start, int limit, Object[] objSortValues) {
        // Both branches use sort values, not the offset, to locate the page start. When limit is
        // esLimit+1, a first search reads esLimit rows and a second reads one more row after the
        // first search's last sort values. That row is appended, while the returned sort values
        // stay those of the first search. Example: esLimit 100000 reads 100000 rows, then 1.
        LOGGER.info("EsQueryService_queryData_objSortValues:{}", objSortValues);
        EsResultVo resultVo;
        int esLimit = complexObjCont.getEsLimit();
        if (limit == esLimit + 1) {
            //+1为特殊多的一次如以10w作为分隔点则二次查询查新1
            //大集合deepPage依靠objSortValues进行分页而非start
            resultVo = ES_STORAGE.searchAfter(complexObjCont.getEsIndex(), "t_data", selectFields, filters, sortFields,
                    true, start, esLimit, objSortValues);
            EsResultVo esResultVo1 = ES_STORAGE.searchAfter(complexObjCont.getEsIndex(), "t_data", selectFields, filters, sortFields,
                    true, start + esLimit, 1, resultVo.getObjSortValues());
            resultVo.getResultData().addAll(esResultVo1.getResultData());
        } else {
            //按start和limit查询这一页数据
            resultVo = ES_STORAGE.searchAfter(complexObjCont.getEsIndex(), "t_data", selectFields, filters, sortFields,
                    true, start, limit, objSortValues);
        }
        return resultVo;
    }

    /**
     * 返回查询的字段
     *
     * @param complexObjFieldInfoList complexObjFieldInfoList
     * @param replaceAliasMap         replaceAliasMap
     * @return String[]
     */
    protected String[] getSelectFields(List<HRComplexObjFieldInfo> complexObjFieldInfoList,
                                       Map<String, String> replaceAliasMap) {
        // Aliases with a dot are renamed through replaceSpecChar for the index and recorded as
        // new-to-original in replaceAliasMap for backAlias(); other aliases pass unchanged.
        // distinct() drops repeats, so a field listed twice is selected once.
        return complexObjFieldInfoList.stream().map(hf -> {
            String alias = hf.getAlias();
            if (alias.contains(".")) {
                String newAlias = ReportEsServiceHelper.replaceSpecChar(alias);
                replaceAliasMap.put(newAlias, alias);
                return newAlias;
            } else {
                return alias;
            }
        }).distinct().toArray(String[]::new);
    }

    /**
     * 将过滤条件转换为EsFilterField形式
     *
     * @return List<EsFilterField>
     */
    protected List<EsFilterField> getFilters() {
        // Each context QFilter becomes one index filter, except one whose property is "1": each of
        // its nested filters becomes its own entry. An empty QFilter list yields an empty filter
        // list.
        List<QFilter> qFilterList = complexObjCont.getQfilterList();
        List<EsFilterField> esFilterFieldList = Lists.newArrayListWithExpectedSize(qFilterList.size());
        for (QFilter qFilter : qFilterList) {
            //日期分区转为日期的等式查询
            qFilter = qFilter.trans(splitDateByDBTransFunction);
            if ("1".equals(qFilter.getProperty())) {
                //1=1 过滤多组条件
                List<QFilter.QFilterNest> nests = qFilter.getNests(true);
                for (QFilter.QFilterNest nest : nests) {
                    EsFilterField esFilterField = EsQueryUtil.convertQFilter(nest.getFilter());
                    esFilterFieldList.add(esFilterField);
                }
            } else {
                EsFilterField esFilterField = EsQueryUtil.convertQFilter(qFilter);
                esFilterFieldList.add(esFilterField);
            }
        }
        return esFilterFieldList;
    }

    /**
     * Builds one sort field per context sort entry, in the same order. A date-split alias
     * recognized by indexDateSplitWithDate() is cut at its first "!", and the map passed to that
     * method is discarded. A sort is ascending only when its order equals SORTORD_ASC, ignoring
     * case; any other value sorts descending. The caller adds the _id key afterwards.
     */
    protected SortField[] getSortField() {
        List<SortFieldInfo> sortFieldInfoList = complexObjCont.getSortFieldInfoList();
        SortField[] sortFields = new SortField[sortFieldInfoList.size()];
        for (int i = 0; i < sortFieldInfoList.size(); i++) {
            SortFieldInfo sortFieldInfo = sortFieldInfoList.get(i);
            String fieldAlias = sortFieldInfo.getFieldAlias();
            int index = indexDateSplitWithDate(fieldAlias, Maps.newHashMap());
            if (index != -1) {
                fieldAlias = fieldAlias.substring(0, index);
            }
            String newProKey = ReportEsServiceHelper.replaceSpecChar(fieldAlias);
            sortFields[i] = new SortField(newProKey, SortFieldInfo.SORTORD_ASC.equalsIgnoreCase(sortFieldInfo.getSortord()));
        }
        return sortFields;
    }

    /**
     * Writes each row's 0-based position in this list under rptdbsortidx, overwriting any value
     * already there; getFieldList() declares the matching integer column.
     */
    private void addRowNum(List<Map<String, Object>> dataList) {
        int index = 0;
        for (Map<String, Object> map : dataList) {
            map.put("rptdbsortidx", index++);
        }
    }

    /**
     * Keeps the first field for each alias, matching the distinct() in getSelectFields(), and
     * appends the rptdbsortidx column last. Column types come from convert2DataType() with the
     * context's transfer flag.
     */
    private List<Field> getFieldList() {
        List<HRComplexObjFieldInfo> complexObjFieldInfoList = complexObjCont.getComplexObjFieldInfoList();
        List<Field> fieldList = Lists.newArrayListWithExpectedSize(complexObjFieldInfoList.size());
        Set<String> aliasSet = Sets.newHashSetWithExpectedSize(complexObjFieldInfoList.size());
        for (HRComplexObjFieldInfo hrComplexObjFieldInfo : complexObjFieldInfoList) {
            if (aliasSet.add(hrComplexObjFieldInfo.getAlias())) {
                Field field = new Field(hrComplexObjFieldInfo.getAlias(), convert2DataType(hrComplexObjFieldInfo.getDataType(),
                        complexObjCont.isTransferField()));
                fieldList.add(field);
            }
        }
        fieldList.add(new Field("rptdbsortidx", DataType.IntegerType));
        return fieldList;
    }

    /**
     * With the transfer flag off, BOOLEAN and DATETIME columns are declared as strings; with it
     * on, they keep the boolean and date types. Any data type not listed in the switch returns
     * null.
     */
    protected DataType convert2DataType(DataTypeEnum dataTypeEnum, boolean isTransferField) {
        Object dataType;
        switch (dataTypeEnum) {
            case STRING:
            case LOCALESTRING:
                dataType = DataType.StringType;
                break;
            case LONG:
                dataType = DataType.LongType;
                break;
            case INTEGER:
                dataType = DataType.IntegerType;
                break;
            case BOOLEAN:
                dataType = !isTransferField ? DataType.StringType : DataType.BooleanType;
                break;
            case DATETIME:
                dataType = !isTransferField ? DataType.StringType : DataType.DateType;
                break;
            case BIGDECIMAL:
                dataType = DataType.BigDecimalType;
                break;
            default:
                dataType = null;
                break;
        }
        return (DataType) dataType;
    }

    /**
     * 替换回原字段名称
     *
     * @param dataList        dataList
     * @param replaceAliasMap replaceAliasMap
     */
    protected void backAlias(List<Map<String, Object>> dataList, Map<String, String> replaceAliasMap) {
        // For every renamed alias, moves each row's value from the index name back to the original
        // alias. A row without that key still gets the original alias, with a null value. An empty
        // map leaves the rows untouched.
        for (Map.Entry<String, String> entry : replaceAliasMap.entrySet()) {
            String newAlias = entry.getKey();
            String originAlias = entry.getValue();
            for (Map<String, Object> map : dataList) {
                Object remove = map.remove(newAlias);
                map.put(originAlias, remove);
            }
        }
    }

    /**
     * 按"!"分割的日期格式需单独处理。
     *
     * @param fieldAlias           字段名
     * @param dateSplitWithDateMap fields存入
     */
    protected int indexDateSplitWithDate(String fieldAlias, Map<String, SplitDateTypeEnum> dateSplitWithDateMap) {
        // Returns the index of the first "!" only when the alias also contains one of the listed
        // split-date keys, and then records the alias and its type in the map. Keys are tested in
        // the order shown and the first match wins. With no "!" or no known key, it returns -1 and
        // leaves the map unchanged.
        int index = fieldAlias.indexOf("!");
        if (index != -1) {
            SplitDateTypeEnum splitDateTypeEnum = null;
            if (fieldAlias.contains(SplitDateTypeEnum.SN_YEAR.getKey())) {
                splitDateTypeEnum = SplitDateTypeEnum.SN_YEAR;
            } else if (fieldAlias.contains(SplitDateTypeEnum.FN_YEAR.getKey())) {
                splitDateTypeEnum = SplitDateTypeEnum.FN_YEAR;
            } else if (fieldAlias.contains(SplitDateTypeEnum.SN_YEAR_QUARTER.getKey())) {
                splitDateTypeEnum = SplitDateTypeEnum.SN_YEAR_QUARTER;
            } else if (fieldAlias.contains(SplitDateTypeEnum.FN_YEAR_QUARTER.getKey())) {
                splitDateTypeEnum = SplitDateTypeEnum.FN_YEAR_QUARTER;
            } else if (fieldAlias.contains(SplitDateTypeEnum.SN_YEAR_MONTH.getKey())) {
                splitDateTypeEnum = SplitDateTypeEnum.SN_YEAR_MONTH;
            } else if (fieldAlias.contains(SplitDateTypeEnum.FN_YEAR_MONTH.getKey())) {
                splitDateTypeEnum = SplitDateTypeEnum.FN_YEAR_MONTH;
            } else if (fieldAlias.contains(SplitDateTypeEnum.FN_YEAR_MONTH_DAY.getKey())) {
                splitDateTypeEnum = SplitDateTypeEnum.FN_YEAR_MONTH_DAY;
            }
            if (splitDateTypeEnum != null) {
                dateSplitWithDateMap.put(fieldAlias, splitDateTypeEnum);
                return index;
            }
        }
        return -1;
    }

}
