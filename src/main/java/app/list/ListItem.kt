package app.list

/** An item of a list that a LabeledTextView shows. */
interface ListItem
