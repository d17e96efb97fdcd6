package com.dravono.apps.core.ui.utils

import chatmodel.Model

/**
 * Interface to expose a Model instance
 */
interface ModelProvider {
    /**
     * Implementers supply the Model. This interface sets no caching or lifetime rule.
     */
    fun getModel(): Model
}
