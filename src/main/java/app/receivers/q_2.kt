package app.receivers

import androidx.appcompat.app.AlertDialog

/** The dialog that p_2 creates: AppCompat's AlertDialog. */
typealias q_2 = AlertDialog
