/*
 * Loads the event's products once the view exists and keeps them in products. The list starts with
 * a loading row, then shows parts: the category row, the recommendation row and every product. A
 * category click replaces the list with the category row and that category's products. See all
 * replaces it with the category row and all recommended products.
 */
package com.dravono.apps.feature.items.list

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.items.adapters.MainAdapter
import bp.ProductCategory
import com.dravono.apps.EventApplication
import com.dravono.apps.core.data.repository.EventProducts
import cp.Product
import cp.ProductSource
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The event's products: the categories in a row, the recommended products (with "see all" past
 * [SEE_ALL_LIMIT]) and the products; a category shows its products, "see all" every recommended one.
 */
class ProductsFragment : Fragment(), MainAdapter.Callbacks {

    private val adapter = MainAdapter(this)
    /**
     * Null until the load succeeds, so clicks before then do nothing.
     */
    private var products: EventProducts? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            id = com.dravono.apps.R.id.recyclerView
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@ProductsFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The loading row stays until the load ends. On failure it remains and the error is only
        // logged.
        adapter.submitList(listOf(LoadingItem()))
        val repository = (requireActivity().application as EventApplication).appComponent.productRepository
        viewLifecycleOwner.lifecycleScope.launch {
            // The event id argument must be set, as newInstance does.
            runCatching { repository.getProducts(requireArguments().getString(ARG_EVENT_ID)!!) }
                .onSuccess { products = it; adapter.submitList(parts(it)) }
                .onFailure { Timber.e(it) }
        }
    }

    override fun onCategoryClick(category: ProductCategory) {
        val all = products ?: return
        // The category row stays on top so another category can be picked.
        adapter.submitList(listOf(CategoryRowItem(all.categories)) + all.products.filter { it.categoryId == category.id }.map(::ProductItem))
    }

    override fun onSeeAll() {
        val all = products ?: return
        adapter.submitList(listOf(CategoryRowItem(all.categories)) + all.recommended.map(::ProductItem))
    }

    override fun onProductClick(product: Product) {
        Toast.makeText(requireContext(), product.name, Toast.LENGTH_SHORT).show()
    }

    override fun onProductSelected(product: Product, products: List<Product>, index: Int, source: ProductSource) = Unit

    companion object {
        const val ARG_EVENT_ID = "eventId"

        /** The recommended products the row shows before "see all". */
        const val SEE_ALL_LIMIT = 4

        fun newInstance(eventId: String) = ProductsFragment().apply { arguments = bundleOf(ARG_EVENT_ID to eventId) }

        /**
         * With 6 recommended products, the row shows the first 4 plus see all; with 4 or fewer, it
         * shows all of them and no see all.
         */
        fun parts(products: EventProducts): List<IconPart> = listOf(
            CategoryRowItem(products.categories),
            SeeAllItem(products.recommended.take(SEE_ALL_LIMIT), products.recommended.size > SEE_ALL_LIMIT),
        ) + products.products.map(::ProductItem)
    }
}
