package nut.java.portable.lib.common.serialize.core;

import nut.java.portable.lib.common.lite.io.core._L_IInReader;
import nut.java.portable.lib.common.lite.math._L_IBigDecimal;
import nut.java.portable.lib.common.lite.math._L_IBigInteger;
import nut.java.portable.lib.common.text._IReadOption;
import nut.java.portable.lib.common.util.map.core._IMap;

/**
 * The owner of a tree of one format: its single child, its cache pool of detached nodes and its transfer.
 */
public interface _ISObjectRoot<T extends _ISObject> extends _ISObject {

    /** Reads the whole input; the parsed node becomes the child, or is pooled when {@code cache} */
    T readFrom(_L_IInReader reader, boolean cache, int defaultTypeValue, _IReadOption... options);

    @Override
    T newSEmpty(boolean cache);

    @Override
    T newSBoolean(boolean cache);

    @Override
    T newSInteger(boolean cache);

    @Override
    T newSDecimal(boolean cache);

    @Override
    T newSString(boolean cache);

    @Override
    T newSData(boolean cache);

    @Override
    T newSArray(boolean cache);

    @Override
    T newSObject(boolean cache);

    /** Converts any node into this format and pools it */
    T cacheSObject(_ISObject value);

    T findSObject(_ISObject value);

    T removeSObject(_ISObject value);

    T putEmpty();

    T putBoolean(Boolean value);

    T putInteger(_L_IBigInteger value);

    T putDecimal(_L_IBigDecimal value);

    T putString(String value);

    T putData(byte[] value);

    T putArray(boolean returnThis);

    T putObject(boolean returnThis);

    T putSObject(_ISObject value, boolean keepCache, boolean returnThis);

    /**
     * Converts nodes of any format into the format of a root.
     */
    interface _ITransfer<TObject, TTarget> {

        boolean matchesContext(_ISObject source);

        _IMap<Integer, _ICombinedAction<TObject, TTarget>> transferTable();

        TObject transfer(_ISObject source, boolean cache);

        /** A new empty node of the type value; {@code null} if the type value has none */
        TObject newInstance(int typeValue);

        /**
         * Creates an empty node and copies a source's content into it.
         */
        interface _ICombinedAction<TObject, TTarget> {

            TObject newInstance(boolean cache);

            TObject transfer(_ISObject source, TObject target);

        }

    }

}
