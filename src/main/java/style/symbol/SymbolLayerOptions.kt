package style.symbol

/**
 * Overrides inherit this default of false, since Kotlin forbids redeclaring default values in an
 * override.
 */
interface SymbolLayerOptions {

    /**
     * Sets the value of the style's text-ignore-placement property.
     */
    fun setTextIgnorePlacement(textIgnorePlacement: Boolean = false): SymbolLayerDsl

}
