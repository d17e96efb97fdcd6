/*
 * Checks the products screen through the launcher's outer list. Row 0 of that list holds a nested
 * list of categories, and row 1 holds the recommended products with a see-all button. Tapping a
 * category narrows the list, and tapping a product shows a toast with its name. The screen is then
 * reopened and see-all is pressed. The second test calls ProductsFragment.parts directly to check
 * where the see-all limit lies.
 */
package app.items.adapters

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dravono.apps.LauncherActivity
import com.dravono.apps.R
import com.dravono.apps.core.data.repository.EventProducts
import com.dravono.apps.feature.items.list.ProductsFragment
import com.dravono.apps.feature.items.list.SeeAllItem
import cp.Product
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import stubs.server.TestBackend

@RunWith(RobolectricTestRunner::class)
class ProductListTest {

    @Test
    fun productsByCategoryWithTheRecommendedRowAndSeeAll() {
        TestBackend.start()
        val intent = Intent(Intent.ACTION_MAIN).putExtra(LauncherActivity.EXTRA_SCREEN, LauncherActivity.SCREEN_PRODUCTS)
        val activity = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        // The wait ends only once a product row with this name has been laid out, which means the
        // backend's data has been bound.
        TestBackend.awaitUntil { names(list).contains("Model hosting") }

        val categories = list.getChildAt(0).findViewById<RecyclerView>(R.id.recyclerView)!!
        assertEquals(listOf("Robots", "Sensors", "Cloud services"), texts(categories, R.id.titleText))
        val recommended = list.getChildAt(1)
        // Within row 1, the nested list's name texts are the recommended products, in order.
        assertEquals(listOf("Rover R2 arm", "Pick-and-place kit", "Edge cluster", "Backup vault"), names(recommended.findViewById<RecyclerView>(R.id.recyclerView)!!))
        val seeAll = recommended.findViewById<View>(R.id.seeAllButton)!!
        assertTrue(seeAll.isVisible())

        // The second category narrows the list to the two names waited for below.
        categories.getChildAt(1).performClick()
        TestBackend.awaitUntil { names(list) == listOf("Lidar L7", "Thermal eye") }
        // The category row at index 0 has no nameText view, so index 1 is the first product, and
        // its click toasts its name.
        list.getChildAt(1).performClick()
        assertEquals("Lidar L7", ShadowToast.getTextOfLatestToast())

        activity.openProducts()
        // The recycler view is looked up again because reopening the screen replaces it.
        val reloaded = activity.findViewById<RecyclerView>(R.id.recyclerView)!!
        TestBackend.awaitUntil { names(reloaded).contains("Model hosting") }
        reloaded.getChildAt(1).findViewById<View>(R.id.seeAllButton)!!.performClick()
        // After see-all, the list holds the four recommended products plus one more.
        TestBackend.awaitUntil { names(reloaded) == listOf("Rover R2 arm", "Pick-and-place kit", "Edge cluster", "Backup vault", "Model hosting") }
    }

    @Test
    fun seeAllOnlyPastTheLimit() {
        // With a limit of 4, for example, this makes products p1 to p5.
        val products = (1..ProductsFragment.SEE_ALL_LIMIT + 1).map { Product("p$it", "P$it", null, null, "c") }
        // Element 1 of parts is the recommended row, and the cast fails the test if it is anything
        // else.
        fun seeAll(recommended: List<Product>) = ProductsFragment.parts(EventProducts(emptyList(), products, recommended))[1] as SeeAllItem
        // Exactly the limit, and no more, leaves the button hidden.
        assertFalse(seeAll(products.take(ProductsFragment.SEE_ALL_LIMIT)).showSeeAll)
        // With one product past the limit, the row is cut to the limit and showSeeAll turns on.
        assertEquals(ProductsFragment.SEE_ALL_LIMIT, seeAll(products).products.size)
        assertTrue(seeAll(products).showSeeAll)
    }

    private fun View.isVisible() = visibility == View.VISIBLE

    private fun names(list: RecyclerView) = texts(list, R.id.nameText)

    /** The texts of the list's rows with the view [id], top to bottom (all rows laid out). */
    private fun texts(list: RecyclerView, id: Int): List<String> {
        // Measuring and laying out at an exact, tall size lets the list create views for all its
        // rows, so childCount covers them.
        list.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 2000, 10000)
        // mapNotNull drops rows that lack the view [id], such as the category row.
        return (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(id)?.text?.toString() }
    }
}
