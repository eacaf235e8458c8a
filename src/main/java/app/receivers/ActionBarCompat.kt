/*
 * Wraps an ActionBar with setters for up navigation, the home icon and a string-resource title.
 */
package app.receivers

import androidx.appcompat.app.ActionBar

class ActionBarCompat(val actionBar: ActionBar) {
    fun setHomeAsUpShown(shown: Boolean) = actionBar.setDisplayHomeAsUpEnabled(shown)

    fun showHome() = actionBar.setDisplayShowHomeEnabled(true)

    fun setTitleRes(title: Int) = actionBar.setTitle(title)
}
