// Stand-in for the Google Maps Circle: a circle kept by the stand-in GoogleMap.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private final LatLng center;
    private double radius;

    /** Made by the stand-in GoogleMap.addCircle, which passes its circle list. */
    public Circle(List<Circle> owner, CircleOptions options) {
        if (options.getCenter() == null) throw new NullPointerException("null center");
        if (options.getRadius() < 0) throw new IllegalArgumentException("radius is negative");
        this.owner = owner;
        this.center = options.getCenter();
        this.radius = options.getRadius();
    }

    public LatLng getCenter() {
        return center;
    }

    /** Radius in metres. */
    public void setRadius(double radius) {
        if (radius < 0) throw new IllegalArgumentException("radius is negative");
        this.radius = radius;
    }

    public double getRadius() {
        return radius;
    }

    public void remove() {
        synchronized (owner) {
            owner.remove(this);
        }
    }
}
