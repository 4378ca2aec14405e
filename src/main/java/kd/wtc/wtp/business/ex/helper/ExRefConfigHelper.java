/*
 * Maps each of six exception attribute ids to two attendance item ids, an original item and a
 * result item, and loads the matching item record. The ids are held in two static maps filled once
 * at class load, and every record is read through one shared service helper bound to the
 * "wtbd_attitem" entity. The lookup methods return null when the attribute id is not one of the
 * six keys. getResultItemId gives only the id, while the other getters query the record.
 */
package kd.wtc.wtp.business.ex.helper;

import com.google.common.collect.Maps;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.wtc.wtbs.common.predata.wtbd.PreDataAttItem;
import kd.wtc.wtbs.common.predata.wtbd.PreDataExAttribute;

/**
 * <p>获取异常属性对应的考勤项目配置</p>
 */
public class ExRefConfigHelper {
    /**
     * Entity number used to build the shared helper; every query in this class reads records of
     * this entity.
     */
    private final static String PAGENUMBER_ATTITEM = "wtbd_attitem";
    private final static Long EX_LATE_ID = PreDataExAttribute.PD_1010_S;
    private final static Long EX_LEAVE_LATE_ID = PreDataExAttribute.PD_1060_S;
    private final static Long EX_ARRIVE_EARLY_ID = PreDataExAttribute.PD_1050_S;
    private final static Long EX_MISS_CARD_ID = PreDataExAttribute.PD_1040_S;
    private final static Long EX_ABSENTEEISM_ID = PreDataExAttribute.PD_1030_S;
    private final static Long EX_LEAVE_EARLY_ID = PreDataExAttribute.PD_1020_S;

    private final static Long ORG_LATE_ITEM_ID = PreDataAttItem.PD_EX_1070_S;
    private final static Long ORG_LEAVE_LATE_ITEM_ID = PreDataAttItem.PD_EX_1120_S;
    private final static Long ORG_ARRIVE_EARLY_ITEM_ID = PreDataAttItem.PD_EX_1110_S;
    private final static Long ORG_MISS_CARD_ITEM_ID = PreDataAttItem.PD_EX_1090_S;
    private final static Long ORG_ABSENTEEISM_ITEM_ID = PreDataAttItem.PD_EX_1100_S;
    private final static Long ORG_LEAVE_EARLY_ITEM_ID = PreDataAttItem.PD_EX_1080_S;

    private final static Long RESULT_LATE_ITEM_ID = PreDataAttItem.PD_EX_1010_S;
    private final static Long RESULT_LEAVE_LATE_ITEM_ID = PreDataAttItem.PD_EX_1060_S;
    private final static Long RESULT_ARRIVE_EARLY_ITEM_ID = PreDataAttItem.PD_EX_1050_S;
    private final static Long RESULT_MISS_CARD_ITEM_ID = PreDataAttItem.PD_EX_1030_S;
    private final static Long RESULT_ABSENTEEISM_ITEM_ID = PreDataAttItem.PD_EX_1040_S;
    private final static Long RESULT_LEAVE_EARLY_ITEM_ID = PreDataAttItem.PD_EX_1020_S;

    private static final Long DIFFITEMID = PreDataAttItem.PD_EX_1130_S;

    /**
     * Both maps use the same six attribute ids as keys, so an id missing from one is missing from
     * the other; the expected size of 6 matches the six puts in the static block.
     */
    private static final Map<Long, Long> ATTRIBUTE_REF_ITEM_MAP = Maps.newHashMapWithExpectedSize(6);
    private static final Map<Long, Long> ATTRIBUTE_REF_RESULT_ITEM_MAP = Maps.newHashMapWithExpectedSize(6);


    /**
     * Created once in the static block after both maps are filled and shared by all callers of
     * this class.
     */
    private static HRBaseServiceHelper helper;
    static{
        ATTRIBUTE_REF_ITEM_MAP.put(EX_LATE_ID, ORG_LATE_ITEM_ID);
        ATTRIBUTE_REF_ITEM_MAP.put(EX_LEAVE_LATE_ID, ORG_LEAVE_LATE_ITEM_ID);
        ATTRIBUTE_REF_ITEM_MAP.put(EX_ARRIVE_EARLY_ID,ORG_ARRIVE_EARLY_ITEM_ID);
        ATTRIBUTE_REF_ITEM_MAP.put(EX_MISS_CARD_ID, ORG_MISS_CARD_ITEM_ID);
        ATTRIBUTE_REF_ITEM_MAP.put(EX_ABSENTEEISM_ID,ORG_ABSENTEEISM_ITEM_ID);
        ATTRIBUTE_REF_ITEM_MAP.put(EX_LEAVE_EARLY_ID,ORG_LEAVE_EARLY_ITEM_ID);

        ATTRIBUTE_REF_RESULT_ITEM_MAP.put(EX_LATE_ID, RESULT_LATE_ITEM_ID);
        ATTRIBUTE_REF_RESULT_ITEM_MAP.put(EX_LEAVE_LATE_ID, RESULT_LEAVE_LATE_ITEM_ID);
        ATTRIBUTE_REF_RESULT_ITEM_MAP.put(EX_ARRIVE_EARLY_ID,RESULT_ARRIVE_EARLY_ITEM_ID);
        ATTRIBUTE_REF_RESULT_ITEM_MAP.put(EX_MISS_CARD_ID, RESULT_MISS_CARD_ITEM_ID);
        ATTRIBUTE_REF_RESULT_ITEM_MAP.put(EX_ABSENTEEISM_ID,RESULT_ABSENTEEISM_ITEM_ID);
        ATTRIBUTE_REF_RESULT_ITEM_MAP.put(EX_LEAVE_EARLY_ID,RESULT_LEAVE_EARLY_ITEM_ID);

        helper = new HRBaseServiceHelper(PAGENUMBER_ATTITEM);
    }
    /**
     * Throws whenever invoked, so the class is used only through its static methods.
     */
    private ExRefConfigHelper(){
        throw new IllegalStateException("Utility class");
    }

    /**
     * 获取原始考勤项目
     */
    public static DynamicObject getOriItemId(long attributeId){
        // The primitive id is boxed for the lookup; an id outside the six keys yields null, and
        // the method then returns null without querying. A mapped value of 0 is treated the same
        // way.
        Long oriItemId = ATTRIBUTE_REF_ITEM_MAP.get(attributeId);
        if(oriItemId == null || oriItemId == 0 ){
            return null;
        }
        // Loads the item record by its primary key from the "wtbd_attitem" entity.
        return helper.queryOne(oriItemId);
    }

    /**
     * 获取结果考勤项目
     */
    public static DynamicObject getResultItem(long attributeId){
        Long itemId = ATTRIBUTE_REF_RESULT_ITEM_MAP.get(attributeId);
        if(itemId == null || itemId == 0 ){
            return null;
        }
        // Same rule as getOriItemId: only a mapped, nonzero id reaches the query.
        return helper.queryOne(itemId);
    }

    /**
     * Unlike getResultItem, no query is made and no zero check is applied; an unknown attribute id
     * returns null.
     */
    public static Long getResultItemId(long attributeId){
        return ATTRIBUTE_REF_RESULT_ITEM_MAP.get(attributeId);
    }


    /**
     * The diff item uses one fixed id and does not depend on any attribute.
     */
    public static DynamicObject getDiffItem(){
        return helper.queryOne(DIFFITEMID);
    }
}
