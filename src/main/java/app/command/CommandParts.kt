package app.command

/** The parts of a ping command line, each with its leading space. */
class CommandParts {
    var binary: Any? = null
    var destination: Any? = null
    var countOption: Any? = null
    var intervalOption: Any? = null
    var sizeOption: Any? = null
    var extraOption: Any? = null
    var timeoutOption: Any? = null
}
