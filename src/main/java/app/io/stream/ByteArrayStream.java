/*
 * Reads from a window of a byte array running from position up to limit, which is position plus
 * length. Each read copies at most remaining() bytes and moves position forward through skip.
 * Writing is unsupported, and open and close do nothing, so the stream can be read as soon as a
 * range is set.
 */
package app.io.stream;

public final class ByteArrayStream extends ByteStream {
	private byte[] data;
	private int position;
	private int limit;

	public ByteArrayStream() {
	}

	public ByteArrayStream(byte[] data) {
		setData(data);
	}

	public ByteArrayStream(byte[] data, int position, int length) {
		setRange(data, position, length);
	}

	/**
	 * Covers the whole array, so data must not be null.
	 */
	public void setData(byte[] data) {
		setRange(data, 0, data.length);
	}

	// the third argument is a length counted from position
	public void setRange(byte[] data, int position, int length) {
		this.data = data;
		this.position = position;
		this.limit = position + length;
	}

	/**
	 * Only the array is dropped and position and limit are kept, so call setData or setRange again
	 * before the next read.
	 */
	public void release() {
		data = null;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws StreamException {
		// check sizes to copy
		int available = remaining();
		if (length > available) {
			length = available;
		}
		if (length > 0) {
			System.arraycopy(data, position, buffer, offset, length);
			skip(length);
		}
		return length;
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws StreamException {
		throw new UnsupportedOperationException("No writing allowed!");
	}

	@Override
	public byte[] getData() {
		return data;
	}

	@Override
	public int getPosition() {
		return position;
	}

	@Override
	public int remaining() {
		return limit - position;
	}

	@Override
	public void skip(int bytes) {
		position += bytes;
	}

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void open() throws StreamException {
	}

	@Override
	public void close() {
	}
}
