package nut.java.portable.lib.common.outer.serialize.yaml;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;

import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.handler._HandlerString;
import nut.java.portable.lib.common.serialize.yaml.YAMLTabOption;

/**
 * Indentation bookkeeping of {@link YAMLReader}: the stack of open block collections (column and kind, the document
 * level at the bottom), the column of the current line (1 + its indentation, dashes included), and the number of
 * collections a dedented line closes. Levels opened on a line are committed when the line ends, so that
 * {@link #compare()} still measures against the enclosing level on that line.
 */
class YAMLTabManager extends _Object {

    private static final int BLANK = 0;
    private static final int NON_BLANK = 1;
    private static final int CONTENT = 2;

    private final YAMLReader reader;
    private final YAMLTabOption tabOption;
    private final ArrayDeque<Level> levels = new ArrayDeque<>();
    private final ArrayList<Level> pendingLevels = new ArrayList<>();
    private int count;
    private int anchor = -1;
    private int line = BLANK;
    private int exitCount;

    YAMLTabManager(YAMLReader reader, YAMLTabOption tabOption) {
        this.reader = reader;
        this.tabOption = tabOption;
        levels.push(new Level(0, false));
    }

    void addTab() {
        if (line != CONTENT) {
            count++;
        }
    }

    /** Checks an indentation character: a space, or a tab when the option allows it. */
    void setTabCharacter(char c) {
        if (line == BLANK && !isTabCharacter(c)) {
            throw reader.newException(reader.newExceptionParameters().setOption("yaml.invalid.indentation").setFragment(_HandlerString.valueOf(c)));
        }
    }

    boolean isTabCharacter(char c) {
        return c == ' ' || (c == '\t' && tabOption == YAMLTabOption.TAB);
    }

    void finishLine() {
        for (Level level : pendingLevels) {
            levels.push(level);
        }

        pendingLevels.clear();
        resetLine();
        line = BLANK;
        exitCount = 0;
    }

    void resetLine() {
        count = 0;
        anchor = -1;
    }

    void markAsContentLine() {
        if (line == BLANK) {
            exitCount = exits(true);
        }

        line = CONTENT;
    }

    boolean isContentLine() {
        return line == CONTENT;
    }

    void markAsNonBlankLine() {
        if (line == BLANK) {
            exitCount = exits(false);
            line = NON_BLANK;
        }
    }

    /** Called before a scalar that may span lines; the levels alone decide where it ends. */
    void markAsMultiline(boolean afterIndicator) {
    }

    void finishMultiline() {
    }

    boolean shouldExit() {
        return exitCount > 0;
    }

    void exit() {
        levels.pop();
        exitCount--;
    }

    /** A dash at the current column: opens a sequence level unless it continues the current one. */
    void addArray(boolean objectTarget) {
        int column = innermostColumn();

        anchor = count;

        if (count > column || (count == column && objectTarget)) {
            pendingLevels.add(new Level(count, true));
        }

        count++;
    }

    /** A key at the current column: opens a mapping level if it is deeper than the current one. */
    void addContent() {
        anchor = count;

        if (count > innermostColumn()) {
            pendingLevels.add(new Level(count, false));
        }
    }

    int compare() {
        return (anchor >= 0 ? anchor : count) - levels.peek().column();
    }

    /** For a scalar line: -1 if it continues the scalar, else the number of levels it closes. */
    int computeExitCount() {
        if (line == CONTENT) {
            return 0;
        }

        if (count > levels.peek().column()) {
            return -1;
        }

        return (exitCount = exits(false));
    }

    void setExitCount(int exitCount) {
        this.exitCount = exitCount;
    }

    private int innermostColumn() {
        return pendingLevels.isEmpty() ? levels.peek().column() : pendingLevels.get(pendingLevels.size() - 1).column();
    }

    private int exits(boolean contentLine) {
        int exits = 0;
        Iterator<Level> iterator = levels.iterator();

        for (int i = levels.size() - 1; i > 0; i--) {
            Level level = iterator.next();

            if (level.column() <= count) {
                if (contentLine && level.array() && level.column() == count) {
                    exits++;
                }

                break;
            }

            exits++;
        }

        return exits;
    }

    private record Level(int column, boolean array) {
    }

}
