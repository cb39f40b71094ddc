/*
 * Parses CSV text into row objects. The token table sends a newline, a carriage return, a double
 * quote and the delimiter character to their parse methods, and every other character to
 * parseDefault. rowIndex and columnIndex track the position, and only columns in [startColumn,
 * endColumn) produce headers or values. The first row either supplies the header names or, with
 * noHeader, is read as data while names column0, column1 and so on are generated. Each later row
 * walks headerIterator, which popKey and parseNewline use to hold each row to the header count.
 */
package nut.java.portable.lib.common.outer.serialize.csv;

import java.util.TreeMap;

import nut.java.portable.lib.common.core._Enum;
import nut.java.portable.lib.common.core._IStringIterator;
import nut.java.portable.lib.common.handler._HandlerCharacter;
import nut.java.portable.lib.common.outer.serialize.core.CommonSObjectReader;
import nut.java.portable.lib.common.serialize.csv._ICSVObject;
import nut.java.portable.lib.common.serialize.csv._ICSVRoot;
import nut.java.portable.lib.common.text.BoundaryInstructions;
import nut.java.portable.lib.common.text.StringBoundaryChecker;
import nut.java.portable.lib.common.text.TokenInstructions;
import nut.java.portable.lib.common.text._IStringReader;
import nut.java.portable.lib.common.text._ITokenInstruction;
import nut.java.portable.lib.common.util.collection.core._IDistinctList;
import nut.java.portable.lib.common.util.collection.handler._HandlerCollection;
import nut.java.portable.lib.common.util.iterator._IListIterator;
import nut.java.portable.reflect.common.API;
import nut.java.portable.reflect.common.AccessPoint;

@API
public class CSVReader extends CommonSObjectReader<_ICSVObject, _ICSVObject, _ICSVRoot, _ICSVObject._IReader.Parameters> implements _ICSVObject._IReader {
	/**
	 * The row kind being read: HEADER for a real header row, PSEUDO_HEADER for a first row read as
	 * data under generated names, and BODY for every row after the first line break.
	 */
	protected static class State extends _Enum implements _IStringReader._IState {
		public static final State HEADER = new State();
		public static final State PSEUDO_HEADER = new State();
		public static final State BODY = new State();
	}

	/**
	 * DEFAULT is set after a field or delimiter, WELL_FORMED once a line break starts a new row,
	 * and MALFORMED when parseNewline repairs a row at the end of input.
	 */
	protected static class Mode extends _Enum {
		public static final Mode DEFAULT = new Mode();
		public static final Mode MALFORMED = new Mode();
		public static final Mode WELL_FORMED = new Mode();

		public boolean isPossiblyMalformed() {
			return this == DEFAULT || this == MALFORMED;
		}

		/**
		 * True only when parseNewline runs with no input left and the last token was a field or
		 * delimiter, so the pending row must be finished without a real line break.
		 */
		public boolean isRepairNeeded(boolean hasNext) {
			if (hasNext) return false;
			return this == DEFAULT;
		}
	}

	/**
	 * Starts at -1 when a header row is expected, so the first body row is 0; without a header row
	 * the first row is itself row 0.
	 */
	private int rowIndex;
	private int columnIndex;
	private State state;
	private Mode mode = Mode.DEFAULT;

	/**
	 * The first in-range value of the row, held back by newSFirst and handed out once by
	 * popTarget.
	 */
	private _ICSVObject firstTarget;
	/**
	 * Walks headers for the current row; nextIndex() counts the keys this row has already taken.
	 */
	private _IListIterator<String> headerIterator;

	private final int startColumn;
	private final int endColumn;
	private final StringBoundaryChecker boundaryChecker;
	/**
	 * Header names in insertion order; adding a name that is already present makes addHeader
	 * throw.
	 */
	private final _IDistinctList<String> headers;
	private final TreeMap<_ITokenInstruction, _IStringReader._IAction<_ICSVObject, _ICSVObject._IReader.Parameters>> tokenTable;

