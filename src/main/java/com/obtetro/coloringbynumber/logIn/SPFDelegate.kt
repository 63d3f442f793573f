/*
 * Turns delegated properties into SharedPreferences entries. Each typed factory pairs a typed
 * getter with the matching Editor put call, and pref wraps that pair into a ReadWriteProperty
 * keyed by the property's name.
 */
package com.obtetro.coloringbynumber.logIn

import android.content.Context
import android.content.SharedPreferences
import app.util.AppUtils
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Base of objects whose properties live in a SharedPreferences file: declare
 * `var x by booleanPref(false)` and each read or write of x goes to the file named by
 * getPreferenceFileName(), under the property's name. Writes use apply().
 */
abstract class SPFDelegate {

    abstract fun getPreferenceFileName(): String

    fun getAppContext(): Context = AppUtils.getApplication()

    /**
     * Looked up on every access, so getPreferenceFileName runs each time. Android keeps one
     * instance per file name, so repeated lookups share the same state.
     */
    private val prefs: SharedPreferences
        get() = getAppContext().getSharedPreferences(getPreferenceFileName(), Context.MODE_PRIVATE)

    protected fun booleanPref(defaultValue: Boolean = false): ReadWriteProperty<Any, Boolean> =
        pref({ name -> prefs.getBoolean(name, defaultValue) }, { name, value -> putBoolean(name, value) })

    protected fun intPref(defaultValue: Int = 0): ReadWriteProperty<Any, Int> =
        pref({ name -> prefs.getInt(name, defaultValue) }, { name, value -> putInt(name, value) })

    protected fun longPref(defaultValue: Long = 0L): ReadWriteProperty<Any, Long> =
        pref({ name -> prefs.getLong(name, defaultValue) }, { name, value -> putLong(name, value) })

    /**
     * Writing null through putString removes the entry, so the next read returns defaultValue.
     */
    protected fun stringPref(defaultValue: String? = null): ReadWriteProperty<Any, String?> =
        pref({ name -> prefs.getString(name, defaultValue) }, { name, value -> putString(name, value) })

    private fun <T> pref(
        read: (String) -> T,
        write: SharedPreferences.Editor.(String, T) -> SharedPreferences.Editor
    ): ReadWriteProperty<Any, T> = object : ReadWriteProperty<Any, T> {
        // The key is the property name, so renaming a property orphans its stored value. thisRef
        // is not used, so two objects with the same file name and property share one entry.
        override fun getValue(thisRef: Any, property: KProperty<*>): T = read(property.name)

        override fun setValue(thisRef: Any, property: KProperty<*>, value: T) {
            // apply updates memory at once and writes the file in the background, so a read right
            // after the write already sees the new value.
            prefs.edit().write(property.name, value).apply()
        }
    }
}
