/*
 * Binds each AppInfo to an inflated row and reports check box changes through the Listener.
 * setData only swaps the list and does not notify, so a new list shows only after the caller
 * notifies the adapter.
 */
package app.mireria.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.mireria.model.AppInfo;
import launcher.launcher.note.R;

/** Rows of the battery saver's app list: icon, name and a check box. */
public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.Holder> {

	/** Told when a row's check box changes. */
	public interface Listener {
		void onItemChecked(View view, int position, boolean checked);
	}

	private final LayoutInflater inflater;
	private List<AppInfo> apps = new ArrayList<AppInfo>();
	private Listener listener;

	public AppListAdapter(Activity activity) {
		inflater = LayoutInflater.from(activity);
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void setData(List<AppInfo> apps) {
		// Keeps the caller's list itself rather than a copy, so the rows write the checked flag
		// straight into the caller's AppInfo objects.
		this.apps = apps;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row view itself.
		return new Holder(inflater.inflate(R.layout.app_list_item, parent, false));
	}

	@Override
	public void onBindViewHolder(final Holder holder, int position) {
		final AppInfo app = apps.get(position);
		holder.icon.setImageDrawable(app.icon);
		holder.name.setText(app.name);
		// The old listener is removed before setChecked. Otherwise a recycled row, still holding
		// the previous item's listener, would write this state into that item and report it.
		holder.check.setOnCheckedChangeListener(null);
		holder.check.setChecked(app.checked);
		holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				// The AppInfo is updated before the listener runs. The listener then gets the
				// holder's current position, which can differ from the bind-time position after
				// moves. setListener must have been called before any box is toggled.
				app.checked = checked;
				listener.onItemChecked(button, holder.getAdapterPosition(), checked);
			}
		});
	}

	@Override
	public int getItemCount() {
		return apps.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		final ImageView icon;
		final TextView name;
		final CheckBox check;

		Holder(View view) {
			super(view);
			icon = (ImageView) view.findViewById(R.id.app_icon);
			name = (TextView) view.findViewById(R.id.app_name);
			check = (CheckBox) view.findViewById(R.id.app_check);
		}
	}
}
