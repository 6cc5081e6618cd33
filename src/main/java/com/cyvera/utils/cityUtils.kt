package com.cyvera.utils

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.kongzue.dialogx.dialogs.BottomMenu
import com.kongzue.dialogx.interfaces.OnMenuItemClickListener

object cityUtils {

    private const val ALL = "全部"

    private class Region(val name: String?, val children: List<Region>?)

    private var regions: List<Region> = emptyList()

    /** Takes the allAddressQuery result: a list of {name, children: [{name, children: [{name}]}]}. */
    fun setRegions(data: Any?) {
        val json = Gson().toJson(data ?: return)
        regions = Gson().fromJson<List<Region>>(json, object : TypeToken<List<Region>>() {}.type) ?: emptyList()
    }

    /**
     * Province, then city, then area. Picking "全部" at a level ends the pick with "全部" for the
     * remaining levels; with hasAll false no level offers it.
     */
    fun showCityPop(
        context: Context,
        hasAll: Boolean,
        province: String,
        city: String,
        area: String,
        callback: (String?, String?, String?) -> Unit
    ) {
        pick("选择省份", regions, hasAll) { p ->
            if (p == null) return@pick callback(ALL, ALL, ALL)
            pick("选择城市", p.children.orEmpty(), hasAll) { c ->
                if (c == null) return@pick callback(p.name, ALL, ALL)
                pick("选择区县", c.children.orEmpty(), hasAll) { a ->
                    callback(p.name, c.name, a?.name ?: ALL)
                }
            }
        }
    }

    /** Shows one level; the choice is null for "全部". */
    private fun pick(title: String, list: List<Region>, hasAll: Boolean, chosen: (Region?) -> Unit) {
        val names = list.map { it.name.orEmpty() }
        BottomMenu.show(title, if (hasAll) listOf(ALL) + names else names)
            .setOnMenuItemClickListener(OnMenuItemClickListener<BottomMenu> { _, _, which ->
                chosen(if (hasAll) list.getOrNull(which - 1) else list[which])
                false
            })
    }
}
