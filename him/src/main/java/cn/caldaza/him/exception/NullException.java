/*
 * Subtype of HimException for a null value; each constructor passes its arguments straight to the
 * parent, so the same {} template formatting applies and no checked declaration is needed.
 */
package cn.caldaza.him.exception;

public class NullException extends HimException {
	private static final long serialVersionUID = 1L;

	public NullException() {
		super();
	}

	public NullException(String messageTemplate, Object... params) {
		super(messageTemplate, params);
	}

	public NullException(String messageTemplate, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace, Object... params) {
		super(messageTemplate, cause, enableSuppression, writableStackTrace, params);
	}

	public NullException(String messageTemplate, Throwable cause, Object... params) {
		super(messageTemplate, cause, params);
	}

	public NullException(Throwable cause) {
		super(cause);
	}

}
