/*
 * Stores and loads the reference-line settings of a work report in the hrptmc_reflineconf entity,
 * and turns a raw legend value into the text shown for it. Saving replaces every row of a work
 * report and numbers the lines from 1. Loading sorts by that number, so the list order survives a
 * save and load. ReferenceLineInfo is the exchange form: its style pair and display-content array
 * are split into separate columns or a comma string on save and rebuilt on load. The singleton
 * holds one entity helper that all calls share.
 */
package kd.hr.hrptmc.business.repdesign;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.service.complexobj.util.MainEntityTypeUtil;
import kd.hr.hbp.business.service.labelandreport.AnalyseObjectUtil;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.model.complexobj.FieldControlType;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hrptmc.business.anobj.AnObjEnumFieldHandler;
import kd.hr.hrptmc.business.anobj.AnObjGroupFieldService;
import kd.hr.hrptmc.business.repdesign.info.FieldInfo;
import kd.hr.hrptmc.business.repdesign.info.ReferenceLineInfo;
import kd.hr.hrptmc.business.repdesign.info.ReportManageConfigInfo;
import kd.hr.hrptmc.common.constant.repdesign.RptRefLineConstants;

public class RptReferenceLineService implements RptRefLineConstants {
    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile RptReferenceLineService service = null;
    private final HRBaseServiceHelper refLineHelper = new HRBaseServiceHelper("hrptmc_reflineconf");
    private static final Log LOGGER = LogFactory.getLog(RptReferenceLineService.class);

    private RptReferenceLineService() {
    }

    /**
     * Creates the instance lazily; the second null check inside the lock stops two threads that
     * both saw null from each building one.
     */
    public static RptReferenceLineService getInstance(){
        if (service == null) {
            synchronized (RptReferenceLineService.class) {
                if (service == null) {
                    service = new RptReferenceLineService();
                }
            }
        }
        return service;
    }

    /**
     * Builds one ReferenceLineInfo per stored row of the work report, in ascending index order;
     * returns an empty list when no rows exist.
     */
    public List<ReferenceLineInfo> queryRefLineConfig(long workRptId){
        List<ReferenceLineInfo> reLineInfoList = Lists.newArrayListWithCapacity(10);
        DynamicObject[] refLineDys = refLineHelper.loadDynamicObjectArray(new QFilter[]{new QFilter("workrpt", "=", workRptId)});
        List<DynamicObject> refLineDyList = Arrays.stream(refLineDys).sorted(Comparator.comparingInt(dy -> dy.getInt("index"))).collect(Collectors.toList());
        for (DynamicObject refLineDy : refLineDyList) {
            ReferenceLineInfo refLineInfo = new ReferenceLineInfo();
            refLineInfo.setDn(AnalyseObjectUtil.getLocaleString((OrmLocaleValue) refLineDy.getLocaleString("name")));
            refLineInfo.setVm(refLineDy.getString("valmethod"));
            refLineInfo.setCr(refLineDy.getString("calrule"));
            refLineInfo.setRf(refLineDy.getString("reffield"));
            // Ls is rebuilt as a two-element array with type first and color second, the same
            // positions setRefLineConfigValue reads.
            refLineInfo.setLs(new String[]{refLineDy.getString("linetype"), refLineDy.getString("linecolor")});
            refLineInfo.setFv(refLineDy.getString("fixvalue"));
            String content=refLineDy.getString("displaycontent");
            // Dc stays unset when the stored content is empty; otherwise "a,b" becomes ["a","b"].
            if(HRStringUtils.isNotEmpty(content)){
                refLineInfo.setDc(content.split(","));
            }
            reLineInfoList.add(refLineInfo);
        }
        return reLineInfoList;
    }

    /**
     * Deletes every row of the work report before inserting, so a null or empty list just clears
     * the configuration. Rows get index 1, 2, 3 in list order; for example three lines are stored
     * with index 1 to 3, and queryRefLineConfig returns them in that order.
     */
    public void saveRefLineConfig(long reportId, long workRptId, List<ReferenceLineInfo> refLineList){
        refLineHelper.deleteByFilter(new QFilter[]{new QFilter("workrpt","=",workRptId)});
        if(refLineList==null||refLineList.isEmpty()){
            return;
        }
        int index=1;
        DynamicObjectCollection addCol = new DynamicObjectCollection();
        for (ReferenceLineInfo refLineInfo : refLineList) {
            DynamicObject newDy = refLineHelper.generateEmptyDynamicObject();
            newDy.set("report", reportId);
            newDy.set("workrpt", workRptId);
            setRefLineConfigValue(newDy,index++,refLineInfo);
            addCol.add(newDy);
        }
        // All new rows go to the helper in a single save call.
        refLineHelper.save(addCol);
    }

    public void deleteRefLineConfig(long reportId){
        // Filters on report rather than work report, so the lines of every work report under that
        // report are removed.
        refLineHelper.deleteByFilter(new QFilter[]{new QFilter("report","=",reportId)});
    }

