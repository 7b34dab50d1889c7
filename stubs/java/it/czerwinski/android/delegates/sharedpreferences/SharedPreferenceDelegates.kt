// Stand-in for it.czerwinski's Android shared-preferences delegates: a String property kept in the default SharedPreferences of the Context that holds it.
package it.czerwinski.android.delegates.sharedpreferences

import android.content.Context
import android.preference.PreferenceManager
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Reads and writes [key] in the holder's default SharedPreferences; the property is [default]
 * while the key is unset.
 */
fun stringSharedPreference(key: String, default: String): ReadWriteProperty<Context, String> =
        object : ReadWriteProperty<Context, String> {
            override fun getValue(thisRef: Context, property: KProperty<*>): String =
                    PreferenceManager.getDefaultSharedPreferences(thisRef).getString(key, default) ?: default

            override fun setValue(thisRef: Context, property: KProperty<*>, value: String) {
                PreferenceManager.getDefaultSharedPreferences(thisRef).edit().putString(key, value).apply()
            }
        }
