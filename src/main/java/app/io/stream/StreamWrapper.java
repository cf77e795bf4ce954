/*
 * Adapts a java.io InputStream and OutputStream, either of which may be absent, to the ByteStream
 * read, write and flush calls. Each call checks its side first and throws StreamException with
 * code 1 when that side is null. Any IOException is rethrown wrapped with code 0. close shuts both
 * sides and clears them, so a later read, write or flush fails with code 1.
 */
package app.io.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamWrapper extends ByteStream {

	protected InputStream input = null;
	protected OutputStream output = null;

	protected StreamWrapper() {
		
	}
	
	public StreamWrapper(InputStream input) {
		this.input = input;
	}

	public StreamWrapper(InputStream input, OutputStream output) {
		this.input = input;
		this.output = output;
	}

	public StreamWrapper(OutputStream output) {
		this.output = output;
	}

	@Override
	public void close() {
		// A failed close is only printed, and the field is still cleared afterwards, so calling
		// close a second time does nothing.
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			input = null;
		}
		if (output != null) {
			try {
				output.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			output = null;
		}
	}

	@Override
	public int read(byte[] b, int off, int len) throws StreamException {
		if (input == null) {
			throw new StreamException(1, "Cannot read from null inputStream");
		}
		int count = 0;
		try {
			count = input.read(b, off, len);
		} catch (IOException e) {
			throw new StreamException(0, e);
		}
		// A count of 0 is passed back as it is. Only the -1 end-of-input result of
		// InputStream.read becomes an exception, so callers never receive a negative count.
		if (count >= 0) {
			return count;
		} else {
			// end of stream reached
			throw new StreamException(4);
		}
	}

	@Override
	public void write(byte[] b, int off, int len) throws StreamException {
		if (output == null) {
			throw new StreamException(1, "Cannot write to null outputStream");
		}
		try {
			output.write(b, off, len);
		} catch (IOException e) {
			throw new StreamException(0, e);
		}
	}

	@Override
	public void flush() throws StreamException {
		if (output == null) {
			throw new StreamException(1, "Cannot flush null outputStream");
		}
		try {
			output.flush();
		} catch (IOException e) {
			throw new StreamException(0, e);
		}
	}

	@Override
	public void open() throws StreamException {
	}

	@Override
	public boolean isReady() {
		return true;
	}

}
