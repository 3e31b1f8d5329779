// Stand-in for the IMA SDK type ImaSdkSettings, written for this project's local runs.
package com.google.ads.interactivemedia.v3.api;

public interface ImaSdkSettings {
    void setLanguage(String language);
}
