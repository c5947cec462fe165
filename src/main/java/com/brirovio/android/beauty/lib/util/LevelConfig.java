package com.brirovio.android.beauty.lib.util;

import android.content.Context;

import java.io.File;

/**
 * The level tables of stars and users, and where the animated level icons and expressions are
 * kept: files/level/N.gif and files/expression/N.gif of the app.
 */
public final class LevelConfig {

    public enum LevelType {
        STAR_LEVEL(28), USER_LEVEL(28);

        private final int levelCount;

        LevelType(int levelCount) {
            this.levelCount = levelCount;
        }

        /**
         * Levels run from 0 to the count less one.
         */
        public int getLevelCount() {
            return levelCount;
        }
    }

    private static boolean animating;

    private LevelConfig() {
    }

    public static void init() {
        animating = false;
    }

    /**
     * The live screen is in front: the level icons of its chat play.
     */
    public static void start(Context context) {
        animating = true;
    }

    public static void stop() {
        animating = false;
    }

    public static boolean isAnimating() {
        return animating;
    }

    /**
     * The animated icon of the index-th level marker of a chat text.
     */
    public static String getGif(Context context, int index) {
        return new File(new File(context.getFilesDir(), "level"), index + ".gif").getAbsolutePath();
    }

    public static String getExpressionPath(Context context, int index) {
        return new File(new File(context.getFilesDir(), "expression"), index + ".gif").getAbsolutePath();
    }
}
