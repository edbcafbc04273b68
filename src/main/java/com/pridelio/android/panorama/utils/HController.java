package com.pridelio.android.panorama.utils;

/**
 * Holds the one PageManager that every BaseActivity pushes itself onto.
 */
public class HController {
    private static final HController INSTANCE = new HController();

    private final PageManager pageManager = new PageManager();

    public static HController getInstance() {
        return INSTANCE;
    }

    public PageManager getPageManager() {
        return pageManager;
    }
}
