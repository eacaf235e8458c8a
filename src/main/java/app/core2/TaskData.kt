/*
 * Records a task's name, id and the time it was inserted.
 */
package app.core2

class TaskData(val name: String, val id: Long, val insertedAt: Long) {
    /**
     * All three fields must match, so the same task added at two different times gives two unequal
     * entries.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is TaskData) return false
        if (id != other.id) return false
        if (name != other.name) return false
        if (insertedAt != other.insertedAt) return false
        return true
    }

    /**
     * Combines the same three fields with factor 31, so equal objects always hash alike.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + insertedAt.hashCode()
        return result
    }

    override fun toString(): String {
        return "TaskData(id=$id, name=$name, insertedAt=$insertedAt)"
    }

}
