/*
 * Builds the search bar by inflating a layout, finding its three required child views and wrapping
 * them with the root card in a ConnectivityMonitor held as binding. Listener objects for editor
 * actions, item clicks, text changes and the two buttons are each created with this view. The
 * styled attributes are read only after binding exists, because the hintText and color setters
 * write straight to the search field reached through binding.observers. Hiding the view empties
 * the search text.
 */
package meteor.test.and.grade.internet.connection.speed

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import app.core.ConnectivityMonitor
import app.coveragemap2.CityListAdapter
import app.sdk.SearchTextWatcher
import app.search.SearchClickListener
import app.search.SearchEditorActionListener
import app.search.SearchItemClickListener
import app.ui.ViewLookup

/**
 * Search bar card holding an autocomplete text field with exit and clear buttons, styled from
 * R.styleable.SearchCardView attributes.
 */
class SearchCardView : CardView {

    var itemClick: ((Any) -> Unit)? = null
    var closeClick: (() -> Unit)? = null
    var editorActionListener: ((TextView, Int, KeyEvent?) -> Unit)? = null
    /**
     * Assigned once in the constructor; its observers member holds the autocomplete field, which
     * each setter below casts back to AppCompatAutoCompleteTextView.
     */
    val binding: ConnectivityMonitor

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        val inflater = LayoutInflater.from(context)
        // attachToRoot is false, so inflate returns the layout root itself; addView then attaches
        // it, and it is later cast to CardView.
        val view: View = inflater.inflate(R.layout.layout_search_view, this, false)
        addView(view)

        // Each required child is looked up by ID, and a missing one throws a NullPointerException
        // that names the resource, so construction fails immediately.
        val clearButton =
            ViewLookup.findChild(view, R.id.clearButton) as AppCompatImageView? ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(R.id.clearButton)
                )
            )
        val exitButton =
            ViewLookup.findChild(view, R.id.exitButton) as AppCompatImageButton? ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(R.id.exitButton)
                )
            )
        val editText =
            ViewLookup.findChild(view, R.id.searchTextView) as AppCompatAutoCompleteTextView? ?: throw NullPointerException(
                "Missing required view with ID: ".plus(
                    view.resources.getResourceName(R.id.searchTextView)
                )
            )

        // Bundles the root card with the three children; the code below reads the search field
        // back through binding.observers.
        binding = ConnectivityMonitor(
            8,
            view as CardView,
            clearButton,
            exitButton,
            editText
        )

        (binding.observers as AppCompatAutoCompleteTextView).setOnEditorActionListener(SearchEditorActionListener(this))
        (binding.observers as AppCompatAutoCompleteTextView).setOnItemClickListener(SearchItemClickListener(this))
        (binding.observers as AppCompatAutoCompleteTextView).addTextChangedListener(SearchTextWatcher(this, 2))

        // Both buttons share the SearchClickListener type, created with 0 for the exit button and
        // 1 for the clear button.
        exitButton.setOnClickListener(SearchClickListener(this, 0))
        clearButton.setOnClickListener(SearchClickListener(this, 1))

        // Attribute index 0 is the hint, 1 the text color and 2 the hint color; the color defaults
        // are the current property values, BLACK and DKGRAY.
        context.obtainStyledAttributes(attrs, R.styleable.SearchCardView, 0, 0).run {
            if (hasValue(0))
                // The hint is only assigned when present, so an absent attribute leaves hintText
                // empty and the field's own hint untouched.
                hintText = getString(0)!!
            textColor = getColor(1, textColor)
            hintTextColor = getColor(2, hintTextColor)
            // The qualified this takes resources from the view rather than the TypedArray; the
            // card's background becomes transparent.
            setBackgroundColor(this@SearchCardView.resources.getColor(android.R.color.transparent))
            // recycle releases the TypedArray, so it has to come after every read above.
            recycle()
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Only INVISIBLE and GONE clear the field; becoming VISIBLE keeps whatever text is there.
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            // May run from the super constructor, before binding is assigned
            val searchTextView = (binding as ConnectivityMonitor?)?.observers as AppCompatAutoCompleteTextView?
            searchTextView?.setText("")
        }
    }

    /**
     * Setting the adapter also installs it on the search field, and null clears it there.
     */
    var adapter: CityListAdapter? = null
        set(value) {
            field = value
            (binding.observers as AppCompatAutoCompleteTextView).setAdapter(value)
        }
    /**
     * Each of these three properties stores its value and mirrors it onto the search field. Their
     * initializers bypass the setter, so the field keeps its own hint and colors until the
     * attributes or a caller assign them.
     */
    var hintText = ""
        set(value) {
            field = value
            (binding.observers as AppCompatAutoCompleteTextView).hint = value
        }

    var textColor = Color.BLACK
        set(value) {
            field = value
            (binding.observers as AppCompatAutoCompleteTextView).setTextColor(value)
        }

    var hintTextColor = Color.DKGRAY
        set(value) {
            field = value
            (binding.observers as AppCompatAutoCompleteTextView).setHintTextColor(value)
        }
}
