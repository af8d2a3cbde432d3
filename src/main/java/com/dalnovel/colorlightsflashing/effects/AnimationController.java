/*
 * Show, hide, start and stop hooks for an effect page's image.
 */
package com.dalnovel.colorlightsflashing.effects;

public interface AnimationController {


    void hideImage();

    void showImage();

    void stopAnimation();

    void startAnimation();

}
