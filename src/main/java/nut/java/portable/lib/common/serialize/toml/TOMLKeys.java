package nut.java.portable.lib.common.serialize.toml;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.stream.Collectors;

import nut.java.portable.lib.common.core._Object;
import nut.java.portable.lib.common.util.regex.Pattern;

/**
 * The key segments read so far, split into levels (header table, inline array or table), and the next one to hand out.
 */
public class TOMLKeys extends _Object {

    private final ArrayList< TOMLKey > keys = new ArrayList<>();

    /**
     * Stack of the key counts at which each level starts. The top is the start of the current
     * level.
     */
    private final ArrayDeque< Integer > levels = new ArrayDeque<>();

    private int index;

    public TOMLKey next() {
        return this.hasRemaining() ? this.keys.get( this.index++ ) : null;
    }

    public TOMLKey find( int absoluteIndex ) {
        return absoluteIndex >= 0 && absoluteIndex < this.keys.size() ? this.keys.get( absoluteIndex ) : null;
    }

    /**
     * Relative to the start of the current level: with a level starting at 3, relative index 1 is
     * absolute index 4.
     */
    public int computeIndex( int relativeIndex ) {
        return this.start() + relativeIndex;
    }

    public boolean hasRemaining() {
        return this.index < this.keys.size();
    }

    public int remaining() {
        return this.keys.size() - this.index;
    }

    public void increaseLevel() {
        this.levels.push( this.keys.size() );
        // A new level starts empty, so next gives null until keys are added.
        this.index = this.keys.size();
    }

    public void decreaseLevel() {
        // Leaving a level keeps its keys and the index; popping with no level open is ignored.
        if ( !this.levels.isEmpty() ) {
            this.levels.pop();
        }
    }

    public void resetIndex() {
        this.index = this.start();
    }

    /**
     * Replaces the keys of the current level by the given one.
     * @return how many objects of the current level are still open, i.e. must be exited first
     */
    public int replace( ReplaceParameters parameters ) {
        final int start = this.start();
        int exits = 0;
        for ( int i = start; i < this.keys.size(); i++ ) {
            if ( this.keys.get( i ).isOpen() ) {
                exits++;
            }
        }
        // Only the keys of the current level are dropped; outer levels stay.
        this.keys.subList( start, this.keys.size() ).clear();
        if ( parameters.key != null ) {
            this.add( parameters.key, parameters.pattern );
        }
        this.index = start;
        return exits;
    }

    /**
     * Appends the key, split by the pattern if any.
     * @return 0: no object must be exited
     */
    public int add( String key, Pattern pattern ) {
        if ( pattern == null ) {
            this.keys.add( new TOMLKey( key ) );
        } else {
            // The pattern's text is used as the regular expression of String.split. A limit of -1
            // keeps empty segments, so "a..b" gives "a", "", "b".
            for ( final String segment : key.split( pattern.toString(), -1 ) ) {
                this.keys.add( new TOMLKey( segment ) );
            }
        }
        // Returns 0 to match the exit count of replace.
        return 0;
    }

    public void clear() {
        this.keys.clear();
        this.levels.clear();
        this.index = 0;
    }

    @Override
    public String toString() {
        return this.keys.stream().map( TOMLKey::name ).collect( Collectors.joining( "." ) );
    }

    protected int start() {
        return this.levels.isEmpty() ? 0 : this.levels.peek();
    }

    public static class ReplaceParameters extends _Object {

        private String key;

        private Pattern pattern;

        public ReplaceParameters setKey( String key ) {
            this.key = key;
            return this;
        }

        public ReplaceParameters setPattern( Pattern pattern ) {
            this.pattern = pattern;
            return this;
        }

    }

}
