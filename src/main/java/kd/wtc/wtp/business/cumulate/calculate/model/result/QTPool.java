/*
 * Holds the QTLineDetail entries for one pair of attFileBoId and qtTypeId, with plain accessors
 * and a toString that prints all three fields.
 */
package kd.wtc.wtp.business.cumulate.calculate.model.result;

import java.util.List;

import kd.wtc.wtp.business.cumulate.trading.model.QTLineDetail;

/**
 * 额度池
 */
public class QTPool {
    /**
     * These fields have package-private access, so classes in the same package can read and write
     * them without the setters.
     */
    long attFileBoId;
    long qtTypeId;
    List<QTLineDetail> lineDetailList;


    public List<QTLineDetail> getLineDetailList() {
        return lineDetailList;
    }

    public void setLineDetailList(List<QTLineDetail> lineDetailList) {
        this.lineDetailList = lineDetailList;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public void setAttFileBoId(long attFileBoId) {
        this.attFileBoId = attFileBoId;
    }

    public long getQtTypeId() {
        return qtTypeId;
    }

    public void setQtTypeId(long qtTypeId) {
        this.qtTypeId = qtTypeId;
    }

    @Override
    public String toString() {
        return "QTPool{" +
                "attFileBoId=" + attFileBoId +
                ", qtTypeId=" + qtTypeId +
                ", lineDetailList=" + lineDetailList +
                '}';
    }
}
