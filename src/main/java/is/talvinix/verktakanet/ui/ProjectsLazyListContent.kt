/*
 * Builds lazy-list project rows from a MutableState list, each with an optional budget line and a
 * status tag.
 */
package `is`.talvinix.verktakanet.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import `is`.talvinix.verktakanet.R
import `is`.talvinix.verktakanet.data.Project

internal class ProjectsLazyListContent(private val itemsState: MutableState<List<Project>>) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
        val projs = itemsState.value
        scope.items(projs.size, null, ContentTypeLambda(NullContentType, projs)) { i ->
            val p = projs[i]
            // Only the status "done" gets the green done tag, and any other value shows as active
            // in cyan; a budget of zero or less hides the budget line.
            RowCard(p.name, if (p.budget > 0) "${stringResource(R.string.budget)}: ${kr(p.budget)}" else null, tag = if (p.status == "done") stringResource(R.string.done) else stringResource(R.string.active), tagColor = if (p.status == "done") VnGreen else VnCyan)
        }
    }
}
