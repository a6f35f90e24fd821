package app.mireria;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders app groups largest first. A group's size is the sum of its children's sizes, so with the
 * stable sort this gives the order AppChildrenComparator gives the children lists.
 */
class AppGroupComparator implements Comparator<Map<String, MireRiaFragment.GroupInfo>> {

    AppGroupComparator(MireRiaFragment fragment) {
    }

    @Override
    public int compare(Map<String, MireRiaFragment.GroupInfo> lhs, Map<String, MireRiaFragment.GroupInfo> rhs) {
        return Long.compare(rhs.get("group").size, lhs.get("group").size);
    }
}
