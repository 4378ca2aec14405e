/*
 * Keeps the order column of the rule designer's entry table in the page cache as a JSON list under
 * "entryListByOrder", whose rows hold an order value, a rule number and the gap to the next row's
 * order, with Integer.MAX_VALUE on the last row. init builds that list from the entry rows, and
 * every other method starts from the cached list, so init is expected to run first. Each changing
 * method decodes the list, edits it and writes it back whole. New orders are appended in steps of
 * ORDER_STEP or placed at the integer midpoint of their neighbours, so gaps shrink over time.
 * checkAllRowOrder spots a zero order or a gap under MIN_STEP, and resetAllRowOrder renumbers
 * every row as 100, 200, 300 and so on.
 */
package kd.wtc.wtp.business.ruleenging;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.IPageCache;

/**
 * 规则引擎设计器页面，按排序栏目的功能工具集合
 */
public class RuleOrderTool {


    /**
     * 起始规则号
     */
    public static final int ORDER_START = 100;

    /**
     * 规则号步长
     */
    public static final int ORDER_STEP = 100;

    /**
     * 最小步长
     */
    public static final int MIN_STEP = 3;

    /**
     * 根据实体中的表体数据，初始化缓存中的对象
     */
    public void init(DynamicObjectCollection ruleEntry, IPageCache pageCache) {
        //最后一行的步长为无穷大，其余行在读取下一行时更新
        int backSpace = Integer.MAX_VALUE;
        // lastOne trails one row behind, so its gap is filled in once the next order is read; for
        // example, orders 100 and 250 give the first row a gap of 150, while the second keeps
        // Integer.MAX_VALUE.
        RuleOrder lastOne = null;
        ArrayList<RuleOrder> entryRowList = Lists.newArrayListWithCapacity(ruleEntry.size());
        for (DynamicObject rule : ruleEntry) {
            RuleOrder ruleOrder = new RuleOrder();
            int currentOrder = rule.getInt("ruleorder");
            ruleOrder.setOrder(rule.getInt("ruleorder"));
            ruleOrder.setRuleNumber(rule.getString("rulenumber"));
            ruleOrder.setBackwardSpace(backSpace);

            if (lastOne != null) {
                lastOne.setBackwardSpace(currentOrder - lastOne.getOrder());
            }

            entryRowList.add(ruleOrder);
            lastOne = ruleOrder;
        }

        // The built list replaces any earlier cached value, so the cache mirrors exactly the entry
        // rows passed in.
        setEntryRowListToCache(entryRowList, pageCache);

    }

    /**
     * 返回最新的规则号
     */
    private int getNewestOrder(ArrayList<RuleOrder> entryRowList) {
        // An empty list starts at ORDER_START; otherwise the result is the last order plus
        // ORDER_STEP, so a last order of 350 gives 450.
        return entryRowList.size() == 0 ? ORDER_START : entryRowList.get(entryRowList.size() - 1).getOrder() + ORDER_STEP;
    }

