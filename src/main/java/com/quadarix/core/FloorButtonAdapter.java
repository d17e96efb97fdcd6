package com.quadarix.core;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the default floor selector: one button per floor, named by the floor. The selected
 * floor's button takes the selected colour; the floor of the user's position is shown in bold.
 * A row the user taps, or a floor selected by a call, becomes the selected floor and is handed to
 * the selection handler.
 */
final class FloorButtonAdapter extends ArrayAdapter<MPFloor> {
    private final int resource;
    private final List<MPFloor> floors = new ArrayList<>();
    private OnFloorSelectionChangedListener floorSelectionHandler;
    private int selectedPosition = -1;
    private int userPositionFloor = Integer.MAX_VALUE;

    FloorButtonAdapter(Context context, int resource) {
        super(context, resource);
        this.resource = resource;
    }

    void setFloorSelectionHandler(OnFloorSelectionChangedListener handler) {
        this.floorSelectionHandler = handler;
    }

    void setFloors(List<MPFloor> list) {
        floors.clear();
        floors.addAll(list);
        clear();
        addAll(list);
    }

    /**
     * The user's pick: the floor at the position becomes selected and goes to the handler; -1
     * clears the selection.
     */
    void setSelectedPosition(int position) {
        selectedPosition = position;
        if (position >= 0 && position < floors.size() && floorSelectionHandler != null) {
            floorSelectionHandler.onFloorSelectionChanged(floors.get(position));
        }
    }

    /**
     * Selects the floor's row; a floor that was not selected yet goes to the handler like a pick.
     */
    void setSelectedFloor(MPFloor floor) {
        for (int i = 0; i < floors.size(); i++) {
            if (floors.get(i).getFloorIndex() == floor.getFloorIndex() && i != selectedPosition) {
                setSelectedPosition(i);
            }
        }
        notifyDataSetChanged();
    }

    void setUserPositionFloor(int floorIndex) {
        userPositionFloor = floorIndex;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        TextView button = view.findViewById(R.id.mapspeople_floor_selector_btn);
        MPFloor floor = floors.get(position);
        button.setText(floor.getName());
        button.setBackgroundColor(getContext().getColor(position == selectedPosition
                ? R.color.misdk_floorselector_background_btn_selected
                : R.color.misdk_floorselector_background_btn_default));
        button.setTypeface(null, floor.getFloorIndex() == userPositionFloor ? Typeface.BOLD : Typeface.NORMAL);
        return view;
    }
}
