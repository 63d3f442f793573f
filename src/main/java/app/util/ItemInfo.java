package app.util;

import android.graphics.drawable.Drawable;

/**
 * Plain holder for an icon, title, subtitle and key, and for a share target's package and activity
 * class. The fields are public, so the setters are optional and nothing is validated.
 */
public class ItemInfo {
    public Drawable icon;
    public String title;
    public String subtitle;
    public String key;
    public String packageName;
    public String className;

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getKey() {
        return key;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getClassName() {
        return className;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setClassName(String className) {
        this.className = className;
    }
}