    /**
     * 删除规则
     */
    public void deleteRuleOrder(int[] rowIndexArray, IPageCache pageCache) {

        ArrayList<RuleOrder> entryRowList = getEntryRowList(pageCache);
        if (entryRowList.size() == 0) {
            return;
        }

        // The indices must be ascending positions in the list as it was before deletion. Each
        // earlier removal shifts later rows up by one, so the i-th index is reduced by i: deleting
        // rows 2 and 5 removes index 2 and then index 4.
        for (int i = 0; i < rowIndexArray.length; i++) {
            int rowIndex = rowIndexArray[i];

            //如果有多个规则被删除，顺序的带位移
            int realIndex;
            if (i != 0) {
                realIndex = rowIndex - i;
            } else {
                realIndex = rowIndex;
            }

            //删除的是第一条，删除后不需要重置规则号
            if (realIndex == 0) {
                // No earlier row exists whose gap could change, so the row is simply dropped.
                entryRowList.remove(realIndex);
                continue;
            }
            //如果删除的是最后一条，前一条的步长为无穷大，无需计算
            if (realIndex == entryRowList.size() - 1) {
                // The previous row becomes the new last row, so its gap is set to
                // Integer.MAX_VALUE.
                RuleOrder lastOne = entryRowList.get(realIndex - 1);
                lastOne.setBackwardSpace(Integer.MAX_VALUE);
            } else {
                // The previous row is now followed by the row after the deleted one, so its gap
                // spans both. For orders 100, 150 and 200, deleting 150 gives row 100 a gap of
                // 100.
                RuleOrder lastOne = entryRowList.get(realIndex - 1);
                RuleOrder nextOne = entryRowList.get(realIndex + 1);
                int lastOrder = lastOne.getOrder();
                int nextOrder = nextOne.getOrder();
                int space = nextOrder - lastOrder;
                lastOne.setBackwardSpace(space);
            }


            entryRowList.remove(realIndex);
        }
        // The list is written back only after all removals. An empty cached list returns earlier
        // without writing anything.
        setEntryRowListToCache(entryRowList, pageCache);
    }

    /**
     * 添加规则在表格最后一行
     */
    public int addNewRuleOrder(DynamicObject rule, IPageCache pageCache) {

        ArrayList<RuleOrder> entryRowList = getEntryRowList(pageCache);

        RuleOrder ruleOrder = new RuleOrder();
        ruleOrder.setRuleNumber(rule.getString("rulenumber"));
        int newOrder = getNewestOrder(entryRowList);
        ruleOrder.setOrder(newOrder);
        ruleOrder.setBackwardSpace(Integer.MAX_VALUE);

        RuleOrder lastOne = getLast(entryRowList);
        if (lastOne != null) {
            int lastOrder = lastOne.getOrder();
            // Because the new order came from getNewestOrder, this gap is always ORDER_STEP.
            lastOne.setBackwardSpace(newOrder - lastOrder);
        }
        entryRowList.add(ruleOrder);
        setEntryRowListToCache(entryRowList, pageCache);
        return newOrder;
    }

    /**
     * 添加规则到表格行中间
     */
    public int insertNewRuleOrder(int currentRow, DynamicObject rule, IPageCache pageCache) {
        // currentRow is the index the new row will take; the row already at that index and every
        // row after it shift down one place.
        ArrayList<RuleOrder> entryRowList = getEntryRowList(pageCache);
        //插入第一条规则，没有上一条
        if (currentRow == 0) {
            RuleOrder nextOne = entryRowList.get(currentRow);
            // Half the first order leaves room in front of it: a first order of 100 gives 50 and a
            // gap of 50. This branch needs a non-empty list, since get(0) throws otherwise.
            int currentOrder = nextOne.getOrder() >> 1;

            RuleOrder newOrder = new RuleOrder();
            newOrder.setOrder(currentOrder);
            newOrder.setRuleNumber(rule.getString("rulenumber"));
            newOrder.setBackwardSpace(nextOne.getOrder() - currentOrder);

            entryRowList.add(0, newOrder);
            setEntryRowListToCache(entryRowList, pageCache);
            return currentOrder;

        } else {
            RuleOrder lastOne = entryRowList.get(currentRow - 1);
            RuleOrder nextOne = entryRowList.get(currentRow);

            int lastOrder = lastOne.getOrder();
            int nextOrder = nextOne.getOrder();
            //新的中间的按序排列
            int currentOrder = (lastOrder + nextOrder) >> 1;

            RuleOrder newOrder = new RuleOrder();
            newOrder.setOrder(currentOrder);
            newOrder.setRuleNumber(rule.getString("rulenumber"));

            int forwardSpace = currentOrder - lastOrder;
            int backwardSpace = nextOrder - currentOrder;
            newOrder.setBackwardSpace(backwardSpace);
            lastOne.setBackwardSpace(forwardSpace);

            entryRowList.add(currentRow, newOrder);
            setEntryRowListToCache(entryRowList, pageCache);
            return currentOrder;
        }

    }

