package app.host

import androidx.fragment.app.Fragment

/** An activity that hosts screen fragments and is told when one has its view. */
interface FragmentHost {
    fun attachFragment(fragment: Fragment)
}
