/*
 * Holds the level count of each level type, a static animating flag, and the path of each
 * installed expression gif. init copies every file under assets/expression into files/expression
 * and skips files already present, so it must run before any path from getExpressionPath is
 * opened. start and stop set the flag that isAnimating reports, and init resets it to false.
 */
package com.brirovio.android.beauty.lib.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.lansabex.android.sdk.lib.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The level tables of stars and users, and where the animated expressions are kept:
 * files/expression/N.gif of the app, N the index in the expression arrays, installed from the
 * app's assets/expression.
 */
public final class LevelConfig {

    public enum LevelType {
        /**
         * Both types have 28 levels, so valid levels run from 0 to 27.
         */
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

    /**
     * Shared by every caller in the process; init and stop clear it and start sets it.
     */
    private static boolean animating;

    private LevelConfig() {
    }

    public static void init(Context context) {
        animating = false;
        AssetManager assets = context.getAssets();
        File dir = new File(context.getFilesDir(), "expression");
        try {
            // The result of mkdirs is not checked. If the directory is missing, the first copy
            // throws IOException and the loop stops.
            dir.mkdirs();
            // An IOException from any file ends the loop, so later files stay uncopied until the
            // next init.
            for (String name : assets.list("expression")) {
                File file = new File(dir, name);
                // Existing files are never overwritten, so a changed asset that keeps its name is
                // not updated.
                if (!file.exists()) {
                    copy(assets.open("expression/" + name), file);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes ownership of in: both streams are closed in the finally block whether or not the copy
     * succeeds.
     */
    private static void copy(InputStream in, File file) throws IOException {
        OutputStream out = new FileOutputStream(file);
        try {
            FileUtils.copy(in, out);
        } finally {
            out.close();
            in.close();
        }
    }

    /**
     * The live screen is in front: the level icons of its chat play.
     */
    public static void start(Context context) {
        // Only sets the flag; context is not used.
        animating = true;
    }

    public static void stop() {
        animating = false;
    }

    public static boolean isAnimating() {
        return animating;
    }

    /**
     * The animated icon of the index-th emoticon code of a chat text, the panel's same file.
     */
    public static String getGif(Context context, int index) {
        // Returns exactly what getExpressionPath returns for the same index.
        return getExpressionPath(context, index);
    }

    public static String getExpressionPath(Context context, int index) {
        // Index 3 gives <filesDir>/expression/3.gif. The path is built whether or not the file
        // exists; it exists only if init copied an asset of that name.
        return new File(new File(context.getFilesDir(), "expression"), index + ".gif").getAbsolutePath();
    }
}
