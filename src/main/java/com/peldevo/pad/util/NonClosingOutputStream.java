/*
 * Wraps another stream and forwards every write and flush to it unchanged. close is a no-op, so an
 * outer writer or try-with-resources block can close the wrapper while the wrapped stream stays
 * open for whoever owns it.
 */
package com.peldevo.pad.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * {@link OutputStream} that does not close underlying encapsulated {@link OutputStream}.
 */
final class NonClosingOutputStream extends OutputStream {
	
	private final OutputStream delegate;

	NonClosingOutputStream(OutputStream delegate) {
		this.delegate = delegate;
	}

	/**
	 * Nothing is flushed or closed here, and writes made after close still reach the delegate.
	 */
	public final void close() {}

	public final boolean equals(Object o) {
		return delegate.equals(o);
	}

	public final void flush() throws IOException {
		delegate.flush();
	}

	public final int hashCode() {
		return delegate.hashCode();
	}

	public final String toString() {
		return delegate.toString();
	}

	/**
	 * Writes pass straight through with no buffering, so bytes reach the delegate in call order.
	 */
	public final void write(byte[] buffer, int offset, int count) throws IOException {
		delegate.write(buffer, offset, count);
	}

	public final void write(byte[] buffer) throws IOException {
		delegate.write(buffer);
	}

	public final void write(int oneByte) throws IOException {
		delegate.write(oneByte);
	}
}
