package nut.java.portable.lib.common.serialize.yaml;

import nut.java.portable.lib.common.core._Enum;

/** Indentation indicator of a block scalar: automatic, or a digit from 1 to 9 relative to the parent level. */
public class BlockIndentation extends _Enum {

    public static final BlockIndentation AUTO = new BlockIndentation( -1 );

    private static final BlockIndentation[] EXPLICIT = new BlockIndentation[9];

    static {
        for (int i = 0; i < EXPLICIT.length; i++) {
            EXPLICIT[i] = new BlockIndentation( i + 1 );
        }
    }

    private final int depth;

    protected BlockIndentation( int depth ) {
        this.depth = depth;
    }

    public static BlockIndentation from( char c ) {
        return (c < '1' || c > '9') ? AUTO : EXPLICIT[c - '1'];
    }

    public boolean isAuto() {
        return this == AUTO;
    }

    public int depth() {
        return this.depth;
    }

}
