/*
 * Reads an XML list of path points and scales them to the screen. A "points" element sets the x
 * offset and scale that later "point" elements use, and attributes are read by position, not by
 * name.
 */
package com.brirovio.android.beauty.lib.util;

import com.brirovio.android.beauty.lib.widget.path.PathPoint;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public final class PathPointsParser {

    /**
     * offsetX and scale are static, so they carry over between calls: point elements that come
     * before any points element use values left by an earlier parse.
     */
    private static float offsetX = 0;

    /**
     * Computed once when the class loads, from the screen width against a 720-pixel-wide
     * reference.
     */
    private static final float baseScale = DisplayUtils.getScreenWidth() / 720.0f;

    private static float scale = 1;

    public static List<PathPoint> parsePoints(InputStream inputStream, float ratio)
            throws XmlPullParserException, IOException {
        // Example: a 1080-pixel screen gives baseScale 1.5; with ratio 1 and a points scale of 2,
        // scale becomes 3, so a point at x 10, y 4 with offset 5 becomes ((10 + 5) × 3, 4 × 3) =
        // (45, 12). The offset applies to x only.
        float curScale = baseScale * ratio;
        ArrayList<PathPoint> points = new ArrayList<PathPoint>();
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xmlPullParser = factory.newPullParser();
        xmlPullParser.setInput(inputStream, "utf-8");
        int eventType = xmlPullParser.getEventType();

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_DOCUMENT:
                    break;
                case XmlPullParser.START_TAG:
                    String nodeName = xmlPullParser.getName();
                    if("points".equals(nodeName)) {
                        offsetX = Float.valueOf(xmlPullParser.getAttributeValue(0));
                        scale = Float.valueOf(xmlPullParser.getAttributeValue(1)) * curScale ;
                    } else if("point".equals(nodeName)) {
                        String x = xmlPullParser.getAttributeValue(0);
                        String y = xmlPullParser.getAttributeValue(1);
                        points.add(new PathPoint((Float.valueOf(x) + offsetX - 0) * scale,
                                Float.valueOf(y) * scale));
                    }
                    break;
                case XmlPullParser.END_TAG:
                    break;
            }
            eventType = xmlPullParser.next();
        }
        return points;
    }
}
