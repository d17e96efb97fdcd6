package resources

/** Resolves the app's resources for a screen: the app's strings. */
typealias ResourceResolver = com.dravono.apps.core.common.StringResourceProvider
