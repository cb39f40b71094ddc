package nut.java.portable.lib.common.core;

/** Marker of the objects the factory can clone. */
public interface _ICloneable extends _I, Cloneable {
}
