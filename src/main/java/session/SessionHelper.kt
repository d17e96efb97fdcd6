package session

/** The signed-in session as a screen sees it; the online people list is handed one (no member of it is called yet). */
class SessionHelper
