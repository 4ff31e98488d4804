/*
 * Subtype of HimException for a client that cannot be found; every constructor forwards its
 * arguments unchanged, so messages use the same template formatting and handlers of HimException
 * or RuntimeException also catch it.
 */
package cn.caldaza.him.exception;

public class NotFoundClientException extends HimException {
	private static final long serialVersionUID = 1L;

	public NotFoundClientException() {
		super();
	}

	public NotFoundClientException(String messageTemplate, Object... params) {
		super(messageTemplate, params);
	}

	public NotFoundClientException(String messageTemplate, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace, Object... params) {
		super(messageTemplate, cause, enableSuppression, writableStackTrace, params);
	}

	public NotFoundClientException(String messageTemplate, Throwable cause, Object... params) {
		super(messageTemplate, cause, params);
	}

	public NotFoundClientException(Throwable cause) {
		super(cause);
	}

}
