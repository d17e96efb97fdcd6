package listscreen

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** The views of a list screen: its list, the pull-to-refresh around it and the view shown when there is nothing. */
class ListScreenViews(
    val root: View,
    val recyclerView: RecyclerView,
    val swipeRefreshLayout: SwipeRefreshLayout,
    val lottieErrorView: View,
)
