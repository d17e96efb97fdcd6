package common

/** Puts what a screen shows into its words; the online people list is handed one (no member of it is called yet). */
class Presenter
