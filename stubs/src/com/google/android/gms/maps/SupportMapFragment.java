// Stand-in for the Google Maps SDK's SupportMapFragment (not served by any registry): shows the plain
// view of a stand-in GoogleMap and hands that map out through getMap().
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getMap().getView();
        if (view.getParent() != null)
            ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    /** The map of this fragment, made once it has an activity; null before that. */
    public final GoogleMap getMap() {
        if (map == null && getActivity() != null)
            map = new GoogleMap(getActivity());
        return map;
    }
}
