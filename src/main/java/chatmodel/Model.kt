package chatmodel

/** A model that a screen shows, as a [com.dravono.apps.core.ui.utils.ModelProvider] hands it out. */
interface Model
