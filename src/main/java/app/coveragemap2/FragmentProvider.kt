/*
 * Supplies the fragment it holds, unchanged, on every call.
 */
package app.coveragemap2

import androidx.fragment.app.Fragment

class FragmentProvider(
    val fragment: Fragment,
    index: Int
): () -> Any? {
    override fun invoke(): Any? {
        return fragment
    }
}
