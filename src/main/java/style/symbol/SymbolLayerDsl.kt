/*
 * Builds a Mapbox symbol layer through a fluent set of setters. Each setter wraps its argument in
 * a PropertyValue under a fixed style property key, passes it to the inherited Layer.setProperty,
 * and returns the same layer so calls chain. The constructor takes the layer id and source id and
 * copies the source id into the base class during init, so the layer is tied to its source before
 * any property is set. Many properties have paired overloads: a plain value for a constant and an
 * Expression for data-driven styling, both writing the same key. setTextIgnorePlacement is the one
 * setter that implements SymbolLayerOptions.
 */
package style.symbol

import com.mapbox.maps.extension.style.layers.Layer
import com.mapbox.maps.extension.style.expressions.generated.Expression
import com.mapbox.maps.extension.style.layers.properties.PropertyValue
import com.mapbox.maps.extension.style.layers.properties.generated.IconPitchAlignment
import com.mapbox.maps.extension.style.layers.properties.generated.IconRotationAlignment
import com.mapbox.maps.extension.style.layers.properties.generated.IconTextFit
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolPlacement
import com.mapbox.maps.extension.style.layers.properties.generated.SymbolZOrder
import com.mapbox.maps.extension.style.layers.properties.generated.TextAnchor
import com.mapbox.maps.extension.style.layers.properties.generated.TextJustify
import com.mapbox.maps.extension.style.layers.properties.generated.TextPitchAlignment
import com.mapbox.maps.extension.style.layers.properties.generated.TextRotationAlignment

/**
 * layerId overrides the id declared by Layer, while sourceId stays private and is used only to
 * seed the base class's source reference.
 */
