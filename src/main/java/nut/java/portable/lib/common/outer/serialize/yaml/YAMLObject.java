package nut.java.portable.lib.common.outer.serialize.yaml;

import nut.java.portable.lib.common.outer.serialize.core.CommonSObjectNode;
import nut.java.portable.lib.common.serialize.yaml.BlockChomping;
import nut.java.portable.lib.common.serialize.yaml.BlockIndentation;
import nut.java.portable.lib.common.serialize.yaml.BlockStyle;
import nut.java.portable.lib.common.serialize.yaml._IYAMLObject;
import nut.java.portable.lib.common.serialize.yaml._IYAMLRoot;

/**
 * A YAML node of any type; block and flow (JSON syntax) collections read their content.
 */
public class YAMLObject extends CommonSObjectNode<_IYAMLObject, _IYAMLRoot> implements _IYAMLObject {

    private boolean jsonSyntax;

    public YAMLObject(_IYAMLRoot root, int typeValue) {
        super(root, typeValue);
    }

    @Override
    public boolean getJsonSyntax() {
        return jsonSyntax;
    }

    @Override
    public _IYAMLObject setJsonSyntax(boolean jsonSyntax) {
        this.jsonSyntax = jsonSyntax;
        return this;
    }

    /** The block style of a scalar is not kept: nothing reads it */
    @Override
    public _IYAMLObject setBlockStyle(BlockStyle blockStyle) {
        return this;
    }

    @Override
    public _IYAMLObject setBlockChomping(BlockChomping blockChomping) {
        return this;
    }

    @Override
    public _IYAMLObject setBlockIndentation(BlockIndentation blockIndentation) {
        return this;
    }

    /**
     * Reads the entries of this collection up to its end: a dedent or a closing bracket (signal 1), or the end of
     * the input (an error in flow style). A mapping pairs each key (1024) with the next node (2097152), a key
     * without node gets an empty one; a sequence adds each node, a dash without node (4194304) adds an empty one.
     */
    @Override
    public _IYAMLObject readFrom(_IYAMLObject._IReader reader, _IYAMLObject._IReader.Parameters parameters) {
        if (isLeaf()) {
            return this;
        }

        boolean array = isArray();
        boolean pending = array ? !jsonSyntax : reader.popKeyRefreshLast() != null;

        while (reader.hasNext()) {
            int flags = reader.parse(this, parameters);

            if (reader.containsSignal(flags, Signal.OBJECT_CREATED)) {
                if (!pending && !array) {
                    throw reader.newException(reader.newExceptionParameters().setOption("yaml.missing.key"));
                }

                (array ? addNode(reader.popTarget(), false) : putNode(reader.popKey(), reader.popTarget(), false)).readFrom(reader, parameters);
                pending = false;
            } else if (reader.containsSignal(flags, array ? Signal.NEXT_ENTRY : Signal.KEY_CREATED)) {
                addPending(reader, pending);
                pending = true;

                if (!array) {
                    reader.popKeyRefreshLast();
                }
            } else if (reader.containsSignal(flags, Signal.EXIT_OBJECT)) {
                addPending(reader, pending);
                return this;
            } else if (flags != 0) {
                throw reader.newException(reader.newExceptionParameters());
            }
        }

        if (jsonSyntax) {
            throw reader.newException(reader.newExceptionParameters().setUnexpectedEndOption());
        }

        addPending(reader, pending);
        return this;
    }

    private void addPending(_IYAMLObject._IReader reader, boolean pending) {
        if (pending) {
            if (isArray()) {
                addEmpty();
            } else {
                putEmpty(reader.popKey());
            }
        }
    }

}
