package app.ui

import android.view.View
import android.view.ViewGroup

/** The view and every view under it: the SDK builds most of its views in code, without ids. */
internal fun View.views(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).views() } } ?: listOf())
