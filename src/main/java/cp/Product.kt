package cp

/** One of the event's products. */
data class Product(val id: String, val name: String, val price: String?, val imageUrl: String?, val categoryId: String)

/** Where a shown product was listed: in the main list or among the recommended ones. */
enum class ProductSource { NORMAL, RECOMMENDED }

/** Told when a product row is tapped and when it is shown. */
interface ProductListener {
    fun onProductClick(product: Product)
    fun onProductImpression(product: Product)
}

/** What a screen listing products is told: a product tapped, and a product shown at its place among [products]. */
interface ProductSectionCallbacks {
    fun onProductClick(product: Product)
    fun onProductSelected(product: Product, products: List<Product>, index: Int, source: ProductSource)
}
