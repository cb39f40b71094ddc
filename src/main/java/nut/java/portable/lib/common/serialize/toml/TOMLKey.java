package nut.java.portable.lib.common.serialize.toml;

import nut.java.portable.lib.common.core._Enum;
import nut.java.portable.lib.common.core._Object;

/**
 * One segment of a TOML key; open while the node stored under it is being read.
 */
public class TOMLKey extends _Object {

    private final String name;

    private boolean open;

    public TOMLKey( String name ) {
        this.name = name;
    }

    public String name() {
        return this.name;
    }

    public boolean isOpen() {
        return this.open;
    }

    public static class State extends _Enum {

        public static final TOMLKey.State INITIAL = new TOMLKey.State();
        public static final TOMLKey.State BARE = new TOMLKey.State();
        public static final TOMLKey.State SUBSEQUENT = new TOMLKey.State();

        protected State() {
        }

    }

    /**
     * Hands one key segment to the object model, which reports when the node under it is entered and left.
     */
    public static class Coordinator extends _Object {

        private final TOMLKey key;

        public Coordinator( TOMLKey key ) {
            this.key = key;
        }

        public String name() {
            return this.key == null ? null : this.key.name();
        }

        public void enter() {
            if ( this.key != null ) {
                this.key.open = true;
            }
        }

        public void leave() {
            if ( this.key != null ) {
                this.key.open = false;
            }
        }

    }

}
