package com.quadarix.core;

@SuppressWarnings("all")
public final class R {

  private R() {}

  public static final class color {

    public static int misdk_blueGray = 2131100459;

    public static int misdk_colorAccent = 2131100460;

    public static int misdk_colorPrimary = 2131100461;

    /**
     * Directions legs background colour.
     */
    public static int misdk_directionsBackgroundLegColor = 2131100462;

    /**
     * Directions legs colour.
     */
    public static int misdk_directionsLegColor = 2131100463;

    public static int misdk_floorselector_background_btn_default = 2131100464;

    public static int misdk_floorselector_background_btn_selected = 2131100465;

    public static int misdk_grey = 2131100466;

    public static int misdk_text = 2131100467;

    private color() {}
  }

  public static final class dimen {

    public static int misdk_camera_animate_bbox_padding = 2131165988;

    /**
     * The QuadaRix watermark maximum height.
     */
    public static int misdk_watermark_max_height = 2131165989;

    /**
     * The QuadaRix watermark Start/End margin.
     */
    public static int misdk_watermark_start_end_margin = 2131165990;

    public static int misdk_watermark_start_end_margin_when_no_google_logo = 2131165991;

    private dimen() {}
  }

  public static final class drawable {

    public static int misdk_baseline_check_24dp = 2131231462;

    public static int misdk_baseline_closed_24 = 2131231463;

    public static int misdk_baseline_dash_24 = 2131231464;

    /**
     * Drawable for default view of POI's InfoWindow.
     */
    public static int misdk_default_infowindow = 2131231465;

    /**
     * Drawable for default POI marker.
     */
    public static int misdk_default_marker = 2131231466;

    /**
     * Drawable for default POI.
     */
    public static int misdk_default_patch = 2131231467;

    public static int misdk_floor_selector_grad_bt = 2131231468;

    public static int misdk_floor_selector_grad_ud = 2131231469;

    public static int misdk_ic_circle = 2131231470;

    public static int misdk_ic_elevator = 2131231471;

    public static int misdk_ic_error_24dp = 2131231472;

    public static int misdk_ic_escalator = 2131231473;

    public static int misdk_ic_ladder = 2131231474;

    public static int misdk_ic_layers_black_24dp = 2131231475;

    /**
     * Drawable for location arrow icon.
     */
    public static int misdk_ic_my_location = 2131231476;

    public static int misdk_ic_ramp = 2131231477;

    public static int misdk_ic_stairs = 2131231478;

    /**
     * QuadaRix color watermark drawable.
     */
    public static int misdk_ic_watermark = 2131231479;

    /**
     * QuadaRix black/white watermark drawable.
     */
    public static int misdk_ic_watermark_bw = 2131231480;

    public static int misdk_ic_wheelchairlift = 2131231481;

    public static int misdk_ic_wheelchairramp = 2131231482;

    public static int misdk_level_elevator = 2131231483;

    public static int misdk_level_escalator = 2131231484;

    public static int misdk_level_ladder = 2131231485;

    public static int misdk_level_ramp = 2131231486;

    public static int misdk_level_stairs = 2131231487;

    public static int misdk_level_travelator = 2131231488;

    public static int misdk_level_wheelchairlift = 2131231489;

    public static int misdk_level_wheelchairramp = 2131231490;

    public static int misdk_step = 2131231491;

    public static int misdk_stop_pin = 2131231492;

    private drawable() {}
  }

  public static final class id {

    /**
     * The ID of the info title TextView inside the layout of the InfoWindow.
     */
    public static int info_title = 2131362542;

    public static int mapspeople_floor_selector_btn = 2131362708;

    public static int misdk_bottom_gradient = 2131362765;

    /**
     * The floor selector list for selecting between different floor levels in a map.
     */
    public static int misdk_floor_selector_list = 2131362766;

    public static int misdk_fs_top_ico = 2131362767;

    public static int misdk_top_gradient = 2131362768;

    /**
     * The control floor selector container.
     */
    public static int mp_floor_selector = 2131362778;

    public static int mp_watermark = 2131362779;

    private id() {}
  }

  public static final class layout {

    /**
     * Layout for QuadaRix floor selector implementation.
     */
    public static int misdk_control_floor_selector = 2131558809;

    /**
     * Layout for QuadaRix floor selector implementation single level button.
     */
    public static int misdk_control_floor_selector_button = 2131558810;

    /**
     * The layout for the default QuadaRix InfoWindow.
     */
    public static int misdk_control_poi_infowindow = 2131558811;

    /**
     * The Watermark control that shows the QuadaRix logo.
     */
    public static int misdk_control_watermark = 2131558812;

    /**
     * The floor selector widget for selecting between different floor levels in a map.
     */
    public static int misdk_widget_floor_selector = 2131558814;

    private layout() {}
  }

  public static final class string {

    /**
     * "Level" used for floor naming.
     */
    public static int misdk_level = 2132019031;

    public static int misdk_next = 2132019032;

    public static int misdk_park = 2132019033;

    private string() {}
  }
}