	public CSVReader(String delimiter, boolean noHeader, int startColumn, int endColumn, _ICSVRoot root, _IStringIterator iterator) {
		super(root, iterator);
		this.startColumn = startColumn;
		this.endColumn = endColumn;

		// Ends a field scan at a newline, a carriage return or the full delimiter string.
		this.boundaryChecker = StringBoundaryChecker.of(
				BoundaryInstructions.character('\n'),
				BoundaryInstructions.character('\r'),
				BoundaryInstructions.string(delimiter)
		);

		this.state = noHeader ? State.PSEUDO_HEADER : State.HEADER;
		this.rowIndex = this.state == State.HEADER ? -1 : 0;
		this.columnIndex = 0;
		this.headers = _HandlerCollection.factory().newLinkedHashSet();

		this.tokenTable = new TreeMap<>();
		this.tokenTable.put(TokenInstructions.ofCharacter('\n'), this::parseNewline);
		this.tokenTable.put(TokenInstructions.ofCharacter('\r'), this::parseNewline);
		this.tokenTable.put(TokenInstructions.ofCharacter('"'), this::parseString);
		// This entry is keyed on the character that _HandlerCharacter derives from the delimiter,
		// while boundaryChecker matches the whole delimiter string.
		this.tokenTable.put(TokenInstructions.ofCharacter(_HandlerCharacter.valueOf(delimiter)), this::parseDelimiter);
	}

	@Override
	public boolean isPossiblyMalformed() {
		return this.mode.isPossiblyMalformed();
	}

	/**
	 * If the names run out, the row has more values than there are headers; the exception reports
	 * headers.size() against nextIndex() + 1, so two headers and a third value give 2 against 3.
	 */
	@Override
	public String popKey() {
		if (this.headerIterator.hasNext()) return this.headerIterator.next();
		throw this.newException(
				this.newInconsistentColumnsExceptionParameters(
						this.headers.size(), this.headerIterator.nextIndex() + 1
				)
		);
	}

	@Override
	public _ICSVObject popTarget() {
		_ICSVObject target = super.popTarget();
		// When the base stack yields null, the held first-column value is returned and then
		// cleared, so it is handed out only once.
		if (target == null) {
			target = this.firstTarget;
			this.firstTarget = null;
		}
		return target;
	}

	@Override
	public _IStringReader._IAction<_ICSVObject, _ICSVObject._IReader.Parameters> defaultAction() {
		return this::parseDefault;
	}

	@Override
	public TreeMap<_ITokenInstruction, _IStringReader._IAction<_ICSVObject, _ICSVObject._IReader.Parameters>> tokenTable() {
		return this.tokenTable;
	}

	@Override
	public _ICSVObject box(_ICSVObject target) {
		return target;
	}

	@Override
	public _ICSVObject newSBoolean(String token, _ICSVObject._IReader.Parameters parameters) {
		// Each typed factory defers to the base reader and then passes the result through
		// newSFirst, so a first-column value of any type is held back.
		return this.newSFirst(super.newSBoolean(token, parameters));
	}

	@Override
	public _ICSVObject newSInteger(String token, _ICSVObject._IReader.Parameters parameters) {
		return this.newSFirst(super.newSInteger(token, parameters));
	}

	@Override
	public _ICSVObject newSDecimal(String token, _ICSVObject._IReader.Parameters parameters) {
		return this.newSFirst(super.newSDecimal(token, parameters));
	}

	@Override
	public _ICSVObject newSString(String token, _ICSVObject._IReader.Parameters parameters) {
		return this.newSFirst(super.newSString(token, parameters));
	}

