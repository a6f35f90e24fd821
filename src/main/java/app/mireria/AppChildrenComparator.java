/*
 * Sorts lists of child maps by the summed sizes of their file records, largest total first; the
 * fragment passed in is not kept.
 */
package app.mireria;

import app.mireria.core.JunkItem;

import java.util.Comparator;
import java.util.List;
import java.util.Map;

/** Orders each app's children list by its total size, largest first, as AppGroupComparator. */
class AppChildrenComparator implements Comparator<List<Map<String, JunkItem>>> {

    AppChildrenComparator(MireRiaFragment fragment) {
    }

    @Override
    public int compare(List<Map<String, JunkItem>> lhs, List<Map<String, JunkItem>> rhs) {
        // The arguments are swapped so larger totals come first: totals 5 and 9 give a positive
        // result, which puts the list totalling 9 ahead.
        return Long.compare(total(rhs), total(lhs));
    }

    private static long total(List<Map<String, JunkItem>> children) {
        long size = 0;
        for (Map<String, JunkItem> child : children) {
            // Only the item under the otherCache key of each child map is counted.
            size += child.get("otherCache").getFileRecord().getSize();
        }
        return size;
    }
}