    private void setRefLineConfigValue(DynamicObject newDy, int index, ReferenceLineInfo refLineInfo) {
        newDy.set("index", index);
        newDy.set("name", refLineInfo.getDn());
        newDy.set("valmethod",refLineInfo.getVm());
        newDy.set("reffield",refLineInfo.getRf());
        newDy.set("calrule",refLineInfo.getCr());
        // Ls must hold at least two elements, type at 0 and color at 1; a shorter array throws
        // ArrayIndexOutOfBoundsException.
        String[] ls = refLineInfo.getLs();
        newDy.set("linetype",ls[0]);
        newDy.set("linecolor",ls[1]);
        // Fv text is parsed to a double, so "12.5" is stored as 12.5; non-numeric text throws
        // NumberFormatException, and an empty Fv leaves fixvalue unset.
        if(HRStringUtils.isNotEmpty(refLineInfo.getFv())){
            newDy.set("fixvalue",Double.parseDouble(refLineInfo.getFv()));
        }
        String[] dc = refLineInfo.getDc();
        // Dc ["a","b"] is stored as "a,b", which queryRefLineConfig splits back into the same
        // array.
        if (dc != null && dc.length > 0) {
            newDy.set("displaycontent", String.join(",", dc));
        }
    }

    /**
     * Resolves a raw value id of the legend field to its display text: group fields and enum
     * fields through their item lists, checkboxes to a yes or no label, other fields by reading
     * one property of the matching record. When nothing matches, the id itself is returned
     * unchanged.
     */
    public String getRefFieldDisplayName(FieldInfo legend, ReportManageConfigInfo reportManageConfigInfo,String id){
        if(legend.getGroupField()||AnalyseObjectUtil.isEnumType(legend.getControlType())){
            long anObjId = Long.parseLong(reportManageConfigInfo.getAssignObj().getAnObj().getId());
            MainEntityTypeUtil mainEntityTypeUtil = new MainEntityTypeUtil();
            AnObjEnumFieldHandler handler = new AnObjEnumFieldHandler(anObjId,mainEntityTypeUtil);
            if(legend.getGroupField()){
                List<Map<String, Object>> groupFieldEnums = AnObjGroupFieldService.getInstance().getGroupFieldEnums(Long.parseLong(legend.getGroupFieldId()));
                // Group items are matched on their "number" entry, and their "name" entry is read
                // as an ILocaleString.
                Optional<Map<String, Object>> groupItemOp = groupFieldEnums.stream().filter(map -> HRStringUtils.equals(map.get("number"), id)).findAny();
                if(groupItemOp.isPresent()){
                    return ((ILocaleString)groupItemOp.get().get("name")).getLocaleValue();
                }
            }else{
                List<AnObjEnumFieldHandler.AnObjEnumItem> enumItems = handler.getEnumItems(legend.getNumber(), legend.getEntityNumber());
                // Enum items are matched on their value rather than their name.
                Optional<AnObjEnumFieldHandler.AnObjEnumItem> enumItemOp = enumItems.stream().filter(item -> HRStringUtils.equals(item.getValue(), id)).findAny();
                if(enumItemOp.isPresent()){
                    return enumItemOp.get().getName().getLocaleValue();
                }
            }
        }else{
            if(HRStringUtils.equals(legend.getControlType(), FieldControlType.CHECKBOX.getValue())){
                // Only "1" gives the yes label; any other id, including null, gives the no label.
                if(HRStringUtils.equals(id,"1")){
                    return ResManager.loadKDString("是","RptReferenceLineService_1","hrmp-hrptmc-business",new Object[0]);
                }else{
                    return ResManager.loadKDString("否","RptReferenceLineService_2","hrmp-hrptmc-business",new Object[0]);
                }
            }
            if (AnalyseObjectUtil.isBaseDataType(legend.getComplexType())){
                HRBaseServiceHelper helper = new HRBaseServiceHelper(legend.getBaseDataNum());
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(legend.getBaseDataNum());
                // Takes the segment after the last dot, so "org.name" gives "name"; with no dot
                // lastIndexOf returns -1 and the whole number is kept.
                String prop = legend.getNumber().substring(legend.getNumber().lastIndexOf(".") + 1);
                // getProperty serves as an existence check here; if it throws, the lookup falls
                // back to the "name" property.
                try {
                    dataEntityType.getProperty(prop);
                } catch (Exception e) {
                    prop = "name";
                }
                // The primary key type decides whether id is passed as a String or parsed to a
                // long; a non-numeric id for a long key throws NumberFormatException.
                Class<?> propertyType = dataEntityType.getPrimaryKey().getPropertyType();
                Object pk ;
                if(propertyType == String.class){
                    pk = id;
                }else{
                    pk =Long.parseLong(id);
                }
                // Only id and the chosen property are fetched; when no record matches, control
                // falls through to return id.
                DynamicObject dy = helper.queryOriginalOne("id,"+prop,new QFilter[]{new QFilter("id","=",pk)});
                if(dy != null){
                    return dy.getString(prop);
                }
            }else{
                HRBaseServiceHelper helper = new HRBaseServiceHelper(legend.getEntityNumber());
                String prop = legend.getNumber();
                if (legend.getNumber().contains(".")) {
                    prop = legend.getNumber().substring(legend.getNumber().lastIndexOf(".") + 1);
                }
                String entityNumber;
                // Metadata comes from the base data number when one is set, otherwise from the
                // entity number.
                if(legend.getBaseDataNum() == null){
                    entityNumber = legend.getEntityNumber();
                }else{
                    entityNumber = legend.getBaseDataNum();
                }
                MainEntityType dataEntityType = EntityMetadataCache.getDataEntityType(entityNumber);
                Class<?> propertyType = dataEntityType.getPrimaryKey().getPropertyType();
                Object pk ;
                if(propertyType == String.class){
                    pk = id;
                }else{
                    pk =Long.parseLong(id);
                }
                DynamicObject dy = helper.queryOriginalOne("id,"+prop,new QFilter[]{new QFilter("id","=",pk)});
                if(dy != null){
                    return dy.getString(prop);
                }
            }
        }
        // Reached when no branch found a matching item or record.
        return id;
    }
}
