/*
 * Reads one YAML document into this root and refuses style settings on the root itself. The text
 * reader is a YAMLReader set up with the tab option picked from the options. Tokens are parsed
 * with no target until a node is created, that node reads its content, and the rest of the input
 * must parse to flags of 0. finalizeParse then pools the node or makes it the child.
 */
package nut.java.portable.lib.common.outer.serialize.yaml;

import nut.java.portable.lib.common.io.core.InReaderStringIterator;
import nut.java.portable.lib.common.lite.io.core._L_IInReader;
import nut.java.portable.lib.common.outer.serialize.core.CommonSObjectRoot;
import nut.java.portable.lib.common.serialize.yaml.BlockChomping;
import nut.java.portable.lib.common.serialize.yaml.BlockIndentation;
import nut.java.portable.lib.common.serialize.yaml.BlockStyle;
import nut.java.portable.lib.common.serialize.yaml.YAMLTabOption;
import nut.java.portable.lib.common.serialize.yaml._IYAMLObject;
import nut.java.portable.lib.common.serialize.yaml._IYAMLRoot;
import nut.java.portable.lib.common.text._IReadOption;

/**
 * The root of a YAML tree. Reading text uses the {@link YAMLTabOption} among the options, else
 * {@link YAMLTabOption#SPACE}.
 */
public class YAMLRoot extends CommonSObjectRoot<_IYAMLObject, _IYAMLRoot> implements _IYAMLRoot {

    @Override
    protected _IYAMLObject newInstance(int typeValue) {
        return new YAMLObject(this, typeValue);
    }

    @Override
    public boolean getJsonSyntax() {
        // The root itself never uses JSON syntax; its nodes keep their own flag.
        return false;
    }

    @Override
    public _IYAMLObject setJsonSyntax(boolean jsonSyntax) {
        // This and the three style setters below throw on the root, whereas a YAMLObject ignores
        // style values and stores only its JSON flag.
        throw unsupported("setJsonSyntax(boolean)");
    }

    @Override
    public _IYAMLObject setBlockStyle(BlockStyle blockStyle) {
        throw unsupported("setBlockStyle(BlockStyle)");
    }

    @Override
    public _IYAMLObject setBlockChomping(BlockChomping blockChomping) {
        throw unsupported("setBlockChomping(BlockChomping)");
    }

    @Override
    public _IYAMLObject setBlockIndentation(BlockIndentation blockIndentation) {
        throw unsupported("setBlockIndentation(BlockIndentation)");
    }

    @Override
    public _IYAMLObject readFrom(_L_IInReader reader, boolean cache, int defaultTypeValue, _IReadOption... options) {
        YAMLTabOption tabOption = YAMLTabOption.SPACE;

        // The last YAMLTabOption wins: with two tab options, the second is used. The full options
        // array still goes into the parameters.
        for (_IReadOption option : options) {
            if (option instanceof YAMLTabOption) {
                tabOption = (YAMLTabOption) option;
            }
        }

        return readFrom(new YAMLReader(tabOption, this, new InReaderStringIterator(reader)),
                new _IYAMLObject._IReader.Parameters(cache, defaultTypeValue, options));
    }

    /** Reads one node; what follows it may only be blanks and comments. */
    @Override
    public _IYAMLObject readFrom(_IYAMLObject._IReader reader, _IYAMLObject._IReader.Parameters parameters) {
        try {
            do {
                if (!reader.hasNext()) {
                    // Input that runs out before any node gives a node of the default type value,
                    // or null outside 1 to 8.
                    return finalizeParse(null, parameters);
                }
            } while (!reader.containsSignal(reader.parse(null, parameters), Signal.OBJECT_CREATED));

            _IYAMLObject target = reader.popTarget().readFrom(reader, parameters);

            while (reader.hasNext()) {
                // Any nonzero flags after the document end the read with an error, such as a
                // signal for a further top-level node.
                if (reader.parse(null, parameters) != 0) {
                    throw reader.newException(reader.newExceptionParameters());
                }
            }

            return finalizeParse(target, parameters);
        } catch (Exception e) {
            // Each failure, the errors thrown above included, is rebuilt through the reader's
            // newException.
            throw reader.newException(e);
        }
    }

}
