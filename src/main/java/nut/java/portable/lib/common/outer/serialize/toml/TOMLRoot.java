/*
 * Reads one TOML document into this root. Tokens are parsed with no target until one signals a new
 * node, that node reads its content, and the node finish returns goes to finalizeParse, which
 * pools it or makes it the child. The root also keeps its own inline flag.
 */
package nut.java.portable.lib.common.outer.serialize.toml;

import nut.java.portable.lib.common.io.core.InReaderStringIterator;
import nut.java.portable.lib.common.lite.io.core._L_IInReader;
import nut.java.portable.lib.common.outer.serialize.core.CommonSObjectRoot;
import nut.java.portable.lib.common.serialize.toml._ITOMLObject;
import nut.java.portable.lib.common.serialize.toml._ITOMLRoot;
import nut.java.portable.lib.common.text._IReadOption;

/**
 * The root of a TOML tree: a document is a table, or a single value or inline array.
 */
public class TOMLRoot extends CommonSObjectRoot<_ITOMLObject, _ITOMLRoot> implements _ITOMLRoot {
  /**
   * The root's own inline flag, set and read only through the two methods below.
   */
  private boolean inlineSyntax;

  protected _ITOMLObject newInstance(int typeValue) {
    return new TOMLObject(this, typeValue);
  }

  public _ITOMLObject setInlineSyntax(boolean inlineSyntax) {
    this.inlineSyntax = inlineSyntax;
    // Returns the root itself as the node, so calls can chain.
    return this;
  }

  public boolean getInlineSyntax() {
    return this.inlineSyntax;
  }

  public _ITOMLObject readFrom(_L_IInReader reader, boolean cache, int defaultTypeValue, _IReadOption... options) {
    return this.readFrom(new TOMLReader(this, new InReaderStringIterator(reader)), new _ITOMLObject._IReader.Parameters(cache, defaultTypeValue, options));
  }

  public _ITOMLObject readFrom(_ITOMLObject._IReader reader, _ITOMLObject._IReader.Parameters parameters) {
    try {
      do {
        if (!reader.hasNext()) {
          // Runs before the default node is made, so input that stops in a state the reader
          // rejects raises an error rather than an empty result.
          reader.throwIfIllegalState();
          return this.finalizeParse(null, parameters);
        }
      } while (!reader.containsSignal(reader.parse(null, parameters), 2097152));
      _ITOMLObject target = reader.popTarget().readFrom(reader, parameters);
      // The node that finish returns, not necessarily target, is what finalizeParse stores.
      return this.finalizeParse(reader.finish(target, parameters), parameters);
    } catch (Exception e) {
      // Each failure is rebuilt through the reader's newException.
      throw reader.newException(e);
    }
  }
}
