/*
 * Loads the event's products once the view is created, keeps the name and image URL of the first
 * product that has an image in Compose state, and composes that image as soon as the state is set.
 */
package com.dravono.apps

import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.unit.dp
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.images.OptimizedAsyncImage
import kotlinx.coroutines.launch
import timber.log.Timber

/** The first of the event's products' images, loaded through the optimising loader at the size it is shown at. */
class OptimizedImageFragment : Fragment() {

    /**
     * The name first and the image URL second; null until a product is found.
     */
    private var product by mutableStateOf<Pair<String, String>?>(null)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = ComposeView(inflater.context).apply {
        setContent {
            Box {
                // Destructured from the pair: the name becomes the content description and the
                // image is shown in a 160 dp square.
                product?.let { (name, url) ->
                    OptimizedAsyncImage(modifier = Modifier.size(160.dp), imageUrl = url, contentDescription = name)
                }
            }
        }
        // The repository is read once for each created view.
        val repository = (requireActivity().application as EventApplication).appComponent.productRepository
        lifecycleScope.launch {
            // first throws when no product has an image URL. That failure, like a failed request,
            // is only logged, so the box stays empty. The `!!` repeats a check the filter has
            // already made.
            runCatching { repository.getProducts(getString(R.string.event_id)).products.first { it.imageUrl != null } }
                .onSuccess { product = it.name to it.imageUrl!! }
                .onFailure { Timber.e(it) }
        }
    }
}
