// Stand-in for Google Maps' Marker: a marker kept by the stand-in GoogleMap until removed.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final String id;
    private final Collection<Marker> owner;
    private LatLng position;
    private String title;

    /** Made by the stand-in GoogleMap, which passes the collection that holds its markers. */
    public Marker(String id, MarkerOptions options, Collection<Marker> owner) {
        this.id = id;
        this.owner = owner;
        position = options.getPosition();
        title = options.getTitle();
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void remove() {
        owner.remove(this);
    }
}
