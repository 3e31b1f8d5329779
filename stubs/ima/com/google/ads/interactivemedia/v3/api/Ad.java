// Stand-in for the IMA SDK type Ad, written for this project's local runs.
package com.google.ads.interactivemedia.v3.api;

/** An ad being played; the project only checks whether there is one. */
public interface Ad {
}
