package nut.java.portable.lib.common.serialize.yaml;

import nut.java.portable.lib.common.core._Enum;

/** Trailing line breaks of a block scalar: strip {@code -}, clip (none) or keep {@code +}. */
public class BlockChomping extends _Enum {

    public static final BlockChomping STRIP = new BlockChomping( "-" );
    public static final BlockChomping CLIP = new BlockChomping( "" );
    public static final BlockChomping KEEP = new BlockChomping( "+" );

    private final String letter;

    protected BlockChomping( String letter ) {
        this.letter = letter;
    }

    public static BlockChomping from( char c ) {
        // Any char other than '-' or '+' means clip, so the indicator is optional.
        return c == '-' ? STRIP : c == '+' ? KEEP : CLIP;
    }

    public String letter() {
        return this.letter;
    }

    /**
     * @param length the length of the content
     * @param count  the line breaks ending the content
     * @return the number of line breaks to append
     */
    public int computeTrailingNewlines( int length, int count ) {
        // Clip keeps one break only if there is content: (5, 3) gives 1 and (0, 3) gives 0. Strip
        // always gives 0, and keep gives count, here 3.
        return this == STRIP ? 0 : this == KEEP ? count : (length > 0 ? Math.min( count, 1 ) : 0);
    }

}