    /**
     * 上移
     */
    public void moveUpRuleOrder(int rowIndex, IPageCache pageCache) {
        // rowIndex must be at least 1. The moved row gets a new order between the two rows above
        // it, while the row it passes keeps its own order.
        ArrayList<RuleOrder> entryRowList = getEntryRowList(pageCache);

        //当前行和上一行，用于交换位置
        RuleOrder currentRow = entryRowList.get(rowIndex);
        RuleOrder lastOne = entryRowList.get(rowIndex - 1);
        int lastOrder = lastOne.getOrder();

        //交换的是表格的第二行,只需要计算当前行的跨度
        if (rowIndex == 1) {
            //需要新设置的规则号
            int newOrder = lastOrder >> 1;
            currentRow.setOrder(newOrder);
            int newSpace = lastOrder - newOrder;
            currentRow.setBackwardSpace(newSpace);
            // MAX_VALUE is provisional; it is replaced further down when another row follows the
            // swapped pair.
            lastOne.setBackwardSpace(Integer.MAX_VALUE);
        } else {
            RuleOrder lastLastOne = entryRowList.get(rowIndex - 2);
            int lastLastOrder = lastLastOne.getOrder();

            //需要新设置的规则号
            int newOrder = (lastOrder + lastLastOrder) >> 1;
            currentRow.setOrder(newOrder);

            int lastLastSpace = newOrder - lastLastOrder;
            lastLastOne.setBackwardSpace(lastLastSpace);

            int lastSpace = lastOrder - newOrder;
            currentRow.setBackwardSpace(lastSpace);
            lastOne.setBackwardSpace(Integer.MAX_VALUE);
        }

        //交换的不是最后一行时，上一行的步长为下一行规则号减去上一行规则号
        if (rowIndex < entryRowList.size() - 1) {
            RuleOrder nextOne = entryRowList.get(rowIndex + 1);
            int nextOrder = nextOne.getOrder();
            int nextSpace = nextOrder - lastOrder;
            lastOne.setBackwardSpace(nextSpace);
        }

        // The swap comes last, so every index used above refers to positions before the move.
        entryRowList.set(rowIndex - 1, currentRow);
        entryRowList.set(rowIndex, lastOne);
        setEntryRowListToCache(entryRowList, pageCache);
    }

    /**
     * 下移
     */
    public void moveDownRuleOrder(int rowIndex, IPageCache pageCache) {
        // rowIndex must be at most size minus 2. The moved row gets a new order after the row it
        // passes, and that row keeps its own order.
        ArrayList<RuleOrder> entryRowList = getEntryRowList(pageCache);
        //当前行和下一行
        RuleOrder currentRow = entryRowList.get(rowIndex);
        RuleOrder nextOne = entryRowList.get(rowIndex + 1);
        int nextOrder = nextOne.getOrder();
        //交换的是最后一行
        if (rowIndex == entryRowList.size() - 2) {
            //设置和下一行同一个步长
            int newOrder = nextOrder + ORDER_STEP;
            currentRow.setOrder(newOrder);
            currentRow.setBackwardSpace(Integer.MAX_VALUE);
            //下一行的步长为规则号步长
            nextOne.setBackwardSpace(ORDER_STEP);
        } else {
            RuleOrder nextNextOne = entryRowList.get(rowIndex + 2);
            int nextNextOrder = nextNextOne.getOrder();
            //需要新设置的规则号
            int newOrder = (nextOrder + nextNextOrder) >> 1;
            currentRow.setOrder(newOrder);

            int nextNextSpace = nextNextOrder - newOrder;
            currentRow.setBackwardSpace(nextNextSpace);

            int newNextSpace = newOrder - nextOrder;
            nextOne.setBackwardSpace(newNextSpace);
        }

        //如果交换的不是第一行，那么上一行的步长为交换前下一行的规则号减去上一行的规则号
        if (rowIndex != 0) {
            RuleOrder lastOne = entryRowList.get(rowIndex - 1);
            int lastOrder = lastOne.getOrder();
            int lastSpace = nextOrder - lastOrder;
            lastOne.setBackwardSpace(lastSpace);
        }

        entryRowList.set(rowIndex + 1, currentRow);
        entryRowList.set(rowIndex, nextOne);

        setEntryRowListToCache(entryRowList, pageCache);
    }


