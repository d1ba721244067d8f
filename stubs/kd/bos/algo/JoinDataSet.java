/*
 * Stand-in for the platform's data engine: a join of two DataSets on equal key values; a null key matches nothing. A left
 * join keeps the left rows without a match, their right columns null. select names the columns
 * of the result; a name found on both sides is taken from the left.
 */
package kd.bos.algo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class JoinDataSet {
    private final DataSet left;
    private final DataSet right;
    private final boolean keepUnmatched;
    private final List<String[]> keys = new ArrayList<>();
    private String[] selected;

    JoinDataSet(DataSet left, DataSet right, boolean keepUnmatched) {
        this.left = left;
        this.right = right;
        this.keepUnmatched = keepUnmatched;
    }

    public JoinDataSet on(String leftField, String rightField) {
        keys.add(new String[]{leftField, rightField});
        return this;
    }

    public JoinDataSet select(String[] fields) {
        this.selected = fields;
        return this;
    }

    public DataSet finish() {
        RowMeta leftMeta = left.getRowMeta();
        RowMeta rightMeta = right.getRowMeta();
        String[] names = selected != null ? selected : leftMeta.getFieldNames();
        Field[] fields = new Field[names.length];
        int[] from = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            int index = leftMeta.getFieldIndex(names[i], false);
            from[i] = index >= 0 ? index : -1 - rightMeta.getFieldIndex(names[i]);
            fields[i] = index >= 0 ? leftMeta.getField(index) : rightMeta.getField(-1 - from[i]);
        }
        List<Object[]> rightRows = right.rows();
        List<Object[]> result = new ArrayList<>();
        for (Object[] leftRow : left.rows()) {
            boolean matched = false;
            for (Object[] rightRow : rightRows) {
                if (keys.stream().allMatch(key -> leftRow[leftMeta.getFieldIndex(key[0])] != null
                    && Objects.equals(leftRow[leftMeta.getFieldIndex(key[0])].toString(), Objects.toString(rightRow[rightMeta.getFieldIndex(key[1])], null)))) {
                    matched = true;
                    result.add(pick(from, leftRow, rightRow));
                }
            }
            if (!matched && keepUnmatched) {
                result.add(pick(from, leftRow, new Object[rightMeta.getFieldCount()]));
            }
        }
        return new DataSet(new RowMeta(fields), result);
    }

    private static Object[] pick(int[] from, Object[] leftRow, Object[] rightRow) {
        return Arrays.stream(from).mapToObj(i -> i >= 0 ? leftRow[i] : rightRow[-1 - i]).toArray();
    }
}
