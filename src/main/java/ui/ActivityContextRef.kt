package ui

/** An activity that AppBroadcastReceiver (kind 7) keeps as its target; MainActivity is one. */
interface ActivityContextRef
