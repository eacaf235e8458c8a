package app.coveragemap

import kotlinx.coroutines.CoroutineScope

/** Loads the city list for the search, which ends in SearchResultsState. */
class LoadCitiesCoroutine(val vm: CoverageMapPresenter, val continuation: Any?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val cities = try {
            vm.coverageRepository.getCities()
        } catch (e: java.io.IOException) {
            io.sentry.DiContainer.reportError(e, "LoadCities")
            emptyList()
        }
        vm.postState(SearchResultsState(cities))
    }
}
