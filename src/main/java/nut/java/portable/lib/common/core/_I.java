package nut.java.portable.lib.common.core;

/** Marker of the library's interfaces. */
public interface _I {
}
