/*
 * Builds the table that converts serialization objects into HCL nodes, with one entry per type
 * value from 1 to 8. Each entry pairs a factory that creates the new HCL node with the step that
 * copies the source content into it. Both come from the inherited transfer helpers. The table is
 * private and is exposed only as an unmodifiable view, and matchesContext accepts only sources
 * that report isHcl.
 */
package nut.java.portable.lib.common.outer.serialize.hcl;

import nut.java.portable.lib.common.outer.serialize.core.CommonSObjectTransfer;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.core._ISObjectRoot;
import nut.java.portable.lib.common.serialize.hcl._IHCLObject;
import nut.java.portable.lib.common.serialize.hcl._IHCLRoot;
import nut.java.portable.lib.common.util.map.core._IMap;
import nut.java.portable.lib.common.util.map.handler._HandlerMap;

/**
 * Transfers serialization objects into the HCL context, keyed by their type value.
 * */
public class HCLTransfer extends CommonSObjectTransfer<_IHCLObject, _IHCLObject, _IHCLRoot> {
    /**
     * Stays empty until the constructor body runs, because field initializers execute only after
     * super(root) returns.
     */
    private final _IMap<Integer, _ISObjectRoot._ITransfer._ICombinedAction<_IHCLObject, _IHCLObject>> transferTable = _HandlerMap.factory().newHashMap();

    @Override
    public boolean matchesContext(_ISObject source) {
        return source.isHcl();
    }

    @Override
    public _IMap<Integer, _ISObjectRoot._ITransfer._ICombinedAction<_IHCLObject, _IHCLObject>> transferTable() {
        return _HandlerMap.factory().unmodifiableMapOf(transferTable);
    }

    public HCLTransfer(_IHCLRoot root) {
        super(root);
        // Keys follow the node type values, for example 5 for HCLString.
        transferTable.put(1, ofCombinedAction(this::newSEmpty, this::transferSEmpty));
        transferTable.put(2, ofCombinedAction(this::newSBoolean, this::transferSBoolean));
        transferTable.put(3, ofCombinedAction(this::newSInteger, this::transferSInteger));
        transferTable.put(4, ofCombinedAction(this::newSDecimal, this::transferSDecimal));
        transferTable.put(5, ofCombinedAction(this::newSString, this::transferSString));
        transferTable.put(6, ofCombinedAction(this::newSData, this::transferSData));
        transferTable.put(7, ofCombinedAction(this::newSArray, this::transferSArray));
        transferTable.put(8, ofCombinedAction(this::newSObject, this::transferSObject));
    }
}