	/**
	 * Outside HEADER, a READY phase moves to IN_PROGRESS and an IN_PROGRESS phase moves to
	 * COMPLETED; each of these calls returns without consuming the line break. Only a later call,
	 * or any call in HEADER, checks the column count, resets the position for the next row and
	 * consumes the break.
	 */
	protected int parseNewline(@AccessPoint _ICSVObject target, int delta, _ICSVObject._IReader.Parameters parameters) {
		int flags = 0;

		// At the end of input after a field or delimiter, the phase goes back to READY so that the
		// last row is finished as if a line break followed.
		if (this.mode.isRepairNeeded(this.hasNext())) {
			this.setPhase(_IStringReader.Phase.READY);
			this.mode = Mode.MALFORMED;
		}

		// A row that ends with an empty in-range field has no header for that column yet, so an
		// empty or generated name is added. For example, a header row "a,," adds "" twice and
		// throws at the marked position on the second one.
		if (this.isWithin() && this.state.in(State.PSEUDO_HEADER, State.HEADER) && this.headers.size() <= this.computeColumnIndex()) {
			this.mark();
			this.addHeader();
			flags |= 0x400;
		}

		if (this.state != State.HEADER) {
			if (this.getPhase() == _IStringReader.Phase.READY) {
				this.setPhase(_IStringReader.Phase.IN_PROGRESS);

				// At column 0 the first field of the row was empty: an empty string stands in for
				// it unless a value is already held, and then the row object is created.
				if (this.computeColumnIndex() == 0) {
					if (this.firstTarget == null) {
						this.newSString("", parameters);
					}

					if (this.rowIndex == 1) {
						flags |= 0x400000;
					}

					// MALFORMED is set only by the repair above, so this return happens only when
					// a first row without headers ends the input.
					if (this.mode != Mode.DEFAULT && this.state == State.PSEUDO_HEADER) {
						return flags;
					}

					this.newSObject(parameters);
					return flags | 0x200000;
				}

				// The row ended at an in-range column whose key has not been taken yet, which
				// means its trailing field was empty, so an empty string is supplied.
				if (this.isWithin() && this.headerIterator.nextIndex() == this.computeColumnIndex()) {
					this.newSString("", parameters);
					return flags | 0x200000;
				}
				return flags;
			} else if (this.getPhase() == _IStringReader.Phase.IN_PROGRESS) {
				// A second call completes the phase; the row only advances on a later call.
				this.setPhase(_IStringReader.Phase.COMPLETED);

				if (this.computeColumnIndex() == 0) flags |= 0x200000;
				if (this.rowIndex > 0) flags |= 1;
				return flags;
			}
		}

		// Keys are still left after the row finished, meaning fewer values than headers, for
		// example 3 headers against a nextIndex() of 2.
		if (this.state == State.BODY && headerIterator.hasNext()) {
			throw this.newException(this.newInconsistentColumnsExceptionParameters(this.headers.size(), this.headerIterator.nextIndex()));
		}

		// Start the next row: every later row is body content checked against the headers.
		this.columnIndex = 0;
		this.rowIndex++;
		this.state = State.BODY;
		this.mode = Mode.WELL_FORMED;
		this.headerIterator = this.headers.listIterator();

		// The line break is consumed only while input remains.
		if (this.hasNext()) {
			this.nextNewline();
		}

		return flags;
	}

	/**
	 * A field that starts with a double quote goes through the same scan as any other field.
	 */
	protected int parseString(_ICSVObject target, int delta, _ICSVObject._IReader.Parameters parameters) {
		return this.parseDefault(target, delta, parameters);
	}

	/**
	 * Calls that create a value or the row object return before consuming the delimiter, so the
	 * same delimiter is seen again. Every other path advances columnIndex and consumes it.
	 */
	protected int parseDelimiter(@AccessPoint _ICSVObject target, int delta, _ICSVObject._IReader.Parameters parameters) {
		int flags = 0;

		// Any field or delimiter leaves the mode at DEFAULT, and isRepairNeeded checks for DEFAULT
		// at the end of input.
		this.mode = Mode.DEFAULT;

		if (this.isWithin()) {
			// An empty field in the first row gets an empty or generated header name, in the same
			// way as in parseNewline.
			if (this.state.in(State.HEADER, State.PSEUDO_HEADER) && this.headers.size() <= this.computeColumnIndex()) {
				this.mark();
				this.addHeader();
				flags |= 0x400;
			}

			if (this.state != State.HEADER) {
				if (this.getPhase() == _IStringReader.Phase.READY) {
					this.setPhase(_IStringReader.Phase.IN_PROGRESS);

					if (this.computeColumnIndex() == 0) {
						if (this.firstTarget == null) {
							this.newSString("", parameters);
						}
						this.newSObject(parameters);
						if (this.rowIndex == 1) flags = 0x400000;
						return flags | 0x200000;
					} else {
						// The key for this column has not been taken yet, so its field was empty
						// and an empty string is created for it.
						if (this.headerIterator.nextIndex() <= this.computeColumnIndex()) {
							this.newSString("", parameters);
							return flags;
						}
					}
				} else {
					this.setPhase(_IStringReader.Phase.COMPLETED);
					flags |= 0x200000;
				}
			}
		}

		// Columns outside the range reach this point directly and only move on.
		this.columnIndex++;
		this.next();
		return flags;
	}

