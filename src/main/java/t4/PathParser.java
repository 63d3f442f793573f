/*
 * Tokenizes SVG path data for PathTokenizer, which turns the list into a Path. parse walks the
 * string with a one-element int array as a shared cursor, so skipSeparators and readNumber can
 * both advance it. A letter sets the current command, and each pass reads that command's fixed
 * count of numbers from argCount. Parsing stops quietly at the first thing it can't read and
 * returns the commands completed so far.
 */
package t4;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits SVG path data ("d") into commands with their numbers. Numbers may run together as SVG
 * allows ("1.5.5" is 1.5 and .5, "3-2" is 3 and -2), and the two arc flags may be single digits
 * without separators. A command letter repeated implicitly keeps its letter, except that a moveto
 * continues as a lineto.
 */
public class PathParser {

    /**
     * args has argCount(type) entries in SVG order; for arcs, indexes 3 and 4 are the large-arc
     * and sweep flags.
     */
    public static class Command {
        public final char type;
        public final float[] args;

        public Command(char type, float[] args) {
            this.type = type;
            this.args = args;
        }
    }

    public static List<Command> parse(String d) {
        List<Command> commands = new ArrayList<>();
        // Null data yields an empty list rather than an error.
        if (d == null) {
            return commands;
        }
        int length = d.length();
        int[] pos = new int[]{0};
        char command = 0;
        while (true) {
            skipSeparators(d, pos);
            if (pos[0] >= length) {
                break;
            }
            char c = d.charAt(pos[0]);
            // e and E mark exponents, not commands; one met here falls through to number reading,
            // which fails and ends the parse.
            if (Character.isLetter(c) && c != 'e' && c != 'E') {
                command = c;
                pos[0]++;
            } else if (command == 0) {
                // Numbers before the first command can't be placed; the rest of the data is
                // dropped.
                break;
            } else if (command == 'M') {
                command = 'L';
            } else if (command == 'm') {
                command = 'l';
            }
            int count = argCount(command);
            // A letter that names no path command, such as X, ends parsing with the commands read
            // so far.
            if (count < 0) {
                break;
            }
            float[] args = new float[count];
            for (int i = 0; i < count; i++) {
                skipSeparators(d, pos);
                boolean flag = (command == 'A' || command == 'a') && (i == 3 || i == 4);
                // Example: "A10,10 0 11 20,20" reads the flags as 1 and 1 from "11", then 20 and
                // 20 as the end point.
                if (flag && pos[0] < length && (d.charAt(pos[0]) == '0' || d.charAt(pos[0]) == '1')) {
                    args[i] = d.charAt(pos[0]) - '0';
                    pos[0]++;
                } else {
                    Float value = readNumber(d, pos);
                    if (value == null) {
                        // A command cut short ends the path here.
                        return commands;
                    }
                    args[i] = value;
                }
            }
            commands.add(new Command(command, args));
            // Example: "M0,0 L5,5 Z 3" keeps three commands and drops the 3.
            if (count == 0) {
                // closepath takes no numbers, so it can't repeat; a following number is an error.
                skipSeparators(d, pos);
                if (pos[0] < length && !Character.isLetter(d.charAt(pos[0]))) {
                    break;
                }
            }
        }
        return commands;
    }

    /**
     * Case-insensitive, so relative and absolute forms take the same count; -1 means the letter is
     * not a path command.
     */
    private static int argCount(char command) {
        switch (Character.toUpperCase(command)) {
            case 'Z':
                return 0;
            case 'H':
            case 'V':
                return 1;
            case 'M':
            case 'L':
            case 'T':
                return 2;
            case 'S':
            case 'Q':
                return 4;
            case 'C':
                return 6;
            case 'A':
                return 7;
            default:
                return -1;
        }
    }

    /**
     * Commas and whitespace are interchangeable, and runs of them count as one separator.
     */
    private static void skipSeparators(String d, int[] pos) {
        while (pos[0] < d.length()) {
            char c = d.charAt(pos[0]);
            if (c == ',' || Character.isWhitespace(c)) {
                pos[0]++;
            } else {
                break;
            }
        }
    }

    private static Float readNumber(String d, int[] pos) {
        int start = pos[0];
        int i = start;
        int length = d.length();
        // A sign is only taken at the start, so in "3-2" the minus ends the 3 and begins the next
        // number.
        if (i < length && (d.charAt(i) == '-' || d.charAt(i) == '+')) {
            i++;
        }
        boolean digits = false;
        boolean dot = false;
        while (i < length) {
            char c = d.charAt(i);
            if (c >= '0' && c <= '9') {
                digits = true;
            } else if (c == '.' && !dot) {
                dot = true;
            } else {
                break;
            }
            i++;
        }
        if (!digits) {
            return null;
        }
        // The exponent is consumed only when digits follow. "3e-2" reads 0.03, but "2e" reads 2
        // and leaves the e for the main loop, which then stops.
        if (i < length && (d.charAt(i) == 'e' || d.charAt(i) == 'E')) {
            int j = i + 1;
            if (j < length && (d.charAt(j) == '-' || d.charAt(j) == '+')) {
                j++;
            }
            if (j < length && Character.isDigit(d.charAt(j))) {
                while (j < length && Character.isDigit(d.charAt(j))) {
                    j++;
                }
                i = j;
            }
        }
        pos[0] = i;
        try {
            // A lone sign or dot has no digits and returned null above; the catch covers any other
            // text that Float.parseFloat rejects.
            return Float.parseFloat(d.substring(start, i));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
