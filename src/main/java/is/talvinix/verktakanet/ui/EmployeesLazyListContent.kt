/*
 * Builds lazy-list employee rows from a MutableState list.
 */
package `is`.talvinix.verktakanet.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import `is`.talvinix.verktakanet.data.Employee

internal class EmployeesLazyListContent(private val itemsState: MutableState<List<Employee>>) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        // Read once so the row count and every row index the same list.
        val emps = itemsState.value
        scope.items(emps.size, null, ContentTypeLambda(NullContentType, emps)) { i ->
            val emp = emps[i]
            // A salary of zero or less shows no value.
            RowCard(emp.name, emp.position, if (emp.salary > 0) kr(emp.salary) else null, VnMuted)
        }
    }
}
