package app.mireria.model;

import android.graphics.drawable.Drawable;

/** An app the battery saver can restrict, as its list shows it. */
public class AppInfo {
	public String packageName;
	public String name;
	public Drawable icon;
	public boolean checked = true;

	public AppInfo(String packageName, String name, Drawable icon) {
		this.packageName = packageName;
		this.name = name;
		this.icon = icon;
	}
}
