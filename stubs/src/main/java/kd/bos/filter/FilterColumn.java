// Stand-in for the host platform's FilterColumn, written from this project's calls: a column of a list's
// filter panel, by field name.
package kd.bos.filter;

public class FilterColumn {

    private final String fieldName;

    public FilterColumn(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
