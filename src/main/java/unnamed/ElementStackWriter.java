package unnamed;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

public class ElementStackWriter implements ElementWriter {
	/** Nodes that were opened, with the latest added at the end. */
	private final LinkedList nodes = new LinkedList();
	/** Element names that were opened, with the latest added at the end. */
	private final LinkedList names = new LinkedList();
	/** The current result of this writer. Is first set when {@link #startDocument(boolean)} is called. */
	private Object current;
	
	public ElementStackWriter() {
		reset();
	}
	
	public DocumentNode createNode() {
		return new ObjectNode();
	}
	
	protected DocumentNode createSubNode() {
		return new ArrayNode();
	}
	
	@Override
	public ElementWriter copy() {
		return new ElementStackWriter();
	}

	public DocumentNode createWriter(boolean arrayOrObject, List currentNames) {
		// yes, we'll ignore the currentNames because they are not needed for this writer
		return (arrayOrObject ? createSubNode() : createNode());
	}

	@Override
	public void finish() {
		if(nodes.size() > 0)
			throw new IllegalStateException("something is wrong");
		// opens a fresh root object
		startDocument(false);
	}

	@Override
	public void startDocument(boolean arrayOrObject) {
		// always set to the latest element
		current = createWriter(arrayOrObject, null);
		nodes.add(current);
	}

	@Override
	public void startElement(String args) {
		openElement(false, args);
	}

	/**
	 * Opens a new element in the tree, nesting it into the previous node. The newly created writer is assigned to the
	 * previous node with the given name.
	 * @param array if true, sub nodes are arrays ({@link ArrayNode}), else objects ({@link ObjectNode}) 
	 * @param args the name of the node to create
	 */
	public void openElement(boolean array, String args) {
		// remember the name of the opened element
		names.addLast(args);
		DocumentNode w = createWriter(array, names);
		// store the new writer under the given name in the node opened last
		((DocumentNode)nodes.getLast()).put(args, w);
		// add it to the nodes
		nodes.addLast(w);
	}
	
	@Override
	public Object endElement() {
		// remove the writer of the closing object
		DocumentNode w = (DocumentNode)nodes.removeLast();
		if(names.size() > 0)
			names.removeLast();
		else if(nodes.size() > 0)
			throw new IllegalStateException("something is wrong");
		return (DocumentNode)NodeValues.convert(w);
	}
	
	@Override
	public void startArray(String args) {
		openElement(true, args);
	}
	
	@Override
	public Object popElement() {
		return endElement();
	}
	
	@Override
	public void writeNull(String args) {
		currentNode().put(args, null);
	}
	
	@Override
	public void writeEmpty(String args) {
		// nothing is written for this value
	}
	
	@Override
	public void writeEmptyObject(String args) {
		currentNode().put(args, new EmptyObjectMarker());
	}
	
	@Override
	public void writeEmptyList(String args) {
		currentNode().put(args, new EmptyListMarker());
	}
	
	@Override
	public void writeBoolean(String args, boolean value) {
		writeValue(args, value);
	}
	
	@Override
	public void writeDouble(String args, double value) {
		writeValue(args, value);
	}
	
	@Override
	public void writeInt(String args, int value) {
		writeValue(args, value);
	}
	
	@Override
	public void writeLong(String args, long value) {
		writeValue(args, value);
	}
	
	@Override
	public void writeDate(String args, long value) {
		writeValue(args, new Date(value));
	}
	
	@Override
	public void writePattern(String args,  String pattern, String flags) {
		writeValue(args, Pattern.compile(pattern, NodeValues.regexFlags(flags)));
	}
	
	@Override
	public void writeString(String args, String value) {
		writeValue(args, value);
	}
	
	@Override
	public void writeText(String args, String value) {
		writeValue(args, value);
	}
	
	@Override
	public void writeSize(String args, int w, int h) {
		writeValue(args, new SizeValue(w, h));
	}
	
	@Override
	public void writeObject(String args, ObjectReference reference) {
		writeValue(args, reference);
	}
	
	@Override
	public void writeNamespacedObject(String args, String namespace, ObjectReference reference) {
		writeValue(args, new ObjectNode("$ns", namespace).append("$id", reference));
	}
	
	@Override
	public void writeBytes(String args, byte typeId, byte[] array) {
		// types 0 and 2 are kept as plain byte arrays
		if(typeId == 0 || typeId == 2)
			writeValue(args, array);
		else
			writeValue(args, new BinaryValue(typeId, array));
	}
	
	@Override
	public void writeUuid(String args, long mostSig, long leastSig) {
		writeValue(args, new UUID(mostSig, leastSig));
	}
	
	@Override
	public void writeRaw(String args, String json) {
		writeValue(args, new RawValue(json));
	}
	
	@Override
	public void writeWrapped(String args, String specialName, Object raw) {
		writeValue(args, new WrappedValue(specialName, (DocumentNode)raw));
	}
	
	/**
	 * Writes the given value to the current node.
	 * @param args the name
	 * @param value the value
	 */
	protected void writeValue(String args, Object value) {
		currentNode().put(args, NodeValues.convert(value));
	}
	
	/**
	 * @return the most recently opened element of this tree
	 */
	protected DocumentNode currentNode() {
		return (DocumentNode)nodes.getLast();
	}
	
	@Override
	public Object getResult() {
		return current;
	}
	
	@Override
	public void reset() {
		current = null;
		nodes.clear();
		names.clear();
	}
}
