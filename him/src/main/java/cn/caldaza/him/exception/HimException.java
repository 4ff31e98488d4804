/*
 * Unchecked exception for this library whose message constructors fill a Hutool template with
 * parameters before handing it to RuntimeException, so callers need no throws clause and no
 * separate formatting step.
 */
package cn.caldaza.him.exception;

import cn.hutool.core.util.StrUtil;

public class HimException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public HimException() {
		super();
	}

	public HimException(String messageTemplate, Throwable cause, boolean enableSuppression,
			boolean writableStackTrace, Object... params) {
		super(StrUtil.format(messageTemplate, params), cause, enableSuppression, writableStackTrace);
	}

	public HimException(String messageTemplate, Throwable cause, Object... params) {
		super(StrUtil.format(messageTemplate, params), cause);
	}

	/**
	 * Placeholders {} are filled in order, e.g. ("client {} not found", 7) gives the message
	 * "client 7 not found".
	 */
	public HimException(String messageTemplate, Object... params) {
		super(StrUtil.format(messageTemplate, params));
	}

	/**
	 * With no template, RuntimeException derives the message from cause.toString().
	 */
	public HimException(Throwable cause) {
		super(cause);
	}

}