    /**
     * 校验 排序栏目中，是否有规则号为0或步长小于3的行，有则需要重新计算
     */
    public boolean checkAllRowOrder(IPageCache pageCache) {
        // An empty list passes. Repeated midpoint inserts at one spot halve the gap (100, 50, 25,
        // 12, 6, 3, 1), so only a few inserts reach the limit.
        ArrayList<RuleOrder> entryRowList = getEntryRowList(pageCache);
        for (RuleOrder ruleOrder : entryRowList) {
            //如果出现规则号为0或步长小于3的情况需要重新计算规则号
            if (ruleOrder.getOrder() == 0 || ruleOrder.getBackwardSpace() < MIN_STEP) {
                return false;
            }
        }
        return true;
    }

    /**
     * 重置所有规则的规则号
     * ORDER_START规则号起始数，ORDER_STEP为每一个规则号的步长
     */
    public void resetAllRowOrder(IPageCache pageCache) {
        ArrayList<RuleOrder> entryRowList = getEntryRowList(pageCache);
        // The early return keeps the get(size - 1) call below from failing on an empty list.
        if (entryRowList.size() == 0) {
            return;
        }
        int newOrder = 0;
        int lastOrder = 0;
        for (RuleOrder ruleOrder : entryRowList) {
            // newOrder is 0 only on the first pass, which yields 100, 200, 300 and so on.
            newOrder = (newOrder == 0) ? ORDER_START : (lastOrder + ORDER_STEP);
            ruleOrder.setOrder(newOrder);
            ruleOrder.setBackwardSpace(ORDER_STEP);
            lastOrder = newOrder;
        }

        // 最后一行步长无穷大
        entryRowList.get(entryRowList.size() - 1).setBackwardSpace(Integer.MAX_VALUE);

        setEntryRowListToCache(entryRowList, pageCache);
    }

    /**
     * Returns null on an empty list; addNewRuleOrder checks for that before updating a gap.
     */
    private RuleOrder getLast(ArrayList<RuleOrder> entryRowList) {
        return entryRowList.size() > 0 ? entryRowList.get(entryRowList.size() - 1) : null;
    }

    public ArrayList<RuleOrder> getEntryRowList(IPageCache pageCache) {
        // The map keys match the RuleOrder property names written by setEntryRowListToCache. Every
        // call builds new RuleOrder objects, so changes to the returned list reach the cache only
        // through setEntryRowListToCache.
        List<Map<String, Object>> data = (List<Map<String, Object>>) SerializationUtils.fromJsonString(pageCache.get("entryListByOrder"), ArrayList.class);
        ArrayList<RuleOrder> entryRowList = Lists.newArrayListWithCapacity(data.size());
        data.forEach(row -> {
            RuleOrder ruleOrder = new RuleOrder();
            ruleOrder.setOrder((Integer) row.get("order"));
            ruleOrder.setRuleNumber((String) row.get("ruleNumber"));
            ruleOrder.setBackwardSpace((Integer) row.get("backwardSpace"));
            entryRowList.add(ruleOrder);
        });
        return entryRowList;
    }

    private void setEntryRowListToCache(ArrayList<RuleOrder> entryRowList, IPageCache pageCache) {
        // Overwrites the whole cached list under the same key that getEntryRowList reads.
        pageCache.put("entryListByOrder", SerializationUtils.toJsonString(entryRowList));
    }
}
