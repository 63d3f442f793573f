/*
 * Parses a coloring-picture SVG into a PaintColorList. Fillable shapes are grouped into numbered
 * block entries by fill color or pattern name, and line and decoration shapes are kept as separate
 * layers. parseSvg streams the file with a pull parser. The id of a g element sets the current
 * layer type, and each later path, polygon, circle or rect becomes a ShapeItem that goes to
 * collectIdBlock (grouped by color) or collectNamedBlock (grouped by pattern). Both collectors
 * update static index maps that parseSvg clears at the start, so parseSvg is synchronized and that
 * state describes one picture at a time. Setting running to false ends the loop early, and the
 * collected lists are then not handed over.
 */
package app.util;

import android.graphics.Color;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import t4.PathParser;
import t4.PathTokenizer;
import t4.PaintColorList;
import t4.ShapeItem;

public class SvgParser {
    /**
     * Block entries in first-seen order. Entry numbers start at 1 and equal the list size right
     * after an add, so entry k sits at list index k-1.
     */
    public static ArrayList<PaintColorList.BlockEntry> blockList = new ArrayList<>();
    /**
     * Fill colors already given a block, used by collectIdBlock to spot a first sighting.
     */
    public static ArrayList<Integer> blockIds = new ArrayList<>();
    /**
     * Maps a fill color to its 1-based block number.
     */
    public static HashMap<Integer, Integer> blockIdIndex = new HashMap<>();
    /**
     * Maps a block number to how many shapes were assigned to it.
     */
    public static HashMap<Integer, Integer> blockIndexCount = new HashMap<>();
    /**
     * Pattern names already given a block; blockNameIndex maps each name to its block number, as
     * blockIdIndex does for colors.
     */
    public static ArrayList<String> blockNames = new ArrayList<>();
    public static HashMap<String, Integer> blockNameIndex = new HashMap<>();

    // parsing continues only while this is true
    public static boolean running = true;

    /**
     * Block shapes are numbered only when hasMergeId and isNewLayer are both true. Otherwise a
     * block-layer shape lands in no list, while line and shadow shapes are collected whatever the
     * flags. parseSvg passes the static blockIndexCount, so the count read from the field and the
     * count written to the parameter are the same map.
     */
    public static void collectNamedBlock(List<ShapeItem> lineList, List<ShapeItem> blockItemList, ShapeItem shapeItem, boolean hasMergeId, String element_type, String patternString, HashMap<Integer, Integer> blockIndexCount, ArrayList<PaintColorList.BlockEntry> blockList, boolean isNewLayer, List<ShapeItem> shadowList) {
        if (hasMergeId && "block".equalsIgnoreCase(element_type) && isNewLayer) {
            if (!blockNames.contains(patternString)) {
                blockNames.add(patternString);
                // The new entry's number is size+1 before the add, which equals size after it;
                // that is why the next line stores blockList.size(). For example, the third new
                // pattern becomes block 3.
                blockList.add(new PaintColorList.BlockEntry(patternString, blockList.size() + 1));
                blockNameIndex.put(patternString, blockList.size());
            }
            int index = 0;
            if (blockNameIndex.containsKey(patternString)) {
                index = blockNameIndex.get(patternString);
                shapeItem.setBlockIndex(index);
                if (SvgParser.blockIndexCount.get(index) == null) {
                    blockIndexCount.put(index, 1);
                } else {
                    blockIndexCount.put(index, SvgParser.blockIndexCount.get(index) + 1);
                }
            }
            blockItemList.add(shapeItem);
        }
        if ("line".equalsIgnoreCase(element_type)) {
            lineList.add(shapeItem);
        }
        if ("shadow".equalsIgnoreCase(element_type)) {
            shadowList.add(shapeItem);
        }
    }

