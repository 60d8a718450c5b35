package com.ibm.analytics.oms.impl.atlas.dsl;

/*
 * Class to capture a exception for a syntax error in the Atlas query
 * @see AtlasDslErrorListener
 */
public class AtlasDslParseException extends RuntimeException {

	/**
	 * Fixed serial version so that serialized instances stay compatible while the class shape is
	 * unchanged.
	 */
	private static final long serialVersionUID = -7384851383820855530L;

	/**
	 * This is unchecked so that it can escape ANTLR listener callbacks, which declare no checked
	 * exceptions.
	 */
	public AtlasDslParseException(Throwable cause) {
		super(cause);
	}

	public AtlasDslParseException(String msg) {
		super(msg);
	}

	public AtlasDslParseException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
