package v0

/** DataStore storage over the file that [produceFile] gives, in the serializer [kind]. */
class a0_2(val produceFile: x0.b_2, val kind: Int)