	/**
	 * Scans one field into the buffer of manager(), handling escape sequences first and stopping
	 * at a boundary. In-range text then becomes either a header name or a typed value.
	 */
	protected int parseDefault(@AccessPoint _ICSVObject target, int delta, _ICSVObject._IReader.Parameters parameters) {
		int flags = 0;

		this.mode = Mode.DEFAULT;

		this.mark();
		while (this.hasNext()) {
			if (_ICSVObject.Signal.ESCAPE_TRANSFORMER.tryUnescape(this.manager(), this).isPresent()) {
				continue;
			}

			if (this.boundaryChecker.tryParse(this).isPresent()) {
				break;
			}

			this.manager().append(this.next());
		}

		// Fields outside the range are scanned only to move past them and produce nothing.
		if (this.isWithin()) {
			String token = this.manager().toString();
			if (state == State.HEADER) {
				this.addHeader(token);
				return 0x400;
			}

			if (state == State.PSEUDO_HEADER) {
				// Without a header row the field is also data: a generated name is added for its
				// column, and then the value is typed below.
				this.addHeader();
			}

			// The order of tests is integer, decimal, then boolean, so a token that passes several
			// tests takes the earliest type; anything else becomes a string.
			if (this.isInteger(token)) {
				this.newSInteger(token, parameters);
			} else if (this.isDecimal(token)) {
				this.newSDecimal(token, parameters);
			} else if (this.isBoolean(token)) {
				this.newSBoolean(token, parameters);
			} else {
				this.newSString(token, parameters);
			}

			flags |= this.computeColumnIndex() > 0 ? 0x200000 : 0;
			flags |= this.state == State.PSEUDO_HEADER ? 0x400 : 0;
		}

		return flags;
	}

	/**
	 * The range is half-open: startColumn 1 and endColumn 3 keep columns 1 and 2.
	 */
	protected boolean isWithin() {
		return this.columnIndex >= this.startColumn && this.columnIndex < this.endColumn;
	}

	/**
	 * For example, columnIndex 3 with startColumn 2 gives 1; header and key positions use this
	 * relative index.
	 */
	protected int computeColumnIndex() {
		return this.columnIndex - this.startColumn;
	}

	protected void addHeader(String header) {
		// Without a header row, columns get generated names.
		if (this.state == State.PSEUDO_HEADER) {
			// For example, the third kept column is named column2, whatever argument was passed
			// in.
			header = "column" + this.computeColumnIndex();
		}

		// Repeated names are rejected at the position recorded by mark(), with the option
		// duplicated.key.
		if (!this.headers.add(header)) {
			throw this.newExceptionAtMark(this.newExceptionParameters()
					.setOption("duplicated.key")
					.setFragment(header));
		}

		if (this.state == State.PSEUDO_HEADER) {
			// The iterator is repositioned at the new name so that popKey returns that name for
			// the value in this first row.
			this.headerIterator = this.headers.listIterator(this.computeColumnIndex());
		}
	}

	protected void addHeader() {
		this.addHeader("");
	}

	// Keeps the first column's value aside until the row object has been created.
	protected _ICSVObject newSFirst(_ICSVObject target) {
		// At relative column 0 the value is taken off the base stack and stored in firstTarget
		// until popTarget returns it.
		if (this.computeColumnIndex() == 0) {
			this.firstTarget = target;
			super.popTarget();
		}
		return target;
	}
}
