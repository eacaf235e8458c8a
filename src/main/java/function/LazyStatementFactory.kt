package function

import androidx.sqlite.db.SupportSQLiteStatement
import app.database.statement.SharedSqlStatement

/**
 * Compiles the shared statement of a SharedSqlStatement when its lazy value is first read (kind 3;
 * no other kind is used).
 */
class LazyStatementFactory(private val owner: SharedSqlStatement, kind: Int) : () -> SupportSQLiteStatement {
    override fun invoke(): SupportSQLiteStatement = owner.compileStatement()
}
