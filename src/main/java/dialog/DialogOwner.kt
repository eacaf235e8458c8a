package dialog

import dialogs.DialogManager

/** A screen that hosts a helper figure and its dialog. */
interface DialogOwner {
    val dialog: DialogManager
}
