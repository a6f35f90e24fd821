/*
 * Wraps the fragment's group and child lists for an ExpandableListView, and every getter reads
 * snapshot copies taken in notifyDataSetChanged. Checking a group box sets every child in that
 * group. Checking a child box works out again whether all of the group's children are checked.
 * Either click ends in selectionChanged, which totals the selection and takes a fresh snapshot.
 * getChild reads each child map through its first value, not through a key.
 */
package app.mireria.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.mireria.MireRiaFragment;

import launcher.launcher.note.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The scan result list: one row per group with its size, its children under it, each with a
 * check box. Checking keeps selectedGroups and the children in step and sets
 * MireRiaFragment.selectedSize to the size that a clean would free. The list is shown as it was
 * at the last notifyDataSetChanged, whatever CleanTask changes meanwhile on its own thread.
 */
public class ExpandableAdapter extends BaseExpandableListAdapter {

    /**
     * Fallback icons by group position, used when a group has no icon of its own. Positions from 4
     * on get neither, and keep whatever image the recycled view last showed.
     */
    private static final int[] GROUP_ICONS = {R.drawable.icon_system_file,
            R.drawable.icon_temporary_file, R.drawable.icon_apk_file, R.drawable.icon_large_file};
    /** True where the whole group is selected. */
    public boolean[] selectedGroups;
    private final LayoutInflater inflater;
    private final SizeFormatter sizeFormatter = new SizeFormatter();
    private final List<Map<String, MireRiaFragment.GroupInfo>> groups;
    /**
     * Not final, because setChildData replaces the source list.
     */
    private List<List<Map<String, JunkItem>>> children;
    /**
     * Copies that the getters read, so the list view sees one consistent state between
     * notifications.
     */
    private List<Map<String, MireRiaFragment.GroupInfo>> shownGroups;
    private final List<List<Map<String, JunkItem>>> shownChildren = new ArrayList<>();
    private boolean[] shownSelection;

    public ExpandableAdapter(Context context, List<Map<String, MireRiaFragment.GroupInfo>> groups,
                             List<List<Map<String, JunkItem>>> children) {
        inflater = LayoutInflater.from(context);
        this.groups = groups;
        this.children = children;
        // Sized to the group count at construction; selectionChanged stops at this length as well
        // as at the group count.
        selectedGroups = new boolean[groups.size()];
        // Takes the first snapshot, so the getters work before any other notify call.
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Only the outer list and each child list are copied. The GroupInfo and JunkItem objects
        // inside are shared, so check states set on them show in the source at once.
        shownGroups = new ArrayList<>(groups);
        shownChildren.clear();
        for (List<Map<String, JunkItem>> list : children) {
            shownChildren.add(new ArrayList<>(list));
        }
        // The clone keeps the shown group boxes fixed until the next notify, even though the click
        // handlers write selectedGroups directly.
        shownSelection = selectedGroups.clone();
        super.notifyDataSetChanged();
    }

    /**
     * Only the source changes; the shown children change at the next notifyDataSetChanged.
     */
    public void setChildData(List<List<Map<String, JunkItem>>> children) {
        this.children = children;
    }

    @Override
    public int getGroupCount() {
        return shownGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no matching child list counts as having no children.
        return groupPosition < shownChildren.size() ? shownChildren.get(groupPosition).size() : 0;
    }

    @Override
    public MireRiaFragment.GroupInfo getGroup(int groupPosition) {
        return shownGroups.get(groupPosition).get("group");
    }

    /** Each child map holds one item, under the key of its group. */
    @Override
    public JunkItem getChild(int groupPosition, int childPosition) {
        return shownChildren.get(groupPosition).get(childPosition).values().iterator().next();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which is why hasStableIds reports false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        MireRiaFragment.GroupInfo info = getGroup(groupPosition);
        View view = bindRow(convertView, parent, info.title, info.size, shownSelection[groupPosition]);
        ImageView icon = (ImageView) view.findViewById(R.id.junk_icon);
        icon.setVisibility(View.VISIBLE);
        if (info.icon != null) {
            icon.setImageDrawable(info.icon);
        } else if (groupPosition < GROUP_ICONS.length) {
            icon.setImageResource(GROUP_ICONS[groupPosition]);
        }
        // A click listener rather than a checked-change one, so the setChecked in bindRow does not
        // fire it; only user taps do.
        view.findViewById(R.id.junk_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checked = ((CheckBox) v).isChecked();
                // Writes the live selection. The snapshot's children are the same JunkItem objects
                // as in the source lists, so setting them updates both.
                selectedGroups[groupPosition] = checked;
                for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                    getChild(groupPosition, i).setChecked(checked);
                }
                selectionChanged();
            }
        });
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final JunkItem item = getChild(groupPosition, childPosition);
        View view = bindRow(convertView, parent, item.getName(), item.getSize(), item.isChecked());
        view.findViewById(R.id.junk_icon).setVisibility(View.GONE);
        // The system cache is cleaned only as a whole, so its entries have no box of their own.
        view.findViewById(R.id.junk_check).setVisibility(groupPosition == 0 ? View.INVISIBLE : View.VISIBLE);
        view.findViewById(R.id.junk_check).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.setChecked(((CheckBox) v).isChecked());
                // all starts true, so a group with no children counts as fully selected. For
                // example, children checked, checked and unchecked give false.
                boolean all = true;
                for (int i = 0; i < getChildrenCount(groupPosition); i++) {
                    all &= getChild(groupPosition, i).isChecked();
                }
                selectedGroups[groupPosition] = all;
                selectionChanged();
            }
        });
        return view;
    }

    /**
     * Reuses convertView when one is given. Group and child rows share one layout, which is why
     * each view sets the icon's visibility itself.
     */
    private View bindRow(View view, ViewGroup parent, String name, long size, boolean checked) {
        if (view == null) {
            view = inflater.inflate(R.layout.junk_list_item, parent, false);
        }
        ((TextView) view.findViewById(R.id.junk_name)).setText(name);
        ((TextView) view.findViewById(R.id.junk_size)).setText(sizeFormatter.formatSize(size));
        ((CheckBox) view.findViewById(R.id.junk_check)).setChecked(checked);
        return view;
    }

    /** Sums whole selected groups and the checked children of the others into selectedSize. */
    private void selectionChanged() {
        long size = 0;
        // Example: group 0 selected with size 100, plus group 1 unselected with children of 30
        // (checked) and 20 (unchecked), gives 130.
        for (int g = 0; g < getGroupCount() && g < selectedGroups.length; g++) {
            if (selectedGroups[g]) {
                size += getGroup(g).size;
            } else {
                for (int i = 0; i < getChildrenCount(g); i++) {
                    if (getChild(g, i).isChecked()) {
                        size += getChild(g, i).getSize();
                    }
                }
            }
        }
        MireRiaFragment.selectedSize = size;
        // Refreshes the snapshot so the redrawn boxes show the new selection.
        notifyDataSetChanged();
    }
}
