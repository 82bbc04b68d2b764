/*
 * Keeps three app settings (hint count, a scale factor and a daily-reward time) in a private
 * SharedPreferences file. Each property's getter and setter go through the overloaded get/put
 * helpers. Every put opens an editor and commits at once, so a value is stored before the setter
 * returns.
 */
package com.norsarix.crosswordgenerator.data.local

import android.content.Context

class LocalStorage(private val context: Context) {
    private companion object {
        private const val PREF_NAME_DATA = "local_data"

        //params
        private const val PARAM_HINTS_COUNT = "hints_count"
        private const val PARAM_SCALE = "scale"
        private const val PARAM_DAILY_REWARD_TIME = "daily_reward_time"
    }

    private val sharedPreferences = context.getSharedPreferences(
        PREF_NAME_DATA,
        Context.MODE_PRIVATE
    )

    /**
     * Reads return 5 until a value has been written.
     */
    var hintsCount: Int
        get() = get(PARAM_HINTS_COUNT, 5)
        set(value) = put(PARAM_HINTS_COUNT, value)

    var scale: Float
        get() = get(PARAM_SCALE, 1f)
        set(value) = put(PARAM_SCALE, value)

    /**
     * Returns 0 until the first write, so "never set" and a stored zero look the same.
     */
    var dailyRewardTime: Long
        get() = get(PARAM_DAILY_REWARD_TIME, 0L)
        set(value) = put(PARAM_DAILY_REWARD_TIME, value)

    private fun get(key: String, def: String?): String? {
        return sharedPreferences.getString(key, def)
    }

    private fun put(key: String, value: String) {
        // commit() writes to disk synchronously on the calling thread and returns a success flag.
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.commit()
    }

    private fun get(key: String, def: Int): Int {
        return sharedPreferences.getInt(key, def)
    }

    private fun put(key: String, value: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(key, value)
        editor.commit()
    }

    private fun get(key: String, def: Float): Float {
        return sharedPreferences.getFloat(key, def)
    }

    private fun put(key: String, value: Float) {
        val editor = sharedPreferences.edit()
        editor.putFloat(key, value)
        editor.commit()
    }

    private fun get(key: String, def: Long): Long {
        return sharedPreferences.getLong(key, def)
    }

    private fun put(key: String, value: Long) {
        val editor = sharedPreferences.edit()
        editor.putLong(key, value)
        editor.commit()
    }
}