class SymbolLayerDsl(
        override val layerId: String,
        private val sourceId: String,
):Layer(), SymbolLayerOptions {

    init {
        // Runs once at construction, so internalSourceId already holds sourceId by the time the
        // first setter is called.
        internalSourceId = sourceId
    }

    /**
     * Fixed layer type string; it does not depend on any property set below.
     */
    override fun getType(): String = "symbol"

    /**
     * The filter goes through the same setProperty path under the key "filter", so it is handled
     * like any other property rather than kept in a separate field.
     */
    fun setFilter(filter: Expression): SymbolLayerDsl {
        setProperty(PropertyValue("filter", filter))
        return this
    }

    fun setIconAllowOverlap(iconAllowOverlap: Boolean): SymbolLayerDsl {
        setProperty(PropertyValue("icon-allow-overlap", iconAllowOverlap))
        return this
    }

    /**
     * Only an Expression overload exists for icon-anchor, unlike text-anchor, which also accepts
     * the TextAnchor enum.
     */
    fun setIconAnchor(iconAnchor: Expression): SymbolLayerDsl {
        setProperty(PropertyValue("icon-anchor", iconAnchor))
        return this
    }
    fun setIconIgnorePlacement(iconIgnorePlacement: Boolean): SymbolLayerDsl {
        setProperty(PropertyValue("icon-ignore-placement", iconIgnorePlacement))
        return this
    }
    fun setIconImage(iconImage: String): SymbolLayerDsl {
        setProperty(PropertyValue("icon-image", iconImage))
        return this
    }
    /**
     * Same key as the String overload above; use this form when the image name is computed from
     * feature data.
     */
    fun setIconImage(iconImage: Expression): SymbolLayerDsl {
        setProperty(PropertyValue("icon-image", iconImage))
        return this
    }
    fun setIconOpacity(iconOpacity: Double): SymbolLayerDsl {
        setProperty(PropertyValue("icon-opacity", iconOpacity))
        return this
    }
    fun setIconOpacity(iconOpacity: Expression): SymbolLayerDsl {
        setProperty(PropertyValue("icon-opacity", iconOpacity))
        return this
    }
    fun setIconOptional(iconOptional: Boolean): SymbolLayerDsl {
        setProperty(PropertyValue("icon-optional", iconOptional))
        return this
    }
    /**
     * Enum-typed setters like this one pass the enum object itself to PropertyValue; no conversion
     * to a string happens here.
     */
    fun setIconPitchAlignment(iconPitchAlignment: IconPitchAlignment): SymbolLayerDsl {
        setProperty(PropertyValue("icon-pitch-alignment", iconPitchAlignment))
        return this
    }
    fun setIconRotate(iconRotate: Double): SymbolLayerDsl {
        setProperty(PropertyValue("icon-rotate", iconRotate))
        return this
    }
    fun setIconRotate(iconRotate: Expression): SymbolLayerDsl {
        setProperty(PropertyValue("icon-rotate", iconRotate))
        return this
    }
    fun setIconRotationAlignment(iconRotationAlignment: IconRotationAlignment): SymbolLayerDsl {
        setProperty(PropertyValue("icon-rotation-alignment", iconRotationAlignment))
        return this
    }
    /**
     * icon-size accepts only an Expression here, so a constant size has to be wrapped in a literal
     * expression by the caller.
     */
    fun setIconSize(iconSize: Expression): SymbolLayerDsl {
        setProperty(PropertyValue("icon-size", iconSize))
        return this
    }
    fun setIconTextFit(iconTextFit: IconTextFit): SymbolLayerDsl {
        setProperty(PropertyValue("icon-text-fit", iconTextFit))
        return this
    }
    fun setSlot(slot: String): SymbolLayerDsl {
        setProperty(PropertyValue("slot", slot))
        return this
    }
    fun setSymbolPlacement(symbolPlacement: SymbolPlacement): SymbolLayerDsl {
        setProperty(PropertyValue("symbol-placement", symbolPlacement))
        return this
    }
    /**
     * Only an Expression form is offered; in the style spec, this value sorts features in
     * ascending order for placement.
     */
    fun setSymbolSortKey(symbolSortKey: Expression): SymbolLayerDsl {
        setProperty(PropertyValue("symbol-sort-key", symbolSortKey))
        return this
    }
    fun setSymbolZElevate(symbolZElevate: Boolean): SymbolLayerDsl {
        setProperty(PropertyValue("symbol-z-elevate", symbolZElevate))
        return this
    }
    fun setSymbolZOrder(symbolZOrder: SymbolZOrder): SymbolLayerDsl {
        setProperty(PropertyValue("symbol-z-order", symbolZOrder))
        return this
    }
    fun setTextAllowOverlap(textAllowOverlap: Boolean): SymbolLayerDsl {
        setProperty(PropertyValue("text-allow-overlap", textAllowOverlap))
        return this
    }
    fun setTextAnchor(textAnchor: TextAnchor): SymbolLayerDsl {
        setProperty(PropertyValue("text-anchor", textAnchor))
        return this
    }
    fun setTextAnchor(textAnchor: Expression): SymbolLayerDsl {
        setProperty(PropertyValue("text-anchor", textAnchor))
        return this
    }
    /**
     * The String is passed unchanged to PropertyValue, so it must already be in a color format the
     * style accepts, for example "#ff0000".
     */
    fun setTextColor(textColor: String): SymbolLayerDsl {
        setProperty(PropertyValue("text-color", textColor))
        return this
    }
    fun setTextColor(textColor: Expression): SymbolLayerDsl {
        setProperty(PropertyValue("text-color", textColor))
        return this
    }
    fun setTextField(textField: Expression): SymbolLayerDsl {
        setProperty(PropertyValue("text-field", textField))
        return this
    }
    /**
     * The font stack list is handed over as given; its order is the fallback order the style uses.
     */
    fun setTextFont(textFont: List<String>): SymbolLayerDsl {
        setProperty(PropertyValue("text-font", textFont))
        return this
    }
    fun setTextHaloBlur(textHaloBlur: Double): SymbolLayerDsl {
        setProperty(PropertyValue("text-halo-blur", textHaloBlur))
        return this
    }
    fun setTextHaloBlur(textHaloBlur: Expression): SymbolLayerDsl {
        setProperty(PropertyValue("text-halo-blur", textHaloBlur))
        return this
    }
    fun setTextHaloColor(textHaloColor: String): SymbolLayerDsl {
        setProperty(PropertyValue("text-halo-color", textHaloColor))
        return this
    }
    fun setTextHaloColor(textHaloColor: Expression): SymbolLayerDsl {
        setProperty(PropertyValue("text-halo-color", textHaloColor))
        return this
    }
    fun setTextHaloWidth(textHaloWidth: Double): SymbolLayerDsl {
        setProperty(PropertyValue("text-halo-width", textHaloWidth))
        return this
    }
    fun setTextHaloWidth(textHaloWidth: Expression): SymbolLayerDsl {
        setProperty(PropertyValue("text-halo-width", textHaloWidth))
        return this
    }
    fun setTextJustify(textJustify: TextJustify): SymbolLayerDsl {
        setProperty(PropertyValue("text-justify", textJustify))
        return this
    }
    fun setTextLetterSpacing(textLetterSpacing: Double): SymbolLayerDsl {
        setProperty(PropertyValue("text-letter-spacing", textLetterSpacing))
        return this
    }

    /**
     * The Expression overload is declared before the Double one; declaration order has no effect,
     * since Kotlin picks the overload from the argument type alone.
     */
    fun setTextMaxWidth(textMaxWidth: Expression): SymbolLayerDsl {
        setProperty(PropertyValue("text-max-width", textMaxWidth))
        return this
    }
    fun setTextMaxWidth(textMaxWidth: Double): SymbolLayerDsl {
        setProperty(PropertyValue("text-max-width", textMaxWidth))
        return this
    }
    fun setTextOffset(textOffset: Expression): SymbolLayerDsl {
        setProperty(PropertyValue("text-offset", textOffset))
        return this
    }
    /**
     * Implements SymbolLayerOptions. The interface's default of false carries over to this
     * override, so setTextIgnorePlacement() with no argument writes false to
     * text-ignore-placement.
     */
    override fun setTextIgnorePlacement(textIgnorePlacement: Boolean): SymbolLayerDsl {
        setProperty(PropertyValue("text-ignore-placement", textIgnorePlacement))
        return this
    }
    fun setTextOpacity(textOpacity: Expression): SymbolLayerDsl {
        setProperty(PropertyValue("text-opacity", textOpacity))
        return this
    }
    fun setTextOptional(textOptional: Boolean): SymbolLayerDsl {
        setProperty(PropertyValue("text-optional", textOptional))
        return this
    }
    fun setTextPitchAlignment(textPitchAlignment: TextPitchAlignment): SymbolLayerDsl {
        setProperty(PropertyValue("text-pitch-alignment", textPitchAlignment))
        return this
    }
    fun setTextRotate(textRotate: Expression): SymbolLayerDsl {
        setProperty(PropertyValue("text-rotate", textRotate))
        return this
    }
    fun setTextRotationAlignment(textRotationAlignment: TextRotationAlignment): SymbolLayerDsl {
        setProperty(PropertyValue("text-rotation-alignment", textRotationAlignment))
        return this
    }
    /**
     * A Double such as 14.0 is stored as one constant size for every feature; the Expression
     * overload below writes the same key for zoom- or data-dependent sizes.
     */
    fun setTextSize(textSize: Double): SymbolLayerDsl {
        setProperty(PropertyValue("text-size", textSize))
        return this
    }
    fun setTextSize(textSize: Expression): SymbolLayerDsl {
        setProperty(PropertyValue("text-size", textSize))
        return this
    }

    /**
     * Declared with no members; it gives the class a companion object that extension functions can
     * be attached to.
     */
    companion object

}
