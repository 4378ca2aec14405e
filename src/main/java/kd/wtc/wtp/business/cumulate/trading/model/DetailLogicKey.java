/*
 * Value key that identifies a summary detail by personnel object, quota type, cycle and period
 * number, built either from a QTLineDetail or from raw ids. equals and hashCode cover all four
 * fields, so it works as a map key. It can also render an underscore-joined index string and turn
 * itself into a QFilter that selects the matching detail rows.
 */
package kd.wtc.wtp.business.cumulate.trading.model;

import java.util.Objects;

import kd.bos.orm.query.QFilter;

public class DetailLogicKey {

    private final long attFileBoId;

    private final long qtTypeId;

    private final long cycleId;

    private final int cycleIndex;

    public DetailLogicKey(QTLineDetail detail) {
        this.attFileBoId = detail.getAttFileBoId();
        this.qtTypeId = detail.getQtTypeId();
        this.cycleId = detail.getpCycleId();
        this.cycleIndex = detail.getPeriodNum();
    }

    public DetailLogicKey(long attFileBoId, long qtTypeId, long cycleId, int cycleIndex) {
        this.attFileBoId = attFileBoId;
        this.qtTypeId = qtTypeId;
        this.cycleId = cycleId;
        this.cycleIndex = cycleIndex;
    }

    /**
     * The attfilebo and qttype conditions are always added. Because both cycle fields must be
     * non-zero, a key with cycleId 0 or cycleIndex 0 matches every cycle and period for that
     * person and type.
     */
    public QFilter toQFilter() {
        QFilter qFilter = new QFilter("attfilebo", "=", this.attFileBoId)
            .and("qttype", "=", this.qtTypeId);
        // 周期条件仅在周期和期数都已指定时追加
        if (cycleId != 0 && cycleIndex != 0) {
            qFilter.and("periodcircleid", "=", this.cycleId)
                    .and("periodnum", "=", this.cycleIndex);
        }
        return qFilter;
    }

    public long getAttFileBoId() {
        return attFileBoId;
    }

    public long getQtTypeId() {
        return qtTypeId;
    }

    public long getCycleId() {
        return cycleId;
    }

    public int getCycleIndex() {
        return cycleIndex;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DetailLogicKey that = (DetailLogicKey) o;
        return attFileBoId == that.attFileBoId &&
                qtTypeId == that.qtTypeId &&
                cycleId == that.cycleId &&
                cycleIndex == that.cycleIndex;
    }

    /**
     * Example: ids 11, 22 and 33 with index 4 give "11_22_33_4". This is the same string the
     * static overload builds from equal values.
     */
    public String getIndexKey() {
        return attFileBoId +
                "_" + qtTypeId +
                "_" + cycleId +
                "_" + cycleIndex;
    }

    @Deprecated
    public static String getIndexKey(long attFileBoId, long qtTypeId, long cycleId, long cycleIndex) {
        return attFileBoId +
                "_" + qtTypeId +
                "_" + cycleId +
                "_" + cycleIndex;
    }

    @Override
    public int hashCode() {
        return Objects.hash(attFileBoId, qtTypeId, cycleId, cycleIndex);
    }
}
