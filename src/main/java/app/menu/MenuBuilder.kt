package app.menu

import android.view.Menu

/** A menu that presenters open and close. */
abstract class MenuBuilder : Menu
