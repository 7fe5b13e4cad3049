package net.welvobex.base;

import java.util.ArrayList;
import java.util.List;

import net.welvobex.base.codes.ExceptionCode;

import org.openmdx.base.accessor.jmi.cci.JmiServiceException;
import org.openmdx.base.exception.ServiceException;
import org.openmdx.kernel.exception.BasicException;

/**
 * Builds the application's exceptions: an {@link ExceptionCode} in the domain "MelmeTraDomain",
 * an optional description and named parameters, optionally caused by another exception.
 * fire/build give the checked {@link ServiceException}, fireRuntime/buildRuntime the unchecked
 * {@link JmiServiceException}.
 */
public final class ExpBuilder {

	public static final String DOMAIN = "MelmeTraDomain";

	private final Exception cause;
	private final ExceptionCode code;
	private String text;
	private final List<BasicException.Parameter> parameters = new ArrayList<>();

	private ExpBuilder(final Exception cause, final ExceptionCode code) {
		this.cause = cause;
		this.code = code;
	}

	public static ExpBuilder inst(final ExceptionCode code) {
		return new ExpBuilder(null, code);
	}

	public static ExpBuilder inst(final Exception cause, final ExceptionCode code) {
		return new ExpBuilder(cause, code);
	}

	public ExpBuilder text(final String text) {
		this.text = text;
		return this;
	}

	public ExpBuilder param(final String name, final Object value) {
		this.parameters.add(new BasicException.Parameter(name, value));
		return this;
	}

	private int exceptionCode() {
		return Integer.parseInt(this.code.code());
	}

	private String description() {
		return this.text == null ? this.code.name() : this.text;
	}

	private BasicException.Parameter[] parameters() {
		return this.parameters.toArray(new BasicException.Parameter[0]);
	}

	public ServiceException build() {
		return this.cause == null
			? new ServiceException(DOMAIN, exceptionCode(), description(), parameters())
			: new ServiceException(this.cause, DOMAIN, exceptionCode(), description(), parameters());
	}

	public JmiServiceException buildRuntime() {
		return this.cause == null
			? new JmiServiceException(DOMAIN, exceptionCode(), description(), parameters())
			: new JmiServiceException(this.cause, DOMAIN, exceptionCode(), description(), parameters());
	}

	public void fire() throws ServiceException {
		throw build();
	}

	public void fireRuntime() {
		throw buildRuntime();
	}

}
