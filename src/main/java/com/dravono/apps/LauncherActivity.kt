package com.dravono.apps

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dravono.apps.core.ui.base.ListHost
import com.dravono.apps.feature.exhibitors.list.ExhibitorListContext
import com.dravono.apps.feature.exhibitors.list.ExhibitorsFragment
import com.dravono.apps.feature.exhibitors.list.ExhibitorsFragmentArgs
import com.dravono.apps.feature.filters.FiltersFragment
import com.dravono.apps.feature.items.list.ProductsFragment

/**
 * The launcher: a button for each of the app's screens; the screen opens below them, and this Activity
 * shows its title and the event it belongs to. `EXTRA_SCREEN` opens one at once.
 */
class LauncherActivity : AppCompatActivity(), ListHost {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_launcher)
        findViewById<TextView>(R.id.exhibitorsButton)!!.setOnClickListener { openExhibitors() }
        findViewById<TextView>(R.id.productsButton)!!.setOnClickListener { openProducts() }
        findViewById<TextView>(R.id.imageButton)!!.setOnClickListener { openImage() }
        findViewById<TextView>(R.id.filtersButton)!!.setOnClickListener { openFilters() }
        if (savedInstanceState == null) when (intent.getStringExtra(EXTRA_SCREEN)) {
            SCREEN_EXHIBITORS -> openExhibitors()
            SCREEN_PRODUCTS -> openProducts()
            SCREEN_IMAGE -> openImage()
            SCREEN_FILTERS -> openFilters()
        }
    }

    fun openProducts() {
        setToolbarLabel(getString(R.string.open_products))
        show(ProductsFragment.newInstance(getString(R.string.event_id)))
    }

    fun openImage() {
        setToolbarLabel(getString(R.string.open_image))
        show(OptimizedImageFragment())
    }

    fun openFilters() {
        setToolbarLabel(getString(R.string.open_filters))
        show(FiltersFragment())
    }

    private fun show(fragment: Fragment) {
        supportFragmentManager.beginTransaction().replace(R.id.screenContainer, fragment).commitNow()
    }

    fun openExhibitors() {
        val args = ExhibitorsFragmentArgs(
            getString(R.string.exhibitors_view_id),
            getString(R.string.exhibitors_title),
            0xFF3F51B5.toInt(),
            ExhibitorListContext.Event(getString(R.string.event_id)),
        )
        supportFragmentManager.beginTransaction()
            .replace(R.id.screenContainer, ExhibitorsFragment().apply { arguments = args.toBundle() })
            .commitNow()
    }

    override fun setToolbarLabel(label: String) {
        findViewById<TextView>(R.id.titleText)!!.text = label
    }

    override fun setContextSubtitle(subtitle: CharSequence) {
        findViewById<TextView>(R.id.subtitleText)!!.text = subtitle
    }

    companion object {
        const val EXTRA_SCREEN = "screen"
        const val SCREEN_EXHIBITORS = "exhibitors"
        const val SCREEN_PRODUCTS = "products"
        const val SCREEN_IMAGE = "image"
        const val SCREEN_FILTERS = "filters"
    }
}
