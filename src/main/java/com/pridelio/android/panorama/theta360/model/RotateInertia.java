package com.pridelio.android.panorama.theta360.model;

/**
 * How long the panorama viewer keeps turning after a drag; INERTIA_0 stops it at once.
 */
public enum RotateInertia {
    INERTIA_0
}
