package nut.java.portable.lib.common.outer.serialize.toml;

import nut.java.portable.lib.common.outer.serialize.core.CommonSObjectNode;
import nut.java.portable.lib.common.serialize.toml.TOMLKey;
import nut.java.portable.lib.common.serialize.toml._ITOMLObject;
import nut.java.portable.lib.common.serialize.toml._ITOMLRoot;

/**
 * A TOML node of any type; tables and arrays read their content, a key at a time.
 */
public class TOMLObject extends CommonSObjectNode<_ITOMLObject, _ITOMLRoot> implements _ITOMLObject {
  private boolean inlineSyntax;

  public TOMLObject(_ITOMLRoot root, int typeValue) {
    super(root, typeValue);
  }

  public _ITOMLObject setInlineSyntax(boolean inlineSyntax) {
    this.inlineSyntax = inlineSyntax;
    return this;
  }

  public boolean getInlineSyntax() {
    return this.inlineSyntax;
  }

  public _ITOMLObject readFrom(_ITOMLObject._IReader reader, _ITOMLObject._IReader.Parameters parameters) {
    if (this.isLeaf()) {
      return this;
    }
    _ITOMLObject._IReader.Parameters p = parameters.withInlineSyntax(this.inlineSyntax);
    while (reader.hasNext()) {
      int signal = reader.parse(this, p);
      if (reader.containsSignal(signal, 2097152)) {
        _ITOMLObject created = reader.popTarget();
        if (this.isArray()) {
          this.addNode(created, false).readFrom(reader, p);
          if (!this.inlineSyntax) {
            // an array of tables takes one element per [[header]]
            return this;
          }
        } else {
          TOMLKey.Coordinator coordinator = reader.nextKeyCoordinator();
          _ITOMLObject child = this.computeChild(reader, p, coordinator.name(), created);
          coordinator.enter();
          child.readFrom(reader, p);
          coordinator.leave();
        }
      }
      if (reader.containsSignal(signal, 1)) {
        return this;
      }
    }
    return this;
  }

  /**
   * The node that reads on under {@code name}: the new one, or the existing table that a dotted key or a header
   * extends (the last element of an array of tables); any other existing key is duplicated.
   */
  protected _ITOMLObject computeChild(_ITOMLObject._IReader reader, _ITOMLObject._IReader.Parameters parameters, String name, _ITOMLObject created) {
    if (name == null) {
      throw reader.newException(reader.newExceptionParameters());
    }
    _ITOMLObject existing = this.findObject(name);
    if (existing == null) {
      return this.putNode(name, created, false);
    }
    boolean table = reader.hasRemainingKey() || !created.isLeaf() && !created.getInlineSyntax();
    if (table && existing.isObject() && (!existing.getInlineSyntax() || parameters.isInlineSyntax())) {
      return existing;
    } else if (table && existing.isArray() && !existing.getInlineSyntax()) {
      return reader.hasRemainingKey() ? (_ITOMLObject) existing.findObject(existing.size() - 1) : existing;
    }
    throw reader.newExceptionAtMark(reader.newDuplicatedKeyExceptionParameters());
  }
}
