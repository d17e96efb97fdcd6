/*
 * Plain holder for a map control's on-screen state: enabled flag, visibility (true by default),
 * watermark visibility and padding insets (zero by default). The owning MapControl is fixed at
 * construction, and the setters only store values.
 */
package com.quadarix.core;

class MapControlState
{
    private boolean enabled;
    private boolean visible = true;
    private boolean watermarkVisible;
    private Insets padding = new Insets(0, 0, 0, 0);
    private final MapControl mapControl;

    void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    boolean isEnabled()
    {
        return enabled;
    }

    Insets getPadding()
    {
        return padding;
    }

    void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    void setPadding(Insets padding)
    {
        this.padding = padding;
    }

    MapControlState(MapControl mapControl)
    {
        this.mapControl = mapControl;
    }

    boolean isVisible()
    {
        return visible;
    }

    boolean isWatermarkVisible()
    {
        return watermarkVisible;
    }

    void setWatermarkVisible(boolean watermarkVisible)
    {
        this.watermarkVisible = watermarkVisible;
    }
}
