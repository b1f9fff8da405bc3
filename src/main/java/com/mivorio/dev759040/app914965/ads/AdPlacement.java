package com.mivorio.dev759040.app914965.ads;

/**
 * Where on a screen an ad goes.
 */
public enum AdPlacement {
    /**
     * This is the only value. AdLoader.load accepts a placement but does not read it.
     */
    CONTENT
}
