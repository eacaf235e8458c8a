package cell

/** The radio technology of a cell: app.trigger.CellType. */
typealias CellType = app.trigger.CellType
