package listing

import com.jakewharton.rxrelay3.BehaviorRelay
import filters.FilterOption

/** What a list tells its screen: whether a page is loading and which filters it offers. */
class ListCommunicator {
    val loading: BehaviorRelay<Boolean> = BehaviorRelay.createDefault(false)
    val filterOptions: BehaviorRelay<List<FilterOption>> = BehaviorRelay.createDefault(emptyList())
}
