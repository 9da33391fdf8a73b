/*
 * Lifecycle of a page image: blank placeholder, full image load, release.
 */
package com.privivia.activity;

interface IImagePage {

    void loadBlankFrame();

    void loadActualFrame();

    void unload();
}
