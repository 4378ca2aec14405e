// Stand-in host part: the in-memory data model of a form, over one DynamicObject with its entries.
// A field set by row belongs to the entry whose rows hold it, else to the entry the caller last created
// rows in, else to the form's one entry; a base data field (named in the metadata, or holding an object)
// set by id holds the referenced object, 0 clears it.
package standin;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.datamodel.AbstractFormDataModel;
import kd.bos.entity.datamodel.TableValueSetter;

public class FormModel extends AbstractFormDataModel {

    private final DynamicObject data;

    private final Map<String, Integer> currentRows = new HashMap<>();

    private String createdEntry;

    public FormModel(DynamicObject data) {
        this.data = data;
    }

    @Override
    public DynamicObject getDataEntity() {
        return data;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return data;
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return data.getDynamicObjectCollection(entryKey);
    }

    @Override
    public Object getValue(String key) {
        DynamicObjectCollection entry = data.containsProperty(key) ? null : entryHolding(key);
        if (entry == null) {
            return data.get(key);
        }
        int row = getEntryCurrentRowIndex(key(entry));
        return row < 0 || row >= entry.size() ? null : entry.get(row).get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        set(data, key, value);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        if (row < 0) {
            setValue(key, value);
            return;
        }
        DynamicObjectCollection entry = entryHolding(key);
        if (entry == null) {
            entry = createdEntry != null ? getEntryEntity(createdEntry) : onlyEntry(key);
        }
        set(entry.get(row), key, value);
    }

    private static void set(DynamicObject target, String key, Object value) {
        Object old = target.get(key);
        String refEntity = Meta.ref(target.getDataEntityType(), key);
        // Setting a base data field by a nonzero number stores, in this stub, a shell object that
        // holds only the id, while the host's model loads the referenced record with its
        // properties.
        if (value instanceof Number && (refEntity != null || old instanceof DynamicObject)) {
            if (Values.toLong(value) == 0L) {
                value = null;
            } else {
                DynamicObject ref = new DynamicObject(refEntity != null ? new DynamicObjectType(refEntity)
                        : ((DynamicObject) old).getDataEntityType());
                ref.set("id", Values.toLong(value));
                ref.markShell();
                value = ref;
            }
        }
        target.set(key, value);
    }

    /** The entries of the form: collections on the data object that are not multi-select base data. */
    private Map<String, DynamicObjectCollection> entries() {
        Map<String, DynamicObjectCollection> entries = new HashMap<>();
        data.values().forEach((key, value) -> {
            if (value instanceof DynamicObjectCollection && ((DynamicObjectCollection) value).stream()
                    .noneMatch(row -> row.containsProperty("fbasedataid"))) {
                entries.put(key, (DynamicObjectCollection) value);
            }
        });
        return entries;
    }

    private DynamicObjectCollection entryHolding(String key) {
        for (DynamicObjectCollection entry : entries().values()) {
            if (entry.stream().anyMatch(row -> row.containsProperty(key))) {
                return entry;
            }
        }
        return null;
    }

    private DynamicObjectCollection onlyEntry(String key) {
        Collection<DynamicObjectCollection> entries = entries().values();
        if (entries.size() != 1) {
            throw new IllegalArgumentException("no entry of " + data.getDataEntityType() + " holds field " + key);
        }
        return entries.iterator().next();
    }

    private String key(DynamicObjectCollection entry) {
        for (Map.Entry<String, DynamicObjectCollection> one : entries().entrySet()) {
            if (one.getValue() == entry) {
                return one.getKey();
            }
        }
        return null;
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, getEntryEntity(entryKey).isEmpty() ? -1 : 0);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        createdEntry = entryKey;
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = entry.size();
            entry.addNew();
        }
        return rows;
    }

    @Override
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter valueSetter) {
        createdEntry = entryKey;
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        for (Map<String, Object> values : valueSetter.getRows()) {
            DynamicObject row = entry.addNew();
            values.forEach((key, value) -> set(row, key, value));
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
        currentRows.remove(entryKey);
    }

    @Override
    public void deleteEntryRows(String entryKey, int[] rows) {
        DynamicObjectCollection entry = getEntryEntity(entryKey);
        int[] sorted = rows.clone();
        Arrays.sort(sorted);
        for (int i = sorted.length - 1; i >= 0; i--) {
            entry.remove(sorted[i]);
        }
        currentRows.remove(entryKey);
    }

    @Override
    public void clearNoDataRow() {
        for (DynamicObjectCollection entry : entries().values()) {
            entry.removeIf(row -> row.values().entrySet().stream().allMatch(value -> "id".equals(value.getKey())
                    || "seq".equals(value.getKey()) || blank(value.getValue())));
        }
    }

    private static boolean blank(Object value) {
        return value == null || value instanceof String && ((String) value).isBlank()
                || value instanceof Collection && ((Collection<?>) value).isEmpty();
    }

    @Override
    public void beginInit() {
        // The stand-in raises no change events, so there is nothing to hold back.
    }

    @Override
    public void endInit() {
        // See beginInit.
    }
}
