package nut.java.portable.lib.common.lite.serialize;

import nut.java.portable.lib.common.core._IFactory;

public interface _L_ISObjectFactory extends _IFactory {

    /** A fresh root of the default format */
    _L_ISObject newSObjectRoot();

}
