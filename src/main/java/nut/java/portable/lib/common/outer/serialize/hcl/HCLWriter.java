/*
 * Renders an HCL node tree as text into an output writer. A table built in the constructor maps
 * each node type value from 1 to 9 to a write method. keyMapper supplies the type value used as
 * the key, and nodes reporting isNull go to writeEmpty, which prints null. Arrays and objects
 * recurse through write with Parameters derived from the current ones, setting the parent, the
 * entry name, an added option or a deeper level. Objects print as body entries and nested blocks,
 * or on one line in braces when inside an array or when INLINE_SYNTAX is set.
 */
package nut.java.portable.lib.common.outer.serialize.hcl;

import nut.java.portable.lib.common.handler._HandlerString;
import nut.java.portable.lib.common.io.core._IOutWriter;
import nut.java.portable.lib.common.lite.io.core._L_IOutWriter;
import nut.java.portable.lib.common.lite.lite.function.core._IFunction;
import nut.java.portable.lib.common.lite.lite.function.core._IPredicate;
import nut.java.portable.lib.common.lite.serialize._L_ISObject;
import nut.java.portable.lib.common.serialize.core._ISObject;
import nut.java.portable.lib.common.serialize.hcl.HCLWriteOption;
import nut.java.portable.lib.common.serialize.hcl._IHCLObject;
import nut.java.portable.lib.common.text.CommonStringWriter;
import nut.java.portable.lib.common.text._IStringWriter;
import nut.java.portable.lib.common.util.entry.core._IEntry;
import nut.java.portable.lib.common.util.map.core._IMap;
import nut.java.portable.lib.common.util.map.handler._HandlerMap;
import nut.java.portable.lib.common.util.regex.Pattern;
import nut.java.portable.reflect.common.AccessPoint;

/**
 * Writes an object with the HCL serialization format.
 * */
public class HCLWriter extends CommonStringWriter<
    _IHCLObject,
    _L_IOutWriter,
    _IHCLObject._IWriter.Parameters,
    Integer