    /**
     * Groups block shapes by fill color. For example, fills red, blue, red give blocks 1, 2, 1
     * with counts {1:2, 2:1}. Shapes with no fill keep colorInt -1 and therefore share one block.
     * Line and shadow shapes are added to their lists without regard to hasMergeId.
     */
    public static void collectIdBlock(List<ShapeItem> lineList, List<ShapeItem> blockItemList, ShapeItem shapeItem, boolean hasMergeId, String element_type, ArrayList<Integer> blockIds, HashMap<Integer, Integer> blockIdIndex, int colorInt, HashMap<Integer, Integer> blockIndexCount, ArrayList<PaintColorList.BlockEntry> blockList, List<ShapeItem> shadowList) {
        if (hasMergeId && "block".equalsIgnoreCase(element_type)) {
            if (!blockIds.contains(colorInt)) {
                blockIds.add(colorInt);
                blockList.add(new PaintColorList.BlockEntry(colorInt, blockList.size() + 1));
                blockIdIndex.put(colorInt, blockList.size());
            }
            int index = 0;
            if (blockIdIndex.containsKey(colorInt)) {
                index = blockIdIndex.get(colorInt);
                shapeItem.setBlockIndex(index);
                if (blockIndexCount.get(index) == null) {
                    blockIndexCount.put(index, 1);
                } else {
                    blockIndexCount.put(index, blockIndexCount.get(index) + 1);
                }
            } else {
                AppLog.logMessage("XYZ==parseXML", "not contains");
            }
            blockItemList.add(shapeItem);
        }
        if ("line".equalsIgnoreCase(element_type)) {
            lineList.add(shapeItem);
        }
        if ("shadow".equalsIgnoreCase(element_type)) {
            shadowList.add(shapeItem);
        }
    }

    /**
     * A 7-character "#rrggbb" value goes straight to Color.parseColor. A 4-character "#rgb" value
     * is expanded by doubling each digit, so "#f0a" becomes "#ff00aa". Any other length, a
     * rejected string, or null gives Color.BLUE. Callers pass the whole style value minus "fill:",
     * so "fill:#fff;" leaves "#fff;" (5 characters) and turns blue.
     */
    public static int parseColor(String value) {
        try {
            if (value.length() == 7) {
                return Color.parseColor(value);
            } else if (value.length() == 4) {
                StringBuilder sb = new StringBuilder();
                sb.append("#");
                for (int i = 1; i < 4; i++) {
                    sb.append(value.charAt(i));
                    sb.append(value.charAt(i));
                }
                return Color.parseColor(sb.toString());
            }
        } catch (Exception e) {

        }
        return Color.BLUE;
    }

