package kf

/** Receives the outcome of a permission request: f the denied permissions, o the granted ones. */
interface c_2 {
    fun f(requestCode: Int, perms: List<String>)
    fun o(requestCode: Int, permissions: ArrayList<String>)
}
