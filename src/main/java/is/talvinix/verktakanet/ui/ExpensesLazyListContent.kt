/*
 * Builds lazy-list expense rows from a MutableState list, with amounts shown in red.
 */
package `is`.talvinix.verktakanet.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import `is`.talvinix.verktakanet.data.Expense

internal class ExpensesLazyListContent(private val itemsState: MutableState<List<Expense>>) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val exps = itemsState.value
        // No key is given, so rows are identified by position.
        scope.items(exps.size, null, ContentTypeLambda(NullContentType, exps)) { i ->
            val exp = exps[i]
            // Without a description, the row is titled "#" followed by the expense id.
            RowCard(exp.description ?: "#" + exp.id, value = kr(exp.amount), valueColor = VnRed)
        }
    }
}