>
    implements _IHCLObject._IWriter
{
    /**
     * Keyed by type value, filled in the constructor and read through writeTable only as an
     * unmodifiable view.
     */
    private final _IMap<Integer, _IStringWriter._IAction<_IHCLObject, _L_IOutWriter, Parameters>> writerTable = _HandlerMap.factory().newHashMap();

    @Override
    public _IPredicate<_IHCLObject> isDefaultAction() {
        return _ISObject::isNull;
    }

    @Override
    public _IFunction<_IHCLObject, Integer> keyMapper() {
        return _L_ISObject::getTypeValue;
    }

    @Override
    public _IStringWriter._IAction<_IHCLObject, _L_IOutWriter, Parameters> defaultWriteAction() {
        return this::writeEmpty;
    }

    @Override
    public _IMap<Integer, _IStringWriter._IAction<_IHCLObject, _L_IOutWriter, Parameters>> writeTable() {
        return _HandlerMap.factory().unmodifiableMapOf(writerTable);
    }

    protected void writeEmpty(
        @AccessPoint _IHCLObject source,
        _L_IOutWriter target,
        @AccessPoint Parameters parameters
    )
    {
        target.write(_IOutWriter.Directives.string("null"));
    }

    protected void writeBoolean(
        _IHCLObject source,
        _L_IOutWriter target,
        @AccessPoint Parameters parameters
    )
    {
        // Booleans, integers and decimals are printed unquoted, in their string form.
        target.write(_IOutWriter.Directives.string(source.getString()));
    }

    protected void writeInteger(
        _IHCLObject source,
        _L_IOutWriter target,
        @AccessPoint Parameters parameters
    )
    {
        target.write(_IOutWriter.Directives.string(source.getString()));
    }

    protected void writeDecimal(
        _IHCLObject source,
        _L_IOutWriter target,
        @AccessPoint Parameters parameters
    )
    {
        target.write(_IOutWriter.Directives.string(source.getString()));
    }

    protected void writeString(
        _IHCLObject source,
        _L_IOutWriter target,
        Parameters parameters
    )
    {
        if (isHeredocApplicable(source, parameters)) {
            // A multi-line value that has a name becomes a heredoc closed by HEREDOC_TERMINATOR;
            // otherwise it goes through toHclString.
            target.write(_IOutWriter.Directives.string(_IHCLObject.toHeredocHclString(source.getString(), _IHCLObject.HEREDOC_TERMINATOR)));
        } else {
            target.write(_IOutWriter.Directives.string(_IHCLObject.toHclString(source.getString())));
        }
    }

    protected void writeData(
        _IHCLObject source,
        _L_IOutWriter target,
        @AccessPoint Parameters parameters
    )
    {
        // Binary data is written through the same toHclString form as text, using its string
        // representation.
        target.write(_IOutWriter.Directives.string(_IHCLObject.toHclString(source.getString())));
    }

    protected void writeArray(
        _IHCLObject source,
        _L_IOutWriter target,
        Parameters parameters
    )
    {
        // Index starts at -1, so the pre-increment makes the first element 0 and writes no
        // separator; three elements give [a, b, c].
        int index = -1;
        target.write(_IOutWriter.Directives.string("["));
        for (_IHCLObject element : source.<_IHCLObject>sequenceObjects()) {
            target.write(_IOutWriter.Directives.string(++index > 0 ? ", " : ""));
            // Clearing the name also keeps isHeredocApplicable false for elements, and the array
            // parent makes isInlineSyntax true for object elements.
            write(element, parameters.withParent(source).withName(null)); // Ignore the index in the context of arrays.
        }
        target.write(_IOutWriter.Directives.string("]"));
    }

    protected void writeObject(
        _IHCLObject source,
        _L_IOutWriter target,
        Parameters parameters
    )
    {
        if (isInlineSyntax(parameters)) {
            writeInlineObject(source, target, parameters);
        } else {
            writeBodyObject(source, target, parameters);
        }
    }

    protected void writeRoot(
        _IHCLObject source,
        @AccessPoint _L_IOutWriter target,
        Parameters parameters
    )
    {
        // The root only wraps its child and passes the same parameters on, so the child's first
        // body entry sees whatever parent the root was given.
        if (source.getChild() != null) {
            write((_IHCLObject) source.getChild(), parameters);
        }
    }

    protected void writeInlineObject(
        _IHCLObject source,
        _L_IOutWriter target,
        Parameters parameters
    )
    {
        int index = -1;
        // An empty object prints as {} and a non-empty one pads the braces, as in { a = 1, b = 2
        // }.
        target.write(_IOutWriter.Directives.string(source.hasNoElements() ? "{" : "{ "));
        for (_IEntry<String, _IHCLObject> entry : source.<_IHCLObject>mappingObjects().entrySet()) {
            target.write(_IOutWriter.Directives.string(++index > 0 ? ", " : ""));
            target.write(_IOutWriter.Directives.string(_IHCLObject.toHclIdentifier(entry.key()) + " = "));
            // Adding INLINE_SYNTAX keeps nested objects on the same line and disables heredoc
            // strings inside them.
            write(entry.getValue(), parameters.withParent(source).withName(entry.key()).withAddedOptions(HCLWriteOption.INLINE_SYNTAX));
        }
        target.write(_IOutWriter.Directives.string(source.hasNoElements() ? "}" : " }"));
    }

    protected void writeBodyObject(
        _IHCLObject source,
        _L_IOutWriter target,
        Parameters parameters
    )
    {
        int index = -1;
        for (_IEntry<String, _IHCLObject> entry : source.<_IHCLObject>mappingObjects().entrySet()) {
            index++;
            // The prefix goes before each entry and separates it from the previous output or, for
            // a nested block, from its opening brace.
            target.write(_IOutWriter.Directives.string(computeEntryPrefix(index, parameters)));
            writeBodyEntry(source, entry.key(), entry.getValue(), target, parameters);
        }
    }

    protected void writeBodyEntry(
        _IHCLObject source,
        String elementKey,
        _IHCLObject elementValue,
        _L_IOutWriter target,
        _IHCLObject._IWriter.Parameters parameters
    )
    {
        // Object values become blocks such as name { ... } one level deeper, while other values
        // become name = value assignments.
        if (_ISObject.isObjectFrom(elementValue)) {
            target.write(_IOutWriter.Directives.string(_IHCLObject.toHclIdentifier(elementKey) + " {"));
            write(elementValue, parameters.withParent(source).withName(elementKey).withLevelDelta(1));
            // The closing brace is prefixed using the unincremented parameters, so it takes the
            // outer level rather than the level of the block's entries.
            target.write(_IOutWriter.Directives.string(computeClosingPrefix(parameters) + "}"));
        } else {
            target.write(_IOutWriter.Directives.string(_IHCLObject.toHclIdentifier(elementKey) + " = "));
            write(elementValue, parameters.withParent(source).withName(elementKey));
        }
    }

    protected String computeEntryPrefix(int index, Parameters parameters) {
        // Only the first entry at the top level, where no parent is set, gets no prefix, so the
        // output does not begin with a line break.
        if (index == 0 && parameters.parent() == null) {
            return "";
        }
        if (parameters.containsPrettyOption()) {
            // Pretty output takes its prefix from the parameters; otherwise each entry simply
            // starts a new line.
            return parameters.currentPrefix(true);
        }
        return _HandlerString.newline();
    }

    protected String computeClosingPrefix(Parameters parameters) {
        if (parameters.containsPrettyOption()) {
            return parameters.currentPrefix(true);
        }
        return _HandlerString.newline();
    }

    protected boolean isInlineSyntax(Parameters parameters) {
        // Objects whose parent is an array, as set by writeArray, are inlined even without the
        // option.
        return _ISObject.isArrayFrom(parameters.parent())
            || parameters.optionSet().contains(HCLWriteOption.INLINE_SYNTAX);
    }

    protected boolean isHeredocApplicable(_IHCLObject source, Parameters parameters) {
        // All four conditions must hold: HEREDOC is requested, the context is not inline, the
        // entry has a name (array elements have none), and the text contains a newline.
        return parameters.optionSet().contains(HCLWriteOption.HEREDOC)
            && !parameters.optionSet().contains(HCLWriteOption.INLINE_SYNTAX)
            && parameters.name() != null
            && Pattern.NEWLINE.matcher(source.getString()).find();
    }

    public HCLWriter(_L_IOutWriter writer) {
        super(writer);
        // Keys 1 to 8 line up with HCLTransfer's table, and key 9 handles the root wrapper.
        writerTable.put(1, this::writeEmpty);
        writerTable.put(2, this::writeBoolean);
        writerTable.put(3, this::writeInteger);
        writerTable.put(4, this::writeDecimal);
        writerTable.put(5, this::writeString);
        writerTable.put(6, this::writeData);
        writerTable.put(7, this::writeArray);
        writerTable.put(8, this::writeObject);
        writerTable.put(9, this::writeRoot);
    }
}
