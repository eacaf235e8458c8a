package app.menu

/** Told when a sub-menu opens and when a menu closes. */
interface MenuPresenter {
    fun onOpenSubMenu(subMenu: MenuBuilder): Boolean
    fun onCloseMenu(menu: MenuBuilder, allMenusAreClosing: Boolean)
}
