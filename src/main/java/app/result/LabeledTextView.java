/*
 * Holds a TextView together with a list item; both references are fixed at construction.
 */
package app.result;

import android.widget.TextView;

import app.list.ListItem;

public final class LabeledTextView {
    public final TextView textView;
    public final ListItem item;

    public LabeledTextView(TextView textView, ListItem item) {
        this.textView = textView;
        this.item = item;
    }
}
