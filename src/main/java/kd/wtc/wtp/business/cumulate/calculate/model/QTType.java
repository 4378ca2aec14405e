/*
 * Wraps the id of a quota type record; parse reads only "id" from the given object and ignores any
 * other field of it.
 */
package kd.wtc.wtp.business.cumulate.calculate.model;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 定额类型（wtp_qttype），扣减规则的扣减顺序由它组成
 */
public class QTType {

    private long id;

    /**
     * 由 wtp_qttype 数据（或对它的引用）解析
     */
    public static QTType parse(DynamicObject dyn) {
        QTType res = new QTType();
        res.id = dyn.getLong("id");
        return res;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "QTType{id=" + id + '}';
    }
}