    /**
     * Reads files/<name>/<name>.svg if it exists, otherwise files/<name>.svg. If neither exists,
     * openFileInput throws and nothing is cleared or changed. Parse and number-format errors
     * propagate to the caller.
     */
    public static synchronized void parseSvg(PaintColorList colorList, String gameAssetName, boolean hasMergeId) throws Exception {
        FileInputStream input = null;
        File readyFile = new File(AppUtils.getApplication().getFilesDir().getAbsolutePath() + "/" + gameAssetName + "/" + gameAssetName + ".svg");
        if (readyFile.exists()) {
            input = new FileInputStream(AppUtils.getApplication().getFilesDir().getAbsolutePath() + "/" + gameAssetName + "/" + gameAssetName + ".svg");
        } else {
            input = AppUtils.getApplication().openFileInput(gameAssetName + ".svg");
        }
        // Clearing before parsing makes block numbering restart at 1 for each picture.
        blockList.clear();
        blockIds.clear();
        blockIdIndex.clear();
        blockIndexCount.clear();
        blockNames.clear();
        blockNameIndex.clear();
        List<ShapeItem> blockItemList = new ArrayList<>();
        List<ShapeItem> shadowList = new ArrayList<>();
        List<ShapeItem> lineList = new ArrayList<>();
        String element_type = "";
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser parser = factory.newPullParser();
        parser.setInput(new InputStreamReader(input, "UTF-8"));
        int type = parser.getEventType();
        while (running && type != XmlPullParser.END_DOCUMENT) {
            switch (type) {
                //文档开始事件，可以初始化资源
                case XmlPullParser.START_DOCUMENT:
                    break;
                //标签开始事件，可以获取属性等信息
                case XmlPullParser.START_TAG:
                    String name = parser.getName();
                    if ("svg".equalsIgnoreCase(name)) {
                        int mCount = parser.getAttributeCount();
                        for (int i = 0; i < mCount; i++) {
                            if ("viewBox".equalsIgnoreCase(parser.getAttributeName(i))) {
                                // The viewBox is split on single spaces and read as integers, so
                                // "0 0 1024 768" works. A decimal or comma-separated viewBox
                                // throws NumberFormatException out of parseSvg.
                                String[] temps = parser.getAttributeValue(i).split(" ");
                                colorList.setViewBoxX(Integer.parseInt(temps[0]));
                                colorList.setViewBoxY(Integer.parseInt(temps[1]));
                                colorList.setViewBoxWidth(Integer.parseInt(temps[2]));
                                colorList.setViewBoxHeight(Integer.parseInt(temps[3]));
                                // This break leaves only the attribute loop; the switch case still
                                // ends at its own break below.
                                break;
                            }
                        }
                    } else if ("path".equalsIgnoreCase(name)) {
                        ShapeItem shapeItem = new ShapeItem();
                        String patternString = "";
                        // Stays -1 when the path has no fill style, which groups such paths into a
                        // shared block.
                        int colorInt = -1;
                        int mAttrCount = parser.getAttributeCount();
                        for (int i = 0; i < mAttrCount; i++) {
                            if ("d".equalsIgnoreCase(parser.getAttributeName(i))) {
                                shapeItem.setPath(new PathTokenizer(PathParser.parse(parser.getAttributeValue(i))).toPath());
                            } else if ("style".equalsIgnoreCase(parser.getAttributeName(i))) {
                                // A style holds either a fill color or a pattern reference such as
                                // "pattren:leaf.png", which becomes the pattern name "leaf".
                                if (parser.getAttributeValue(i).contains("fill:")) {
                                    colorInt = parseColor(parser.getAttributeValue(i).replace("fill:", "").trim());
                                    shapeItem.setColor(colorInt);
                                } else {
                                    patternString = parser.getAttributeValue(i).replace("pattren:", "").trim().replace(".png", "");
                                    shapeItem.setPatternName(patternString);
                                }
                            } else if ("block".equalsIgnoreCase(element_type) && "id".equalsIgnoreCase(parser.getAttributeName(i))) {
                                shapeItem.setBlockId(parser.getAttributeValue(i));
                            }
                        }
                        // A path with a pattern name is grouped by name; every other path is
                        // grouped by its fill color.
                        if (TextUtils.isEmpty(patternString)) {
                            collectIdBlock(lineList, blockItemList, shapeItem, hasMergeId, element_type, blockIds, blockIdIndex, colorInt, blockIndexCount, blockList, shadowList);
                        } else {
                            collectNamedBlock(lineList, blockItemList, shapeItem, hasMergeId, element_type, patternString, blockIndexCount, blockList, colorList.isNewLayer(), shadowList);
                        }
                    } else if ("polygon".equalsIgnoreCase(name)) {
                        ShapeItem shapeItem = new ShapeItem();
                        int colorInt = -1;
                        int mAttrCount = parser.getAttributeCount();
                        for (int i = 0; i < mAttrCount; i++) {
                            if ("points".equalsIgnoreCase(parser.getAttributeName(i))) {
                                shapeItem.setPoints(parser.getAttributeValue(i));
                            } else if ("style".equalsIgnoreCase(parser.getAttributeName(i))) {
                                // Unlike paths, polygons, circles and rects treat any style as a
                                // fill color.
                                colorInt = parseColor(parser.getAttributeValue(i).replace("fill:", "").trim());
                                shapeItem.setColor(colorInt);
                            } else if ("block".equalsIgnoreCase(element_type) && "id".equalsIgnoreCase(parser.getAttributeName(i))) {
                                shapeItem.setBlockId(parser.getAttributeValue(i));
                            }

                        }
                        collectIdBlock(lineList, blockItemList, shapeItem, hasMergeId, element_type, blockIds, blockIdIndex, colorInt, blockIndexCount, blockList, shadowList);

                    } else if ("circle".equalsIgnoreCase(name)) {
                        ShapeItem shapeItem = new ShapeItem();
                        int colorInt = -1;
                        int mAttrCount = parser.getAttributeCount();
                        float cx = 0;
                        float cy = 0;
                        float r = 0;
                        for (int i = 0; i < mAttrCount; i++) {
                            if ("cx".equalsIgnoreCase(parser.getAttributeName(i))) {
                                cx = Float.parseFloat(parser.getAttributeValue(i));
                            } else if ("cy".equalsIgnoreCase(parser.getAttributeName(i))) {
                                cy = Float.parseFloat(parser.getAttributeValue(i));
                            } else if ("r".equalsIgnoreCase(parser.getAttributeName(i))) {
                                r = Float.parseFloat(parser.getAttributeValue(i));
                            } else if ("style".equalsIgnoreCase(parser.getAttributeName(i))) {
                                colorInt = parseColor(parser.getAttributeValue(i).replace("fill:", "").trim());
                                shapeItem.setColor(colorInt);
                            } else if ("block".equalsIgnoreCase(element_type) && "id".equalsIgnoreCase(parser.getAttributeName(i))) {
                                shapeItem.setBlockId(parser.getAttributeValue(i));
                            }
                        }
                        // Attributes that are absent stay 0; for example, a circle without r gets
                        // radius 0.
                        shapeItem.setCircle(cx, cy, r);
                        collectIdBlock(lineList, blockItemList, shapeItem, hasMergeId, element_type, blockIds, blockIdIndex, colorInt, blockIndexCount, blockList, shadowList);
                    } else if ("rect".equalsIgnoreCase(name)) {
                        ShapeItem shapeItem = new ShapeItem();
                        int colorInt = -1;
                        int mAttrCount = parser.getAttributeCount();
                        float x = 0;
                        float y = 0;
                        float width = 0;
                        float height = 0;
                        for (int i = 0; i < mAttrCount; i++) {
                            if ("x".equalsIgnoreCase(parser.getAttributeName(i))) {
                                x = Float.parseFloat(parser.getAttributeValue(i));
                            } else if ("y".equalsIgnoreCase(parser.getAttributeName(i))) {
                                y = Float.parseFloat(parser.getAttributeValue(i));
                            } else if ("width".equalsIgnoreCase(parser.getAttributeName(i))) {
                                width = Float.parseFloat(parser.getAttributeValue(i));
                            } else if ("height".equalsIgnoreCase(parser.getAttributeName(i))) {
                                height = Float.parseFloat(parser.getAttributeValue(i));
                            } else if ("style".equalsIgnoreCase(parser.getAttributeName(i))) {
                                colorInt = parseColor(parser.getAttributeValue(i).replace("fill:", "").trim());
                                shapeItem.setColor(colorInt);
                            } else if ("block".equalsIgnoreCase(element_type) && "id".equalsIgnoreCase(parser.getAttributeName(i))) {
                                shapeItem.setBlockId(parser.getAttributeValue(i));
                            }
                        }
                        // Missing x, y, width or height likewise default to 0.
                        shapeItem.setRect(x, y, width, height);
                        collectIdBlock(lineList, blockItemList, shapeItem, hasMergeId, element_type, blockIds, blockIdIndex, colorInt, blockIndexCount, blockList, shadowList);
                    } else if ("g".equalsIgnoreCase(name)) {
                        int mAttrCount = parser.getAttributeCount();
                        for (int i = 0; i < mAttrCount; i++) {
                            if ("id".equalsIgnoreCase(parser.getAttributeName(i))) {
                                if ("block".equalsIgnoreCase(parser.getAttributeValue(i))) {
                                    element_type = "block";
                                } else if ("line".equalsIgnoreCase(parser.getAttributeValue(i))) {
                                    element_type = "line";
                                } else if ("decoration".equalsIgnoreCase(parser.getAttributeValue(i))) {
                                    element_type = "shadow";
                                }
                            } else if ("style".equalsIgnoreCase(parser.getAttributeName(i))) {
                                String value = parser.getAttributeValue(i).replace("opacity:", "").trim();
                                colorList.setOpacity(Float.parseFloat(value));
                            }
                        }

                    }
                    break;
                //标签结束事件
                case XmlPullParser.END_TAG:
                    break;
            }
            //进入下一个元素并触发相应事件
            type = parser.next();
        }
        // viewBox and opacity may already be set on colorList even when the parse was stopped.
        if (running) {
            colorList.setBlockCounts(blockIndexCount);
            colorList.setBlockEntries(blockList);
            colorList.setBlockItems(blockItemList);
            colorList.setLineItems(lineList);
            colorList.setShadowItems(shadowList);
        } else {
            AppUtils.closeQuietly(input);
        }
        // This runs in both outcomes. blockIds, blockIdIndex, blockNames and blockNameIndex keep
        // their contents until the next parseSvg clears them.
        blockIndexCount.clear();
        blockList.clear();
        blockItemList.clear();
        lineList.clear();
    }
}
