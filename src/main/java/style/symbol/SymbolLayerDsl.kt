package style.symbol

import com.mapbox.maps.extension.style.layers.b_2
import style.expressions.Expression
import style.properties.PropertyValue
import style.types.IconPitchAlignment
import style.types.IconRotationAlignment
import style.types.IconTextFit
import style.types.SymbolPlacement
import style.types.SymbolZOrder
import style.types.TextAnchor
import style.types.TextJustify
import style.types.TextPitchAlignment
import style.types.TextRotationAlignment

/**
 * Chainable builder for a symbol layer. Every setter wraps its value in a PropertyValue keyed by
 * the style property name and returns this same instance. Setters do not check for repeated keys
 * or validate values.
 */
class SymbolLayerDsl(
        private val layerId: String,
        private val sourceId: String,
):b_2(), SymbolLayerOptions {

    /**
     * The source id is fixed at construction. This class offers no setter for it.
     */
    init {
        m(sourceId)
    }

    /**
     * Must equal the style layer type name for symbol layers.
     */
    override fun j(): String = "symbol"

    /**
     * The id given at construction. It never changes, since layerId is a val.
     */
    override fun h(): String = layerId

    /**
     * Features for which the filter expression does not evaluate to true are not shown by this
     * layer.
     */
    fun setFilter(filter: Expression): SymbolLayerDsl {
        n(PropertyValue("filter", filter))
        return this
    }

    fun setIconAllowOverlap(iconAllowOverlap: Boolean): SymbolLayerDsl {
        n(PropertyValue("icon-allow-overlap", iconAllowOverlap))
        return this
    }

    fun setIconAnchor(iconAnchor: Expression): SymbolLayerDsl {
        n(PropertyValue("icon-anchor", iconAnchor))
        return this
    }
    fun setIconIgnorePlacement(iconIgnorePlacement: Boolean): SymbolLayerDsl {
        n(PropertyValue("icon-ignore-placement", iconIgnorePlacement))
        return this
    }
    /**
     * Plain image name for a constant icon. The Expression overload below writes the same
     * icon-image key for data-driven images.
     */
    fun setIconImage(iconImage: String): SymbolLayerDsl {
        n(PropertyValue("icon-image", iconImage))
        return this
    }
    fun setIconImage(iconImage: Expression): SymbolLayerDsl {
        n(PropertyValue("icon-image", iconImage))
        return this
    }
    /**
     * The style spec range is 0 to 1. Nothing here clamps the value.
     */
    fun setIconOpacity(iconOpacity: Double): SymbolLayerDsl {
        n(PropertyValue("icon-opacity", iconOpacity))
        return this
    }
    fun setIconOpacity(iconOpacity: Expression): SymbolLayerDsl {
        n(PropertyValue("icon-opacity", iconOpacity))
        return this
    }
    fun setIconOptional(iconOptional: Boolean): SymbolLayerDsl {
        n(PropertyValue("icon-optional", iconOptional))
        return this
    }
    fun setIconPitchAlignment(iconPitchAlignment: IconPitchAlignment): SymbolLayerDsl {
        n(PropertyValue("icon-pitch-alignment", iconPitchAlignment))
        return this
    }
    fun setIconRotate(iconRotate: Double): SymbolLayerDsl {
        n(PropertyValue("icon-rotate", iconRotate))
        return this
    }
    fun setIconRotate(iconRotate: Expression): SymbolLayerDsl {
        n(PropertyValue("icon-rotate", iconRotate))
        return this
    }
    fun setIconRotationAlignment(iconRotationAlignment: IconRotationAlignment): SymbolLayerDsl {
        n(PropertyValue("icon-rotation-alignment", iconRotationAlignment))
        return this
    }
    /**
     * Only an Expression form exists, so a constant size must be wrapped in an expression.
     */
    fun setIconSize(iconSize: Expression): SymbolLayerDsl {
        n(PropertyValue("icon-size", iconSize))
        return this
    }
    fun setIconTextFit(iconTextFit: IconTextFit): SymbolLayerDsl {
        n(PropertyValue("icon-text-fit", iconTextFit))
        return this
    }
    fun setSlot(slot: String): SymbolLayerDsl {
        n(PropertyValue("slot", slot))
        return this
    }
    fun setSymbolPlacement(symbolPlacement: SymbolPlacement): SymbolLayerDsl {
        n(PropertyValue("symbol-placement", symbolPlacement))
        return this
    }
    fun setSymbolSortKey(symbolSortKey: Expression): SymbolLayerDsl {
        n(PropertyValue("symbol-sort-key", symbolSortKey))
        return this
    }
    fun setSymbolZElevate(symbolZElevate: Boolean): SymbolLayerDsl {
        n(PropertyValue("symbol-z-elevate", symbolZElevate))
        return this
    }
    fun setSymbolZOrder(symbolZOrder: SymbolZOrder): SymbolLayerDsl {
        n(PropertyValue("symbol-z-order", symbolZOrder))
        return this
    }
    fun setTextAllowOverlap(textAllowOverlap: Boolean): SymbolLayerDsl {
        n(PropertyValue("text-allow-overlap", textAllowOverlap))
        return this
    }
    fun setTextAnchor(textAnchor: TextAnchor): SymbolLayerDsl {
        n(PropertyValue("text-anchor", textAnchor))
        return this
    }
    fun setTextAnchor(textAnchor: Expression): SymbolLayerDsl {
        n(PropertyValue("text-anchor", textAnchor))
        return this
    }
    /**
     * A colour string such as "#ff0000". It is passed through unchecked.
     */
    fun setTextColor(textColor: String): SymbolLayerDsl {
        n(PropertyValue("text-color", textColor))
        return this
    }
    fun setTextColor(textColor: Expression): SymbolLayerDsl {
        n(PropertyValue("text-color", textColor))
        return this
    }
    /**
     * Only an Expression form exists, so literal text must also be wrapped in an expression.
     */
    fun setTextField(textField: Expression): SymbolLayerDsl {
        n(PropertyValue("text-field", textField))
        return this
    }
    /**
     * The list is a font stack. Its order is the fallback order.
     */
    fun setTextFont(textFont: List<String>): SymbolLayerDsl {
        n(PropertyValue("text-font", textFont))
        return this
    }
    fun setTextHaloBlur(textHaloBlur: Double): SymbolLayerDsl {
        n(PropertyValue("text-halo-blur", textHaloBlur))
        return this
    }
    fun setTextHaloBlur(textHaloBlur: Expression): SymbolLayerDsl {
        n(PropertyValue("text-halo-blur", textHaloBlur))
        return this
    }
    fun setTextHaloColor(textHaloColor: String): SymbolLayerDsl {
        n(PropertyValue("text-halo-color", textHaloColor))
        return this
    }
    fun setTextHaloColor(textHaloColor: Expression): SymbolLayerDsl {
        n(PropertyValue("text-halo-color", textHaloColor))
        return this
    }
    fun setTextHaloWidth(textHaloWidth: Double): SymbolLayerDsl {
        n(PropertyValue("text-halo-width", textHaloWidth))
        return this
    }
    fun setTextHaloWidth(textHaloWidth: Expression): SymbolLayerDsl {
        n(PropertyValue("text-halo-width", textHaloWidth))
        return this
    }
    fun setTextJustify(textJustify: TextJustify): SymbolLayerDsl {
        n(PropertyValue("text-justify", textJustify))
        return this
    }
    fun setTextLetterSpacing(textLetterSpacing: Double): SymbolLayerDsl {
        n(PropertyValue("text-letter-spacing", textLetterSpacing))
        return this
    }

    fun setTextMaxWidth(textMaxWidth: Expression): SymbolLayerDsl {
        n(PropertyValue("text-max-width", textMaxWidth))
        return this
    }
    fun setTextMaxWidth(textMaxWidth: Double): SymbolLayerDsl {
        n(PropertyValue("text-max-width", textMaxWidth))
        return this
    }
    fun setTextOffset(textOffset: Expression): SymbolLayerDsl {
        n(PropertyValue("text-offset", textOffset))
        return this
    }
    /**
     * Called with no argument this stores false, because the default comes from
     * SymbolLayerOptions.
     */
    override fun setTextIgnorePlacement(textIgnorePlacement: Boolean): SymbolLayerDsl {
        n(PropertyValue("text-ignore-placement", textIgnorePlacement))
        return this
    }
    fun setTextOpacity(textOpacity: Expression): SymbolLayerDsl {
        n(PropertyValue("text-opacity", textOpacity))
        return this
    }
    fun setTextOptional(textOptional: Boolean): SymbolLayerDsl {
        n(PropertyValue("text-optional", textOptional))
        return this
    }
    fun setTextPitchAlignment(textPitchAlignment: TextPitchAlignment): SymbolLayerDsl {
        n(PropertyValue("text-pitch-alignment", textPitchAlignment))
        return this
    }
    fun setTextRotate(textRotate: Expression): SymbolLayerDsl {
        n(PropertyValue("text-rotate", textRotate))
        return this
    }
    fun setTextRotationAlignment(textRotationAlignment: TextRotationAlignment): SymbolLayerDsl {
        n(PropertyValue("text-rotation-alignment", textRotationAlignment))
        return this
    }
    fun setTextSize(textSize: Double): SymbolLayerDsl {
        n(PropertyValue("text-size", textSize))
        return this
    }
    fun setTextSize(textSize: Expression): SymbolLayerDsl {
        n(PropertyValue("text-size", textSize))
        return this
    }

    companion object

}
