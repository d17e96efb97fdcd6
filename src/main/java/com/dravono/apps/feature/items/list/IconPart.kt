package com.dravono.apps.feature.items.list

import bp.ProductCategory
import cp.Product

/** A row of the product list. */
sealed interface IconPart

data class LoadingItem(val id: Int = 0) : IconPart

data object PlaceholderItem : IconPart

data class ProductItem(val product: Product) : IconPart

data class CarouselItem(val imageUrls: List<String>) : IconPart

data class CategoryRowItem(val categories: List<ProductCategory>) : IconPart

/** The recommended products shown in a row, with "see all" when more are recommended than the row shows. */
data class SeeAllItem(val products: List<Product>, val showSeeAll: Boolean) : IconPart
