/*
 * An exception carrying an optional integer status code. Constructors that take a message also
 * pass it to CollectInfo.Record together with the Context field, at construction time.
 * Constructors that take only a cause or a status code, and the no-argument one, skip that call.
 */
package air.msg;

import air.function.CollectInfo;

import android.content.Context;

/* 自定义错误类 */
public class MeiYoException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * Stays -1 unless a status-code constructor or setStatusCode supplies a value, so -1 marks
	 * that no code was given.
	 */
	private int statusCode = -1;
	private CollectInfo Ci = new CollectInfo();
    private Context Acontext;

	public MeiYoException(String message) {
		super(message);
		// Ci is initialised by its field initializer before this body runs, so Record is called on
		// a ready object.
		Ci.Record(message,Acontext);
	}

	public MeiYoException(Exception cause) {
		super(cause);
	}

	public MeiYoException(String message, Exception cause) {
		super(message, cause);
		Ci.Record(message,Acontext);
	}

    public MeiYoException(String detailMessage,Throwable throwable) {
        super(detailMessage,throwable);
        Ci.Record(detailMessage,Acontext);
    }
    public MeiYoException(Throwable throwable) {
        super(throwable);
    }

	public MeiYoException(String message, int statusCode) {
		super(message);
		this.statusCode = statusCode;
		Ci.Record(message,Acontext);
	}

	public MeiYoException(String message, Exception cause, int statusCode) {
		super(message, cause);
		this.statusCode = statusCode;
		Ci.Record(message,Acontext);
	}

	public MeiYoException(int statusCode) {
		super();
		this.statusCode = statusCode;
	}
	public MeiYoException() {
		super();
	}

	public int getStatusCode() {
		return statusCode;
	}
    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
