package nut.java.portable.lib.common.core;

/** Marker of the factories. */
public interface _IFactory extends _I {
}
