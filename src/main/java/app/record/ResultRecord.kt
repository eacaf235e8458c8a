package app.record

/** A stored result that a SpeedResultPresenter shows. */
interface ResultRecord
